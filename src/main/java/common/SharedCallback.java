package common;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import app.viewmodel.ViewModelHolder;

/**
 * Stand-in for the library's view model factory that ViewModelHolder.FACTORY holds (the loader
 * library's LoaderViewModel.FACTORY is private): kind 3, the only one used, makes a ViewModelHolder.
 */
public final class SharedCallback implements ViewModelProvider.Factory {
    public SharedCallback(int kind) {
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(Class<T> modelClass) {
        return (T) new ViewModelHolder();
    }
}
