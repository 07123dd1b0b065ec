package com.lorrolio.apps.igub2.utils;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Offsets for a vertical list: left and right on every item, top above the first item only and
 * bottom below every item, so items are bottom apart and the list has the same space at both ends
 * when top equals bottom.
 */
public class MarginDecorationList extends RecyclerView.ItemDecoration {

    private final int left;
    private final int top;
    private final int right;
    private final int bottom;

    public MarginDecorationList(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        outRect.left = left;
        outRect.right = right;
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? top : 0;
        outRect.bottom = bottom;
    }
}
