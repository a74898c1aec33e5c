/*
 * A one-argument callback whose behavior is chosen by kind. Kind 0 prefixes a line with "play "
 * and the name held in second, then passes it to the FileOrFormatFunction in first. Any other kind
 * stores the developer-tools switch and shows or hides the views listed in second.
 */
package app.ui;

import android.view.View;

import app.loader.PrefsUtil;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import java.util.Iterator;
import java.util.List;

public final class CallbackAdapter implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;

    public CallbackAdapter(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (kind) {
            case 0: {
                String line = (String) obj;
                Intrinsics.checkNotNullParameter(line, "it");
                // For example, second "match" and line "ok" give "play match: ok".
                String tag = "play " + (String) second + ": " + line;
                ((FileOrFormatFunction) first).invoke(tag);
                return Unit.INSTANCE;
            }
            default: {
                boolean checked = ((Boolean) obj).booleanValue();
                PrefsUtil.putBoolean(((com.teltevo.recomp.SettingsActivity) first).prefs.prefs, "developerTools", checked);
                Iterator<View> it = ((List<View>) second).iterator();
                while (it.hasNext()) {
                    View view = it.next();
                    // GONE, unlike INVISIBLE, also gives up the views' layout space, so the
                    // settings list closes up when the switch is off.
                    view.setVisibility(checked ? View.VISIBLE : View.GONE);
                }
                return Unit.INSTANCE;
            }
        }
    }
}
