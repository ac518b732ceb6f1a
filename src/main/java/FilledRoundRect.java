/*
 * Fills a rounded rectangle in one stored colour with stored corner arcs, and saves and restores
 * those three values after the base widget's own data.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;

public final class FilledRoundRect extends Widget
{
	private int color;
	private int arcWidth;
	private int arcHeight;

	public FilledRoundRect(int color, int arcWidth, int arcHeight)
	{
		this.color = color;
		this.arcWidth = arcWidth;
		this.arcHeight = arcHeight;
	}
	
	public final void draw(int x, int y, int width, int height, Graphics g)
	{
		g.setColor(this.color);
		g.fillRoundRect(x, y, width, height, this.arcWidth, this.arcHeight);
	}

	public FilledRoundRect()
	{
		super();
	}

	public final void readFrom(DataInputStream stream) throws java.io.IOException
	{
		super.readFrom(stream);
		// Fields are read in the order writeTo writes them (arc height, arc width, then colour),
		// so changing either method's order alone breaks data saved by the other.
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
