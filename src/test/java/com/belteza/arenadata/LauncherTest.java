package com.belteza.arenadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.management.DBManager;
import com.belteza.api.data.management.DBProject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkEvent;

/**
 * The host starts the bundle: the Project dock with its two tabs, the manager service and the
 * autosave loop; the framework then stops cleanly.
 */
public class LauncherTest extends HostFixture {
	@Test
	public void startShowsDockAutosavesInTreeOrderAndStopEndsIt() throws Exception {
		// a one second autosave setting lets the loop save without waiting five minutes
		start("autosave", "1");
		JTabbedPane tabs = inFrame(JTabbedPane.class, t -> true);
		assertEquals(2, tabs.getTabCount());
		assertEquals("Workspace", tabs.getTitleAt(0));
		assertEquals("Explorer", tabs.getTitleAt(1));
		assertNotNull(manager);

		ExplorerTest.project(db, "Work", null);
		DBManager.openProject(context, DBProject.read(new File(db, "Work.a4d")));
		WorkspaceTest.startHost();
		DataObject a = WorkspaceTest.model("a", 0, 0);
		DataObject b = WorkspaceTest.model("b", 0, 0);
		WorkspaceTest.drag(WorkspaceTest.row(b), a);
		assertEquals(List.of(b, a), manager.getOrderedData());
		// the file is read as text, as the loop may be writing it
		waitFor(() -> {
			String saved = Files.readString(new File(db, "Work.a4d").toPath());
			return saved.contains("\"a.obj\"") && saved.indexOf("\"b.obj\"") > 0 && saved.indexOf("\"b.obj\"") < saved.indexOf("\"a.obj\"");
		});
		SystemSettings.setAttribute(ProjectStorageManager.class, "Autosave", "0");

		List<FrameworkEvent> errors = new ArrayList<FrameworkEvent>();
		context.addFrameworkListener(e -> {
			if (e.getType() == FrameworkEvent.ERROR) {
				errors.add(e);
			}
		});
		framework.stop();
		framework.waitForStop(10000);
		assertEquals(Bundle.RESOLVED, framework.getState());
		assertTrue(errors.isEmpty());
	}
}
