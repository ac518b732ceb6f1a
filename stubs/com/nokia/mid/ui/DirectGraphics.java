package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;

/**
 * Stand-in for the Nokia UI API's DirectGraphics (a device API no registry serves):
 * fillPolygon, drawn with MIDP triangles. MIDP Graphics has no alpha, so the
 * colour's alpha byte is dropped.
 */
public class DirectGraphics {
	private final Graphics g;

	DirectGraphics(Graphics g) {
		this.g = g;
	}

	public void fillPolygon(int[] xPoints, int xOffset, int[] yPoints, int yOffset, int nPoints, int argbColor) {
		int old = g.getColor();
		g.setColor(argbColor & 0xFFFFFF);
		// a fan of triangles from the first point covers a convex polygon
		for (int i = 2; i < nPoints; i++) {
			g.fillTriangle(xPoints[xOffset], yPoints[yOffset],
					xPoints[xOffset + i - 1], yPoints[yOffset + i - 1],
					xPoints[xOffset + i], yPoints[yOffset + i]);
		}
		g.setColor(old);
	}
}
