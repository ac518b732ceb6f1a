/**
 * A growable array of objects; slots at <code>count</code> and beyond are always null.
 */
public class ObjectList {
    public Object[] items;
    public int count;
    private int growth;

    public ObjectList() {
        this(10, 100);
    }

    public ObjectList(int initialCapacity) {
        this(initialCapacity, 100);
    }

    public ObjectList(int initialCapacity, int growthPercent) {
        items = new Object[initialCapacity];
        growth = growthPercent;
    }

    private void grow() {
        if (count == items.length) {
            // The new length is count plus growth percent of count plus one, so an empty array
            // still grows; 10 slots at 100 percent become 21.
            Object[] larger = new Object[count + count * growth / 100 + 1];
            System.arraycopy(items, 0, larger, 0, count);
            items = larger;
        }
    }

    public void add(Object o) {
        grow();
        items[count++] = o;
    }

    public void insert(int index, Object o) {
        grow();
        // index may run from 0 to count; grow has made room, so the tail moves up one place.
        System.arraycopy(items, index, items, index + 1, count - index);
        items[index] = o;
        count++;
    }

    public Object remove(int index) {
        Object o = items[index];
        System.arraycopy(items, index + 1, items, index, count - index - 1);
        // Nulls the slot the shift left free, keeping every slot at count and beyond null.
        items[--count] = null;
        return o;
    }

    public Object get(int index) {
        return items[index];
    }

    public int indexOf(Object o) {
        for (int i = 0; i < count; i++) {
            // Calls equals on the argument, so a null argument throws.
            if (o.equals(items[i])) {
                return i;
            }
        }
        return -1;
    }

    public boolean contains(Object o) {
        return indexOf(o) != -1;
    }

    public void clear() {
        for (int i = 0; i < count; i++) {
            items[i] = null;
        }
        count = 0;
    }

    /** Copies the elements into <code>target</code> and returns it. */
    public Object[] toArray(Object[] target) {
        // target must hold at least count elements; its slots beyond count are left as they were.
        System.arraycopy(items, 0, target, 0, count);
        return target;
    }
}
