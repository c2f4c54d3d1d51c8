// Stand-in for the host's model plug-in: the handler service that loads model files.
package com.belteza.model;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;

import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.io.File;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JMenuItem;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for the model plug-in's handler: group "Models", not allowed stand-alone.
 */
public class ModelHandler implements DataObjectHandlerInterface {
	private final BundleContext context;

	/** Creates the handler */
	public ModelHandler(BundleContext context) {
		this.context = context;
	}

	@Override
	public String getName() {
		return "Model";
	}

	@Override
	public ImageIcon getIcon() {
		return ModelObject.ICON;
	}

	@Override
	public String getGroupName() {
		return "Models";
	}

	@Override
	public ImageIcon getGroupIcon() {
		return getIcon();
	}

	@Override
	public boolean allowStandAlone() {
		return false;
	}

	@Override
	public boolean supports(DataObject object) {
		return object instanceof ModelObject;
	}

	/** Loads the file, asking for one when null, at the location or else the view's centre */
	@Override
	public DataObject createObject(File file, Vec4 location) {
		if (file == null) {
			JFileChooser chooser = new JFileChooser();
			if (chooser.showOpenDialog(LayoutHelper.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
				return null;
			}
			file = chooser.getSelectedFile();
		}
		ModelObject model = new ModelObject(file.getName(), context, file, location == null ? RenderSettings.getEyeCamera().center : location);
		model.register();
		return model;
	}

	@Override
	public DataObject createObjectDBNode(DBNode node) {
		if (!ModelObject.class.getName().equals(node.getType())) {
			return null;
		}
		ModelObject model = new ModelObject(node.getName(), context, node.getResources().get(0).getFile(), node.getLocation());
		model.setRotationQuaternion(node.getRotation());
		model.setEnabled(node.isEnabled());
		model.register();
		return model;
	}

	@Override
	public void unload(DataObject object) {
		object.unregister();
	}

	@Override
	public void setSelectedObjects(List<DataObject> objects) {
		// the stand-in has no selection tools
	}

	/** One item: resets the objects' rotation */
	@Override
	public JMenuItem[] getContextualItems(final List<DataObject> objects) {
		JMenuItem reset = new JMenuItem("Reset rotation");
		reset.addActionListener(e -> {
			for (DataObject object : objects) {
				object.setRotationQuaternion(Quaternion.IDENTITY);
			}
		});
		return new JMenuItem[] { reset };
	}
}
