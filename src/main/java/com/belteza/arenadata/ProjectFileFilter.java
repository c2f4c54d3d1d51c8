package com.belteza.arenadata;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and project (.a4d) files.
 */
public class ProjectFileFilter extends FileFilter {
	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean accept(File file) {
		return file.isDirectory() || file.getName().toLowerCase().endsWith(".a4d");
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getDescription() {
		return "*.a4d";
	}
}
