// Stand-in for the host application's 3D view: a plain panel, world x and y drawn as view pixels.
package com.belteza.api.ui.view;

import com.belteza.api.data.DataObject;
import com.belteza.api.gl.GLUtil;
import com.belteza.api.rendering.BeltezaRenderLayer;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.InputMode;
import com.belteza.api.ui.InputSelector;
import com.belteza.api.ui.helpers.LocationHelper;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

/**
 * Stand-in for the host's view: forwards mouse events to the input modes, records the cursor and
 * calls the render layers when it paints.
 */
public class ViewPanel extends JPanel {
	/** Creates the view */
	public ViewPanel() {
		setBackground(Color.DARK_GRAY);
		MouseAdapter forward = new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				LocationHelper.setCursor(e.getPoint());
				for (InputMode mode : InputSelector.getInputModes()) {
					if (mode.mouseAdapter != null) {
						mode.mouseAdapter.mousePressed(e);
					}
				}
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				LocationHelper.setCursor(e.getPoint());
				for (InputMode mode : InputSelector.getInputModes()) {
					if (mode.mouseAdapter != null) {
						mode.mouseAdapter.mouseReleased(e);
					}
				}
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				DataObject geo = LocationHelper.getGeoObject();
				if (geo != null && e.getButton() == MouseEvent.BUTTON1) {
					geo.setLocationAsVec4(LocationHelper.getCursorPositionAsVector());
					LocationHelper.setGeoObject(null);
					repaint();
				}
			}

			@Override
			public void mouseMoved(MouseEvent e) {
				LocationHelper.setCursor(e.getPoint());
			}

			@Override
			public void mouseDragged(MouseEvent e) {
				LocationHelper.setCursor(e.getPoint());
				for (InputMode mode : InputSelector.getInputModes()) {
					if (mode.mouseMotionAdapter != null) {
						mode.mouseMotionAdapter.mouseDragged(e);
					}
				}
			}
		};
		addMouseListener(forward);
		addMouseMotionListener(forward);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		GLUtil.setGraphics((Graphics2D) g);
		try {
			for (BeltezaRenderLayer layer : RenderSettings.getRenderLayers()) {
				if (layer.isEnabled()) {
					layer.render(null, RenderSettings.getEyeCamera().eye, false);
				}
			}
		} finally {
			GLUtil.setGraphics(null);
		}
	}
}
