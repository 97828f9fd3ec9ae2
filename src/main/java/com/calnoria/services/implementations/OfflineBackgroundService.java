/*
 * Android bound service that starts full-issue offline downloads and removes duplicate requests
 * for the same issue. On each start command it relaunches downloads that were left unfinished.
 * Each download is a replaying connectable stream kept under a key built from the publication and
 * issue id. It is connected as soon as it is created, and its connection subscription is stored so
 * cancelOfflineIssueTask can stop it. Clients reach the instance through LocalBinder.
 */
package com.calnoria.services.implementations;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.model.offline.OfflineIssue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.observables.ConnectableObservable;

public class OfflineBackgroundService extends Service {

    private final IBinder localBinder = new LocalBinder();

    /**
     * Downloads in progress. A key is removed when its upstream completes, fails or is
     * unsubscribed, which also lets isNotRunning report the issue as not running again.
     */
    private Map<String, ConnectableObservable<Integer>> downloadIssueTasks = new HashMap<>();
    /**
     * Holds the connection of each download. A key is removed here only by cancelOfflineIssueTask.
     */
    private Map<String, Subscription> downloadIssueConnectionSubscriptions = new HashMap<>();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        List<OfflineIssue> offlineIssues = ServiceFactory.getOfflineStorage().listOfflineIssues();
        for (OfflineIssue offlineIssue : offlineIssues) {
            if (isIncomplete(offlineIssue) && shouldRetry(offlineIssue)) {
                // Passes the retry count plus one. shouldRetry accepts only counts below 1, so an
                // issue recorded with a count of 1 is not retried automatically again.
                ServiceFactory.getOfflineService().reloadOffline(offlineIssue.getPubId(), offlineIssue.getIssueId(), offlineIssue.getNumAutoRetry() + 1);
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private boolean shouldRetry(OfflineIssue offlineIssue) {
        return offlineIssue.getNumAutoRetry() < 1;
    }

    private boolean isIncomplete(final OfflineIssue offlineIssue) {
        // An issue qualifies if it stopped while moving to offline or updating, or its progress is
        // under 100, and only when this service instance is not already downloading it.
        return (didNotFinish(offlineIssue) || isNotComplete(offlineIssue)) && isNotRunning(offlineIssue);
    }

    private boolean isNotRunning(final OfflineIssue offlineIssue) {
        return !downloadIssueTasks.containsKey(createKey(offlineIssue.getPubId(), offlineIssue.getIssueId()));
    }

    private boolean didNotFinish(final OfflineIssue osi) {
        return osi.getStatus() == OfflineIssue.Status.MOVING_TO_OFFLINE || osi.getStatus() == OfflineIssue.Status.UPDATING;
    }

    private boolean isNotComplete(final OfflineIssue osi) {
        return osi.getProgress() < 100;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return localBinder;
    }

    public Observable<Integer> createOfflineIssueTask(final String pubId, final String issueId) {
        final String key = createKey(pubId, issueId);
        final Observable<Integer> obs;

        if (downloadIssueTasks.containsKey(key)) {
            obs = downloadIssueTasks.get(key);
        } else {
            // The removal hooks sit before replay, so they run once on the shared upstream and not
            // once per subscriber.
            ConnectableObservable<Integer> cs = OfflineBackgroundTaskFactory
                    .createFullIssueObservable(pubId, issueId)
                    .doOnCompleted(new Action0() {
                        @Override
                        public void call() {
                            downloadIssueTasks.remove(key);
                        }
                    })
                    .doOnError(new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            downloadIssueTasks.remove(key);
                        }
                    })
                    .doOnUnsubscribe(new Action0() {
                        @Override
                        public void call() {
                            downloadIssueTasks.remove(key);
                        }
                    })
                    .replay(1);

            obs = cs;
            // Stored before connect, so if the download finishes during connect, the completion
            // hook's removal still finds the entry and no stale task is left.
            downloadIssueTasks.put(key, cs);
            // Connecting starts the download at once, even when nobody has subscribed yet.
            cs.connect(new Action1<Subscription>() {
                @Override
                public void call(Subscription subscription) {
                    downloadIssueConnectionSubscriptions.put(key, subscription);
                }
            });
        }

        return obs;
    }

    public void cancelOfflineIssueTask(String pubId, String issueId) {
        final String key = createKey(pubId, issueId);
        if(downloadIssueConnectionSubscriptions.containsKey(key)) {
            // Unsubscribing the connection stops the upstream, whose doOnUnsubscribe hook then
            // removes the task entry too.
            downloadIssueConnectionSubscriptions.get(key).unsubscribe();
            downloadIssueConnectionSubscriptions.remove(key);
        }
    }

    private String createKey(String pubId, String issueId) {
        // For example "p" and "7" give "p_#_7".
        return pubId + "_#_" + issueId;
    }

    public class LocalBinder extends Binder {
        public OfflineBackgroundService getService() {
            return OfflineBackgroundService.this;
        }
    }
}
