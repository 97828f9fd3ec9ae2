/*
 * Binds an issue to a list item or detail view: it sets the cover image, title, click-to-open,
 * long-press menu and tap feedback, then hands the item to DynamicViewHolder. Its public print,
 * show and hide methods drive the progress bar, progress text, favourite star and darken circle.
 * Clicking opens the issue by sending a local broadcast. The long-press menu can favourite the
 * issue, which starts a download-starting state and marks the tutorial as done, or it can remove
 * the favourite or reload the issue.
 */
package com.calnoria.core.issuegroup.viewholder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calnoria.core.PopupMenu;
import com.calnoria.core.R;
import com.calnoria.core.common.utils.ImageCache;
import com.calnoria.core.common.utils.tapstate.TapStateUtil;
import com.calnoria.core.common.views.OfflineContextMenu;
import com.calnoria.core.issuegroup.FadeCircleView;
import com.calnoria.core.issuegroup.favtutorial.TutorialLogic;
import com.calnoria.core.issuegroup.viewholder.dynamics.BaseDynamic;
import com.calnoria.core.issuegroup.viewholder.dynamics.DownloadErrorDynamicState;
import com.calnoria.core.issuegroup.viewholder.dynamics.DownloadStartingDynamicState;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.image.Image;
import com.calnoria.services.model.image.ImageDimensions;
import com.calnoria.services.model.issue.IssueSummary;

import no.velmetia.rximageview.RxImageView;
import no.velmetia.rximageview.factories.ImageObservableFactory;
import no.velmetia.rximageview.loading.RotatingLoadingIndicator;

import rx.Observable;

public class IssueViewHolder extends DynamicViewHolder<IssueSummary> {

	protected FadeCircleView fadeCircle;
	protected RemoveFavoriteListener removeFavoriteListener;
	private ProgressBar progressBar;
	private RxImageView coverImage;
	private ImageView offlineStar;
	private TextView progressText;
	private TextView headerTextView;
	private TextView subheader;
	private View root;
	
	/**
	 * The holder is stored as the root's tag so it can be read back from the view.
	 */
	public static IssueViewHolder create(View root) {
		IssueViewHolder vh = new IssueViewHolder(root);
		root.setTag(vh);
		return vh;
	}
	public IssueViewHolder(View root) {
		this.root = root;
		fadeCircle = (FadeCircleView) root.findViewById(R.id.circle_fade);
		coverImage = (RxImageView) root.findViewById(R.id.issuegroupview_listitem_image);
		// Sets a rotating spinner while the cover loads and a reload icon for retrying.
		coverImage.setLoadingIndicator(new RotatingLoadingIndicator(root.getContext(), R.drawable.spinner_rotate_drawable));
		coverImage.setRefreshDrawable(R.drawable.sel_icon_reload);
		
		headerTextView = (TextView) root.findViewById(R.id.issuegroupview_listitem_header);
		subheader = (TextView) root.findViewById(R.id.issuegroupview_listitem_subheader);
		progressText = (TextView) root.findViewById(R.id.progressText);
		progressBar = (ProgressBar) root.findViewById(R.id.progressBar);
		offlineStar = (ImageView) root.findViewById(R.id.offline_star);
	}
	
	public void setRemoveFavoriteListener(RemoveFavoriteListener listener) {
		this.removeFavoriteListener = listener;
		
	}
	
	//List populating
	public void populate(SummaryListViewItemData summaryListViewItemData, int imageWidth, Context context) {
		// The summary must be an IssueSummary, or the cast throws.
		IssueSummary issueSummary = (IssueSummary)summaryListViewItemData.summary;
		setCoverImage(issueSummary, imageWidth);
		setupUiInteractions(issueSummary, context);
		publishTextFields(issueSummary, context);
		
		// Dynamics are applied last so the state can override the static fields just set.
		updateDynamics(root, (DynamicViewHolderData)summaryListViewItemData, issueSummary);
	}

	//Detail populating
	public void populate(SummaryListViewItemData summaryListViewItemData, View parent, Context context) {
		IssueSummary issueSummary = (IssueSummary)summaryListViewItemData.summary;
		// The cover width is derived from the parent view instead of passed in.
		setCoverImage(issueSummary, parent);
		setupUiInteractions(issueSummary, context);
		publishTextFields(issueSummary, context);
		
		updateDynamics(root, (DynamicViewHolderData)summaryListViewItemData, issueSummary);
	}

	public void printSubHeader(int stringId, int numArticles) {
		// The count is passed twice, once to pick the plural form and once as the format argument.
		subheader.setText(subheader.getResources().getQuantityString(stringId, numArticles, numArticles));
	}
	
	public void setSubHeaderClickListener(View.OnClickListener onClickListener) {
		subheader.setOnClickListener(onClickListener);
	}

	public void printProgressText(int progressPercent) {
		// For example 42 shows "42%". Alpha is reset to 1 because setProgressTextAlpha may have
		// faded the text.
		progressText.setText(progressPercent + "%");
		progressText.setVisibility(View.VISIBLE);
		progressText.setAlpha(1);
	}

	public void hideProgressText() {
		progressText.setVisibility(View.INVISIBLE);
	}

	public void hideProgressBar() {
		progressBar.setVisibility(View.INVISIBLE);
	}

	public void printProgressBar(final int progressPercent) {
		// Posted to the view, so the update runs later on the UI thread.
		progressBar.post(new Runnable() {
			
			@Override
			public void run() {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(progressPercent);
			}
		});
	}
	
	public void setProgressBarVisualsToFailed() {
		progressBar.setProgressDrawable( progressBar.getResources().getDrawable(R.drawable.download_progress_failed));
	}
	
	public void setProgressBarVisualsToDownloading () {
		progressBar.setProgressDrawable( progressBar.getResources().getDrawable(R.drawable.download_progress));
	}
	
	public void showFavouriteStar() { 
		// The static star frame replaces the drawable unless a favouriting animation is still
		// running, so that animation is not cut short.
		if (!(offlineStar.getDrawable() instanceof AnimationDrawable)){
			offlineStar.setImageResource(R.drawable.star0023);
		} else {
			AnimationDrawable animation = (AnimationDrawable) offlineStar.getDrawable();
			if (!animation.isRunning()){
				offlineStar.setImageResource(R.drawable.star0023);
			}
		}
		
		offlineStar.setVisibility(View.VISIBLE);
		
		// Scale is reset because scaleFavStar may have shrunk the star.
		offlineStar.setScaleX(1);
		offlineStar.setScaleY(1);
	}

	public void scaleFavStar(float scale) {
		offlineStar.setScaleX(scale);
		offlineStar.setScaleY(scale);
	}

	public void showErrorIcon() {
		offlineStar.setImageResource(R.drawable.favorite_error);
		offlineStar.setVisibility(View.VISIBLE);
		
		offlineStar.setScaleX(1);
		offlineStar.setScaleY(1);
	}

	public void showFavouritingAnimation() {
		offlineStar.setScaleX(1);
		offlineStar.setScaleY(1);
		
		offlineStar.setVisibility(View.VISIBLE);
		offlineStar.setImageResource(R.drawable.starred_anim);

		// Assumes the starred_anim resource loads as an AnimationDrawable.
		AnimationDrawable animation = (AnimationDrawable) offlineStar.getDrawable();
		animation.start();
	}

	public void hideFavouriteStar() {
		// GONE removes the star from layout, while the progress views use INVISIBLE and keep their
		// space.
		offlineStar.setVisibility(View.GONE);
	}

	public void hideDarkenCircle() {
		// 0 is the value used for hidden and 1 for fully shown.
		fadeCircle.updateDarkenCirlce(0);
	}

	public void updateDarkenCircle(float t) {
		fadeCircle.updateDarkenCirlce(t);
	}

	public void showDarkenCircle() {
		fadeCircle.updateDarkenCirlce(1);
	}

	public void setProgressTextAlpha(float alpha) {
		progressText.setAlpha(alpha);
	}

	/**
	 * Only the header is set here; subclasses override this to change it.
	 */
	public void publishTextFields(IssueSummary issueSummary, Context context) {
		headerTextView.setText(issueSummary.getTitle());
	}
	
	private void setupUiInteractions(IssueSummary issueSummary, Context context) {
		setToOpenIssueOnClick(issueSummary, context);
		root.setOnLongClickListener(showContextMenuOnLongClick(issueSummary));
		TapStateUtil.applyTapStateToView(root, TapStateUtil.getDefaultTapStateFactory().create());
	}

	private void setToOpenIssueOnClick(final IssueSummary issueSummary, final Context context) {
		root.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The broadcast carries the "article_group_view" target and a bundle with the
				// title, publication id and issue id.
				Intent intent = new Intent("ACTIVITY_SWITCH_INTENT");
				intent.putExtra("name", "article_group_view");
				Bundle params = new Bundle();
				params.putString("headerText", issueSummary.getTitle());
				params.putString("pubId", issueSummary.getPublicationId());
				params.putString("issueId", issueSummary.getId());
				intent.putExtra("params", params);

				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
			}
		});
	}
	
	private void setCoverImage(IssueSummary issueSummary, View parent) {
		// Usable width is the parent width minus root and image horizontal padding: 720 - 16 - 16
		// - 8 - 8 = 672.
		int imageWidth = parent.getWidth() 
				- root.getPaddingLeft() 
				- root.getPaddingRight() 
				- coverImage.getPaddingLeft() 
				- coverImage.getPaddingRight();
		setCoverImage(issueSummary, imageWidth);
	}
	
	private void setCoverImage(final IssueSummary issueSummary, int imageWidth) {
		// Height is three quarters of the width, divided first: 672 gives 168 * 3 = 504, while 10
		// gives 2 * 3 = 6.
		coverImage.setLayoutParams(new RelativeLayout.LayoutParams(imageWidth, (imageWidth / 4) * 3));
		final Image image = issueSummary.getCover();
		if (image != null) {
			// Loading waits for the next layout pass so the view has its size. The listener
			// removes itself so the image loads only once.
			coverImage.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, 
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					coverImage.removeOnLayoutChangeListener(this);
					// The image view supplies the maximum dimensions, and the service fetches a
					// bitmap of that size for this issue's cover.
					coverImage.loadImage(image.getIdentifier(), new ImageObservableFactory() {
						@Override
						public Observable<Bitmap> createImageObservable(String imageIdentifier, int maxWidth, int maxHeight) {
							return ServiceFactory.getImageService().getBitmapByImage(
									issueSummary.getPublicationId(), issueSummary.getIssueId(), image, new ImageDimensions(maxWidth, maxHeight));
						}
					}, new ImageCache());
				}
			});
		} else {
			// With no cover, a placeholder is shown instead.
			coverImage.loadNoImagePlaceholder();
		}
	}
	
	public interface RemoveFavoriteListener {
		public void removeFavorite();
	}
	
	/**
	 * No-op hooks that subclasses override to react to the menu opening or closing without a
	 * choice.
	 */
	protected void onPopupMenuShowing() { }
	protected void onPopupMenuNothingSelected() {}
	
	private View.OnLongClickListener showContextMenuOnLongClick(final IssueSummary issueSummary) {
		return new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				final String issueId = issueSummary.getId();
				final String publicationId = issueSummary.getPublicationId();
				onPopupMenuShowing();
				// An issue in the download-error state gets the menu variant with a reload option.
				if (getCurrentDynamic() instanceof DownloadErrorDynamicState) {
					PopupMenu.configureMenuForIssueWithReloadSymbol(publicationId, issueId);
				} else {
					PopupMenu.configureMenuForIssue(publicationId, issueId);
				}					
				PopupMenu.showMenu(new OfflineContextMenu.OfflineContextMenuListener() {
					@Override
					public void onFavouriteSelected() {
						// The download-starting state is shown before the favourite request. The
						// tutorial is marked done, with the confirmation requested.
						BaseDynamic dynamic = new DownloadStartingDynamicState();
						setNewDynamicState(issueSummary, dynamic);
						ServiceFactory.getFavouriteService().addFavorite(publicationId, issueId);
						TutorialLogic.setHasDisplayedTutorial(true);
					}
							
					@Override
					public void onShareSelected() {
					}
					
					@Override
					public void onRemoveFavouriteSelected() {
						ServiceFactory.getFavouriteService().removeFavorite(publicationId, issueId);
						// The star is hidden only if the service reports the issue as not
						// available offline.
						if (!(ServiceFactory.getFavouriteService().isAvailableOffline())) {
							hideFavouriteStar();
						}
						// Removing a favourite also clears a pending tutorial confirmation.
						if (TutorialLogic.shouldDisplayTutorialConfirmation()) {
							TutorialLogic.setHasDisplayedTutorialConfirmation();
						}
						if (removeFavoriteListener != null) {
							removeFavoriteListener.removeFavorite();
						}
					}
					
					@Override
					public void onReloadSelected() {
						ServiceFactory.getOfflineService().reloadOffline(publicationId, issueId);
					}

					@Override
					public void onNothingSelected() {
						onPopupMenuNothingSelected();
					}});
				// Returning true consumes the long click.
				return true;
			}
		};
	}

	public View getRoot() {
		return root;
	}

}
