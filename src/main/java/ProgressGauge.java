import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Gauge item. Indefinite mode animates using value codes 0 to 3. Definite mode clamps value to
 * 0..maxValue.
 */
public final class ProgressGauge extends Item
{
	private int value, maxValue;
	private boolean interactive, indefinite;
	private boolean showLabel;
	private int labelLayout, labelWidth;
	private Font labelFont;
	private int fillStyle;
	private Image fillImage;
	private Image buffer;
	private int imageOffsetY;
	private int fillColor, emptyColor, labelColor;
	private int gapOffset, barWidth;

	private String valueText;

	// Current animation step of an indefinite gauge.
	private int animOffset;

	private boolean shown;
	private int itemWidth, itemHeight, preferredWidth, preferredHeight; private boolean stretch; private Object activeEditor;
	private static final int LABEL_MARGIN = 2;

	public final void setStyle(Style owner)
	{
		super.setStyle(owner);

		if (maxValue != -1)
		{
			// Use the style's font if it has one.
			if (owner.font != null) labelFont = owner.font;

			labelColor = owner.getTextColor();
		}
	}

	// Value has changed.  Check it, set the new label and update the buffer image.
	// Indefinite values: 0 continuous idle, 1 incremental idle, 2 continuous running, 3 incremental updating.
	private void applyValue(int v)
	{
		if (indefinite)
		{
			// Leaving the running state (2) unregisters from Animator. It is only added when shown
			// and not already running, so it is never registered twice.
			if (value == 2 && v != 2)
			{
				Animator.remove(this);
			}
			if (v == 0)
			{
				animOffset = 0;
			}
			else if (v == 2)
			{
				// Start animator if it wasn't running.
				if (shown && value != 2)
				{
					Animator.add(this);
				}
			}
			else if (v == 1)
			{
				animOffset = 0;
			}
			else if (v == 3)
			{
				// Each update moves one step and wraps after maxValue. With maxValue 20 it counts
				// 0..20, then returns to 0.
				animOffset++;
				if (animOffset > maxValue)
				{
					animOffset = 0;
				}
			}
			else
			{
				// Any other code is rejected and value is left unchanged.
				throw new IllegalArgumentException();
			}
		}
		else
		{
			// With maxValue 10, a v of 15 is stored as 10 and -3 is stored as 0.
			if (v < 0)
			{
				v = 0;
			}
			else if (v > maxValue)
			{
				v = maxValue;
			}
		}

		value = v;
		valueText = Integer.toString(value);

		// Rebuild the buffer only while visible and no editor is active.
		if (activeEditor == null && visible)
		{
			if (indefinite)
			{
				drawBuffer();
			}
			else
			{
				if (fillImage == null && fillStyle != 0)
				{
					// Redraw the offscreen buffer.
					buildBuffer();
				}
			}
		}

		if (visible)
		{
			invalidate();
		}
	}

	// Create the off-screen buffer (images or partial rectangle).
	private void buildBuffer()
	{
		// Get the number of fills to represent the percentage.
		int v = value * 100 / maxValue;
		// maxValue must be nonzero. Example: value 3 of 10 gives 30%. With itemWidth 100 and
		// labelWidth 20, width is 30*80/100 = 24.
		int width = v * (itemWidth - labelWidth) / 100; // subtract off the label here.

		// Make sure this isn't a 0-width rectangle.
		if (width == 0)
		{
			// Image.createImage rejects a zero width.
			width = 1;
		}

		buffer = Image.createImage(width, itemHeight);
		final Graphics g = buffer.getGraphics();
		if (fillImage != null)
		{
			int imageWidth = fillImage.getWidth();
			int maxOffset = width;
			int offset = 0;
			while (offset < maxOffset)
			{
				g.drawImage(fillImage, offset, 0, Graphics.LEFT|Graphics.TOP);
				offset += imageWidth;
			}
		}
		else
		{
			if (fillStyle == 1)
			{
				g.setColor(fillColor);
				g.fillRect(0, 0, width, itemHeight);
				g.setColor(emptyColor);
				// Empty bars of barWidth repeat every barWidth+gapOffset starting at gapOffset.
				// With gap 2 and bar 3 they start at 2, 7, 12.
				final int delta = barWidth + gapOffset;
				final int max = width;
				int offset = gapOffset;
				while (offset < max)
				{
					// Chunk the empty area of the buffer.
					g.fillRect(offset, 0, barWidth, itemHeight);
					offset += delta;
				}
			}
			else
			{
				// Just fill it.
				g.setColor(fillColor);
				g.fillRect(0, 0, width, itemHeight);
			}
		}
	}

	private void drawBuffer()
	{
		Graphics g = buffer.getGraphics();
		int offset = 0;
		if (value == 0 || value == 1)
		{
			g.setColor(emptyColor);
			g.fillRect(0, 0, itemWidth, itemHeight);
		}
		else
		{
			if (value == 2)
			{
				// Fill, then draw empty stripes shifted by the animation step.
				g.setColor(fillColor);
				g.fillRect(0, 0, itemWidth, itemHeight);
				g.setColor(emptyColor);
				final int delta = barWidth + gapOffset;
				final int max = itemWidth;
				// Starting one period to the left keeps x=0 covered as animOffset shifts the
				// stripes right.
				offset = animOffset - delta;
				while (offset < max)
				{
					// Chunk the empty area of the buffer.
					g.fillRect(offset, 0, barWidth, itemHeight);
					offset += delta;
				}
			}
			else
			{
				// Fill it based on the percentage and the size of the item.
				int v = animOffset * 100 / maxValue;
				// Example: animOffset 5 of 20 is 25%. With itemWidth 80, segments are drawn up to
				// x=20.
				int st = v * itemWidth / 100;

				// Clear to the empty colour, then draw filled segments up to the current step.
				g.setColor(emptyColor);
				g.fillRect(0, 0, itemWidth, itemHeight);
				g.setColor(fillColor);
				final int delta = barWidth + gapOffset;
				final int max = st;
				offset = 0;
				while (offset < max)
				{
					// Draw one filled segment.
					g.fillRect(offset, 0, gapOffset, itemHeight);
					offset += delta;
				}
			}
		}
	}

	public final void paint(int xOffset, int yOffset, int leftEdge, int rightEdge, Graphics g)
	{
		// Draw a leading label before the bar (label layout 0).
		if (showLabel && labelLayout == 0)
		{
			g.setFont(labelFont);
			g.setColor(labelColor);
			g.drawString(valueText, xOffset, yOffset, Graphics.LEFT|Graphics.TOP);
			// A leading label pushes the bar right by the reserved label width.
			xOffset += labelWidth;
		}

		if (indefinite)
		{
			if (fillImage != null)
			{
				// Animate by drawing the image at the current offset.
				g.drawImage(fillImage, xOffset + animOffset, yOffset + imageOffsetY, Graphics.LEFT|Graphics.TOP);
			}
			else
			{
				if (buffer != null)
				{
					// Draw the prepared stripe buffer.
					g.drawImage(buffer, xOffset, yOffset + imageOffsetY, Graphics.LEFT|Graphics.TOP);
				}
			}
		}
		else
		{
			if (fillImage != null)
			{
				if (value != 0)
				{
					// Example: a 60-pixel image with value 5 of 10 shows the left 30 pixels.
					final int offset = fillImage.getWidth() * value / maxValue;

					// Clip the image to the filled part.
					final int clipX = g.getClipX();
					final int clipY = g.getClipY();
					final int clipWidth = g.getClipWidth();
					final int clipHeight = g.getClipHeight();
					g.clipRect(xOffset, clipY, offset, clipHeight);
					g.drawImage(fillImage, xOffset, yOffset + imageOffsetY, Graphics.LEFT|Graphics.TOP);
					// Restoring the saved clip keeps the rest of the paint from being cut to the
					// bar.
					g.setClip(clipX, clipY, clipWidth, clipHeight);
				}
			}
			else if (fillStyle == 0)
			{
				g.setColor(fillColor);
				// The +1 leaves a one-pixel sliver even at value 0.
				g.fillRect(xOffset, yOffset, ((itemWidth * value) / maxValue) + 1, itemHeight + 1);
			}
			else
			{
				g.drawImage(buffer, xOffset, yOffset, Graphics.LEFT|Graphics.TOP);
			}
		}

		if (showLabel)
		{
			// Label layout 1 is trailing, 2 is centred.
			if (labelLayout == 1)
			{
				g.setFont(labelFont);
				g.setColor(labelColor);
				g.drawString(valueText, rightEdge, yOffset, Graphics.TOP|Graphics.RIGHT);
			}
			else if (labelLayout == 2)
			{
				g.setFont(labelFont);
				g.setColor(labelColor);
				g.drawString(valueText, leftEdge + ((rightEdge - leftEdge) >> 1), yOffset, Graphics.TOP|Graphics.HCENTER);
			}
		}
	}

	public final boolean animate()
	{
		boolean changed = super.animate();

		// Don't animate while an editor is active.
		if (activeEditor != null) return changed;

		if (indefinite && value == 2 && visible)
		{
			animOffset++;

			// Just repaint.
			if (fillImage == null)
			{
				if (animOffset > gapOffset + barWidth)
				{
					// Wrapping after one stripe period makes the pattern look continuous. An image
					// instead restarts fully off the left edge and slides back in.
					animOffset = 0;
				}
				drawBuffer();
			}
			else
			{
				if (animOffset > maxValue)
				{
					animOffset = -fillImage.getWidth();
				}
			}

			// Reports a change on every tick while running.
			return true;
		}

		return changed;
	}

	public final void layout(int defaultWidth, int maxWidth)
	{
		labelWidth = 0;
		int fontHeight = 0;
		if (indefinite)
		{
			// Indefinite gauges never show a label, so labelWidth stays 0 for them.
			showLabel = false;
		}
		if (showLabel)
		{
			if (labelFont == null)
			{
				labelFont = Font.getDefaultFont();
			}
			fontHeight = labelFont.getHeight();
			// Sized for the widest value. maxValue 100 reserves the width of "100" plus 2 pixels.
			labelWidth = labelFont.stringWidth(maxValue + "") + LABEL_MARGIN;
		}

		// Height is calculated first: a requested height wins, else the image height or a default.
		if (preferredHeight > 0)
		{
			itemHeight = preferredHeight;
			if (fillImage != null)
			{
				int imageHeight = fillImage.getHeight();
				// 0x20 and 0x30 are the LAYOUT_BOTTOM and LAYOUT_VCENTER values. Anything else
				// keeps the image at the top.
				if ((layoutFlags & 0x30) == 0x20)
				{
					imageOffsetY = (preferredHeight - imageHeight);
				}
				else if ((layoutFlags & 0x30) == 0x30)
				{
					imageOffsetY = (preferredHeight - imageHeight) / 2;
				}
			}
		}
		else
		{
			itemHeight = (fillImage != null) ? fillImage.getHeight() : 10;
		}
		
		// Leave room for the label text.
		if (itemHeight < fontHeight)
		{
			// The bar is never shorter than the label font.
			itemHeight = fontHeight;
		}

		// Width is calculated now.
		if (fillImage != null && !indefinite && preferredWidth == 0)
		{
			itemWidth = fillImage.getWidth() + labelWidth;
		}
		else if (preferredWidth > 0)
		{
			itemWidth = preferredWidth + labelWidth;
		}
		else if (stretch)
		{
			itemWidth = maxWidth;
		}
		else if ((layoutFlags & 0x400) == 0x400)
		{
			// 0x400 is the LAYOUT_SHRINK bit. It takes a third of the max width, but at least 10
			// pixels.
			itemWidth = Math.max(maxWidth / 3, 10);
		}
		else
		{
			itemWidth = defaultWidth;
		}

		if (indefinite)
		{
			// For an indefinite gauge the animation range comes from the item's size,
			// not the user-supplied maximum.
			maxValue = (fillImage != null)
					? ((value != 0 && value != 2) ? (itemWidth / fillImage.getWidth()) : itemWidth) : 20;

			int indefiniteWidth = itemWidth - labelWidth;
			int indefiniteHeight = itemHeight;
			// createImage rejects non-positive sizes, so itemWidth must be positive here.
			if (indefiniteWidth <= 0 || indefiniteHeight <= 0)
			{
				throw new IllegalArgumentException();
			}
			buffer = Image.createImage(indefiniteWidth, indefiniteHeight);
			drawBuffer();
		}
		else
		{
			if (fillImage == null && fillStyle != 0)
			{
				buildBuffer();
			}
		}
	}

	public final String getInterfaceType()
	{
		return "gauge";
	}

	public final boolean handleKey(int msg, int x)
	{
		if (!interactive) return false;

		// Game actions: 5 is right, 2 is left.
		if (x == 5)
		{
			if (value < maxValue)
			{
				applyValue(++value);
				return true;
			}
			return true;
		}
		else if (x == 2)
		{
			if (value > 0)
			{
				applyValue(--value);
				return true;
			}
			return true;
		}
		return false;
	}

	/**
	 * Animator registration lasts only while shown and running, paired with onHide.
	 */
	public final void onShow()  { super.onShow(); if (indefinite && value == 2) Animator.add(this); shown = true; }
	public final void onHide()  { super.onHide(); if (indefinite && value == 2) Animator.remove(this); shown = false; }
}
