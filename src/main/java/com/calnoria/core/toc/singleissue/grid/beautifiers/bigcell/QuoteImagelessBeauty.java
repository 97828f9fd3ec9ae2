/*
 * Computes the box frame height of an imageless quote cell and packages it with the fitted
 * headline font size into a QuoteImagelessStrategy. The constructor fixes the headline width from
 * the full cell width. getBeautifulStrategy lays out an optional running head, the quote source
 * and the best-fitting headline at one text width. calculateHeightOfBoxFrameView sums these with
 * the view paddings, frame margin and frame padding. Every layout call shares the layouts map as a
 * cache.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.bigcell;

import android.content.Context;

import com.calnoria.core.R;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyFittingHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.beautifiers.TextBoxSpec;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy.QuoteImagelessStrategy;
import com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy.RenderingImagelessStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.BigImagelessSummaryViewHolder;

import java.util.Map;

/**
 * View-specific knowledge about imageless quote cells.
 * The Beauty calculates the height of its box frame based on the Article's data and the views present.
 */

public class QuoteImagelessBeauty extends BaseImagelessBeauty {
    private final int width; // Width of full view

    private final float headlineViewMinTextSize;

    private static final float MINIMUM_TEXT_BEAUTY_SCORE = .8f;
    private final int headlineViewWidth;
    private final int headlineViewMinHeight;

    public QuoteImagelessBeauty(BigImagelessSummaryViewHolder viewholder, Context ctx, final int width) {
        super(viewholder);
        this.width = width;
        // Must follow the width assignment, because calculateWidthOfHeadlineView reads width.
        this.headlineViewWidth = calculateWidthOfHeadlineView();
        this.headlineViewMinTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_big_min_fontsize_headline);
        this.headlineViewMinHeight = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_big_min_height_textview);
    }

    /**
     * Calculate how to best display the article.
     * @param layouts - Map used for caching layouts
     */
    public RenderingImagelessStrategy getBeautifulStrategy(Map<String, LayoutHolder> layouts,
                                                           ArticleCellData article) {
        final float maxTextSize = getHeadlineView().getTextSize();
        // Example: width 1000, headline padding 40 and margin 20 give headlineViewWidth 940.
        // Subtracting a frame padding of 24 leaves 916 for all three layouts.
        final int maxTextViewWidth = headlineViewWidth - getBoxFramePaddingWidth();

        TextBoxSpec runningHeadLayout = null;
        // A null, empty or whitespace-only running head gets no layout and adds no height.
        if (article.getRunningHead() != null && !article.getRunningHead().trim().equals("")) {
            runningHeadLayout = BeautyFittingHelp.getTextLayout(layouts, article.getRunningHead(),
                    getRunningHeadView().getPaint(),
                    maxTextViewWidth);
        }

        // The quote source is always laid out, and its first line is read later, so it must
        // produce at least one line.
        final TextBoxSpec quoteSourceLayout = BeautyFittingHelp.getTextLayout(layouts, article.getQuoteSource(),
                getQuoteSourceView().getPaint(),
                maxTextViewWidth);

        // The headline is always fitted, using the view's current text size as the upper bound and
        // the resource minimums as lower limits.
        final TextBoxSpec headlineLayout =
                BeautyFittingHelp.getBestFittingTextLayout(layouts, article.getHeadline(), getHeadlineView(),
                        maxTextSize, headlineViewMinTextSize,
                        maxTextViewWidth, headlineViewMinHeight,
                        MINIMUM_TEXT_BEAUTY_SCORE);

        return createRenderingStrategy(runningHeadLayout, quoteSourceLayout, headlineLayout);
    }


    /**
     * Creates a rendering strategy based on the received parameters
     */
    private RenderingImagelessStrategy createRenderingStrategy(TextBoxSpec runningHeadLayout,
                                                               TextBoxSpec quoteSourceLayout,
                                                               TextBoxSpec headlineLayout
                                                              ) {
        // The headline size is taken from the fitted layout, so the strategy matches the size that
        // fitted.
        final float headlineFontSize = BeautyHelp.getTextSizeFromTextLayout(headlineLayout);
                final int boxframeHeight = calculateHeightOfBoxFrameView(
                runningHeadLayout,
                quoteSourceLayout,
                headlineLayout);
        return new QuoteImagelessStrategy(boxframeHeight, headlineFontSize);
    }

    private int calculateWidthOfHeadlineView() {
        // Unlike the default imageless beauty, no box frame padding is removed here;
        // getBeautifulStrategy subtracts it once.
        return width - BeautyHelp.getWidthPaddingOfView(getHeadlineView()) -
                getBoxFrameMarginWidth();
    }

    /**
     * Calculates the height of the box frame based on the text layouts
     */
    private int calculateHeightOfBoxFrameView(
            TextBoxSpec runningHeadLayout,
            TextBoxSpec quoteSourceLayout,
            TextBoxSpec headlineLayout) {


        int boxframeHeight = 0;
        boxframeHeight += headlineLayout.getHeight();
        boxframeHeight += BeautyHelp.getHeightPaddingOfView(getHeadlineView());
        boxframeHeight += getBoxFrameMarginHeight();
        boxframeHeight += getBoxFramePaddingHeight();
        // Only the first line's bottom counts, so a wrapped source contributes one line's height.
        boxframeHeight += quoteSourceLayout.linebottoms[0];
        boxframeHeight += BeautyHelp.getHeightPaddingOfView(getQuoteSourceView());

        if(runningHeadLayout!=null) {
            boxframeHeight += runningHeadLayout.getHeight();
            boxframeHeight += BeautyHelp.getHeightPaddingOfView(getRunningHeadView());
        }
        return boxframeHeight;
    }
}
