/*
 * Implemented by the column measurers, which combine their own measured parameters with the shared
 * box height into a rendering strategy.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.columncell;

import com.calnoria.core.toc.singleissue.grid.cells.columns.renderingstrategy.RenderingStrategy;

public interface RenderingStrategyCreator {
    RenderingStrategy getStrategy(int commonBoxHeight, ColumnParameters columnParams);
}
