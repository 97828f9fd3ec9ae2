/*
 * Imageless counterpart of BigBeautifier. A template imageless viewholder is inflated once with no
 * parent and reused for every article. For articles whose layout is "quote" it uses
 * QuoteImagelessBeauty, for all others DefaultImagelessBeauty, passing the shared layout cache so
 * measured layouts can be reused across articles.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.bigcell;

import android.content.Context;
import android.view.LayoutInflater;

import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy.RenderingImagelessStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.BigImagelessSummaryViewHolder;

import java.util.Map;

public class BigImagelessBeautifier {
    private final Context ctx;
    Map<String, LayoutHolder> layouts;
    private final BigImagelessSummaryViewHolder viewHolder;
    private final int width;

    public BigImagelessBeautifier(Context ctx, Map<String, LayoutHolder> layouts, int width) {
        this.ctx = ctx;
        this.layouts = layouts;
        this.width = width;
        viewHolder = createViewHolder();
    }

    public RenderingImagelessStrategy createRenderingStrategy(ArticleCellData article) {
        if (article.getLayout().equals("quote")) {
            QuoteImagelessBeauty quoteBeautify = new QuoteImagelessBeauty(viewHolder, ctx, width);

            return quoteBeautify.getBeautifulStrategy(layouts, article);
        }

        DefaultImagelessBeauty defaultBeautify = new DefaultImagelessBeauty(viewHolder, ctx, width);

        return defaultBeautify.getBeautifulStrategy(layouts, article);
    }

    BigImagelessSummaryViewHolder createViewHolder() {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Unlike the image variant, this viewholder is inflated without the cell width.
        return BigImagelessSummaryViewHolder.create(inflater, null);
    }
}
