package com.calnoria.core.toc.singleissue.grid.cells.big.renderingstrategy;

import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.ImageSummaryViews;

public interface RenderingStrategy {

    /**
     * Will apply the appropriate visibilities, text settings and content to the summary views.
     *
     * @param views   the summary views to render into
     * @param article ArticleCellData
     */
    void applyRenderingStrategy(ImageSummaryViews views, ArticleCellData article);

    /**
     * The height that the cell reports for layout; the implementations shown return a fixed value
     * set at construction.
     */
    int getCalculatedHeight();
}
