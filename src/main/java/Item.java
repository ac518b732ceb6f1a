/*
 * Base for every element drawn on a FormCanvas. A parent calls measure, which runs layout only
 * when the item is not laid out or the width changed; layout wraps the label, lets subclasses size
 * their content into x and y through layoutItem and layoutText, and derives width and height.
 * paintRegion then draws background, border, label and content at the given spot. Focus comes
 * through attach and detach, which swap styles and the form's command set; the fire key arms the
 * item in handleKey, and handleKeyUp sends its default command.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * The base of all items shown on a FormCanvas: layout, painting (background, border, label,
 * content), focus, keys and the item's commands.
 */
public abstract class Item {
    public String label;
    public Style style;
    public FormCanvas owner;
    public Item parent;
    /** Content width and height, set by layoutItem / layoutText. */
    public int x, y;
    /** Outer width and height, set by layout. */
    public int width, height;
    /** Position in the parent. */
    public int posX, posY;
    public int padding;
    public int lineSpacing;
    public int minWidth, minHeight;
    /** The part that must stay visible (e.g. a caret line); scrollX -9999 when unset. */
    public int scrollX = -9999, scrollY, viewWidth, viewHeight;
    public int layoutFlags;
    /** Appearance mode: 0 plain, 1 hyperlink, 2 button, 3 interactive; non-zero can take the focus. */
    public int selectable;
    /** True once laid out. */
    public boolean needsLayout;
    public boolean visible;
    public boolean focused;
    public boolean armed;
    public boolean centered, rightAligned;
    public boolean fixedWidth;
    public int labelAnchor;
    public Object extra;
    public ObjectList commands;
    public Command defaultCommand;
    public CommandHandler commandHandler;
    /**
     * Set once a style has been applied, so initStyle applies the constructor style only on first
     * use.
     */
    private boolean styled;
    /**
     * The line width of the last layout; measure compares against it.
     */
    private int availableWidth;
    private String[] labelLines;

    public Item() {
    }

    public Item(String label, int layout, int mode, Style style) {
        this.label = label;
        this.layoutFlags = layout;
        this.selectable = mode;
        this.style = style;
    }

    // LAYOUT

    /** Applies the style given to the constructor, once. */
    private void initStyle() {
        if (!styled) {
            setStyle(style != null ? style : Strings.defaultStyle);
        }
    }

    public void layout(int firstWidth, int lineWidth) {
        initStyle();
        // Padding applies on both sides, hence doubled.
        int pad = padding << 1;
        int labelWidth = 0;
        int labelHeight = 0;
        labelLines = null;
        if (label != null && label.length() > 0) {
            labelLines = TextWrap.wrap(label, style.font, lineWidth - pad, lineWidth - pad);
            for (int i = 0; i < labelLines.length; i++) {
                labelWidth = Math.max(labelWidth, style.font.stringWidth(labelLines[i]));
            }
            labelHeight = labelLines.length * (style.font.getHeight() + lineSpacing);
        }
        layoutItem(firstWidth - pad, lineWidth - pad);
        // A fixed-width item takes the whole line; others take the wider of content and label,
        // plus padding.
        width = fixedWidth ? lineWidth : Math.max(x, labelWidth) + pad;
        // Example: padding 2, a two-line label in a font 10 high, lineSpacing 1 and content height
        // 30 give labelHeight 22 and height 30 + 2 + 22 = 54.
        height = y + (lineSpacing << 1) + labelHeight;
        availableWidth = lineWidth;
        needsLayout = true;
    }

    public void layoutItem(int firstWidth, int lineWidth) {
        layoutText(firstWidth, lineWidth);
    }

    public void layoutText(int firstWidth, int lineWidth) {
    }

    /** Lays the item out if needed and returns its height. */
    public int measure(int firstWidth, int lineWidth) {
        // Layout is redone when needsLayout is false or the line width differs from the last one;
        // a change of firstWidth alone does not cause a new layout.
        if (!needsLayout || lineWidth != availableWidth) {
            layout(firstWidth, lineWidth);
        }
        return height;
    }

    public int measureWidth(int firstWidth, int lineWidth) {
        measure(firstWidth, lineWidth);
        return width;
    }

    /** Asks for a new layout of this item and its containers. */
    public void invalidate() {
        // Clearing the flag up the parent chain makes each container lay out again on its next
        // measure; only the root asks its form to repaint.
        needsLayout = false;
        if (parent != null) {
            parent.invalidate();
        } else if (owner != null) {
            owner.repaint();
        }
    }

    // PAINTING

    /** Paints background, border, label and content. */
    public void paintRegion(int x, int y, int left, int right, Graphics g) {
        if (!needsLayout) {
            // An item painted before it was measured is laid out to the width it is given.
            layout(right - left, right - left);
        }
        if (style.background != null) {
            style.background.draw(x, y, width, height, g);
        }
        if (style.border != null) {
            style.border.paint(x, y, width, height, g);
        }
        x += padding;
        y += lineSpacing;
        if (labelLines != null) {
            g.setFont(style.font);
            g.setColor(style.getTextColor());
            for (int i = 0; i < labelLines.length; i++) {
                g.drawString(labelLines[i], x, y, Graphics.TOP | Graphics.LEFT);
                y += style.font.getHeight() + lineSpacing;
            }
        }
        // Content starts below the label lines, inset by padding on both sides.
        paint(x, y, x, x + width - (padding << 1), g);
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        paintItem(x, y, left, right, g);
    }

    public void paintItem(int x, int y, int left, int right, Graphics g) {
    }

    public void setStyle(Style s) {
        style = s;
        styled = true;
        // A style with flags overrides the item's layout flags; low bits 3 mean centred, 2
        // right-aligned, and bit 0x400 fixed width.
        if (s.flags != 0) {
            layoutFlags = s.flags;
        }
        centered = (layoutFlags & 3) == 3;
        rightAligned = (layoutFlags & 3) == 2;
        fixedWidth = (layoutFlags & 0x400) != 0;
        padding = s.margin;
        lineSpacing = s.gap;
    }

    // STATE

    public void onShow() {
        visible = true;
    }

    public void onHide() {
        visible = false;
    }

    public boolean animate() {
        return false;
    }

    /** Adds the item's area on the screen to the box when it has changed. */
    public void animate(long time, BoundingBox box) {
        if (animate()) {
            // The screen position is the item's own offset plus each ancestor's offset and
            // padding, less each ancestor's scroll; every parent is read as an ItemGroup for
            // viewportTop.
            int ax = posX;
            int ay = posY;
            for (Item p = parent; p != null; p = p.parent) {
                ax += p.posX + p.padding;
                ay += p.posY + p.lineSpacing - ((ItemGroup) p).viewportTop;
            }
            box.addRect(ax, ay, width, height);
        }
    }

    public FormCanvas getForm() {
        return owner != null ? owner : parent != null ? parent.getForm() : null;
    }

    // KEYS AND FOCUS

    public boolean handleKey(int key, int action) {
        // Fire from a key other than 5 on an item with a default command arms it through dismiss
        // and consumes the key; the command itself is sent on key release.
        return action == Canvas.FIRE && key != Canvas.KEY_NUM5 && defaultCommand != null && dismiss();
    }

    public boolean handleKeyUp(int key, int action) {
        if (!armed || action != Canvas.FIRE) {
            return false;
        }
        // The item is disarmed before the command runs; without a handler the default command goes
        // to the form.
        collapse();
        if (commandHandler != null) {
            commandHandler.commandAction2(defaultCommand, this);
        } else {
            getForm().dispatchCommand(defaultCommand);
        }
        return true;
    }

    public boolean handleKeyRepeat(int key, int action) {
        return false;
    }

    /** Sends a command of this item to its handler. */
    public boolean handleCommand(Command c) {
        // Only commands this item carries are sent, and only when a handler is set; false lets the
        // caller try elsewhere.
        if (commands == null || !commands.contains(c) || commandHandler == null) {
            return false;
        }
        commandHandler.commandAction2(c, this);
        return true;
    }

    /** Takes the focus: applies the focused style and offers the item's commands; returns the old style. */
    public Style attach(Style focusStyle, int direction) {
        initStyle();
        // The style held before the focus is returned so the container can restore it through
        // detach.
        Style old = style;
        focused = true;
        if (focusStyle != null) {
            setStyle(focusStyle);
            invalidate();
        }
        FormCanvas form = getForm();
        if (commands != null && form != null) {
            form.setCommandSet(commands, this);
        }
        return old;
    }

    public void detach(Style original) {
        focused = false;
        setStyle(original != null ? original : Strings.defaultStyle);
        invalidate();
        FormCanvas form = getForm();
        if (commands != null && form != null) {
            // The item's commands leave the form's command set when the focus goes.
            form.clearCommandSet(this);
            form.setCommandSet(null, null);
        }
    }

    public boolean dismiss() {
        armed = true;
        return true;
    }

    public void collapse() {
        armed = false;
    }

    // COMMANDS

    public void addCommand(Command c) {
        if (commands == null) {
            commands = new ObjectList(4);
        }
        if (!commands.contains(c)) {
            commands.add(c);
            // An item that gains a command becomes selectable in mode 3 so it can take the focus;
            // a mode already set is kept.
            if (selectable == 0) {
                selectable = 3;
            }
            FormCanvas form = getForm();
            // While the item has the focus, the form's command set is refreshed at once.
            if (focused && form != null) {
                form.setCommandSet(commands, this);
            }
        }
    }

    public void removeCommand(Command c) {
        int index = commands == null ? -1 : commands.indexOf(c);
        if (index != -1) {
            commands.remove(index);
            // Removing the default command also clears it, so fire no longer sends it.
            if (c == defaultCommand) {
                defaultCommand = null;
            }
            FormCanvas form = getForm();
            if (focused && form != null) {
                form.removeCommand(c);
            }
        }
    }

    public void setDefaultCommand(Command c) {
        defaultCommand = c;
        if (c != null) {
            addCommand(c);
        }
    }

    public void setListener(CommandHandler handler) {
        commandHandler = handler;
    }

    public void addMenuCommand(Command c) { addCommand(c); }

    public void setSecondaryCommand(Command c) { addCommand(c); }

    public void setMainCommand(Command c) { setDefaultCommand(c); }

    public void setSelectCommand(Command c) { setDefaultCommand(c); }

    public void setCommand(Command c) { setDefaultCommand(c); }
}
