/*
 * Pairs an int id with a list of UserClassification rows; the constructor and setArray keep the
 * reference they are given rather than a copy, so the caller and this object share one list.
 */
package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;
import java.util.ArrayList;

public class DoubleClassification implements Serializable {

    public int id;

    private ArrayList<UserClassification> array;

    public DoubleClassification(int id, ArrayList<UserClassification> array) {
        this.id = id;
        this.array = array;
    }

    public void setArray(ArrayList<UserClassification> array) {
        this.array = array;
    }

    public ArrayList<UserClassification> getArray() {
        return array;
    }
}
