// Stand-in for the host application's ZappchaPanel: an empty panel singleton.
package com.belteza.api.ui;

import javax.swing.JPanel;

/**
 * Stand-in for the host's Zappcha panel.
 */
public class ZappchaPanel extends JPanel {
	private static ZappchaPanel instance;

	/** Returns the one panel */
	public static synchronized ZappchaPanel GetInstance() {
		if (instance == null) {
			instance = new ZappchaPanel();
		}
		return instance;
	}
}
