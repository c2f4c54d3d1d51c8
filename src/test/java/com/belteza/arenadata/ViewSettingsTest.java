/*
 * Checks the view's right-click Add popup, the Settings items for eye height and autosave, and the
 * calls the host makes on the manager service. It reuses WorkspaceTest's host, tree and helpers
 * through the static import. Each test starts from an empty open project and a reset eye camera.
 * Clicks that open a dialog are posted, and choose or answer then closes the chooser or option
 * pane.
 */
package com.belteza.arenadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.belteza.arenadata.WorkspaceTest.*;

import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.management.DBProject;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The view's Add popup, the Settings items and the calls the host makes on the manager service.
 */
public class ViewSettingsTest extends HostFixture {
	@BeforeAll
	public static void startHost() throws Exception {
		// WorkspaceTest's setup starts the host, once per JVM.
		WorkspaceTest.startHost();
	}

	@BeforeEach
	public void openEmptyProject() throws Exception {
		// A new WorkspaceTest instance lends its per-test setup.
		new WorkspaceTest().openEmptyProject();
		RenderSettings.getEyeCamera().reset();
	}

	/** Right-clicks the view at the point and returns the Add popup */
	static JPopupMenu popup(int x, int y) throws Exception {
		// The popup returned is the showing one whose first item is a menu.
		click(LayoutHelper.getViewPanel(), x, y, MouseEvent.BUTTON3);
		return inFrame(JPopupMenu.class, p -> p.isShowing() && p.getComponent(0) instanceof JMenu);
	}

	static void clickItem(JPopupMenu popup, String text) throws Exception {
		clickLater(find(popup, JMenuItem.class, i -> i.getText().equals(text)));
	}

	/**
	 * Finds a Settings menu item by its exact text.
	 */
	static JMenuItem setting(String text) {
		return find(LayoutHelper.getSettingsMenu().getPopupMenu(), JMenuItem.class, i -> text.equals(i.getText()));
	}

	/** The world point under the view point */
	static Vec4 world(int x, int y) {
		Component view = LayoutHelper.getViewPanel();
		// Maps a view point to the world point the tests expect: its pixel offset from the view's
		// centre, at height 0. For a 400 by 300 view, 100,120 gives -100,-30,0.
		return new Vec4(x - view.getWidth() / 2, y - view.getHeight() / 2, 0);
	}

	@Test
	public void addMenuCreatesAtTheClickedPoint() throws Exception {
		JMenu add = (JMenu) popup(100, 120).getComponent(0);
		assertEquals("Folder", add.getItem(0).getText());
		assertEquals("Models", add.getItem(1).getText());
		clickLater(((JMenu) add.getItem(1)).getItem(0));
		// Cancelling the model chooser adds nothing.
		choose(null);
		assertTrue(manager.getOrderedData().isEmpty());
		popup(100, 120);
		clickLater(((JMenu) add.getItem(1)).getItem(0));
		File file = File.createTempFile("tree", ".obj");
		choose(file);
		waitFor(() -> manager.getOrderedData().size() == 1);
		// The new model sits at the world point of the click.
		assertEquals(world(100, 120), manager.getOrderedData().get(0).getLocationAsVec4());
	}

	@Test
	public void viewItemsCenterTheViewThePivotAndTheEye() throws Exception {
		// The eye at 3,4,10 looks down at 3,4,0.
		RenderSettings.alignView(new Vec4(3, 4, 10), new Vec4(3, 4, 0), Vec4.UNIT_Y);
		clickItem(popup(10, 10), "Center view");
		// Center view moves the centre to the origin.
		waitFor(() -> RenderSettings.getEyeCamera().center.equals(Vec4.ZERO));

		clickItem(popup(10, 10), "Eye height");
		// Eye height puts the eye above the origin at the set eye height.
		waitFor(() -> RenderSettings.getEyeCamera().eye.distanceTo3(new Vec4(0, 0, SystemSettings.getEyeHeight())) < 1e-9);

		DataObject house = model("house", 5, 6);
		select(house);
		clickItem(popup(200, 150), "Center position tool");
		// The arcball offset is the clicked world point minus the house's location: world(200,150)
		// minus 5,6,0.
		waitFor(() -> house.getArcballOffset() != null && world(200, 150).subtract3(new Vec4(5, 6, 0)).distanceTo3(house.getArcballOffset()) < 1e-9);
	}

	@Test
	public void eyeHeightSettingIsKept() throws Exception {
		clickLater(setting("Eye height"));
		// UNINITIALIZED_VALUE as the input leaves the setting at 1.7.
		answer(JOptionPane.OK_OPTION, JOptionPane.UNINITIALIZED_VALUE);
		assertEquals(1.7, SystemSettings.getEyeHeight());
		clickLater(setting("Eye height"));
		answer(JOptionPane.OK_OPTION, 1.5);
		assertEquals(1.5, SystemSettings.getEyeHeight());
		assertEquals("1.5", SystemSettings.getAttribute(SystemSettings.class, "eyeHeight"));
		// Restores the attribute and the value for the tests that follow.
		SystemSettings.setAttribute(SystemSettings.class, "eyeHeight", "1.7");
		SystemSettings.setEyeHeight(1.7);
	}

	@Test
	public void autosaveSettingIsKept() throws Exception {
		clickLater(setting("Autosave"));
		answer(JOptionPane.OK_OPTION, JOptionPane.UNINITIALIZED_VALUE);
		assertEquals("0", SystemSettings.getAttribute(ProjectStorageManager.class, "Autosave"));
		clickLater(setting("Autosave"));
		answer(JOptionPane.OK_OPTION, "5 minutes");
		// The choice 5 minutes is stored as 300 seconds and passed on to the manager's timeout.
		assertEquals("300", SystemSettings.getAttribute(ProjectStorageManager.class, "Autosave"));
		assertEquals(300, (int) field(manager, "autoSaveTimeout"));
	}

	@Test
	public void publicCallsSelectTabsObjectsAndDescription() throws Exception {
		JTabbedPane tabs = inFrame(JTabbedPane.class, t -> true);
		// showManager selects tab 1 and showTree tab 0.
		manager.showManager();
		waitFor(() -> tabs.getSelectedIndex() == 1);
		manager.showTree();
		waitFor(() -> tabs.getSelectedIndex() == 0);

		List<DataObject> o = openFolderProject();
		onEdt(() -> tree.collapseRow(1));
		// With row 1 collapsed, selecting object 2 must still end with its row selected.
		manager.selectObject(o.get(2).getUUID());
		waitFor(() -> tree.getSelectionPath() != null && row(o.get(2)) == tree.getSelectionRows()[0]);
		// The ordered data holds objects 0, 3 and 4 only.
		assertEquals(List.of(o.get(0), o.get(3), o.get(4)), manager.getOrderedData());

		manager.setProjectDescription("Harbour");
		assertEquals("Harbour", manager.getProjectDescription());

		// With collapsing off, the folder button leaves row 1 expanded; with it on, the button
		// collapses the row.
		manager.setCollapseFolders(false);
		onEdt(() -> {
			tree.expandRow(1);
			button("folderButton").doClick();
		});
		flush();
		assertTrue(tree.isExpanded(1));
		manager.setCollapseFolders(true);
		onEdt(() -> button("folderButton").doClick());
		assertFalse(tree.isExpanded(1));
	}
}
