package app.ui;

import com.teltevo.recomp.MainActivity;

/**
 * a() returns the same constant on every call, whatever flag holds.
 */
public final class DeferredTask implements d0.a_2 {

    public final boolean flag;

    public final MainActivity activity;

    public DeferredTask(MainActivity activity, boolean flag) { this.activity = activity; this.flag = flag; }
    @Override
    public final Object a() {
        return T.e_2.c;
    }
}
