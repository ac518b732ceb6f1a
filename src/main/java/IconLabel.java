/*
 * Item that shows an image or, when there is no image, a single line of text, measuring itself in
 * layoutItem and drawing in paintItem. Layout stores the measured width in the base item's x and
 * its height in y. paintItem relies on the font that layoutItem or setStyle has already put in
 * place.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class IconLabel extends Item {
	private Image icon;
	private String text;
	private int textColor;
	private Font font;
	private int topOffset;
	/**
	 * Height override applied after measuring; -1 means the measured height is kept.
	 */
	private int fixedHeight = -1;

	public IconLabel(String name, Image i, int align, String text) {
		this(name, i, align, text, null);
	}

	public IconLabel(String name, Image i, int align, String text, Style style) {
		this(name, i, align, text, 0, style);
	}

	private IconLabel(String name, Image i, int align, String text,
			int flags, Style style) {
		super(name, align, flags, style);
		this.icon = i;
		this.text = text;
	}

	public final void paintItem(int x, int y, int left, int right,
			Graphics g) {
		if (this.icon != null) {
			int yy = y + this.topOffset;
			if (super.centered || super.rightAligned) {
				if (super.centered) {
					// Half the span from x to right; for x=10 and right=110 this is 50, so the
					// icon's centre lands at 60.
					int cx = (right - x) / 2;
					g.drawImage(this.icon, x + cx, yy, Graphics.TOP | Graphics.HCENTER);
				} else if (super.rightAligned) {
					g.drawImage(this.icon, right, yy, Graphics.TOP | Graphics.RIGHT);
				} else {
					g.drawImage(this.icon, x, yy, Graphics.TOP | Graphics.LEFT);
				}
			} else
				g.drawImage(this.icon, x, yy, Graphics.TOP | Graphics.LEFT);
		} else if (this.text != null) {
			g.setColor(this.textColor);
			g.setFont(this.font);
			g.drawString(this.text, x, y, Graphics.TOP | Graphics.LEFT);
		}
	}

	public final void layoutItem(int availWidth, int availHeight) {
		if (this.icon != null) {
			super.y = this.icon.getHeight();
			super.x = this.icon.getWidth();
		} else if (this.text != null) {
			// Text laid out without a style still gets the device default font, so paintItem has a
			// font to draw with.
			if (this.font == null) {
				this.font = Font.getDefaultFont();
			}
			super.y = this.font.getHeight();
			super.x = this.font.stringWidth(this.text);
		} else {
			super.y = 0;
			super.x = 0;
		}
		if (this.fixedHeight != -1)
			super.y = this.fixedHeight;
	}

	public final String getKind() {
		return "img";
	}

	public final void setStyle(Style style) {
		super.setStyle(style);
		this.textColor = style.getTextColor();
		this.font = style.font;
	}
}
