/*
 * Runnable for the settings screen that shows message as a long toast. taskId 0 does only that;
 * any other taskId also refreshes the saves summary. It shows toasts and touches views, so it must
 * run on the UI thread.
 */
package app.ui;

public final class SettingsToastTask implements Runnable {
    public final int taskId;
    public final com.teltevo.recomp.SettingsActivity activity;
    public final String message;

    public SettingsToastTask(com.teltevo.recomp.SettingsActivity activity, String message, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        switch (taskId) {
            case 0: { // toast
                android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_LONG).show();
                break;
            }
            default: { // toast and refresh
                android.widget.Toast.makeText(activity, message, android.widget.Toast.LENGTH_LONG).show();
                activity.refreshSavesSummary();
                break;
            }
        }
    }
}
