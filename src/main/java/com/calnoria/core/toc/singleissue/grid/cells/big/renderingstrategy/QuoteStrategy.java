/*
 * Renders a quote-style summary with an image. The headline and quote source are visible, the
 * ingress is always GONE, the headline size is set in pixels, and the video badge is toggled from
 * the article's badges. The fields are final, so one instance uses the same image and height for
 * every article it renders. The image is bound to the article's publication and issue ids.
 */
package com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy;

import android.util.TypedValue;
import android.view.View;

import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.ImageSummaryViews;
import com.calnoria.services.model.image.Image;

/**
 * QuoteStrategy implements the RenderingStrategy to provide the Quote layout.
 */

public class QuoteStrategy implements RenderingStrategy {

    private final int heightOfBoxFrameView;
    private final float headlineFontSize;
    private final Image image;

    public QuoteStrategy(int heightOfBoxFrameView, float headlineFontSize, Image image) {
        this.heightOfBoxFrameView = heightOfBoxFrameView;
        this.headlineFontSize = headlineFontSize;
        this.image = image;
    }

    @Override
    public void applyRenderingStrategy(ImageSummaryViews views, ArticleCellData article) {
        setVisibilityForQuoteLayout(views);
        setTextSettingsForQuoteLayout(views);
        publish(views, article);
    }

    @Override
    public int getCalculatedHeight() {
        return heightOfBoxFrameView;
    }

    private void publish(ImageSummaryViews views, ArticleCellData article) {
        views.getHeadlineView().setText(article.getHeadline());
        views.getQuoteSourceView().setText(article.getQuoteSource());
        views.setRunningHead(article);
        // Showing or hiding the badge on each call keeps its state matched to the current article;
        // an article without the "video" badge hides it.
        if (article.getBadges().contains("video")) {
            views.shouldShowVideoBadge();
        } else {
            views.shouldHideVideoBadge();
        }
        views.setImage(article.getPublicationId(), article.getIssueId(), image);
    }

    private void setTextSettingsForQuoteLayout(ImageSummaryViews views) {
        views.getHeadlineView().setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineFontSize);
    }

    private void setVisibilityForQuoteLayout(ImageSummaryViews views) {
        views.getQuoteSourceView().setVisibility(View.VISIBLE);
        views.getHeadlineView().setVisibility(View.VISIBLE);
        // The ingress is forced to GONE even when the article has a preamble, so the quote source
        // takes its place under the headline.
        views.getIngressView().setVisibility(View.GONE);
    }
}
