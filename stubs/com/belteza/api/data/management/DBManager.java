// Stand-in for the host application's DBManager: the project database, a local folder of .a4d files.
package com.belteza.api.data.management;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.handlers.DBManager_Local;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FileUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Stand-in for the host's project database: each project is one JSON file name.a4d in the
 * database folder.
 */
public class DBManager {
	private static final List<PropertyChangeListener> listeners = new CopyOnWriteArrayList<PropertyChangeListener>();
	private static final DBManager_Local local = new DBManager_Local();
	private static URI location;
	private static DBProject currentProject;
	private static volatile boolean processing;

	/** Returns the database folder: set, else belteza.db, else belteza-db in the home folder */
	public static URI getLocation() {
		if (location == null) {
			File folder = new File(System.getProperty("belteza.db", System.getProperty("user.home") + "/belteza-db"));
			folder.mkdirs();
			location = folder.getAbsoluteFile().toURI();
		}
		return location;
	}

	/** Sets the database folder */
	public static void setDBLocation(URI uri) {
		location = uri;
		fire("location");
	}

	/** Returns every project in the database folder, by name */
	public static List<DBProject> getAvailableProjects() {
		List<DBProject> projects = new ArrayList<DBProject>();
		File[] files = new File(getLocation()).listFiles((dir, name) -> name.endsWith(".a4d"));
		if (files != null) {
			Arrays.sort(files);
			for (File file : files) {
				try {
					projects.add(DBProject.read(file));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return projects;
	}

	/** Unloads the open project's objects, then makes the project current and loads its nodes */
	public static void openProject(BundleContext context, DBProject project) {
		processing = true;
		try {
			for (DataObject object : getServices(context, DataObject.class)) {
				unload(context, object);
			}
			currentProject = project;
			if (project.file == null) {
				project.file = new File(new File(getLocation()), project.getName() + ".a4d");
			}
			for (DBNode node : project.nodes) {
				createObject(context, node);
			}
		} finally {
			processing = false;
		}
		fire("project");
	}

	/** Has the first handler service that accepts the node create its object */
	public static DataObject createObject(BundleContext context, DBNode node) {
		for (DataObjectHandlerInterface handler : getHandlers(context)) {
			DataObject object = handler.createObjectDBNode(node);
			if (object != null) {
				return object;
			}
		}
		return null;
	}

	/** Has the first handler service that supports the object unload it */
	public static void unload(BundleContext context, DataObject object) {
		for (DataObjectHandlerInterface handler : getHandlers(context)) {
			if (handler.supports(object)) {
				handler.unload(object);
				return;
			}
		}
	}

	private static List<DataObjectHandlerInterface> getHandlers(BundleContext context) {
		return getServices(context, DataObjectHandlerInterface.class);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> getServices(BundleContext context, Class<T> type) {
		List<T> services = new ArrayList<T>();
		try {
			ServiceReference[] references = context.getAllServiceReferences(type.getName(), null);
			if (references != null) {
				for (ServiceReference reference : references) {
					services.add((T) context.getService(reference));
					context.ungetService(reference);
				}
			}
		} catch (InvalidSyntaxException e) {
			e.printStackTrace();
		}
		return services;
	}

	/** Stores the current project with the nodes of the given objects */
	public static void saveProject(BundleContext context, List<DataObject> objects, boolean silent, boolean ask) {
		if (currentProject != null) {
			currentProject.nodes = new ArrayList<DBNode>();
			for (DataObject object : objects) {
				currentProject.nodes.add(object.toDBNode());
			}
			local.saveProject(context, currentProject, null);
		}
	}

	/** Returns the open project, or null */
	public static DBProject getCurrentProject() {
		return currentProject;
	}

	/** Returns true while a project is being opened */
	public static boolean isProcessing() {
		return processing;
	}

	/** Returns true: the database is a local folder */
	public static boolean isLocal() {
		return true;
	}

	/** Renames the project and its file */
	public static void renameProject(DBProject project, String name) {
		File old = project.file;
		project.name = name;
		project.file = new File(old.getParentFile(), name + ".a4d");
		project.save();
		if (!old.equals(project.file)) {
			old.delete();
		}
		if (currentProject != null && old.equals(currentProject.file)) {
			currentProject = project;
		}
		fire("rename");
	}

	/** Deletes the project's file */
	public static void deleteProject(DBProject project) {
		project.file.delete();
	}

	/** Copies the .a4d file into the database folder */
	public static void importProject(Path a4d) {
		try {
			DBProject project = DBProject.read(a4d.toFile());
			project.file = new File(new File(getLocation()), project.getName() + ".a4d");
			project.save();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Writes the project as name.a4d into the folder */
	public static boolean exportProject(DBProject project, Path folder) {
		try {
			FileUtils.copyFile(project.file, folder.resolve(project.getName() + ".a4d").toFile());
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/** Writes the project into the folder with copies of its resource files, re-linked to them */
	public static boolean packageProject(DBProject project, Path folder) {
		try {
			DBProject copy = DBProject.read(project.file);
			File files = folder.resolve(copy.getName()).toFile();
			packageNodes(copy.nodes, files);
			copy.file = folder.resolve(copy.getName() + ".a4d").toFile();
			copy.save();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	private static void packageNodes(List<DBNode> nodes, File files) throws IOException {
		for (DBNode node : nodes) {
			for (DBResource resource : node.getResources()) {
				FileUtils.copyFileToDirectory(resource.getFile(), files);
				resource.setPath(new File(files, resource.getFile().getName()).toURI());
			}
			packageNodes(node.getChildren(), files);
		}
	}

	/** Returns the manager of the local database */
	public static DBManager_Local getManagerInterface() {
		return local;
	}

	/** Adds a listener fired when the location changes and when a project is opened or renamed */
	public static void addDatabaseListener(PropertyChangeListener listener) {
		listeners.add(listener);
	}

	private static void fire(String what) {
		for (PropertyChangeListener listener : listeners) {
			listener.propertyChange(new PropertyChangeEvent(DBManager.class, what, null, null));
		}
	}
}
