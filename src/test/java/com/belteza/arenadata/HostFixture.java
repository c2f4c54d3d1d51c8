package com.belteza.arenadata;

import com.belteza.api.SystemSettings;
import com.belteza.api.data.ProjectManagerInterface;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.host.Launcher;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/**
 * Shared test fixture: starts the stand-in host with the bundle once per test JVM, and finds and
 * answers its windows.
 */
public abstract class HostFixture {
	protected static Framework framework;
	protected static BundleContext context;
	protected static ProjectManagerInterface manager;
	protected static File db;

	/** Starts the host once, with the given system properties as name, value pairs */
	protected static void start(String... properties) throws Exception {
		if (framework == null) {
			for (int i = 0; i < properties.length; i += 2) {
				System.setProperty(properties[i], properties[i + 1]);
			}
			// settings start at their defaults, autosave every so many seconds if asked
			SystemSettings.setAttribute(SystemSettings.class, "eyeHeight", "1.7");
			SystemSettings.setAttribute(ProjectStorageManager.class, "Autosave", System.getProperty("autosave", "0"));
			new File(System.getProperty("java.io.tmpdir")).mkdirs();
			db = Files.createTempDirectory("belteza-db").toFile();
			System.setProperty("belteza.db", db.getPath());
			framework = Launcher.start();
			context = framework.getBundleContext();
			manager = (ProjectManagerInterface) context.getService(context.getServiceReference(ProjectManagerInterface.class.getName()));
			flush();
		}
	}

	/** Runs the task on the event thread and waits for it */
	protected static <T> T edt(Callable<T> task) throws Exception {
		AtomicReference<T> result = new AtomicReference<T>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(task.call());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return result.get();
	}

	/** A task for the event thread */
	protected interface Task {
		/** Does the task */
		void run() throws Exception;
	}

	/** Runs the task on the event thread, then waits for what it posted */
	protected static void onEdt(Task task) throws Exception {
		edt(() -> {
			task.run();
			return null;
		});
		flush();
	}

	/** Waits until the event queue has run what was posted, and what that posted */
	protected static void flush() throws Exception {
		for (int i = 0; i < 3; i++) {
			SwingUtilities.invokeAndWait(() -> { });
		}
	}

	/** Returns the first component of the type under the container that matches */
	protected static <T> T find(Container root, Class<T> type, Predicate<T> match) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && match.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, match);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Returns the main frame's component of the type that matches */
	protected static <T> T inFrame(Class<T> type, Predicate<T> match) {
		return find(LayoutHelper.getMainFrame(), type, match);
	}

	/**
	 * Waits for a showing dialog that holds a component of the type, and returns the component.
	 * A modal dialog counts once its modal loop has begun: shown from a worker thread, it is
	 * visible a moment before, and closed then, it would leave that thread waiting for ever.
	 */
	protected static <T> T inDialog(Class<T> type) throws Exception {
		Field loop = Dialog.class.getDeclaredField("secondaryLoop");
		loop.setAccessible(true);
		for (int i = 0; i < 200; i++) {
			T found = edt(() -> {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && (!((JDialog) w).isModal() || loop.get(w) != null)) {
						T c = find(w, type, x -> true);
						if (c != null) {
							return c;
						}
					}
				}
				return null;
			});
			if (found != null) {
				return found;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog with " + type.getSimpleName());
	}

	/** Answers the showing option pane with the value, and the input when not null */
	protected static void answer(Object value, Object input) throws Exception {
		JOptionPane pane = inDialog(JOptionPane.class);
		Window w = SwingUtilities.getWindowAncestor(pane);
		onEdt(() -> {
			if (input != null) {
				pane.setInputValue(input);
			}
			pane.setValue(value);
		});
		waitGone(w);
	}

	/** Picks the file in the showing file chooser, or cancels it when null */
	protected static void choose(File file) throws Exception {
		JFileChooser chooser = inDialog(JFileChooser.class);
		Window w = SwingUtilities.getWindowAncestor(chooser);
		onEdt(() -> {
			if (file == null) {
				chooser.cancelSelection();
			} else {
				chooser.setSelectedFile(file);
				chooser.approveSelection();
			}
		});
		waitGone(w);
	}

	private static void waitGone(Window w) throws Exception {
		for (int i = 0; i < 200 && w.isShowing(); i++) {
			Thread.sleep(50);
		}
		flush();
	}

	/** Clicks the button later on the event thread, as a click that opens a modal dialog must */
	protected static void clickLater(AbstractButton button) {
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits until the condition holds */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			flush();
			if (condition.call()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met");
	}

	/** Returns a private field of the object */
	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}
}
