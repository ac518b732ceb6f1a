/*
 * Stacks child items vertically, tracks one focused child and scrolls a view over them.
 * layoutItem(int, int) measures every child at the line width, stacks them by posY and records
 * fullHeight; the overload layoutItem(int, Item) moves viewportTop so a child, or its marked part,
 * is in view. Focus moves through focusAt, which detaches the old child with its saved style and
 * attaches the new one with the focused style. Keys reach the focused child first; up and down
 * otherwise move the focus or scroll by half a view.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * A vertical list of items with one focused item and a scrollable view.
 */
public class ItemGroup extends Item {
    public ObjectList items = new ObjectList();
    public int focusedIndex = -1;
    public Item focusedItem;
    /** Children take the full line width. */
    public boolean fullWidth;
    /** Focus wraps from the last item to the first. */
    public boolean wrapItems = true;
    public boolean scrollable;
    public int scrollOffset;
    /** Focus the first selectable item (from pendingIndex) after the next layout. */
    public boolean pendingFocus;
    public int pendingIndex;
    public int fullHeight;
    /** Scroll offset: children are painted at posY - viewportTop. */
    public int viewportTop;
    /** Y and height of the focused item. */
    public int trackSpacing, itemSpacing;
    /** Height of the view. */
    public int layoutHeight;
    public LayoutBase currentItem;
    private final boolean focusFirst;
    /**
     * Set when the focus changes, so the next layout scrolls the focused child into view.
     */
    private boolean revealFocus;
    /**
     * The style the focused child had before it took the focus.
     */
    private Style focusedItemStyle;

    public ItemGroup(boolean focusFirst) {
        this(null, focusFirst, null, 0);
    }

    public ItemGroup(boolean focusFirst, Style style) {
        this(null, focusFirst, style, 0);
    }

    public ItemGroup(String label, boolean focusFirst, Style style, int height) {
        super(label, 0, 0, style);
        // pendingFocus starts as focusFirst and is restored to it when the group becomes empty.
        this.focusFirst = pendingFocus = focusFirst;
        layoutHeight = height;
    }

    public synchronized void addItem(Item item) {
        item.parent = this;
        items.add(item);
        invalidate();
    }

    public synchronized void insertItem(int index, Item item) {
        item.parent = this;
        items.insert(index, item);
        // Inserting at or before the focused child shifts its index so it still names the same
        // child.
        if (index <= focusedIndex) {
            focusedIndex++;
        }
        invalidate();
    }

    public synchronized Item removeItem(int index) {
        // Removing the focused child drops the focus first; removing one above it shifts the index
        // down.
        if (index == focusedIndex) {
            setFocusIndex(-1);
        } else if (index < focusedIndex) {
            focusedIndex--;
        }
        Item item = (Item) items.remove(index);
        if (items.count == 0) {
            pendingFocus = focusFirst;
            pendingIndex = viewportTop = 0;
        }
        invalidate();
        return item;
    }

    public Item getItem(int index) {
        return (Item) items.get(index);
    }

    public Item[] getItems() {
        return (Item[]) items.toArray(new Item[items.count]);
    }

    public int indexOf(Item item) {
        return items.indexOf(item);
    }

    public int size() {
        return items.count;
    }

    // FOCUS AND SCROLLING

    public synchronized void focusAt(int index, Item item, int direction) {
        if (item != focusedItem) {
            if (focusedItem != null) {
                focusedItem.detach(focusedItemStyle);
            }
            focusedItem = item;
            focusedItemStyle = item.attach(Strings.focusedStyle, direction);
        }
        focusedIndex = index;
        pendingFocus = false;
        revealFocus = true;
        // Scrolling needs the positions of a finished layout; otherwise revealFocus makes the next
        // layout do it.
        if (needsLayout) {
            layoutItem(direction, item);
        }
    }

    public synchronized void setFocusIndex(int index) {
        if (index != -1) {
            focusAt(index, (Item) items.get(index), 0);
        } else if (focusedItem != null) {
            focusedItem.detach(focusedItemStyle);
            focusedItem = null;
            focusedIndex = -1;
        }
    }

    public void scrollTo(int offset, boolean smooth) {
        viewportTop = offset;
    }

    public void setViewHeight(int height) {
        layoutHeight = height;
    }

    /** Scrolls so that the item, or its part scrollY..scrollY+viewHeight when set, is in view. */
    public void layoutItem(int direction, Item item) {
        int top = item.posY;
        int bottom = top + item.height;
        if (item.scrollX != -9999) {
            // When the item marks a part, only that part, from scrollY and viewHeight high, must
            // be in view.
            top += item.scrollY;
            bottom = top + item.viewHeight;
        }
        int view = layoutHeight > 0 ? layoutHeight : fullHeight;
        int offset = viewportTop;
        if (bottom > offset + view) {
            offset = bottom - view;
        }
        if (top < offset) {
            offset = top;
        }
        // The offset is clamped to 0..fullHeight-view. Example: view 100, fullHeight 400, item at
        // 250 with height 40: bottom 290 gives offset 190, which the clamp keeps.
        scrollTo(Math.max(0, Math.min(offset, fullHeight - view)), false);
        // Records the focused child's position and clears revealFocus, since it is now in view.
        if (item == focusedItem) {
            trackSpacing = item.posY;
            itemSpacing = item.height;
            revealFocus = false;
        }
    }

    public String resolve(String url, Item item) {
        int at = url.indexOf("%INDEX%");
        // Only the first %INDEX% is replaced, by the child's index or -1 when it is not a child.
        return at == -1 ? url : url.substring(0, at) + indexOf(item) + url.substring(at + 7);
    }

    public void applyStyle(Style style, boolean ignoreBackground) {
        setStyle(style);
    }

    // LAYOUT AND PAINTING

    public synchronized void layoutItem(int firstWidth, int lineWidth) {
        // focusAt clears pendingFocus, so this loop stops at the first selectable child from
        // pendingIndex.
        for (int i = pendingIndex; pendingFocus && i < items.count; i++) {
            if (getItem(i).selectable != 0) {
                focusAt(i, getItem(i), 0);
                revealFocus = true;
            }
        }
        boolean full = fullWidth || (layoutFlags & 0x400) != 0;
        int widest = 0;
        int top = 0;
        for (int i = 0; i < items.count; i++) {
            Item item = (Item) items.get(i);
            // Each child is measured with the full line width for both the first and later lines.
            item.measure(lineWidth, lineWidth);
            if (full) {
                item.width = lineWidth;
            }
            item.posX = 0;
            item.posY = top;
            top += item.height;
            widest = Math.max(widest, item.width);
        }
        x = full ? lineWidth : widest;
        // Content height is the sum of the children's heights, with no gaps.
        y = fullHeight = top;
        if (revealFocus && focusedItem != null) {
            layoutItem(0, focusedItem);
        }
    }

    public synchronized void paint(int x, int y, int left, int right, Graphics g) {
        int clipTop = g.getClipY();
        int clipBottom = clipTop + g.getClipHeight();
        // Children are shifted up by the scroll offset, and only those crossing the clip area are
        // painted.
        y -= viewportTop;
        for (int i = 0; i < items.count; i++) {
            Item item = (Item) items.get(i);
            int itemY = y + item.posY;
            if (itemY < clipBottom && itemY + item.height > clipTop) {
                item.paintRegion(x + item.posX, itemY, x + item.posX, x + item.posX + item.width, g);
            }
        }
    }

    // KEYS, COMMANDS, STATE

    public boolean handleKey(int key, int action) {
        if (focusedItem != null && focusedItem.handleKey(key, action)) {
            return true;
        }
        // Up and down coming from the digit keys 2 and 8 are not used for moving and return false.
        boolean down = action == Canvas.DOWN && key != Canvas.KEY_NUM8;
        if (!down && (action != Canvas.UP || key == Canvas.KEY_NUM2)) {
            return false;
        }
        // the next selectable item in that direction
        Item next = null;
        boolean wrapped = false;
        int index = focusedIndex;
        // At most one pass over the list; a pass that wraps back to the focused child finds no new
        // target.
        for (int n = 0; n < items.count; n++) {
            index += down ? 1 : -1;
            if (index < 0 || index >= items.count) {
                if (!wrapItems) {
                    break;
                }
                wrapped = true;
                index = down ? 0 : items.count - 1;
            }
            Item item = (Item) items.get(index);
            if (item.selectable != 0) {
                next = item == focusedItem ? null : item;
                break;
            }
        }
        // move the focus when that item shows, else scroll by half a view
        int view = layoutHeight > 0 ? layoutHeight : fullHeight;
        // Example moving down: view 100, fullHeight 300, viewportTop 0, next item at 150: it is
        // not in view, so the view scrolls to min(50, 200) = 50 and the focus stays. A wrapped
        // target is taken only when no more scrolling is possible.
        if (next != null && !wrapped && (down ? next.posY < viewportTop + view : next.posY + next.height > viewportTop)) {
            focusAt(index, next, action);
        } else if (down ? viewportTop + view < fullHeight : viewportTop > 0) {
            scrollTo(down ? Math.min(viewportTop + view / 2, fullHeight - view) : Math.max(viewportTop - view / 2, 0), false);
        } else if (next != null) {
            focusAt(index, next, action);
        } else {
            return false;
        }
        return true;
    }

    public boolean handleKeyUp(int key, int action) {
        return focusedItem != null && focusedItem.handleKeyUp(key, action);
    }

    public boolean handleKeyRepeat(int key, int action) {
        return focusedItem != null && focusedItem.handleKeyRepeat(key, action);
    }

    public boolean handleCommand(Command c) {
        // The focused child gets the first chance, then the group's own commands.
        return (focusedItem != null && focusedItem.handleCommand(c)) || super.handleCommand(c);
    }

    public void animate(long time, BoundingBox box) {
        // Only the focused child is asked to animate.
        if (focusedItem != null) {
            focusedItem.animate(time, box);
        }
    }

    public void onShow() {
        super.onShow();
        // Showing and hiding reach every child, not only the focused one.
        for (int i = 0; i < items.count; i++) {
            getItem(i).onShow();
        }
    }

    public void onHide() {
        super.onHide();
        for (int i = 0; i < items.count; i++) {
            getItem(i).onHide();
        }
    }
}
