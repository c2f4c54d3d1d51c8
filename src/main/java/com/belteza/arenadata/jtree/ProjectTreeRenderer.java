package com.belteza.arenadata.jtree;

import com.belteza.api.Api;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.management.DBManager;
import com.belteza.arenadata.ProjectStorageManager;
import com.belteza.folder.FolderObject;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Image;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders project objects in the project tree
 */
public class ProjectTreeRenderer extends DefaultTreeCellRenderer{
	/**A reference to our checkboxes */
	private final TristateCheckBox checkBox = new TristateCheckBox();
	
	/**The panel to render to */
	private final JPanel panel = new JPanel(new BorderLayout());
	
	/** A list of scaled icons */
	private final  Map<String,ImageIcon> scaledIcons = new HashMap<String,ImageIcon>();
	
	/**
	 * Constructer to create the class with needed listeners
	 */
	public ProjectTreeRenderer(){
		// make sure its transparent
		checkBox.setOpaque(false);
		// One checkbox and panel are reused for every row. The checkbox sits to the west and this
		// label to the east.
		panel.removeAll();
		panel.setOpaque(false);
		
		// add check boxes to the panel
		panel.add(checkBox, BorderLayout.WEST);
		panel.add(this, BorderLayout.EAST);
	}
	
	/**
	 * Returns the cannonical ID of the given object
	 * @param object The object to get the ID of
	 * @return The ID to use
	 */
	private String getIDString(DataObject object){
		// Objects with the same icon description, class and link flag share one cached icon, so an
		// icon that changes without a new description keeps the old scaled image.
		return object.getIcon().getDescription()+object.getClass().descriptorString()+object.isSymbolicLink();
	}
	
	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value,boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
		
		// The superclass call sets the selection colours and default text first, and both are
		// overwritten below.
		super.getTreeCellRendererComponent(tree,value,sel,expanded,leaf,row,hasFocus);
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) value;
		if (node.getUserObject() instanceof DataObject) {
			DataObject dataObject = (DataObject) node.getUserObject();
			ImageIcon icon = dataObject.getIcon();

			// scale icon if need be
			if(!scaledIcons.containsKey(getIDString(dataObject))){
				Image img = icon.getImage();
				// Icons are scaled to 18 by 18 pixels and cached, so each key is scaled only once.
				Image newimg = img.getScaledInstance(18,18,java.awt.Image.SCALE_SMOOTH);
				ImageIcon newIcon = new ImageIcon(newimg);
				scaledIcons.put(getIDString(dataObject),newIcon);
			}
			
			// set text
			if(dataObject.isSymbolicLink()){
				// Symbolic links show as "name -> (parent)", so a link must have a symbolic
				// parent.
				setText(dataObject.getName()+" -> (" + dataObject.getSymbolicParent().getName() + ")"); 
			}else{
				setText(dataObject.getName());
			}
			
			// set check state
			if(dataObject.isEnabled()){
				checkBox.setState(TristateCheckBox.SELECTED);
			}else{
				checkBox.setState(TristateCheckBox.NOT_SELECTED);
			}
			
			// for a folder, we show it hyprid if it contains some selected items and some wont selected items
			if(dataObject instanceof FolderObject){
				// A folder's own enabled state is replaced by its children's. For example, 2 of 3
				// enabled gives DONT_CARE, 3 of 3 gives SELECTED, and an empty folder gives
				// NOT_SELECTED. A disabled subfolder counts as enabled when its state is 1.
				ArrayList<DataObject> children = ((FolderObject)dataObject).getObjects();
				int enabledCount = 0;
				for(DataObject child : children){
					if(child.isEnabled()){
						enabledCount++;
					}else if(child instanceof FolderObject){
						FolderObject obj = (FolderObject)child;
						if(obj.getState()==1){
							enabledCount++;
						}
					}
				}
				if(enabledCount<children.size() && enabledCount>0){
					checkBox.setState(TristateCheckBox.DONT_CARE);
				}else if(enabledCount==0){
					checkBox.setState(TristateCheckBox.NOT_SELECTED);
				}else{
					checkBox.setState(TristateCheckBox.SELECTED);
				}
			}
			
			// set icon based on object
			setIcon(scaledIcons.get(getIDString(dataObject)));
			checkBox.setVisible(true);
		} else {
			// Any node without a DataObject is drawn as the project root, with a local or server
			// icon cached under a fixed key.
			ImageIcon icon;
			
			// get local icon or a server icon
			if (DBManager.isLocal()) {
				if(scaledIcons.containsKey("localProj")){
					icon = scaledIcons.get("localProj");
				}else{
					icon = Api.resizeIcon(new ImageIcon(ProjectStorageManager.class.getClassLoader().getResource("icons/repository.png")),18);
					icon.setDescription("localProj");
					scaledIcons.put("localProj",icon);
				}
			} else {
				if(scaledIcons.containsKey("serverProj")){
					icon = scaledIcons.get("serverProj");
				}else{
					icon = Api.resizeIcon(new ImageIcon(ProjectStorageManager.class.getClassLoader().getResource("icons/serverProj.png")),18);
					icon.setDescription("serverProj");
					scaledIcons.put("serverProj",icon);
				}
			}
			
			// set icon
			setIcon(icon);
			// The text falls back to "Project" when no current project is set.
			setText("Project");
			if (DBManager.getCurrentProject() != null) {
				setText(DBManager.getCurrentProject().getName());
			}
			checkBox.setVisible(false);
		}

		// refresh it
		panel.revalidate();
		
		// The panel is returned instead of this label so that the checkbox is drawn beside the
		// text.
		return panel;
	}
	
}
