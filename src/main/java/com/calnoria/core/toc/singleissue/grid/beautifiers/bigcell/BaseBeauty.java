/*
 * Base for image-cell beautifiers: it holds the summary viewholder and sums margins and padding of
 * its box and text frame through BeautyHelp. Subclasses such as DefaultBeauty subtract these sums
 * from the cell width to get text widths and add them to the text heights to get the box height,
 * so every value reflects the inflated template views rather than views on screen.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.bigcell;

import android.widget.TextView;

import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;
import com.calnoria.core.toc.singleissue.grid.viewholders.BigImageSummaryViewHolder;

public class BaseBeauty {
    private final BigImageSummaryViewHolder viewholder;

    public BaseBeauty(BigImageSummaryViewHolder viewholder) {
        this.viewholder = viewholder;
    }

    /**
     * Horizontal margin of the boxFrameView
     */
    protected int getBoxFrameMarginWidth() {
        // Margins come from the box view's layout params, read as LinearLayout params when they
        // are, otherwise as RelativeLayout params.
        return BeautyHelp.getWidthMarginOfView(viewholder.getSummaryViews().getArticleBoxView());
    }

    protected int getBoxFrameMarginHeight() {
        return BeautyHelp.getHeightMarginOfView(viewholder.getSummaryViews().getArticleBoxView());
    }

    protected int getBoxFramePaddingWidth() {
        return BeautyHelp.getWidthPaddingOfView(viewholder.getSummaryViews().getArticleBoxView());
    }

    protected int getTextFramePaddingWidth() {
        return BeautyHelp.getWidthPaddingOfView(viewholder.getSummaryViews().getTextFrameView());
    }

    protected int getTextFramePaddingHeight() {
        return BeautyHelp.getHeightPaddingOfView(viewholder.getSummaryViews().getTextFrameView());
    }

    protected TextView getHeadlineView() {
        return viewholder.getSummaryViews().getHeadlineView();
    }

    protected TextView getIngressView() {
        return viewholder.getSummaryViews().getIngressView();
    }

    protected TextView getQuoteSourceView() {
        return viewholder.getSummaryViews().getQuoteSourceView();
    }
}
