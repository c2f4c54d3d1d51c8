// Stand-in for the host application's ViewTracker: resets the view.
package com.belteza.api.ui.view;

import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;

/**
 * Stand-in for the host's view tracker.
 */
public class ViewTracker {
	/** Resets the eye camera */
	public static void centerView() {
		RenderSettings.getEyeCamera().reset();
		LayoutHelper.forceRedraw();
	}
}
