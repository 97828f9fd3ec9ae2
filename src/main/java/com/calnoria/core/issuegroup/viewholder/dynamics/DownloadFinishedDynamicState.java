/*
 * Paints the finished row: a full progress bar in downloading visuals, the favourite star and a
 * downloaded sub-header, with the progress text and circle hidden. It is reached on COMPLETED from
 * any state except Downloading, or when the finishing animation ends.
 */
package com.calnoria.core.issuegroup.viewholder.dynamics;

import com.calnoria.core.R;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolder;
import com.calnoria.services.model.issue.IssueSummary;

/**
 * Dynamic state for when the download *has finished*
 */
public class DownloadFinishedDynamicState extends BaseDynamic {

    @Override
    public void apply(IssueSummary summary, IssueViewHolder vh) {
        super.apply(summary, vh);
        vh.setProgressBarVisualsToDownloading();
        vh.printProgressBar(100);
        vh.showFavouriteStar();
        vh.printSubHeader(R.plurals.articles_downloaded, summary.getNumArticles());
        vh.hideProgressText();
        vh.hideDarkenCircle();

    }

    @Override
    public void cancelDynamic(IssueViewHolder vh) {
        super.cancelDynamic(vh);
    }
}
