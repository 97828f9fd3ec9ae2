/*
 * Styles and fills one article column with settings fixed when the strategy is built. The Builder
 * collects sizes, an optional image and a quote flag, checks three required values and copies
 * everything into a new instance. apply then runs three steps in order: show or hide the quote
 * source, size and cap the headline, then write the texts and either load the strategy's image or
 * hide the image area. Text is left-aligned when an image is shown and centered when it is not.
 * The cell reads getCalculatedHeight to size the whole row.
 */
package com.calnoria.core.toc.singleissue.grid.cells.normalcolumns.renderingstrategy;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.NormalArticleColumnsViewHolder;
import com.calnoria.services.model.image.Image;

public class NormalArticleColumnsRenderingStrategy {

    /**
     * This limit applies only to quote strategies, and other strategies are capped at 3 lines by
     * getMaxHeadlineLines.
     */
    private int maxHeadlineLines = 100;
    /**
     * The column's image comes from the strategy, not from the article, and a null image hides the
     * image area.
     */
    private Image image;
    private int calculcatedCellHeight;
    private int textViewsWidth;
    private int headlineViewHeight;
    private float headlineTextSize;
    private boolean isQuoteStrategy;

    private NormalArticleColumnsRenderingStrategy() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public void apply(final ArticleCellData article, final NormalArticleColumnsViewHolder.ArticleSummaryColumnViews views) {
        setVisibility(views);
        setTextSettings(views);
        publish(views, article);
    }

    private void setVisibility(final NormalArticleColumnsViewHolder.ArticleSummaryColumnViews views) {
        if (isQuoteStrategy) {
            views.summaryViews.getQuoteSourceView().setVisibility(View.VISIBLE);
        } else {
            views.summaryViews.getQuoteSourceView().setVisibility(View.GONE);
        }
    }

    private void setTextSettings(final NormalArticleColumnsViewHolder.ArticleSummaryColumnViews views) {
        views.summaryViews.getHeadlineView().getLayoutParams().height = headlineViewHeight;
        views.summaryViews.getHeadlineView().getLayoutParams().width = textViewsWidth;
        // The size is in pixels, not scaled units, so the builder must be given an already
        // converted value.
        views.summaryViews.getHeadlineView().setTextSize(TypedValue.COMPLEX_UNIT_PX, headlineTextSize);
        views.summaryViews.getHeadlineView().setMaxLines(getMaxHeadlineLines());
    }

    private void publish(final NormalArticleColumnsViewHolder.ArticleSummaryColumnViews views, final ArticleCellData article) {
        // Null texts become empty strings and every field is overwritten on each apply, so a
        // reused column never keeps the previous article's text.
        views.summaryViews.getQuoteSourceView().setText(article.getQuoteSource() == null ? "" : article.getQuoteSource());
        views.summaryViews.getHeadlineView().setText(article.getHeadline() == null ? "" : article.getHeadline());
        // The running head text is only stored here and is shown later by the image steps, so it
        // must be set before hideImage or showImage run.
        views.summaryViews.setRunningHead(article);
        if (image == null) {
            hideImage(views);
        } else {
            showImage(views, article);
        }
    }

    private int getMaxHeadlineLines() {
        // A quote strategy built with setMaxHeadlineLines(5) allows 5 lines, and a non-quote
        // strategy gets 3 whatever was set.
        return isQuoteStrategy ? maxHeadlineLines : 3;
    }

    private void hideImage(final NormalArticleColumnsViewHolder.ArticleSummaryColumnViews views) {
        views.summaryViews.hideImage();
        setTextViewsGravity(views, Gravity.CENTER_HORIZONTAL);

    }

    private void showImage(final NormalArticleColumnsViewHolder.ArticleSummaryColumnViews views, ArticleCellData article) {
        // The article only supplies the publication and issue ids for the image lookup.
        views.summaryViews.setImage(article.getPublicationId(), article.getIssueId(), image);
        // This sets a flag only, and the badge itself is shown by the image-loaded callback in
        // ArticleSummaryViews.
        setupVideoBadge(views, article);
        setTextViewsGravity(views, Gravity.LEFT);
    }

    private void setupVideoBadge(final NormalArticleColumnsViewHolder.ArticleSummaryColumnViews views, final ArticleCellData article) {
        // The badge list must not be null, and an exact "video" entry is needed.
        if (article.getBadges().contains("video")) {
            views.summaryViews.shouldShowVideoBadge();
        } else {
            views.summaryViews.shouldHideVideoBadge();
        }
    }

    private void setTextViewsGravity(final NormalArticleColumnsViewHolder.ArticleSummaryColumnViews views, final int gravity) {
        final ViewGroup.LayoutParams layoutParams = views.summaryViews.getQuoteSourceView().getLayoutParams();
        // The quote source's gravity changes only inside a LinearLayout, and the headline's text
        // gravity is set in all cases.
        if (layoutParams instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) layoutParams).gravity = gravity;
        }
        views.summaryViews.getHeadlineView().setGravity(gravity);
    }

    public int getCalculatedHeight() {
        return calculcatedCellHeight;
    }

    public static class Builder {
        private int maxHeadlineLines = 100;
        private Integer calculcatedCellHeight;
        private Integer textViewsWidth;
        private Integer headlineViewHeight;
        private Float headlineTextSize;
        private Image image;
        private boolean isQuoteStrategy;

        private Builder() {
        }

        /**
         * Throws NullPointerException naming the first required value that was not set, and the
         * instance is discarded in that case.
         */
        public NormalArticleColumnsRenderingStrategy build() {
            final NormalArticleColumnsRenderingStrategy instance = new NormalArticleColumnsRenderingStrategy();
            checkRequiredFields();

            instance.calculcatedCellHeight = calculcatedCellHeight;
            instance.textViewsWidth = textViewsWidth;
            instance.headlineViewHeight = headlineViewHeight;
            instance.headlineTextSize = headlineTextSize;
            instance.image = this.image;
            instance.maxHeadlineLines = this.maxHeadlineLines;
            instance.isQuoteStrategy = this.isQuoteStrategy;

            return instance;
        }

        private void checkRequiredFields() {
            // Only these three are checked, and the other values keep their Builder defaults.
            final Object[] requiredFields = {calculcatedCellHeight, textViewsWidth, headlineTextSize};
            final Object[] fieldNames = {"calculcatedCellHeight", "textViewsWidth", "headlineTextSize"};
            for (int i = 0; i < requiredFields.length; i++) {
                if (requiredFields[i] == null) {
                    throw new NullPointerException(String.format("Attempted to build %s without having set %s",
                        NormalArticleColumnsRenderingStrategy.class.getSimpleName(), fieldNames[i]));
                }
            }
        }

        public Builder setCalculcatedCellHeight(final int height) {
            this.calculcatedCellHeight = height;
            return this;
        }

        public Builder setTextViewsWidth(final int textViewsWidth) {
            this.textViewsWidth = textViewsWidth;
            return this;
        }

        public Builder setHeadlineViewHeight(final Integer headlineViewHeight) {
            this.headlineViewHeight = headlineViewHeight;
            return this;
        }

        public Builder setHeadlineTextSize(final float headlineTextSize) {
            this.headlineTextSize = headlineTextSize;
            return this;
        }

        public Builder setImage(final Image image) {
            this.image = image;
            return this;
        }

        public Builder setMaxHeadlineLines(final int maxHeadlineLines) {
            this.maxHeadlineLines = maxHeadlineLines;
            return this;
        }

        /**
         * There is no matching setter to turn the flag off, so once it is called the strategy
         * stays a quote strategy.
         */
        public Builder isQuoteStrategy() {
            this.isQuoteStrategy = true;
            return this;
        }
    }
}
