package compat;

import android.content.Context;

/** Stand-in for AppCompatDelegateImpl's context (appcompat keeps it private to the library). */
public abstract class AppDelegateImpl extends AppDelegate {
    public Context context;
}
