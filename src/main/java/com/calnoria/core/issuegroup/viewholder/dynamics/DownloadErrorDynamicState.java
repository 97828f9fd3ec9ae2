/*
 * Shows a failed download on an issue row: failed progress visuals, an error icon, the darkening
 * circle and a failure sub-header whose click asks the offline service to reload the issue.
 * BaseDynamic switches to this state on a FAILED status and keeps it on repeated FAILED emissions.
 */
package com.calnoria.core.issuegroup.viewholder.dynamics;

import android.view.View;

import com.calnoria.core.R;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolder;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.issue.IssueSummary;

/**
 * When A download fails, this state is set on the viewholder.
 * Users should see the failed progress visuals, an error icon and a 'download failed'
 * Sub-header; clicking the sub-header retries the download.
 */

public class DownloadErrorDynamicState extends BaseDynamic {
    @Override
    public void apply(final IssueSummary summary, final IssueViewHolder vh) {
        super.apply(summary, vh);
        vh.setProgressBarVisualsToFailed();
        vh.showErrorIcon();
        vh.showDarkenCircle();

        vh.printSubHeader(R.plurals.articles_download_failed, summary.getNumArticles());

        setToRetryDownloadOnSubHeaderClick(summary, vh);

    }

    private void setToRetryDownloadOnSubHeaderClick(final IssueSummary summary, final IssueViewHolder vh) {
        vh.setSubHeaderClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                ServiceFactory.getOfflineService().reloadOffline(summary.getPublicationId(), summary.getIssueId());
            }
        });
    }

    @Override
    public void cancelDynamic(IssueViewHolder vh) {
        super.cancelDynamic(vh);
        vh.setProgressBarVisualsToDownloading();
        // Clearing the listener stops the sub-header from retrying this issue once another state
        // owns the holder; the bar visuals are put back to downloading first.
        vh.setSubHeaderClickListener(null);
    }

    @Override protected void onProgressUpdate(final IssueSummary summary, final IssueViewHolder vh, final Float percentFloat) {
        // super stores the percent for a later cancel state, and the view updates are posted to
        // the row's root view so they run on its UI thread queue.
        super.onProgressUpdate(summary, vh, percentFloat);
        vh.getRoot().post(new Runnable() {
            @Override
            public void run() {
                vh.printProgressText(percentFloat.intValue());
                vh.printProgressBar(percentFloat.intValue());
            }
        });
    }

}
