package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The play modes as stored with Gson in the id_playModes preference.
 */
public class ArrayPlayModesItems implements Serializable {

    private ArrayList<PlayMode> items;

    public ArrayPlayModesItems(ArrayList<PlayMode> items) {
        this.items = items;
    }

    public ArrayList<PlayMode> getItems() {
        return items;
    }
}
