/*
 * Home-screen issue holder with the tutorial ring. It inflates its own layout, and it suppresses
 * the header, the subheader and subheader clicks through empty overrides. Construction only goes
 * through the factories, which tag the root with the holder.
 */
package com.calnoria.core.issuegroup.viewholder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.calnoria.core.R;
import com.calnoria.services.model.issue.IssueSummary;

public class IssueViewHolderHomeScreen extends IssueViewHolderTutorialAttentionGrabber {

	public static IssueViewHolderHomeScreen create(ViewGroup parent) {
		// The item layout is inflated into the given parent.
		View root = ViewGroup.inflate(parent.getContext(), R.layout.fragment_issuegroupview_home_item, parent);
		IssueViewHolderHomeScreen vh = new IssueViewHolderHomeScreen(root);
		root.setTag(vh);
		return vh;
	}
	
	public static IssueViewHolderHomeScreen create(View root) {
		IssueViewHolderHomeScreen vh = new IssueViewHolderHomeScreen(root);
		root.setTag(vh);
		return vh;
	}

	private IssueViewHolderHomeScreen(View root) {
		super(root);
	}
	
	/**
	 * Empty overrides leave home-screen items without header text, subheader text or a subheader
	 * click listener.
	 */
	@Override
	public void publishTextFields(IssueSummary issueSummary, Context context) {
	}
	
	@Override
	public void printSubHeader(int stringId, int numArticles) {
	}
	
	@Override
	public void setSubHeaderClickListener(View.OnClickListener onClickListener) {
	}


}
