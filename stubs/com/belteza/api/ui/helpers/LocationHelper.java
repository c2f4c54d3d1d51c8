// Stand-in for the host application's LocationHelper: cursor, saved point and view projection.
package com.belteza.api.ui.helpers;

import com.belteza.api.data.DataObject;
import com.belteza.api.rendering.RenderSettings;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Component;
import java.awt.Point;

/**
 * Stand-in for the host's location helper: in the plain view a world point is drawn at its x and
 * y less the eye centre, from the view's middle.
 */
public class LocationHelper {
	private static Point cursor = new Point();
	private static Vec4 savedPosition;
	private static DataObject geoObject;

	/** Called by the view: records the cursor */
	public static void setCursor(Point point) {
		cursor = point;
	}

	/** Returns the world point under the cursor */
	public static Vec4 getCursorPositionAsVector() {
		Component view = LayoutHelper.getViewPanel();
		Vec4 center = RenderSettings.getEyeCamera().center;
		return new Vec4(cursor.x - view.getWidth() / 2 + center.x, cursor.y - view.getHeight() / 2 + center.y, 0);
	}

	/** Saves a position */
	public static void savePosition(Vec4 position) {
		savedPosition = position;
	}

	/** Returns the saved position, or null */
	public static Vec4 getSavedPosition() {
		return savedPosition;
	}

	/** Returns the view point of a world point */
	public static Vec4 project(Vec4 point) {
		Component view = LayoutHelper.getViewPanel();
		Vec4 center = RenderSettings.getEyeCamera().center;
		return new Vec4(point.x - center.x + view.getWidth() / 2, point.y - center.y + view.getHeight() / 2, 0);
	}

	/** Sets the object the next click in the view places, or null */
	public static void setGeoObject(DataObject object) {
		geoObject = object;
	}

	/** Returns the object the next click in the view places, or null */
	public static DataObject getGeoObject() {
		return geoObject;
	}
}
