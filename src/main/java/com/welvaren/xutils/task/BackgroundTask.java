/*
 * Runs a single-use unit of work on an Executor and reports back through a static handler.
 * executeOnExecutor calls onPreExecute on the calling thread, then submits the FutureTask wrapped
 * with a priority. BackgroundWorker runs doInBackground on the executor thread and posts its
 * result as message 1, while progress is posted as message 2. finish picks onCancelled or
 * onPostExecute from the cancel flag.
 */
package com.welvaren.xutils.task;

import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundTask {

    /**
     * Static, so every task shares it. Messages carry a TaskResult pairing the task with its
     * payload.
     */
    private static final ResultHandler handler = new ResultHandler();
    public static final Executor executor = new TaskExecutor();

    private volatile boolean executed = false;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set by the worker as its first step. postResultIfNotInvoked reads it, so a result is posted
     * only when the worker never ran.
     */
    final AtomicBoolean taskInvoked = new AtomicBoolean();

    private final TaskWorker worker;
    private final FutureTask future;

    public BackgroundTask() {
        worker = new BackgroundWorker(this);
        future = new TaskFuture(this, worker);
    }

    // Posts the result only if the worker never ran.
    void postResultIfNotInvoked(Object result) {
        if (!taskInvoked.get()) {
            postResult(result);
        }
    }

    Object postResult(Object result) {
        // Returns the result unchanged so the worker can use it as the future's value as well.
        handler.obtainMessage(1, new TaskResult(this, result)).sendToTarget();
        return result;
    }

    final void finish(Object result) {
        // The choice follows the cancel flag, not whether the work finished. A task cancelled
        // after doInBackground returned still gets onCancelled.
        if (isCancelled()) {
            onCancelled(result);
        } else {
            onPostExecute(result);
        }
    }

    public final BackgroundTask executeOnExecutor(Executor exec, Priority wrap, Object... params) {
        // A task runs at most once. A second call throws even after the first run has completed.
        if (executed) {
            throw new IllegalStateException("Cannot execute task: the task is already executed.");
        }

        executed = true;

        onPreExecute();

        // The params are set before submission so the worker reads them when call runs.
        worker.params = params;
        exec.execute(new PriorityRunnable(wrap, future));

        return this;
    }

    protected void onPreExecute() {
    }

    protected abstract Object doInBackground(Object... params);

    protected void onPostExecute(Object result) {
    }

    protected void onProgressUpdate(Object... values) {
    }

    protected void onCancelled() {
    }

    protected void onCancelled(Object result) {
        onCancelled();
    }

    protected final void publishProgress(Object... values) {
        // Progress published after cancel is dropped.
        if (!isCancelled()) {
            handler.obtainMessage(2, new TaskResult(this, values)).sendToTarget();
        }
    }

    /**
     * Marks the task cancelled, so onCancelled runs instead of onPostExecute, and stops the work
     * if it has not started.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // The flag is set even when future.cancel returns false because the work already finished,
        // so finish still takes the cancelled path.
        cancelled.set(true);
        return future.cancel(mayInterruptIfRunning);
    }

    public final boolean isCancelled() {
        return cancelled.get();
    }

}
