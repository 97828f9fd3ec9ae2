/*
 * Turns article summaries into the cells an article group list renders, with a rendering strategy
 * from a beautifier for each cell. map first drops summaries that lack a portrait format with a
 * card presentation. It then either lays out the top of a section as a mix of single, columns and
 * paired cells, or makes one single cell per article. The viewType field is shared state: every
 * mapping path sets it before createSingleCell reads it to choose between big and normal cells.
 */
package com.calnoria.core.toc.singleissue.grid;

import android.content.Context;
import android.util.Log;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.TabletUtils;
import com.calnoria.core.toc.singleissue.grid.beautifiers.LayoutHolder;
import com.calnoria.core.toc.singleissue.grid.beautifiers.bigcell.BigBeautifier;
import com.calnoria.core.toc.singleissue.grid.beautifiers.bigcell.BigImagelessBeautifier;
import com.calnoria.core.toc.singleissue.grid.beautifiers.columncell.ColumnBeautifier;
import com.calnoria.core.toc.singleissue.grid.beautifiers.normalcell.NormalBeautifier;
import com.calnoria.core.toc.singleissue.grid.beautifiers.normalcell.NormalImagelessBeautifier;
import com.calnoria.core.toc.singleissue.grid.beautifiers.normalcolumns.NormalArticleColumnsBeautifier;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleCellData;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleGroupListCell;
import com.calnoria.core.toc.singleissue.grid.cells.big.BigArticleSummaryCell;
import com.calnoria.core.toc.singleissue.grid.cells.big.BigImagelessArticleSummaryCell;
import com.calnoria.core.toc.singleissue.grid.cells.columns.ColumnsArticleSummaryCell;
import com.calnoria.core.toc.singleissue.grid.cells.columns.renderingstrategy.RenderingStrategies;
import com.calnoria.core.toc.singleissue.grid.cells.normal.NormalArticleSummaryCell;
import com.calnoria.core.toc.singleissue.grid.cells.normal.NormalImagelessArticleSummaryCell;
import com.calnoria.core.toc.singleissue.grid.cells.normalcolumns.NormalArticleColumnsCell;
import com.calnoria.core.toc.singleissue.grid.cells.normalcolumns.renderingstrategy.NormalArticleColumnsRenderingStrategy;
import com.calnoria.services.model.article.ArticleCardPresentation;
import com.calnoria.services.model.article.ArticleCardPresentationBadge;
import com.calnoria.services.model.article.ArticleSummary;
import com.calnoria.services.model.article.ArticleSummaryFormat;
import com.calnoria.services.model.article.ArticleSummaryFormatType;
import com.calnoria.services.model.image.Image;
import com.calnoria.services.model.issue.Issue;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for creating items for {@link ArticleGroupListView}
 * which is responsible for rendering a list of articles for the {@link ArticleGroupSection}.
  */
public class ArticleGroupListViewItemDataMapper {
  /**
   * Each beautifier is built once per mapper and reused for every cell; createSingleCell picks the
   * big or normal pair by viewType, and the imageless one when the cell data has no image.
   */
  private final BigBeautifier bigArticleBeautifier;
  private final BigImagelessBeautifier bigImagelessArticleBeautifier;
  private final ColumnBeautifier columnBeautifier;
  private final NormalArticleColumnsBeautifier normalArticleColumnsBeautifier;
  private final NormalBeautifier normalArticleBeautifier;
  private final NormalImagelessBeautifier normalImagelessArticleBeautifier;

  /**
   * The same map instance is handed to all six beautifiers, so any entry one of them stores is
   * visible to the others.
   */
  private Map<String, LayoutHolder> layouts = new HashMap<String, LayoutHolder>();

  /**
   * Every mapping call overwrites this before creating cells, so calls on one mapper have to run
   * one at a time.
   */
  private ArticleSummaryViewType viewType;
  private int numArticlesInColumn;
  private final Issue issue;

  /**
   * A positive normalArticleHeight is used as given and marks the mapper as the home screen tablet
   * one; otherwise tablets derive the height, and phones pass the non-positive value on unchanged.
   */
  public ArticleGroupListViewItemDataMapper(Context applicationContext, Issue issue,
                                            int numArticlesInColumn, int listViewWidth, int normalArticleHeight) {
    this.issue = issue;
    this.numArticlesInColumn = numArticlesInColumn;
    this.bigArticleBeautifier = new BigBeautifier(applicationContext, layouts, listViewWidth);
    this.bigImagelessArticleBeautifier = new BigImagelessBeautifier(applicationContext, layouts, listViewWidth);


    // Must be built before the tablet height step below, because
    // calculateNormalCellHeightForTablet reads its per-column width.
    this.columnBeautifier = new ColumnBeautifier(applicationContext, layouts, listViewWidth, numArticlesInColumn);

    this.normalArticleColumnsBeautifier = new NormalArticleColumnsBeautifier(applicationContext, layouts, listViewWidth);

    boolean isMapperForHomeScreenTablet = false;

    if (normalArticleHeight > 0) {
      isMapperForHomeScreenTablet = true;
    }

    // Runs only when no height was supplied, so a positive height from the caller is never
    // replaced.
    if (TabletUtils.shouldUseTabletFeatures(applicationContext) && normalArticleHeight <= 0) {
      normalArticleHeight = calculateNormalCellHeightForTablet(applicationContext);
    }

    this.normalArticleBeautifier = new NormalBeautifier(applicationContext, layouts, listViewWidth, normalArticleHeight, isMapperForHomeScreenTablet);
    this.normalImagelessArticleBeautifier = new NormalImagelessBeautifier(applicationContext, layouts, listViewWidth, normalArticleHeight, isMapperForHomeScreenTablet);
  }

  /**
   * A 16:9 card as wide as two columns plus the gap between them, plus the list's vertical
   * spacing. For example, a column width of 300 px and a spacing of 20 px give (600 + 20) / 16 * 9
   * = 348.75, truncated to 348; a list spacing of 16 px then gives 364.
   */
  private int calculateNormalCellHeightForTablet(Context context) {
    int columnsSpacing = context.getResources().getDimensionPixelSize(R.dimen.articlegroupview_column_spacing);
    int articleCardHeight = (int) (((columnBeautifier.getWidthPerColumn()*2f) + columnsSpacing) / 16f * 9f);
    int listItemSpacing = context.getResources().getDimensionPixelSize(R.dimen.contents_list_vertical_spacing);
    return articleCardHeight + listItemSpacing;
  }

  /**
   * Filtering comes first, so both paths see only articles with a portrait card presentation; when
   * top is false, every article becomes a single normal cell.
   */
  public List<ArticleGroupListCell> map(List<ArticleSummary> articleSummaries, boolean top, boolean shouldUseNewCellTypes) {
    List<ArticleSummary> cleanedArticleSummaries = getValidArticles(articleSummaries);
    if (top) {
      return mapCellsForFirstArticlesInSection(cleanedArticleSummaries, shouldUseNewCellTypes);
    } else {
      return mapCellsForArticles(cleanedArticleSummaries);
    }
  }

  /**
   * Walks the list with an index that each branch advances by the number of articles it used. The
   * first article becomes a single cell, big or normal by shouldUseNewCellTypes. Example with new
   * types, 2 per column and 5 articles: normal(0), columns(1,2), columns(3,4).
   */
  public List<ArticleGroupListCell> mapCellsForFirstArticlesInSection(List<ArticleSummary> cleanedArticleSummaries, boolean shouldUseNewCellTypes) {
    if (shouldUseNewCellTypes){
      viewType = ArticleSummaryViewType.NORMAL;
    } else {
      viewType = ArticleSummaryViewType.BIG;
    }

    List<ArticleGroupListCell> cells = new ArrayList<ArticleGroupListCell>();

    for (int i = 0; i < cleanedArticleSummaries.size();) {
      // With new types on, the tail is grouped into one columns cell when exactly
      // numArticlesInColumn articles remain from i.
      if (shouldUseNewCellTypes && cleanedArticleSummaries.size() == numArticlesInColumn + i){
        cells.add(createArticleColumnsCell(cleanedArticleSummaries.subList(i, numArticlesInColumn + i)));
        i = i + numArticlesInColumn;
      } else if (i == 1 && cleanedArticleSummaries.size() >= numArticlesInColumn + i) {
        cells.add(createArticleColumnsCell(cleanedArticleSummaries.subList(i, numArticlesInColumn + i)));
        i = i + numArticlesInColumn;
      } else if (shouldUseNewCellTypes && i > 1 && cleanedArticleSummaries.size() >= i + 2) {
        cells.add(createNormalArticleColumnsCell(cleanedArticleSummaries.subList(i, i + 2)));
        i = i + 2;
      } else{
        createSingleCell(cells, cleanedArticleSummaries.get(i));
        i++;
      }

      // Only the first iteration can use the big type; every later single cell is normal.
      viewType = ArticleSummaryViewType.NORMAL;
    }
    return cells;
  }

  private List<ArticleGroupListCell> mapCellsForArticles(List<ArticleSummary> cleanedArticleSummaries) {
    viewType = ArticleSummaryViewType.NORMAL;
    List<ArticleGroupListCell> cells = new ArrayList<ArticleGroupListCell>();
    for (ArticleSummary articleSummary : cleanedArticleSummaries) {
      createSingleCell(cells, articleSummary);
    }
    return cells;
  }

  /**
   * Keeps, in order, only summaries whose portrait format has a non-null card presentation; the
   * rest fall into the empty branch and are dropped. An empty input gives an empty list.
   */
  private List<ArticleSummary> getValidArticles(List<ArticleSummary> articleSummaries) {
    List<ArticleSummary> cleanedArticleSummaries = new ArrayList<ArticleSummary>();
    for (ArticleSummary articleSummary : articleSummaries) {
      if (articleSummary.getFormats().containsKey(ArticleSummaryFormatType.FORMAT_PORTRAIT) == false ||
          articleSummary.getFormats().get(ArticleSummaryFormatType.FORMAT_PORTRAIT).getMetaArticleCardPresentation() == null) {
      } else {
        cleanedArticleSummaries.add(articleSummary);
      }
    }
    return cleanedArticleSummaries;
  }

  /**
   * Builds one cell for one summary with an explicit view type, without filtering it first. The
   * viewType it sets stays in place, but the list mapping paths set their own before use.
   */
  public ArticleGroupListCell map(ArticleSummary articleSummary, ArticleSummaryViewType articleSummaryViewType) {
    viewType = articleSummaryViewType;
    List<ArticleGroupListCell> articleGroupListCells = new ArrayList<ArticleGroupListCell>();
    createSingleCell(articleGroupListCells, articleSummary);
    return articleGroupListCells.get(0);
  }

  /**
   * Appends at most one cell: only BIG and NORMAL produce one, and the cell class and beautifier
   * depend on whether the portrait data has an image; any other viewType leaves data_out
   * unchanged.
   */
  private void createSingleCell(List<ArticleGroupListCell> data_out, ArticleSummary articleSummary) {
    if (viewType == ArticleSummaryViewType.BIG) {
      ArticleCellData data = getArticleCellData(articleSummary);

      if (data != null) {
        if (data.getImage() != null) {
          data_out.add(new BigArticleSummaryCell(data, this.bigArticleBeautifier.createRenderingStrategy(data)));
        } else {
          data_out.add(new BigImagelessArticleSummaryCell(data, this.bigImagelessArticleBeautifier.createRenderingStrategy(data)));
        }
      }
    } else if (viewType == ArticleSummaryViewType.NORMAL) {
      ArticleCellData data = getArticleCellData(articleSummary);
      if (data != null) {
        if (data.getImage() != null) {
          data_out.add(new NormalArticleSummaryCell(data, this.normalArticleBeautifier.createRenderingStrategy(data)));
        } else {
          data_out.add(new NormalImagelessArticleSummaryCell(data, this.normalImagelessArticleBeautifier.createRenderingStrategy(data)));
        }
      }
    }
  }

  ArticleCellData getArticleCellData(ArticleSummary articleSummary) {
    return getArticleCellDataWithFormat(articleSummary, ArticleSummaryFormatType.FORMAT_PORTRAIT);
  }

  /**
   * Flattens one format's card presentation into ArticleCellData, together with the issue's
   * publication and issue ids; title, preamble, running head and comment source are passed through
   * as they are, even when null.
   */
  ArticleCellData getArticleCellDataWithFormat(ArticleSummary articleSummary, ArticleSummaryFormatType formatType) {
    ArticleSummaryFormat articleSummaryFormat = articleSummary.getFormats().get(formatType);

    if (articleSummaryFormat == null) {
      Log.w("ArticleGroupListViewItemDataMapper", "Missing format: " + articleSummary.getArticleId());
    }
    ArticleCardPresentation articlePresentation = articleSummaryFormat.getMetaArticleCardPresentation();


    // Get layout
    String layout = articlePresentation.getLayout();
    // Treating a missing layout as "default" also keeps the quote check below from calling equals
    // on null.
    if (layout == null) {
      layout = "default";
    }

    // If layout is "quote" and if we don't have any comment source, use default layout
    if (layout.equals("quote") &&
        (articlePresentation.getCommentSource() == null || articlePresentation.getCommentSource().equals(""))) {
      layout = "default";
    }

    // Get title
    String title = articlePresentation.getTitle();

    // Get preamble
    String preamble = articlePresentation.getPreamble();

    // Get running head
    String runningHead = articlePresentation.getRunningHead();

    // Get comment source
    String commentSource = articlePresentation.getCommentSource();

    // Get badges
    List<String> badges = createBadgeTypeList(articlePresentation.getBadges());

    // Get image
    Image image = null;
    if (articlePresentation != null) {
      // Only the image pre-sized for the 16_9 key is used; a null result makes createSingleCell
      // choose an imageless cell.
      image = articlePresentation.getImagesPreSized("16_9");
    } else {
      Log.w("ArticleGroupListViewItemDataMapper", "Missing ArticleCardPresentation for format '" + formatType + "' on " +
          "article '" + articleSummary.getArticleId() + "'");
    }

    // Return data
    return new ArticleCellData(issue.getPublicationId(), issue.getIssueId(), articleSummary.getArticleId(), layout, commentSource,
        title, preamble, runningHead, image, badges);
  }

  /**
   * Keeps just each badge's type, in order; a null badge list yields an empty list, not null.
   */
  private List<String> createBadgeTypeList(List<ArticleCardPresentationBadge> articleCardPresentationBadges) {
    List<String> badgeList = new ArrayList<String>();

    if (articleCardPresentationBadges != null) {
      for (ArticleCardPresentationBadge badge : articleCardPresentationBadges) {
        badgeList.add(badge.getType());
      }
    }
    return badgeList;
  }

  /**
   * Builds cell data for every article in the row, in order, and has the column beautifier make
   * the strategies for the whole row at once.
   */
  public ColumnsArticleSummaryCell createArticleColumnsCell(List<ArticleSummary> articlesForRow) {

    List<ArticleCellData> articleCells = new ArrayList<ArticleCellData>();

    for (ArticleSummary currArticle : articlesForRow) {
      articleCells.add(this.getArticleCellData(currArticle));
    }

    RenderingStrategies renderingStrategies = columnBeautifier.createRenderingStrategies(articleCells);

    return new ColumnsArticleSummaryCell(articleCells, renderingStrategies);
  }

  /**
   * Works like createArticleColumnsCell, but for the two-article rows used with new cell types,
   * with strategies from the normal-columns beautifier.
   */
  public ArticleGroupListCell createNormalArticleColumnsCell(List<ArticleSummary> articlesForRow) {
    List<ArticleCellData> articleCells = new ArrayList<ArticleCellData>();

    for (ArticleSummary currArticle : articlesForRow) {
      articleCells.add(this.getArticleCellData(currArticle));
    }

    List<NormalArticleColumnsRenderingStrategy> renderingStrategies = normalArticleColumnsBeautifier.createRenderingStrategies(articleCells);
    return new NormalArticleColumnsCell(articleCells, renderingStrategies);
  }
}
