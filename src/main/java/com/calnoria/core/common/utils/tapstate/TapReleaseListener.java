/*
 * Callback contract that receives the view whose tap has just been released.
 */
package com.calnoria.core.common.utils.tapstate;

import android.view.View;

public interface TapReleaseListener {
    void onTapRelease(View v);
}
