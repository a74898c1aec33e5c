package compat;

import app.loader.UiTask;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Stand-in for appcompat 1.6's AppLocalesStorageHelper.SerialExecutor (not in appcompat 1.3.1):
 * runs its tasks one after another on the given executor; UiTask kind 9 runs one task, then
 * scheduleNext.
 */
public final class SerialRunner implements Executor {
    public final ArrayDeque<Runnable> tasks = new ArrayDeque<>();
    public final Executor executor;
    public Runnable active;

    public SerialRunner(Executor executor) {
        this.executor = executor;
    }

    @Override
    public synchronized void execute(Runnable command) {
        this.tasks.add(new UiTask(this, 9, command));
        if (this.active == null) {
            scheduleNext();
        }
    }

    public synchronized void scheduleNext() {
        Runnable next = this.tasks.poll();
        this.active = next;
        if (next != null) {
            this.executor.execute(next);
        }
    }
}
