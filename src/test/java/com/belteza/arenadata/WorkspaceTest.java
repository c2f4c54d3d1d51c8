/*
 * Drives the Workspace tab's tree panel through its live Swing components once the host fixture
 * has started. Tests open a project, load objects through the "Model" handler service, then act
 * through selection, synthetic mouse events, and buttons and menu items looked up by field name.
 * They check the manager's ordered data and the objects' state. The tree, panel and root are read
 * from the manager once and shared by all tests, and each test first gets the empty "Work"
 * project. Row lookups run on the event thread through edt, and flush follows changes before
 * results are read.
 */
package com.belteza.arenadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBManager;
import com.belteza.api.data.management.DBProject;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LocationHelper;
import com.belteza.arenadata.jtree.ProjectTreeNode;
import com.belteza.arenadata.jtree.ProjectTreeRenderer;
import com.belteza.arenadata.jtree.TreePanel;
import com.belteza.arenadata.jtree.dnd.NodeMoveTransferHandler;
import com.belteza.folder.FolderObject;

import gov.nasa.worldwind.geom.Vec4;

import java.awt.Component;
import java.awt.Rectangle;
import java.awt.datatransfer.Clipboard;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.ServiceReference;

/**
 * The Workspace tab's jobs on objects of the stand-in folder and model plug-ins.
 */
public class WorkspaceTest extends HostFixture {
	/**
	 * Set once in startHost by reading the manager's and panel's fields by name, so renaming those
	 * fields breaks every test.
	 */
	static JTree tree;
	static TreePanel panel;
	static ProjectTreeNode root;

	@BeforeAll
	public static void startHost() throws Exception {
		// start must come first, since manager comes from the fixture; the root is kept across
		// projects, so tests rely on the model reusing that root object.
		start();
		tree = field(manager, "tree");
		panel = field(manager, "panel");
		root = (ProjectTreeNode) tree.getModel().getRoot();
	}

	/** Opens an empty project with the given description, which unloads every object */
	@BeforeEach
	public void openEmptyProject() throws Exception {
		// Writes the Work project into db, then opens it; waiting for an empty root keeps objects
		// from the previous test out of the next one.
		ExplorerTest.project(db, "Work", null);
		DBManager.openProject(context, DBProject.read(new File(db, "Work.a4d")));
		waitFor(() -> root.getChildCount() == 0);
	}

	static DataObjectHandlerInterface handler(String name) throws Exception {
		// Scans every registered handler service and returns the first whose name matches exactly,
		// or null when none does.
		for (ServiceReference reference : context.getAllServiceReferences(DataObjectHandlerInterface.class.getName(), null)) {
			DataObjectHandlerInterface handler = (DataObjectHandlerInterface) context.getService(reference);
			if (handler.getName().equals(name)) {
				return handler;
			}
		}
		return null;
	}

	/** Loads a model file, kept in a folder of its own name, at the point */
	static DataObject model(String name, double x, double y) throws Exception {
		// A new temporary folder per call lets two models share a name, and gives each model its
		// own parent folder name for export to copy into.
		File folder = Files.createTempDirectory(name).toFile();
		File file = new File(folder, name + ".obj");
		file.createNewFile();
		DataObject object = handler("Model").createObject(file, new Vec4(x, y, 0));
		// Lets the tree pick up the new object before callers look for its row.
		flush();
		return object;
	}

	static int row(DataObject object) throws Exception {
		// Compares user objects by identity and returns -1 when the object has no visible row, for
		// example inside a collapsed folder.
		return edt(() -> {
			for (int i = 0; i < tree.getRowCount(); i++) {
				if (((ProjectTreeNode) tree.getPathForRow(i).getLastPathComponent()).getUserObject() == object) {
					return i;
				}
			}
			return -1;
		});
	}

	static String text(int row) throws Exception {
		return edt(() -> {
			ProjectTreeRenderer renderer = (ProjectTreeRenderer) tree.getCellRenderer();
			// Renders the row as unselected, expanded, non-leaf and unfocused, then reads the
			// label text the renderer set; row 0 is the root and shows the project name.
			renderer.getTreeCellRendererComponent(tree, tree.getPathForRow(row).getLastPathComponent(), false, true, false, row, false);
			return renderer.getText();
		});
	}

	static void select(DataObject... objects) throws Exception {
		List<TreePath> paths = new ArrayList<TreePath>();
		for (DataObject object : objects) {
			// An object with no visible row gives -1 here, and getPathForRow returns null for it.
			paths.add(tree.getPathForRow(row(object)));
		}
		onEdt(() -> tree.setSelectionPaths(paths.toArray(new TreePath[0])));
	}

	/** Sends a mouse event to the component at the point */
	static void mouse(Component target, int id, int x, int y, int button, int modifiers, int clicks) throws Exception {
		// The popup-trigger flag is set only for button 3, which lets a right press open the
		// context menu.
		onEdt(() -> target.dispatchEvent(new MouseEvent(target, id, System.currentTimeMillis(), modifiers, x, y, clicks, button == MouseEvent.BUTTON3, button)));
	}

	/** Presses, releases and clicks the button on the component at the point */
	static void click(Component target, int x, int y, int button) throws Exception {
		int mask = InputEvent.getMaskForButton(button);
		mouse(target, MouseEvent.MOUSE_PRESSED, x, y, button, mask, 1);
		mouse(target, MouseEvent.MOUSE_RELEASED, x, y, button, mask, 1);
		// Press and release carry the button's down mask; the click carries no modifiers.
		mouse(target, MouseEvent.MOUSE_CLICKED, x, y, button, 0, 1);
	}

	/** Clicks the row: on its checkbox, or on its text, with the given count */
	static void clickRow(DataObject object, boolean checkbox, int modifiers, int clicks) throws Exception {
		Rectangle r = tree.getRowBounds(row(object));
		select(object);
		// Selecting first makes the click act on a selected row; x at 3 hits the row's left end,
		// where the checkbox is, and width minus 3 hits the right end of the text.
		mouse(tree, MouseEvent.MOUSE_CLICKED, r.x + (checkbox ? 3 : r.width - 3), r.y + 3, MouseEvent.BUTTON1, modifiers, clicks);
	}

	/** Right-clicks the row (the popup takes the click) and returns the texts of the context menu shown */
	static List<String> contextMenu(DataObject object) throws Exception {
		Rectangle r = tree.getRowBounds(row(object));
		// Only a press is sent, and the popup is then found as the showing JPopupMenu.
		mouse(tree, MouseEvent.MOUSE_PRESSED, r.x + r.width - 3, r.y + 3, MouseEvent.BUTTON3, InputEvent.BUTTON3_DOWN_MASK, 1);
		JPopupMenu popup = inFrame(JPopupMenu.class, Component::isShowing);
		List<String> items = new ArrayList<String>();
		for (Component c : popup.getComponents()) {
			// Only menu items are listed, so separators are skipped.
			if (c instanceof JMenuItem) {
				items.add(((JMenuItem) c).getText());
			}
		}
		// Hides the popup so a later call finds only the new one showing.
		onEdt(() -> popup.setVisible(false));
		return items;
	}

	static JButton button(String name) throws Exception {
		// The name must match a field of the panel, for example folderButton.
		return field(panel, name);
	}

	static JMenuItem item(String name) throws Exception {
		return field(manager, name);
	}

	/** Opens a project holding a folder with models a and b, and models c and d */
	static List<DataObject> openFolderProject() throws Exception {
		StringBuilder nodes = new StringBuilder();
		for (String name : new String[] { "a", "b", "c", "d" }) {
			File file = new File(Files.createTempDirectory(name).toFile(), name + ".obj");
			file.createNewFile();
			// Each model node points at an empty .obj file in its own temporary folder.
			nodes.append(nodes.length() == 0 ? "" : ",").append("{\"type\":\"com.belteza.model.ModelObject\",\"name\":\"").append(name)
					.append("\",\"enabled\":true,\"location\":[0,0,0],\"rotation\":[0,0,0,1],\"resources\":[{\"path\":\"").append(file.toURI()).append("\"}],\"children\":[]}");
			if (name.equals("b")) {
				// Runs once, after b is appended: a and b become children of folder f, so the top
				// level becomes f, c, d.
				nodes.insert(0, "{\"type\":\"com.belteza.folder.FolderObject\",\"name\":\"f\",\"enabled\":true,\"rotation\":[0,0,0,1],\"resources\":[],\"children\":[").append("]}");
			}
		}
		Files.writeString(new File(db, "Folders.a4d").toPath(), "{\"name\":\"Folders\",\"description\":\"Three objects\",\"password\":\"\",\"nodes\":[" + nodes + "]}");
		DBManager.openProject(context, DBProject.read(new File(db, "Folders.a4d")));
		// Waits for three top-level rows with two children in the first, so the project has fully
		// loaded.
		waitFor(() -> root.getChildCount() == 3 && root.getChildAt(0).getChildCount() == 2);
		FolderObject folder = (FolderObject) manager.getOrderedData().get(0);
		// Result order: 0 is folder f, 1 and 2 its children a and b, 3 and 4 the top-level c and
		// d; tests index into this list.
		List<DataObject> objects = new ArrayList<DataObject>(List.of(folder));
		objects.addAll(folder.getObjects());
		objects.addAll(manager.getOrderedData().subList(1, 3));
		// Row 1 is the folder, since row 0 is the project; expanding it gives a and b rows.
		onEdt(() -> tree.expandRow(1));
		return objects;
	}

	@Test
	public void treeShowsObjectsAndRenames() throws Exception {
		// The model shows on row 1, named after its file with extension, and a rename shows after
		// flush.
		DataObject house = model("house", 0, 0);
		assertEquals(1, row(house));
		assertEquals("house.obj", text(1));
		assertEquals("Work", text(0));
		house.setName("villa");
		flush();
		assertEquals("villa", text(1));
	}

	@Test
	public void folderButtonAddsAFolderAndDragMovesRows() throws Exception {
		// The new folder goes first in the ordered data. Dropping a on the folder's row moves it
		// inside; dropping c on b's row puts c before b; once expanded, dropping a on row 0, the
		// project, moves it out to the end.
		onEdt(() -> button("folderButton").doClick());
		FolderObject folder = (FolderObject) manager.getOrderedData().get(0);
		assertEquals("New Folder", folder.getName());
		DataObject a = model("a", 0, 0);
		DataObject b = model("b", 0, 0);
		DataObject c = model("c", 0, 0);
		drag(row(folder), a);
		assertEquals(List.of(a), folder.getObjects());
		assertEquals(List.of(folder, b, c), manager.getOrderedData());
		drag(row(c), b);
		assertEquals(List.of(folder, c, b), manager.getOrderedData());
		onEdt(() -> tree.expandRow(1));
		drag(0, a);
		assertTrue(folder.getObjects().isEmpty());
		assertEquals(List.of(folder, c, b, a), manager.getOrderedData());
	}

	/** Drags the objects' rows and drops them on the row */
	static void drag(int target, DataObject... objects) throws Exception {
		select(objects);
		// Exports the selection to a private clipboard instead of the system one, then calls
		// moveNodes with a point 5 right and 3 below the target row's corner; no real drag gesture
		// takes place.
		edt(() -> {
			NodeMoveTransferHandler dnd = (NodeMoveTransferHandler) tree.getTransferHandler();
			Clipboard clip = new Clipboard("drag");
			dnd.exportToClipboard(tree, clip, TransferHandler.MOVE);
			Rectangle r = tree.getRowBounds(target);
			return dnd.moveNodes(tree, clip.getContents(null), new java.awt.Point(r.x + 5, r.y + 3));
		});
		flush();
	}

	@Test
	public void checkboxesEnableObjectsAndFolders() throws Exception {
		// Turning the folder off turns off both children; turning a on gives state 1 and b on
		// gives state 2 with the folder back on. Alt+Shift on c keeps c on and turns d off.
		List<DataObject> o = openFolderProject();
		FolderObject folder = (FolderObject) o.get(0);
		clickRow(folder, true, 0, 1);
		assertFalse(o.get(1).isEnabled() || o.get(2).isEnabled() || folder.isEnabled());
		clickRow(o.get(1), true, 0, 1);
		assertTrue(o.get(1).isEnabled());
		assertEquals(1, folder.getState());
		clickRow(o.get(2), true, 0, 1);
		assertEquals(2, folder.getState());
		assertTrue(folder.isEnabled());
		// Alt+Shift on an enabled object turns the others off
		clickRow(o.get(3), true, InputEvent.ALT_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK, 1);
		assertTrue(o.get(3).isEnabled());
		assertFalse(o.get(4).isEnabled());
	}

	@Test
	public void selectionEnablesButtonsAndHandsItOn() throws Exception {
		// A model enables go to, remove and georeference and gets itself as its selected objects;
		// a folder disables go to and georeference but keeps properties.
		List<DataObject> o = openFolderProject();
		select(o.get(3));
		assertTrue(button("goToButton").isEnabled() && button("clearButton").isEnabled() && button("geoButton").isEnabled());
		assertEquals(List.of(o.get(3)), o.get(3).getSelectedObjects());
		select(o.get(0));
		assertFalse(button("goToButton").isEnabled() || button("geoButton").isEnabled());
		assertTrue(button("propertiesButton").isEnabled());
	}

	@Test
	public void propertiesShowTheEditorAndCloseCollapsesIt() throws Exception {
		DataObject house = model("house", 0, 0);
		select(house);
		onEdt(() -> button("propertiesButton").doClick());
		assertTrue(panel.editorVisible());
		JTextField name = find(panel, JTextField.class, f -> f.isShowing() && f.getText().equals("house.obj"));
		assertNotNull(name);
		DataObject shed = model("shed", 0, 0);
		select(shed);
		flush();
		assertNotNull(find(panel, JTextField.class, f -> f.isShowing() && f.getText().equals("shed.obj")));
		// The editor's close button is the showing button without a tooltip.
		onEdt(() -> find(panel, JButton.class, b -> b.isShowing() && b.getToolTipText() == null).doClick());
		assertFalse(panel.editorVisible());
	}

	@Test
	public void goToMovesTheView() throws Exception {
		// The camera is reset before each check so the double-click result is not left over from
		// the button click.
		DataObject house = model("house", 40, 30);
		RenderSettings.getEyeCamera().reset();
		select(house);
		onEdt(() -> button("goToButton").doClick());
		assertEquals(new Vec4(40, 30, 0), RenderSettings.getEyeCamera().center);
		RenderSettings.getEyeCamera().reset();
		clickRow(house, false, 0, 2);
		assertEquals(new Vec4(40, 30, 0), RenderSettings.getEyeCamera().center);
	}

	@Test
	public void removeAsksAndUndoBringsItBack() throws Exception {
		DataObject house = model("house", 0, 0);
		select(house);
		// clickLater queues the click so answer can reply to the dialog: No keeps the object, Yes
		// removes it, and Undo in the menu bar's second menu brings back one object with the same
		// name.
		clickLater(button("clearButton"));
		answer(JOptionPane.NO_OPTION, null);
		assertEquals(List.of(house), manager.getOrderedData());
		clickLater(button("clearButton"));
		answer(JOptionPane.YES_OPTION, null);
		waitFor(() -> manager.getOrderedData().isEmpty());
		onEdt(() -> find(LayoutHelper.getMainFrame().getJMenuBar().getMenu(1).getPopupMenu(), JMenuItem.class, i -> i.getText().equals("Undo")).doClick());
		waitFor(() -> manager.getOrderedData().size() == 1);
		assertEquals("house.obj", manager.getOrderedData().get(0).getName());
	}

	@Test
	public void contextMenuFitsTheSelection() throws Exception {
		// A single model gives six items, two selected models start with Snap, and the folder
		// offers only Remove and Properties.
		List<DataObject> o = openFolderProject();
		select(o.get(3));
		assertEquals(List.of("Georeference", "Remove", "Create shortcut", "Export", "Reset rotation", "Properties"), contextMenu(o.get(3)));
		select(o.get(3), o.get(4));
		assertEquals("Snap", contextMenu(o.get(3)).get(0));
		select(o.get(0));
		assertEquals(List.of("Remove", "Properties"), contextMenu(o.get(0)));
	}

	@Test
	public void shortcutGoesJustBelow() throws Exception {
		// The shortcut goes on row 2, between a on row 1 and b, and shows its name, an arrow and
		// its parent's name in brackets.
		DataObject a = model("a", 0, 0);
		model("b", 0, 0);
		select(a);
		contextMenu(a);
		onEdt(() -> item("symbolicLinkItem").doClick());
		assertEquals("a.obj -> (a.obj)", text(2));
	}

	@Test
	public void exportWritesTheObjectAndImportRelinksIt() throws Exception {
		// Export writes a.obj.json and a sub-folder named after a's temporary folder holding
		// a.obj; importing the json adds a second object whose resource is the copied file.
		DataObject a = model("a", 0, 0);
		File out = Files.createTempDirectory("export").toFile();
		select(a);
		clickLater(item("exportItem"));
		choose(out);
		File folder = new File(out, ((File) a.toDBNode().getResources().get(0).getFile()).getParentFile().getName());
		waitFor(() -> new File(folder, "a.obj").exists());
		clickLater(button("importButton"));
		choose(new File(out, "a.obj.json"));
		waitFor(() -> manager.getOrderedData().size() == 2);
		assertEquals(new File(folder, "a.obj"), manager.getOrderedData().get(1).toDBNode().getResources().get(0).getFile());
	}

	@Test
	public void georeferencePlacesTheObjectWhereTheViewIsClicked() throws Exception {
		// After the georeference button, a click at 20, 30 on the view with a reset camera places
		// the object so its location projects back to that point.
		DataObject a = model("a", 0, 0);
		select(a);
		onEdt(() -> button("geoButton").doClick());
		RenderSettings.getEyeCamera().reset();
		click(LayoutHelper.getViewPanel(), 20, 30, MouseEvent.BUTTON1);
		assertEquals(LocationHelper.project(a.getLocationAsVec4()), new Vec4(20, 30, 0));
	}

	@Test
	public void snapMovesTheSelectionToTheHoveredObject() throws Exception {
		// Hovering a's row 30 pixels in makes a the snap target, so b moves to a's location 1, 2.
		DataObject a = model("a", 1, 2);
		DataObject b = model("b", 7, 9);
		select(a, b);
		Rectangle r = tree.getRowBounds(row(a));
		mouse(tree, MouseEvent.MOUSE_MOVED, r.x + 30, r.y + 3, 0, 0, 0);
		onEdt(() -> item("snapMenuItem").doClick());
		assertEquals(new Vec4(1, 2, 0), b.getLocationAsVec4());
	}

	@Test
	public void hoverDrawsTheNameInTheView() throws Exception {
		// Paints the view offscreen after hovering a's row and checks one pixel 10 above its
		// centre.
		RenderSettings.getEyeCamera().reset();
		DataObject a = model("a", 0, 0);
		Component view = LayoutHelper.getViewPanel();
		Rectangle r = tree.getRowBounds(row(a));
		mouse(tree, MouseEvent.MOUSE_MOVED, r.x + 30, r.y + 3, 0, 0, 0);
		BufferedImage image = edt(() -> {
			BufferedImage img = new BufferedImage(view.getWidth(), view.getHeight(), BufferedImage.TYPE_INT_RGB);
			view.paint(img.getGraphics());
			return img;
		});
		assertEquals(0xff000000, image.getRGB(view.getWidth() / 2, view.getHeight() / 2 - 10));
	}

	@Test
	public void passwordIsSetCheckedAndCleared() throws Exception {
		// OK with a value stores it as checked below; a wrong current value followed by a null
		// answer leaves the saved file as it was; the right value then an empty string clears it.
		JButton password = button("passwordButton");
		clickLater(password);
		answer(JOptionPane.OK_OPTION, "secret");
		assertEquals("c2VjcmV0", DBManager.getCurrentProject().getPassword());
		clickLater(password);
		answer(JOptionPane.OK_OPTION, "wrong");
		answer(JOptionPane.OK_OPTION, null);
		assertEquals("c2VjcmV0", DBProject.read(new File(db, "Work.a4d")).getPassword());
		clickLater(password);
		answer(JOptionPane.OK_OPTION, "secret");
		answer(JOptionPane.OK_OPTION, "");
		assertEquals("", DBProject.read(new File(db, "Work.a4d")).getPassword());
	}

	@Test
	public void descriptionOfTheOpenProjectIsShown() throws Exception {
		// The description comes from the Work project opened before each test.
		assertEquals("About Work", manager.getProjectDescription());
	}
}
