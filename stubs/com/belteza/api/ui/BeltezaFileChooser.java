// Stand-in for the host application's BeltezaFileChooser: a plain JFileChooser.
package com.belteza.api.ui;

import javax.swing.JFileChooser;

/**
 * Stand-in for the host's file chooser.
 */
public class BeltezaFileChooser extends JFileChooser {
	/** Creates a chooser for the extension */
	public BeltezaFileChooser(String extension, Class<?> owner) {
		super();
	}

	/** Creates a titled chooser for the extension */
	public BeltezaFileChooser(String title, String extension, Class<?> owner) {
		super();
		setDialogTitle(title);
	}
}
