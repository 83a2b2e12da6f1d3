// Stand-in for Google Play services' Task: the result of a piece of work that completes once,
// with a result or an exception. Listeners run on the main thread (or the given Executor), also
// when they are added after completion. Completed through TaskCompletionSource or Tasks.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class Task<TResult> {
    private boolean complete;
    private TResult result;
    private Exception exception;
    private final List<Runnable> waiting = new ArrayList<>();

    Task() {
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized TResult getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // A plain RuntimeException here, unlike Play services, which throws
            // RuntimeExecutionException, so a catch of that type never matches.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(null, listener);
    }

    public Task<TResult> addOnCompleteListener(Activity activity, final OnCompleteListener<TResult> listener) {
        return listen(TaskExecutors.MAIN_THREAD, activity, () -> listener.onComplete(this));
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        return addOnSuccessListener(null, listener);
    }

    public Task<TResult> addOnSuccessListener(Activity activity, final OnSuccessListener<? super TResult> listener) {
        return listen(TaskExecutors.MAIN_THREAD, activity, () -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(TaskExecutors.MAIN_THREAD, listener);
    }

    public Task<TResult> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return onFailure(TaskExecutors.MAIN_THREAD, activity, listener);
    }

    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return onFailure(executor, null, listener);
    }

    private Task<TResult> onFailure(Executor executor, Activity activity, final OnFailureListener listener) {
        return listen(executor, activity, () -> {
            if (getException() != null) {
                listener.onFailure(getException());
            }
        });
    }

    // A listener tied to an activity is dropped once that activity is destroyed.
    private Task<TResult> listen(final Executor executor, final Activity activity, final Runnable call) {
        Runnable dispatch = () -> executor.execute(() -> {
            // Only a destroyed activity drops the call, unlike Play services, which removes
            // activity-scoped listeners at onStop.
            if (activity == null || !activity.isDestroyed()) {
                call.run();
            }
        });
        synchronized (this) {
            if (!complete) {
                waiting.add(dispatch);
                return this;
            }
        }
        dispatch.run();
        return this;
    }

    boolean complete(TResult value, Exception failure) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) {
                return false;
            }
            complete = true;
            result = value;
            exception = failure;
            toRun = new ArrayList<>(waiting);
            waiting.clear();
            notifyAll();
        }
        for (Runnable r : toRun) {
            r.run();
        }
        return true;
    }

    synchronized boolean waitFor(long timeout, TimeUnit unit) throws InterruptedException {
        long end = System.nanoTime() + unit.toNanos(timeout);
        while (!complete) {
            long left = end - System.nanoTime();
            if (left <= 0) {
                return false;
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return true;
    }
}
