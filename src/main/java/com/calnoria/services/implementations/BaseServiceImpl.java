/*
 * Shared helpers for service implementations: one maps Volley errors onto the service's exception
 * types, one wraps an OnSubscribe into a stream shared by all its subscribers with a cleanup
 * action, and one finds the ETag in response headers.
 */
package com.calnoria.services.implementations;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.calnoria.services.implementations.exceptions.AuthFailureException;
import com.calnoria.services.implementations.exceptions.NetworkException;
import com.calnoria.services.implementations.exceptions.ParseException;
import com.calnoria.services.implementations.exceptions.ServerException;
import com.calnoria.services.implementations.exceptions.ServiceException;
import com.calnoria.services.implementations.exceptions.TimeoutException;

import java.util.Map;

import rx.Observable;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.observables.ConnectableObservable;
import rx.schedulers.Schedulers;

public class BaseServiceImpl {

    /**
     * Checks types in this order; a NetworkError that carries a network response counts as a
     * server failure, one without as a connectivity failure, and anything unmatched becomes a
     * plain ServiceException.
     */
    protected ServiceException mapStatusCodeToException(VolleyError error) {
        ServiceException exception;
        if (error instanceof ServerError) {
            exception = new ServerException(error);
        } else if (error instanceof AuthFailureError) {
            exception = new AuthFailureException(error);
        } else if (error instanceof NetworkError) {
            if (error.networkResponse != null) {
                exception = new ServerException(error);
            } else {
                exception = new NetworkException(error);
            }
        } else if (error instanceof ParseError) {
            exception = new ParseException(error);
        } else if (error instanceof TimeoutError) {
            exception = new TimeoutException(error);
        } else {
            exception = new ServiceException(error);
        }
        return exception;
    }

    protected <T> Observable<T> createMulticastSignalForKey(Observable.OnSubscribe<T> doBlock, final Action0 doOnCleanupBlock) {
        // The cleanup action is attached to unsubscribe, error and completion, so it can run more
        // than once for one stream and must tolerate that. replay(1) keeps the last item for
        // subscribers that join later.
        ConnectableObservable<T> multicast = Observable.create(doBlock).doOnUnsubscribe(doOnCleanupBlock).doOnError(new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                doOnCleanupBlock.call();
            }
        }).doOnCompleted(doOnCleanupBlock).replay(1);

        //NOTE: To register a subscriber and return connectable observable back to the caller, we will need refCount method
        //here, so the inner subscription can be disposed when last subscriber unsubscribes from connectable observable
        Observable<T> observable = multicast.refCount();

        // NOTE: Subscribe on computation thread, so any blocking operations in request will not block main thread
        return observable.subscribeOn(Schedulers.computation());
    }

    /**
     * Matches the header name case-insensitively and returns "" rather than null when the headers
     * are null or contain no ETag.
     */
    protected String getEtagFromHeader(Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                if (header.getKey().equalsIgnoreCase("etag")) {
                    return header.getValue();
                }
            }
        }
        return "";
    }

}
