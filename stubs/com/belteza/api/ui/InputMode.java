// Stand-in for the host application's InputMode: mouse handlers the view forwards its events to.
package com.belteza.api.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseMotionAdapter;

/**
 * Stand-in for the host's view input mode.
 */
public class InputMode {
	/** Receives the view's mouse events */
	public MouseAdapter mouseAdapter;
	/** Receives the view's mouse motion events */
	public MouseMotionAdapter mouseMotionAdapter;
}
