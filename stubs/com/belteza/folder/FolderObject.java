// Stand-in for the host's folder plug-in: a folder object holding other objects.
package com.belteza.folder;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.management.DBNode;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for the folder plug-in's object: its children and a check state.
 */
public class FolderObject extends DataObject {
	static final ImageIcon ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "folder");
	private final ArrayList<DataObject> objects = new ArrayList<DataObject>();
	private int state;

	/** Creates an empty folder */
	public FolderObject(String name, BundleContext context) {
		super(name, context);
	}

	/** Returns the children */
	public ArrayList<DataObject> getObjects() {
		return objects;
	}

	/** Returns the check state: 0 none, 1 some, 2 all children on */
	public int getState() {
		return state;
	}

	/** Sets the check state */
	public void setState(int state) {
		this.state = state;
	}

	/** Turns the folder and every child on or off */
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		for (DataObject object : objects) {
			object.setEnabled(enabled);
		}
	}

	@Override
	public ImageIcon getIcon() {
		return ICON;
	}

	/** Returns the folder's node, holding the children's nodes */
	@Override
	public DBNode toDBNode() {
		DBNode node = super.toDBNode();
		for (DataObject object : objects) {
			node.getChildren().add(object.toDBNode());
		}
		return node;
	}
}
