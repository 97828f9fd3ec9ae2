/*
 * Touch-listener subtype with no added members, used as the common type for the tap-state
 * behaviours.
 */
package com.calnoria.core.common.utils.tapstate;

import android.view.View;

public interface TapState extends View.OnTouchListener{

}
