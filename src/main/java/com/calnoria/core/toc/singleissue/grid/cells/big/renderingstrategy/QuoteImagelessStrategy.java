/*
 * Renders a quote-style summary into a cell without an image: the headline and quote source are
 * shown, and the ingress is always hidden, even when the article has a preamble. Content is
 * written after visibility and the pixel text size are set. getCalculatedHeight returns the height
 * fixed at construction.
 */
package com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy;

import android.util.TypedValue;
import android.view.View;

import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.ImagelessSummaryViews;

public class QuoteImagelessStrategy implements RenderingImagelessStrategy {

    private final int heightOfBoxFrameView;
    private final float headlineFontSize;

    public QuoteImagelessStrategy(int heightOfBoxFrameView, float headlineFontSize) {
        this.heightOfBoxFrameView = heightOfBoxFrameView;
        this.headlineFontSize = headlineFontSize;
    }

    @Override
    public void applyRenderingStrategy(ImagelessSummaryViews views, ArticleCellData article) {
        setVisibilityForQuoteLayout(views);
        setTextSettingsForQuoteLayout(views);
        publish(views, article);
    }

    @Override
    public int getCalculatedHeight() {
        return heightOfBoxFrameView;
    }

    private void publish(ImagelessSummaryViews views, ArticleCellData article) {
        views.getHeadlineView().setText(article.getHeadline());
        // The quote source fills the place of the preamble here. getPreamble is never read, since
        // the ingress view stays GONE.
        views.getQuoteSourceView().setText(article.getQuoteSource());
        views.publishRunningHead(article);
    }

    private void setTextSettingsForQuoteLayout(ImagelessSummaryViews views) {
        // The size is in raw pixels, for example 40f gives 40 pixels regardless of density.
        views.getHeadlineView().setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineFontSize);
    }

    private void setVisibilityForQuoteLayout(ImagelessSummaryViews views) {
        views.getQuoteSourceView().setVisibility(View.VISIBLE);
        views.getHeadlineView().setVisibility(View.VISIBLE);
        views.getIngressView().setVisibility(View.GONE);
    }
}
