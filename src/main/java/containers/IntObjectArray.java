package containers;

/**
 * Stand-in for androidx.collection.SparseArrayCompat's storage that ViewModelHolder clears in
 * place (the library keeps mSize and mValues private): size entries in values.
 */
public final class IntObjectArray {
    public int size;
    public Object[] values = new Object[10];
}
