package com.welvaren.xutils.task;

/**
 * Order in which TaskExecutor starts queued tasks: HIGH first, LOW last.
 */
public enum Priority {
    HIGH, DEFAULT, LOW
}
