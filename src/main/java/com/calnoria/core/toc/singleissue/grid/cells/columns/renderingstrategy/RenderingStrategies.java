/*
 * Pairs a list of column strategies, chosen by position, with one height that every column shares;
 * getStrategy throws for a position outside the list.
 */
package com.calnoria.core.toc.singleissue.grid.cells.columns.renderingstrategy;

import java.util.List;

public class RenderingStrategies {
    private List<RenderingStrategy> strategies;
    private int commonHeight;

    public RenderingStrategies(List<RenderingStrategy> strategies, int commonHeight) {
        this.strategies = strategies;
        this.commonHeight = commonHeight;
    }

    public RenderingStrategy getStrategy(int position) {
        return strategies.get(position);
    }

    public int getCommonHeight() {
        return commonHeight;
    }
}
