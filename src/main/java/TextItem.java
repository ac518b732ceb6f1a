import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The class <code>TextItem</code> extends <code>Item</code> and implements text display, wrapping
 * the text into lines and drawing them left, center or right justified.
 */
public class TextItem
        extends Item {
    // INSTANCE REGION

    /** Text to display. */
    public String text;
    /** Lines of text. */
    public String[] lines;
    /** Text display color. */
    public int textColor;
    /** Text display font. */
    public Font font;

    // *************************************************************************
    // INIT

    /**
     * Creates a new instance of this class with a given text label.
     * @param text the text for the new item
     */
    public TextItem(String label, String text) {
        // The default layout is 0.
        this(label, text, 0);
    }

    /**
     * Creates a new instance of this class with a given text label.
     * @param text the text for the new item
     * @param style to apply to this Item
     */
    public TextItem(String label, String text, Style style) {
        this(label, text, 0, style);
    }

    /**
     * Creates a new instance of this class with a given text label.
     * @param text the text for the new item
     * @param layout the layout for the new item
     */
    public TextItem(String label, String text, int layout) {
        this(label, text, layout, null);
    }

    /**
     * Creates a new instance of this class with a given text label.
     * @param text the text for the new item
     * @param layout the layout for the new item
     * @param style to apply to this Item
     */
    public TextItem(String label, String text, int layout, Style style) {
        super(label, 0, layout, style);
        this.text = text;
    }

    // *************************************************************************
    // EXTERNAL METHODS

    /** @param text the text for the new item. */
    public final void setText(String text) {
        // The current style is kept because setLabel gets a null style.
        setLabel(text, null);
    }

    /**
     * Sets the text and, if not null, the style.
     * @param label the new text
     * @param style the style to apply, or null
     */
    public final void setLabel(String label, Style style) {
        if (style != null) {
            setStyle(style);
        }
        this.text = label;
        // Only null text clears the lines. Other text keeps the old lines until layoutText rewraps
        // them after the invalidate below.
        if (label == null) {
            lines = null;
        }
        invalidate();
    }

    /** @return The font to be used. */
    public final Font getFont() {
        // The font is resolved lazily: the cached font, then the style's font, then the platform
        // default, and the result is cached.
        if (font == null) {
            if (style != null) {
                // borrow the form's font
                font = style.font;
            }
            if (font == null) {
                font = Font.getDefaultFont();
            }
        }
        return font;
    }

    /**
     * Paints the text contents of this item.
     * @param x the x position of the first line
     * @param y the absolute y position of the items top-level container
     * @param l the left hand layout bound of the items top-level container
     * @param r the right hand layout bound of the items top-level container
     * @param g the graphics destination to paint to
     */
    public void paint(int x, int y, int l, int r, Graphics g) {
        if (text != null) {
            // This uses the font field as set by layoutText or setStyle. When text is non-null,
            // lines must already have been built by layoutText.
            g.setFont(font);
            g.setColor(textColor);

            // Step between baselines, e.g. font height 16 plus spacing 2 gives 18.
            int yinc = getLineHeight() + lineSpacing;
            // Midpoint of the bounds, e.g. l=10, r=110 gives 60; it is used only when centered.
            int x1 = centered ? l + (r - l) / 2 : 0;

            // draw each string
            for (int i = 0; i < lines.length; i++) {
                // Record the original x offset before we potentially modify
                // it depending on the justification.
                int tmpX = x;

                int anchor;

                // Draw the text
                if (rightAligned) {
                    // right-justify
                    anchor = Graphics.RIGHT | Graphics.TOP;
                    // Right-aligned lines anchor at the right bound and ignore x.
                    tmpX = r;
                } else // center this text if needs be
                if (centered) {
                    // center justify
                    anchor = Graphics.HCENTER | Graphics.TOP;
                    tmpX = x1;
                } else {
                    // default is left-justify
                    anchor = Graphics.LEFT | Graphics.TOP;
                }

                // Only the first line starts at x; later lines start at the left bound l.
                g.drawString(lines[i], tmpX, y, anchor);

                // lines after the first start at the left bound
                x = l;
                // move down the canvas by the line spacing
                y += yinc;
            }
        }
    }

    // *************************************************************************
    // INTERNAL METHODS

    /**
     * Returns the width in pixels of the specified <code>String</code> in the <code>TextItem</code> font.
     * @param text the <code>String</code> to measure
     * @return the width in pixels of the specified text <code>String</code>
     */
    public final int getTextWidth(String text) {
        return getFont().stringWidth(text);
    }

    /**
     * Gets the font line height.
     * @return the font line height
     */
    public final int getLineHeight() {
        return getFont().getHeight();
    }

    // *************************************************************************
    // LAYOUT

    /**
     * Wraps the text lines so that it fits into the <code>maxWidth</code>. The item width and
     * height are calculated.
     * @param maxWidth the maximum line width
     * @param maxHeight the maximum height passed to the wrapper
     */
    public void layoutText(int maxWidth, int maxHeight) {
        // A default font is ensured so the measuring below, and paint, have one.
        if (text != null && font == null) {
            font = Font.getDefaultFont();
        }
        if (text == null) {
            // Here x and y hold the content width and height, so null text lays out as 0 by 0.
            y = 0;
            x = 0;
            lines = null;
            return;
        }

        String[] lines1 = TextWrap.wrap(text, font, maxWidth, maxHeight);
        int contentHeight;

        // Spacing goes only between lines, e.g. 3 lines at height 16 with spacing 2 gives 3*18-2 =
        // 52.
        contentHeight = lines1.length * (getLineHeight() + lineSpacing) - lineSpacing;

        // The item width is the width of the widest wrapped line.
        int maxLineWidth = 0;
        for (int i = 0; i < lines1.length; i++) {
            int rowWidth = getTextWidth(lines1[i]);
            if (rowWidth > maxLineWidth) {
                maxLineWidth = rowWidth;
            }
        }

        x = maxLineWidth;
        y = contentHeight;
        lines = lines1;
    }

    /** {@inheritDoc} */
    public void setStyle(Style style) {
        super.setStyle(style);

        // Text loads a Font and Color
        textColor = style.getTextColor();
        // Overwrites both font and color; the style must be non-null because getTextColor is
        // called on it.
        font = style.font;
    }

    /**
     * Gets the type name of this control.
     * @return "button", "a" or "p".
     */
    public String getTypeName() {
        String type;
        // selectable 2 gives "button", 1 gives "a", and any other value gives "p".
        if (selectable == 2) {
            type = "button";
        } else if (selectable == 1) {
            type = "a";
        } else {
            type = "p";
        }
        return type;
    }
} // end of main class
