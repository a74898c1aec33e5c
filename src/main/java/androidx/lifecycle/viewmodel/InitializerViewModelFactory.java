package androidx.lifecycle.viewmodel;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

/**
 * Stand-in for lifecycle 2.5's InitializerViewModelFactory (not in 2.3.1): makes a view model of a
 * class one of its initializers names.
 */
public final class InitializerViewModelFactory implements ViewModelProvider.Factory {
    public final ViewModelInitializer[] initializers;

    public InitializerViewModelFactory(ViewModelInitializer... initializers) {
        this.initializers = initializers;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        for (ViewModelInitializer initializer : this.initializers) {
            if (initializer.clazz == modelClass) {
                return new ViewModelProvider.NewInstanceFactory().create(modelClass);
            }
        }
        throw new IllegalArgumentException("No initializer set for given class " + modelClass.getName());
    }
}
