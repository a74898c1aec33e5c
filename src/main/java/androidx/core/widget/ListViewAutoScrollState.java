package androidx.core.widget;

import android.view.View;
import android.widget.ListView;

/**
 * Stand-in for androidx.core.widget.ListViewAutoScrollHelper's state that its scroll animation
 * (HudTicker kind 0) reads (the library keeps it private); shouldAnimate() tells whether
 * scrolling can go on.
 */
public abstract class ListViewAutoScrollState {
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;
    public ClampedScroller scroller;
    public View target;
    public ListView list;

    public abstract boolean shouldAnimate();
}
