package app.ui;

import android.content.Intent;

import com.teltevo.recomp.GameActivity;

/**
 * Runs the remote "capture_stop" on the UI thread: kind 1 saves the running capture under name,
 * with the intent's "note" extra as its notes, and logs the result through reply.
 */
public final class CaptureStopAction implements Runnable {
    public final int kind;
    public final GameActivity activity;
    public final String name;
    public final Intent intent;
    public final FileOrFormatFunction reply;

    public CaptureStopAction(GameActivity activity, String name, Intent intent, FileOrFormatFunction reply, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.name = name;
        this.intent = intent;
        this.reply = reply;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 1: {
                CaptureSession session = activity.captureSession();
                if (!session.recording) {
                    reply.invoke("capture not running");
                    return;
                }
                String note = intent.getStringExtra("note");
                session.save(activity.surfaceView, name, note == null ? "" : note, new CaptureLogCallback(activity, reply));
                break;
            }
        }
    }
}
