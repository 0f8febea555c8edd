package com.welvaren.xutils.task;

/**
 * A task and the result or progress values it hands to the main thread.
 */
class TaskResult {
    final BackgroundTask task;
    final Object data;

    TaskResult(BackgroundTask task, Object data) {
        this.task = task;
        this.data = data;
    }
}
