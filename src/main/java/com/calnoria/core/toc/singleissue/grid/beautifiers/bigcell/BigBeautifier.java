/*
 * Chooses how a big image cell is laid out for each article. One template viewholder is inflated
 * at the given width when the object is built and then reused for every article. A "quote" layout
 * goes to QuoteBeauty and everything else to DefaultBeauty, and each gets the shared layout cache.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.bigcell;

import android.content.Context;
import android.view.LayoutInflater;

import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy.RenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.BigImageSummaryViewHolder;

import java.util.Map;

public class BigBeautifier {
    private final Context ctx;
    /**
     * Shared cache of text layouts, keyed by text size and width, passed on to every beauty so
     * repeated measuring can reuse layouts.
     */
    Map<String, LayoutHolder> layouts;
    private final BigImageSummaryViewHolder viewHolder;
    private final int width;

    public BigBeautifier(Context ctx, Map<String, LayoutHolder> layouts, int width) {
        this.ctx = ctx;
        this.layouts = layouts;
        this.width = width;
        viewHolder = createViewHolder();
    }

    public RenderingStrategy createRenderingStrategy(ArticleCellData article) {
        // The article's layout string must not be null, since equals is called on it.
        if (article.getLayout().equals("quote")) {
            QuoteBeauty quoteBeautify = new QuoteBeauty(viewHolder, ctx, width);
            return quoteBeautify.getBeautifulStrategy(layouts, article);
        }
        DefaultBeauty defaultBeautify = new DefaultBeauty(viewHolder, ctx, width);
        return defaultBeautify.getBeautifulStrategy(layouts, article);
    }

    BigImageSummaryViewHolder createViewHolder() {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return BigImageSummaryViewHolder.create(inflater, null, width);
    }
}
