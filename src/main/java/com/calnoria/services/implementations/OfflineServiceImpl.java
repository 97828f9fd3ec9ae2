/*
 * Keeps each issue's files in offline storage when the issue is a favourite and in temporary
 * storage otherwise, and moves an issue's directory between the two. It also drives full-issue
 * downloads through a bound OfflineBackgroundService. Three maps keyed "pubId_issueId" are shared
 * by all methods: the live status objects, the cached status observables, and the subscriptions of
 * running downloads. addToOffline and reloadOffline update the persisted status and then call
 * updateFullIssue, whose subscriber writes progress and the final outcome both to OfflineStorage
 * and to any live status object. removeFromOffline stops that subscriber, asks the service to
 * cancel the task, and moves the files back to temporary storage.
 */
package com.calnoria.services.implementations;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.calnoria.services.factories.ServiceFactory;
import com.calnoria.services.implementations.exceptions.NetworkException;
import com.calnoria.services.implementations.exceptions.ParseException;
import com.calnoria.services.implementations.exceptions.ServerException;
import com.calnoria.services.implementations.exceptions.TimeoutException;
import com.calnoria.services.interfaces.OfflineService;
import com.calnoria.services.model.offline.OfflineIssue;
import com.calnoria.services.model.offline.OfflineIssueStatus;
import com.calnoria.services.storage.ImageStorage;
import com.calnoria.services.storage.IssueStorage;
import com.calnoria.services.storage.OfflineStorage;
import com.calnoria.services.utils.FileHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Implementation of {@link com.calnoria.services.interfaces.OfflineService}.
 */
public class OfflineServiceImpl extends BaseServiceImpl implements OfflineService {

    /**
     * Used to bind OfflineBackgroundService in createBindObservable.
     */
    private Context context;
    /**
     * Set when the bind connects and cleared on disconnect; while it is non-null,
     * createBindObservable returns it without binding again.
     */
    private OfflineBackgroundService offlineBackgroundService;
    /**
     * Filled only by getOfflineIssueStatus, so progress and status changes reach an issue's status
     * object only after someone has asked for that issue's status.
     */
    private final Map<String, OfflineIssueStatus> offlineIssueStatusMap = new ConcurrentHashMap<String, OfflineIssueStatus>();
    /**
     * A plain HashMap, so every access synchronizes on the map itself.
     */
    private final Map<String, Observable<OfflineIssueStatus>> offlineIssueObservableStatusMap = new HashMap<String, Observable<OfflineIssueStatus>>();
    /**
     * Holds the tracking subscription of each running download; the subscriber removes its entry
     * on completion or error, and removeFromOffline removes it when cancelling.
     */
    private final Map<String, Subscription> offlineIssueSubscriptionMap = new ConcurrentHashMap<String, Subscription>();

    public OfflineServiceImpl(Context context) {
        this.context = context;
    }

    @Override
    public IssueStorage getIssueStorage(String publicationId, String issueId) {
        // A favourite issue reads and writes offline storage; any other issue uses temporary
        // storage.
        return shouldBeOffline(publicationId, issueId) ? ServiceFactory.getIssueOfflineStorage() : ServiceFactory.getIssueTempStorage();
    }

    @Override
    public ImageStorage getImageStorage(String publicationId, String issueId) {
        return shouldBeOffline(publicationId, issueId) ? ServiceFactory.getImageOfflineStorage() : ServiceFactory.getImageTempStorage();
    }

    private boolean moveFilesFromCacheToOffline(String pubId, String issueId) {
        String from = ServiceFactory.getIssueTempStorage().createPathForIssue(pubId, issueId);
        String to = ServiceFactory.getIssueOfflineStorage().createPathForIssue(pubId, issueId);
        return FileHelper.move(from, to);
    }

    /**
     * Builds the same two paths as moveFilesFromCacheToOffline but passes them to FileHelper.move
     * in reverse order, so the files go from the offline path back to the temporary path.
     */
    private boolean moveFilesFromOfflineToCache(String pubId, String issueId) {
        String from = ServiceFactory.getIssueTempStorage().createPathForIssue(pubId, issueId);
        String to = ServiceFactory.getIssueOfflineStorage().createPathForIssue(pubId, issueId);
        return FileHelper.move(to, from);
    }

    /**
     * Binds to the background service, then flatMaps into its task for this issue on the io
     * scheduler. The chain is subscribed here so the download starts at once, and the observable
     * handed back is that same chain, not the tracking subscription.
     */
    public Observable<Integer> updateFullIssue(final String pubId, final String issueId) {

        Observable<Integer> obs = createBindObservable()
                .flatMap(new Func1<OfflineBackgroundService, Observable<Integer>>() {
                    @Override
                    public Observable<Integer> call(OfflineBackgroundService offlineBackgroundService) {
                        return offlineBackgroundService
                                .createOfflineIssueTask(pubId, issueId)
                                .subscribeOn(Schedulers.io());
                    }
                });

        // The key format used by every method, for example publication "p1" and issue "42" give
        // "p1_42".
        final String key = pubId + "_" + issueId;

        Subscription subscription = obs.subscribe(new Subscriber<Integer>() {

            // Remembers the latest progress so the completed or failed record stores how far the
            // task got; it stays 0 if the task emits nothing.
            float lastProgress = 0.0f;
            @Override
            public void onCompleted() {
                // The persisted record is written even when no live status object exists for the
                // key.
                ServiceFactory.getOfflineStorage().setStatusCompleted(pubId, issueId, lastProgress);
                OfflineIssueStatus status = offlineIssueStatusMap.get(key);
                if (status != null) {
                    status.updateStatus(OfflineIssue.Status.COMPLETED);
                }

                // Dropping the entry means a later removeFromOffline will not try to unsubscribe a
                // finished download.
                if (offlineIssueSubscriptionMap.containsKey(key)) {
                    offlineIssueSubscriptionMap.remove(key);
                }
            }

            @Override
            public void onError(Throwable e) {
                // The exception is classified by mapExceptionToErrorType, and its message is
                // stored with the failed status.
                ServiceFactory.getOfflineStorage().setStatusFailed(pubId, issueId, lastProgress, mapExceptionToErrorType(e), e.getMessage());
                OfflineIssueStatus status = offlineIssueStatusMap.get(key);
                if (status != null) {
                    status.updateStatus(OfflineIssue.Status.FAILED, mapExceptionToErrorType(e), e.getMessage());
                }

                if (offlineIssueSubscriptionMap.containsKey(key)) {
                    offlineIssueSubscriptionMap.remove(key);
                }
            }

            @Override
            public void onNext(Integer progress) {
                // A progress value of 45 is stored as 45.0f for the persisted record, while the
                // live status receives the int.
                lastProgress = (float)progress;

                OfflineIssueStatus status = offlineIssueStatusMap.get(key);
                if (status != null) {
                    status.updateProgress(progress);
                }
            }
        });

        // Put after subscribe; if the task already finished, the entry added here is dropped again.
        offlineIssueSubscriptionMap.put(key, subscription);
        if (subscription.isUnsubscribed()) {
            offlineIssueSubscriptionMap.remove(key);
        }

        return obs;
    }

    /**
     * NetworkException and TimeoutException both map to NETWORK, ServerException and
     * ParseException both map to SERVER, and anything else maps to OTHER; a null argument also
     * gives OTHER, because every instanceof test is false.
     */
    private OfflineIssue.ErrorType mapExceptionToErrorType(Throwable e) {
        return (e instanceof NetworkException) ? OfflineIssue.ErrorType.NETWORK :
                (e instanceof TimeoutException) ? OfflineIssue.ErrorType.NETWORK :
                (e instanceof ServerException) ? OfflineIssue.ErrorType.SERVER :
                (e instanceof ParseException) ? OfflineIssue.ErrorType.SERVER :
                OfflineIssue.ErrorType.OTHER;

    }

    @Override
    public void addToOffline(String pubId, String issueId) {
        String key = pubId + "_" + issueId;
        OfflineStorage offlineStorage = ServiceFactory.getOfflineStorage();
        // An issue that is already offline is left alone, so a second call does not start a
        // duplicate download.
        if (offlineStorage.isOfflineIssue(pubId, issueId)) {
            Log.w("OfflineServiceImpl", "The issue is already marked as offline");
            return;
        }

        // The issue is marked offline and its status set to moving before the files move, so a
        // reader of OfflineStorage sees the moving state during the move.
        offlineStorage.addOfflineIssue(pubId, issueId);
        offlineStorage.setStatusMovingToOffline(pubId, issueId);
        if (offlineIssueStatusMap.containsKey(key)) {
            offlineIssueStatusMap.get(key).updateStatus(OfflineIssue.Status.MOVING_TO_OFFLINE);
        }

        // The boolean result is not checked, so the download starts whether or not the move
        // succeeded.
        moveFilesFromCacheToOffline(pubId, issueId);

        // A fresh add begins the update with a retry count of 0.
        offlineStorage.setStatusUpdating(pubId, issueId, 0);
        if (offlineIssueStatusMap.containsKey(key)) {
            offlineIssueStatusMap.get(key).updateStatus(OfflineIssue.Status.UPDATING);
        }

        updateFullIssue(pubId, issueId);
    }

    @Override
    public void reloadOffline(String pubId, String issueId) {
        reloadOffline(pubId, issueId, 0);
    }

    @Override
    public void reloadOffline(String pubId, String issueId, int retryCount) {
        String key = pubId + "_" + issueId;
        OfflineStorage offlineStorage = ServiceFactory.getOfflineStorage();
        if (offlineStorage.isOfflineIssue(pubId, issueId)) {
            offlineStorage.setStatusUpdating(pubId, issueId, retryCount);
            if (offlineIssueStatusMap.containsKey(key)) {
                offlineIssueStatusMap.get(key).updateStatus(OfflineIssue.Status.UPDATING);
            }
            updateFullIssue(pubId, issueId);
        } else {
            Log.w("OfflineServiceImpl", "The issue is not marked as offline");
        }
    }

    @Override
    public void removeFromOffline(final String pubId, final String issueId) {
        String key = pubId + "_" + issueId;

        // Removing and unsubscribing the tracking subscriber first stops any further status writes
        // from the running download.
        Subscription subscription = offlineIssueSubscriptionMap.remove(key);
        if (subscription != null) {
            subscription.unsubscribe();
        }

        // This may have to bind first, so the cancel request can reach the service after the rest
        // of this method has run.
        createBindObservable().subscribe(new Action1<OfflineBackgroundService>() {
            @Override
            public void call(OfflineBackgroundService offlineBackgroundService) {
                offlineBackgroundService.cancelOfflineIssueTask(pubId, issueId);
            }
        });

        OfflineStorage offlineStorage = ServiceFactory.getOfflineStorage();
        // The offline mark is removed before the files move back to temporary storage; the live
        // status object, if any, shows MOVING_TO_TEMP.
        offlineStorage.removeOfflineIssue(pubId, issueId);
        offlineStorage.setStatusMovingToOffline(pubId, issueId);
        if (offlineIssueStatusMap.containsKey(key)) {
            offlineIssueStatusMap.get(key).updateStatus(OfflineIssue.Status.MOVING_TO_TEMP);
        }
        moveFilesFromOfflineToCache(pubId, issueId);
    }

    @Override
    public void removeAllFromOffline() {
        OfflineStorage offlineStorage = ServiceFactory.getOfflineStorage();
        List<OfflineIssue> list = offlineStorage.listOfflineIssues();
        // Each issue goes through removeFromOffline, so every running download is cancelled and
        // its files moved back.
        for (OfflineIssue issue : list) {
            removeFromOffline(issue.getPubId(), issue.getIssueId());
        }
    }

    /**
     * Returns the cached service at once when it exists. Otherwise each subscription starts a new
     * bind, and the connection callback stores the service in the field, unbinds straight away and
     * emits it. first() completes the stream after that single item, because the OnSubscribe never
     * calls onCompleted itself.
     */
    private Observable<OfflineBackgroundService> createBindObservable() {
        if (offlineBackgroundService != null) {
            return Observable.just(offlineBackgroundService);
        }

        return Observable.create(new Observable.OnSubscribe<OfflineBackgroundService>() {
            @Override
            public void call(final Subscriber<? super OfflineBackgroundService> subscriber) {

                Intent intent = new Intent(context, OfflineBackgroundService.class);
                context.bindService(intent, new ServiceConnection() {
                    @Override
                    public void onServiceConnected(ComponentName name, IBinder service) {
                        // The cast requires the binder to be OfflineBackgroundService.LocalBinder,
                        // which is the in-process binder that exposes the service object.
                        offlineBackgroundService = ((OfflineBackgroundService.LocalBinder) service).getService();
                        context.unbindService(this);
                        subscriber.onNext(offlineBackgroundService);
                    }

                    @Override
                    public void onServiceDisconnected(ComponentName name) {
                        // Clearing the field makes the next createBindObservable call bind again.
                        offlineBackgroundService = null;
                    }
                }, Context.BIND_NOT_FOREGROUND);
            }
        }).first();
    }

    private boolean shouldBeOffline(String publicationId, String issueId) {
        return (ServiceFactory.getFavouriteService().isFavorite(publicationId, issueId));
    }

    /**
     * Returns one shared observable per key, built under the map's lock so two concurrent first
     * calls cannot create two of them.
     */
    @Override
    public Observable<OfflineIssueStatus> getOfflineIssueStatus(final String pubId, final String issueId) {
        synchronized (offlineIssueObservableStatusMap) {
            final String key = pubId + "_" + issueId;
            if (!offlineIssueObservableStatusMap.containsKey(key)) {
                OfflineIssue offlineIssue = ServiceFactory.getOfflineStorage().getOfflineIssue(pubId, issueId);
                // The initial status comes from the persisted record, with progress truncated to
                // int (for example 37.8 becomes 37); with no record it is NOT_SET at 0.
                OfflineIssueStatus offlineIssueStatus =
                        (offlineIssue != null) ?
                        new OfflineIssueStatus(offlineIssue.getStatus(), (int) offlineIssue.getProgress()) :
                        new OfflineIssueStatus(OfflineIssue.Status.NOT_SET, 0);
                // Registering the status object lets updateFullIssue, addToOffline, reloadOffline
                // and removeFromOffline update it from now on.
                offlineIssueStatusMap.put(key, offlineIssueStatus);

                final OfflineIssueStatus status = offlineIssueStatus;
                Observable<OfflineIssueStatus> offlineIssueStatusObservable = createMulticastSignalForKey(
                        new Observable.OnSubscribe<OfflineIssueStatus>() {
                            @Override
                            public void call(Subscriber<? super OfflineIssueStatus> subscriber) {
                                // Each subscription receives this one status object, which other
                                // methods mutate in place rather than replacing.
                                subscriber.onNext(status);
                            }
                        },
                        new Action0() {
                            @Override
                            public void call() {
                                // Once this cleanup runs, both entries are removed, so the next
                                // call rebuilds the status from storage; the concurrent map is
                                // cleared outside the lock.
                                offlineIssueStatusMap.remove(key);
                                synchronized (offlineIssueObservableStatusMap) {
                                    offlineIssueObservableStatusMap.remove(key);
                                }
                            }
                        });
                offlineIssueObservableStatusMap.put(key, offlineIssueStatusObservable);
            }

            return offlineIssueObservableStatusMap.get(key);
        }
    }
}
