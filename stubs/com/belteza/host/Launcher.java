// Stand-in for the host application's launcher: starts Felix with the bundle and shows the main frame.
package com.belteza.host;

import com.belteza.api.Api;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.ProjectManagerInterface;
import com.belteza.api.data.management.DBManager;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.arenadata.Activator;
import com.belteza.folder.FolderHandler;
import com.belteza.model.ModelHandler;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.ServiceReference;
import org.osgi.framework.launch.Framework;

/**
 * Stand-in for the host's launcher: the host's part of starting the bundle and no more.
 */
public class Launcher {
	/** Starts the framework with the bundle, registers the plug-ins' handlers and shows the main frame */
	public static Framework start() throws Exception {
		Map<String, Object> config = new HashMap<String, Object>();
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("belteza-felix").toString());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put("felix.systembundle.activators", Collections.singletonList(new Activator()));
		Framework framework = new FrameworkFactory().newFramework(config);
		framework.start();
		final BundleContext context = framework.getBundleContext();
		context.registerService(DataObjectHandlerInterface.class.getName(), new FolderHandler(context), null);
		context.registerService(DataObjectHandlerInterface.class.getName(), new ModelHandler(context), null);
		LayoutHelper.getSaveItem().addActionListener(e -> {
			ServiceReference reference = context.getServiceReference(ProjectManagerInterface.class.getName());
			ProjectManagerInterface manager = (ProjectManagerInterface) context.getService(reference);
			DBManager.saveProject(context, manager.getOrderedData(), false, false);
		});
		SwingUtilities.invokeAndWait(() -> LayoutHelper.getMainFrame().setVisible(true));
		Api.fireStartup();
		return framework;
	}

	/** Starts the host; closing the window stops the framework and exits */
	public static void main(String[] args) throws Exception {
		final Framework framework = start();
		JFrame frame = LayoutHelper.getMainFrame();
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		frame.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				try {
					framework.stop();
					framework.waitForStop(10000);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
				System.exit(0);
			}
		});
	}
}
