// Stand-in for the host application's SystemSettings: the Settings menu and stored attributes.
package com.belteza.api;

import com.belteza.api.ui.helpers.LayoutHelper;

import java.awt.Color;
import java.awt.event.ActionListener;
import java.util.prefs.Preferences;

import javax.swing.JMenuItem;

/**
 * Stand-in for the host's settings: Settings menu items, attributes kept with java.util.prefs,
 * the eye height, colours and the edition check.
 */
public class SystemSettings {
	private static Double eyeHeight;

	/** Adds an item of the given name to the main frame's Settings menu */
	public static void addAttributeActionListener(String name, ActionListener listener) {
		JMenuItem item = new JMenuItem(name);
		item.addActionListener(listener);
		LayoutHelper.getSettingsMenu().add(item);
	}

	/** Returns the stored attribute of the class, or null */
	public static String getAttribute(Class<?> owner, String name) {
		return Preferences.userNodeForPackage(owner).get(owner.getSimpleName() + "." + name, null);
	}

	/** Stores the attribute of the class */
	public static void setAttribute(Class<?> owner, String name, String value) {
		Preferences.userNodeForPackage(owner).put(owner.getSimpleName() + "." + name, value);
	}

	/** Returns the eye height: the one set, else the stored one, else 1.7 */
	public static double getEyeHeight() {
		if (eyeHeight == null) {
			String stored = getAttribute(SystemSettings.class, "eyeHeight");
			eyeHeight = stored == null ? 1.7 : Double.parseDouble(stored);
		}
		return eyeHeight;
	}

	/** Sets the eye height */
	public static void setEyeHeight(double height) {
		eyeHeight = height;
	}

	/** Returns the view's background colour */
	public static Color getBackColor() {
		return Color.BLACK;
	}

	/** Returns the view's font colour */
	public static Color getFontColour() {
		return Color.WHITE;
	}

	/** The edition (licence) check: this stand-in is never the professional edition */
	public static boolean isProfessional() {
		return false;
	}
}
