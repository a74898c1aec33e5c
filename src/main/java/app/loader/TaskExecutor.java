package app.loader;

import java.util.concurrent.Executor;

/**
 * The direct executor (Runnable::run) StartupTask kind 1 hands to ProfileWriter.writeProfile: runs
 * each task on the calling thread.
 */
public final class TaskExecutor implements Executor {
    @Override
    public void execute(Runnable command) {
        command.run();
    }
}
