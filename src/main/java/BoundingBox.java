/**
 * The smallest rectangle holding the areas added to it.
 */
public class BoundingBox {
    public int x, y, width, height;

    /**
     * An empty box takes the rectangle as it is; otherwise it grows to the union. Example: box
     * 10,10,20,20 plus 25,5,10,10 gives right 35 and bottom 30, so 10,5,25,25.
     */
    public void addRect(int rx, int ry, int rw, int rh) {
        if (isEmpty()) {
            x = rx;
            y = ry;
            width = rw;
            height = rh;
        } else {
            int right = Math.max(x + width, rx + rw);
            int bottom = Math.max(y + height, ry + rh);
            x = Math.min(x, rx);
            y = Math.min(y, ry);
            width = right - x;
            height = bottom - y;
        }
    }

    public boolean isEmpty() {
        return width <= 0 || height <= 0;
    }

    /**
     * Only the size is cleared, which is enough for isEmpty to report true.
     */
    public void reset() {
        width = height = 0;
    }
}
