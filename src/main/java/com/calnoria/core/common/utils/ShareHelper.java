/*
 * Shows a grid dialog of the apps that accept plain-text ACTION_SEND, and when one is tapped,
 * sends it the text chosen for that app through an explicit intent. share() must run first,
 * because it fills the target list, builds the adapter and creates the dialog that onItemClick
 * reads and dismisses. Targets whose package name contains "facebook" or "twitter" are dropped
 * unless a body was given for them. The optional listener receives the package name after the
 * intent is started.
 */
package com.calnoria.core.common.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.calnoria.core.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareHelper implements AdapterView.OnItemClickListener {

	private static final int MAX_SHARE_COLUMNS = 2;
	private final static String TAG = ShareHelper.class.getSimpleName();
	private Set<String> htmlActivitiesPackages;
	/**
	 * Holds the share targets after filtering; both the adapter and onItemClick read from it.
	 */
	private List<ResolveInfo> plainTextActivities;
	private final Activity activity;
	private final CharSequence subject;
	private final CharSequence textbody;
	private final CharSequence twitterBody;
	private final CharSequence facebookBody;
	private final OnSharedListener onSharedListener;
	private LayoutInflater inflater;
	private ShareIntentAdapter adapter;
	private Dialog dialog;

	public ShareHelper(final Activity activity, final CharSequence subject,
			final CharSequence textbody, final CharSequence twitterBody,
			final CharSequence facebookBody,
			final OnSharedListener onSharedListener) {
		super();
		this.activity = activity;
		this.subject = subject;
		this.textbody = textbody;
		this.twitterBody = twitterBody;
		this.facebookBody = facebookBody;
		this.onSharedListener = onSharedListener;
	}

	public void share() {
		inflater = LayoutInflater.from(activity);
		final Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// Determine which activities can handle sending plain text...
		sendIntent.setType("text/plain");
		plainTextActivities = activity.getPackageManager().queryIntentActivities(
				sendIntent, 0);
		// With no plain-text handler, nothing is built or shown and the method simply returns.
		if (plainTextActivities.size() > 0) {
			// At least one can send plain text. Now check who can send HTML.
			htmlActivitiesPackages = new HashSet<String>();
			sendIntent.setType("text/html");
			final List<ResolveInfo> htmlActivities = activity
					.getPackageManager().queryIntentActivities(sendIntent, 0);
			for (final ResolveInfo resolveInfo : htmlActivities) {
				htmlActivitiesPackages.add(resolveInfo.activityInfo.packageName);
			}
			// Filtering happens before the adapter is created, so grid positions match the list
			// that onItemClick indexes.
			plainTextActivities = removeShareActivitiesWeHaveNoDataFor(plainTextActivities);
			adapter = new ShareIntentAdapter();
			final View chooserView = inflater.inflate(R.layout.dialog_share_us_chooser, null);
			final GridView mGrid = (GridView) chooserView.findViewById(R.id.resolver_grid);
			mGrid.setAdapter(adapter);
			mGrid.setOnItemClickListener(this);
			// At most two columns, fewer when there are fewer targets: three targets give two
			// columns, one target gives one.
			mGrid.setNumColumns(Math.min(plainTextActivities.size(), MAX_SHARE_COLUMNS));
			final AlertDialog.Builder builder;
			// The themed builder constructor exists only from API level 11, so older devices get
			// the default theme.
			if (Build.VERSION.SDK_INT >= 11) {
				builder = new AlertDialog.Builder(
						activity,AlertDialog.THEME_HOLO_LIGHT);
			}else{
				builder = new AlertDialog.Builder(
						activity);
			}
			builder.setTitle(R.string.share_dialog_heading);
			builder.setView(chooserView);
			dialog = builder.create();
			dialog.show();
		}
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int position,
			final long id) {
		// The intent names this target's package and class, so it goes straight to the tapped app
		// without a second chooser.
		final ResolveInfo info = adapter.getItem(position);
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TITLE, "");
		// Title and subject default to empty strings, and only the mail branch replaces the
		// subject.
		intent.putExtra(Intent.EXTRA_SUBJECT, "");
		// Order matters: mail packages are checked first, then the facebook and twitter
		// substrings, and anything else gets textbody.
		if (isMailApp(info)) {
			// Mail apps receive textbody as their text, together with the subject.
			intent.putExtra(Intent.EXTRA_TEXT, textbody);
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		} else if (isFacebookApp(info)) {
			intent.putExtra(Intent.EXTRA_TEXT, facebookBody);
		} else if (isTwitterApp(info)) {
			intent.putExtra(Intent.EXTRA_TEXT, twitterBody);
		} else {
			intent.putExtra(Intent.EXTRA_TEXT, textbody);
		}
		Log.d(TAG, info.activityInfo.packageName);
		activity.startActivity(intent);
		// Uses the dialog created by share(), so a click can only be handled after share() has
		// built it.
		dialog.dismiss();
		if (onSharedListener != null) {
			onSharedListener.onShared(info.activityInfo.packageName);
		}
	}

	/**
	 * @return true if the activity will send an subject
	 */
	private boolean isMailApp(final ResolveInfo info) {
		final String packageName = info.activityInfo.packageName;

		// Exact package-name matches only, so an unlisted mail client falls through to the last
		// branch and gets textbody without a subject.
		return packageName.equals("com.google.android.gm") // gmail
				|| packageName.equals("com.android.email")
				|| packageName.equals("com.google.android.apps.inbox")
				|| packageName.equals("org.kman.AquaMail")
				|| packageName.equals("com.google.android.email")
				|| packageName.equals("com.htc.android.mail")
				|| packageName.equals("com.sony.nfx.app.email")
				|| packageName.equals("com.lge.email")
				|| packageName.equals("com.yahoo.mobile.client.android.mail");
	}

	private boolean isFacebookApp(final ResolveInfo info) {
		final String packageName = info.activityInfo.packageName;
		// Substring match anywhere in the package name. A package containing both "facebook" and
		// "twitter" is treated as facebook, since that check runs first in both callers.
		return packageName.contains("facebook");
	}

	private boolean isTwitterApp(final ResolveInfo info) {
		final String packageName = info.activityInfo.packageName;
		return packageName.contains("twitter");
	}

	// Facebook and Twitter targets without a matching body are not shown
	List<ResolveInfo> removeShareActivitiesWeHaveNoDataFor(final List<ResolveInfo> shareActivities) {
		// Builds a new list instead of removing items in place, and keeps every other target in
		// its original order.
		final List<ResolveInfo> result = new ArrayList<ResolveInfo>();
		for (final ResolveInfo info : shareActivities) {
			if (isFacebookApp(info)) {
				if (facebookBody != null) {
					result.add(info);
				}
			} else if (isTwitterApp(info)) {
				if (twitterBody != null) {
					result.add(info);
				}
			} else {
				result.add(info);
			}
		}
		return result;
	}

	public static interface OnSharedListener {
		public void onShared(String packageName);
	}

	public class ShareIntentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Returns 0 before share() has filled the list, so an adapter with no list reports no
			// rows.
			return plainTextActivities != null ? plainTextActivities.size() : 0;
		}

		@Override
		public ResolveInfo getItem(final int position) {
			return plainTextActivities.get(position);
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@Override
		public View getView(final int position, final View convertView, final ViewGroup parent) {
			View view;
			// Reuses a recycled cell when the grid offers one and inflates a new one otherwise;
			// either way it is rebound to the target at this position.
			if (convertView == null) {
				view = inflater.inflate(R.layout.griditem_share_us, parent,
						false);
			} else {
				view = convertView;
			}
			bindView(view, plainTextActivities.get(position));
			return view;
		}

		private void bindView(final View view, final ResolveInfo info) {
			final TextView text = ((TextView) view.findViewById(android.R.id.text1));
			final ImageView icon = ((ImageView) view.findViewById(android.R.id.icon));
			// Label and icon come from the target's application, not its activity, so two share
			// activities of one app look the same.
			text.setText(info.activityInfo.applicationInfo.loadLabel(activity.getPackageManager())
					.toString());
			icon.setImageDrawable(info.activityInfo.applicationInfo.loadIcon(activity
					.getPackageManager()));
		}
	}
}
