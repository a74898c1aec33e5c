package k;

import android.content.Context;
import android.widget.ListView;

/**
 * Stand-in for appcompat's DropDownListView (package-private in the library): l is its pending
 * hover-resolve runnable, which HudTicker kind 5 clears before refreshing the drawable state.
 */
public class w0 extends ListView {
    public Object l;

    public w0(Context context) {
        super(context);
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
    }
}
