/*
 * Measures a standard article column. It fits the headline between the headline view's current
 * text size and a minimum font dimension, and lays out the preamble at the ingress view's own
 * size. It then reports the column height from headline, paddings and image. Later, given the
 * common height shared by all columns, it derives how many ingress lines fit in the space left
 * over. All dimensions come from the first column's template views.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.columncell;

import android.content.Context;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyFittingHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.beautifiers.TextBoxSpec;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.columns.renderingstrategy.DefaultStrategy;
import com.calnoria.core.toc.singleissue.grid.cells.columns.renderingstrategy.RenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.SummaryColumns;

import java.util.Map;

public class DefaultBeauty implements RenderingStrategyCreator {
    private final int widthOfTextView;
    private final int heightOfImageView;
    private final float minTextSize;
    private ViewGroup textFrameView;
    private TextView headlineView;
    private TextView ingressView;
    private ImageView imageView;
    /**
     * Not final: getBeautifulParameters raises it to atLeastThisHigh and to the fitted headline
     * height, so repeated calls on one instance keep the larger value.
     */
    private int heightOfTextView;

    /**
     * Passed as the score threshold to BeautyFittingHelp.getBestFittingTextLayout.
     */
    private static final float MINIMUM_TEXT_BEAUTY_SCORE = 0.7f;

    public DefaultBeauty(SummaryColumns summaryColumns, Context ctx) {

        // Must run first, since the width, height and image calculations below read the views it
        // assigns.
        findViews(summaryColumns);
        minTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_column_min_fontsize_headline);
        widthOfTextView = calculateWidthOfTextView();
        heightOfTextView = calculateHeightOfTextView(ctx);
        heightOfImageView = calculateHeightOfImageView();
    }

    public ColumnParameters getBeautifulParameters(Map<String, LayoutHolder> layouts, ArticleCellData article, int atLeastThisHigh) {
        float maxTextSize = headlineView.getTextSize();

        boolean hasImage = article.getImage() != null;

        // The headline box is at least the running height, so columns line up. With an own minimum
        // of 100 and atLeastThisHigh of 140, the headline is fitted into 140.
        heightOfTextView = Math.max(heightOfTextView, atLeastThisHigh);

        TextPaint ingressPaint = ingressView.getPaint();

        TextBoxSpec headlineLayout = BeautyFittingHelp.getBestFittingTextLayout(layouts, article.getHeadline(), headlineView, maxTextSize, minTextSize, widthOfTextView, heightOfTextView, MINIMUM_TEXT_BEAUTY_SCORE);
        // If the fitted headline is taller than the box, the box grows to it; this value is
        // returned as the next article's atLeastThisHigh.
        heightOfTextView = Math.max(headlineLayout.getHeight(), heightOfTextView);
        TextBoxSpec ingressLayout = null;
        if (!article.getPreamble().equals("")) {
            ingressLayout = BeautyFittingHelp.getTextLayout(layouts, article.getPreamble(), ingressPaint, widthOfTextView, ingressPaint.getTextSize());
        }

        // Only the headline counts here, not the ingress, so the ingress later gets whatever space
        // the common height leaves over.
        int textFrameHeightWithHeadline = BeautyHelp.getHeightWithPaddingAdded(headlineLayout.getHeight(), headlineView) + BeautyHelp.getHeightPaddingOfView(textFrameView);

        // For example, a text frame of 150 plus an image of 120 gives 270; without an image it
        // stays 150.
        int totalHeight = hasImage ? textFrameHeightWithHeadline + heightOfImageView : textFrameHeightWithHeadline;

        return new ColumnParameters(headlineLayout, ingressLayout, article.getLayout(), heightOfTextView, totalHeight, hasImage, this, article.getImage());
    }

    @Override
    public RenderingStrategy getStrategy(int commonBoxHeight, ColumnParameters columnParams) {

        TextBoxSpec headlineLayout = columnParams.getHeadLayout();
        TextBoxSpec ingressLayout = columnParams.getIngressLayout();

        // The int cast truncates the size to whole pixels before it is stored as a float.
        float headlineFontSize = (int) BeautyHelp.getTextSizeFromTextLayout(headlineLayout);

        int leftOverHeight = calculateLeftOverHeight(commonBoxHeight, headlineLayout, columnParams.hasImage);

        int ingressMaxLineCount = BeautyHelp.getMaxLinesForText(ingressLayout, leftOverHeight);

        // The ingress is shown only when the headline has fewer than 3 lines, at least one ingress
        // line fits, and a preamble exists.
        boolean hasIngressSpace = headlineLayout.getLineCount() < 3 && ingressMaxLineCount > 0 && ingressLayout != null;

        return new DefaultStrategy(ingressMaxLineCount, headlineFontSize, hasIngressSpace, columnParams.getImage());
    }

    /**
     * Views are taken from the first column only, so every column is measured with that column's
     * dimensions.
     */
    private void findViews(SummaryColumns sumColums) {
        this.textFrameView = sumColums.getColumnViews().get(0).summaryViews.getTextFrameView();
        this.imageView = sumColums.getColumnViews().get(0).summaryViews.getImageView();
        this.headlineView = sumColums.getColumnViews().get(0).summaryViews.getHeadlineView();

        this.ingressView = sumColums.getColumnViews().get(0).summaryViews.getIngressView();
    }

    /**
     * The minimum-height dimension minus the headline's vertical padding gives the content height
     * available for text.
     */
    private int calculateHeightOfTextView(Context ctx) {
        int minHeight = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_column_min_height_textview);
        return BeautyHelp.getHeightWithPaddingSubtracted(minHeight, headlineView);
    }

    private int calculateWidthOfTextView() {
        int width = headlineView.getLayoutParams().width;
        return width - BeautyHelp.getWidthPaddingOfView(headlineView);
    }

    private int calculateHeightOfImageView() {
        return imageView.getLayoutParams().height;
    }

    /**
     * Worked example: common height 300, frame padding 20, ingress padding 10, headline 120 and an
     * image of 100 leave 50 px for the ingress. The result can be zero or negative when the
     * headline and image fill the box.
     */
    private int calculateLeftOverHeight(int commonBoxHeight, TextBoxSpec headlineLayout, boolean hasImage) {
        int textFrameHeightPadding = BeautyHelp.getHeightPaddingOfView(textFrameView);
        int ingressHeightPadding = BeautyHelp.getHeightPaddingOfView(ingressView);
        int leftOverHeight = commonBoxHeight - textFrameHeightPadding - ingressHeightPadding - headlineLayout.getHeight(); // both leftover text and image compete for space
        if (hasImage) leftOverHeight -= heightOfImageView;

        return leftOverHeight;
    }
}
