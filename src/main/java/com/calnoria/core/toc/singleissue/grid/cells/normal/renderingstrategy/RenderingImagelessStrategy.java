/*
 * Contract for binding imageless article cells, reporting a computed text-frame height and a cell
 * height, which may be zero or below when no resize is applied.
 */
package com.calnoria.core.toc.singleissue.grid.cells.normal.renderingstrategy;

import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.ImagelessSummaryViews;

public interface RenderingImagelessStrategy {
    void applyRenderingStrategy(final ImagelessSummaryViews views, final ArticleCellData article);
    int getCalculatedHeight();
    int getCellHeight();
}
