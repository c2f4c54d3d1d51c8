// Stand-in for the host application's DBManager_Local: reads and writes project files.
package com.belteza.api.data.management.handlers;

import com.belteza.api.data.management.DBProject;

import java.io.IOException;
import java.io.UncheckedIOException;

import org.osgi.framework.BundleContext;

/**
 * Stand-in for the host's local database manager.
 */
public class DBManager_Local {
	/** Re-reads the project from its file */
	public DBProject openProject(DBProject project) {
		try {
			return DBProject.read(project.getFile());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Writes the project to its file */
	public void saveProject(BundleContext context, DBProject project, Object options) {
		project.save();
	}
}
