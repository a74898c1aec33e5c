package containers;

import androidx.collection.ArraySet;

import java.util.Iterator;

/** Stand-in for ArraySet's element iterator (internal to the library): iterates the set. */
public final class ObjectSetIterator {
    private final Iterator<?> iterator;

    public ObjectSetIterator(ArraySet<?> set) {
        this.iterator = set.iterator();
    }

    public boolean hasNext() {
        return this.iterator.hasNext();
    }

    public Object next() {
        return this.iterator.next();
    }
}
