// Stand-in for the host's folder plug-in: the handler service that makes and unloads folders.
package com.belteza.folder;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBManager;
import com.belteza.api.data.management.DBNode;

import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenuItem;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for the folder plug-in's handler: name "Folder", no group, allowed stand-alone.
 */
public class FolderHandler implements DataObjectHandlerInterface {
	private final BundleContext context;

	/** Creates the handler */
	public FolderHandler(BundleContext context) {
		this.context = context;
	}

	@Override
	public String getName() {
		return "Folder";
	}

	@Override
	public ImageIcon getIcon() {
		return FolderObject.ICON;
	}

	@Override
	public String getGroupName() {
		return null;
	}

	@Override
	public ImageIcon getGroupIcon() {
		return null;
	}

	@Override
	public boolean allowStandAlone() {
		return true;
	}

	@Override
	public boolean supports(DataObject object) {
		return object instanceof FolderObject;
	}

	/** Makes and registers "New Folder" */
	@Override
	public DataObject createObject(File file, Vec4 location) {
		FolderObject folder = new FolderObject("New Folder", context);
		folder.register();
		return folder;
	}

	/** Builds a folder node's children through the handler services, then registers the folder */
	@Override
	public DataObject createObjectDBNode(DBNode node) {
		if (!FolderObject.class.getName().equals(node.getType())) {
			return null;
		}
		FolderObject folder = new FolderObject(node.getName(), context);
		folder.setEnabled(node.isEnabled());
		for (DBNode child : node.getChildren()) {
			DataObject object = DBManager.createObject(context, child);
			if (object != null) {
				folder.getObjects().add(object);
			}
		}
		folder.register();
		return folder;
	}

	/** Unloads the children, then unregisters the folder */
	@Override
	public void unload(DataObject object) {
		for (DataObject child : new ArrayList<DataObject>(((FolderObject) object).getObjects())) {
			DBManager.unload(context, child);
		}
		object.unregister();
	}

	@Override
	public void setSelectedObjects(List<DataObject> objects) {
		// folders have no selection tools
	}

	@Override
	public JMenuItem[] getContextualItems(List<DataObject> objects) {
		return new JMenuItem[0];
	}
}
