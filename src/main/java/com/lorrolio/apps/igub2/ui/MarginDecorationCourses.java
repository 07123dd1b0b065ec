package com.lorrolio.apps.igub2.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Offsets for a horizontal list, as MarginDecorationFriendsOfFriend: size_1 to the left of the
 * first item and to the right of the last one, size_2 to the right of every other item.
 */
public class MarginDecorationCourses extends RecyclerView.ItemDecoration {

    private final int size_1;
    private final int size_2;

    public MarginDecorationCourses(int size_1, int size_2) {
        this.size_1 = size_1;
        this.size_2 = size_2;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int itemPosition = parent.getChildAdapterPosition(view);
        // A single item takes the first branch, so its right edge is size_2.
        if (itemPosition == 0) {
            outRect.left = size_1;
            outRect.right = size_2;
        } else if (itemPosition != state.getItemCount() - 1) {
            outRect.left = 0;
            outRect.right = size_2;
        } else {
            outRect.left = 0;
            outRect.right = size_1;
        }
    }
}
