package app.ui;

import android.app.Activity;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedCallback;
import androidx.fragment.app.FragmentManager;

import com.teltevo.recomp.GameActivity;
import com.teltevo.recomp.InstallActivity;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Back callback of the game (priority 1), the layout editor (0) and the installer (2). In the game
 * back ends layout editing when it is on and shows the menu otherwise; in the installer it cancels a
 * running install or copy as the Cancel button does; elsewhere it finishes.
 */
public final class BackCallbackRegistry extends OnBackPressedCallback {
    /**
     * Copy-on-write, so the list can be iterated while callbacks are added or removed.
     */
    public final CopyOnWriteArrayList callbacks;
    public Object callback;
    public int priority;
    public Object owner;
    public boolean enabled;

    /**
     * Host-owned registries start enabled with the given priority; fragment-owned ones start
     * disabled at priority 3.
     */
    public BackCallbackRegistry(ComponentActivity owner, int priority) {
        this(true);
        this.priority = priority;
        this.owner = owner;
    }

    public BackCallbackRegistry(boolean enabled) {
        super(enabled);
        this.enabled = enabled;
        this.callbacks = new CopyOnWriteArrayList();
    }

    public BackCallbackRegistry(FragmentManager owner) {
        this(false);
        this.priority = 3;
        this.owner = owner;
    }

    @Override
    public void handleOnBackPressed() {
        if (this.priority == 1) {
            GameActivity activity = (GameActivity) this.owner;
            if (activity.overlay.getEditing()) {
                activity.closeOverlay();
            } else {
                activity.showMenu();
            }
            return;
        }
        if (this.priority == 2 && (((InstallActivity) this.owner).installing || ((InstallActivity) this.owner).active)) {
            ((InstallActivity) this.owner).cancel.performClick();
            return;
        }
        if (this.owner instanceof Activity) {
            ((Activity) this.owner).finish();
        }
    }
}
