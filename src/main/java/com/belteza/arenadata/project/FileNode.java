package com.belteza.arenadata.project;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A node of the file browser holding one file. A folder's children are read the first time the
 * tree asks for them, which is when the node is expanded.
 */
public class FileNode extends DefaultMutableTreeNode
{
	private final File file;
	private final File[] roots;
	private boolean loaded = false;

	/**
	 * Creates the node of a file
	 * @param file The file
	 */
	public FileNode(File file)
	{
		this(file, file.getName().isEmpty() ? file.getPath() : file.getName(), null);
	}

	/**
	 * Creates a node with the given label and children, used for the root
	 * @param file The file, which is not a folder for the root
	 * @param label The text shown
	 * @param roots The files of the children, or null to list the file's folder
	 */
	FileNode(File file, String label, File[] roots)
	{
		super(label);
		this.file = file;
		this.roots = roots;
	}

	/**
	 * Returns the file of the node
	 * @return The file
	 */
	public File getFile()
	{
		return file;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isLeaf()
	{
		return roots == null && !file.isDirectory();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getChildCount()
	{
		load();
		return super.getChildCount();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TreeNode getChildAt(int index)
	{
		load();
		return super.getChildAt(index);
	}

	private void load()
	{
		if (loaded)
		{
			return;
		}
		// set first, as add asks for the child count again
		loaded = true;
		File[] files = roots != null ? roots : file.listFiles();
		if (files == null)
		{
			return;
		}
		// folders first, each group by name
		Arrays.sort(files, (a, b) -> a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName()));
		for (File f : files)
		{
			add(new FileNode(f));
		}
	}

	/**
	 * Finds the node of the given file, reading the folders on the way down to it
	 * @param target The file to find
	 * @return The node, or null if the file is not in the tree
	 */
	public FileNode findNode(File target)
	{
		List<File> chain = new ArrayList<File>();
		for (File f = target.getAbsoluteFile(); f != null; f = f.getParentFile())
		{
			chain.add(0, f);
		}
		FileNode node = this;
		for (File f : chain)
		{
			FileNode next = null;
			for (int i = 0; i < node.getChildCount(); i++)
			{
				if (((FileNode) node.getChildAt(i)).getFile().equals(f))
				{
					next = (FileNode) node.getChildAt(i);
					break;
				}
			}
			if (next == null)
			{
				return null;
			}
			node = next;
		}
		return node;
	}
}
