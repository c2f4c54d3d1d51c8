// Stand-in for the host application's DBNode: one stored object of a project.
package com.belteza.api.data.management;

import com.google.gson.Gson;

import gov.nasa.worldwind.geom.Quaternion;
import gov.nasa.worldwind.geom.Vec4;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host's project node: type, name, state, place, resources and children, as JSON.
 */
public class DBNode {
	private final String type;
	private final String name;
	private final boolean enabled;
	private final double[] location;
	private final double[] rotation;
	private final List<DBResource> resources = new ArrayList<DBResource>();
	private final List<DBNode> children = new ArrayList<DBNode>();

	/** Creates a node; the location may be null */
	public DBNode(String type, String name, boolean enabled, Vec4 location, Quaternion rotation) {
		this.type = type;
		this.name = name;
		this.enabled = enabled;
		this.location = location == null ? null : new double[] { location.x, location.y, location.z };
		this.rotation = new double[] { rotation.x, rotation.y, rotation.z, rotation.w };
	}

	/** Reads a node from JSON */
	public static DBNode fromJSON(String json) {
		return new Gson().fromJson(json, DBNode.class);
	}

	/** Returns the node as JSON */
	public String toJSON() {
		return new Gson().toJson(this);
	}

	/** Returns the class name of the object */
	public String getType() {
		return type;
	}

	/** Returns the name */
	public String getName() {
		return name;
	}

	/** Returns true when the object is on */
	public boolean isEnabled() {
		return enabled;
	}

	/** Returns the location, or null */
	public Vec4 getLocation() {
		return location == null ? null : new Vec4(location[0], location[1], location[2]);
	}

	/** Returns the rotation */
	public Quaternion getRotation() {
		return new Quaternion(rotation[0], rotation[1], rotation[2], rotation[3]);
	}

	/** Returns the resources */
	public List<DBResource> getResources() {
		return resources;
	}

	/** Returns the children of a folder node */
	public List<DBNode> getChildren() {
		return children;
	}
}
