/*
 * Writes a packed project into the stand-alone folder before the host starts in stand-alone mode.
 * It then checks that the project opens at startup with a single tab, no tree popup, and an Add
 * menu that offers only Folder.
 */
package com.belteza.arenadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.belteza.api.Api;
import com.belteza.api.data.management.DBManager;
import com.belteza.api.ui.helpers.LayoutHelper;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

import javax.swing.JMenu;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;

/**
 * Stand-alone mode: the packaged project opens at startup, with no explorer, no context menu and
 * only the handlers allowed stand-alone.
 */
public class StandAloneTest extends HostFixture {
	@Test
	public void packageOpensAtStartupWithTheStandAloneMenus() throws Exception {
		File folder = new File(Api.STANDALONE_FOLDER);
		folder.mkdirs();
		File model = File.createTempFile("dome", ".obj");
		File project = ExplorerTest.project(folder, "Fair", model);
		// The project JSON is gzipped into fair.bin and the .a4d file is deleted, so only the
		// packed form is left to open.
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(new File(folder, "fair.bin")))) {
			out.write(java.nio.file.Files.readString(project.toPath()).getBytes(StandardCharsets.UTF_8));
		}
		project.delete();
		start("belteza.standalone", "true");
		WorkspaceTest.startHost();
		waitFor(() -> manager.getOrderedData().size() == 1);
		assertEquals("Fair", DBManager.getCurrentProject().getName());
		// A single tab, where the normal mode shows two.
		assertEquals(1, inFrame(JTabbedPane.class, t -> true).getTabCount());

		WorkspaceTest.select(manager.getOrderedData().get(0));
		java.awt.Rectangle r = WorkspaceTest.tree.getRowBounds(1);
		// A right-click 30 pixels into row 1, the selected node's row, must show no popup.
		WorkspaceTest.click(WorkspaceTest.tree, r.x + 30, r.y + 3, MouseEvent.BUTTON3);
		assertNull(inFrame(JPopupMenu.class, Component::isShowing));

		WorkspaceTest.click(LayoutHelper.getViewPanel(), 50, 50, MouseEvent.BUTTON3);
		// The view's popup still opens, but its Add menu holds only Folder.
		JMenu add = (JMenu) inFrame(JPopupMenu.class, Component::isShowing).getComponent(0);
		assertEquals(1, add.getItemCount());
		assertEquals("Folder", add.getItem(0).getText());
	}
}
