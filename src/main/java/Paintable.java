/*
 * Contract for objects that draw themselves onto a given Graphics.
 */
import javax.microedition.lcdui.Graphics;

public abstract interface Paintable {
	public abstract void paint(Graphics g);
}
