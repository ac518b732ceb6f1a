/**
 * A screen which displays a set of contained items and commands which can be invoked by the user.
 */
public class FormScreen
        extends FormCanvas {
    // *************************************************************************
    // INIT

    /**
     * Creates a new form with a given title.
     *
     * @param title the form's title for display
     */
    public FormScreen(String title) {
        this(title, null, null);
    }

    /**
     * Creates a new form with a given title and style.
     *
     * @param title the form's title for display
     * @param style the style to apply to the title label
     */
    public FormScreen(String title, Style style) {
        this(title, null, style);
    }

    /**
     * Creates a new form with a given title and contents.
     *
     * @param title the form's title for display
     * @param items the contents for the form
     * @param style the style to apply to the title label
     */
    public FormScreen(String title, Item[] items, Style style) {
        super(title, style, true);
        // A null array gives an empty form.
        if (items != null) {
            for (int i = 0; i < items.length; i++) {
                menu.addItem(items[i]);
            }
        }
    }

    // *************************************************************************
    // EXTERNAL METHODS

    /**
     * Appends an item to the Form. The effect of this method is to append the new item after all
     * previously added items. Returns the index of this item in the Form. The index of the first
     * item appended to a Form is zero.
     *
     * @param item - the item to be added to the Form
     * @return the index of item in the Form
     * @throws NullPointerException - if item is null
     */
    public final int addItem(Item item) {
        return addItemWithListener(item, null);
    }

    /**
     * Appends text to the Form by creating a TextItem containing item, and appending it to the Form.
     * @param text the new text to be added to the Form
     * @return the index of item in the Form.
     */
    public final int addText(String text) {
        Item item = new TextItem(null, text);
        return addItemWithListener(item, null);
    }

    /**
     * Appends an item to the Form, applying the given style if it is not null.
     * @param item The item to add
     * @param style The style to apply, or null
     * @return The index
     */
    public final int addItemWithListener(Item item, Style style) {
        // A null item throws NullPointerException here, before anything is added to the menu.
        item.owner = this;
        menu.addItem(item);
        if (style != null) {
            // The style is applied after the item is in the menu, and only when one is given.
            item.setStyle(style);
        }

        // No repaint is requested while the form is not shown.
        if (isShown()) {
            repaint();
        }
        // The item was appended last, so its index is size - 1; the first item added returns 0.
        return menu.size() - 1;
    }

    /**
     * Called to force the layout to be redone.
     */
    public final void layoutContent() {
        // The layout is invalidated before repainting so the repaint uses a fresh layout.
        menu.invalidate();
        if (isShown()) {
            repaint();
        }
    }

    /**
     * Picks an item from the form.
     *
     * @param index the index of the item to return
     * @return the item at that index
     */
    public final Item getItem(int index) {
        return menu.getItem(index);
    }

    /** @return The size of the form. */
    public final int size() {
        return menu.size();
    }

    /** {@inheritDoc} */
    public final String getName() {
        return "form";
    }

} // end of main class
