/*
 * Fills one grid row of side-by-side article columns. populate pairs each article with the
 * rendering strategy and column views at the same index, applies the strategy, then puts a click
 * handler, a tap-release handler and the article id on the parent of that column's image view.
 * Both handlers fetch the holder's ArticleSummaryClickListener when the event fires, not when the
 * column is populated, so a listener set or cleared later is still honored. The row height is
 * taken from the first strategy, and containsArticle searches the articles by id.
 */
package com.calnoria.core.toc.singleissue.grid.cells.normalcolumns;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.tapstate.TapReleaseListener;
import com.calnoria.core.toc.singleissue.grid.ArticleSummaryClickListener;
import com.calnoria.core.toc.singleissue.grid.ArticleSummaryViewType;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleGroupListCell;
import com.calnoria.core.toc.singleissue.grid.cells.normalcolumns.renderingstrategy.NormalArticleColumnsRenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.ArticleSummaryViews;
import com.calnoria.core.toc.singleissue.grid.viewholders.NormalArticleColumnsViewHolder;
import com.calnoria.core.toc.singleissue.grid.viewholders.ViewHolder;

import java.util.List;

/**
 * Requires at least as many strategies as articles, and a view holder with a column for each
 * article index, since all three are read by the same index.
 */
public class NormalArticleColumnsCell implements ArticleGroupListCell {
    private final List<NormalArticleColumnsRenderingStrategy> renderingStrategies;
    private List<ArticleCellData> articles;

    public NormalArticleColumnsCell(
        final List<ArticleCellData> articles,
        final List<NormalArticleColumnsRenderingStrategy> renderingStrategies
    ) {
        this.articles = articles;
        this.renderingStrategies = renderingStrategies;
    }

    @Override
    public void populate(final ViewHolder vh) {
        // The loop runs over the articles, so with an empty list nothing is touched, and a holder
        // that is not a NormalArticleColumnsViewHolder fails on the cast.
        for (int index = 0; index < articles.size(); index++) {
            populateColumn((NormalArticleColumnsViewHolder) vh, index);
        }
    }

    private void populateColumn(final NormalArticleColumnsViewHolder viewHolder, final int articleIndex) {
        final ArticleCellData cellData = articles.get(articleIndex);
        // Throws IndexOutOfBoundsException if there are fewer strategies than articles.
        final NormalArticleColumnsRenderingStrategy strategy = renderingStrategies.get(articleIndex);
        final NormalArticleColumnsViewHolder.ArticleSummaryColumnViews columnViews = viewHolder.getSummaryViews(articleIndex);

        // Styling and text are applied before the listeners and tag, so the column is complete
        // before it can be clicked.
        strategy.apply(cellData, columnViews);
        setupClickListener(viewHolder, columnViews.summaryViews, cellData);
        ((View) columnViews.summaryViews.getImageView().getParent()).setTag(R.integer.article_id, cellData.getArticleId());
    }

    private void setupClickListener(
        final ViewHolder viewHolder,
        final ArticleSummaryViews summaryViews,
        final ArticleCellData article
    ) {
        ((View) summaryViews.getImageView().getParent()).setOnClickListener(
            createClickListener(viewHolder, article, (View) summaryViews.getImageView().getParent()));

        (((View) summaryViews.getImageView().getParent())).setTag(R.integer.tap_release, new TapReleaseListener() {
            // A null listener makes the tap release a no-op rather than an error.
            @Override
            public void onTapRelease(final View tappedView) {
                ArticleSummaryClickListener clickListen = viewHolder.getOnClickListener();
                if (clickListen != null) {
                    clickListen.onTapRelease(tappedView);
                }
            }
        });
    }

    private View.OnClickListener createClickListener(
        final ViewHolder viewHolder, final ArticleCellData article, final View clickTarget
    ) {
        return new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // The listener is looked up on each click, so a column populated before a listener
                // was set still reports clicks made after it was set.
                ArticleSummaryClickListener clickListen = viewHolder.getOnClickListener();
                if (clickListen != null) {
                    // The image's parent view is passed as the click target, the same view that
                    // holds the article id tag.
                    clickListen.onArticleClick(article.getArticleId(), clickTarget);
                }
            }
        };
    }

    @Override
    public ViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup parent) {
        // A parent that has not been measured yet, or one wider than the display, falls back to
        // the screen width. For example, a width of 0 on a 1080 px screen becomes 1080, and a
        // width of 1200 becomes 1080.
        int width = parent.getWidth();
        final int screenWidth = parent.getContext().getResources().getDisplayMetrics().widthPixels;
        if (width <= 0 || width > screenWidth) {
            width = screenWidth;
        }

        return NormalArticleColumnsViewHolder.create(parent.getContext(), width);
    }

    @Override
    public ArticleSummaryViewType getViewType() {
        return ArticleSummaryViewType.COLUMNS_NORMAL;
    }

    @Override
    public int getCalculatedHeight(final Context context) {
        // Only the first strategy's height is used for the whole row, and an empty strategy list
        // throws here.
        return renderingStrategies.get(0).getCalculatedHeight();
    }

    @Override
    public boolean containsArticle(final String articleId) {
        for (ArticleCellData article : articles) {
            // Returns on the first match, so duplicate ids make no difference.
            if (article.getArticleId().equals(articleId)) {
                return true;
            }
        }
        return false;
    }
}
