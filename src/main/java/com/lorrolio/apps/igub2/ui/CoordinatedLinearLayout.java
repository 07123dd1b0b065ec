/*
 * Adds nothing to LinearLayout; it only provides the three standard view constructors, which lets
 * layouts inflate it under its own class name.
 */
package com.lorrolio.apps.igub2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The LinearLayout that collapsing_app_bar_friend names (view "c" of CollapsingAppBarFriendBinding).
 */
public class CoordinatedLinearLayout extends LinearLayout {

    public CoordinatedLinearLayout(Context context) {
        super(context);
    }

    public CoordinatedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoordinatedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
