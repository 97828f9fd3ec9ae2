/*
 * List cell showing one article in the big layout without an image. Its imageless rendering
 * strategy fills the text-only summary views and gives the row height, so the context passed to
 * getCalculatedHeight goes unused. populate must receive the holder from createViewHolder, and it
 * sets up the click and tap-release handlers on the root. It also tags the root with the article
 * id.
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
import com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy.RenderingImagelessStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.BigImagelessSummaryViewHolder;
import com.calnoria.core.toc.singleissue.grid.viewholders.ImagelessSummaryViews;
import com.calnoria.core.toc.singleissue.grid.viewholders.ViewHolder;

public class BigImagelessArticleSummaryCell implements ArticleGroupListCell {

    private final ArticleCellData article;
    private final RenderingImagelessStrategy renderingStrategy;

    public BigImagelessArticleSummaryCell(ArticleCellData article, RenderingImagelessStrategy renderingStrategy) {
        this.article = article;
        this.renderingStrategy = renderingStrategy;
    }

    @Override
    public void populate(ViewHolder vh) {
        // A holder of any other view type fails this cast with ClassCastException; reuse must
        // follow getViewType.
        final BigImagelessSummaryViewHolder viewHolder = (BigImagelessSummaryViewHolder) vh;
        ImagelessSummaryViews views = viewHolder.getSummaryViews();
        renderingStrategy.applyRenderingStrategy(views, article);
        // Repeated on each populate since a recycled holder may still carry the previous article's
        // handlers; the new click listener replaces the old one.
        setupClickListener(viewHolder, viewHolder.getRoot());
        viewHolder.getRoot().setTag(R.integer.article_id, article.getArticleId());
    }

    private void setupClickListener(final ViewHolder viewHolder, final View clickView) {
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at click time, so whichever listener the holder has then gets the event;
                // with none, the click does nothing.
                ArticleSummaryClickListener clickListen = viewHolder.getOnClickListener();
                if (clickListen != null) {
                    clickListen.onArticleClick(article.getArticleId(), clickView);
                }
            }
        });

        // Kept as a tag under tap_release instead of a registered listener; it fires only when
        // code reading that tag invokes it.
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
        return BigImagelessSummaryViewHolder.create(layoutInflater, parent);
    }

    @Override
    public ArticleSummaryViewType getViewType() {
        return ArticleSummaryViewType.BIG_IMAGELESS;
    }

    @Override
    public int getCalculatedHeight(Context context) {
        return renderingStrategy.getCalculatedHeight();
    }

    @Override
    public boolean containsArticle(String selectedArticleId) {
        // Compares article ids with equals; an article with a null id makes this throw
        // NullPointerException.
        return article.getArticleId().equals(selectedArticleId);
    }

}
