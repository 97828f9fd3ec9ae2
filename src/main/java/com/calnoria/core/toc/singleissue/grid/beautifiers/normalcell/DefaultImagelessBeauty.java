/*
 * Fits the headline, optional running head and ingress of a text-only cell and decides how tall
 * the cell should be. Unlike the image variant, it fetches its views from the holder itself and
 * sizes the text from the cell height rather than from an image. getBeautifulStrategy derives the
 * text area and subtracts the running head when present. It then fits the headline through
 * BeautyFittingHelp and caps its lines if it still overflows. Finally it sums all parts into a
 * content height that decides the size handed to DefaultImagelessStrategy.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.normalcell;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyFittingHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.beautifiers.TextBoxSpec;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy.DefaultImagelessStrategy;
import com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy.RenderingImagelessStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.NormalImagelessSummaryViewHolder;

import java.util.Map;

public class DefaultImagelessBeauty {
    private static final float MINIMUM_TEXT_BEAUTY_SCORE = 0.8f;
    private final LinearLayout boxFrameView;
    private final TextView headlineView;
    private final TextView ingressView;
    private final TextView runningHeadView;
    private final int width;
    private final float minTextSize;
    private final boolean isHomeScreenTabletBeauty;

    public DefaultImagelessBeauty(final NormalImagelessSummaryViewHolder viewholder, final Context ctx, final int width, boolean isHomeScreenTabletBeauty) {
        this.width = width;
        this.boxFrameView = getBoxFrameView(viewholder);
        this.runningHeadView = getRunningHeadView(viewholder);
        this.headlineView = getHeadlineView(viewholder);
        this.ingressView = getIngressView(viewholder);
        if (isHomeScreenTabletBeauty) {
            this.minTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_normal_min_fontsize_headline_homescreen);
        } else {
            this.minTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_normal_min_fontsize_headline);
        }
        this.isHomeScreenTabletBeauty = isHomeScreenTabletBeauty;
    }

    public RenderingImagelessStrategy getBeautifulStrategy(final Map<String, LayoutHolder> layouts, final ArticleCellData article, int cellHeight) {
        // Outside the home-screen tablet the cell height is halved before any measuring, and this
        // halved value is what becomes the size when the content fits. Example: 600 becomes 300.
        if(!isHomeScreenTabletBeauty) {
            cellHeight /= 2;
        }

        float maxTextSize = headlineView.getTextSize();

        int heightOfTextView = calculateHeightOfTextView(cellHeight);
        int widthOfTextView = calculateWidthOfTextView();

        TextBoxSpec runningHeadLayout = null;
        // A running head that is null or only whitespace gets no layout and takes no height;
        // otherwise its layout height plus its view's vertical padding come out of the headline's
        // space.
        if (article.getRunningHead() != null && !article.getRunningHead().trim().equals("")) {
            runningHeadLayout = BeautyFittingHelp.getTextLayout(layouts, article.getRunningHead(), runningHeadView.getPaint(), widthOfTextView);
            heightOfTextView -= runningHeadLayout.getHeight() + BeautyHelp.getHeightPaddingOfView(runningHeadView);

        }
        // Find min(textSize, trimtext) of headline, such that it fits in textView
        TextBoxSpec headlineLayout = BeautyFittingHelp.getBestFittingTextLayout(layouts, article.getHeadline(), headlineView, maxTextSize, minTextSize, widthOfTextView, heightOfTextView, MINIMUM_TEXT_BEAUTY_SCORE);
        // The ingress is laid out at full text width whether or not the article has a preamble,
        // and its height always counts toward the content height.
        TextBoxSpec ingressLayout = BeautyFittingHelp.getTextLayout(layouts, article.getPreamble(), ingressView.getPaint(), widthOfTextView);

        // 100 stands for no line cap; a cap is computed only for a positive cell height where the
        // fitted headline is still taller than the space left for it.
        int maxHeadlineLines = 100;

        if(cellHeight > 0 && headlineLayout.getHeight() > heightOfTextView){
            maxHeadlineLines = calculateMaxLines(heightOfTextView, headlineLayout);
        }
        int size;
        // The cell keeps its height on home-screen tablets, when the height is not positive, or
        // when the content already fits; otherwise it grows to the content height. Example: a
        // halved height of 300 with content of 340 gives size 340, while content of 260 keeps 300.
        if( isHomeScreenTabletBeauty || cellHeight <= 0 || cellHeight >= calculateHeightOfBoxFrameView(runningHeadLayout, headlineLayout, ingressLayout)) {
            size = cellHeight;
        } else {
            size = calculateHeightOfBoxFrameView(runningHeadLayout, headlineLayout, ingressLayout);
        }
        // The content height is passed as the frame height whichever size was chosen.
        return createRenderingStrategy(calculateHeightOfBoxFrameView(runningHeadLayout,headlineLayout, ingressLayout), headlineLayout, widthOfTextView, size, maxHeadlineLines);
    }

    private DefaultImagelessStrategy createRenderingStrategy(int heightOfTextFrame, TextBoxSpec textLayout, int widthOfTextView, int cellHeight, int maxHeadlineLines) {
        float desiredTextSize = BeautyHelp.getTextSizeFromTextLayout(textLayout);
        return new DefaultImagelessStrategy(heightOfTextFrame, desiredTextSize, widthOfTextView, cellHeight, isHomeScreenTabletBeauty, maxHeadlineLines);
    }

    /**
     * Text width uses 90% of the cell width, truncated to int, minus the headline's horizontal
     * padding and the box's horizontal margins. Example: 500 gives 450 - 20 - 10 = 420.
     */
    private int calculateWidthOfTextView() {
        float shorterWidth = width * 0.9f;
        int freeSpace = (int) shorterWidth - BeautyHelp.getWidthPaddingOfView(headlineView) - BeautyHelp.getWidthMarginOfView(boxFrameView);
        return freeSpace;
    }

    /**
     * Headline space is the given cell height less the box's vertical margins and padding, so it
     * goes negative for a zero or very small height.
     */
    private int calculateHeightOfTextView(int cellHeight) {
        int freeSpace = cellHeight - BeautyHelp.getHeightMarginOfView(boxFrameView) - BeautyHelp.getHeightPaddingOfView(boxFrameView);
        return freeSpace;
    }

    /**
     * Content height adds the box's vertical margins and padding to each laid-out text block plus
     * its view's vertical padding; the running head counts only when it has a layout.
     */
    private int calculateHeightOfBoxFrameView(TextBoxSpec runningHeadLayout, TextBoxSpec headlineLayout, TextBoxSpec ingressLayout) {
        int boxFrameHeight = 0;
        boxFrameHeight += BeautyHelp.getHeightMarginOfView(boxFrameView);
        boxFrameHeight += BeautyHelp.getHeightPaddingOfView(boxFrameView);

        boxFrameHeight += headlineLayout.getHeight();
        boxFrameHeight += BeautyHelp.getHeightPaddingOfView(headlineView);

        boxFrameHeight += ingressLayout.getHeight();
        boxFrameHeight += BeautyHelp.getHeightPaddingOfView(ingressView);

        if (runningHeadLayout != null) {
            boxFrameHeight += runningHeadLayout.getHeight();
            boxFrameHeight += BeautyHelp.getHeightPaddingOfView(runningHeadView);
        }

        return boxFrameHeight;
    }

    private LinearLayout getBoxFrameView(NormalImagelessSummaryViewHolder viewholder) {
        return viewholder.getSummaryViews().getArticleBoxView();
    }

    private TextView getRunningHeadView(NormalImagelessSummaryViewHolder viewholder) {
        return viewholder.getSummaryViews().getRunningHeadView();
    }

    private TextView getHeadlineView(NormalImagelessSummaryViewHolder viewholder) {
        return viewholder.getSummaryViews().getHeadlineView();
    }

    private TextView getIngressView(NormalImagelessSummaryViewHolder viewholder) {
        return viewholder.getSummaryViews().getIngressView();
    }

    /**
     * Follows the same rule as the image cell: the largest count under 10 whose multiple of the
     * average line height stays strictly below the limit. Example: 240 px over 4 lines is 60 each,
     * and a limit of 150 gives 2.
     */
    private int calculateMaxLines(final int maxHeightOfView, TextBoxSpec textLayout){

        int lineHeight = textLayout.getHeight()/textLayout.getLineCount();

        int newMaxLines = 0;

        for(int i=0; i<10; i++){

            int newHeight = i * lineHeight;

            if(newHeight < maxHeightOfView){
                newMaxLines = i;
            }else{
                break;
            }
        }

        return newMaxLines;
    }
}
