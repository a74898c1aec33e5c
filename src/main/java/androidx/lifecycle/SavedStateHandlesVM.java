package androidx.lifecycle;

/**
 * Stand-in for lifecycle 2.5's SavedStateHandlesVM (not in 2.3.1): the view model that keeps the
 * SavedStateHandles of one store.
 */
public final class SavedStateHandlesVM extends ViewModel {
}
