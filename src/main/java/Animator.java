/**
 * Animates the current screen about ten times a second and repaints what changed.
 */
public class Animator extends Thread {
    /**
     * Shared by the UI code that registers items and the animation thread that walks it each tick.
     */
    private static final ObjectList items = new ObjectList();

    /** Registers an item that animates while it is not focused. */
    public static void add(Item item) {
        // Adding an item twice keeps a single entry.
        if (!items.contains(item)) {
            items.add(item);
        }
    }

    public static void remove(Item item) {
        int index = items.indexOf(item);
        if (index != -1) {
            items.remove(index);
        }
    }

    /**
     * Every 100 ms, when the current canvas is shown, the canvas and each registered item add
     * their changed areas to one box, and only that union is repainted; any exception is swallowed
     * so the loop keeps running.
     */
    public void run() {
        BoundingBox box = new BoundingBox();
        while (true) {
            try {
                sleep(100);
                FormCanvas canvas = Strings.currentCanvas;
                if (canvas != null && canvas.isShown()) {
                    long now = System.currentTimeMillis();
                    box.reset();
                    canvas.animate(now, box);
                    for (int i = 0; i < items.count; i++) {
                        ((Item) items.get(i)).animate(now, box);
                    }
                    if (!box.isEmpty()) {
                        canvas.repaintRegion(box.x, box.y, box.width, box.height);
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
