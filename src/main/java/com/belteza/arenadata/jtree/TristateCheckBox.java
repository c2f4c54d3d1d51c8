package com.belteza.arenadata.jtree;

import java.awt.Graphics;

import javax.swing.JCheckBox;

/**
 * Check box with a third state, drawn as a filled square in the box, for folders whose children
 * are partly enabled.
 */
public class TristateCheckBox extends JCheckBox {
	/** Checked */
	public static final int SELECTED = 0;
	/** Unchecked */
	public static final int NOT_SELECTED = 1;
	/** Partly checked */
	public static final int DONT_CARE = 2;

	private int state = NOT_SELECTED;

	/**
	 * Sets the state shown
	 * @param newState SELECTED, NOT_SELECTED or DONT_CARE
	 */
	public void setState(int newState) {
		this.state = newState;
		setSelected(newState == SELECTED);
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (state == DONT_CARE) {
			// the box is drawn unchecked, and a square in its middle marks the third state
			int size = getHeight() / 3;
			g.setColor(getForeground());
			g.fillRect(getInsets().left + size / 2 + 2, (getHeight() - size) / 2, size, size);
		}
	}
}
