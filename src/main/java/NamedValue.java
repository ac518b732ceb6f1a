/**
 * A location with a value and a name.
 */
public final class NamedValue
        extends Location {
    /** Location name. */
    public String name;
    /** Value. */
    public double value;

    /** {@inheritDoc} */
    public final boolean equals(Object obj) {
        boolean result = false;
        if (null != obj && getClass().equals(obj.getClass())) {
            NamedValue loc = (NamedValue) obj;
            // Equality compares names only; value and inherited location are ignored. The other
            // object's name must be non-null.
            result = loc.name.equals(name);
        }
        return result;
    }

    /** {@inheritDoc} */
    public final String toString() {
        return String.valueOf(value);
    }
} // end of main class
