/*
 * Drives the Explorer tab through its Swing components on the shared host. Projects are written as
 * .a4d files into the database folder, and the tests check that they are listed, sorted, filtered,
 * imported, deleted, opened, shared, renamed, packaged and verified. The panel and its results
 * table are looked up once for all tests, and before each test the folder is emptied and set again
 * as the database location. The helpers read and select table rows on the event thread. A click
 * that opens a modal dialog is posted first, and choose or answer then find that dialog and close
 * it.
 */
package com.belteza.arenadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.data.management.DBManager;
import com.belteza.arenadata.project.FileBrowser;
import com.belteza.arenadata.project.FileNode;
import com.belteza.arenadata.project.ProjectUI;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Explorer tab's jobs on a temporary project database.
 */
public class ExplorerTest extends HostFixture {
	/**
	 * Shared by every test: the panel found in the main frame, and its results table read from a
	 * private field.
	 */
	private static ProjectUI ui;
	private static JTable table;

	@BeforeAll
	public static void startHost() throws Exception {
		// start does nothing once the framework is running, so another test class in the same JVM
		// may already have started the host.
		start();
		ui = inFrame(ProjectUI.class, p -> true);
		table = field(ui, "resultsTable");
	}

	@BeforeEach
	public void emptyDatabase() throws Exception {
		// a click is ignored while the last add, share or package job's thread is alive
		Thread job = field(ui, "exportThread");
		// The thread is read once. A null field means no such job has run; otherwise the test
		// waits up to about ten seconds (200 rounds of 50 ms) for the job to end before the folder
		// is emptied under it.
		waitFor(() -> job == null || !job.isAlive());
		// Only the contents are deleted; the folder itself stays, since the host was given its
		// path at start.
		FileUtils.cleanDirectory(db);
		// Points the manager back at this folder before every test, because the folder-picking
		// test selects another one.
		DBManager.setDBLocation(db.toURI());
		flush();
	}

	/** Writes a project file with one model node of the given file into the folder */
	static File project(File folder, String name, File model) throws Exception {
		// With no model the nodes array stays empty. Otherwise it holds one enabled node, named
		// after the file, at location 1,2,0, with the file's URI as its only resource.
		String nodes = model == null ? "" : "{\"type\":\"com.belteza.model.ModelObject\",\"name\":\"" + model.getName()
				+ "\",\"enabled\":true,\"location\":[1,2,0],\"rotation\":[0,0,0,1],\"resources\":[{\"path\":\"" + model.toURI() + "\"}],\"children\":[]}";
		// Files.writeString writes the text as UTF-8 and replaces a file that already exists. The
		// project gets a description built from its name and an empty password.
		File file = new File(folder, name + ".a4d");
		Files.writeString(file.toPath(), "{\"name\":\"" + name + "\",\"description\":\"About " + name + "\",\"password\":\"\",\"nodes\":[" + nodes + "]}");
		return file;
	}

	/**
	 * Reads the first column of each row in view order, so the result follows the sorter and the
	 * filter.
	 */
	private static List<String> names() throws Exception {
		return edt(() -> {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < table.getRowCount(); i++) {
				names.add((String) table.getValueAt(i, 0));
			}
			return names;
		});
	}

	/**
	 * Clears the selection, then adds each row whose first column equals any of the names; a name
	 * with no row is skipped.
	 */
	private static void select(String... names) throws Exception {
		onEdt(() -> {
			table.clearSelection();
			for (int i = 0; i < table.getRowCount(); i++) {
				for (String name : names) {
					if (name.equals(table.getValueAt(i, 0))) {
						table.addRowSelectionInterval(i, i);
					}
				}
			}
		});
	}

	/**
	 * Writes an empty project for each name, then has the panel read its entries again. Called
	 * with no names, it only rereads, which picks up files the test wrote itself.
	 */
	private static void reload(String... projects) throws Exception {
		for (String name : projects) {
			project(db, name, null);
		}
		onEdt(() -> ui.getEntries());
	}

	private static JButton button(String name) throws Exception {
		return field(ui, name);
	}

	/**
	 * setText fires no key event, so each key listener's keyReleased is called directly for the
	 * filter to be applied.
	 */
	private static void typeFilter(String text) throws Exception {
		JTextField filter = field(ui, "filterText");
		onEdt(() -> {
			filter.setText(text);
			for (KeyListener listener : filter.getKeyListeners()) {
				listener.keyReleased(new KeyEvent(filter, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
			}
		});
	}

	/**
	 * On a row sorter the first toggle sorts column 0 ascending and the second turns it
	 * descending.
	 */
	private static void sortByNameDescending() throws Exception {
		onEdt(() -> {
			table.getRowSorter().toggleSortOrder(0);
			table.getRowSorter().toggleSortOrder(0);
		});
	}

	@Test
	public void listsSortsAndFiltersProjects() throws Exception {
		// The ascending order compares case: Alpha and Gamma come before beta.
		reload("Alpha", "beta", "Gamma");
		assertEquals(List.of("Alpha", "Gamma", "beta"), names());
		// Two columns outside point-server mode; PointServerTest expects three.
		assertEquals(2, table.getColumnCount());
		sortByNameDescending();
		// The descending sort gives Gamma, beta, Alpha.
		assertEquals(List.of("Gamma", "beta", "Alpha"), names());
		// The filter ignores case: ALP keeps Alpha.
		typeFilter("ALP");
		assertEquals(List.of("Alpha"), names());
		// an unfinished pattern keeps the last filter
		typeFilter("ALP[");
		assertEquals(List.of("Alpha"), names());
		// An empty filter shows all three rows again.
		typeFilter("");
		assertEquals(3, names().size());
	}

	@Test
	public void pickingAFolderSetsTheLocation() throws Exception {
		FileBrowser browser = inFrame(FileBrowser.class, b -> true);
		FileNode root = (FileNode) browser.getModel().getRoot();
		// Waits until the browser has selected the database folder, before the test changes the
		// selection.
		waitFor(() -> browser.getSelectionPath() != null && db.equals(((FileNode) browser.getSelectionPath().getLastPathComponent()).getFile()));
		File other = new File(db, "other");
		other.mkdir();
		project(other, "Elsewhere", null);
		onEdt(() -> {
			// The root is selected first, which leaves the location alone. Then comes the node of
			// the new folder, found by reading the folders on the way down, and the location field
			// and table are expected to follow it.
			browser.setSelectionPath(new TreePath(root.getPath()));
			browser.setSelectionPath(new TreePath(root.findNode(other).getPath()));
		});
		assertEquals(other.getAbsolutePath(), ((JTextField) field(ui, "locationText")).getText());
		// Only the project in the newly picked folder is listed.
		assertEquals(List.of("Elsewhere"), names());
	}

	@Test
	public void addImportsAProjectFile() throws Exception {
		// The project is written outside the database, so importing it has to copy it in.
		File outside = project(Files.createTempDirectory("in").toFile(), "Imported", null);
		clickLater(button("importButton"));
		// The chooser is answered first, then the confirmation pane.
		choose(outside);
		answer(JOptionPane.OK_OPTION, null);
		// The add runs as a job on its own thread, so the test polls until the row appears.
		waitFor(() -> names().contains("Imported"));
		assertTrue(new File(db, "Imported.a4d").exists());
	}

	@Test
	public void deleteAsksThenRemovesTheSelectedSortedRows() throws Exception {
		reload("Alpha", "beta", "Gamma");
		sortByNameDescending();
		// After the descending sort, Gamma and Alpha are the first and last rows. Deleting them
		// checks that view rows are mapped to the right projects.
		select("Gamma", "Alpha");
		clickLater(button("deleteButton"));
		// Cancelling the confirmation keeps all three projects.
		answer(JOptionPane.CANCEL_OPTION, null);
		assertEquals(3, names().size());
		clickLater(button("deleteButton"));
		answer(JOptionPane.OK_OPTION, null);
		assertEquals(List.of("beta"), names());
		assertFalse(new File(db, "Alpha.a4d").exists());
		assertFalse(new File(db, "Gamma.a4d").exists());
	}

	@Test
	public void openFillsTheWorkspace() throws Exception {
		File model = File.createTempFile("house", ".obj");
		// A temporary model file gives the project exactly one node.
		project(db, "Town", model);
		reload();
		select("Town");
		// Open shows no dialog, so the button is clicked directly.
		onEdt(() -> button("openButton").doClick());
		assertEquals("Town", DBManager.getCurrentProject().getName());
		// The nodes reach the manager later than the current project is set, so the test waits for
		// them.
		waitFor(() -> manager.getOrderedData().size() == 1);
		assertEquals(model.getName(), manager.getOrderedData().get(0).getName());
	}

	@Test
	public void shareExportsTheSelectedProjects() throws Exception {
		reload("Alpha", "beta");
		select("Alpha", "beta");
		File out = Files.createTempDirectory("share").toFile();
		clickLater(button("exportButton"));
		choose(out);
		answer(JOptionPane.OK_OPTION, null);
		// Each selected project is written into the chosen folder under its own file name.
		assertTrue(new File(out, "Alpha.a4d").exists());
		assertTrue(new File(out, "beta.a4d").exists());
	}

	@Test
	public void renameRefusesAnEmptyName() throws Exception {
		reload("Alpha");
		select("Alpha");
		clickLater(button("renameButton"));
		// An empty name leaves the project as it was.
		answer(JOptionPane.OK_OPTION, "");
		assertEquals(List.of("Alpha"), names());
		select("Alpha");
		clickLater(button("renameButton"));
		answer(JOptionPane.OK_OPTION, "Omega");
		assertEquals(List.of("Omega"), names());
		assertTrue(new File(db, "Omega.a4d").exists());
	}

	@Test
	public void packageCopiesTheProjectAndItsFiles() throws Exception {
		File model = File.createTempFile("tower", ".obj");
		project(db, "Town", model);
		reload();
		select("Town");
		File out = Files.createTempDirectory("pack").toFile();
		clickLater(button("packageButton"));
		choose(out);
		answer(JOptionPane.OK_OPTION, null);
		// The model is expected in a folder named after the project, next to the copied .a4d file.
		File copy = new File(new File(out, "Town"), model.getName());
		assertTrue(copy.exists());
		// The copied project refers to the copied model by its URI, not to the original.
		assertTrue(FileUtils.readFileToString(new File(out, "Town.a4d"), StandardCharsets.UTF_8).contains(copy.toURI().toString()));
	}

	@Test
	public void verifyListsFilesThenSaves() throws Exception {
		File model = File.createTempFile("bridge", ".obj");
		File file = project(db, "Town", model);
		// A modified time of 0 lets the test see that the save after verifying writes the file
		// again.
		file.setLastModified(0);
		// Deleting the model makes the verify list report it as missing.
		model.delete();
		reload();
		select("Town");
		clickLater(button("verifyButton"));
		// The list is read while the dialog shows, before the dialog is answered.
		JList<?> list = inDialog(JList.class);
		assertEquals("missing: " + model, list.getModel().getElementAt(0));
		answer(JOptionPane.OK_OPTION, null);
		assertTrue(file.lastModified() > 0);
	}
}
