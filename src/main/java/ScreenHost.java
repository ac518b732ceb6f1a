/*
 * Static overlay panel drawn over whichever Canvas is current. showMessage sets its text and
 * setVisible toggles it, and each repaints the current Canvas. paint draws the panel at the
 * top-left, or at the stored offset, and draws nothing while hidden.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ScreenHost {
	public static Item rootPanel;
	private static boolean visible = true;
	private static int offsetY = 0;
	private static int offsetX = 0;
	private static boolean useOffset = false;

	static {
		rootPanel = new MenuItem(null, null, Strings.title);
	}

	private ScreenHost() {
	}

	public static void setVisible(boolean v) {
		// The panel's show or hide hook runs before the flag changes, then the current canvas
		// repaints.
		if (v) {
			rootPanel.onShow();
		} else {
			rootPanel.onHide();
		}
		visible = v;
		repaintCurrent();
	}

	public static boolean isVisible() {
		return visible;
	}

	private static void repaintCurrent() {
		if (Strings.display != null) {
			Displayable d = Strings.display.getCurrent();
			if ((d != null) && ((d instanceof Canvas))) {
				((Canvas) d).repaint();
			}
		}
	}

	public static void showMessage(String message) {
		((MenuItem) rootPanel).setText(message);
		repaintCurrent();
	}

	public static void setHandler(FormCanvas c) {
		rootPanel.owner = c;
	}

	public static void paint(Graphics g, int width) {
		if (!visible)
			return;
		Item item;
		int x, y, left;
		if (useOffset) {
			item = rootPanel;
			x = offsetX;
			y = offsetY;
			left = offsetX;
		} else {
			item = rootPanel;
			x = y = left = 0;
		}
		item.paintRegion(x, y, left, width, g);
	}
}
