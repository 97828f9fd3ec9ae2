/*
 * Sizes a quote cell that has no image and hands the result to a QuoteImagelessStrategy. It
 * measures the optional running head, quote source, headline and ingress in a column 90 percent of
 * the cell width. From these it derives the headline size, a line cap, the box height and a cell
 * height. It keeps its own home-screen tablet flag instead of extending BaseBeauty. Off the
 * home-screen tablet a positive cell height is halved first and then raised to the box height when
 * the content needs more. A cell height of zero or less skips the line cap and is passed through
 * unchanged.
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
import com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy.QuoteImagelessStrategy;
import com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy.RenderingImagelessStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.NormalImagelessSummaryViewHolder;

import java.util.Map;

public class QuoteImagelessBeauty
    {
    private static final float MINIMUM_TEXT_BEAUTY_SCORE = 0.8f;


    private final int               width;
    private final LinearLayout      boxFrameView;
    private final TextView          runningHeadView;
    private final TextView          quoteSourceView;
    private final TextView          headlineView;
    private final TextView          ingressView;
    private final float             minTextSize;
    /**
     * Picks the larger minimum headline size and turns off the cell height halving and growth in
     * getBeautifulStrategy.
     */
    private final boolean           isHomeScreenTabletBeauty;


    public QuoteImagelessBeauty(NormalImagelessSummaryViewHolder viewholder, Context ctx, int width, boolean isHomeScreenTabletBeauty)
        {
        this.width = width;
        boxFrameView = getBoxFrameView(viewholder);
        runningHeadView = viewholder.getSummaryViews().getRunningHeadView();
        quoteSourceView = viewholder.getSummaryViews().getQuoteSourceView();
        headlineView = viewholder.getSummaryViews().getHeadlineView();
        ingressView = viewholder.getSummaryViews().getIngressView();

        // We have min text sizes also for tablet!
        if(isHomeScreenTabletBeauty)
            minTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_normal_min_fontsize_headline_homescreen);
        else
            minTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_normal_min_fontsize_headline);

        this.isHomeScreenTabletBeauty = isHomeScreenTabletBeauty;
        }

    public RenderingImagelessStrategy getBeautifulStrategy(Map<String, LayoutHolder> layouts, ArticleCellData article, int cellHeight)
        {
        // The headline budget is worked out against half the cell height, so 600 becomes 300.
        if(!isHomeScreenTabletBeauty && cellHeight > 0)
            cellHeight = cellHeight / 2;

        float maxTextSize = headlineView.getTextSize();
        int widthOfTextView = calculateWidthOfTextView();
        int maxWidthOfQuoteTextView = widthOfTextView - (quoteSourceView.getCompoundDrawables())[0].getIntrinsicWidth();

        TextBoxSpec runningHeadLayout = null;
        // A null or whitespace-only running head is not measured, and its null layout leaves it
        // out of calculateHeightOfBoxFrameView.
        if(article.getRunningHead() != null && !article.getRunningHead().trim().equals(""))
            runningHeadLayout = BeautyFittingHelp.getTextLayout(layouts, article.getRunningHead(), runningHeadView.getPaint(), widthOfTextView);
        
        TextBoxSpec quoteTextLayout = BeautyFittingHelp.getTextLayout(layouts, article.getQuoteSource(), quoteSourceView.getPaint(), maxWidthOfQuoteTextView, quoteSourceView.getPaint().getTextSize());

        // The budget subtracts the full quote source height, while the box height only adds its
        // first line bottom.
        int maxHeightOfHeadlineView = calculateMaxHeightOfHeadlineView(cellHeight, quoteTextLayout);
        // No max-lines argument is passed here, unlike QuoteBeauty.
        TextBoxSpec headlineLayout = BeautyFittingHelp.getBestFittingTextLayout(layouts, article.getHeadline(), headlineView, maxTextSize, minTextSize, widthOfTextView, maxHeightOfHeadlineView, MINIMUM_TEXT_BEAUTY_SCORE);
        TextBoxSpec ingressLayout = BeautyFittingHelp.getTextLayout(layouts, article.getPreamble(), ingressView.getPaint(), widthOfTextView);

        int maxHeadlineLines = 100;
        // The cap applies only with a real cell height and an overflowing headline; otherwise 100
        // passes through, a value calculateMaxLines never returns.
        if(cellHeight > 0 && headlineLayout.getHeight() > maxHeightOfHeadlineView)
            {
            maxHeadlineLines = calculateMaxLines(maxHeightOfHeadlineView, headlineLayout);
            }

        // Content taller than the halved cell wins: a cell of 300 with a box of 340 gives 340, and
        // a box of 280 keeps 300. Home-screen tablet and non-positive heights pass unchanged.
        int heightOfCell = !isHomeScreenTabletBeauty && cellHeight > 0 && cellHeight < calculateHeightOfBoxFrameView(runningHeadLayout, quoteTextLayout, headlineLayout, ingressLayout) ? calculateHeightOfBoxFrameView(runningHeadLayout, quoteTextLayout, headlineLayout, ingressLayout) : cellHeight;

        return createRenderingStrategy(calculateHeightOfBoxFrameView(runningHeadLayout, quoteTextLayout, headlineLayout, ingressLayout), headlineLayout, widthOfTextView, maxHeadlineLines, heightOfCell);
        }

    /**
     * Same as QuoteBeauty's: line height 25 and limit 80 gives 3, since 0, 25, 50 and 75 lie below
     * 80 and 100 does not.
     */
    private int calculateMaxLines(int maxHeightOfView, TextBoxSpec textLayout)
        {
        int lineHeight = textLayout.getHeight() / textLayout.getLineCount();

        int newMaxLines = 0;
        for( int i = 0; i < 10; ++i )
            {
            int newHeight = i * lineHeight;

            if( newHeight >= maxHeightOfView )
                break;

            newMaxLines = i;
            }

        return newMaxLines;
        }

    private QuoteImagelessStrategy createRenderingStrategy(int heightOfTextFrame, TextBoxSpec textLayout, int widthOfTextView, int maxHeadlineLines, int cellHeight)
        {
        // Reads the fitted size back from the chosen layout so the strategy renders what was
        // measured.
        float textSize = BeautyHelp.getTextSizeFromTextLayout(textLayout);

        return new QuoteImagelessStrategy(heightOfTextFrame, textSize, widthOfTextView, maxHeadlineLines, cellHeight, isHomeScreenTabletBeauty);
        }

    private int calculateWidthOfTextView()
        {
        // For a width of 401 this gives 360.9, truncated to 360 before the padding and margin are
        // taken off.
        float shorterWidth = width * 0.9f;
        return (int)shorterWidth - BeautyHelp.getWidthPaddingOfView(headlineView) - BeautyHelp.getWidthMarginOfView(boxFrameView);
        }

    /**
     * The running head and ingress are not subtracted here, so the headline may claim all the room
     * left after box spacing and quote source.
     */
    private int calculateMaxHeightOfHeadlineView(int cellHeight, TextBoxSpec quoteTextLayout)
        {
        return cellHeight - BeautyHelp.getHeightMarginOfView(boxFrameView) - BeautyHelp.getHeightPaddingOfView(boxFrameView) - quoteTextLayout.getHeight() - BeautyHelp.getHeightPaddingOfView(quoteSourceView);
        }

    /**
     * Adds the box frame's vertical margin and padding to each text block's height and vertical
     * padding. The ingress is always counted whether or not there is a preamble, and the running
     * head only when it was measured.
     */
    private int calculateHeightOfBoxFrameView(TextBoxSpec runningHeadTextLayout, TextBoxSpec quoteTextLayout, TextBoxSpec headlineLayout, TextBoxSpec ingressLayout)
        {
        int boxFrameHeight = 0;

        boxFrameHeight += BeautyHelp.getHeightMarginOfView(boxFrameView);
        boxFrameHeight += BeautyHelp.getHeightPaddingOfView(boxFrameView);
        boxFrameHeight += headlineLayout.getHeight();
        boxFrameHeight += BeautyHelp.getHeightPaddingOfView(headlineView);
        boxFrameHeight += ingressLayout.getHeight();
        boxFrameHeight += BeautyHelp.getHeightPaddingOfView(ingressView);
        // Only the first quote source line's bottom is counted, as in QuoteBeauty's budget.
        boxFrameHeight += quoteTextLayout.linebottoms[0];
        boxFrameHeight += BeautyHelp.getHeightPaddingOfView(quoteSourceView);

        if(runningHeadTextLayout != null)
            {
            boxFrameHeight += runningHeadTextLayout.getHeight();
            boxFrameHeight += BeautyHelp.getHeightPaddingOfView(runningHeadView);
            }


        return boxFrameHeight;
        }

    /**
     * The box frame is the article box view from the viewholder's summary views.
     */
    private LinearLayout getBoxFrameView(NormalImagelessSummaryViewHolder vh)
        {
        return vh.getSummaryViews().getArticleBoxView();
        }


    }
