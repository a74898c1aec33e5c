package K;

import java.util.LinkedHashMap;
import java.util.Map;

/** Stand-in for lifecycle 2.5's CreationExtras (not in 2.3.1): the extras by key. */
public abstract class b_2 {
    public final Map<Object, Object> a = new LinkedHashMap<>();
}
