package com.lorrolio.apps.igub2.objects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class InfoApp implements Serializable {

    /**
     * Background image URLs. timestamp is when this copy was cached, in ms.
     */
    private List<String> bgs = new ArrayList<>();
    private long timestamp = 0;

    public List<String> getBgs() {
        return bgs;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }
}
