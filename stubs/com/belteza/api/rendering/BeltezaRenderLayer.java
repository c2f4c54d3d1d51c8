// Stand-in for the host application's render layer: the view calls render on each enabled layer.
package com.belteza.api.rendering;

import com.jogamp.opengl.GL2;

import gov.nasa.worldwind.geom.Vec4;

/**
 * Stand-in for the host's render layer.
 */
public abstract class BeltezaRenderLayer {
	private final int order;
	private boolean enabled;
	private String name;

	/** Creates a layer drawn in the given order */
	public BeltezaRenderLayer(int order, boolean transparent, boolean picking) {
		this.order = order;
	}

	/** Turns the layer on or off */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Returns true when the layer is drawn */
	public boolean isEnabled() {
		return enabled;
	}

	/** Names the layer */
	public void setName(String name) {
		this.name = name;
	}

	/** Returns the drawing order */
	public int getOrder() {
		return order;
	}

	/** Draws the layer */
	public abstract void render(GL2 gl, Vec4 eyePoint, boolean picking);
}
