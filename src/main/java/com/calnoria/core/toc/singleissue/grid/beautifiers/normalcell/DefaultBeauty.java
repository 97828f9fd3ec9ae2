/*
 * Picks a headline text size and line limit for an image cell and decides whether the ingress fits
 * beside the image. The constructor caches the holder's views and resource limits.
 * getBeautifulStrategy then derives the text area from the image's layout params, asks
 * BeautyFittingHelp for a fitting headline layout, and checks the leftover height against the
 * ingress layout. It packs the results into a DefaultStrategy. Results depend on the holder's
 * current text size and layout params when it is called.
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
import com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy.DefaultStrategy;
import com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy.RenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.NormalImageSummaryViewHolder;

import java.util.Map;

public class DefaultBeauty extends BaseBeauty {
    /**
     * Passed to the fitting helper as the minimum beauty score a headline layout must reach.
     */
    private static final float MINIMUM_TEXT_BEAUTY_SCORE = 0.8f;
    private final ViewGroup textFrameView;
    private final RelativeLayout boxFrameView;
    private final TextView headlineView;
    private final TextView ingressView;
    private final int width;
    private final float minTextSize;
    private final ImageView imageView;
    private final int headlineMaxLines;

    public DefaultBeauty(final NormalImageSummaryViewHolder viewholder, final Context ctx, final int width, boolean isHomeScreenTabletBeauty) {
        super(viewholder, isHomeScreenTabletBeauty);
        this.width = width;
        this.boxFrameView = getBoxFrameView();
        this.textFrameView = getTextFrameView();
        this.headlineView = getHeadlineView();
        this.ingressView = getIngressView();
        this.imageView = viewholder.getSummaryViews().getImageView();
        // Home-screen tablet cells read a separate minimum headline size resource, in pixels, from
        // the normal one.
        if (isHomeScreenTabletBeauty) {
            this.minTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_normal_min_fontsize_headline_homescreen);
        } else {
            this.minTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_normal_min_fontsize_headline);
        }
        this.headlineMaxLines = ctx.getResources().getInteger(R.integer.toc_cell_normal_image_headline_maxlines);
    }

    public RenderingStrategy getBeautifulStrategy(final Map<String, LayoutHolder> layouts, final ArticleCellData article, final int cellHeight) {
        float maxTextSize = headlineView.getTextSize();
        int heightOfTextView;

        // On home-screen tablets the text area may not exceed the cell height even when the image
        // is taller.
        if(isHomeScreenTabletBeauty()){
            heightOfTextView = Math.min(cellHeight, calculateHeightOfTextView());
        } else {
            heightOfTextView = calculateHeightOfTextView();
        }
        int widthOfTextView = calculateWidthOfTextView();

        // Find min(textSize, trimtext) of headline, such that it fits in textView
        TextBoxSpec headlineLayout = BeautyFittingHelp.getBestFittingTextLayout(layouts, article.getHeadline(),
                headlineView, maxTextSize, minTextSize, widthOfTextView, heightOfTextView, MINIMUM_TEXT_BEAUTY_SCORE, headlineMaxLines);

        TextBoxSpec ingressLayout = BeautyFittingHelp.getTextLayout(layouts, article.getPreamble(), ingressView.getPaint(), widthOfTextView);

        // 100 stands for no line cap; it is replaced only when the fitted headline is still taller
        // than the text area.
        int maxHeadlineLines = 100;

        boolean shouldShowIngress = false;

        // Either the headline overflows and gets a line cap, or, when it fits, the ingress is
        // shown only if the article has a preamble and the height left below the headline is at
        // least the ingress height. Example: area 300 and headline 180 leave 120, so an ingress of
        // 100 is shown and one of 130 is not.
        if(headlineLayout.getHeight() > heightOfTextView){
            maxHeadlineLines = calculateMaxLines(heightOfTextView, headlineLayout);

        } else if((heightOfTextView - headlineLayout.getHeight() >= ingressLayout.getHeight() && article.hasPreamble())) {
            shouldShowIngress = true;
        }

        // The box frame height, not the text area height, is passed on as the frame height.
        DefaultStrategy rendering = createRenderingStrategy(calculateHeightOfBoxFrameView(), headlineLayout, widthOfTextView, article, cellHeight, maxHeadlineLines, shouldShowIngress);
        return rendering;
    }

    private DefaultStrategy createRenderingStrategy(int heightOfTextFrame, TextBoxSpec textLayout, int widthOfTextView, ArticleCellData article, int cellHeight, int headlineMaxLines, boolean shouldShowIngress) {
        float desiredTextSize = BeautyHelp.getTextSizeFromTextLayout(textLayout);
        return new DefaultStrategy(heightOfTextFrame, desiredTextSize, widthOfTextView, article.getImage(), cellHeight, isHomeScreenTabletBeauty(), headlineMaxLines, shouldShowIngress);
    }

    /**
     * Text width is the cell width minus the image's layout width, the text frame's horizontal
     * padding and the box's horizontal margins. Example: 600 - 240 - 20 - 16 = 324.
     */
    private int calculateWidthOfTextView() {
        int imageWidth = this.imageView.getLayoutParams().width;
        int freeSpace = width - imageWidth - BeautyHelp.getWidthPaddingOfView(textFrameView) - BeautyHelp.getWidthMarginOfView(boxFrameView);

        return freeSpace;
    }

    /**
     * Text height follows the image's layout height, less the vertical padding of the headline
     * view and of the text frame.
     */
    private int calculateHeightOfTextView() {
        int height = this.imageView.getLayoutParams().height;
        int freeSpace = height - BeautyHelp.getHeightPaddingOfView(headlineView) - BeautyHelp.getHeightPaddingOfView(textFrameView);

        return freeSpace;
    }

    /**
     * The box is as tall as the image plus its own vertical margins; the text sizes play no part
     * here.
     */
    private int calculateHeightOfBoxFrameView() {
        int boxFrameHeight = 0;

        // Get BoxFrame Height (margins + image)
        boxFrameHeight += BeautyHelp.getHeightMarginOfView(boxFrameView);
        // add height of image
        boxFrameHeight += this.imageView.getLayoutParams().height;

        return boxFrameHeight;
    }


    /**
     * Returns the largest i below 10 whose multiple of the average line height stays strictly
     * under the maximum height, so the result never exceeds 9. Example: a 300 px layout of 5 lines
     * gives 60 per line; with a 200 limit, 0, 60, 120 and 180 pass and 240 stops the loop, giving
     * 3.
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
