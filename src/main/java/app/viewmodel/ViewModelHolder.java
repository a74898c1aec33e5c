package app.viewmodel;

import androidx.lifecycle.ViewModel;

import common.SharedCallback;

import androidx.collection.SparseArrayCompat;

/**
 * ViewModel holding int-keyed values in store; the framework calls onCleared when its owning
 * ViewModelStore is cleared.
 */
public class ViewModelHolder extends ViewModel {
    public static final SharedCallback FACTORY = new SharedCallback(3);
    public final SparseArrayCompat store = new SparseArrayCompat();

    @Override
    public final void onCleared() {
        SparseArrayCompat items = this.store;
        int size = items.size();
        // Only an empty store reaches the reset below.
        if (size > 0) {
            // a stored value is never of the expected entry type
            items.valueAt(0).getClass();
            throw new ClassCastException();
        }
        items.clear();
    }
}
