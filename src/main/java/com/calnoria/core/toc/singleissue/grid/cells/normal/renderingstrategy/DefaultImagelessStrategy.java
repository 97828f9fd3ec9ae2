/*
 * Binds an imageless article cell for the plain, non-quote layout. applyRenderingStrategy sets
 * visibility first: the quote source is hidden, the headline is shown, and the ingress is shown
 * only when the article has a preamble and the tablet home-screen flag is off. It then sizes and
 * styles the text views and fills them from the article. All sizes come from the constructor and
 * stay fixed for the instance. The article box is resized only when cellHeight is positive.
 */
package com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.ImagelessSummaryViews;

public class DefaultImagelessStrategy implements RenderingImagelessStrategy {
    /**
     * Only reported through getCalculatedHeight; no view is sized from it here. cellHeight, by
     * contrast, is both reported and applied to the article box.
     */
    private final int heightOfTextFrame;
    private final float headlineTextSize;
    private final int widthOfTextViews;
    private final boolean isHomeScreenTabletStrategy;
    private final int cellHeight;
    private final int maxHeadlineLines;

    public DefaultImagelessStrategy(final int heightOfTextFrame, final float headlineTextSize, final int widthOfTextViews, final int cellHeight, final boolean isHomeScreenTabletStrategy, final int maxHeadlineLines) {
        this.heightOfTextFrame = heightOfTextFrame;
        this.headlineTextSize = headlineTextSize;
        this.widthOfTextViews = widthOfTextViews;
        this.isHomeScreenTabletStrategy = isHomeScreenTabletStrategy;
        this.cellHeight = cellHeight;
        this.maxHeadlineLines = maxHeadlineLines;
    }

    @Override
    public void applyRenderingStrategy(final ImagelessSummaryViews views, final ArticleCellData article) {
        setVisibility(views, article);
        setTextSettings(views);
        publish(views, article);

        // Subtracts the box's own vertical margin so that box plus margins fill cellHeight. For
        // example, a cellHeight of 400 with BeautyHelp returning 16 gives a box height of 384. A
        // zero or negative cellHeight keeps the layout's own height.
        if (cellHeight > 0) {
            views.getArticleBoxView().getLayoutParams().height = cellHeight - BeautyHelp.getHeightMarginOfView(views.getArticleBoxView());
        }
    }

    @Override
    public int getCalculatedHeight() {
        return heightOfTextFrame;
    }

    @Override
    public int getCellHeight() {
        return cellHeight;
    }

    private void setTextSettings(final ImagelessSummaryViews views) {
        views.getHeadlineView().getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        views.getHeadlineView().getLayoutParams().width = widthOfTextViews;
        views.getIngressView().getLayoutParams().width = widthOfTextViews;
        // COMPLEX_UNIT_PX means headlineTextSize must already be in pixels, not sp. The headline
        // height wraps its content, so it grows up to maxHeadlineLines lines.
        views.getHeadlineView().setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineTextSize);
        views.getHeadlineView().setMaxLines(maxHeadlineLines);
    }

    private void publish(final ImagelessSummaryViews views, final ArticleCellData article) {
        views.getHeadlineView().setText(article.getHeadline());
        views.getIngressView().setText(article.getPreamble());

        views.publishRunningHead(article);
    }

    private void setVisibility(final ImagelessSummaryViews views, final ArticleCellData article) {

        views.getQuoteSourceView().setVisibility(View.GONE);

        views.getHeadlineView().setVisibility(View.VISIBLE);
        views.getIngressView().setVisibility(shouldShowIngress(article) ? View.VISIBLE : View.GONE);

    }

    private boolean shouldShowIngress(final ArticleCellData article) {
        // Unlike the other strategies, this one makes no tablet-device check, so a phone also
        // shows the ingress when a preamble exists.
        return article.hasPreamble() && !isHomeScreenTabletStrategy;
    }

}
