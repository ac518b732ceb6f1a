/*
 * Holds the state and default behaviour that layouts share: measured content size, gap, spacing,
 * style flags and the current item, with measure and paint left to subclasses. loadAttributes
 * copies spacing, gap and flags from a Style, and Layout calls it first from its own override. The
 * static helpers pass drawing straight on to a Widget, Border or BoundingBox.
 */
import javax.microedition.lcdui.Graphics;

public abstract class LayoutBase {
   public int contentWidth;
   public int contentHeight;
   public int gap;
   public int spacing;
   public int styleFlags;
   public Item currentItem;
   public boolean resetOnLoad;

   public abstract void measure(Item item, int minWidth, int maxWidth);

   public abstract void paint(int x, int y, int left, int right, Graphics graphics);

   public final void drawFocus(BoundingBox bounds) {
      if (isFocusPainted()) {
         drawBounds(this.currentItem, bounds);
      }

   }

   public static boolean isFocusPainted() {
      return false;
   }

   /**
    * Adds the item's rectangle at posX and posY, not at x and y.
    */
   public static void drawBounds(Item item, BoundingBox bounds) {
      bounds.addRect(item.posX, item.posY, item.width, item.height);
   }

   public void loadAttributes(Style style) {
      this.spacing = style.spacing;
      this.gap = style.gap;
      this.styleFlags = style.flags;
   }

   public boolean isFocusable(Item item) {
      return true;
   }

   public static void paintBackground(Widget widget, int x, int y, int width, int height, Graphics graphics) {
      widget.draw(x, y, width, height, graphics);
   }

   public static void paintBorder(Border border, int x, int y, int width, int height, Graphics graphics) {
      border.paint(x, y, width, height, graphics);
   }
}
