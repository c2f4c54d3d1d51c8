// Stand-in for the host application's Api class: the settings and helpers the bundle calls.
package com.belteza.api;

import java.awt.Image;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;

/**
 * Stand-in for the host's general helpers: edition flags read from system properties, icon
 * scaling, sleeping and the startup listeners.
 */
public class Api {
	/** The folder a stand-alone package is opened from, relative to the working folder */
	public static final String STANDALONE_FOLDER = "standalone";

	private static final List<PropertyChangeListener> startupListeners = new ArrayList<PropertyChangeListener>();

	/** Returns true unless belteza.datastudio is false */
	public static boolean isDataStudio() {
		return Boolean.parseBoolean(System.getProperty("belteza.datastudio", "true"));
	}

	/** Returns true when belteza.standalone is true */
	public static boolean isStandAlone() {
		return Boolean.getBoolean("belteza.standalone");
	}

	/** Returns true when belteza.pointserver is true */
	public static boolean isPointServer() {
		return Boolean.getBoolean("belteza.pointserver");
	}

	/** Returns a 16 pixel copy of the icon */
	public static ImageIcon resizeIcon(ImageIcon icon) {
		return resizeIcon(icon, 16);
	}

	/** Returns a copy of the icon scaled to the given size */
	public static ImageIcon resizeIcon(ImageIcon icon, int size) {
		return new ImageIcon(icon.getImage().getScaledInstance(size, size, Image.SCALE_SMOOTH));
	}

	/** Sleeps for the given milliseconds, swallowing an interrupt */
	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// ignored
		}
	}

	/** Adds a listener called once the host has started */
	public static synchronized void addStartupListener(PropertyChangeListener listener) {
		startupListeners.add(listener);
	}

	/** Removes a startup listener */
	public static synchronized void removeStartupListener(PropertyChangeListener listener) {
		startupListeners.remove(listener);
	}

	/** Called by the launcher once the main frame shows: calls every startup listener */
	public static void fireStartup() {
		List<PropertyChangeListener> copy;
		synchronized (Api.class) {
			copy = new ArrayList<PropertyChangeListener>(startupListeners);
		}
		for (PropertyChangeListener listener : copy) {
			listener.propertyChange(new PropertyChangeEvent(Api.class, "startup", false, true));
		}
	}
}
