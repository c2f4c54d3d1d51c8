/*
 * Shows a toolbar of project actions above a data tree, with a collapsible editor area below the
 * tree. The constructor builds the layout through initComponents, then wires each button to a call
 * on the ProjectStorageManager or DataHelper it is given, so the panel keeps no data of its own.
 * Button enabled states are driven from outside: a database listener gates import and password
 * change on a local manager, and objectSelected and enableGeoButton follow the tree selection.
 * Callers place the tree with setTree and swap the shown editor with setEditor.
 */
package com.belteza.arenadata.jtree;

import com.l2fprod.common.swing.JCollapsiblePane;
import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.management.DBManager;
import com.belteza.api.data.management.DBPassword;
import com.belteza.api.data.management.handlers.DBManager_Local;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LogHelper;
import com.belteza.arenadata.DataHelper;
import com.belteza.arenadata.ProjectStorageManager;
import com.belteza.folder.FolderObject;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.osgi.framework.BundleContext;

public class TreePanel extends JPanel {

	/**
	 * Sole child of propertiesPanel; holds topPanel at the top and the current editor in the
	 * centre.
	 */
	private final JPanel editPanel = new JPanel(new BorderLayout());
	/**
	 * Holds the close button and is re-added above every editor that setEditor shows.
	 */
	private final JPanel topPanel = new JPanel(new BorderLayout());
	/**
	 * Hides or shows the editor; its collapsed state is what editorVisible reports.
	 */
	private final JCollapsiblePane propertiesPanel = new JCollapsiblePane();

	/**
	 * Creates new form TreePanel
	 */
	public TreePanel(final BundleContext context, final DataHelper dataHelper,
			final ProjectStorageManager manager) {
		// Must run first, because every button and panel configured below is created there and
		// would still be null before it.
		initComponents();

		// Both buttons are re-evaluated on each database event, so switching to a handler other
		// than DBManager_Local disables import and password change together.
		DBManager.addDatabaseListener(new PropertyChangeListener() {

			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				importButton
						.setEnabled(DBManager.getManagerInterface() instanceof DBManager_Local);
				passwordButton
						.setEnabled(DBManager.getManagerInterface() instanceof DBManager_Local);
			}

		});

		propertiesPanel.setLayout(new BorderLayout());
		propertiesPanel.add(editPanel, BorderLayout.CENTER);

		dataPanel.add(propertiesPanel, BorderLayout.SOUTH);
		// With animation off, setCollapsed takes effect at once instead of sliding.
		propertiesPanel.setAnimated(false);

		propertiesPanel.setCollapsed(true);

		// Close button: a null editor makes setEditor keep the current contents and only collapse
		// the area.
		JButton button = new JButton();
		button.setIcon(Api.resizeIcon(new ImageIcon(LogHelper.class
				.getClassLoader().getResource("icons/long_run_end.png"))));
		button.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				setEditor(null, false);
			}
		});
		topPanel.add(button, BorderLayout.EAST);

		importButton.setIcon(Api.resizeIcon(new ImageIcon(TreePanel.class
				.getClassLoader().getResource("icons/importobject.png")), 16));
		importButton.setToolTipText(Language.getTranslatedText("ArenaData",
				"import_object"));
		importButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				manager.importObjects();
			}

		});

		folderButton.setIcon(Api.resizeIcon(new ImageIcon(TreePanel.class
				.getClassLoader().getResource("icons/addfolder.png")), 16));
		folderButton.setToolTipText(Language.getTranslatedText("ArenaData",
				"folder_menu"));
		folderButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Each click creates a fresh folder named "New Folder"; the tool DataHelper
				// returns for it performs the creation.
				FolderObject folder = new FolderObject("New Folder", context);
				dataHelper.getToolFor(folder).createObject(null, null);
			}
		});

		geoButton.setIcon(Api.resizeIcon(new ImageIcon(TreePanel.class
				.getClassLoader().getResource("icons/pin.png")), 16));
		geoButton.setToolTipText(Language.getTranslatedText("ArenaData",
				"georeference"));
		geoButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				manager.geoReferenceObject();
			}
		});

		clearButton.setIcon(Api.resizeIcon(new ImageIcon(TreePanel.class
				.getClassLoader().getResource("icons/remov.png")), 16));
		clearButton.setToolTipText(Language.getTranslatedText("ArenaData",
				"remove"));
		clearButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				manager.removeObject();
			}
		});

		propertiesButton.setIcon(Api.resizeIcon(new ImageIcon(TreePanel.class
				.getClassLoader().getResource("icons/props.png")), 16));
		propertiesButton.setToolTipText(Language.getTranslatedText("ArenaData",
				"properties"));
		propertiesButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				manager.showProperties();
			}
		});

		goToButton.setIcon(Api.resizeIcon(new ImageIcon(TreePanel.class
				.getClassLoader().getResource("icons/zoomto.png")), 16));
		goToButton.setToolTipText(Language.getTranslatedText("ArenaData",
				"zoom_to"));
		goToButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				manager.goToObject();
			}
		});

		passwordButton.setIcon(Api.resizeIcon(new ImageIcon(TreePanel.class
				.getClassLoader().getResource("icons/password.png")), 16));
		passwordButton.setToolTipText(Language.getTranslatedText("ArenaData",
				"password"));
		passwordButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Nothing happens without a current project; a non-empty stored password must be
				// confirmed first.
				if (DBManager.getCurrentProject() != null) {
					String ePassword = DBManager.getCurrentProject()
							.getPassword();
					if (!ePassword.isEmpty()) {
						// The stored value is passed through processPassword with false, and the
						// result is compared to what the user types; cancelling or a mismatch ends
						// without any change.
						String password = DBPassword.processPassword(ePassword,
								false);
						String result = JOptionPane.showInputDialog(
								LayoutHelper.getMainFrame(),
								Language.getTranslatedText("ArenaData",
										"current_password"));
						// dialog cancelled
						if (result == null) {
							return;
						}
						if (!result.equals(password)) {
							JOptionPane.showMessageDialog(
									LayoutHelper.getMainFrame(),
									Language.getTranslatedText("ArenaData",
											"incorrect_password"));
							return;
						}
					}
					// Cancelling keeps the old password; an empty answer stores "" so the next
					// change skips the confirmation step; any other answer is stored after
					// processPassword with true.
					String result = JOptionPane.showInputDialog(
							LayoutHelper.getMainFrame(),
							Language.getTranslatedText("ArenaData",
									"new_password"));
					if (result != null) {
						if (result.isEmpty()) {
							DBManager.getCurrentProject().setPassword("");

						} else {
							DBManager.getCurrentProject().setPassword(
									DBPassword.processPassword(result, true));
						}
					}
				}
			}
		});

		// The description and password row is hidden in stand-alone mode, and outside the
		// professional edition only the toolbar is left in it.
		jPanel1.setVisible(!Api.isStandAlone());
		// remove password and description
		if (!SystemSettings.isProfessional()) {
			jPanel1.remove(jScrollPane1);
			jPanel1.remove(jPanel3);
		}

	}

	public void enableGeoButton(boolean enable) {
		geoButton.setEnabled(enable);
	}

	/**
	 * Disabling is unconditional, but enabling is still gated on a local manager, so passing true
	 * with any other handler leaves the button disabled.
	 */
	public void enablePasswordButton(boolean enable) {
		passwordButton.setEnabled(enable);
		if (enable) {
			passwordButton
					.setEnabled(DBManager.getManagerInterface() instanceof DBManager_Local);
		}
	}

	/**
	 * Remove and properties follow the selection; go-to also needs a location, so a selected
	 * object whose getLocationAsVec4 is null keeps it disabled. rootObject is not read when
	 * selected is false.
	 */
	public void objectSelected(DataObject rootObject, boolean selected) {
		propertiesButton.setEnabled(selected);
		clearButton.setEnabled(selected);
		if (selected) {
			goToButton.setEnabled(rootObject.getLocationAsVec4() != null);
		} else {
			goToButton.setEnabled(false);
		}
	}

	/**
	 * All work is posted to the event thread, so this can be called from any thread, but
	 * editorVisible may report the old state until the posted task has run.
	 */
	public void setEditor(final JPanel editor, final boolean setVisible) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				if (editor != null) {
					// Clears the previous editor together with topPanel, which is why topPanel is
					// added again right after.
					editPanel.removeAll();

					// A zero minimum size lets the collapsible area shrink the editor instead of
					// being forced wider by it.
					editor.setMinimumSize(new Dimension(0, 0));

					editPanel.add(topPanel, BorderLayout.NORTH);
					editPanel.add(editor, BorderLayout.CENTER);
					editPanel.revalidate();
					editPanel.repaint();
				}
				propertiesPanel.setCollapsed(!setVisible);
			}
		});
	}

	public boolean editorVisible() {
		return !propertiesPanel.isCollapsed();
	}

	/**
	 * The tree goes into the centre of dataPanel, between the toolbar at the top and the editor
	 * area at the bottom, and any open editor is collapsed.
	 */
	public void setTree(JTree tree) {
		JScrollPane treeScrollPane = new JScrollPane(tree);
		treeScrollPane.setMinimumSize(new Dimension(0, 0));
		dataPanel.add(treeScrollPane, BorderLayout.CENTER);
		dataPanel.revalidate();
		dataPanel.repaint();
		propertiesPanel.setCollapsed(true);
	}

	/**
	 * The description lives only in the text pane; callers read and write it through this pair.
	 */
	public String getProjectDescription() {
		return descriptionTextPane.getText();
	}

	public void setProjectDescription(String text) {
		descriptionTextPane.setText(text);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	// <editor-fold defaultstate="collapsed"
	// desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents() {

		dataPanel = new JPanel();
		jPanel1 = new JPanel();
		jScrollPane1 = new JScrollPane();
		descriptionTextPane = new JTextPane();
		jPanel2 = new JPanel();
		folderButton = new JButton();
		importButton = new JButton();
		geoButton = new JButton();
		goToButton = new JButton();
		clearButton = new JButton();
		propertiesButton = new JButton();
		jPanel3 = new JPanel();
		passwordButton = new JButton();

		// Preferred size 320 by 138 pixels; the tree and editor areas can still grow in the
		// layout.
		setPreferredSize(new Dimension(320, 138));
		setLayout(new BorderLayout());

		dataPanel.setLayout(new BorderLayout());

		jPanel1.setLayout(new BorderLayout());

		jScrollPane1.setViewportView(descriptionTextPane);

		jPanel1.add(jScrollPane1, BorderLayout.NORTH);

		// One row, so the six buttons share the width equally.
		jPanel2.setLayout(new GridLayout(1, 6));
		jPanel2.add(folderButton);
		jPanel2.add(importButton);

		// Geo, go-to, remove, properties and password start disabled and are enabled only through
		// the listener or the public enable methods.
		geoButton.setEnabled(false);
		jPanel2.add(geoButton);

		goToButton.setEnabled(false);
		jPanel2.add(goToButton);

		clearButton.setEnabled(false);
		jPanel2.add(clearButton);

		propertiesButton.setEnabled(false);
		jPanel2.add(propertiesButton);

		jPanel1.add(jPanel2, BorderLayout.SOUTH);

		// With the row count fixed at 1, GridLayout derives the columns from the component count,
		// so the single password button spans the full row.
		jPanel3.setLayout(new GridLayout(1, 2));

		passwordButton.setEnabled(false);
		jPanel3.add(passwordButton);

		jPanel1.add(jPanel3, BorderLayout.CENTER);

		dataPanel.add(jPanel1, java.awt.BorderLayout.NORTH);

		add(dataPanel, java.awt.BorderLayout.CENTER);
	}// </editor-fold>//GEN-END:initComponents

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private JButton clearButton;
	/**
	 * Holds the toolbar block at the top, the tree in the centre and the collapsible editor at the
	 * bottom.
	 */
	private JPanel dataPanel;
	private JTextPane descriptionTextPane;
	private JButton folderButton;
	private JButton geoButton;
	private JButton goToButton;
	private JButton importButton;
	/**
	 * Holds the description at the top, the password row in the centre and the toolbar at the
	 * bottom.
	 */
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JScrollPane jScrollPane1;
	private JButton passwordButton;
	private JButton propertiesButton;
	// End of variables declaration//GEN-END:variables
}
