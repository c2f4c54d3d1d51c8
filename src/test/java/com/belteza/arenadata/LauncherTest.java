package com.belteza.arenadata;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import com.belteza.api.data.ProjectManagerInterface;

import javax.swing.JTabbedPane;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkEvent;

/**
 * The host starts the bundle: the Project dock with its two tabs and the manager service; the
 * framework then stops cleanly.
 */
public class LauncherTest extends HostFixture {
	@Test
	public void startShowsDockAndStopEndsIt() throws Exception {
		start();
		JTabbedPane tabs = inFrame(JTabbedPane.class, t -> true);
		assertEquals(2, tabs.getTabCount());
		assertEquals("Workspace", tabs.getTitleAt(0));
		assertEquals("Explorer", tabs.getTitleAt(1));
		assertNotNull(manager);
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
