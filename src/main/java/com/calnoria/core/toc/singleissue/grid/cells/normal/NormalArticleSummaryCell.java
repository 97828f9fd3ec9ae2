/*
 * Grid cell for one article with an image-capable layout. createViewHolder builds a
 * NormalImageSummaryViewHolder sized by the strategy. populate hands that holder's summary views
 * and the article to the strategy, then wires click handling and tags the root with the article
 * id. Height comes from the strategy and the view type is always NORMAL.
 */
package com.calnoria.core.toc.singleissue.grid.cells.normal;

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
import com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy.RenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.NormalImageSummaryViewHolder;
import com.calnoria.core.toc.singleissue.grid.viewholders.ViewHolder;

public class NormalArticleSummaryCell implements ArticleGroupListCell {

    private final RenderingStrategy renderingStrategy;
    private final ArticleCellData article;

    public NormalArticleSummaryCell(final ArticleCellData article, final RenderingStrategy renderingStrategy) {
        this.article = article;
        this.renderingStrategy = renderingStrategy;
    }

    @Override
    public void populate(final ViewHolder vh) {
        // The cast relies on the holder having come from this class's createViewHolder; any other
        // holder type throws ClassCastException.
        final NormalImageSummaryViewHolder viewHolder = (NormalImageSummaryViewHolder) vh;
        renderingStrategy.applyRenderingStrategy(viewHolder.getSummaryViews(), article);

        final View clickView = viewHolder.getRoot();
        // Listeners are set on every populate, replacing any that a recycled root still holds from
        // an earlier article.
        setupClickListener(viewHolder, clickView);
        viewHolder.getRoot().setTag(R.integer.article_id, article.getArticleId());
    }

    @Override
    public ViewHolder createViewHolder(final LayoutInflater inflater, final ViewGroup group) {
        return NormalImageSummaryViewHolder.create(inflater, group, renderingStrategy.getCellHeight());
    }

    @Override
    public ArticleSummaryViewType getViewType() {
        return ArticleSummaryViewType.NORMAL;
    }

    @Override
    public int getCalculatedHeight(Context context) {
        // The context is not read, so the height comes from the strategy alone.
        return renderingStrategy.getCalculatedHeight();
    }

    @Override
    public boolean containsArticle(final String articleId) {
        // The article's id must not be null, or equals throws.
        return article.getArticleId().equals(articleId);
    }

    private void setupClickListener(final ViewHolder viewHolder, final View clickView) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time, not at bind time, so one set on the
                // holder after populate is still used, and a null listener makes the click do
                // nothing.
                ArticleSummaryClickListener clickListen = viewHolder.getOnClickListener();
                if (clickListen != null)
                    clickListen.onArticleClick(article.getArticleId(), clickView);
            }
        });
        // The tap-release callback is stored under the tap_release tag key so it travels with the
        // view.
        clickView.setTag(R.integer.tap_release, new TapReleaseListener() {
            @Override
            public void onTapRelease(final View tappedView) {
                ArticleSummaryClickListener clickListen = viewHolder.getOnClickListener();
                if (clickListen != null)
                    clickListen.onTapRelease(tappedView);
            }
        });
    }
}
