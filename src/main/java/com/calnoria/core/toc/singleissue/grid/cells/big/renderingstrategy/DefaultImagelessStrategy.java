/*
 * Renders an article summary into a cell without an image: the quote source is hidden, the
 * headline is shown at a fixed pixel size, and the preamble is shown only when the article has
 * one. getCalculatedHeight returns the height given to the constructor, whatever article is
 * rendered.
 */
package com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy;

import android.util.TypedValue;
import android.view.View;

import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.ImagelessSummaryViews;

public class DefaultImagelessStrategy implements RenderingImagelessStrategy {

    private int heightOfBoxFrameView;
    private float headlineFontSize;

    public DefaultImagelessStrategy(int heightOfBoxFrameView, float headlineFontSize) {
        this.heightOfBoxFrameView = heightOfBoxFrameView;
        this.headlineFontSize = headlineFontSize;
    }

    @Override
    public void applyRenderingStrategy(ImagelessSummaryViews views, ArticleCellData article) {
        setVisibility(views, article);
        setTextSettings(views);
        publish(views, article);
    }

    @Override
    public int getCalculatedHeight() {
        return heightOfBoxFrameView;
    }

    private void publish(ImagelessSummaryViews views, ArticleCellData article) {
        views.getHeadlineView().setText(article.getHeadline());
        views.getIngressView().setText(article.getPreamble());
        views.publishRunningHead(article);
    }

    private void setTextSettings(ImagelessSummaryViews views) {
        // COMPLEX_UNIT_PX treats the float as a raw pixel count, so the caller must pass an
        // already scaled size; for example 48f draws 48 pixels on any screen density.
        views.getHeadlineView().setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineFontSize);
    }

    private void setVisibility(ImagelessSummaryViews views, ArticleCellData article) {
        views.getQuoteSourceView().setVisibility(View.GONE);
        views.getHeadlineView().setVisibility(View.VISIBLE);
        // An article without a preamble sets the ingress view to GONE, so it takes no layout space
        // instead of leaving a blank gap.
        views.getIngressView().setVisibility(!article.hasPreamble() ? View.GONE : View.VISIBLE);
    }

}
