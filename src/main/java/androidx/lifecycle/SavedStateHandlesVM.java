package androidx.lifecycle;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for lifecycle 2.5's SavedStateHandlesVM (not in 2.3.1): the view model that keeps the
 * SavedStateHandles of one store by key.
 */
public final class SavedStateHandlesVM extends ViewModel {
    public final Map<String, SavedStateHandle> handles = new LinkedHashMap<>();
}
