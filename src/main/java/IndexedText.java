/**
 * Pairs a number with text, serialized as "index|text" and parsed at the first bar, so "3|a|b"
 * gives 3 and "a|b". A missing bar or a bad number gives -1 with empty text, and serialize returns
 * null for a negative index.
 */
public final class IndexedText {

    public int index;
    public String text;

    public IndexedText(int anIndex, String someText) {
	index = anIndex;
	text = someText;
    }

    public IndexedText(String aSerializedItem) {
	parse(aSerializedItem);
    }

    public final String serialize() {
	if (index > -1) {
	    return Integer.toString(index) + "|" + text;
	} else {
	    return null;
	}
    }

    private void parse(String aSerializedItem) {
	int position = aSerializedItem.indexOf("|");
	if (position > -1) {
	    try {
		index = Integer.parseInt(aSerializedItem.substring(0, position));
		text = aSerializedItem.substring(position + 1, aSerializedItem.length());
	    } catch (Exception e) {
		index = -1;
		text = "";
	    }
	} else {
	    index = -1;
	    text = "";
	}
    }
}
