package com.welvaren.xutils.task;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Runs a TaskWorker; when it ends without the worker having posted a result (cancelled before it
 * ran), it posts one so the task still finishes.
 */
class TaskFuture extends FutureTask<Object> {

    private final BackgroundTask task;

    TaskFuture(BackgroundTask task, TaskWorker worker) {
        super(worker);
        this.task = task;
    }

    @Override
    protected void done() {
        try {
            task.postResultIfNotInvoked(get());
        } catch (CancellationException e) {
            task.postResultIfNotInvoked(null);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occurred while executing doInBackground()", e.getCause());
        }
    }
}
