// Stand-in for the host application's DataObject: the base class of every object in a project.
package com.belteza.api.data;

import com.belteza.api.data.management.DBNode;
import com.belteza.api.data.management.DBResource;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;

import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.io.FileUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

/**
 * Stand-in for the host's data object: name, state, place, resource files, and its registration
 * as a DataObject service.
 */
public abstract class DataObject {
	private static final AtomicInteger ids = new AtomicInteger();

	/** The context the object registers with */
	protected final BundleContext context;
	/** The files the object is made from */
	protected final List<File> resources = new ArrayList<File>();
	private final PropertyChangeSupport support = new PropertyChangeSupport(this);
	private final int uuid = ids.incrementAndGet();
	private String name;
	private boolean enabled = true;
	private Vec4 location;
	private Quaternion rotation = Quaternion.IDENTITY;
	private Vec4 arcballOffset;
	private List<DataObject> selectedObjects = new ArrayList<DataObject>();
	private DataObject symbolicParent;
	private JPanel editor;
	private ServiceRegistration registration;

	/** Creates an object of the given name */
	public DataObject(String name, BundleContext context) {
		this.name = name;
		this.context = context;
	}

	/** Returns the name */
	public String getName() {
		return name;
	}

	/** Renames the object, firing property "name" */
	public void setName(String newName) {
		String old = name;
		name = newName;
		support.firePropertyChange("name", old, newName);
	}

	/** Adds a property listener */
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		support.addPropertyChangeListener(listener);
	}

	/** Returns the id, unique per object */
	public int getUUID() {
		return uuid;
	}

	/** Returns true when the object is on */
	public boolean isEnabled() {
		return enabled;
	}

	/** Turns the object on or off */
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Returns the location, or null */
	public Vec4 getLocationAsVec4() {
		return location;
	}

	/** Sets the location */
	public void setLocationAsVec4(Vec4 location) {
		this.location = location;
	}

	/** Returns the rotation */
	public Quaternion getRotationQuaternion() {
		return rotation;
	}

	/** Sets the rotation */
	public void setRotationQuaternion(Quaternion rotation) {
		this.rotation = rotation;
	}

	/** Sets the arcball pivot relative to the object */
	public void setArcballOffset(Vec4 offset) {
		this.arcballOffset = offset;
	}

	/** Returns the arcball pivot relative to the object, or null */
	public Vec4 getArcballOffset() {
		return arcballOffset;
	}

	/** Returns true when the object has a location */
	public boolean isPositionEditable() {
		return location != null;
	}

	/** Moves the eye camera's centre to the location */
	public void goTo() {
		if (location != null) {
			RenderSettings.getEyeCamera().moveTo(location);
			LayoutHelper.forceRedraw();
		}
	}

	/** Returns an editor with a name field that renames the object */
	public JPanel getEditor() {
		if (editor == null) {
			final JTextField field = new JTextField(name);
			field.addActionListener(e -> setName(field.getText()));
			editor = new JPanel(new BorderLayout());
			editor.add(new JLabel("Name"), BorderLayout.WEST);
			editor.add(field, BorderLayout.CENTER);
		}
		return editor;
	}

	/** Ends the object's edit state */
	public void deactivate() {
		// nothing is edited in the stand-in view
	}

	/** Returns the objects selected with this one */
	public List<DataObject> getSelectedObjects() {
		return selectedObjects;
	}

	/** Sets the objects selected with this one */
	public void setSelectedObjects(List<DataObject> objects) {
		this.selectedObjects = objects;
	}

	/** Makes this object a shortcut of the parent */
	public void makeSymbolicLink(DataObject parent) {
		this.symbolicParent = parent;
	}

	/** Returns true for a shortcut */
	public boolean isSymbolicLink() {
		return symbolicParent != null;
	}

	/** Returns the object this one is a shortcut of */
	public DataObject getSymbolicParent() {
		return symbolicParent;
	}

	/** Returns the object's icon */
	public abstract ImageIcon getIcon();

	/** Returns the object's project node */
	public DBNode toDBNode() {
		DBNode node = new DBNode(getClass().getName(), name, enabled, location, rotation);
		for (File file : resources) {
			node.getResources().add(new DBResource(file.toURI()));
		}
		return node;
	}

	/** Writes name.json and copies each resource into a sub-folder named as its own folder */
	public void export(File folder) {
		try {
			FileUtils.writeStringToFile(new File(folder, name + ".json"), toDBNode().toJSON(), StandardCharsets.UTF_8);
			for (File file : resources) {
				FileUtils.copyFileToDirectory(file, new File(folder, file.getParentFile().getName()));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Registers the object as a DataObject service */
	public void register() {
		registration = context.registerService(DataObject.class.getName(), this, null);
	}

	/** Unregisters the object's service, once */
	public void unregister() {
		if (registration != null) {
			registration.unregister();
			registration = null;
		}
	}
}
