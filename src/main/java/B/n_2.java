package B;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

/**
 * Stand-in for lifecycle 2.5's ViewModelProvider(store, factory, extras) (2.3.1 takes no extras):
 * c(key, class) is get(key, class) of the public ViewModelProvider.
 */
public final class n_2 {
    public final ViewModelStore store;
    public final d_2 factory;

    public n_2(ViewModelStore store, d_2 factory, K.b_2 extras) {
        this.store = store;
        this.factory = factory;
    }

    public <T extends ViewModel> T c(String key, Class<T> modelClass) {
        return new ViewModelProvider(this.store, this.factory).get(key, modelClass);
    }
}
