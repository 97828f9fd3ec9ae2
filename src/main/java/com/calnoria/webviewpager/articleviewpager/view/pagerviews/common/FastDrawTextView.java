/*
 * A TextView that keeps the size from its last layout pass when its text changes, as happens in
 * ArticleOverlayView's setMainText and setSubText.
 */
package com.calnoria.webviewpager.articleviewpager.view.pagerviews.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class FastDrawTextView extends TextView {

    public FastDrawTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public FastDrawTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FastDrawTextView(Context context) {
        super(context);
    }

    // layout requests are ignored so text changes don't trigger a relayout
    @Override public void requestLayout() {
    }

}
