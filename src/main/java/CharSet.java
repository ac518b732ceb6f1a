import java.util.Hashtable;

/**
 * A set of character codes.
 */
public final class CharSet {

    /**
     * Keys are Integer codes and the value is always Boolean.TRUE, so only whether a key is
     * present matters.
     */
    private Hashtable members;

    /**
     * Construct a <code>CharSet</code> with the specified size.
     * @param size -- the capacity of the set
     */
    public CharSet(final int size) {
        // size is only the initial capacity of the table; the set can hold more codes than this.
        members = new Hashtable(size);
    }

    /**
     * Add a character to this <code>CharSet</code>.
     * @param ch the character to add
     */
    private void addChar(final char ch) {
        addCode((int) ch); // the int cast is just for code clarity
    }

    /**
     * Add a character code to this <code>CharSet</code>.
     * @param code the character code to add
     */
    private void addCode(final int code) {
        // Adding a code that is already present replaces the same mapping, so duplicates leave the
        // set unchanged.
        members.put(new Integer(code), Boolean.TRUE);
    }

    /**
     * Check whether this <code>CharSet</code> contains a character code.
     * @param code the character code to check for
     * @return whether the character is in this <code>CharSet</code>
     */
    private boolean containsCode(final int code) {
        // An absent code makes get return null; that is the only case that returns false.
        if (null != members.get(new Integer(code))) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Add a character code to the specified <code>CharSet</code>.
     * @param charSet the <code>CharSet</code> to which to add the character code
     * @param aCode the character code to add
     */
    public static void addCodeTo(final CharSet charSet, final int aCode) {
        charSet.addCode(aCode);
    }

    /**
     * Add a character to the specified <code>CharSet</code>.
     * @param charSet the <code>CharSet</code> to which to add the character
     * @param ch the character to add
     */
    public static void addCharTo(final CharSet charSet, final char ch) {
        charSet.addChar(ch);
    }

    /**
     * Check whether the specified <code>CharSet</code> contains a character code.
     * @param charSet the <code>CharSet</code> to check
     * @param code the character code to check for
     * @return whether the character is in the specified <code>CharSet</code>
     */
    public static boolean containsCodeIn(final CharSet charSet, final int code) {
        return charSet.containsCode(code);
    }
}
