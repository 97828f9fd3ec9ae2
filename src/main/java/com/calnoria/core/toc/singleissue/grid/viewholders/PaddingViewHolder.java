/*
 * Creates a blank list cell of fixed height that serves as vertical spacing and attaches a holder
 * to it as its tag. Its height comes from getHeight, so it scales with screen density.
 */
package com.calnoria.core.toc.singleissue.grid.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

public class PaddingViewHolder extends ViewHolder {
    private static final int PADDING_HEIGHT_DP = 15;

    protected PaddingViewHolder(View root) {
        super(root);
    }

    public static PaddingViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        View cellView = new View(inflater.getContext());
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(0, getHeight(inflater.getContext()));
        cellView.setLayoutParams(lp);
        return createViewHolderAndAttachToView(cellView);
    }

    private static PaddingViewHolder createViewHolderAndAttachToView(View cellView) {
        final PaddingViewHolder viewHolder = new PaddingViewHolder(cellView);
        cellView.setTag(viewHolder);
        return viewHolder;
    }

    /**
     * Converts PADDING_HEIGHT_DP to pixels with the screen density and truncates. For example,
     * density 2.0 gives 30 pixels and density 1.5 gives 22.
     */
    public static int getHeight(Context context) {
        return (int) (PADDING_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
    }
}
