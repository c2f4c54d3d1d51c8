// Stand-in for the host application's RenderSettings: the eye camera and the render layers.
package com.belteza.api.rendering;

import com.belteza.api.data.DataObject;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LocationHelper;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Component;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's render settings: labels on, the render layers and the eye camera of the
 * plain view.
 */
public class RenderSettings {
	/** Whether labels are drawn */
	public static boolean showLabels = true;

	private static final List<BeltezaRenderLayer> layers = new CopyOnWriteArrayList<BeltezaRenderLayer>();
	private static final EyeCamera camera = new EyeCamera();

	/** The eye camera: public eye, centre and up vectors, world z up */
	public static class EyeCamera {
		/** The eye point */
		public Vec4 eye;
		/** The point looked at */
		public Vec4 center;
		/** The view's up direction */
		public Vec4 up;

		EyeCamera() {
			reset();
		}

		/** Looks down on the origin from ten units up */
		public void reset() {
			eye = new Vec4(0, 0, 10);
			center = Vec4.ZERO;
			up = Vec4.UNIT_Y;
		}

		/** Moves the centre to the point, the eye with it */
		public void moveTo(Vec4 point) {
			eye = eye.add3(point.subtract3(center));
			center = point;
		}

		/** Returns the world's up vector */
		public Vec4 getRotateUpVector() {
			return Vec4.UNIT_Z;
		}
	}

	/** Adds a render layer */
	public static void addRenderLayer(BeltezaRenderLayer layer) {
		layers.add(layer);
		layers.sort(Comparator.comparingInt(BeltezaRenderLayer::getOrder));
	}

	/** Returns the render layers in order */
	public static List<BeltezaRenderLayer> getRenderLayers() {
		return layers;
	}

	/** Returns true when the object's location shows in the view */
	public static boolean isVisible(DataObject object) {
		if (object.getLocationAsVec4() == null) {
			return false;
		}
		Vec4 p = LocationHelper.project(object.getLocationAsVec4());
		Component view = LayoutHelper.getViewPanel();
		return p.x >= 0 && p.y >= 0 && p.x < view.getWidth() && p.y < view.getHeight();
	}

	/** Returns the eye camera */
	public static EyeCamera getEyeCamera() {
		return camera;
	}

	/** Sets the eye camera */
	public static void alignView(Vec4 eye, Vec4 center, Vec4 up) {
		camera.eye = eye;
		camera.center = center;
		camera.up = up;
	}
}
