/*
 * Turns a list of summaries into issue rows for a ListView. setIssues wraps each summary with a
 * NotSetDynamic state, and getView binds the rows through IssueViewHolder instances, using the
 * tutorial-attention variant for the first row. When enabled, a row's remove-favorite callback
 * deletes that row from the list.
 */
package com.calnoria.core.issuegroup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calnoria.core.R;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolder;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolderTutorialAttentionGrabber;
import com.calnoria.core.issuegroup.viewholder.SummaryListViewItemData;
import com.calnoria.core.issuegroup.viewholder.dynamics.NotSetDynamic;
import com.calnoria.services.model.Summary;

import java.util.ArrayList;
import java.util.List;

public class IssueGroupViewListAdapter extends BaseAdapter {

    /**
     * Null until setIssues is called; getCount treats null as empty, and isLoaded reports whether
     * it is set.
     */
    private List<SummaryListViewItemData> issues;
    private LayoutInflater inflater;
    private Context context;
    private boolean removeItemOnDefavorite = false;

    public IssueGroupViewListAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    public boolean isLoaded() {
        return issues != null;
    }

    public void setRemoveItemOnDefavorite(boolean removeItemOnDefavorite) {
        this.removeItemOnDefavorite = removeItemOnDefavorite;
    }

    @Override
    public int getCount() {
        return issues == null ? 0 : issues.size();
    }

    @Override
    public Object getItem(int position) {
        return issues.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Two view types keep the first row's special holder from being recycled into other positions:
     * position 0 is type 0, and every other position is type 1.
     */
    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final IssueViewHolder issueViewHolder;
        if (convertView == null) {
            if (getItemViewType(position) == 0) {
                issueViewHolder = IssueViewHolderTutorialAttentionGrabber.create(inflater.inflate(R.layout.fragment_issuegroupview_listitem, null, false));
            } else {
                issueViewHolder = IssueViewHolder.create(inflater.inflate(R.layout.fragment_issuegroupview_listitem, null, false));
            }
        } else {
            // A recycled view is expected to carry its holder as its tag. The holder is the right
            // kind for this position because there are two view types.
            issueViewHolder = (IssueViewHolder) convertView.getTag();
        }
        SummaryListViewItemData issueSummary = issues.get(position);
        if (removeItemOnDefavorite) {
            // The listener captures this binding's position. notifyDataSetChanged rebinds the
            // rows, so the remaining rows get fresh listeners with their shifted positions.
            issueViewHolder.setRemoveFavoriteListener(new IssueViewHolder.RemoveFavoriteListener() {
                @Override
                public void removeFavorite() {
                    issues.remove(position);
                    notifyDataSetChanged();
                }
            });
        } else {
            // Cleared explicitly because a recycled holder may still carry a listener from an
            // earlier binding.
            issueViewHolder.setRemoveFavoriteListener(null);
        }
        issueViewHolder.populate(issueSummary, parent, context);
        return issueViewHolder.getRoot();
    }

    /**
     * Replaces the data with a new list and resets every item's dynamic state. It does not call
     * notifyDataSetChanged itself.
     */
    public void setIssues(List<? extends Summary> issues) {
        this.issues = new ArrayList<>();
        for (Summary sum : issues) {
            SummaryListViewItemData summaryListViewItemData = new SummaryListViewItemData(sum);
            summaryListViewItemData.dynamicState = new NotSetDynamic();
            this.issues.add(summaryListViewItemData);
        }
    }
}
