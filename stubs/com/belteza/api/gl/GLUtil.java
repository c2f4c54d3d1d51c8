// Stand-in for the host application's GLUtil: draws text with the Graphics2D of the view's paint.
package com.belteza.api.gl;

import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Color;
import java.awt.Graphics2D;

/**
 * Stand-in for the host's GL helpers: no GL, the view's paint lends its Graphics2D.
 */
public class GLUtil {
	private static Graphics2D graphics;

	/** Called by the view while it paints: the graphics text is drawn with, or null */
	public static void setGraphics(Graphics2D g) {
		graphics = g;
	}

	/** Draws the text at the view point, on a box of the back colour */
	public static void renderText(GL2 gl, String text, Vec4 point, Color back, Color font, float maxDistance, boolean centre) {
		if (graphics != null) {
			int width = graphics.getFontMetrics().stringWidth(text);
			int x = (int) point.x - (centre ? width / 2 : 0);
			graphics.setColor(back);
			graphics.fillRect(x - 2, (int) point.y - 12, width + 4, 16);
			graphics.setColor(font);
			graphics.drawString(text, x, (int) point.y);
		}
	}
}
