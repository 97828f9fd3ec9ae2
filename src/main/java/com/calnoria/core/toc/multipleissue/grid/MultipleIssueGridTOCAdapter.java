/*
 * Drives a vertical pager of issues. Each section is one issue of the publication, shown as an
 * OverscrollListView whose rows come from the adapter held by that issue's PublicationWrapper. The
 * constructor gives every wrapper a loading adapter, and the wrapper's setters let an
 * IssueResponse and another adapter replace that state. Section row counts stay 0 until a response
 * is stored. Each footer shows the next issue's title and color, and initHeaderFooter colors the
 * overscroll header from the current summary and the footer from the next one.
 */
package com.calnoria.core.toc.multipleissue.grid;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.calnoria.core.R;
import com.calnoria.core.common.views.IvyTextView;
import com.calnoria.core.verticallistpagerview.ListviewPagerBaseAdapter;
import com.calnoria.core.verticallistpagerview.OverscrollFooter;
import com.calnoria.core.verticallistpagerview.OverscrollHeader;
import com.calnoria.core.verticallistpagerview.VLPOffsetTranslator;
import com.calnoria.core.verticallistpagerview.VerticalListViewPager;
import com.calnoria.services.implementations.responses.IssueResponse;
import com.calnoria.services.model.Publication;
import com.calnoria.services.model.issue.IssueSummary;

import java.util.ArrayList;
import java.util.List;

import no.velmetia.overscroll.OverscrollListView;

public class MultipleIssueGridTOCAdapter extends ListviewPagerBaseAdapter {

    /**
     * One wrapper per issue, in the order getIssues() returned them, so the section index equals
     * the list index.
     */
    private List<PublicationWrapper> dataSource = new ArrayList<>();

    public MultipleIssueGridTOCAdapter(Publication publication, String loadingString, float footerHeight) {
        for (IssueSummary issue : publication.getIssues()) {
            // The loading text is loadingString followed directly by the title, so "Loading " and
            // "Spring" give "Loading Spring".
            dataSource.add(new PublicationWrapper(issue).setAdapter(new MultipleIssueGridTOCLoadingAdapter(loadingString + issue.getTitle())));
        }
    }

    @Override
    public Object getItem(int i) {
        return dataSource.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public int getSectionCount() {
        return dataSource.size();
    }

    @Override
    public int getCountForSection(int section) {
        // Returns 0 while the wrapper has no IssueResponse, and otherwise the article count of
        // that response's issue.
        return getSectionIssueResponse(section) == null ? 0 : getSectionIssueResponse(section).getIssue().getArticles().size();
    }

    private IssueResponse getSectionIssueResponse(int section) {
        return dataSource.get(section).getIssueResponse();
    }

    /**
     * The suppression covers the deprecated Resources.getColor(int) call below.
     */
    @SuppressWarnings("deprecation")
    @Override
    public OverscrollListView getItemView(int section, int i, OverscrollListView itemView, ViewGroup viewGroup) {
        // Setup runs only for a new view. A recycled view keeps the footer and header it was built
        // with, and only its adapter is replaced below.
        if (itemView == null) {

            itemView = new OverscrollListView(viewGroup.getContext());
            // Both sizes are dp values scaled by density. The divider is -1 dp cast to int, so
            // density 2.0 gives -2 and density 1.5 gives -1, because the cast truncates toward
            // zero.
            itemView.setMaxOverscrollBounds(VerticalListViewPager.MAX_OVERSCROLL_DISTANCE * viewGroup.getContext().getResources().getDisplayMetrics().density);
            itemView.setDividerHeight((int) (-1 * viewGroup.getContext().getResources().getDisplayMetrics().density));
            // The cast needs the parent to be a VerticalListViewPager, or it throws
            // ClassCastException.
            itemView.setOverscrollTranslator(new VLPOffsetTranslator((VerticalListViewPager)viewGroup));
            itemView.addFooterView(getSectionFooterView(section, null, viewGroup));
            itemView.setBackgroundColor(viewGroup.getContext().getResources().getColor(R.color.fragment_background_light));
            itemView.setSelector(new ColorDrawable(0));
            itemView.addHeaderView(createSpacingHeaderView(viewGroup.getContext()));
        }
        // Set on every call, so a wrapper whose adapter was replaced shows its new rows the next
        // time this section's view is requested.
        itemView.setAdapter(dataSource.get(section).getGroupViewListAdapter());
        return itemView;
    }

    /**
     * Builds an empty, full-width view one pixel tall that serves as a spacing header.
     */
    private View createSpacingHeaderView(Context c) {
        View headerSpace = new View(c);
        final AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1);
        headerSpace.setLayoutParams(params);
        return headerSpace;
    }

    @Override
    public View getSectionFooterView(int section, View footerView, ViewGroup viewGroup) {
    // The last section has no following issue, so its footer is hidden rather than filled
    // from section+1.
    if(isAtLastSection(section, footerView)){
        if(footerView == null){
            footerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_articlegroupview_section, null, false);
        }
        footerView.setVisibility(View.GONE);
    }else{
        footerView = initFooter(section, footerView, viewGroup);
    }
        // Both branches reach here, so even the hidden last footer gets the listener. A tap runs
        // the pager's bottom bounce.
        footerView.setOnClickListener(getBottomClickListener((VerticalListViewPager)viewGroup));
        return footerView;
    }

    @Override
    public void initHeaderFooter(int section, OverscrollFooter footer, OverscrollHeader header){
        // With no next issue the footer colors are left untouched. With 3 sections, section 2
        // colors only the header.
        if(section + 1 < dataSource.size()){
            IssueSummary nextSummary = dataSource.get(section + 1).getIssueSummary();
            footer.setArrowColor(nextSummary.getPrimaryColor());
            footer.setBackgroundColor(nextSummary.getSecondaryColor());
        }
        IssueSummary summary = dataSource.get(section).getIssueSummary();
        header.setArrowColor(summary.getPrimaryColor());
        header.setBackgroundColor(summary.getSecondaryColor());
    }

    private View.OnClickListener getBottomClickListener(final VerticalListViewPager parent){
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parent.bounceBottomAnim();
            }
        };
    }

    // The footer shows the title of the following issue.
    private View initFooter(int section, View footerView, ViewGroup viewGroup) {
        // A null footerView is inflated fresh. Otherwise the passed view is refilled in place.
        if(footerView == null){
            footerView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_articlegroupview_section, null, false);
        }
        // Requires that section is not the last one, or section+1 is out of range.
        // getSectionFooterView ensures this.
        IssueSummary summary = dataSource.get(section+1).getIssueSummary();
        IvyTextView sectionTitleTV = (IvyTextView) footerView.findViewById(R.id.section_title);
        sectionTitleTV.setText(summary.getTitle());
        // A reused footer may have been hidden as the last section's footer, so it is shown again.
        if(footerView.getVisibility() != View.VISIBLE){
            footerView.setVisibility(View.VISIBLE);
        }
        View bottomline = footerView.findViewById(R.id.section_bottomline);
        // Color.parseColor throws IllegalArgumentException if the primary color string is not a
        // color format it accepts.
        bottomline.setBackgroundColor(Color.parseColor(summary.getPrimaryColor()));
        return footerView;
    }

    private boolean isAtLastSection(int section, View footerView) {
        // True only for section == count - 1, such as section 4 of 5. footerView does not affect
        // the result.
        return section == getSectionCount() - 1;
    }

    public class PublicationWrapper {
        public LoadingState getLoadingState() {
            return loadingState;
        }

        public void setLoadingState(LoadingState loadingState) {
            this.loadingState = loadingState;
        }

        /**
         * New wrappers start NOT_LOADED. This adapter only stores the state and never reads or
         * changes it itself.
         */
        private LoadingState loadingState = LoadingState.NOT_LOADED;
        IssueSummary issueSummary;
        IssueResponse issueResponse;
        BaseAdapter adapter;

        PublicationWrapper(IssueSummary summary) {
            this.issueSummary = summary;
        }

        public IssueSummary getIssueSummary() {
            return issueSummary;
        }

        public IssueResponse getIssueResponse() {
            return issueResponse;
        }

        public void setIssueResponse(IssueResponse issueResponse) {
            this.issueResponse = issueResponse;
        }

        public BaseAdapter getGroupViewListAdapter() {
            return adapter;
        }

        /**
         * Returns this so construction and adapter assignment can be chained, as the outer
         * constructor does.
         */
        public PublicationWrapper setAdapter(BaseAdapter articleFeedListAdapter) {
            this.adapter = articleFeedListAdapter;
            return this;
        }

    }

    public enum LoadingState {
        NOT_LOADED,
        LOAD_IN_PROGRESS,
        LOAD_DONE
    }
}
