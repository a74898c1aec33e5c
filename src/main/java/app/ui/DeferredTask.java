package app.ui;

import com.teltevo.recomp.MainActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * a() returns the same constant on every call, whatever flag holds.
 */
public final class DeferredTask implements Function0 {

    public final boolean flag;

    public final MainActivity activity;

    public DeferredTask(MainActivity activity, boolean flag) { this.activity = activity; this.flag = flag; }
    @Override
    public final Object invoke() {
        return Unit.INSTANCE;
    }
}
