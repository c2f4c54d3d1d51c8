// Stand-in for the host's model plug-in: a model file placed in the scene.
package com.belteza.model;

import com.belteza.api.data.DataObject;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.swing.ImageIcon;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for the model plug-in's object: one file as its resource, at a location.
 */
public class ModelObject extends DataObject {
	static final ImageIcon ICON = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "model");

	/** Creates a model of the file at the location */
	public ModelObject(String name, BundleContext context, File file, Vec4 location) {
		super(name, context);
		resources.add(file);
		setLocationAsVec4(location);
	}

	@Override
	public ImageIcon getIcon() {
		return ICON;
	}
}
