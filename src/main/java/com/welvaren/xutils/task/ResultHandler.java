/*
 * Runs task completion and progress callbacks on the main thread; each message's obj is a
 * TaskResult pairing a task with its data.
 */
package com.welvaren.xutils.task;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Main-looper handler: message 1 finishes a task with its result, message 2 delivers progress.
 */
class ResultHandler extends Handler {

    ResultHandler() {
        super(Looper.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        TaskResult result = (TaskResult) msg.obj;
        switch (msg.what) {
            case 1:
                result.task.finish(result.data);
                break;
            case 2:
                result.task.onProgressUpdate((Object[]) result.data);
                break;
            // Any other what value is ignored.
            default:
                break;
        }
    }
}
