package androidx.lifecycle.viewmodel;

/** Stand-in for lifecycle 2.5's ViewModelInitializer (not in 2.3.1): the view model class it makes. */
public final class ViewModelInitializer {
    public final Class<?> clazz;

    public ViewModelInitializer(Class<?> clazz) {
        this.clazz = clazz;
    }
}
