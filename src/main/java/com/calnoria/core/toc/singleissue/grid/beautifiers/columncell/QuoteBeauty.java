/*
 * Measures a quote column. It lays out the quote source beside its left drawable, fits the
 * headline, and reports a height counting the source's first line plus a headline capped at 3
 * lines with an image, or 6 without. Unlike DefaultBeauty, it produces no ingress and passes the
 * running height through unchanged. Its strategy depends only on the headline font size and the
 * image.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.columncell;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyFittingHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;
import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.beautifiers.TextBoxSpec;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.columns.renderingstrategy.QuoteStrategy;
import com.calnoria.core.toc.singleissue.grid.cells.columns.renderingstrategy.RenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.SummaryColumns;

import java.util.Map;

public class QuoteBeauty implements RenderingStrategyCreator {
    private final int widthOfTextView;
    private final int heightOfImageView;
    private final float minTextSize;
    private ViewGroup textFrameView;
    private TextView headlineView;
    private ImageView imageView;
    private TextView quoteSourceTextView;

    private static final float MINIMUM_TEXT_BEAUTY_SCORE = 0.7f;

    public QuoteBeauty(SummaryColumns summaryColumns, Context ctx) {
        // Must run before the width and height calculations, which read the views it assigns.
        findViews(summaryColumns);
        widthOfTextView = calculateWidthOfTextView();
        heightOfImageView = calculateHeightOfImageView();
        minTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_column_min_fontsize_headline);
    }

    public ColumnParameters getBeautifulParameters(Map<String, LayoutHolder> layouts, ArticleCellData article, int atLeastThisHigh) {
        float maxTextSize = headlineView.getTextSize();

        boolean hasImage = article.getImage() != null;

        // Index 0 of getCompoundDrawables is the left drawable. Its intrinsic width is subtracted
        // so the source text fits beside it, so the source view must have a left drawable set.
        int maxWidthOfQuoteTextView = widthOfTextView - quoteSourceTextView.getCompoundDrawables()[0].getIntrinsicWidth();

        TextBoxSpec quoteLayout = BeautyFittingHelp.getTextLayout(layouts, article.getQuoteSource(), quoteSourceTextView.getPaint(), maxWidthOfQuoteTextView, quoteSourceTextView.getTextSize());
        // The box height is the carried height itself, not a minimum-height dimension as in
        // DefaultBeauty.
        TextBoxSpec headlineLayout = BeautyFittingHelp.getBestFittingTextLayout(layouts, article.getHeadline(), headlineView, maxTextSize, minTextSize, widthOfTextView, atLeastThisHigh, MINIMUM_TEXT_BEAUTY_SCORE);

        // the headline is cut off after fewer lines when an image takes space
        int headlineLayoutHeight;
        if (hasImage) headlineLayoutHeight = BeautyHelp.calculateHeightLayoutWithLineCutoff(headlineLayout, 3);
        else headlineLayoutHeight = BeautyHelp.calculateHeightLayoutWithLineCutoff(headlineLayout, 6);

        // Only the bottom of the source's first line is counted. For example, a first-line bottom
        // of 20, a capped headline of 90 plus their paddings, and the frame padding together give
        // the text frame height.
        int textFrameHeightWithHeadline = BeautyHelp.getHeightWithPaddingAdded(quoteLayout.linebottoms[0], quoteSourceTextView) + BeautyHelp.getHeightWithPaddingAdded(headlineLayoutHeight, headlineView) + BeautyHelp.getHeightPaddingOfView(textFrameView);

        int totalHeight = hasImage ? textFrameHeightWithHeadline + heightOfImageView : textFrameHeightWithHeadline;

        // atLeastThisHigh is returned unchanged, so a quote column never raises the minimum height
        // for later articles.
        return new ColumnParameters(headlineLayout, null, article.getLayout(), atLeastThisHigh, totalHeight, hasImage, this, article.getImage());
    }

    @Override
    public RenderingStrategy getStrategy(int commonBoxHeight, ColumnParameters columnParams) {
        TextBoxSpec headlineLayout = columnParams.getHeadLayout();

        // The int cast truncates the headline size to whole pixels.
        float headlineFontSize = (int) BeautyHelp.getTextSizeFromTextLayout(headlineLayout);

        return new QuoteStrategy(headlineFontSize, columnParams.getImage());
    }

    /**
     * Subtracts both the headline and the text frame horizontal padding, whereas DefaultBeauty
     * subtracts only the headline's.
     */
    private int calculateWidthOfTextView() {
        int width = headlineView.getLayoutParams().width;
        return width - BeautyHelp.getWidthPaddingOfView(headlineView) - BeautyHelp.getWidthPaddingOfView(textFrameView);
    }

    private int calculateHeightOfImageView() {
        return imageView.getLayoutParams().height;
    }

    /**
     * All views come from the first column only.
     */
    private void findViews(SummaryColumns sumColums) {
        this.quoteSourceTextView = sumColums.getColumnViews().get(0).summaryViews.getQuoteSourceView();
        this.textFrameView = sumColums.getColumnViews().get(0).summaryViews.getTextFrameView();
        this.headlineView = sumColums.getColumnViews().get(0).summaryViews.getHeadlineView();
        this.imageView = sumColums.getColumnViews().get(0).summaryViews.getImageView();
    }
}
