/*
 * Gives cell beautifiers shared access to the headline, ingress, text frame and article box views
 * of one image summary view holder, plus the home-screen tablet flag. Each getter goes back
 * through the holder's summary views on every call, and subclasses read these views to measure the
 * space available for text.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.normalcell;

import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoria.core.toc.singleissue.grid.viewholders.NormalImageSummaryViewHolder;

public class BaseBeauty {
    private final NormalImageSummaryViewHolder viewholder;
    private final boolean isHomeScreenTabletBeauty;

    public BaseBeauty(NormalImageSummaryViewHolder viewholder, boolean isHomeScreenTabletBeauty) {
        this.viewholder = viewholder;
        this.isHomeScreenTabletBeauty = isHomeScreenTabletBeauty;
    }

    protected ViewGroup getTextFrameView() {
        return viewholder.getSummaryViews().getTextFrameView();
    }

    protected RelativeLayout getBoxFrameView() {
        return viewholder.getSummaryViews().getArticleBoxView();
    }

    protected TextView getHeadlineView() {
        return viewholder.getSummaryViews().getHeadlineView();
    }

    protected TextView getIngressView() {
        return viewholder.getSummaryViews().getIngressView();
    }

    /**
     * Subclasses use this flag to pick the home-screen minimum headline size and to cap the text
     * height by the cell height.
     */
    protected boolean isHomeScreenTabletBeauty() {
        return isHomeScreenTabletBeauty;
    }
}
