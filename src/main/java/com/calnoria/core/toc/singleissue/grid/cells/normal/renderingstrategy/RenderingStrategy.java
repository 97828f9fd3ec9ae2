/*
 * Contract for binding article cells that carry an image, exposing the computed height and the
 * cell height the strategy was built with.
 */
package com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy;

import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.ImageSummaryViews;

public interface RenderingStrategy {
    void applyRenderingStrategy(final ImageSummaryViews views, final ArticleCellData article);
    int getCalculatedHeight();
    int getCellHeight();
}
