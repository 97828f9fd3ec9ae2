/*
 * Builds one list row that holds a given number of equally wide article summary columns. init
 * inflates the row, fixes its width, and splits the remaining space evenly after the row's
 * horizontal padding and the gaps between columns. It then inflates each column and adds spacer
 * views between them. Each ArticleSummaryColumnViews finds its child views and sizes the image to
 * 16:9 and the text views to the column width. The getters return null until init has run.
 */
package com.calnoria.core.toc.singleissue.grid.viewholders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calnoria.core.R;
import com.calnoria.core.common.views.IvyTextView;
import com.calnoria.core.toc.singleissue.grid.beautifiers.BeautyHelp;

import java.util.ArrayList;
import java.util.List;

import no.velmetia.rximageview.RxImageView;

public class SummaryColumns {
	private LinearLayout root;
	private List<ArticleSummaryColumnViews> columnViews;
	private int spacingBetweenColumns;
	private int widthPerColumn;

	public LinearLayout getRoot() {
		return root;
	}

	public List<ArticleSummaryColumnViews> getColumnViews() {
		return columnViews;
	}

	/**
	 * nrOfColums must be at least 1, because zero makes the integer division below throw
	 * ArithmeticException.
	 */
	public void init(int nrOfColums, int width, Context ctx) {
		this.columnViews = new ArrayList<ArticleSummaryColumnViews>();
		LayoutInflater inflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The row is inflated without a parent, so its width is set explicitly just below with
		// AbsListView params.
		root = (LinearLayout) inflater.inflate(R.layout.list_item_articlegroupview_column, null, false);

		AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(width, AbsListView.LayoutParams.WRAP_CONTENT);
		root.setLayoutParams(layoutParams);


		spacingBetweenColumns = ctx.getResources().getDimensionPixelSize(R.dimen.articlegroupview_column_spacing);

		// For example, width 1000, padding 40, spacing 20 and 3 columns give 1000 - 40 - 40 = 920.
		float widthForColumns = width - BeautyHelp.getWidthPaddingOfView(root) - ((nrOfColums-1) * spacingBetweenColumns);
		// The cast applies before the division, so this is integer division and the remainder is
		// dropped: 920 / 3 = 306, which leaves 2 px unused.
		widthPerColumn = (int) widthForColumns / nrOfColums;

		// A spacer goes before every column except the first, so n columns get n - 1 spacers,
		// which matches the n - 1 gaps subtracted above.
		for (int i = 0; i < nrOfColums; i++) {
			if (i!=0) {
				//Dont add spacing before the first column
				root.addView(createPaddingViewBetweenColumns(ctx));
			}
			ArticleSummaryColumnViews columnViews = createArticleSummaryColumn(ctx, widthPerColumn);
			// The local variable shadows the field, so this. is needed to add to the list instead
			// of the local.
			this.columnViews.add(columnViews);
			root.addView(columnViews.root);
		}
	}

	public int getWidthPerColumn() {
		return widthPerColumn;
	}

	private RelativeLayout inflateColumn(Context ctx) {
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Each call inflates a fresh item layout; its root must be a RelativeLayout, or the cast
		// throws ClassCastException.
		View view = inflater.inflate(R.layout.list_item_articlegroupview_column_item, null, false);
		return (RelativeLayout) view;
	}

	private FrameLayout createPaddingViewBetweenColumns(Context ctx) {
		FrameLayout padding = new FrameLayout(ctx);
		// This reads spacingBetweenColumns, so it works only after init has set that value.
		padding.setLayoutParams(new LinearLayout.LayoutParams(spacingBetweenColumns, ViewGroup.LayoutParams.WRAP_CONTENT));
		return padding;
	}

	private ArticleSummaryColumnViews createArticleSummaryColumn(Context ctx, int width) {
		return new ArticleSummaryColumnViews(inflateColumn(ctx), width);
	}

	/**
	 * Holds one column's root and the summary views found inside it.
	 */
	public static class ArticleSummaryColumnViews {
		public RelativeLayout root;
		public ArticleSummaryViews summaryViews;

		public ArticleSummaryColumnViews(RelativeLayout root, int width) {
			super();
			this.root = root;
			findViews(root);
			// This must run after findViews, because setLayoutParams reads summaryViews.
			setLayoutParams(width);
		}

		private void findViews(ViewGroup root) {
			summaryViews = new ArticleSummaryViews(
					(ViewGroup) root.findViewById(R.id.article_summary_box),
					(RxImageView) root.findViewById(R.id.article_summary_image),
					(IvyTextView) root.findViewById(R.id.article_summary_runninghead),
					(LinearLayout) root.findViewById(R.id.article_summary_text_frame),
					(IvyTextView) root.findViewById(R.id.article_summary_quotesource),
					(IvyTextView) root.findViewById(R.id.article_summary_headline),
					(IvyTextView) root.findViewById(R.id.article_summary_ingress),
					(ImageView) root.findViewById(R.id.article_summary_badge_video)
			);
		}

		private void setLayoutParams(int width) {
			root.setLayoutParams(new RelativeLayout.LayoutParams(width, RelativeLayout.LayoutParams.WRAP_CONTENT));

			int textFramePaddingWidth = summaryViews.getTextFrameView().getPaddingLeft() + summaryViews.getTextFrameView().getPaddingRight();
			int textFramePaddingHeight = summaryViews.getTextFrameView().getPaddingTop() + summaryViews.getTextFrameView().getPaddingBottom();

			//16:9 image
			float aspect = 1.7777778F;
			// For a 306 px column: 306 / 1.7777778 = 172.1, truncated to 172, and the headline
			// gets 86.
			int heightOfImage = (int)(width / aspect);
			int heightOfHeadline = heightOfImage/2;

			setLayoutHeight(summaryViews.getImageView(), heightOfImage);
			setLayoutHeight(summaryViews.getHeadlineView(), heightOfHeadline);
			// The headline and ingress lose the text frame's left and right padding so they fit
			// inside it, while the image spans the full column width.
			setLayoutWidth(summaryViews.getHeadlineView(), width - textFramePaddingWidth);
			setLayoutWidth(summaryViews.getImageView(), width);
			setLayoutWidth(summaryViews.getIngressView(), width - textFramePaddingWidth);
		}

		private void setLayoutHeight(View view, int height) {
			// Edits the view's existing params in place, which assumes the view already has params
			// from being inflated inside the column layout.
			view.getLayoutParams().height = height;
		}
		private void setLayoutWidth(View view, int width) {
			view.getLayoutParams().width = width;
		}
	}
}
