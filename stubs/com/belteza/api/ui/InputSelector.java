// Stand-in for the host application's InputSelector: the input modes of the view.
package com.belteza.api.ui;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the host's input selector.
 */
public class InputSelector {
	private static final List<InputMode> modes = new CopyOnWriteArrayList<InputMode>();

	/** Adds an input mode to the view */
	public static void addInputMode(InputMode mode) {
		modes.add(mode);
	}

	/** Returns the view's input modes */
	public static List<InputMode> getInputModes() {
		return modes;
	}
}
