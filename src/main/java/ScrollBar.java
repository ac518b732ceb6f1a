import javax.microedition.lcdui.Graphics;

/**
 * The bar at the right of a screen that shows which part of the content is in view.
 */
public class ScrollBar extends Item {
    private final int color;
    private int track;
    private int thumbY;
    private int thumbHeight;

    public ScrollBar(int color) {
        this.color = color;
    }

    public void setStyle(Style s) {
        super.setStyle(s);
        // No padding or spacing, so the bar takes only its own width.
        padding = lineSpacing = 0;
    }

    public void layoutItem(int firstWidth, int lineWidth) {
        x = 3;
        y = height;
    }

    /** Places the thumb for a view of the content; returns the bar's width. */
    public int computeThumb(int screenWidth, int viewHeight, int fullHeight, int viewportTop, int selY,
            int selHeight, int focusIndex, int count) {
        track = viewHeight;
        // Thumb height is proportional to the view with a minimum of 4 pixels, e.g. a 100 view of
        // 400 content gives 25. A fullHeight of 0 throws ArithmeticException.
        thumbHeight = Math.max(viewHeight * viewHeight / fullHeight, 4);
        // Clamped to the bottom, e.g. viewportTop 300 gives 75, the highest allowed for 100 - 25.
        thumbY = Math.min(viewHeight * viewportTop / fullHeight, viewHeight - thumbHeight);
        return width;
    }

    public void paint(int x, int y, int left, int right, Graphics g) {
        g.setColor(color);
        // The track line runs one pixel inside the left edge for the full view height.
        g.drawLine(x + 1, y, x + 1, y + track - 1);
        g.fillRect(x, y + thumbY, width, thumbHeight);
    }
}
