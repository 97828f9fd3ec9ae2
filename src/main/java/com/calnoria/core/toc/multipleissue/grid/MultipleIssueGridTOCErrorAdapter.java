/*
 * List adapter with one fixed row: an error panel whose refresh button calls the listener passed
 * at construction. The panel takes the parent's full height, so it fills the list.
 */
package com.calnoria.core.toc.multipleissue.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.calnoria.core.R;

public class MultipleIssueGridTOCErrorAdapter extends BaseAdapter {

    private String loadingText;
    private View.OnClickListener onReloadClick;
    private float footerHeight;

    public MultipleIssueGridTOCErrorAdapter(String errorText, float footerHeight, View.OnClickListener onReloadClick) {
        this.loadingText = loadingText;
        this.footerHeight = footerHeight;
        this.onReloadClick = onReloadClick;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int i) {
        // The single row has no backing data, so the item is null and the id is 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new view is inflated on each call, and the view passed in is not used.
        View errorView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_error_layout, null, false);
        errorView.findViewById(R.id.error_layout).setVisibility(View.VISIBLE);
        // Uses the parent's current height, which is 0 if the parent has not been laid out yet.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewGroup.getHeight());
        errorView.setLayoutParams(layoutParams);
        errorView.findViewById(R.id.error_layout_refresh_button).setOnClickListener(onReloadClick);
        errorView.findViewById(R.id.error_layout_refresh_button).setVisibility(View.VISIBLE);
        return errorView;
    }
}
