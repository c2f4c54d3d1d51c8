// Stand-in for the host application's ProjectManagerInterface: what the host calls on the bundle.
package com.belteza.api.data;

import java.util.List;

/**
 * Stand-in for the host's project manager service interface.
 */
public interface ProjectManagerInterface {
	/** Shows the project explorer */
	void showManager();

	/** Shows the project tree */
	void showTree();

	/** Returns the open project's description */
	String getProjectDescription();

	/** Sets the open project's description */
	void setProjectDescription(String description);

	/** Selects the object with the given id */
	void selectObject(int uuid);

	/** Returns the top-level objects in tree order */
	List<DataObject> getOrderedData();

	/** Sets whether folders collapse when one is added */
	void setCollapseFolders(boolean collapseFolders);
}
