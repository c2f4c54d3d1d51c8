// Stand-in for the host application's DBResource: one file of a project node.
package com.belteza.api.data.management;

import java.io.File;
import java.net.URI;

/**
 * Stand-in for the host's resource record: a file path kept as a URI.
 */
public class DBResource {
	private String path;

	/** Creates a resource for the path */
	public DBResource(URI path) {
		setPath(path);
	}

	/** Returns the file */
	public File getFile() {
		return new File(URI.create(path));
	}

	/** Sets the path */
	public void setPath(URI uri) {
		this.path = uri.toString();
	}
}
