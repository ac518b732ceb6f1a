import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A map from keys (the map's marker sprites) to values, with a key count.
 */
public class SpriteList {
    public int size;
    private final Hashtable table = new Hashtable();

    public Object put(Object key, Object value) {
        Object old = table.put(key, value);
        // Hashtable holds no null values, so a null return means the key is new and only then is
        // size increased.
        if (old == null) {
            size++;
        }
        return old;
    }

    public Object get(Object key) {
        return table.get(key);
    }

    public Object[] keys() {
        Object[] keys = new Object[size];
        copyInto(keys);
        return keys;
    }

    /** Copies the keys into <code>target</code>. */
    public void copyInto(Object[] target) {
        // target needs at least one slot per key.
        int i = 0;
        for (Enumeration e = table.keys(); e.hasMoreElements();) {
            target[i++] = e.nextElement();
        }
    }

    public SpriteCursor cursor() {
        // The cursor works on a copy of the keys taken now, so later puts don't affect it.
        return new SpriteCursor(keys());
    }
}
