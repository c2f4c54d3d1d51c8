/*
 * Starts the host in point-server mode through the belteza.pointserver property and checks the
 * explorer table and the Server setting. The first test lays out a .vpc file under models/a. It
 * then imports another through two choosers and deletes the first. The second test fills in the
 * user dialog opened from the Settings menu. start only applies its properties when it is the
 * first to start the host in the JVM, so the mode holds only then.
 */
package com.belteza.arenadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.data.management.DBManager;
import com.belteza.api.server.PointServer;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.arenadata.project.ProjectUI;
import com.belteza.arenadata.project.UserPanel;

import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * Point-server mode: the explorer lists, adds and deletes .vpc files, opens no project on a double
 * click, and asks for the user name.
 */
public class PointServerTest extends HostFixture {
	@Test
	public void listsAddsAndDeletesPointFiles() throws Exception {
		start("belteza.pointserver", "true");
		File folder = new File(db, "models/a");
		folder.mkdirs();
		new File(folder, "scan.vpc").createNewFile();
		ProjectUI ui = inFrame(ProjectUI.class, p -> true);
		JTable table = field(ui, "resultsTable");
		onEdt(() -> ui.getEntries());
		// The table shows three columns in this mode.
		assertEquals(3, table.getColumnCount());
		assertEquals("scan.vpc", table.getValueAt(0, 0));
		// The second column shows the file's folder relative to the database folder.
		assertEquals("/models/a", table.getValueAt(0, 1));
		// A project file is written too, so that the double click can show that no project opens.
		ExplorerTest.project(db, "Town", null);
		onEdt(() -> table.setRowSelectionInterval(0, 0));
		// A double click of the left button at 5,5 lands on the first row.
		WorkspaceTest.mouse(table, MouseEvent.MOUSE_CLICKED, 5, 5, MouseEvent.BUTTON1, 0, 2);
		assertNull(DBManager.getCurrentProject());

		File source = new File(Files.createTempDirectory("vpc").toFile(), "cloud.vpc");
		source.createNewFile();
		clickLater(field(ui, "importButton"));
		// The first chooser picks the file and the second the target folder, db/b, which does not
		// exist yet.
		choose(source);
		choose(new File(db, "b"));
		answer(JOptionPane.OK_OPTION, null);
		waitFor(() -> table.getRowCount() == 2);
		assertTrue(new File(db, "b/cloud.vpc").exists());

		onEdt(() -> {
			for (int i = 0; i < table.getRowCount(); i++) {
				if ("scan.vpc".equals(table.getValueAt(i, 0))) {
					table.setRowSelectionInterval(i, i);
				}
			}
		});
		clickLater(field(ui, "deleteButton"));
		answer(JOptionPane.OK_OPTION, null);
		// Deleting the only file under models/a also removes that folder.
		assertFalse(folder.exists());
		assertEquals(1, table.getRowCount());
	}

	@Test
	public void serverSettingAsksForTheUserName() throws Exception {
		start("belteza.pointserver", "true");
		JMenuItem item = find(LayoutHelper.getSettingsMenu().getPopupMenu(), JMenuItem.class, i -> "Server".equals(i.getText()));
		clickLater(item);
		UserPanel d = inDialog(UserPanel.class);
		onEdt(() -> {
			find(d, JCheckBox.class, c -> true).doClick();
			// The spaces around the name are expected to be trimmed.
			find(d, JTextField.class, c -> true).setText(" surveyor ");
			// The first check box, text field and button found in the dialog are used.
			find(d, JButton.class, c -> true).doClick();
		});
		waitFor(() -> "surveyor".equals(PointServer.getUserName()));
	}
}
