/*
 * Lays out and paints the children of an ItemGroup as a vertical list or as a grid of columns, and
 * moves focus among them on key presses. loadAttributes reads the column count and width rule from
 * a Style into layoutType and columnWidths. measure then places each child and sets contentWidth
 * and contentHeight, and paintItems draws the children at those places. measure must run before
 * paint or navigation, since it sets the currentGroup they read. The focused child is held in
 * extraItem, with its index in focusIndex; it is skipped in the normal pass and painted
 * afterwards, while the navigation methods update focusIndex and hand focus to the group.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public class Layout extends LayoutBase {
   /**
    * Set by measure to 3 when any child is selectable, else 0.
    */
   public int layoutMode;
   public ItemGroup currentGroup;
   public Item extraItem;
   /**
    * Whether seekItem may wrap once from one end of the children to the other.
    */
   public boolean wrapEnabled = true;
   public boolean enabled = true;
   /**
    * Allows left and right navigation; true only in grid mode.
    */
   public boolean gridNavActive = true;
   /**
    * Allows up and down navigation; always true in list mode, and in a grid only with more than
    * one row.
    */
   public boolean multiRow = true;
   /**
    * Starts at -1 until measure copies the group's focused index.
    */
   public int focusIndex = -1;
   /**
    * 0 is a list, 1 equal columns, 2 columns fitted to content, 3 widths given by the style; set
    * only by loadAttributes.
    */
   public int layoutType = 0;
   public int[] columnWidths;
   public int rowCount;
   public int columnCount;
   public int rowHeights[];
   public boolean wrapAround;

   public Layout() {
   }

   /**
    * Expects item to be an ItemGroup. Grid mode needs a layoutType other than 0 and at least two
    * children, otherwise the children are stacked as a list. The list uses minWidth and maxWidth
    * as given, the grid only maxWidth.
    */
   public void measure(Item item, int minWidth, int maxWidth) {
      ItemGroup group = (ItemGroup)item;
      this.focusIndex = group.focusedIndex;
      this.extraItem = group.focusedItem;
      this.wrapEnabled = group.wrapItems;
      // Wrapping is off whenever the parent is a group with more than one child, whatever the
      // group's own setting.
      if (group.parent instanceof ItemGroup) {
         Item[] siblings = ((ItemGroup)group.parent).getItems();
         if (siblings.length > 1) {
            this.wrapEnabled = false;
         }
      }

      this.currentGroup = group;
      Item[] items = group.getItems();
      if (this.layoutType != 0 && items.length > 1) {
         this.gridNavActive = true;
         boolean fitColumns = this.layoutType == 2;
         if (this.layoutType != 3) {
            int columnWidth;
            // Type 2 measures each child against the whole width left after spacing, so
            // widestInColumn gets natural widths. Type 1 splits it evenly: maxWidth 320, 3 columns
            // and spacing 10 give (320 - 20) / 3 = 100. Type 3 keeps the widths parsed by
            // loadAttributes.
            if (fitColumns) {
               columnWidth = maxWidth - (this.columnCount - 1) * this.spacing;
            } else {
               columnWidth = (maxWidth - (this.columnCount - 1) * this.spacing) / this.columnCount;
            }

            this.columnWidths = new int[this.columnCount];

            for(int column = 0; column < this.columnCount; ++column) {
               this.columnWidths[column] = columnWidth;
            }
         }

         // Rounds up: 7 children in 3 columns give (7 + 2) / 3 = 3 rows, the last holding one
         // child.
         this.rowCount = (items.length + this.columnCount - 1) / this.columnCount;
         this.rowHeights = new int[this.rowCount];
         int rowHeight = 0;
         int column = 0;
         int row = 0;
         int[] widestInColumn = null;
         if (fitColumns) {
            widestInColumn = new int[this.columnCount];
         }

         int widest = 0;
         int y = 0;
         boolean anySelectable = false;
         int x = 0;

         // First pass places each child at the running x and y, keeps the tallest child of the row
         // and, for type 2, the widest child of each column.
         for(int index = 0; index < items.length; ++index) {
            Item child = items[index];
            if (child.selectable != 0) {
               anySelectable = true;
            }

            int cellWidth = this.columnWidths[column];
            int childWidth = child.measureWidth(cellWidth, cellWidth);
            int childHeight;
            if ((childHeight = child.measure(cellWidth, cellWidth)) > rowHeight) {
               rowHeight = childHeight;
            }

            if (fitColumns && childWidth > widestInColumn[column]) {
               widestInColumn[column] = childWidth;
            }

            if (childWidth > widest) {
               widest = childWidth;
            }

            ++column;
            child.x = x;
            child.y = y;
            x += cellWidth;
            // A full row stores its height and moves y down by that height plus gap, so y holds a
            // gap after every completed row.
            if (column == this.columnCount) {
               column = 0;
               x = 0;
               this.rowHeights[row] = rowHeight;
               y += rowHeight + this.gap;
               rowHeight = 0;
               ++row;
            }
         }

         this.layoutMode = anySelectable ? 3 : 0;
         // A partial last row adds its height without a gap.
         if (column != 0) {
            y += rowHeight;
         }

         if (fitColumns) {
            // Columns that fit in an even share keep their width; the rest split what is left
            int available = maxWidth - (this.columnCount - 1) * this.spacing;
            int evenWidth = available / this.columnCount;
            int narrowTotal = 0;
            int wideColumns = this.columnCount;
            int totalWidth = 0;

            for(int col = 0; col < widestInColumn.length; ++col) {
               int width;
               if ((width = widestInColumn[col]) <= evenWidth) {
                  narrowTotal += width;
                  --wideColumns;
               }

               totalWidth += width;
            }

            // Natural widths that fit are used as they are. The else branch runs only when some
            // column is wider than evenWidth, so wideColumns is at least 1. Example: available
            // 300, 3 columns, widest [60, 200, 150] gives evenWidth 100 and total 410, so column 0
            // keeps 60 and the other two get (300 - 60) / 2 = 120.
            if (totalWidth <= available) {
               this.columnWidths = widestInColumn;
            } else {
               int wideWidth = (available - narrowTotal) / wideColumns;
               int[] fitted = new int[this.columnCount];
               y = 0;
               column = 0;
               int fittedRow = 0;
               rowHeight = 0;

               // Second pass remeasures only those children in wide columns that are wider than
               // wideWidth. Each wide column takes the width of its widest child after that, and
               // rowHeights and y are rebuilt, since remeasuring returns new heights.
               for(int index = 0; index < items.length; ++index) {
                  Item child = items[index];
                  int childWidth = child.width;
                  int childHeight = child.height;
                  if (widestInColumn[column] <= evenWidth) {
                     fitted[column] = widestInColumn[column];
                  } else {
                     if (childWidth > wideWidth) {
                        childWidth = child.measureWidth(wideWidth, wideWidth);
                        childHeight = child.measure(wideWidth, wideWidth);
                     }

                     if (childWidth > fitted[column]) {
                        fitted[column] = childWidth;
                     }
                  }

                  ++column;
                  if (childHeight > rowHeight) {
                     rowHeight = childHeight;
                  }

                  child.y = y;
                  if (column == this.columnCount) {
                     column = 0;
                     this.rowHeights[fittedRow] = rowHeight;
                     y += rowHeight + this.gap;
                     rowHeight = 0;
                     ++fittedRow;
                  }
               }

               this.columnWidths = fitted;
               if (column != 0) {
                  y += rowHeight;
               }
            }
         } else if (this.layoutType == 1 && !this.isFixedSize()) {
            for(int col = 0; col < this.columnWidths.length; ++col) {
               this.columnWidths[col] = widest;
            }
         }

         // x is set again from the final column widths, so each cell now starts after the previous
         // width plus spacing, which the first pass left out.
         int cellX = 0;
         column = 0;

         for(int index = 0; index < items.length; ++index) {
            items[index].x = cellX;
            cellX += this.columnWidths[column] + this.spacing;
            ++column;
            if (column == this.columnCount) {
               column = 0;
               cellX = 0;
            }
         }

         // Spacing is counted after every column, the last included: widths [60, 120, 120] with
         // spacing 10 give 330.
         int gridWidth = 0;

         for(int col = 0; col < this.columnWidths.length; ++col) {
            gridWidth += this.columnWidths[col] + this.spacing;
         }

         this.multiRow = this.rowCount > 1;
         this.contentWidth = gridWidth;
         this.contentHeight = y;
      } else {
         this.gridNavActive = false;
         this.multiRow = true;
         // The focused item is measured separately as the extra item
         boolean skipFocused = (this.currentGroup.layoutFlags & 1024) == 1024;
         int widest = 0;
         int y = 0;
         boolean anySelectable = false;

         // Each child spans the row at x 0 and is measured against minWidth and maxWidth, and y
         // grows by its height plus gap, including a gap after the last child.
         for(int index = 0; index < items.length; ++index) {
            Item child = items[index];
            int childWidth = child.measureWidth(minWidth, maxWidth);
            int childHeight = child.measure(minWidth, maxWidth);
            if (child.selectable != 0) {
               anySelectable = true;
            }

            // With the flag set, the focused child's width is left out here; the extra item's
            // width is added below, and only when some child is selectable.
            if (skipFocused && index == this.focusIndex) {
               childWidth = 0;
            }

            if (childWidth > widest) {
               widest = childWidth;
            }

            child.y = y;
            child.x = 0;
            y += childHeight + this.gap;
         }

         if (anySelectable) {
            this.layoutMode = 3;
            if (skipFocused && this.extraItem != null) {
               Item extra = this.extraItem;
               extra.needsLayout = false;
               int extraWidth;
               // A fixed-width extra item has the flag cleared while it is measured at maxWidth,
               // then set again with needsLayout false; otherwise its current width is used.
               if (extra.fixedWidth) {
                  extra.fixedWidth = false;
                  extraWidth = extra.measureWidth(maxWidth, maxWidth);
                  extra.needsLayout = false;
                  extra.fixedWidth = true;
               } else {
                  extraWidth = extra.width;
               }

               if (extraWidth > widest) {
                  widest = extraWidth;
               }
            }
         } else {
            this.layoutMode = 0;
         }

         this.contentHeight = y;
         this.contentWidth = widest;
      }
   }

   /**
    * Tests bit 2048 of the flags that LayoutBase.loadAttributes copies from the style.
    */
   public final boolean isFixedSize() {
      return (this.styleFlags & 2048) == 2048;
   }

   /**
    * Passes the Graphics clip rectangle on so paintItem can skip children outside it.
    */
   public void paint(int x, int y, int left, int right, Graphics graphics) {
      this.paintItems(this.currentGroup.getItems(), x, y, left, right, graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(), graphics.getClipHeight(), graphics);
   }

   /**
    * In grid mode each child gets its own cell as left and right bounds, while list children share
    * the bounds passed in. In both modes the child at focusIndex is skipped, and in grid mode its
    * cell bounds are kept for the extra item.
    */
   public final void paintItems(Item[] items, int x, int y, int left, int right, int clipX, int clipY, int clipWidth, int clipHeight, Graphics graphics) {
      int focusLeft = left;
      int focusRight = right;
      if (this.layoutType != 0 && items.length != 1) {
         int column = 0;

         for(int index = 0; index < items.length; ++index) {
            Item child = items[index];
            int childX = x + child.x;
            int childY = y + child.y;
            int cellWidth = this.columnWidths[column];
            int cellLeft = childX;
            int cellRight = childX + cellWidth;
            if (index == this.focusIndex) {
               focusLeft = cellLeft;
               focusRight = cellRight;
            } else {
               paintItem(child, childX, childY, cellLeft, cellRight, clipX, clipY, clipWidth, clipHeight, graphics);
            }

            ++column;
            if (column == this.columnCount) {
               column = 0;
            }
         }
      } else {
         for(int index = 0; index < items.length; ++index) {
            if (index != this.focusIndex) {
               Item child = items[index];
               paintItem(child, x + child.x, y + child.y, left, right, clipX, clipY, clipWidth, clipHeight, graphics);
            }
         }
      }

      // The focused item is painted last so it stays on top
      if (this.extraItem != null) {
         paintItem(this.extraItem, x + this.extraItem.x, y + this.extraItem.y, focusLeft, focusRight, clipX, clipY, clipWidth, clipHeight, graphics);
      }
   }

   /**
    * Paints when the item overlaps the clip horizontally and, vertically, either y to y plus
    * height overlaps it, or, when scrollX is not -9999, the range from y plus scrollY spanning
    * viewHeight does. Example: a clip from 0 with height 100 and an item at y 95 with height 20 is
    * painted, since 95 < 100 and 115 > 0.
    */
   public static void paintItem(Item item, int x, int y, int left, int right, int clipX, int clipY, int clipWidth, int clipHeight, Graphics graphics) {
      if ((y < clipY + clipHeight && y + item.height > clipY || item.scrollX != -9999 && y + item.scrollY < clipY + clipHeight && y + item.scrollY + item.viewHeight > clipY) && x < clipX + clipWidth && x + item.width > clipX) {
         item.paint(x, y, left, right, graphics);
      }
   }

   /**
    * state is not read; the two load methods differ only in the resetOnLoad value set before
    * loading.
    */
   public void loadFocused(Style style, int state) {
      this.resetOnLoad = true;
      this.loadAttributes(style);
   }

   public void loadUnfocused(Style style) {
      this.resetOnLoad = false;
      this.loadAttributes(style);
   }

   /**
    * A column count turns on grid type 2. The width string then picks the type: "equal" gives 1;
    * "normal", no string, or a part count unlike the column count keeps 2; exactly columnCount
    * parts give 3. Example: 3 columns with "80,120,100" give columnWidths [80, 120, 100], and a
    * part that is not an integer makes Integer.parseInt throw NumberFormatException. Without a
    * column count, layoutType is left as it was.
    */
   public void loadAttributes(Style style) {
      super.loadAttributes(style);
      Integer columns;
      if ((columns = style.getInteger(4)) != null) {
         this.columnCount = columns;
         this.layoutType = 2;
         String widths;
         if ((widths = style.getString(5)) != null) {
            if (!"equal".equals(widths)) {
               if ("normal".equals(widths)) {
                  return;
               }

               String[] parts;
               if ((parts = TextWrap.split(widths, ',')).length != this.columnCount) {
                  this.layoutType = 2;
                  return;
               }

               this.layoutType = 3;
               this.columnWidths = new int[this.columnCount];

               for(int index = 0; index < parts.length; ++index) {
                  this.columnWidths[index] = Integer.parseInt(parts[index]);
               }

               this.layoutType = 3;
               return;
            }

            this.layoutType = 1;
         }
      }

   }

   /**
    * Only nested groups count as focusable, unlike the base class, which accepts any item.
    */
   public boolean isFocusable(Item item) {
      return item instanceof ItemGroup;
   }

   /**
    * Right, or down when multiRow, moves forward; left, or up when multiRow, moves backward. Right
    * and left work only while gridNavActive, and each action is ignored when the raw key code is
    * its digit '6', '8', '4' or '2'. In a grid, up and down pass an offset so the search starts
    * one row away. Returns null when the key moves nothing.
    */
   public Item nextItemForKey(int keyCode, int gameAction) {
      Item[] items = this.currentGroup.getItems();
      if ((!this.gridNavActive || gameAction != Canvas.RIGHT || keyCode == '6') && (!this.multiRow || gameAction != Canvas.DOWN || keyCode == '8')) {
         if ((!this.gridNavActive || gameAction != Canvas.LEFT || keyCode == '4') && (!this.multiRow || gameAction != Canvas.UP || keyCode == '2')) {
            return null;
         } else {
            return this.layoutType != 0 && gameAction == Canvas.UP ? this.seekItem(false, -(this.columnCount - 1), items) : this.seekItem(false, 0, items);
         }
      } else {
         return this.layoutType != 0 && gameAction == Canvas.DOWN ? this.seekItem(true, this.columnCount - 1, items) : this.seekItem(true, 0, items);
      }
   }

   /**
    * Starts at focusIndex plus offset, brought back into range by modulo going forward or by
    * adding the length going backward. Example with 6 items in 3 columns: down from 4 gives 6 % 6
    * = 0, then the loop steps to 1; up from 1 gives -1 + 6 = 5, then 4, the same column.
    */
   public final Item seekItem(boolean forward, int offset, Item[] items) {
      int index = this.focusIndex + offset;
      if (offset != 0) {
         if (forward) {
            index %= items.length;
         } else if (index < 0) {
            index = items.length + index;
         }
      }

      boolean wrap = this.wrapEnabled;
      Item found = null;

      // Steps one index at a time past non-selectable items. Running off an end wraps to the other
      // end once if wrapEnabled is set, otherwise the search stops.
      do {
         if (forward) {
            ++index;
            if (index >= items.length) {
               if (!wrap) {
                  break;
               }

               wrap = false;
               index = 0;
            }
         } else {
            --index;
            if (index < 0) {
               if (!wrap) {
                  break;
               }

               wrap = false;
               index = items.length - 1;
            }
         }
      } while((found = items[index]).selectable == 0);

      // A stopped search leaves found null or unselectable, and landing on the current extra item
      // counts as no move. Both return null with focus unchanged; otherwise focus moves through
      // selectItem.
      if (found != null && found.selectable != 0 && found != this.extraItem) {
         this.selectItem(index, found);
         return found;
      } else {
         return null;
      }
   }

   /**
    * Moves by step items past non-selectable ones and writes focusIndex directly, without telling
    * the group. Leaving the range with a step above 1 clamps to the first or last index. With step
    * 1 it wraps once if wrap is set, else it returns null. Example: 10 items, focus 7, forward by
    * 5 gives 12, clamped to 9.
    */
   public final Item stepFocus(Item[] items, boolean forward, int step, boolean wrap) {
      int index = this.focusIndex;
      Item found;

      do {
         boolean inRange;
         if (forward) {
            inRange = (index += step) < items.length;
            if (!inRange) {
               if (step <= 1) {
                  if (wrap) {
                     step = 1;
                     wrap = false;
                     index = 0;
                     inRange = true;
                  }
               } else {
                  index = items.length - 1;
                  inRange = true;
               }
            }
         } else {
            inRange = (index -= step) >= 0;
            if (!inRange) {
               if (step > 1) {
                  index = 0;
                  inRange = true;
               } else if (wrap) {
                  step = 1;
                  wrap = false;
                  index = items.length - 1;
                  inRange = true;
               }
            }
         }

         if (!inRange) {
            return null;
         }
      } while((found = items[index]).selectable == 0);

      this.focusIndex = index;
      return found;
   }

   /**
    * Records item as the focused extra item at index and returns what its attach gives for style
    * and state.
    */
   public final Style enterItem(int index, Item item, int state, Style style) {
      this.focusIndex = index;
      this.extraItem = item;
      return this.extraItem.attach(style, state);
   }

   /**
    * Not a pure query: on success nextItemForKey has already moved focus through selectItem.
    */
   public final boolean canNavigate(int keyCode, int gameAction) {
      return this.nextItemForKey(keyCode, gameAction) != null;
   }

   /**
    * Passes 6 for a move to a higher index, 1 for a lower one and 0 when the index is unchanged.
    */
   public final void selectItem(int index, Item item) {
      this.moveFocus(index, item, this.focusIndex < index ? 6 : (this.focusIndex == index ? 0 : 1));
   }

   public final void moveFocus(int index, Item item, int direction) {
      this.currentGroup.focusAt(index, item, direction);
   }
}
