/*
 * Lays out a row of article summaries side by side, one column per article, in a single list cell.
 * createViewHolder builds a holder with as many columns as there are articles. populate then pairs
 * article i with strategy i and column i, so the strategies must cover every index in the list.
 * Every column is rendered with the shared height from the strategies, and getCalculatedHeight
 * adds the list's vertical spacing to that same value. Each column's image container becomes the
 * click target and is tagged with the article id.
 */
package com.calnoria.core.toc.singleissue.grid.cells.columns;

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
import com.calnoria.core.toc.singleissue.grid.cells.columns.renderingstrategy.RenderingStrategies;
import com.calnoria.core.toc.singleissue.grid.cells.columns.renderingstrategy.RenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.ArticleSummaryViews;
import com.calnoria.core.toc.singleissue.grid.viewholders.ColumnsArticlesSummaryViewHolder;
import com.calnoria.core.toc.singleissue.grid.viewholders.SummaryColumns;
import com.calnoria.core.toc.singleissue.grid.viewholders.ViewHolder;

import java.util.List;

public class ColumnsArticleSummaryCell implements ArticleGroupListCell {

    private List<ArticleCellData> articles;
    private RenderingStrategies renderingStrategies;

    public ColumnsArticleSummaryCell(List<ArticleCellData> articles,
                                     RenderingStrategies renderingStrategies) {
        this.articles = articles;
        this.renderingStrategies = renderingStrategies;
    }

    @Override
    public void populate(ViewHolder vh) {
        // The cast requires the holder made by createViewHolder; any other ViewHolder type throws
        // ClassCastException.
        ColumnsArticlesSummaryViewHolder viewHolder = (ColumnsArticlesSummaryViewHolder) vh;
        // The height is read once before the loop, so every column is given the same height and
        // the columns line up.
        int commonColumnHeight =  renderingStrategies.getCommonHeight();
        for (int i = 0; i < articles.size(); i++) {
            ArticleCellData cellData = articles.get(i);
            RenderingStrategy strategy = renderingStrategies.getStrategy(i);
            SummaryColumns.ArticleSummaryColumnViews columnViews = viewHolder.getSummaryViews(i);
            strategy.applyRenderingStrategy(columnViews, cellData, commonColumnHeight);
            // The click target is the parent of the image view, not the image itself, so a tap
            // anywhere in the image's container opens the article.
            setupClickListener(viewHolder, columnViews.summaryViews, cellData);
            ((View) columnViews.summaryViews.getImageView().getParent()).setTag(R.integer.article_id, cellData.getArticleId());
        }
    }

    @Override
    public ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return ColumnsArticlesSummaryViewHolder.create(parent.getContext(), parent, articles.size());
    }

    @Override
    public ArticleSummaryViewType getViewType() {
        return ArticleSummaryViewType.COLUMNS;
    }

    @Override
    public int getCalculatedHeight(Context context) {
        // For example, a common height of 300px plus a spacing dimension of 16px gives 316px. The
        // result does not depend on which articles are shown.
        return renderingStrategies.getCommonHeight()
                + context.getResources().getDimensionPixelSize(R.dimen.contents_list_vertical_spacing);
    }

    @Override
    public boolean containsArticle(String articleId) {
        // This is a linear scan comparing article ids with equals; an empty list returns false.
        for(ArticleCellData article : articles){
            if(article.getArticleId().equals(articleId)){
                return true;
            }
        }
        return false;
    }

    /**
     * Registers two handlers on the image's parent. One is a standard click listener. The other is
     * a TapReleaseListener stored as a view tag under R.integer.tap_release, for code that looks
     * it up by that key.
     */
    private void setupClickListener(final ViewHolder viewHolder,
                                    final ArticleSummaryViews summaryViews,
                                    final ArticleCellData article) {
        ((View) summaryViews.getImageView().getParent()).setOnClickListener(
                createClickListener(viewHolder, article,
                        (View) summaryViews.getImageView().getParent()));

        ((View) summaryViews.getImageView().getParent()).setTag(R.integer.tap_release, new TapReleaseListener() {
            @Override
            public void onTapRelease(View tappedView) {
                // The listener is fetched at release time rather than captured, so a listener set
                // on the holder after populate still receives the event. When none is set, the
                // release is ignored.
                ArticleSummaryClickListener clickListen = viewHolder.getOnClickListener();
                if (clickListen != null) {
                    clickListen.onTapRelease(tappedView);
                }
            }
        });
    }

    private View.OnClickListener createClickListener(final ViewHolder viewHolder,
                                                     final ArticleCellData article,
                                                     final View clickTarget) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As with tap release, a missing listener makes the click do nothing. The article
                // id and the clicked container are passed so the handler knows which article and
                // view were tapped.
                ArticleSummaryClickListener clickListen = viewHolder.getOnClickListener();
                if (clickListen != null) {
                    clickListen.onArticleClick(article.getArticleId(), clickTarget);
                }
            }
        };
    }
}
