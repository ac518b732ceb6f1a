import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

public abstract class Widget implements Persistable {
	public static boolean isEnabled() {
		// Always false.
		return false;
	}
	
	/**
	 * Widget state; persisted by readFrom and writeTo.
	 */
	public int border = 0;
	
	public Widget() {
	}
	
	/**
	 * Abstract method to handle drawing widget
	 */
	public abstract void draw(int x, int y, int width, int height,
			Graphics g);

	public void onShow() {
	}

	/**
	 * Must read exactly what writeTo writes. Subclasses adding state must extend both methods in
	 * the same order.
	 */
	public void readFrom(DataInputStream is) throws IOException {
		border = is.readInt();
	}

	public void writeTo(DataOutputStream os) throws IOException {
		os.writeInt(border);
	}

}
