/*
 * Turns each article into a rendering strategy for the normal two-column cell by measuring a
 * template view holder that is built once for the list width. For every article it works out the
 * headline text width and the largest height the headline may take. It then asks the fitting
 * helper for the best headline layout between the headline view's current text size and a minimum
 * size from resources. Quote-layout articles keep room under the headline for the first line of
 * the quote source, while other articles may use the whole text frame. When even the chosen layout
 * is too tall, the headline is cut to the whole lines that fit.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.normalcolumns;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.beautifiers.TextBoxSpec;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.normalcolumns.renderingstrategy.NormalArticleColumnsRenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.NormalArticleColumnsViewHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyFittingHelp.getBestFittingTextLayout;
import static com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyFittingHelp.getTextLayout;
import static com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp.getHeightMarginOfView;
import static com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp.getHeightPaddingOfView;
import static com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp.getTextSizeFromTextLayout;
import static com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp.getWidthPaddingOfView;

public class NormalArticleColumnsBeautifier {

    /**
     * getCompoundDrawables() returns left, top, right, bottom, so index 0 is the left drawable
     * beside the quote source text.
     */
    private static final int LEFT_COMPOUND_DRAWABLE = 0;

    /**
     * Measurement template sized for listWidth; every width, height, padding and margin used below
     * is read from its first summary views.
     */
    private final NormalArticleColumnsViewHolder viewHolder;
    /**
     * Smallest headline text size in pixels the fitting may shrink to; the largest is the headline
     * view's own current text size.
     */
    private final int minTextSize;
    /**
     * The fraction is read with base 1, so this is the raw resource value, passed to the fitting
     * helper as its beauty threshold.
     */
    private final float minTextBeautyScore;
    /**
     * Passed unchanged into every layout fitting and measuring call.
     */
    private Map<String, LayoutHolder> layouts;

    public NormalArticleColumnsBeautifier(Context ctx, Map<String, LayoutHolder> layouts, int listWidth) {
        this.layouts = layouts;
        viewHolder = NormalArticleColumnsViewHolder.create(ctx, listWidth);
        minTextSize = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_normal_min_fontsize_headline);
        minTextBeautyScore = ctx.getResources().getFraction(R.fraction.min_text_beauty_score_normal_article_column, 1, 1);
    }

    /**
     * Returns one strategy per article, in input order; an empty list gives an empty list.
     */
    public List<NormalArticleColumnsRenderingStrategy> createRenderingStrategies(List<ArticleCellData> articles) {
        List<NormalArticleColumnsRenderingStrategy> strategies = new ArrayList<NormalArticleColumnsRenderingStrategy>();
        for (ArticleCellData article : articles) {
            strategies.add(createStrategy(article));
        }
        return strategies;
    }

    private NormalArticleColumnsRenderingStrategy createStrategy(ArticleCellData article) {
        // Only an exact "quote" layout takes the quote path; equals is called on getLayout(), so a
        // null layout throws NullPointerException.
        return article.getLayout().equals("quote") ? getBeautifulQuoteStrategy(layouts ,article) : getBeautifulDefaultStrategy(layouts ,article);
    }

    /**
     * Headline height here is limited by how much room the first line of the quote source needs
     * below it.
     */
    private NormalArticleColumnsRenderingStrategy getBeautifulQuoteStrategy(Map<String, LayoutHolder> layouts, ArticleCellData article) {
        int textViewsWidth = calculateWidthOfTextView(article);
        int maxHeightOfHeadlineView = getMaxHeightOfHeadlineView(layouts, article, textViewsWidth);
        TextBoxSpec headlineLayout = getHeadlineLayoutSpec(layouts, article, textViewsWidth, maxHeightOfHeadlineView);
        return getBuilderWithCommonStrategyParameters(article, headlineLayout, maxHeightOfHeadlineView).isQuoteStrategy().build();
    }

    private NormalArticleColumnsRenderingStrategy getBeautifulDefaultStrategy(Map<String, LayoutHolder> layouts, ArticleCellData article) {
        int textViewsWidth = calculateWidthOfTextView(article);
        // Without a quote source the headline may fill the whole text frame height.
        int maxHeightOfHeadlineView = calculateHeightOfTextView();
        TextBoxSpec headlineLayout = getHeadlineLayoutSpec(layouts, article, textViewsWidth, maxHeightOfHeadlineView);
        return getBuilderWithCommonStrategyParameters(article, headlineLayout, maxHeightOfHeadlineView).build();
    }

    private TextBoxSpec getHeadlineLayoutSpec(Map<String, LayoutHolder> layouts, ArticleCellData article, int textViewsWidth, int maxHeightOfHeadlineView) {
        // Fitting starts at the size set on the template headline view and may only shrink toward
        // minTextSize.
        float maxTextSize = getHeadlineView().getTextSize();
        return getBestFittingTextLayout(layouts, article.getHeadline(), getHeadlineView(), maxTextSize, minTextSize, textViewsWidth, maxHeightOfHeadlineView, minTextBeautyScore);
    }

    /**
     * Cell height comes from the template alone, so it is the same for every article; only the
     * text width, headline size, headline height and image vary.
     */
    private NormalArticleColumnsRenderingStrategy.Builder getBuilderWithCommonStrategyParameters(ArticleCellData article, TextBoxSpec headlineLayout, int maxHeightOfHeadlineView) {
        NormalArticleColumnsRenderingStrategy.Builder builder = NormalArticleColumnsRenderingStrategy.builder()
                .setTextViewsWidth(headlineLayout.getWidth())
                .setCalculcatedCellHeight(calculateHeightOfCell())
                .setHeadlineTextSize(getTextSizeFromTextLayout(headlineLayout))
                .setHeadlineViewHeight(headlineLayout.getHeight())
                .setImage(article.getImage());

        // Example: a limit of 100 px, with a fitted layout 150 px tall over 5 lines, gives a line
        // height of 30 and 3 lines. The view height then becomes linebottoms[2]. A limit smaller
        // than one line gives 0 lines and reads index -1.
        if ( headlineLayout.getHeight() > maxHeightOfHeadlineView ) {
            int maxHeadlineLines = calculateMaxLines(maxHeightOfHeadlineView, headlineLayout);
            builder.setMaxHeadlineLines(maxHeadlineLines);

            // Using the bottom of the last kept line makes the view end exactly after that line
            // rather than partway into the next.
            int linebottom = headlineLayout.linebottoms[maxHeadlineLines - 1];
            builder.setHeadlineViewHeight(linebottom);
        }

        return builder;
    }

    private int getMaxHeightOfHeadlineView(Map<String, LayoutHolder> layouts, ArticleCellData article, int textViewsWidth) {
        // The quote text sits beside its left drawable, so the drawable's intrinsic width is taken
        // from the available width.
        int maxWidthOfQuoteTextView = textViewsWidth - getQuoteSourceView().getCompoundDrawables()[LEFT_COMPOUND_DRAWABLE].getIntrinsicWidth();
        // Measured at the quote view's own text size; the quote source is never shrunk, only the
        // headline is.
        TextBoxSpec quoteTextLayout = getTextLayout(layouts, article.getQuoteSource(), getQuoteSourceView().getPaint(), maxWidthOfQuoteTextView, getQuoteSourceView().getPaint().getTextSize());
        return calculateMaxHeightOfHeadlineView(quoteTextLayout);
    }

    private int calculateWidthOfTextView(ArticleCellData article) {
        int widthPaddingOfView = getWidthPaddingOfView(getTextFrameView());
        // Example: an image width of 300 and a frame padding of 20 give 280 for an article with an
        // image and 580 for one without.
        return article.hasImageSpec() ? getImageWidth() - widthPaddingOfView : getImageWidth() * 2 - widthPaddingOfView;
    }

    private int calculateHeightOfTextView() {
        // Vertical padding of the text frame is removed from the fixed image height.
        return getImageHeight() - getHeightPaddingOfView(getTextFrameView());
    }

    private int getImageWidth() {
        // Reads the template's layout-param width, a size fixed by the template, not a measured
        // one.
        return viewHolder.getSummaryViews(0).summaryViews.getImageView().getLayoutParams().width;
    }

    private int getImageHeight() {
        return viewHolder.getSummaryViews(0).summaryViews.getImageView().getLayoutParams().height;
    }

    private int calculateHeightOfCell() {
        // Example: an image height of 200 with 8 px of vertical margin on the box frame gives a
        // cell height of 208.
        return getImageHeight() + getHeightMarginOfView(getBoxFrameView());
    }

    private int calculateMaxLines(int maxHeightOfView, TextBoxSpec textLayout) {
        // Average line height by integer division, e.g. 155 px over 5 lines gives 31. Dividing
        // floors the line count, so the lines that are kept stay within maxHeightOfView.
        int lineHeight = textLayout.getHeight() / textLayout.getLineCount();
        return maxHeightOfView / lineHeight;
    }

    private int calculateMaxHeightOfHeadlineView(TextBoxSpec quoteTextLayout) {
        int viewHeight = getImageHeight();
        int headlinePadding = getHeightPaddingOfView(getHeadlineView());
        int containerPadding = getHeightPaddingOfView(getTextFrameView());
        // Only the quote source's first line is counted, plus its vertical padding.
        int quoteViewHeight = getHeightPaddingOfView(getQuoteSourceView()) + quoteTextLayout.linebottoms[0];
        // Example: an image height of 300, a frame padding of 20, a headline padding of 10, and a
        // quote padding of 8 with a first line bottom of 22 leave 240 for the headline.
        return viewHeight - containerPadding - headlinePadding - quoteViewHeight;
    }

    private TextView getHeadlineView() {
        return viewHolder.getSummaryViews(0).summaryViews.getHeadlineView();
    }

    private ViewGroup getBoxFrameView() {
        return viewHolder.getSummaryViews(0).summaryViews.getArticleBoxView();
    }

    private TextView getQuoteSourceView() {
        return viewHolder.getSummaryViews(0).summaryViews.getQuoteSourceView();
    }

    private LinearLayout getTextFrameView() {
        return viewHolder.getSummaryViews(0).summaryViews.getTextFrameView();
    }

}
