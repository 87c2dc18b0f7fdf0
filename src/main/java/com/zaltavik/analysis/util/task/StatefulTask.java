/*
 * Wraps a Runnable and records whether it has not started, is running or has finished, so callers
 * can poll its progress. reset returns it to the initial state for another run.
 */
package com.zaltavik.analysis.util.task;

public class StatefulTask implements Runnable {
    final byte initState = -1;
    final byte runningState = 1;
    final byte doneState = 0;
    byte state = initState;
    Runnable task;

    public StatefulTask() {
    }

    public StatefulTask(Runnable runnable) {
        task = runnable;
    }

    public void setTask(Runnable run) {
        this.task = run;
    }

    public void reset() {
        state = initState;
    }

    @Override
    public void run() {
        state = runningState;
        try {

            // An Exception is logged and swallowed; an Error propagates, but the finally block
            // still marks the task done.
            task.run();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            state = doneState;
        }

    }

    public boolean isDone() {
        return state == doneState;
    }

    public boolean isRunning() {
        return state == runningState;
    }

    public boolean isInitial() {
        return state == initState;
    }
}
