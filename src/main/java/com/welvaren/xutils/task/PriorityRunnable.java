/*
 * Wraps a Runnable so a priority queue orders it by Priority and then by creation order.
 */
package com.welvaren.xutils.task;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A runnable with a priority; equal priorities keep the order they were queued in.
 */
class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {

    private static final AtomicLong SEQUENCE = new AtomicLong();

    final Priority priority;
    private final Runnable runnable;
    /**
     * Taken from a counter shared by all instances, so an earlier-built runnable has a smaller
     * value.
     */
    private final long sequence = SEQUENCE.getAndIncrement();

    PriorityRunnable(Priority priority, Runnable runnable) {
        this.priority = priority;
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.run();
    }

    @Override
    public int compareTo(PriorityRunnable other) {
        // Enum order puts HIGH first; two DEFAULT runnables numbered 5 and 7 compare as 5 before
        // 7.
        int byPriority = priority.compareTo(other.priority);
        return byPriority != 0 ? byPriority : Long.compare(sequence, other.sequence);
    }
}
