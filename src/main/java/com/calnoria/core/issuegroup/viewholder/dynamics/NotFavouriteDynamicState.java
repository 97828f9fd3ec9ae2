package com.calnoria.core.issuegroup.viewholder.dynamics;

import com.calnoria.core.R;
import com.calnoria.core.issuegroup.viewholder.IssueViewHolder;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.issue.IssueSummary;

/**
 * The Dynamic state when a {@link IssueSummary} is not being downloaded for offline use.
 * Applies all relevant view logic to the IssueViewHolder.
 */
public class NotFavouriteDynamicState extends BaseDynamic {

    @Override public void apply(IssueSummary summary, IssueViewHolder vh) {
        super.apply(summary, vh);
        vh.hideDarkenCircle();
        vh.hideProgressText();

        // An idle issue shows no bar, no text and no darkened circle.
        vh.hideProgressBar();

        // The star reflects the favourite service at the moment apply() runs and is not updated
        // afterwards.
        boolean isFavourited =
                ServiceFactory.getFavouriteService().isFavorite(summary.getPublicationId(), summary.getIssueId());
        if (isFavourited) {
            vh.showFavouriteStar();
        } else {

            vh.hideFavouriteStar();
        }

        vh.printSubHeader(R.plurals.articles, summary.getNumArticles());
    }

    @Override
    public void cancelDynamic(IssueViewHolder vh) {
        super.cancelDynamic(vh);
        // Todo Shouldn't have to unsubscribe here
        // NotFavouriteDynamicState should just let go off the subscription to the Base Class.
        // Only for old dynamics.
    }

}
