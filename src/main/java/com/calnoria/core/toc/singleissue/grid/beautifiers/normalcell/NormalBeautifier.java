/*
 * Chooses a rendering strategy for each image cell article by its layout string. The constructor
 * stores its inputs and then inflates one summary view holder at the cell size. Every call to
 * createRenderingStrategy builds a fresh QuoteBeauty or DefaultBeauty over that same holder, so
 * all articles are measured against the same views and layout cache.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.normalcell;

import android.content.Context;
import android.view.LayoutInflater;

import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy.RenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.NormalImageSummaryViewHolder;

import java.util.Map;

public class NormalBeautifier {
    private final NormalImageSummaryViewHolder viewHolder;
    private final int cellWidth;
    private final int cellHeight;
    private final Map<String, LayoutHolder> layouts;
    private final Context ctx;
    private final boolean isHomeScreenTabletBeautifier;

    public NormalBeautifier(final Context ctx, final Map<String, LayoutHolder> layouts, final int cellWidth, final int cellHeight, final boolean isHomeScreenTabletBeautifier) {
        this.ctx = ctx;
        this.layouts = layouts;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.isHomeScreenTabletBeautifier = isHomeScreenTabletBeautifier;
        this.viewHolder = createViewHolder();
    }

    public RenderingStrategy createRenderingStrategy(ArticleCellData article) {
        RenderingStrategy beautifulStrategy;

        // Only the exact string "quote" selects the quote beauty, and any other value falls back
        // to the default. The layout must not be null, since equals is called on it.
        if(article.getLayout().equals("quote")) {
            QuoteBeauty quoteBeautify = new QuoteBeauty(viewHolder, ctx, cellWidth, isHomeScreenTabletBeautifier);
            beautifulStrategy = quoteBeautify.getBeautifulStrategy(layouts, article, cellHeight);
        } else {
            DefaultBeauty defaultBeautify = new DefaultBeauty(viewHolder, ctx, cellWidth, isHomeScreenTabletBeautifier);
            beautifulStrategy = defaultBeautify.getBeautifulStrategy(layouts, article, cellHeight);
        }
        return beautifulStrategy;
    }

    /**
     * Reads ctx, cellWidth and cellHeight, so it has to run after the constructor sets them; the
     * holder is inflated with no parent view.
     */
    private NormalImageSummaryViewHolder createViewHolder() {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return NormalImageSummaryViewHolder.create(inflater, null, cellWidth, cellHeight);
    }
}
