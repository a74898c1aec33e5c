package app.ui;

/**
 * A simple Runnable that terminates the current application process
 * when executed.
 */
public final class ProcessKiller implements Runnable {
    public final int mode;
    public ProcessKiller(int mode) { this.mode = mode; }
    @Override
    public final void run() { android.os.Process.killProcess(android.os.Process.myPid()); }
}
