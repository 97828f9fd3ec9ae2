/*
 * Feeds a plain list view from the first section only: count, items and view types all read
 * section 0, while getPositionForArticle walks every section. Each row's view holder comes from
 * ArticleCellHelper with the click listener, and tap-state feedback is applied to its clickable
 * views before the root is returned. A section must be created through createSection before the
 * list asks for a count or an item.
 */
package com.calnoria.core.toc.singleissue.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calnoria.core.common.utils.tapstate.TapStateUtil;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleGroupListCell;
import com.calnoria.core.toc.singleissue.grid.viewholders.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter used to manage rendering the ArticleGroupSections and summaries
 * for the {@link ArticleGroupListView}. An ArticleGroupListView is meant to
 * show a single col of articles, which is why only one section is needed
 * for this class.
  */

public class ArticleGroupViewListBaseAdapter extends BaseAdapter {

  private final Context context;
  private final ArticleSummaryClickListener clickListener;
  /**
   * The list-view methods read only index 0; further sections affect only getPositionForArticle.
   */
  private final List<ArticleGroupSection> articleGroupSections = new ArrayList<ArticleGroupSection>();
  private LayoutInflater inflater;

  public ArticleGroupViewListBaseAdapter(Context applicationContext,
                                         ArticleSummaryClickListener clickListener) {
    context = applicationContext;
    this.clickListener = clickListener;
    // With a null context, the inflater stays null.
    if (applicationContext != null) {
      inflater = (LayoutInflater) applicationContext
          .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
  }

  public List<ArticleGroupSection> getSectionData() {
    return this.articleGroupSections;
  }

  /**
   * Adds an empty section with a section name.
   *
   * @param sectionName the section name to be visualized.
   * @return the created section such that articles can be added to it.
   */
  public ArticleGroupSection createSection(String sectionName) {
    // An empty name becomes null, and a null color makes ArticleGroupSection use the default color
    // resource.
    ArticleGroupSection articleGroupSection =
        new ArticleGroupSection(context,
            sectionName.equals("") ? null : sectionName,
            null);
    articleGroupSections.add(articleGroupSection);
    return articleGroupSection;
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ArticleGroupListCell articleCell = (ArticleGroupListCell) getItem(position);

    // The recycled convertView is handed to the helper together with the cell and the listener.
    ViewHolder viewHolder = ArticleCellHelper.createViewHolder(convertView, parent, articleCell, inflater, clickListener);
    applyTapState(viewHolder);
    return viewHolder.getRoot();
  }

  @Override
  public int getViewTypeCount() {
    // View types are ArticleSummaryViewType ordinals, so every value from getItemViewType is below
    // this count, as BaseAdapter requires.
    return ArticleSummaryViewType.values().length;
  }

  @Override
  public int getItemViewType(int position) {
    ArticleGroupListCell articleGroupListCell =
        articleGroupSections.get(0).getArticleCell(position);
    ArticleSummaryViewType articleSummaryViewType = articleGroupListCell.getViewType();
    return articleSummaryViewType.ordinal();
  }

  private void applyTapState(ViewHolder viewHolder) {
    if (viewHolder.getRoot() instanceof ViewGroup) {
      TapStateUtil.applyTapstateToClickables((ViewGroup) viewHolder.getRoot(), TapStateUtil.getDefaultTapStateFactory());
    }
  }

  /**
   * Counts one slot for each section header and one for each cell, so the first cell of the first
   * section is 1 and 0 means not found. Example: with sections of 2 and 3 cells, a match in the
   * second cell of the second section returns 5.
   */
  public int getPositionForArticle(String articleId) {
    int counter = 0;

    for (ArticleGroupSection group : this.articleGroupSections) {
      ++counter;
      for (ArticleGroupListCell articleGroupListCell : group.getArticleCells()) {
        if (articleGroupListCell.containsArticle(articleId)) {
          return counter;
        }
        ++counter;
      }
    }

    return 0;
  }

  @Override
  public int getCount() {
    // Count and items both come from section 0, and positions past the end are clamped by
    // getArticleCell.
    return articleGroupSections.get(0).getArticleCount();
  }

  @Override
  public Object getItem(int position) {
    return articleGroupSections.get(0).getArticleCell(position);
  }
}
