package B;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Stand-in for lifecycle 2.5's InitializerViewModelFactory (not in 2.3.1): makes a view model of a
 * class one of its initializers names. b is the value HudTicker's default kind reads.
 */
public final class d_2 implements ViewModelProvider.Factory {
    public final K.d_2[] initializers;
    public Object b;

    public d_2(K.d_2... initializers) {
        this.initializers = initializers;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        for (K.d_2 initializer : this.initializers) {
            if (initializer.a == modelClass) {
                return new ViewModelProvider.NewInstanceFactory().create(modelClass);
            }
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
