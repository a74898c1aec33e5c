package app.extras;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * CreationExtras of lifecycle 2.5 (lifecycle 2.3.1 has none): the extras by key, which
 * MutableCreationExtras copies.
 */
public abstract class CreationExtras {
    public final Map<Object, Object> map = new LinkedHashMap<>();

    /** The extras with no entries. */
    public static final class Empty extends CreationExtras {
        public static final Empty INSTANCE = new Empty();
    }
}
