/*
 * Binds an article cell that has an image, using the plain, non-quote layout.
 * applyRenderingStrategy hides the quote source, shows the headline, and shows the ingress only on
 * tablet-featured contexts. It then applies fixed width, text size and line limits, and fills the
 * text, running head, video badge and image. Unlike the imageless strategies, it never resizes any
 * view to cellHeight. Both cellHeight and heightOfCell only reach callers through the two getters.
 */
package com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.ImageSummaryViews;
import com.calnoria.services.model.image.Image;

public class DefaultStrategy implements RenderingStrategy {

    private final int heightOfCell;
    private final float headlineTextSize;
    private final int widthOfTextViews;
    private final Image image;
    private final int cellHeight;
    private final boolean isHomeScreenTabletStrategy;
    private final int headlineMaxLines;
    /**
     * Supplied by the caller instead of being read from article.hasPreamble(). The ingress text is
     * still set from the preamble in every case.
     */
    private final boolean shouldShowIngress;

    public DefaultStrategy(final int heightOfCell, final float headlineTextSize, final int widthOfTextViews, final Image image, final int cellHeight, final boolean isHomeScreenTabletStrategy, final int headlineMaxLines, final boolean shouldShowIngress) {
        this.heightOfCell = heightOfCell;
        this.headlineTextSize = headlineTextSize;
        this.widthOfTextViews = widthOfTextViews;
        this.image = image;
        this.cellHeight = cellHeight;
        this.isHomeScreenTabletStrategy = isHomeScreenTabletStrategy;
        this.headlineMaxLines = headlineMaxLines;
        this.shouldShowIngress = shouldShowIngress;
    }

    @Override
    public void applyRenderingStrategy(final ImageSummaryViews views, final ArticleCellData article) {
        setVisibility(views);
        setTextSettings(views);
        publish(views, article);
    }

    @Override
    public int getCalculatedHeight() {
        return heightOfCell;
    }

    @Override
    public int getCellHeight() {
        return cellHeight;
    }

    private void setTextSettings(final ImageSummaryViews views) {
        views.getHeadlineView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        views.getHeadlineView().getLayoutParams().width = widthOfTextViews;
        views.getIngressView().getLayoutParams().width = widthOfTextViews;
        // The size is taken as raw pixels, and headlineMaxLines caps how far the wrap-content
        // height can grow.
        views.getHeadlineView().setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineTextSize);
        views.getHeadlineView().setMaxLines(headlineMaxLines);
    }


    private void publish(final ImageSummaryViews views, final ArticleCellData article) {
        views.getHeadlineView().setText(article.getHeadline());
        views.getIngressView().setText(article.getPreamble());

        views.setRunningHead(article);

        // Matches the exact badge string "video". Both branches make a call, so the badge state is
        // set on every bind rather than left from whatever the views showed before.
        if (article.getBadges().contains("video")) {
            views.shouldShowVideoBadge();
        } else {
            views.shouldHideVideoBadge();
        }
        // The image comes from the constructor, not from the article. Only the publication and
        // issue ids are read from the article.
        views.setImage(article.getPublicationId(), article.getIssueId(), image);
    }

    private void setVisibility(final ImageSummaryViews views) {

        views.getQuoteSourceView().setVisibility(View.GONE);
        views.getHeadlineView().setVisibility(View.VISIBLE);

        final boolean ingressVisible = shouldShowIngress(views);

        views.getIngressView().setVisibility(ingressVisible ? View.VISIBLE : View.GONE);
    }

    private boolean shouldShowIngress(final ImageSummaryViews views) {
        final boolean useTablet = TabletUtils.shouldUseTabletFeatures(views.getIngressView().getContext());
        // All three must hold for VISIBLE. For example, a tablet context with the flag true but a
        // home-screen tablet strategy gives GONE.
        return useTablet && shouldShowIngress && !isHomeScreenTabletStrategy;
    }

}
