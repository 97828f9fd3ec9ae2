/*
 * List cell showing one article in the big image layout. A rendering strategy worked out
 * beforehand both fills the image summary views and supplies the row height, so
 * getCalculatedHeight ignores its context. populate expects the holder made by createViewHolder,
 * and it wires click and tap-release handling to the root view. It also tags the root with the
 * article id.
 */
package com.calnoria.core.toc.singleissue.grid.cells.big;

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
import com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy.RenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.BigImageSummaryViewHolder;
import com.calnoria.core.toc.singleissue.grid.viewholders.ImageSummaryViews;
import com.calnoria.core.toc.singleissue.grid.viewholders.ViewHolder;

public class BigArticleSummaryCell implements ArticleGroupListCell {

    private final ArticleCellData article;
    private final RenderingStrategy renderingStrategy;

    public BigArticleSummaryCell(ArticleCellData article, RenderingStrategy renderingStrategy) {
        this.article = article;
        this.renderingStrategy = renderingStrategy;
    }

    @Override
    public void populate(ViewHolder vh) {
        // The cast throws ClassCastException if a holder made for another view type is passed, so
        // holders must be matched by getViewType.
        final BigImageSummaryViewHolder viewHolder = (BigImageSummaryViewHolder) vh;
        ImageSummaryViews views = viewHolder.getSummaryViews();
        renderingStrategy.applyRenderingStrategy(views, article);
        // Runs on every populate because holders are reused; setOnClickListener replaces the
        // listener from the previous article.
        setupClickListener(viewHolder, viewHolder.getRoot());
        viewHolder.getRoot().setTag(R.integer.article_id, article.getArticleId());
    }

    private void setupClickListener(final ViewHolder viewHolder, final View clickView) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is fetched when the click happens, not when binding, so one set on
                // the holder later still receives it; while it is null, clicks are dropped.
                ArticleSummaryClickListener clickListen = viewHolder.getOnClickListener();
                if (clickListen != null) {
                    clickListen.onArticleClick(article.getArticleId(), clickView);
                }
            }
        });

        // Stored as a view tag rather than registered on the view, so it runs only when code that
        // reads the tap_release tag calls it.
        clickView.setTag(R.integer.tap_release, new TapReleaseListener() {
            @Override
            public void onTapRelease(View tappedView) {
                ArticleSummaryClickListener clickListen = viewHolder.getOnClickListener();
                if (clickListen != null) {
                    clickListen.onTapRelease(clickView);
                }
            }
        });
    }

    @Override
    public ViewHolder createViewHolder(LayoutInflater layoutInflater, ViewGroup parent) {
        return BigImageSummaryViewHolder.create(layoutInflater, parent);
    }

    @Override
    public ArticleSummaryViewType getViewType() {
        return ArticleSummaryViewType.BIG;
    }

    @Override
    public int getCalculatedHeight(Context context) {
        return renderingStrategy.getCalculatedHeight();
    }

    @Override
    public boolean containsArticle(String selectedArticleId) {
        // Exact string match on the article id; a null id in the article data makes this throw.
        return article.getArticleId().equals(selectedArticleId);
    }
}
