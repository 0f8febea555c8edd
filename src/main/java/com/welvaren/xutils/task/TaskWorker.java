package com.welvaren.xutils.task;

import java.util.concurrent.Callable;

/**
 * The callable a BackgroundTask runs, holding the params given to executeOnExecutor.
 */
abstract class TaskWorker implements Callable<Object> {
    Object[] params;
}
