/*
 * Binds an imageless article cell in the quote layout. applyRenderingStrategy makes the quote
 * source and headline visible. The ingress is shown only when tablet features apply, the article
 * has a preamble, and this is not the home-screen tablet variant. Text views get fixed widths, a
 * pixel text size and an ellipsized, line-capped headline. They are then filled with the quote
 * source, headline, preamble and running head. When cellHeight is positive, the article box takes
 * that height minus its vertical margin.
 */
package com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy;

import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.ImagelessSummaryViews;

public class QuoteImagelessStrategy implements RenderingImagelessStrategy {
    private final int heightOfTextFrame;
    private final float headlineTextSize;
    private final int widthOfTextViews;
    private final int maxHeadlineLines;
    private final boolean isHomeScreenTabletStrategy;
    private final int cellHeight;

    /**
     * The argument order differs from DefaultImagelessStrategy: maxHeadlineLines comes before
     * cellHeight, and the home-screen flag is last.
     */
    public QuoteImagelessStrategy(final int heightOfTextFrame, final float headlineTextSize, final int widthOfTextViews, final int maxHeadlineLines, final int cellHeight, final boolean isHomeScreenTabletStrategy) {
        this.heightOfTextFrame = heightOfTextFrame;
        this.headlineTextSize = headlineTextSize;
        this.widthOfTextViews = widthOfTextViews;
        this.maxHeadlineLines = maxHeadlineLines;
        this.isHomeScreenTabletStrategy = isHomeScreenTabletStrategy;
        this.cellHeight = cellHeight;
    }

    @Override
    public void applyRenderingStrategy(final ImagelessSummaryViews views, final ArticleCellData article) {
        setVisibility(views, article);
        setTextSettings(views);
        publish(views, article);

        if (cellHeight > 0) {
            // For example, a cellHeight of 300 with a returned margin of 20 gives a box of 280. A
            // value of zero or below leaves the box height untouched.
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

        // The quote source sizes to its own text rather than to widthOfTextViews.
        views.getQuoteSourceView().getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;

        views.getHeadlineView().setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineTextSize);
        // Headlines longer than maxHeadlineLines end in an ellipsis instead of being cut off
        // without a mark.
        views.getHeadlineView().setEllipsize(TextUtils.TruncateAt.END);
        views.getHeadlineView().setMaxLines(maxHeadlineLines);
    }

    private void publish(final ImagelessSummaryViews views, final ArticleCellData article) {
        // The quote source is filled here because setVisibility always shows it for this layout.
        views.getQuoteSourceView().setText(article.getQuoteSource());
        views.getHeadlineView().setText(article.getHeadline());
        views.getIngressView().setText(article.getPreamble());

        views.publishRunningHead(article);
    }

    private void setVisibility(final ImagelessSummaryViews views, final ArticleCellData article) {

        views.getQuoteSourceView().setVisibility(View.VISIBLE);
        views.getHeadlineView().setVisibility(View.VISIBLE);

        views.getIngressView().setVisibility(shouldShowIngress(views, article) ? View.VISIBLE : View.GONE);

    }

    private boolean shouldShowIngress(final ImagelessSummaryViews views, final ArticleCellData article) {
        final boolean useTablet = TabletUtils.shouldUseTabletFeatures(views.getIngressView().getContext());
        // Unlike DefaultImagelessStrategy, this adds a tablet check, so phones never show the
        // ingress in quote cells.
        return useTablet && article.hasPreamble() && !isHomeScreenTabletStrategy;
    }

}
