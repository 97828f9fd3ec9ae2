/*
 * Works out how tall an imageless default cell's box frame must be for one article, and packages
 * that height with the fitted headline font size into a DefaultImagelessStrategy. The constructor
 * fixes the headline width once from the full cell width. getBeautifulStrategy then lays out the
 * optional running head, the headline (fitted between a maximum and a minimum text size) and the
 * optional preamble, all at one text width. createRenderingStrategy reads the headline size back
 * from its layout and adds up the layout heights, view paddings, frame margin and frame padding.
 * The same layouts map is passed to every fitting call as a cache.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.bigcell;

import android.content.Context;

import com.calnoria.core.R;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyFittingHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.beautifiers.TextBoxSpec;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy.DefaultImagelessStrategy;
import com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy.RenderingImagelessStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.BigImagelessSummaryViewHolder;

import java.util.Map;

/**
 * View-specific knowledge about imageless default cells.
 * The Beauty calculates the height of its box frame based on the Article's data and the views present.
 */

public class DefaultImagelessBeauty extends BaseImagelessBeauty {
    private final int width; // Width of full view

    /**
     * Lower bound for the headline text size, in pixels, read from a dimension resource and passed
     * to getBestFittingTextLayout.
     */
    private final float headlineViewMinTextSize;

    /**
     * Threshold passed to getBestFittingTextLayout together with the size and height limits.
     */
    private static final float MINIMUM_TEXT_BEAUTY_SCORE = .8f;
    private final int headlineViewWidth;
    private final int headlineViewMinHeight;

    public DefaultImagelessBeauty(BigImagelessSummaryViewHolder viewholder, Context ctx, final int width) {
        super(viewholder);
        this.width = width;
        // This must come after width is assigned, because calculateWidthOfHeadlineView reads it.
        // getHeadlineView is usable here because super(viewholder) has already run.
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
        // Width used for every layout below. For example, width 1000 with headline padding 40,
        // frame margin 20 and frame padding 30 gives headlineViewWidth 910, and subtracting the
        // frame padding here leaves 880.
        final int maxTextViewWidth = headlineViewWidth - getBoxFramePaddingWidth();

        TextBoxSpec runningHeadLayout = null;
        // A running head that is null, empty or whitespace only gets no layout, so it adds no
        // height to the frame.
        if (article.getRunningHead() != null && !article.getRunningHead().trim().equals("")) {
            runningHeadLayout = BeautyFittingHelp.getTextLayout(layouts, article.getRunningHead(),
                    getRunningHeadView().getPaint(),
                    maxTextViewWidth);
        }

        // The headline always gets a layout. The view's current text size is the upper size bound
        // and headlineViewMinTextSize the lower one, and headlineViewMinHeight also constrains the
        // result.
        final TextBoxSpec headlineLayout =
                BeautyFittingHelp.getBestFittingTextLayout(layouts, article.getHeadline(), getHeadlineView(),
                        maxTextSize, headlineViewMinTextSize,
                        maxTextViewWidth, headlineViewMinHeight,
                        MINIMUM_TEXT_BEAUTY_SCORE);

        TextBoxSpec ingressLayout = null;
        // The preamble is not trimmed, unlike the running head, so whitespace-only text still gets
        // a layout and adds its height.
        if (article.getPreamble() != null && !article.getPreamble().equals("")) {
            ingressLayout = BeautyFittingHelp.getTextLayout(layouts, article.getPreamble(),
                    getIngressView().getPaint(),
                    maxTextViewWidth);
        }

        return createRenderingStrategy(runningHeadLayout, headlineLayout, ingressLayout);
    }


    /**
     * Creates a rendering strategy based on the received parameters
     */
    private RenderingImagelessStrategy createRenderingStrategy(TextBoxSpec runningHeadLayout,
                                                               TextBoxSpec headlineLayout,
                                                               TextBoxSpec ingressLayout
                                                              ) {
        // The size is read back from the chosen layout, so the strategy renders the headline at
        // whatever size fitted.
        final float headlineFontSize = BeautyHelp.getTextSizeFromTextLayout(headlineLayout);
                final int boxframeHeight = calculateHeightOfBoxFrameView(
                runningHeadLayout,
                headlineLayout, ingressLayout);
        return new DefaultImagelessStrategy(boxframeHeight, headlineFontSize);
    }

    private int calculateWidthOfHeadlineView() {
        return width - BeautyHelp.getWidthPaddingOfView(getHeadlineView()) -
                getBoxFrameMarginWidth() - getBoxFramePaddingWidth();
    }

    /**
     * Calculates the height of the box frame based on the text layouts
     */
    private int calculateHeightOfBoxFrameView(
            TextBoxSpec runningHeadLayout,
            TextBoxSpec headlineLayout, TextBoxSpec ingressLayout) {
        // Example sum: headline 120, headline padding 16, margin 20 and frame padding 24 give 180.
        // A preamble of 60 with padding 8 raises it to 248, and a running head of 30 with padding
        // 6 raises it to 284.
        int boxframeHeight = 0;
        boxframeHeight += headlineLayout.getHeight();
        boxframeHeight += BeautyHelp.getHeightPaddingOfView(getHeadlineView());
        boxframeHeight += getBoxFrameMarginHeight();
        boxframeHeight += getBoxFramePaddingHeight();

        // A null layout means getBeautifulStrategy skipped that text, so neither its height nor
        // its view's padding is counted.
        if(ingressLayout!=null){
            boxframeHeight += BeautyHelp.getHeightPaddingOfView(getIngressView());
            boxframeHeight += ingressLayout.getHeight();
        }

        if(runningHeadLayout!=null){
            boxframeHeight += runningHeadLayout.getHeight();
            boxframeHeight += BeautyHelp.getHeightPaddingOfView(getRunningHeadView());
        }

        return boxframeHeight;
    }
}
