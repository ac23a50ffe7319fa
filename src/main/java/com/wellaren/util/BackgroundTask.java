/*
 * Runs work off the main thread on one static single-thread executor, so a slow task delays every
 * task started after it anywhere in the app. The tests rely on this: they block the executor to
 * hold back the forum's answers. doInBackground's result goes, as an Object, to onPostExecute
 * through a Handler on the main looper. status moves from PENDING to RUNNING to FINISHED and is
 * volatile, so both threads read its latest value.
 */
package com.wellaren.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Work done off the main thread: onPreExecute on the main thread, doInBackground on the one
 * background thread, which runs tasks one after another in the order they were started, then
 * onPostExecute back on the main thread.
 */
public abstract class BackgroundTask {

    public enum Status { PENDING, RUNNING, FINISHED }

    /** The background thread that every task runs on. */
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    /** FINISHED once onPostExecute is called. */
    public volatile Status status = Status.PENDING;

    /** Starts the task; call it on the main thread. */
    public final void execute() {
        status = Status.RUNNING;
        onPreExecute();
        // Bound to the main looper, so onPostExecute runs on the main thread whatever thread the
        // task ran on.
        final Handler mainThread = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // If this throws, nothing is posted: onPostExecute never runs and status stays
                // RUNNING. The executor goes on with the next task.
                final Object result = doInBackground();
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        // Set just before the callback, so onPostExecute already sees FINISHED.
                        status = Status.FINISHED;
                        onPostExecute(result);
                    }
                });
            }
        });
    }

    protected void onPreExecute() {
    }

    /**
     * Whatever this returns, null included, is passed unchanged to onPostExecute.
     */
    protected abstract Object doInBackground();

    protected void onPostExecute(Object result) {
    }

    /** For a task that is cancelled; nothing cancels tasks yet. */
    protected void onCancelled() {
    }
}
