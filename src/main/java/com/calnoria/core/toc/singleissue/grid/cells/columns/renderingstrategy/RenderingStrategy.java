/*
 * Contract for styling one summary column in place from an article's data, fitting its text frame
 * into the given common height.
 */
package com.calnoria.core.toc.singleissue.grid.cells.columns.renderingstrategy;

import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.viewholders.SummaryColumns;

public interface RenderingStrategy {
    void applyRenderingStrategy(final SummaryColumns.ArticleSummaryColumnViews views, final ArticleCellData article,
                                int commonHeight);
}
