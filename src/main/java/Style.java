import javax.microedition.lcdui.Font;

/**
 * The look of an item or screen: font, colour, layout bits, paddings, background, border and
 * keyed properties.
 */
public class Style {
    public String name;
    public Font font;
    /** MIDP layout bits: 0x3 centre, 0x2 right, 0x30 v-centre, 0x20 bottom, 0x400 expand/fill, 0x1000 fit. */
    public int flags;
    public int margin;
    public int topInset;
    public int bottomInset;
    public int gap;
    public int spacing;
    public Widget background;
    public Border border;
    private int textColor;
    private int[] keys;
    private Object[] values;

    /**
     * @param margin the horizontal and vertical padding
     * @param keys property keys (16 soft-key bar colour, 6 icon URL, ...), or null
     * @param values the property values, Integer, Boolean or String
     */
    public Style(String name, Font font, int textColor, int flags, int margin, Widget background,
            Border border, int[] keys, Object[] values) {
        this.name = name;
        this.font = font;
        this.textColor = textColor;
        this.flags = flags;
        // Padding feeds both margin and gap. The insets and spacing stay 0 until set.
        this.margin = this.gap = margin;
        this.background = background;
        this.border = border;
        this.keys = keys;
        this.values = values;
    }

    /**
     * Linear search where the first matching key wins. Gives null when there are no keys or the
     * key is absent. values must be at least as long as keys.
     */
    private Object get(int key) {
        for (int i = 0; keys != null && i < keys.length; i++) {
            if (keys[i] == key) {
                return values[i];
            }
        }
        return null;
    }

    /**
     * Null when the key is absent. A value of another type throws ClassCastException, and so do
     * the Boolean and String getters.
     */
    public Integer getInteger(int key) {
        return (Integer) get(key);
    }

    public Boolean getBoolean(int key) {
        return (Boolean) get(key);
    }

    public String getString(int key) {
        return (String) get(key);
    }

    public int getTextColor() {
        return textColor;
    }

    /** Lets go of resources the background caches. */
    public void release() {
        if (background != null) {
            background.onShow();
        }
    }
}
