/*
 * ViewModel that owns an int-keyed IntObjectArray and empties it when cleared; FACTORY creates
 * instances through the no-argument constructor.
 */
package app.viewmodel;

import androidx.lifecycle.ViewModel;

import androidx.lifecycle.ViewModelProvider;

import containers.IntObjectArray;

public class ViewModelHolder extends ViewModel {
    public static final ViewModelProvider.Factory FACTORY = new ViewModelProvider.NewInstanceFactory();
    public final IntObjectArray store = new IntObjectArray();

    @Override
    public final void onCleared() {
        IntObjectArray items = this.store;
        int size = items.size;
        if (size > 0) {
            // a stored value is never of the expected entry type
            items.values[0].getClass();
            throw new ClassCastException();
        }
        // Slots are nulled before size returns to zero, so the array keeps no references to
        // removed values.
        Object[] values = items.values;
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        items.size = 0;
    }
}
