package com.calnoria.core.toc.multipleissue.grid;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calnoria.core.R;

/**
 * Single-row adapter shown while an issue loads: the loading view with the given text, as tall
 * as the list.
 */
public class MultipleIssueGridTOCLoadingAdapter extends BaseAdapter {

    private String loadingText;

    public MultipleIssueGridTOCLoadingAdapter(String loadingText) {
        this.loadingText = loadingText;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public Object getItem(int i) {
        // The single row stands for no real item.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A recycled row is kept, and only its text and height are set again.
        if (view == null) {
            // Inflated without a parent because the row's layout params are set below.
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.loading_content_view, null, false);
        }
        ((TextView) view.findViewById(R.id.loadingText)).setText(loadingText);
        // The row takes the parent's current height so the loading view fills the visible list.
        view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, viewGroup.getHeight()));
        return view;
    }
}
