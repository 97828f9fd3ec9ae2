package com.calnoria.core.common.utils;

import android.view.View;
import android.view.ViewGroup;

/**
 * Turns off motion event splitting, so while one finger is down a second finger cannot start a
 * touch on another view.
 */
public class SplitTouchHelper {

    /**
     * Applies to the group and to every ViewGroup below it.
     */
    public static void disableSpitTouches(ViewGroup viewGroup) {
        // The flag is set on the group itself as well as on its children; plain views are left
        // alone because only a ViewGroup splits events.
        viewGroup.setMotionEventSplittingEnabled(false);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if (child instanceof ViewGroup) {
                disableSpitTouches((ViewGroup) child);
            }
        }
    }
}
