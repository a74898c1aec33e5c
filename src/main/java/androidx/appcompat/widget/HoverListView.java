package androidx.appcompat.widget;

import android.content.Context;
import android.widget.ListView;

/**
 * Stand-in for appcompat's DropDownListView (package-private in the library): its pending
 * hover-resolve runnable, which HudTicker kind 5 clears before refreshing the drawable state.
 */
public class HoverListView extends ListView {
    public Object resolveHoverRunnable;

    public HoverListView(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
