package com.belteza.arenadata.jtree;

import com.belteza.api.data.DataObject;
import com.belteza.folder.FolderObject;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * Tree node that keeps a FolderObject's object list in step with its tree children on insert and
 * remove.
 */
public class ProjectTreeNode extends DefaultMutableTreeNode {
	private final DefaultTreeModel treeModel;
	
	private final ProjectTreeNode nodeRef;
	
	/** Ignored updates, so not many events are fired */
	private static boolean ignoreUpdates=false;
	
	/**
	 * Creates an instance of the class
	 * @param userObj The user object
	 * @param model The tree model
	 */
	public ProjectTreeNode(DataObject userObj,DefaultTreeModel model){
		this.treeModel = model;
		this.nodeRef=this;
		if(userObj!=null){
			setUserObject(userObj);
			userObj.addPropertyChangeListener(new PropertyChangeListener(){
				public void propertyChange(PropertyChangeEvent evt) {
					// Only "name" changes refresh the node. ignoreUpdates is read when the posted
					// task runs on the event thread, not when the event fires.
					if(evt.getPropertyName().compareTo("name")==0){
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								if(!ignoreUpdates){
									treeModel.nodeChanged(nodeRef); //fire treemodel nodeChanged method
								}
							}			
						});	
					}
				}});
		}
	}
	
	/** Sets the state of ignore updates
	 * @param ignore If we should ignore updates
	 */
	public static void setIgnoreUpdates(boolean ignore){
		// This is static, so it silences refreshes for every node at once.
		ignoreUpdates=ignore;
	}
	
	/**
	 * Overriding to make sure leafs we don't want are correct
	 * @see javax.swing.tree.DefaultMutableTreeNode#isLeaf()
	 */
	@Override
	public boolean isLeaf(){
		// A node built without a model is never a leaf and always allows children, whatever its
		// user object is.
		return !(this.userObject instanceof FolderObject) && this.treeModel!=null;
	}
	
	/**
	 * Overriding to make sure user objects are updated to also
	 * @see javax.swing.tree.DefaultMutableTreeNode#getAllowsChildren()
	 */
	@Override
	public boolean getAllowsChildren(){
		return this.userObject instanceof FolderObject || this.treeModel==null;
	}
	
	/** Overriding to add user objects update as well
	 * @see javax.swing.tree.DefaultMutableTreeNode#insert(javax.swing.tree.MutableTreeNode, int)
	 */
	@Override
	public void insert(MutableTreeNode newChild, int childIndex){
		super.insert(newChild,childIndex);
		
		// The child must be a ProjectTreeNode holding a DataObject. The object is added at the
		// same index only if the folder does not already hold it, so re-inserting does not
		// duplicate it.
		if(this.userObject instanceof FolderObject && !((FolderObject)this.userObject).getObjects().contains(((ProjectTreeNode)newChild).getUserObject())){
			((FolderObject)this.userObject).getObjects().add(childIndex,(DataObject)((ProjectTreeNode)newChild).getUserObject());
		}
	}
	
	/** Overriding to add user objects update as well
	 * @see javax.swing.tree.DefaultMutableTreeNode#remove(int)
	 */
	@Override
	public void remove(int childIndex){
		super.remove(childIndex);
		
		// This relies on tree children and folder objects sharing the same order. An index past
		// the end of the folder list changes only the tree.
		if(this.userObject instanceof FolderObject && childIndex< ((FolderObject)this.userObject).getObjects().size()){
			((FolderObject)this.userObject).getObjects().remove(childIndex);
		}
	}
}
