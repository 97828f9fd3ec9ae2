package com.calnoria.core.issuegroup.viewholder.dynamics;

import com.calnoria.core.R;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolder;
import com.calnoria.services.model.issue.IssueSummary;

/**
 * The state of an issue, when the issue is currently being downloaded.
 * Progress is updated - progress circles, etc.
 * <p/>
 * BaseDynamic will handle both Status updates and Progress updates for this DynamicState.
 * <p/>
 * On Progress Update get NEW percent
 * <p/>
 * Set progress text on the viewholder
 * And set the progress bar percent.
 */
public class Downloading extends BaseDynamic {
    /**
     * Starts at 0 for each new instance, so a fresh Downloading state first shows 0% until a
     * progress update arrives.
     */
    private int progressPercent;

    @Override
    public void apply(IssueSummary issueSummary, IssueViewHolder vh) {
        super.apply(issueSummary, vh);

        vh.setProgressBarVisualsToDownloading();
        vh.printProgressText(progressPercent);
        vh.printProgressBar(progressPercent);
        vh.showFavouriteStar();
        vh.showDarkenCircle();

        int numArticles = issueSummary.getNumArticles();
        vh.printSubHeader(R.plurals.articles_downloading, numArticles);
    }

    @Override
    public void cancelDynamic(IssueViewHolder vh) {
        super.cancelDynamic(vh);
    }

    /**
     * Downloading updates after the progress of a download has updated lazily from OfflineIssueStatus
     * Set's progressText and progressBar percent
     *
     */
    @Override protected void onProgressUpdate(final IssueSummary summary, final IssueViewHolder vh, final Float percentFloat) {
        super.onProgressUpdate(summary, vh, percentFloat);
        // Stored in a field so that a later apply() on this instance redraws the latest value.
        progressPercent = percentFloat.intValue();
        // Posted to the root view so the redraw runs on the view's thread.
        vh.getRoot().post(new Runnable() {
            @Override
            public void run() {
                vh.printProgressText(progressPercent);
                vh.printProgressBar(progressPercent);
            }
        });
    }
}
