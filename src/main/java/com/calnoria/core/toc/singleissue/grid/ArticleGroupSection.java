/*
 * Holds one section of the article list: its title, a color kept both as the given string and as a
 * parsed int, and a mutable list of cells that the adapters read by position.
 */
package com.calnoria.core.toc.singleissue.grid;

import android.content.Context;
import android.graphics.Color;

import com.calnoria.core.R;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleGroupListCell;

import java.util.ArrayList;
import java.util.List;

/**
 * Model class for the {@link ArticleGroupViewListAdapter} which stores the
 * data for the sections: name and array of article-cells.
  */
public class ArticleGroupSection {
  private List<ArticleGroupListCell> articleCells = new ArrayList<ArticleGroupListCell>();
  private final String sectionName;
  private final String sectionColorString;
  private int sectionColor;

  /**
   * A null color falls back to the default primary color resource; Color.parseColor throws
   * IllegalArgumentException for a string it cannot parse.
   */
  public ArticleGroupSection(Context context, String sectionName, String sectionPrimaryColor) {
    this.sectionName = sectionName;

    if (sectionPrimaryColor != null) {
      this.sectionColorString = sectionPrimaryColor;
    } else {
      this.sectionColorString = context.getResources().getString(R.string.default_primary_color);
    }
    this.sectionColor = Color.parseColor(this.sectionColorString);
  }

  public String getSectionColorString() {
    return sectionColorString;
  }

  public int getArticleCount() {
    return articleCells.size();
  }

  public List<ArticleGroupListCell> getArticleCells() {
    return articleCells;
  }

  public ArticleGroupListCell getArticleCell(int position) {
    // Positions past the end are clamped to the last cell: with 3 cells, position 5 returns index
    // 2.
    return articleCells.get(Math.min(articleCells.size() - 1, position));
  }

  public String getSectionName() {
    return sectionName;
  }

  public int getSectionColor() {
    return sectionColor;
  }

  /**
   * Changes only the int color; getSectionColorString keeps returning the string given at
   * construction.
   */
  public void setSectionColor(int sectionColor) {
    this.sectionColor = sectionColor;
  }

  /**
   * Replaces the list reference, so later addItem and addItems calls change the list the caller
   * passed in.
   */
  public void setItems(List<ArticleGroupListCell> articleCells) {
    this.articleCells = articleCells;
  }

  public void addItems(List<ArticleGroupListCell> articleCells) {
    this.articleCells.addAll(articleCells);
  }

  public void addItem(ArticleGroupListCell articleCells) {
    this.articleCells.add(articleCells);
  }
}
