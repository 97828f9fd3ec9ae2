/*
 * Observable download state for one offline issue. Status and progress live in BehaviorSubjects,
 * so each new subscriber first gets the latest value and then every update. The error type and
 * message are plain fields read on demand.
 */
package com.calnoria.services.model.offline;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;

public class OfflineIssueStatus {

    private OfflineIssue.ErrorType errorType;
    private String errorMessage;

    private final BehaviorSubject<OfflineIssue.Status> statusSubject;
    private final BehaviorSubject<Integer> progressSubject;

    public OfflineIssueStatus(OfflineIssue.Status status, int progress) {
        this(status, progress, OfflineIssue.ErrorType.NONE, "");
    }

    public OfflineIssueStatus(OfflineIssue.Status status, int progress, OfflineIssue.ErrorType errorType, String errorMessage) {
        // Seeding the subjects means getStatus and getProgress emit at once on subscription,
        // before any update.
        statusSubject = BehaviorSubject.create(status);
        progressSubject = BehaviorSubject.create(progress);

        this.errorType = errorType;
        this.errorMessage = errorMessage;
    }

    public void updateStatus(OfflineIssue.Status newStatus) {
        statusSubject.onNext(newStatus);
    }

    public void updateStatus(OfflineIssue.Status newStatus, OfflineIssue.ErrorType errorType, String errorMessage) {
        // Error fields are set before emitting, so a subscriber that reads getErrorType on this
        // status sees the new error.
        this.errorMessage = errorMessage;
        this.errorType = errorType;

        statusSubject.onNext(newStatus);
    }

    public void updateProgress(Integer progress) {
        progressSubject.onNext(progress);
    }

    public Observable<OfflineIssue.Status> getStatus() {
        return statusSubject.asObservable();
    }

    public Observable<Integer> getProgress() {
        return progressSubject.asObservable();
    }

    /**
     * Converts progress to Float and emits only the latest value in each 20 ms window, which
     * limits rapid updates to about 50 per second.
     */
    public Observable<Float> getProgressWithThrottle() {
        return getProgress()
                .map(new Func1<Integer, Float>() {
                    @Override
                    public Float call(Integer progressInt) {
                        return progressInt.floatValue();
                    }
                })
                .throttleLast(20, TimeUnit.MILLISECONDS);
    }

    public OfflineIssue.ErrorType getErrorType() {
        return errorType;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
