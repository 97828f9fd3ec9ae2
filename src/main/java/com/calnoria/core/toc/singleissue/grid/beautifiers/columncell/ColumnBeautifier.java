/*
 * Turns a list of articles into per-column rendering strategies that share one box height, in two
 * passes. First, each article is measured by a QuoteBeauty (layout "quote") or a DefaultBeauty
 * (any other layout). A running text height is threaded from each article to the next, and the
 * largest padded column height becomes the common height. Second, each column's own measurer turns
 * its parameters plus that common height into a strategy. The SummaryColumns built in the
 * constructor supplies the template views every measurer reads its dimensions from.
 */
package com.calnoria.core.toc.singleissue.grid.beautifiers.columncell;

import android.content.Context;

import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.columns.renderingstrategy.RenderingStrategies;
import com.calnoria.core.toc.singleissue.grid.cells.columns.renderingstrategy.RenderingStrategy;
import com.calnoria.core.toc.singleissue.grid.viewholders.SummaryColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This class serves as the interface to the rest of the app.
 */
public class ColumnBeautifier {
    private SummaryColumns sumColums;
    private Map<String, LayoutHolder> layouts;
    private Context ctx;

    /**
     * SummaryColumns is initialised once here with the column count and width; every measurer
     * created later reads its view sizes from it.
     */
    public ColumnBeautifier(Context ctx, Map<String, LayoutHolder> layouts, int width, int numColumns) {
        this.ctx = ctx;
        this.layouts = layouts;
        sumColums = new SummaryColumns();
        sumColums.init(numColumns, width, ctx);
    }

    public RenderingStrategies createRenderingStrategies(List<ArticleCellData> articles) {
        Params params = createParametersForAllArticleColumns(articles);
        RenderingStrategies strategies = getCoordinatedStrategies(params);
        return strategies;
    }

    RenderingStrategies getCoordinatedStrategies(Params p) {
        return getCoordinatedStrategies(p.columnParametersList, p.commonHeight);
    }

    public Params createParametersForAllArticleColumns (List<ArticleCellData> articles) {

        List<ColumnParameters> columnParametersList = new ArrayList<>();
        int atLeastThisHigh = 0; // this variable gets carried along to all the subsequent calls
        int commonHeight = 0;
        // Articles are measured in list order, because each article's result seeds the next one's
        // minimum height. For example, padded heights 200 and 260 give a commonHeight of 260. An
        // empty list yields commonHeight 0 and no parameters.
        for (ArticleCellData article : articles) {
            ColumnParameters p = getStrategyIntermediateParam(article, atLeastThisHigh);
            columnParametersList.add(p);
            atLeastThisHigh = p.getAtLeastThisHigh();
            commonHeight = Math.max(p.getHeightWithPadding(), commonHeight);
        }
        return new Params(commonHeight, columnParametersList);
    }

    public float getWidthPerColumn() {
        return sumColums.getWidthPerColumn();
    }

    /**
     * Each column's creator is the same measurer instance that produced its parameters, so the
     * strategy reuses that instance's view dimensions.
     */
    RenderingStrategies getCoordinatedStrategies(List<ColumnParameters> strategyParamses, int commonHeight) {
        List<RenderingStrategy> strategies = new ArrayList<>();

        for (ColumnParameters p : strategyParamses) {
            RenderingStrategy strategy = p.strategyCreator.getStrategy(commonHeight, p);
            strategies.add(strategy);
        }

        return new RenderingStrategies(strategies, commonHeight);
    }

    private ColumnParameters getStrategyIntermediateParam(ArticleCellData article, int atLeastThisHigh) {
        // The comparison is exact and case-sensitive; a null layout throws NullPointerException
        // here.
        if (article.getLayout().equals("quote")) {
            // A fresh measurer is built per article, so no measuring state leaks between articles
            // except atLeastThisHigh.
            QuoteBeauty quoteBeauty = new QuoteBeauty(sumColums, ctx);
            return quoteBeauty.getBeautifulParameters(layouts, article, atLeastThisHigh);
        } else {
            DefaultBeauty defaultBeauty = new DefaultBeauty(sumColums, ctx);
            return defaultBeauty.getBeautifulParameters(layouts, article, atLeastThisHigh);
        }
    }
    /**
     * Pairs the common height with the column parameters, kept in article order.
     */
    private static class Params {
        public Params(int commonHeight, List<ColumnParameters> parametersList) {
            this.commonHeight = commonHeight;
            this.columnParametersList = parametersList;
        }
        private int commonHeight;
        private List<ColumnParameters> columnParametersList;
    }
}
