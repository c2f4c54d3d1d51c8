// Stand-in for the host application's DataObjectHandlerInterface: what a data plug-in offers.
package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

/**
 * Stand-in for the host's handler service interface: a data plug-in creates, unloads and
 * describes its objects.
 */
public interface DataObjectHandlerInterface {
	/** Returns the handler's name */
	String getName();

	/** Returns the handler's icon */
	ImageIcon getIcon();

	/** Returns the group's name, or null for none */
	String getGroupName();

	/** Returns the group's icon, or null */
	ImageIcon getGroupIcon();

	/** Returns true when the handler may be used stand-alone */
	boolean allowStandAlone();

	/** Returns true when the handler handles the object */
	boolean supports(DataObject object);

	/** Creates an object from the file (or asks for one) at the location */
	DataObject createObject(File file, Vec4 location);

	/** Creates an object from the node, or returns null when the node is not its type */
	DataObject createObjectDBNode(DBNode node);

	/** Unloads the object */
	void unload(DataObject object);

	/** Hands the selected objects to the handler */
	void setSelectedObjects(List<DataObject> objects);

	/** Returns the handler's context menu items for the objects */
	JMenuItem[] getContextualItems(List<DataObject> objects);
}
