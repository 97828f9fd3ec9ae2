/*
 * Picks the headline size, line cap and ingress visibility for a normal cell that shows a quote
 * beside an image, and packs them into a QuoteStrategy. getBeautifulStrategy takes the text column
 * width from the cell width minus the image width and spacing. It measures the quote source line
 * and gives the headline whatever image height is left. All measuring goes through
 * BeautyFittingHelp with the views' paints and layout params, so those must already hold their
 * final values. The box frame height follows the image, not the text.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.normalcell;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyFittingHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.beautifiers.TextBoxSpec;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy.QuoteStrategy;
import com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy.RenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.NormalImageSummaryViewHolder;

import java.util.Map;

public class QuoteBeauty extends BaseBeauty
    {
    /**
     * Lowest fit score getBestFittingTextLayout may accept while shrinking the headline toward
     * minTextSize.
     */
    private static final float MINIMUM_TEXT_BEAUTY_SCORE = 0.8f;


    private final int               width;
    private final RelativeLayout    boxFrameView;
    private final ViewGroup         textFrameView;
    private final TextView          quoteSourceView;
    private final TextView          headlineView;
    private final TextView          ingressView;
    private final ImageView         imageView;
    private final float             minTextSize;

    /**
     * Resource cap on headline lines that getBeautifulStrategy never exceeds, even when the text
     * fits.
     */
    private final int               headlineMaxLines;


    public QuoteBeauty(NormalImageSummaryViewHolder viewholder, Context ctx, int width, boolean isHomeScreenTabletBeauty)
        {
        super(viewholder, isHomeScreenTabletBeauty);

        this.width = width;
        boxFrameView = getBoxFrameView();
        textFrameView = getTextFrameView();
        quoteSourceView = viewholder.getSummaryViews().getQuoteSourceView();
        headlineView = viewholder.getSummaryViews().getHeadlineView();
        ingressView = getIngressView();
        imageView = viewholder.getSummaryViews().getImageView();

        // We have min text sizes also for tablet!
        if(isHomeScreenTabletBeauty)
            minTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_normal_min_fontsize_headline_homescreen);
        else
            minTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_normal_min_fontsize_headline);

        headlineMaxLines = ctx.getResources().getInteger(R.integer.toc_cell_normal_image_headline_maxlines);
        }

    public RenderingStrategy getBeautifulStrategy(Map<String, LayoutHolder> layouts, ArticleCellData article, int cellHeight)
        {
        // The headline's current size is the largest size the fitting starts from.
        float maxTextSize = headlineView.getTextSize();
        int widthOfTextView = calculateWidthOfTextView();
        // Index 0 of getCompoundDrawables is the left drawable, so the quote source text loses
        // that icon's width.
        int maxWidthOfQuoteTextView = widthOfTextView - (quoteSourceView.getCompoundDrawables())[0].getIntrinsicWidth();

        TextBoxSpec quoteTextLayout = BeautyFittingHelp.getTextLayout(layouts, article.getQuoteSource(), quoteSourceView.getPaint(), maxWidthOfQuoteTextView, quoteSourceView.getPaint().getTextSize());

        // Only the bottom of the first quote source line is reserved, whatever its line count.
        int maxHeightOfHeadlineAndIngress = calculateMaxHeightOfHeadlineView(quoteTextLayout.linebottoms[0]);

        TextBoxSpec headlineLayout = BeautyFittingHelp.getBestFittingTextLayout(layouts, article.getHeadline(), headlineView, maxTextSize, minTextSize, widthOfTextView, maxHeightOfHeadlineAndIngress, MINIMUM_TEXT_BEAUTY_SCORE, headlineMaxLines);
        TextBoxSpec ingressLayout = BeautyFittingHelp.getTextLayout(layouts, article.getPreamble(), ingressView.getPaint(), widthOfTextView);

        // 100 means no limit of its own, so the Math.min below leaves headlineMaxLines as the cap.
        int maxHeadlineLines = 100;
        boolean shouldShowIngress = false;

        // Check if we need to change lines of text
        if( headlineLayout.getHeight() > maxHeightOfHeadlineAndIngress )
            {
            // Headline does not fit - max lines
            maxHeadlineLines = calculateMaxLines(maxHeightOfHeadlineAndIngress, headlineLayout);
            }
        // Headline does fit
        else if( article.hasPreamble() &&
                maxHeightOfHeadlineAndIngress - headlineLayout.getHeight() >= ingressLayout.getHeight() )
            shouldShowIngress = true;

        return createRenderingStrategy(calculateHeightOfBoxFrameView(), headlineLayout, widthOfTextView, Math.min(maxHeadlineLines, headlineMaxLines), article, cellHeight, shouldShowIngress);
        }

    /**
     * Takes the average line height by integer division, then returns the largest i below 10 with
     * i lines still under the limit: line height 30 and limit 100 give 3 (90), since 4 lines make
     * 120. A limit of 0 or less gives 0.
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

    private QuoteStrategy createRenderingStrategy(int heightOfTextFrame, TextBoxSpec textLayout, int widthOfTextView, int maxHeadlineLines, ArticleCellData article, int cellHeight, boolean shouldShowIngress)
        {
        // The size is read back from the chosen layout, so rendering uses the size that was
        // measured.
        float textSize = BeautyHelp.getTextSizeFromTextLayout(textLayout);

        return new QuoteStrategy(heightOfTextFrame, textSize, widthOfTextView, maxHeadlineLines, article.getImage(), cellHeight, isHomeScreenTabletBeauty(), shouldShowIngress);
        }

    private int calculateWidthOfTextView()
        {
        int imageWidth = imageView.getLayoutParams().width;
        // For example 600 - 200 image - 20 padding - 16 margin = 364.
        return width - imageWidth - BeautyHelp.getWidthPaddingOfView(textFrameView) - BeautyHelp.getWidthMarginOfView(boxFrameView);
        }

    /**
     * Headline and ingress share this budget: image height minus the vertical padding of headline,
     * text frame and quote source, and the quote line height.
     */
    private int calculateMaxHeightOfHeadlineView(int quoteViewHeight)
        {
        int containerPadding = BeautyHelp.getHeightPaddingOfView(textFrameView);
        int height = imageView.getLayoutParams().height;

        // - headline paddings
        // - container paddings
        // - quotesource paddings

        return height - BeautyHelp.getHeightPaddingOfView(headlineView) - containerPadding - BeautyHelp.getHeightPaddingOfView(quoteSourceView) - quoteViewHeight;
        }

    /**
     * Text heights are not part of this sum, only margin and image.
     */
    private int calculateHeightOfBoxFrameView()
        {
        int boxFrameHeight = 0;

        boxFrameHeight += BeautyHelp.getHeightMarginOfView(boxFrameView);

        // Image
        boxFrameHeight += imageView.getLayoutParams().height;

        return boxFrameHeight;
        }


    }
