/*
 * Wraps a list of MyMedia items in one Serializable object; the getter returns the same list the
 * constructor was given.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class ArrayMediaItems implements Serializable {

    private ArrayList<MyMedia> items;

    public ArrayMediaItems(ArrayList<MyMedia> items) {
        this.items = items;
    }

    public ArrayList<MyMedia> getItems() {
        return items;
    }
}
