package com.belteza.arenadata.project;

import java.io.File;

import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

/**
 * A tree of the file system, under a root that lists the file system roots.
 */
public class FileBrowser extends JTree
{
	private FileBrowser(FileNode root)
	{
		super(new DefaultTreeModel(root));
		setShowsRootHandles(true);
	}

	/**
	 * Creates a file browser
	 * @param rootName The text of the root node
	 * @return The browser
	 */
	public static FileBrowser getFileBrowser(String rootName)
	{
		// the root's file is no folder, so selecting the root leaves the location alone
		return new FileBrowser(new FileNode(new File(rootName), rootName, File.listRoots()));
	}
}
