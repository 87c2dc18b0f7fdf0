/*
 * Each instance starts a HandlerThread named after its concrete class and posts work through
 * mHandler, so drains run off the caller's thread.
 */
package com.zaltavik.analysis.dispatch.queue;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A list of pending work drained on the queue's own thread. busy and delayScheduled, guarded by
 * the lock, keep at most one run posted at a time.
 */
public abstract class BaseQueue<T> {
    private static final int MAX_QUEUED = 64;

    protected final List<T> queue = new ArrayList<>();
    protected boolean busy;
    protected boolean delayScheduled;
    protected Handler mHandler;
    private final ReentrantLock stateLock = new ReentrantLock();

    public BaseQueue() {
        HandlerThread thread = new HandlerThread(getClass().getSimpleName());
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    /**
     * Every lock() needs a matching unlock(). ReentrantLock counts holds, so a thread already
     * holding it can still call trimQueue.
     */
    protected void lock() {
        stateLock.lock();
    }

    protected void unlock() {
        stateLock.unlock();
    }

    /**
     * Drops the oldest entries so that one more fits under the bound.
     */
    protected void trimQueue() {
        lock();
        // At 64 entries one is dropped, leaving 63, so the next add brings the list back to 64.
        // Removing index 0 shifts every later element.
        while (queue.size() >= MAX_QUEUED) {
            queue.remove(0);
        }
        unlock();
    }

    /**
     * An empty hook that an override can use to react to queue changes.
     */
    protected void notifyChanged() {
    }
}
