/*
 * Base for imageless big-cell beautifiers, mirroring BaseBeauty. It keeps the imageless summary
 * viewholder and exposes its running-head, headline, ingress and quote-source views along with the
 * box frame's margins and padding, measured through BeautyHelp. Unlike the image variant it offers
 * vertical box padding and has no text frame view, so subclasses measure heights against the box
 * itself.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.bigcell;

import android.widget.TextView;

import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;
import com.calnoria.core.toc.singleissue.grid.viewholders.BigImagelessSummaryViewHolder;

public class BaseImagelessBeauty {
    private final BigImagelessSummaryViewHolder viewholder;

    public BaseImagelessBeauty(BigImagelessSummaryViewHolder viewholder) {
        this.viewholder = viewholder;
    }

    /**
     * Horizontal margin of the boxFrameView
     */
    protected int getBoxFrameMarginWidth() {
        return BeautyHelp.getWidthMarginOfView(viewholder.getSummaryViews().getArticleBoxView());
    }

    protected int getBoxFrameMarginHeight() {
        return BeautyHelp.getHeightMarginOfView(viewholder.getSummaryViews().getArticleBoxView());
    }

    protected int getBoxFramePaddingHeight() {
        return BeautyHelp.getHeightPaddingOfView(viewholder.getSummaryViews().getArticleBoxView());
    }

    protected int getBoxFramePaddingWidth() {
        return BeautyHelp.getWidthPaddingOfView(viewholder.getSummaryViews().getArticleBoxView());
    }

    protected TextView getRunningHeadView() {
        return viewholder.getSummaryViews().getRunningHeadView();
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
