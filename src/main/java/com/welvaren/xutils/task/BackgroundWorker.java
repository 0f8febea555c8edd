/*
 * Executor-side body of a BackgroundTask. It marks the task invoked, lowers the thread priority,
 * then runs doInBackground and posts its result.
 */
package com.welvaren.xutils.task;

import android.os.Process;

class BackgroundWorker extends TaskWorker {

    final BackgroundTask task;

    BackgroundWorker(BackgroundTask task) {
        this.task = task;
    }

    @Override
    public Object call() {
        task.taskInvoked.set(true);
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        return task.postResult(task.doInBackground(params));
    }
}
