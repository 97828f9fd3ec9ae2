/*
 * Renders an article summary into a cell with an image. The headline is shown at a fixed pixel
 * size and the quote source is hidden. The ingress appears only if both the constructor flag and
 * the article allow it, and a video badge follows the article's badges. applyRenderingStrategy
 * settles the ingress flag first, then sets visibility, text size and content in that order. The
 * image given at construction is loaded for the article's publication and issue ids.
 */
package com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy;

import android.util.TypedValue;
import android.view.View;

import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.ImageSummaryViews;
import com.calnoria.services.model.image.Image;

public class DefaultStrategy implements RenderingStrategy {

    private int heightOfBoxFrameView;
    private float headlineFontSize;
    private boolean shouldShowIngress;
    private Image image;

    public DefaultStrategy(int heightOfBoxFrameView, float headlineFontSize, boolean shouldShowIngress, Image image) {
        this.heightOfBoxFrameView = heightOfBoxFrameView;
        this.headlineFontSize = headlineFontSize;
        this.shouldShowIngress = shouldShowIngress;
        this.image = image;
    }

    @Override
    public void applyRenderingStrategy(ImageSummaryViews views, ArticleCellData article) {
        // Combining the two makes the flag false when the article lacks a preamble. The result is
        // written back to the field, so it also applies to any later call on this instance.
        shouldShowIngress = shouldShowIngress && article.hasPreamble();
        setVisibility(views);
        setTextSettings(views);
        publish(views, article);
    }

    @Override
    public int getCalculatedHeight() {
        return heightOfBoxFrameView;
    }

    private void publish(ImageSummaryViews views, ArticleCellData article) {
        views.getHeadlineView().setText(article.getHeadline());
        views.getIngressView().setText(article.getPreamble());
        views.setRunningHead(article);
        // Only the exact badge string "video" turns the badge on. Every other case, including an
        // empty badge list, hides it, so the badge is set explicitly on every call.
        if (article.getBadges().contains("video")) {
            views.shouldShowVideoBadge();
        } else {
            views.shouldHideVideoBadge();
        }

        views.setImage(article.getPublicationId(), article.getIssueId(), image);
    }

    private void setTextSettings(ImageSummaryViews views) {
        // The size is in raw pixels, so the constructor value must already be scaled for the
        // screen.
        views.getHeadlineView().setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineFontSize);
    }

    private void setVisibility(ImageSummaryViews views) {
        views.getQuoteSourceView().setVisibility(View.GONE);
        views.getHeadlineView().setVisibility(View.VISIBLE);
        views.getIngressView().setVisibility(!shouldShowIngress ? View.GONE : View.VISIBLE);
    }

}
