/*
 * A web view that reports itself as fully visible horizontally even when off screen, so code
 * measuring its visible width sees the whole width.
 */
package com.calnoria.core.common.views;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;

import no.velmetia.overscroll.OverscrollWebView;

public class OffscreenWebView extends OverscrollWebView
{
    public OffscreenWebView(Context context)
    {
        super(context);
    }

    public OffscreenWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public OffscreenWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean getGlobalVisibleRect(Rect r, Point globalOffset)
    {
        super.getGlobalVisibleRect(r, globalOffset);

        // The horizontal bounds become the scrolled content window, scrollX to scrollX plus width;
        // the vertical bounds keep the superclass values, and the result is always true.
        r.left = getScrollX();
        r.right = getWidth() + getScrollX();
        if (globalOffset != null)
        {
            globalOffset.x = 0;
        }

        return true;
    }
}
