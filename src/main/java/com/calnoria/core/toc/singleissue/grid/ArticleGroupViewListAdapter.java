package com.calnoria.core.toc.singleissue.grid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calnoria.core.R;
import com.calnoria.core.common.utils.tapstate.TapStateUtil;
import com.calnoria.core.common.views.SectionedBaseAdapter;
import com.calnoria.core.toc.singleissue.grid.cells.ArticleGroupListCell;
import com.calnoria.core.toc.singleissue.grid.viewholders.ViewHolder;
import com.calnoria.services.model.issue.IssueSection;

import java.util.ArrayList;
import java.util.List;

/**
 * An adapter used to manage rendering the ArticleGroupSections and summaries
 * for the {@link ArticleGroupView}. An ArticleGroupView is as list of
 * ArticleGroups where each ArticleGroup consist of a section with a title and
 * a list of summaries which are associated with the ArticleGroup.
  */

public class ArticleGroupViewListAdapter extends SectionedBaseAdapter {

  private final Context context;
  private final ArticleSummaryClickListener clickListener;
  private final List<ArticleGroupSection> articleGroupSections = new ArrayList<ArticleGroupSection>();
  private LayoutInflater inflater;

  public ArticleGroupViewListAdapter(Context applicationContext,
                                     ArticleSummaryClickListener clickListener) {
    context = applicationContext;
    this.clickListener = clickListener;
    // A null context leaves inflater null, and inflating views then fails.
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
    ArticleGroupSection articleGroupSection =
        new ArticleGroupSection(context,
            sectionName.equals("") ? null : sectionName,
            null);
    articleGroupSections.add(articleGroupSection);
    return articleGroupSection;
  }

  /**
   * Create an empty {@link com.calnoria.core.toc.singleissue.grid.ArticleGroupSection}
   * with a name and a primary color.
   *
   * @param issueSection an {@link com.calnoria.services.model.issue.IssueSection} which contains a title and a primary color
   * @return the created section such that articles can be added to it.
   */
  public ArticleGroupSection createSection(IssueSection issueSection) {
    ArticleGroupSection articleGroupSection = new ArticleGroupSection(
        context,
        issueSection != null ? issueSection.getTitle() : null,
        getSectionPrimaryColor(issueSection));
    articleGroupSections.add(articleGroupSection);
    return articleGroupSection;
  }

  /**
   * @param issueSection the {@link com.calnoria.services.model.issue.IssueSection} that contains primaryColor
   * @return primaryColor of the {@link com.calnoria.services.model.issue.IssueSection}
   * if it's null a default is grabbed from resources.
   */
  private String getSectionPrimaryColor(IssueSection issueSection) {
    return issueSection != null && issueSection.getPrimaryColor() != null ? issueSection.getPrimaryColor() : context.getResources().getString(R.string.default_primary_color);
  }

  @Override
  public int getSectionCount() {
    return articleGroupSections.size();
  }

  @Override
  public int getCountForSection(int section) {
    ArticleGroupSection sectionData = articleGroupSections.get(section);
    return sectionData.getArticleCount();
  }

  @Override
  public Object getItem(int section, int position) {
    return articleGroupSections.get(section).getArticleCell(position);
  }

  @Override
  public long getItemId(int positionForSection, int position) {
    // Ids are only unique within a section.
    return position;
  }

  @Override
  public View getItemView(int section, int position, View convertView, final ViewGroup parent) {
    ArticleGroupListCell articleCell = (ArticleGroupListCell) getItem(section, position);

    ViewHolder viewHolder = ArticleCellHelper.createViewHolder(convertView, parent, articleCell, inflater, clickListener);
    applyTapState(viewHolder);
    // Alpha is reset on every bind because recycled views may have been faded elsewhere.
    viewHolder.getRoot().setAlpha(1f);
    return viewHolder.getRoot();
  }

  private void applyTapState(ViewHolder viewHolder) {
    if (viewHolder.getRoot() instanceof ViewGroup) {
      TapStateUtil.applyTapstateToClickables((ViewGroup) viewHolder.getRoot(), TapStateUtil.getDefaultTapStateFactory());
    }
  }

  @Override
  public View getSectionHeaderView(int section, View convertView,
                                   ViewGroup parent) {
    String sectionTitle = articleGroupSections.get(section).getSectionName();
    // A recycled view is reused as it is. The titled and untitled header types are not told apart,
    // so a placeholder View that comes back for a titled section is replaced by an inflated header.
    if (convertView == null
        || (sectionTitle != null && convertView.findViewById(R.id.section_title) == null)) {
      if (sectionTitle != null) {
        convertView = ArticleGroupViewListAdapter.inflateView(inflater, parent);
      } else {
        convertView = new View(context);
      }
    }
    if (sectionTitle != null) {
      populateSectionHeaderView(convertView, articleGroupSections.get(section));
    }
    return convertView;
  }

  private void populateSectionHeaderView(View convertView,
                                         ArticleGroupSection articleGroupSection) {
    TextView sectionTitle = (TextView) convertView
        .findViewById(R.id.section_title);
    sectionTitle.setText(articleGroupSection.getSectionName());
    View bottomLine = convertView.findViewById(R.id.section_bottomline);
    bottomLine.setBackgroundColor(articleGroupSection.getSectionColor());
  }

  private static View inflateView(LayoutInflater inflater, ViewGroup parent) {
    return inflater.inflate(R.layout.list_item_articlegroupview_section,
        parent, false);
  }

  @Override
  public int getItemViewTypeCount() {
    // Each cell's view type is the ordinal of its ArticleSummaryViewType, so reordering the enum
    // changes the type ids.
    return ArticleSummaryViewType.values().length;
  }

  @Override
  public int getItemViewType(int section, int position) {
    ArticleGroupListCell articleGroupListCell = articleGroupSections.get(section).getArticleCell(position);
    ArticleSummaryViewType articleSummaryViewType = articleGroupListCell.getViewType();
    return articleSummaryViewType.ordinal();
  }

  public ArticleGroupSection getArticleGroupSection(int section) {
    return this.articleGroupSections.get(section);
  }

  /**
   * Counts one row per section header plus one per cell, giving the flat list position. Returns 0
   * if the article is not found.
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

  /**
   * Throws if there are no sections.
   */
  public int getLastSectionHeight() {
    ArticleGroupSection lastSection =
        articleGroupSections.get(articleGroupSections.size() - 1);
    int lastSectionHeight = 0;
    for (int i = 0; i < lastSection.getArticleCount(); i++) {
      ArticleGroupListCell cell = lastSection.getArticleCell(i);
      int cellHeight = cell.getCalculatedHeight(context);
      lastSectionHeight += cellHeight;
    }
    return lastSectionHeight;
  }

  /**
   * Recursively looks through all views contained within
   * articleGroupView and returns the view with the specified ArticleID.
   *
   * @param articleId        the ArticleID for the view to be returned
   * @param articleGroupView the ViewGroup containing all visible ArticleSummaryView objects
   * @return the view tagged with the specified ArticleID, or null if none is found
   */
  public static View getSelectedArticleView(String articleId, ViewGroup articleGroupView) {
    View v = null;
    for (int i = 0; i < articleGroupView.getChildCount(); ++i) {
      v = articleGroupView.getChildAt(i);
      String articleIdTag = (String) v.getTag(R.integer.article_id);
      if (articleIdTag != null && articleIdTag.equals(articleId)) {
        return v;
      } else if (v instanceof ViewGroup) {
        v = getSelectedArticleView(articleId, (ViewGroup) v);
        if (v != null) return v;
      }
    }

    return null;
  }
}
