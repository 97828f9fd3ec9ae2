/*
 * Contract for a popup menu placed below an anchor in a RelativeLayout, which can be toggled.
 */
package com.calnoria.core.issuegroup;

import android.widget.RelativeLayout;

public interface RightSidePopupMenu {
    void addToViewgroupBelowAnchorParentAligned(RelativeLayout viewgroup, int anchor);
    void toggleMenu();
}
