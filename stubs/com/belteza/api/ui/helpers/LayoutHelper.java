// Stand-in for the host application's LayoutHelper: the main frame, its menus, docks and status line.
package com.belteza.api.ui.helpers;

import com.belteza.api.history.HistoryTracker;
import com.belteza.api.ui.view.ViewPanel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.util.Arrays;
import java.util.Comparator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * Stand-in for the host's layout: a frame with File, Edit and Settings menus, the view in the
 * centre, docks at the west and a status line.
 */
public class LayoutHelper {
	private static JFrame frame;
	private static final ViewPanel view = new ViewPanel();
	private static final JMenu settingsMenu = new JMenu("Settings");
	private static final JMenuItem saveItem = new JMenuItem("Save");
	private static final JLabel status = new JLabel(" ");
	private static final JProgressBar progress = new JProgressBar();

	/** Returns the main frame, made on first use */
	public static synchronized JFrame getMainFrame() {
		if (frame == null) {
			frame = new JFrame("Belteza");
			JMenuBar bar = new JMenuBar();
			JMenu file = new JMenu("File");
			file.add(saveItem);
			JMenu edit = new JMenu("Edit");
			JMenuItem undo = new JMenuItem("Undo");
			undo.addActionListener(e -> HistoryTracker.undo());
			JMenuItem redo = new JMenuItem("Redo");
			redo.addActionListener(e -> HistoryTracker.redo());
			edit.add(undo);
			edit.add(redo);
			bar.add(file);
			bar.add(edit);
			bar.add(settingsMenu);
			frame.setJMenuBar(bar);
			JPanel statusLine = new JPanel(new BorderLayout());
			statusLine.add(status, BorderLayout.CENTER);
			statusLine.add(progress, BorderLayout.EAST);
			progress.setVisible(false);
			frame.getContentPane().add(view, BorderLayout.CENTER);
			frame.getContentPane().add(statusLine, BorderLayout.SOUTH);
			frame.setSize(1200, 800);
		}
		return frame;
	}

	/** Returns the main frame's File > Save item */
	public static JMenuItem getSaveItem() {
		return saveItem;
	}

	/** Returns the main frame's Settings menu */
	public static JMenu getSettingsMenu() {
		return settingsMenu;
	}

	/** Returns the view */
	public static ViewPanel getViewPanel() {
		return view;
	}

	/** Puts the component, titled, at the west of the main frame */
	public static void addDockable(double x, double y, double w, double h, Component component, String title, ImageIcon icon, boolean closable) {
		JPanel dock = new JPanel(new BorderLayout());
		dock.setBorder(BorderFactory.createTitledBorder(title));
		dock.add(component, BorderLayout.CENTER);
		getMainFrame().getContentPane().add(dock, BorderLayout.WEST);
	}

	/** Returns the menu's components sorted by their text */
	public static Component[] sortMenuItems(JMenu menu) {
		Component[] items = menu.getMenuComponents();
		Arrays.sort(items, Comparator.comparing(c -> c instanceof JMenuItem ? ((JMenuItem) c).getText() : ""));
		return items;
	}

	/** Shows or clears the text and a running bar in the status line */
	public static void setProcessing(boolean processing, String text) {
		SwingUtilities.invokeLater(() -> {
			status.setText(processing ? text : " ");
			progress.setIndeterminate(processing);
			progress.setVisible(processing);
		});
	}

	/** Shows the text and a bar of the given size in the status line; -1 runs it, 0 clears it */
	public static void setupProgressBar(String text, int size) {
		SwingUtilities.invokeLater(() -> {
			status.setText(text.isEmpty() ? " " : text);
			progress.setIndeterminate(size < 0);
			progress.setMaximum(Math.max(size, 0));
			progress.setVisible(size != 0);
		});
	}

	/** Repaints the view */
	public static void forceRedraw() {
		view.repaint();
	}

	/** Repaints the view at once */
	public static void forceRedrawNow() {
		forceRedraw();
	}
}
