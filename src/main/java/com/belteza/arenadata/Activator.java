package com.belteza.arenadata;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Starts the project storage manager when the bundle starts and closes it when the bundle stops.
 */
public class Activator implements BundleActivator {
	/** The name of the language file */
	public final static String LANGUAGE_FILE_NAME ="ArenaData";	
	
	/** The project tree viewer */
	private ProjectStorageManager treeViewer;
	
	/**
	 * {@inheritDoc}
	 */
	public void start(BundleContext context) throws Exception {
		// init and start all of our classes up
		treeViewer = new ProjectStorageManager(context);
		treeViewer.open();
	}

	/**
	 * {@inheritDoc}
	 */
	public void stop(BundleContext context) throws Exception {
		// unload our resources
		if(treeViewer!=null){
			// start may throw before treeViewer is assigned, so stop checks for null before
			// closing it.
			treeViewer.close();
		}
	}
}
