package com.calnoria.core.issuegroup.viewholder.dynamics;

import com.calnoria.core.issuegroup.viewholder.IssueViewHolder;
import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.interfaces.OfflineService;
import com.calnoria.services.model.issue.IssueSummary;
import com.calnoria.services.model.offline.OfflineIssue;
import com.calnoria.services.model.offline.OfflineIssueStatus;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import rx.subscriptions.Subscriptions;

/**
 * Base implementation of {@link DynamicState} for {@link IssueSummary}.
 * Subscribes to the {@link OfflineService} and handles the status and progress
 * updates of each {@link OfflineIssueStatus} emitted on the Observable given by the {@link OfflineService}.
 * <p/>
 * Status of the subscriptions are as follows:
 * When an OfflineIssueStatus is emitted, We subcribe to it's Status and it's Progress update.
 * <p/>
 * A status update typically means the update state is changed.
 * </p>
 * A progress update will call {@link #onProgressUpdate(IssueSummary, IssueViewHolder, Float)}
 * and will not change the dynamic state.
 */
public class BaseDynamic implements DynamicState<IssueSummary, IssueViewHolder> {
    /**
     * Tag for log output; not referenced by the code in this class.
     */
    private static String LOG_TAG = BaseDynamic.class.getSimpleName();

    /**
     * All three subscriptions start as the shared empty subscription so the unsubscribe helpers
     * can skip them, and subscriptionCount is only decremented for subscriptions that were really
     * made.
     */
    private Subscription offlineSubscription = Subscriptions.empty();
    private Subscription statusSubscription = Subscriptions.empty();
    private Subscription progressSubscription = Subscriptions.empty();
    /**
     * Static count of live subscriptions across every instance, incremented on each subscribe and
     * decremented on each unsubscribe of a non-empty subscription.
     */
    public static int subscriptionCount = 0;
    /**
     * Last progress value seen, in whole percent; handed to DownloadCancelDynamicState so the
     * cancel animation starts from the current fill.
     */
    private int percent = 0;
    String issueIdHolder = "";

    /**
     * Releases the offline, status and progress subscriptions without touching any view. Safe to
     * call repeatedly because each helper nulls its field after unsubscribing.
     */
    @Override public void cancelDynamic() {
        unsubscribeOfflineSubscription();
        unsubscribeStatusSubscription();
        unsubscribeProgressSubscription();
    }

    protected void unsubscribeOfflineSubscription() {
        // A null field means this subscription was already released; the empty sentinel means it
        // was never created. Both are skipped so the counter stays balanced.
        if (offlineSubscription != null && offlineSubscription != Subscriptions.empty()) {
            subscriptionCount--;
            offlineSubscription.unsubscribe();
            offlineSubscription = null;
        }
    }

    /**
     * This method is called when a new {@link DynamicState} is assigned to an IssueViewHolder
     * and we need to clean up the subscriptions and animation states for the view holders assigned to it.
     * It is overridden to clear off animations.
     * <p/>
     * If overriding, call super
     * @param vh The view holder.
     */
    @Override
    public void cancelDynamic(IssueViewHolder vh) {
        cancelDynamic();
    }

    /**
     * Sets the dynamic to the Issue View holder given.
     * The baseDynamic subscribes to the Offline Service - OfflineIssueStatus
     * and updates the dynamic state when a status is updated.
     */
    @Override
    public void apply(IssueSummary summary, IssueViewHolder vh) {
        //Brief Explanation of UnSub and Sub here:
        //Old viewHolders might be using the current subscription and are
        //Updating UI with old data, Unless we unsubscribe, they are always bound
        //to this dynamic.

        // Therefore, when we need to define a new subscription, to update a new set of views.
        // ensure they are all unsubscribed, and before ensure we are subscribed
        // In normal list behaviour, we can be called for a position multiple times
        // Therefore ensure we are subscribed to a NEW subscription, and unsub other views still
        // subscribed

        unsubscribeOfflineSubscription(); //Either empty or not empty but not being used by anything.
        unsubscribeStatusSubscription();
        unsubscribeProgressSubscription();
        // Remembers which issue this dynamic is currently bound to.
        issueIdHolder = summary.getIssueId();

        //Subscribe to the new issue
        subscribeOfflineSubscription(summary, vh);

    }

    /**
     * Subscribes on the computation scheduler and delivers on the main thread, because onNext goes
     * on to drive view updates and state changes.
     */
    protected void subscribeOfflineSubscription(final IssueSummary summary, final IssueViewHolder vh) {
        OfflineService offlineService = ServiceFactory.getOfflineService();
        Observable<OfflineIssueStatus> offlineIssueStatus = offlineService.getOfflineIssueStatus(summary.getPublicationId(), summary.getId());

       offlineSubscription  =  offlineIssueStatus.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(getSubscriber(summary, vh));
        subscriptionCount++;
    }

    protected Subscriber<OfflineIssueStatus> getSubscriber(final IssueSummary summary, final IssueViewHolder vh) {
        return new Subscriber<OfflineIssueStatus>() {
            @Override
            public void onCompleted() {
                //   NOOP
            }

            @Override
            public void onError(Throwable e) {
                //   NOOP
            }

            // Each emitted status object replaces the previous status and progress subscriptions,
            // so only the latest OfflineIssueStatus can update this holder.
            @Override
            public void onNext(OfflineIssueStatus offlineIssueStatus) {
                subscribeStatus(offlineIssueStatus, summary, vh);
                subscribeProgress(offlineIssueStatus, summary, vh);
            }
        };
    }

    protected void subscribeProgress(OfflineIssueStatus offlineIssueStatus, final IssueSummary summary, final IssueViewHolder vh) {
        // Drops any earlier progress stream first so that two streams never write to the same
        // holder.
        unsubscribeProgressSubscription();

        progressSubscription = offlineIssueStatus.getProgressWithThrottle().observeOn(AndroidSchedulers.mainThread())
                .subscribe(onProgressUpdate(summary, vh));
        subscriptionCount++;

    }

    /**
     * After this runs the field is null rather than empty, so a second call does nothing.
     */
    private void unsubscribeProgressSubscription() {
        if (progressSubscription != null && progressSubscription != Subscriptions.empty()) {
            progressSubscription.unsubscribe();
            progressSubscription = null;
            subscriptionCount--;
        }
    }

    protected void subscribeStatus(OfflineIssueStatus offlineIssueStatus, IssueSummary issueSummary, IssueViewHolder vh) {
        // Same replace-then-subscribe rule as for progress, which keeps at most one status stream
        // alive.
        unsubscribeStatusSubscription();

        statusSubscription = offlineIssueStatus.getStatus().observeOn(AndroidSchedulers.mainThread())
                .subscribe(onStatusUpdated(issueSummary, vh));
        subscriptionCount++;

    }

    private void unsubscribeStatusSubscription() {
        if (statusSubscription != null && statusSubscription != Subscriptions.empty()) {
            statusSubscription.unsubscribe();
            statusSubscription = null;
            subscriptionCount--;
        }
    }

    protected Action1<Float> onProgressUpdate(final IssueSummary issueSummary, final IssueViewHolder vh) {
        return new Action1<Float>() {
            @Override
            public void call(Float percentFloat) {
             onProgressUpdate(issueSummary, vh, percentFloat);

            }

        };
    }

    /**
     * Called for each progress update; stores the latest percent without changing the dynamic state.
     * Subclasses override this to update their views, calling super first.
     */
    protected void onProgressUpdate(final IssueSummary issueSummary, final IssueViewHolder vh, Float percentFloat) {
        // Truncates toward zero, so 42.9 becomes 42.
        percent = percentFloat.intValue();
    }

    protected Action1<OfflineIssue.Status> onStatusUpdated(final IssueSummary summary, final IssueViewHolder vh) {
        return new Action1<OfflineIssue.Status>() {
            @Override public void call(OfflineIssue.Status status){
                updateDynamicStateFromStatus(summary, vh, status);
            }
        };
    }

    /**
     * Updates the Dynamic State based on the emitted Offline Issue Status
     */
    private void updateDynamicStateFromStatus(IssueSummary summary, IssueViewHolder vh, OfflineIssue.Status status) {
        // Maps the offline status to a dynamic state. Each case checks the current class first so
        // that a repeated status does not rebuild the state and restart its animations. Note that
        // NotSetDynamic extends NotFavouriteDynamicState, so instanceof NotFavouriteDynamicState
        // also matches it.
        switch(status) {
            case COMPLETED:
                if (this instanceof DownloadFinishingDynamicState || this instanceof DownloadFinishedDynamicState) {
                    //Already in finished state
                } else {
                    // Only a holder that is actively downloading runs the closing animation; from
                    // any other state the holder jumps straight to finished.
                    if (this instanceof Downloading) {
                        //begin closing anims
                        vh.setNewDynamicState(summary, new DownloadFinishingDynamicState());
                    } else {
                        //Make finished.
                        vh.setNewDynamicState(summary, new DownloadFinishedDynamicState());
                    }
                }
                break;

            case FAILED:
                if (!(this instanceof DownloadErrorDynamicState)) {
                    vh.setNewDynamicState(summary, new DownloadErrorDynamicState());
                }
                break;

            case MOVING_TO_OFFLINE:
                if (!(this instanceof Downloading)) {
                    vh.setNewDynamicState(summary, new Downloading());
                }
                break;
            case MOVING_TO_TEMP:
                // A cancel animation that is already running, or an idle holder, must not restart
                // the cancel animation.
                if (this instanceof DownloadCancelDynamicState || this instanceof NotFavouriteDynamicState) {
                    //do nothing.
                } else {
                    // The cancel animation starts from the last recorded percent.
                    vh.setNewDynamicState(summary, new DownloadCancelDynamicState(percent));
                }
                break;
            case UPDATING:
                if (!(this instanceof Downloading)) {
                    // The starting animation moves to Downloading by itself when it ends, so an
                    // UPDATING status does not cut it short.
                    if (this instanceof DownloadStartingDynamicState) {

                    } else {
                        vh.setNewDynamicState(summary, new Downloading());
                    }
                }
                break;
            case NOT_SET:
                if (!(this instanceof NotSetDynamic)) {
                    // A running cancel animation finishes on its own into
                    // NotFavouriteDynamicState, so NOT_SET does not interrupt it.
                    if (this instanceof DownloadCancelDynamicState) {

                    } else {
                        vh.setNewDynamicState(summary, new NotSetDynamic());
                    }
                }
                break;
            default:
                if (!(this instanceof NotFavouriteDynamicState)) {
                    // Any other status resolves to not favourite, again without interrupting a
                    // cancel animation.
                    if (this instanceof DownloadCancelDynamicState) {

                    } else {
                        vh.setNewDynamicState(summary, new NotFavouriteDynamicState());
                    }
                }
        }
    }
}
