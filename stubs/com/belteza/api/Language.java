// Stand-in for the host application's Language class: reads the bundle's resource bundles.
package com.belteza.api;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Stand-in for the host's translations: looks a key up in the named resource bundle.
 */
public class Language {
	/** Returns the text of the key in the resource bundle named file, or the key when missing */
	public static String getTranslatedText(String file, String key) {
		try {
			return ResourceBundle.getBundle(file).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
	}
}
