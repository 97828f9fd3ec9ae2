/*
 * Chooses a rendering strategy for each text-only cell article by its layout string. The
 * constructor inflates one imageless summary view holder at the cell size. Each call to
 * createRenderingStrategy creates a new QuoteImagelessBeauty or DefaultImagelessBeauty that
 * measures against that shared holder with the stored layouts, width, height and home-screen flag.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.normalcell;

import android.content.Context;
import android.view.LayoutInflater;

import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy.RenderingImagelessStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.NormalImagelessSummaryViewHolder;

import java.util.Map;

public class NormalImagelessBeautifier {
    private final NormalImagelessSummaryViewHolder viewHolder;
    private final int cellWidth;
    private final int cellHeight;
    private final Map<String, LayoutHolder> layouts;
    private final Context ctx;
    private final boolean isHomeScreenTabletBeautifier;

    public NormalImagelessBeautifier(final Context ctx, final Map<String, LayoutHolder> layouts, final int cellWidth, final int cellHeight, final boolean isHomeScreenTabletBeautifier) {
        this.ctx = ctx;
        this.layouts = layouts;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        this.isHomeScreenTabletBeautifier = isHomeScreenTabletBeautifier;
        // Runs last in the constructor because createViewHolder reads the ctx field.
        this.viewHolder = createViewHolder(cellWidth, cellHeight);
    }

    public RenderingImagelessStrategy createRenderingStrategy(ArticleCellData article) {
        RenderingImagelessStrategy beautifulStrategy;

        // Only the exact string "quote" selects the quote beauty, and every other value gets the
        // default. A null layout would throw here, since equals is called on it.
        if (article.getLayout().equals("quote")) {
            QuoteImagelessBeauty quoteBeautify = new QuoteImagelessBeauty(viewHolder, ctx, cellWidth, isHomeScreenTabletBeautifier);
            beautifulStrategy = quoteBeautify.getBeautifulStrategy(layouts, article, cellHeight);
        } else {
            DefaultImagelessBeauty defaultBeautify = new DefaultImagelessBeauty(viewHolder, ctx, cellWidth, isHomeScreenTabletBeautifier);
            beautifulStrategy = defaultBeautify.getBeautifulStrategy(layouts, article, cellHeight);
        }

        return beautifulStrategy;
    }

    /**
     * Takes the sizes as arguments but still reads the ctx field, and inflates the holder at those
     * sizes with no parent view.
     */
    NormalImagelessSummaryViewHolder createViewHolder(int parentWidth, int cellHeight) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return NormalImagelessSummaryViewHolder.create(inflater, null, parentWidth, cellHeight);
    }
}
