package com.belteza.arenadata.jtree.dnd;

import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JTree;

/**
 * Drop target of the project tree: accepts moves of dragged nodes and hands the drop to the
 * transfer handler.
 */
public class TreeDropTarget extends DropTarget {
	private final NodeMoveTransferHandler handler;

	/**
	 * Creates the drop target
	 * @param handler The handler that moves the dropped nodes
	 */
	public TreeDropTarget(NodeMoveTransferHandler handler) {
		this.handler = handler;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void dragOver(DropTargetDragEvent dtde) {
		if (dtde.isDataFlavorSupported(NodeMoveTransferHandler.NODES_FLAVOR)) {
			dtde.acceptDrag(DnDConstants.ACTION_MOVE);
		} else {
			dtde.rejectDrag();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public synchronized void drop(DropTargetDropEvent dtde) {
		if (!dtde.isDataFlavorSupported(NodeMoveTransferHandler.NODES_FLAVOR)) {
			dtde.rejectDrop();
			return;
		}
		dtde.acceptDrop(DnDConstants.ACTION_MOVE);
		dtde.dropComplete(handler.moveNodes((JTree) getComponent(), dtde.getTransferable(), dtde.getLocation()));
	}
}
