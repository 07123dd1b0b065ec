// Stand-in for Firebase Storage's ListResult (com.google.firebase.storage), compiled into the
// app because the real library needs Google's servers. The files listed by
// StorageReference.listAll from the stand-in's local folder.
package com.google.firebase.storage;

import java.util.Collections;
import java.util.List;

public class ListResult {

    private final List<StorageReference> items;

    ListResult(List<StorageReference> items) {
        this.items = Collections.unmodifiableList(items);
    }

    public List<StorageReference> getItems() {
        return items;
    }
}
