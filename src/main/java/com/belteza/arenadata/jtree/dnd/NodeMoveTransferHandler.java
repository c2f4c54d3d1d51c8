package com.belteza.arenadata.jtree.dnd;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * Transfer handler that drags the selected tree nodes and moves them through the tree model when
 * they are dropped: onto a node that allows children into it at the end, onto another node just
 * after it.
 */
public class NodeMoveTransferHandler extends TransferHandler {
	/** The flavor of a list of dragged tree nodes, only within this program */
	public static final DataFlavor NODES_FLAVOR = new DataFlavor(List.class, "tree nodes");

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getSourceActions(JComponent c) {
		return MOVE;
	}

	/**
	 * Packs the selected nodes, leaving out those whose parent is selected too, as they move with
	 * it.
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		TreePath[] paths = ((JTree) c).getSelectionPaths();
		if (paths == null) {
			return null;
		}
		final List<DefaultMutableTreeNode> nodes = new ArrayList<DefaultMutableTreeNode>();
		for (TreePath path : paths) {
			if (path.getParentPath() != null && !((JTree) c).isPathSelected(path.getParentPath())) {
				nodes.add((DefaultMutableTreeNode) path.getLastPathComponent());
			}
		}
		return new Transferable() {
			@Override
			public DataFlavor[] getTransferDataFlavors() {
				return new DataFlavor[] { NODES_FLAVOR };
			}

			@Override
			public boolean isDataFlavorSupported(DataFlavor flavor) {
				return NODES_FLAVOR.equals(flavor);
			}

			@Override
			public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException {
				if (!isDataFlavorSupported(flavor)) {
					throw new UnsupportedFlavorException(flavor);
				}
				return nodes;
			}
		};
	}

	/**
	 * Moves the dragged nodes to the node at the drop point
	 * @param tree The tree dropped on
	 * @param data The dragged nodes
	 * @param location The drop point in the tree
	 * @return true if any node moved
	 */
	@SuppressWarnings("unchecked")
	public boolean moveNodes(JTree tree, Transferable data, Point location) {
		TreePath targetPath = tree.getClosestPathForLocation(location.x, location.y);
		if (targetPath == null || !data.isDataFlavorSupported(NODES_FLAVOR)) {
			return false;
		}
		List<DefaultMutableTreeNode> nodes;
		try {
			nodes = (List<DefaultMutableTreeNode>) data.getTransferData(NODES_FLAVOR);
		} catch (Exception e) {
			return false;
		}
		DefaultTreeModel model = (DefaultTreeModel) tree.getModel();
		DefaultMutableTreeNode target = (DefaultMutableTreeNode) targetPath.getLastPathComponent();
		boolean moved = false;
		for (DefaultMutableTreeNode node : nodes) {
			// a node is not dropped on itself or into its own subtree
			if (node.isNodeDescendant(target)) {
				continue;
			}
			model.removeNodeFromParent(node);
			if (target.getAllowsChildren()) {
				model.insertNodeInto(node, target, target.getChildCount());
			} else {
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) target.getParent();
				model.insertNodeInto(node, parent, parent.getIndex(target) + 1);
				// the next node follows this one
				target = node;
			}
			tree.addSelectionPath(new TreePath(node.getPath()));
			moved = true;
		}
		return moved;
	}
}
