// Stand-in for the host application's VerificationPanel: lists a project's files and whether they exist.
package com.belteza.api.data.management.handlers;

import com.belteza.api.data.management.DBNode;
import com.belteza.api.data.management.DBProject;
import com.belteza.api.data.management.DBResource;
import com.belteza.api.ui.helpers.LayoutHelper;

import java.util.List;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

/**
 * Stand-in for the host's verification dialog.
 */
public class VerificationPanel {
	private final DBProject project;

	/** Creates the panel for the project */
	public VerificationPanel(DBProject project) {
		this.project = project;
	}

	/** Shows a modal dialog listing each resource and whether its file exists */
	public void showPanel() {
		Vector<String> lines = new Vector<String>();
		list(project.getNodes(), lines);
		JOptionPane.showMessageDialog(LayoutHelper.getMainFrame(), new JScrollPane(new JList<String>(lines)),
				"Verify " + project.getName(), JOptionPane.INFORMATION_MESSAGE);
	}

	private void list(List<DBNode> nodes, Vector<String> lines) {
		for (DBNode node : nodes) {
			for (DBResource resource : node.getResources()) {
				lines.add((resource.getFile().exists() ? "found: " : "missing: ") + resource.getFile());
			}
			list(node.getChildren(), lines);
		}
	}
}
