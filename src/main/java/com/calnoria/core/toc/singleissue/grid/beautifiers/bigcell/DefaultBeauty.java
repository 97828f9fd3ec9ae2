/*
 * Measures a non-quote image cell and turns it into a DefaultStrategy. The headline is fitted by
 * BeautyFittingHelp, starting at the headline view's text size and shrinking until its lines fill
 * enough of the width. The preamble, if present, is laid out once at the ingress view's size and
 * width. The box height then adds the headline, the optional ingress, paddings, margins and a 16:9
 * image. Widths derive from the cell width minus the paddings and margins of the template views in
 * BaseBeauty.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.bigcell;

import android.content.Context;

import com.calnoria.core.R;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyFittingHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.beautifiers.TextBoxSpec;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy.DefaultStrategy;
import com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy.RenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.BigImageSummaryViewHolder;

import java.util.Map;

public class DefaultBeauty extends BaseBeauty {
    /**
     * The fitting loop keeps shrinking while the score is at or below this, so multi-line
     * headlines must fill more than 80% of the width on average.
     */
    private static final float MINIMUM_TEXT_BEAUTY_SCORE = 0.8F;
    private final float headlineViewMinTextSize;
    private final int headlineViewWidth;
    private final int headlineViewMinHeight;
    private final int width;

    public DefaultBeauty(BigImageSummaryViewHolder viewholder, Context ctx, int width) {
        super(viewholder);
        this.width = width;
        // Runs after width is assigned, because it reads it: width 400, headline padding 16, text
        // frame padding 24, margin 20 gives 340.
        this.headlineViewWidth = calculateWidthOfHeadlineView();
        headlineViewMinTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_big_min_fontsize_headline);
        // This height is passed to the fitting as the headline's height limit.
        headlineViewMinHeight = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_big_min_height_textview);
    }

    public RenderingStrategy getBeautifulStrategy(Map<String, LayoutHolder> layouts, ArticleCellData article) {
        TextBoxSpec headlineLayout, ingressLayout = null;

        // The fitting starts at the view's current size and steps down by 2 toward the minimum.
        float headlineMaxTextSize = getHeadlineView().getTextSize();
        // Box padding is subtracted on top of the earlier deductions: 340 - 16 gives 324.
        int headlineMaxTextViewWidth = headlineViewWidth - getBoxFramePaddingWidth();
        headlineLayout = BeautyFittingHelp.getBestFittingTextLayout(layouts, article.getHeadline(), getHeadlineView(), headlineMaxTextSize, headlineViewMinTextSize, headlineMaxTextViewWidth, headlineViewMinHeight, MINIMUM_TEXT_BEAUTY_SCORE);

        // A null or empty preamble leaves ingressLayout null, which later turns the ingress off.
        if (article.getPreamble() != null && !article.getPreamble().equals("")) {
            // The ingress uses the same width as the headline
            int ingressWidth = headlineMaxTextViewWidth;


            // Laid out at the ingress paint's own size, with no fitting. The headline spec already
            // holds copied values, so reusing a cache entry with the same size and width leaves it
            // unchanged.
            ingressLayout = BeautyFittingHelp.getTextLayout(layouts, article.getPreamble(), getIngressView().getPaint(), ingressWidth);
        }

        return createRenderingStrategy(headlineLayout, ingressLayout, article);
    }

    private RenderingStrategy createRenderingStrategy(TextBoxSpec headlineLayout, TextBoxSpec ingressLayout, ArticleCellData article) {

        // The ingress is only shown below headlines of fewer than 3 lines
        boolean showIngress = headlineLayout.getLineCount() < 3;

        // Reads the size from the paint of the layout chosen by the fitting.
        float headlineFontSize = BeautyHelp.getTextSizeFromTextLayout(headlineLayout);


        if (ingressLayout == null) {
            showIngress = false;
        }

        // The flag goes both into the height sum and into the strategy, so the measured height
        // matches what is shown.
        return new DefaultStrategy(calculateHeightOfBoxFrameView(headlineLayout, ingressLayout, showIngress), headlineFontSize, showIngress, article.getImage());
    }

    private int calculateWidthOfHeadlineView() {
        return width - BeautyHelp.getWidthPaddingOfView(getHeadlineView()) - getTextFramePaddingWidth() - getBoxFrameMarginWidth();
    }

    /**
     * @param headlineLayout the layout of the headline
     * @param ingressLayout  the layout of the ingress, may be null if showIngress is false
     * @param showIngress    if the ingress is to be displayed
     */
    private int calculateHeightOfBoxFrameView(TextBoxSpec headlineLayout, TextBoxSpec ingressLayout, boolean showIngress) {
        // Example: headline 120, headline padding 8, text frame padding 24, margin 20 and no
        // ingress give 172 before the image.
        int boxFrameHeight = 0;

        // HEADLINE


        boxFrameHeight += headlineLayout.getHeight();
        boxFrameHeight += BeautyHelp.getHeightPaddingOfView(getHeadlineView());

        boxFrameHeight += getTextFramePaddingHeight();
        boxFrameHeight += getBoxFrameMarginHeight();

        // SPACING N' PREAMBLE
        if (showIngress) {
            boxFrameHeight += BeautyHelp.getHeightPaddingOfView(getIngressView());

            boxFrameHeight += ingressLayout.getHeight();
        }
        // IMAGE, 16:9 over the width inside the margins
        int calculatedImageHeight = (int) ((width - getBoxFrameMarginWidth()) * 0.5625F);
        boxFrameHeight += calculatedImageHeight;
        return boxFrameHeight;
    }
}
