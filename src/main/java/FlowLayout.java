import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A FlowLayout positions the items like words in a paragraph.
 */
public final class FlowLayout extends Layout {

	// row management
	private ObjectList rows;      // row: list of row layout items
	private ObjectList currentRow;
	private int rowWidth;         // row width so far
	private int rowHeight;        // row height so far

	/**
	 * This column target hides super.focusIndex. It holds the x to aim for on up and down moves,
	 * and -1 means unset.
	 */
	private int focusIndex = -1;

	private int totalHeight;      // height of all rows so far

	/**
	 * Lays the items of group out in a sequential fashion.
	 */
	public final void layout(Item item, int minW, int minH) {
		ItemGroup group = (ItemGroup) item;
		this.currentGroup = group;

		Item[] items = group.getItems();
		loadAttributes(group.style);
		rowWidth = rowHeight = 0;
		contentWidth = contentHeight = 0;
		currentRow = new ObjectList();
		rows = new ObjectList();

		boolean focusFound = false;

		totalHeight = 0;
		for (int i = 0; i < items.length; i++) {
			// check if we need to handle the focus
			if (items[i].selectable != 0) {
				// Any selectable item switches the layout to focus handling, mode 3.
				focusFound = true;
			}
			// place the item in the row
			placeItem(i, items[i], minW, minH);
		}

		// Closes the last row with the last item's flags. With no items the row is empty, so
		// endRow returns at once.
		endRow(minW, items.length == 0 ? 0 : items[items.length - 1].layoutFlags);
		// flag the layout as needing focus handling
		layoutMode = focusFound ? 3 : 0;
	}

	/**
	 * Adds item to the current row; switches to a new row when necessary.
	 */
	private void placeItem(int index, Item item, int width, int height) {

		// set the item size
		int style = item.layoutFlags;

		// set item to nativesize
		boolean native_ = (style & 0x800) == 0x800;

		if (native_) {
			// The 0x800 bit is cleared only around the measure calls and restored right after, so
			// the item's stored flags are unchanged after placement.
			item.layoutFlags = style ^ 0x800;
		}

		// additional stuff in here (focus)
		if (resetOnLoad && item.selectable != 0) {
			// The first selectable item met after a reset takes the focus, only once per reset.
			selectItem(index, item);
			resetOnLoad = false;
		}
		int w = item.measureWidth(width, width);
		int h = item.measure(width, width);

		if (native_) { // set native back on
			item.layoutFlags = style;
		}

		// end the row if needed
		if (0x100 == (style & 0x100) || native_ || (rowWidth + spacing + w) > width) {
			// An item starts a new row when it has 0x100 or 0x800 set, or when it would overflow.
			// With width 100, spacing 4 and a row of 60, an item of 40 needs 104 and breaks. An
			// empty row is never added.
			endRow(width, style);
		}

		// adjust the row width
		rowWidth += w;

		// adjust the height
		if (currentRow.count == 0) {
			rowHeight = h;
		} else {
			if (rowHeight < h) {
				rowHeight = h;
			}
			rowWidth += spacing;
		}

		currentRow.add(item);

		// end the row if needed
		if (0x200 == (style & 0x200)) {
			// 0x200 ends the row after this item.
			endRow(width, style);
		}
	}

	/**
	 * Positions the items in the row based on the alignments and the total row width and then
	 * adds the current row to the row list. 
	 */
	private void endRow(int minW, int style1) {


		// nothing done if the row is empty
		if (currentRow.count == 0)
			return;

		// freeSpace is the width left after the items and spacings. With minW 100, spacing 4 and
		// three items of 20 that is 100-8-60=32, so right align shifts by 32 and center by 16.
		int freeSpace = minW - (currentRow.count - 1) * spacing;
		int ry = totalHeight;
		// totalHeight adds gap after every row, while contentHeight adds it only between rows.
		totalHeight += (rowHeight + gap);
		int rw = 0;

		// pre-position the items of the row
		for (int i = 0; i < currentRow.count; i++) {
			Item item = (Item) currentRow.get(i);
			item.y = ry;
			item.x = rw;

			// stretch items using all the width left 
			if (0x800 == (style1 & 0x800)) {
				item.measureWidth(minW - rw, minW - rw);
			} 
			rw += item.width;
			freeSpace -= item.width;
		}
		currentRow.get(0);

		// add padding based on aligns
		int presetX = 0;
		// style1 holds the flags of the item whose placement closed the row. When a break happens
		// before an item, that is the item that starts the next row.
		switch (style1 & 3) {
		case 2:
			presetX = freeSpace;
			break;
		case 3:
			presetX = freeSpace >> 1;
			break;
		}

		// layout the items of the row
		for (int i = 0; i < currentRow.count; i++) {
			Item item = (Item) currentRow.get(i);
			// set the position based on the item's postion and the preset
			item.x = presetX;
			presetX += item.width + spacing;
			// top the items in the row
			if (0x2000 != (style1 & 0x2000)) {
				item.y = ry;
				if (0x2000 != (style1 & 0x2000)) {
					switch (style1 & 0x30) {
					case 0x20:
						// Rows are top-aligned unless 0x20 (bottom) or 0x30 (center) is set. A
						// 10-high item in a 30-high row moves down 20 or 10.
						item.y += (rowHeight - item.height);
						break;
					case 0x30:
						item.y += ((rowHeight - item.height) >> 1);
						break;
					}
				}
			}

		}

		// advance the current y by the row height
		contentHeight += (rows.count == 0 ? rowHeight : (gap + rowHeight));

		// add the width of the row with any overflow included
		if (rowWidth > contentWidth) {
			// contentWidth is the widest row, including any overflow past minW.
			contentWidth = rowWidth;
		}

		// add the row to the row objectlist
		rows.add(currentRow);

		// reset
		rowWidth = rowHeight = 0;
		currentRow = new ObjectList();
	}

	/**
	 * Renders the rows formed earlier in layout().
	 */
	public final void paint(int x, int y, int minX, int maxX, Graphics g) {
		int xx, yy, ww, hh, w;

		// The clip is read once and passed to every item.
		xx = g.getClipX();
		yy = g.getClipY();
		ww = g.getClipWidth();
		hh = g.getClipHeight();


		for (int r = 0; r < rows.count; r++) {
			ObjectList row = (ObjectList) rows.get(r);
			for (int i = 0; i < row.count; i++) {
				Item item = (Item) row.get(i);
				w = x + item.x;

				// render the item
				paintItem(item, w, y + item.y, Math.max(minX, w),
						Math.min(maxX, w + item.width), xx, yy, ww, hh, g);
			}

		}
	}

	/**
	 * Moves the focus according to the key code and the game action.
	 */
	public final Item findFocus(int keyCode, int dir) {

		if (rows.count == 0) {
			return null;
		}

		Item[] items = currentGroup.getItems();

		// no item selected
		if (super.focusIndex >= items.length || super.focusIndex == -1) {
			// select the first available
			for (int i = 0; i < items.length; i++) {
				// With no valid focus, the first selectable item takes it whatever the direction.
				if (items[i].selectable != 0) {
					moveFocus(i, items[i], dir);
					return items[i];
				}
			}
		}

		// get the item for the search
		Item item = items[super.focusIndex];

		// tracking variables
		ObjectList row;
		int rowTarget = 0, alignTarget = 0;
		OUTER:
			for (int r = 0; r < rows.count; r++) {
				row = (ObjectList) rows.get(r);
				for (int i = 0; i < row.count; i++) {
					Item it = (Item) row.get(i);

					if (it == item) {
						alignTarget = it.x + (it.width >> 1);
						rowTarget = r;
						// break out of nested loop
						break OUTER;
					}
				}
			}

		Item selection = null;

		// the digit keys mapped to a direction are not handled here
		if (dir == Canvas.UP && keyCode != Canvas.KEY_NUM2) {
			// The column is kept across repeated up and down moves so the focus does not drift
			// sideways. Left and right moves clear it.
			if(focusIndex == -1)
				focusIndex = alignTarget;
			// Rows without a selectable item are skipped.
			while (rowTarget > 0) {
				rowTarget--;
				selection =
					nearestItem((ObjectList) rows.get(rowTarget), focusIndex);
				if (selection != null) break;
			}
		} else if (dir == Canvas.DOWN && keyCode != Canvas.KEY_NUM8) {
			if(focusIndex == -1)
				focusIndex = alignTarget;		
			while (rowTarget < rows.count - 1) {
				rowTarget++;
				selection =
					nearestItem((ObjectList) rows.get(rowTarget), focusIndex);
				if (selection != null) break;
			}
		} else if (dir == Canvas.RIGHT && keyCode != Canvas.KEY_NUM6) {
			focusIndex = -1;
			selection = stepFocus(items, true, 1, false);
		} else if (dir == Canvas.LEFT && keyCode != Canvas.KEY_NUM4) {
			focusIndex = -1;
			selection = stepFocus(items, false, 1, false);
		}

		// set the selected item
		if (selection != null) {
			// find index of selection
			for (int i = 0; i < items.length; i++) {
				if (items[i] == selection) {
					moveFocus(i, selection, dir);
					return selection;
				}
			}
			// A selection that is not in the group is returned without moving the focus.
			return selection;
		}

		if (super.focusIndex >= items.length) {
			for (int i = 0; i < items.length; i++) {
				Item it = items[i];
				if (it.selectable != 0) {
					moveFocus(i, it, dir);
					return it;
				}
			}
		}

		return selection;
	}

	/**
	 * Returns the item in the row with an x coordinate closest to x.
	 */
	private static Item nearestItem(ObjectList row, int x) {

		Item selection = null;
		// The first selectable item always beats this starting distance. Because the test is
		// strict, ties keep the leftmost item.
		int dist = 60000;
		int xx = 0;

		for (int i = 0; i < row.count; i++) {
			Item item = (Item) row.get(i);
			if (item.selectable != 0) {
				xx = item.x + (item.width >> 1);
				xx = x - xx;
				if (xx < 0) {
					xx = -xx;
				}
				if (xx < dist) {
					selection = item;
					dist = xx;
				}
			}
		}
		return selection;
	}
}
