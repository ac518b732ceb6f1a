/**
 * Splits a message on the first character of the delimiter ("?" by default) and returns the tokens
 * in order through a cursor. Strings are URL-decoded and numbers parsed, and a bad number is
 * reported as INVALID_ARG_ plus its token position. A null message yields one empty token, and a
 * trailing "%" is cut from the trimmed last token, so "a?5%" gives "a" and "5". Each next call
 * advances the cursor even when parsing fails.
 */
final public class DelimitedReader {

    private String[] tokens = null;
    private int index = 0;

    public DelimitedReader(String aMessage, String aDelimiter) {
	if (aMessage == null) {
	    tokens = new String[] { "" };
	} else {
	    tokens = TextWrap.split(aMessage, aDelimiter.charAt(0));
	}

	// Remove trailing % if present
	String aToken = tokens[tokens.length - 1].trim();
	if (aToken.endsWith("%")) {
	    tokens[tokens.length - 1] = aToken.substring(0, aToken.length() - 1);
	}
    }

    public DelimitedReader(String aMessage) {
	this(aMessage, "?");
    }

    private String stringAt(int i) {
	return UrlCodec.decode(tokens[i]);
    }

    private int intAt(int i) {
	try {
	    return Integer.valueOf(tokens[i]).intValue();
	} catch (NumberFormatException e) {
	    throw new NumberFormatException("INVALID_ARG_" + i);
	}
    }

    private double doubleAt(int i) throws NumberFormatException {
	try {
	    return Double.valueOf(tokens[i]).doubleValue();
	} catch (NumberFormatException e) {
	    throw new NumberFormatException("INVALID_ARG_" + i);
	}
    }

    public final boolean hasNext() {
	if (index < tokens.length) {
	    return true;
	} else {
	    return false;
	}
    }

    public final String nextString() {
	return stringAt(index++);
    }

    public final int nextInt() {
	return intAt(index++);
    }

    public final double nextDouble() {
	return doubleAt(index++);
    }
}
