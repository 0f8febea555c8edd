/*
 * Runs background work on a fixed pool of daemon threads whose work queue is a
 * PriorityBlockingQueue, so waiting tasks are taken by priority order rather than arrival order.
 * execute wraps any plain Runnable in a PriorityRunnable at Priority.DEFAULT, so only
 * PriorityRunnables ever reach the queue.
 */
package com.welvaren.xutils.task;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared executor of BackgroundTask: a fixed pool of daemon threads that takes queued
 * PriorityRunnables by their Priority.
 */
public class TaskExecutor implements Executor {

    /**
     * At least two threads, even on a single-core device. Core and maximum sizes are equal, so the
     * pool never grows past this.
     */
    private static final int POOL_SIZE = Math.max(2, Runtime.getRuntime().availableProcessors());

    private final ThreadPoolExecutor pool;

    public TaskExecutor() {
        final AtomicInteger count = new AtomicInteger();
        pool = new ThreadPoolExecutor(POOL_SIZE, POOL_SIZE, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable runnable) {
                        // Threads are numbered 1, 2, ... in creation order from the shared
                        // counter. As daemons, they do not keep the process alive.
                        Thread thread = new Thread(runnable, "BackgroundTask #" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
    }

    @Override
    public void execute(Runnable runnable) {
        pool.execute(runnable instanceof PriorityRunnable ? runnable : new PriorityRunnable(Priority.DEFAULT, runnable));
    }
}
