/*
 * Draws a rounded-rectangle outline whose thickness is made from nested one-pixel outlines, and
 * saves and restores its arcs and colour after the base border's data.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class RoundRectBorder extends Border
{
	private int arcWidth;
	private int arcHeight;
	public int color;

	public RoundRectBorder(int color, int width, int arcWidth, int arcHeight)
	{
		this.color = color;
		this.thickness = width;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}
	
	
	public final void paint(int x, int y, int width, int height, Graphics g)
	{
		g.setColor(this.color);
		// drawRoundRect covers width+1 by height+1 pixels, so passing width-1 and height-1 keeps
		// the outline inside the given area.
		g.drawRoundRect(x, y, width-1, height-1, this.arcWidth, this.arcHeight);
		
		if (this.thickness > 1)
		{
			// Each extra ring is inset by i on every side and so shrinks by 2*i. For example,
			// thickness 3 on a 20x10 area adds rings at offset 2 (16x6) and offset 1 (18x8).
			for (int i = this.thickness - 1; i > 0; i--)
			{
				int modWidth = width - (i * 2);
				int modHeight = height - (i * 2);

				g.drawRoundRect(x + i, y + i, modWidth - 1, modHeight - 1, this.arcWidth, this.arcHeight);
			}
		}
	}
	public RoundRectBorder()
	{
		super();
	}

	public final void readFrom(DataInputStream stream) throws java.io.IOException
	{
		super.readFrom(stream);
		// Fields are read in the order writeTo writes them, so the two methods must change
		// together.
		this.arcHeight = stream.readInt();
		this.arcWidth = stream.readInt();
		this.color = stream.readInt();
	}

	public final void writeTo(DataOutputStream stream) throws java.io.IOException
	{
		super.writeTo(stream);
		stream.writeInt(this.arcHeight);
		stream.writeInt(this.arcWidth);
		stream.writeInt(this.color);
	}
}
