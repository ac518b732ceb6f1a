/**
 * Walks over the keys of a SpriteList.
 */
public class SpriteCursor {
    private final Object[] keys;
    private int index;

    /**
     * Walks the array as given. next past the end throws, so call hasNext first.
     */
    public SpriteCursor(Object[] keys) {
        this.keys = keys;
    }

    public boolean hasNext() {
        return index < keys.length;
    }

    public Object next() {
        return keys[index++];
    }
}
