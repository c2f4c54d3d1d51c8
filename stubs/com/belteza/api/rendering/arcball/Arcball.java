// Stand-in for the host application's arcball tool: keeps the object it rotates.
package com.belteza.api.rendering.arcball;

import com.belteza.api.data.DataObject;

/**
 * Stand-in for the host's arcball: the object it works on.
 */
public class Arcball {
	private static DataObject object;

	/** Sets the object the arcball works on, or null */
	public static void setDataObject(DataObject dataObject) {
		object = dataObject;
	}
}
