/**
 * Stores history records as IndexedText: each record string is parsed into one and written back
 * through serialize. Two values count as the same only when both are IndexedText with equal index.
 */
public final class ParamList extends PersistentHistory {
    public ParamList(int capacity, String storeName) {
        super(capacity, storeName);
    }

    public final Object parseRecord(String record) {
        return new IndexedText(record);
    }

    public final String formatRecord(Object value) {
        return value instanceof IndexedText ? ((IndexedText)value).serialize() : null;
    }

    public final boolean sameValue(Object first, Object second) {
        return first instanceof IndexedText ? (second instanceof IndexedText ? ((IndexedText)first).index == ((IndexedText)second).index : false) : false;
    }
}
