/*
 * Sends Volley requests through one queue that keeps no response cache and sets each request's
 * retry policy before adding it. The queue starts when it is built, so requests added later begin
 * at once. Responses are delivered on RxJava computation threads instead of the calling thread.
 */
package com.calnoria.services.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.ExecutorDelivery;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.io.File;
import java.util.concurrent.Executor;

import rx.functions.Action0;
import rx.schedulers.Schedulers;

public class OperationQueue {
	private final RequestQueue noCacheRequestQueue;

	private static final int DEFAULT_DISK_USAGE_BYTES = 100 * 1024 * 1024;
	private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;
	private static final int SOCKET_TIMEOUT_MS = 10000;

	public OperationQueue(Context context, Network network) {
        // A null network falls back to a BasicNetwork over HurlStack; passing a null cache
        // directory name selects the NoCache branch of newRequestQueue.
        this.noCacheRequestQueue = newRequestQueue(context, network == null ? new BasicNetwork(new HurlStack()) : network, null);
	}

	public void submitNoCacheRequest(Request pRequest) {
		// The retry policy overwrites any the caller set: 10000 ms timeout and one retry; with
		// multiplier 1.0, Volley's DefaultRetryPolicy raises the timeout to 20000 ms for that
		// retry.
		pRequest.setRetryPolicy(new DefaultRetryPolicy(OperationQueue.SOCKET_TIMEOUT_MS, 1, 1.0f));
		noCacheRequestQueue.add(pRequest);
	}

	private RequestQueue newRequestQueue(Context context, Network network, String cacheDirName) {
		RequestQueue queue;
		// A non-null name puts a disk cache of up to 104857600 bytes (100 MiB) under the app cache
		// directory; both branches use four network threads.
		if (cacheDirName != null) {
			File cacheDirectory = new File(context.getCacheDir(), cacheDirName);
			queue = new RequestQueue(new DiskBasedCache(cacheDirectory, DEFAULT_DISK_USAGE_BYTES), network, DEFAULT_NETWORK_THREAD_POOL_SIZE, new ExecutorDelivery(new RxComputationExecutor()));
            queue.start();
		} else {
			queue = new RequestQueue(new NoCache(), network, DEFAULT_NETWORK_THREAD_POOL_SIZE, new ExecutorDelivery(new RxComputationExecutor()));
            queue.start();
		}
		return queue;
	}

    class RxComputationExecutor implements Executor {
        @Override
        public void execute(final Runnable command) {
            // Each delivery schedules the runnable on a fresh worker from the computation
            // scheduler, so callbacks may run on different threads and in parallel.
            Schedulers.computation().createWorker().schedule(new Action0() {
                @Override
                public void call() {
                    command.run();
                }
            });
        }
    };
}
