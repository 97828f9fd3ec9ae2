/*
 * Keeps a process-wide weak reference to the one registered OfflineContextMenu so that any code
 * can show it, configure it or route touches to it through static calls. MainActivity registers
 * the menu from its layout and sends every touch through didConsumeTouch. Each call looks the menu
 * up afresh. Before registration, or after the view has been collected, calls log an error and do
 * nothing, and didConsumeTouch returns false.
 */
package com.calnoria.core;

import android.util.Log;
import android.view.MotionEvent;

import com.calnoria.core.common.views.OfflineContextMenu;

import java.lang.ref.WeakReference;

public class PopupMenu {
    private static String TAG = "IVY_POPUP_MENY";
    /**
     * Weak so that the static field does not keep the activity's view hierarchy alive. A later
     * registerMenu replaces it.
     */
    private static WeakReference<OfflineContextMenu> weakContextMenu;

    public static void registerMenu(OfflineContextMenu menu) {
        weakContextMenu = new WeakReference<>(menu);
    }

    /**
     * Sets the given listener on the menu and then starts the wheel.
     */
    public static void showMenu(final OfflineContextMenu.OfflineContextMenuListener contextMenuListener) {
        OfflineContextMenu menu = getMenu();

        if (menu != null) {
            menu.setContextMenuListener(contextMenuListener);
            menu.initiatePopupWheel();
        }
    }

    public static boolean didConsumeTouch(MotionEvent ev) {
        OfflineContextMenu menu = getMenu();

        if (menu != null) {
            if (menu.isWheelActive()) {
                menu.onTouchEvent(ev);
                return true;
            } else {
                // When the wheel is inactive, the touch is only recorded as a possible start point
                // and is left to normal dispatch.
                menu.updateStartingPosition(ev);
            }
        }
        return false;
    }

    private static OfflineContextMenu getMenu() {
        // weakContextMenu starts as null until registerMenu has been called.
        OfflineContextMenu menu = weakContextMenu != null ? weakContextMenu.get() : null;
        if (menu == null) {
            Log.e(TAG, "do not have a context menu , did you register it in the activity?");
        }
        return menu;
    }

    public static void configureMenuForIssue(String publicationId, String issueId) {
        OfflineContextMenu menu = getMenu();
        if (menu != null) {
            menu.configureIssueMenu(publicationId, issueId, false);
        }
    }

    /**
     * Same as configureMenuForIssue, but with the reload symbol flag set to true.
     */
    public static void configureMenuForIssueWithReloadSymbol(String publicationId, String issueId) {
        OfflineContextMenu menu = getMenu();
        if (menu != null) {
            menu.configureIssueMenu(publicationId, issueId, true);
        }
    }
}
