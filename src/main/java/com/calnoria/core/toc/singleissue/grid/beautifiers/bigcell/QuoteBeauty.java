/*
 * Computes the box frame height of a quote cell that shows an image, and wraps it, the fitted
 * headline font size and the article's image in a QuoteStrategy. The headline width is fixed at
 * construction from the full cell width. getBeautifulStrategy lays out the quote source and the
 * best-fitting headline at that width. calculateHeightOfBoxFrameView then adds the paddings, the
 * frame margin, the first quote-source line and an image height derived from the cell width. The
 * layouts map is passed to each fitting call as a cache.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.bigcell;

import android.content.Context;

import com.calnoria.core.R;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyFittingHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.beautifiers.TextBoxSpec;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy.QuoteStrategy;
import com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy.RenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.BigImageSummaryViewHolder;

import java.util.Map;

/**
 * View-specific knowledge about quote cells with an image.
 * The Beauty calculates the height of its box frame, including the image, based on the Article's data
 * and the views present.
 */

public class QuoteBeauty extends BaseBeauty {

    private final int width; // Width of full view

    private static final float MINIMUM_TEXT_BEAUTY_SCORE = .8f;
    private final int headlineViewWidth;
    private final float headlineViewMinTextSize;
    private final int headlineViewMinHeight;

    public QuoteBeauty(BigImageSummaryViewHolder viewholder, Context ctx, final int width) {
        super(viewholder);
        this.width = width;
        // This runs after width is set, since calculateWidthOfHeadlineView reads it.
        this.headlineViewWidth = calculateWidthOfHeadlineView();
        this.headlineViewMinTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_big_min_fontsize_headline);
        this.headlineViewMinHeight = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_big_min_height_textview);
    }

    /**
     * Calculate how to best display the article.
     * @param layouts - Map used for caching layouts
     */
    public RenderingStrategy getBeautifulStrategy(Map<String, LayoutHolder> layouts,
                                                  ArticleCellData article) {
        final float maxTextSize = getHeadlineView().getTextSize();
        // Example: width 1000 with headline padding 40, text frame padding 30 and frame margin 20
        // gives headlineViewWidth 910. A box frame padding of 24 then leaves 886 for the text.
        final int maxTextViewWidth = headlineViewWidth - getBoxFramePaddingWidth();

        // The quote source is laid out with no emptiness check. calculateHeightOfBoxFrameView
        // later reads index 0 of its linebottoms, so the layout needs at least one line.
        final TextBoxSpec quoteSourceLayout = BeautyFittingHelp.getTextLayout(layouts, article.getQuoteSource(),
                getQuoteSourceView().getPaint(), maxTextViewWidth);

        // The headline is fitted between the view's current text size and headlineViewMinTextSize,
        // also bounded by headlineViewMinHeight and the score threshold.
        final TextBoxSpec headlineLayout =
                BeautyFittingHelp.getBestFittingTextLayout(layouts, article.getHeadline(), getHeadlineView(),
                        maxTextSize, headlineViewMinTextSize,
                        maxTextViewWidth, headlineViewMinHeight,
                        MINIMUM_TEXT_BEAUTY_SCORE);

        return createRenderingStrategy(quoteSourceLayout, headlineLayout, article);
    }

    /**
     * Creates a rendering strategy based on the received parameters
     */
    private RenderingStrategy createRenderingStrategy(TextBoxSpec quoteSourceLayout,
                                                      TextBoxSpec headlineLayout,
                                                      ArticleCellData article) {
        final float headlineFontSize = BeautyHelp.getTextSizeFromTextLayout(headlineLayout);
        final int boxframeHeight = calculateHeightOfBoxFrameView(
                quoteSourceLayout,
                headlineLayout);

        // The image goes to the strategy as is; this class only reserves vertical space for it.
        return new QuoteStrategy(boxframeHeight, headlineFontSize, article.getImage());
    }

    /**
     * Calculates the height of the box frame based on the text layouts and the image
     */
    private int calculateHeightOfBoxFrameView(
            TextBoxSpec quoteSourceLayout,
            TextBoxSpec headlineLayout) {
        int boxframeHeight = 0;
        boxframeHeight += headlineLayout.getHeight();
        boxframeHeight += BeautyHelp.getHeightPaddingOfView(getHeadlineView());
        // Text frame padding is used here, where the imageless beauties add box frame padding.
        boxframeHeight += getTextFramePaddingHeight();
        boxframeHeight += getBoxFrameMarginHeight();
        // Only the bottom of the first line is added, so the source counts as one line's height
        // however many lines it wraps to.
        boxframeHeight += quoteSourceLayout.linebottoms[0];
        boxframeHeight += BeautyHelp.getHeightPaddingOfView(getQuoteSourceView());

        // Image height at a 16:9 aspect ratio
        int calculatedImageHeight = (int) (((float) width - getBoxFrameMarginWidth()) * 0.5625F);
        boxframeHeight += calculatedImageHeight;
        return boxframeHeight;
    }

    private int calculateWidthOfHeadlineView() {
        return width - BeautyHelp.getWidthPaddingOfView(getHeadlineView()) -
                getTextFramePaddingWidth() - getBoxFrameMarginWidth();
    }
}
