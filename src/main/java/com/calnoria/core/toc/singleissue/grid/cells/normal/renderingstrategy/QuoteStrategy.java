/*
 * Binds an article cell that has an image, using the quote layout. applyRenderingStrategy shows
 * the quote source and headline and decides ingress visibility. It then sets fixed widths, a pixel
 * headline size with end ellipsis and a line cap, and fills the text, running head, video badge
 * and image. Whether the ingress appears depends on a caller-supplied flag, the home-screen flag
 * and tablet features, not on the article's preamble. cellHeight is only reported through
 * getCellHeight and is not applied to any view.
 */
package com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.ImageSummaryViews;
import com.calnoria.services.model.image.Image;

public class QuoteStrategy implements RenderingStrategy {

    private final int heightOfTextFrame;
    private final float headlineTextSize;
    private final int widthOfTextViews;
    private final int maxHeadlineLines;
    /**
     * Plays the same part as isHomeScreenTabletStrategy in the other strategies: when true, the
     * ingress stays hidden.
     */
    private final boolean isHomeScreenStrategy;
    private final boolean shouldShowIngress;
    private final Image image;
    private final int cellHeight;

    public QuoteStrategy(final int heightOfTextFrame, final float headlineTextSize, final int widthOfTextViews, final int maxHeadlineLines, final Image image, final int cellHeight, final boolean isHomeScreenStrategy, final boolean shouldShowIngress) {
        this.heightOfTextFrame = heightOfTextFrame;
        this.headlineTextSize = headlineTextSize;
        this.widthOfTextViews = widthOfTextViews;
        this.maxHeadlineLines = maxHeadlineLines;
        this.isHomeScreenStrategy = isHomeScreenStrategy;
        this.shouldShowIngress = shouldShowIngress;
        this.image = image;
        this.cellHeight = cellHeight;
    }

    @Override
    public void applyRenderingStrategy(final ImageSummaryViews views, final ArticleCellData article) {
        // No view is resized here, unlike QuoteImagelessStrategy, which fits the article box to
        // cellHeight.
        setVisibility(views);
        setTextSettings(views);
        publish(views, article);
    }

    @Override
    public int getCalculatedHeight() {
        return heightOfTextFrame;
    }

    @Override
    public int getCellHeight() {
        return cellHeight;
    }

    private void setTextSettings(final ImageSummaryViews views) {
        views.getHeadlineView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        views.getHeadlineView().getLayoutParams().width = widthOfTextViews;
        views.getIngressView().getLayoutParams().width = widthOfTextViews;

        // The width wraps the quote source's own text and is not tied to widthOfTextViews.
        views.getQuoteSourceView().getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        views.getHeadlineView().setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineTextSize);
        // Combined with maxHeadlineLines, overflow ends in an ellipsis on the last allowed line.
        views.getHeadlineView().setEllipsize(TextUtils.TruncateAt.END);
        views.getHeadlineView().setMaxLines(maxHeadlineLines);
    }

    /**
     * The ingress text is set from the article's preamble alongside the quote source and headline.
     */
    private void publish(final ImageSummaryViews views, final ArticleCellData article) {
        views.getQuoteSourceView().setText(article.getQuoteSource());
        views.getHeadlineView().setText(article.getHeadline());
        views.getIngressView().setText(article.getPreamble());

        views.setRunningHead(article);

        // Exact match on "video". The else branch makes sure a badge from a previous bind does not
        // stay visible.
        if (article.getBadges().contains("video")) {
            views.shouldShowVideoBadge();
        } else {
            views.shouldHideVideoBadge();
        }

        // Uses the constructor's image with the article's publication and issue ids.
        views.setImage(article.getPublicationId(), article.getIssueId(), image);
    }

    private void setVisibility(final ImageSummaryViews views) {

        views.getQuoteSourceView().setVisibility(View.VISIBLE);
        views.getHeadlineView().setVisibility(View.VISIBLE);

        views.getIngressView().setVisibility(shouldShowIngress(views) ? View.VISIBLE : View.GONE);

    }

    private boolean shouldShowIngress(final ImageSummaryViews views) {
        final boolean useTablet = TabletUtils.shouldUseTabletFeatures(views.getIngressView().getContext());
        // For example, on a tablet context with shouldShowIngress true and isHomeScreenStrategy
        // false, the ingress is VISIBLE. Any one condition failing gives GONE.
        return useTablet && shouldShowIngress && !isHomeScreenStrategy;
    }

}
