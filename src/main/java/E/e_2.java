package E;

import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for androidx.core.widget.ListViewAutoScrollHelper's state that its scroll animation
 * (HudTicker kind 0) reads (the library keeps it private): o animating, m needs reset, n needs
 * cancel, a the scroller, c the target view, q the list; e() tells whether scrolling can go on.
 */
public abstract class e_2 {
    public boolean o;
    public boolean m;
    public boolean n;
    public a_2 a;
    public View c;
    public ListView q;

    public abstract boolean e();
}
