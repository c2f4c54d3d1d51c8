/*
 * Keeps a Swing tree of the project's data objects in step with the DataObject services in the
 * OSGi registry, docks it in a tabbed panel, and runs a background autosave loop. When a service
 * arrives, the tracker adds it to activeDataObjects and addNode inserts a node on the event
 * thread, moving any folder's children under that folder's node. When a service leaves, removeNode
 * drops its node. A tree selection rebuilds selectedObjects, which the context menu and its
 * actions (remove, shortcut, export, snap, georeference, properties) read. Hovering a row sets
 * mouseOverObject, which the label layer draws and snapObject uses as its target. open() starts
 * the trackers and the autosave thread, and close() stops them.
 */
package com.belteza.arenadata;

import com.jogamp.opengl.GL2;
import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.ProjectManagerInterface;
import com.belteza.api.data.management.DBManager;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.data.management.DBProject;
import com.belteza.api.data.management.DBResource;
import com.belteza.api.data.management.handlers.DBManagerHelper;
import com.belteza.api.gl.GLUtil;
import com.belteza.api.history.HistoryTracker;
import com.belteza.api.rendering.RenderSettings;
import com.belteza.api.rendering.BeltezaRenderLayer;
import com.belteza.api.rendering.arcball.Arcball;
import com.belteza.api.ui.InputMode;
import com.belteza.api.ui.InputSelector;
import com.belteza.api.ui.BeltezaFileChooser;
import com.belteza.api.ui.ZappchaPanel;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LocationHelper;
import com.belteza.api.ui.helpers.LogHelper;
import com.belteza.api.ui.helpers.LongRunningProcess;
import com.belteza.api.ui.helpers.LongRunningProcesses;
import com.belteza.api.ui.view.ViewTracker;
import com.belteza.arenadata.jtree.ProjectTreeNode;
import com.belteza.arenadata.jtree.ProjectTreeRenderer;
import com.belteza.arenadata.jtree.TreePanel;
import com.belteza.arenadata.jtree.dnd.NodeMoveTransferHandler;
import com.belteza.arenadata.jtree.dnd.TreeDropTarget;
import com.belteza.arenadata.project.ProjectUI;
import com.belteza.folder.FolderObject;

import gov.nasa.worldwind.geom.Line;
import gov.nasa.worldwind.geom.Vec4;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.KeyEventPostProcessor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.StringTokenizer;
import java.util.concurrent.FutureTask;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

@SuppressWarnings({ "rawtypes", "unused", "unchecked" })
public class ProjectStorageManager implements Runnable, ProjectManagerInterface {
	private BundleContext context;
	// Created in the constructor, but it only starts reporting services once open() is called.
	private final ServiceTracker dataObjectTracker;
	private JTree tree;
	// The root carries a null user object, so selecting it adds nothing to selectedObjects, and
	// getOrderedData and setSelectedObjects skip it.
	private final ProjectTreeNode rootNode = new ProjectTreeNode(null, null);
	private final DefaultTreeModel treeModel = new DefaultTreeModel(rootNode);
	private TreePanel panel;
	private ZappchaPanel zappchaPanel;	
	// Width of a checkbox in pixels. In mouseClicked, a click within this distance of a row's left
	// edge toggles that object's enabled state instead of acting on the row.
	private final int hotspot = new JCheckBox().getPreferredSize().width;	
	private final JMenuItem propertiesMenuItem = new JMenuItem(Language.getTranslatedText("ArenaData", "properties"));	
	private final JMenuItem georeferenceMenuItem= new JMenuItem(Language.getTranslatedText("ArenaData", "georeference"));	
	private final JMenuItem snapMenuItem= new JMenuItem(Language.getTranslatedText("ArenaData", "snap"));	
	private final JMenuItem removeItem = new JMenuItem(Language.getTranslatedText("ArenaData", "remove"));
	private final JMenuItem symbolicLinkItem = new JMenuItem(Language.getTranslatedText("ArenaData", "create_shortcut"));
	private final JMenuItem exportItem = new JMenuItem(Language.getTranslatedText("ArenaData", "export_object"));
	// Rebuilt by setSelectedObjects on every tree selection change. Element zero is the lead
	// object used by properties, export, georeference, the selection listener and the choice of
	// contextual tool.
	private final ArrayList<DataObject> selectedObjects = new ArrayList<DataObject>();
	private final JMenu addMenu = new JMenu(Language.getTranslatedText("ArenaData", "add"));
	private final JPopupMenu addPopupMenu = new JPopupMenu();
	// Its mouse adapters are filled in by constructMenu, which also registers it with
	// InputSelector, so it is active only in data studio.
	private final InputMode mouseMode = new InputMode();
	private final BeltezaFileChooser arenaChooser = new BeltezaFileChooser(".a4d", this.getClass());
	private final ImageIcon icon = new ImageIcon(ProjectStorageManager.class.getClassLoader().getResource("icons/repository.png"));
	private final LabelLayer labelLayer = new LabelLayer();
	// Supplies the handler tool for an object (getToolFor), the full tool list (getAllTools) and
	// unloading of removed objects.
	private DataHelper tooltracker;
	// Interval in seconds between autosaves. The dialog sets it to 0 (never), 300 or 600.
	private int autoSaveTimeout = 0;
	// Volatile because close() clears it from another thread while the autosave loop reads it.
	private volatile boolean doAutoSave = true;
	// One shared empty list that is passed to tools and objects to clear their selections; nothing
	// in this class adds to it.
	private final ArrayList<DataObject> emptyList = new ArrayList<DataObject>(); 
	@SuppressWarnings("unused")
	private KeyEventPostProcessor kepp;
	// When true, adding a folder fires nodeStructureChanged on the root, which makes the JTree
	// rebuild from the root and collapse the rows below it.
	private boolean collapseFolders = true;
	// Screen point of the last press in the 3D view. A release within one pixel of it counts as a
	// click and may open the add popup.
	private Point popDown = new Point();
	// Set by tree clicks and by popup triggers. addNode inserts a pending shortcut directly after
	// this node.
	private ProjectTreeNode lastSelectedNode = null;
	private final JTabbedPane tabbedPane = new JTabbedPane();
	// Written on the event thread by tree mouse motion and cleared by removeNode. Read by the
	// label layer and used by snapObject as the target.
	private DataObject mouseOverObject = null;
	// Cleared while shortcuts are created so that the new objects' services do not move the camera
	// in addingService.
	private boolean flyToObject = true;
	private boolean scrollToObject = true;
	// Set just before a shortcut object is created. The first addNode run that finds it set, with
	// lastSelectedNode present, places the node next to that row and resets the flag.
	private boolean symbolicLink = false;
	// Index 1 is the explorer tab, which is added only when the application is neither a point
	// server nor stand-alone.
	public void showManager() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ProjectStorageManager.this.tabbedPane.setSelectedIndex(1);				
			}
		});

	}
	private final BeltezaFileChooser beltezaFileChooser;
	private final ArrayList<DataObject> activeDataObjects = new ArrayList<DataObject>();
	// Index 0 is the workspace tab holding the tree panel.
	public void showTree() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ProjectStorageManager.this.tabbedPane.setSelectedIndex(0);				
			}
		});
	}
	// Added to RenderSettings in the constructor, so it draws every frame. It shows only the name
	// of the object hovered in the tree.
	private class LabelLayer extends BeltezaRenderLayer {		
		public LabelLayer() {
			super(4, true, false);
			this.setEnabled(true);
			this.setName("Label Layer");
		}	
		public void render(GL2 gl, Vec4 eyePoint, boolean picking) {
			// Labels are drawn only when enabled, only for a hovered object, and never in the
			// picking pass.
			// The event thread changes the hovered object, so it is read once for this frame.
			DataObject mouseOver = ProjectStorageManager.this.mouseOverObject;
			if (RenderSettings.showLabels && mouseOver != null && !picking) {
				if (mouseOver.getLocationAsVec4() != null) {
					GLUtil.renderText(gl, mouseOver.getName(),
							LocationHelper.project(mouseOver.getLocationAsVec4()),
							SystemSettings.getBackColor(), 
							SystemSettings.getFontColour(), Float.MAX_VALUE, true);
				}
			}		
		}
	}
	// Both description accessors pass straight through to the tree panel. The database listener
	// also overwrites the value whenever the project changes.
	public String getProjectDescription() {
		return this.panel.getProjectDescription();
	}
	public void setProjectDescription(String description) {
		this.panel.setProjectDescription(description);
	}
	private final ProjectUI projectUI;
	// The order matters. tooltracker must exist before the TreePanel, which receives it. The panel
	// must exist before createTree, which calls panel.setTree. The service tracker is only built
	// here, and open() starts it.
	public ProjectStorageManager(final BundleContext context) {
		this.context = context; 
		this.beltezaFileChooser = new BeltezaFileChooser(Language.getTranslatedText("ArenaData", "export_object"), "", ProjectStorageManager.class);
		this.beltezaFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		this.beltezaFileChooser.setMultiSelectionEnabled(false);

		// The add menu is handed to DataHelper here, before constructMenu places it in the add
		// popup.
		this.tooltracker = new DataHelper(context, this.addMenu, this);
		this.panel = new TreePanel(context, this.tooltracker, this);
		this.panel.setMinimumSize(new Dimension(0, 0));
		this.zappchaPanel = ZappchaPanel.GetInstance();
		// Outside data studio the menu items get no listeners and the input mode is never
		// registered. showPopup checks the same flag before building a menu.
		if (Api.isDataStudio()) {
			this.constructMenu();
		}
		/**
		 * Lets the user pick the eye height and saves it to the configuration file
		 */
		SystemSettings.addAttributeActionListener(Language.getTranslatedText("ArenaData", "snap_eye"), new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Offers eye heights from 1.0 to 2.0 in steps of 0.1, with the current height
				// preselected. Cancelling returns null, so nothing is stored.
				Double result = (Double) JOptionPane.showInputDialog(
						LayoutHelper.getMainFrame(), "", Language.getTranslatedText("ArenaData", "snap_eye"),
						JOptionPane.INFORMATION_MESSAGE, 
						Api.resizeIcon(ProjectStorageManager.this.icon, 32), 
						new Double[] { 1.0, 1.1, 1.2, 1.3, 1.4, 1.5, 1.6, 1.7, 1.8, 1.9, 2.0 }, 
						SystemSettings.getEyeHeight());
				if (result != null) {
					SystemSettings.setEyeHeight(result);
					SystemSettings.setAttribute(SystemSettings.class, "eyeHeight", result + "");
				}
			}
		});
		/**
		 * When the database changes - update the UI 
		 */
		DBManager.addDatabaseListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(final PropertyChangeEvent evt) {
				// The description is blanked first, so it stays empty when no project is open
				// after the change.
				ProjectStorageManager.this.panel.setProjectDescription("");
				ProjectStorageManager.this.panel.enablePasswordButton(DBManager.getCurrentProject() != null);
				if (DBManager.getCurrentProject() != null) {
					ProjectStorageManager.this.panel.setProjectDescription(DBManager.getCurrentProject().getDescription());
				}
				ProjectStorageManager.this.panel.revalidate();
				ProjectStorageManager.this.panel.repaint();
			}
		});
		/**
		 * Tracks DataObject services and keeps the tree in sync with them
		 */
		this.dataObjectTracker = new ServiceTracker(context, DataObject.class.getName(), new ServiceTrackerCustomizer() {
			// Called by the tracker on the thread that registers the service. The returned object
			// is what the tracker later hands to removedService. The tree insertion is posted to
			// the event thread by addNode.
			public Object addingService(final ServiceReference reference) {
				final DataObject object = (DataObject) context.getService(reference);
				ProjectStorageManager.this.activeDataObjects.add(object);
				// The camera flies to a new located object that is currently out of view, except
				// while DBManager reports processing or while shortcuts are being created.
				if (!DBManager.isProcessing() && ProjectStorageManager.this.flyToObject) {
					if (object.getLocationAsVec4() != null) {
						if (!RenderSettings.isVisible(object)) {
							object.goTo();
						}
					}
				}
				// Always added under the root. If the object is a folder, addNode itself moves the
				// folder's children beneath it.
				ProjectStorageManager.this.addNode(ProjectStorageManager.this.rootNode, object);
				return object;
			}
			public void modifiedService(final ServiceReference reference, final Object service) {
                // Do nothing
			}
			public void removedService(final ServiceReference reference, final Object service) {
				// The tracker hands in the object got in addingService, and that use is released
				// here.
				final DataObject object = (DataObject) service;
				context.ungetService(reference);
				// The list is updated at once on the tracker's thread, while the tree change is
				// queued to the event thread that owns the model.
				ProjectStorageManager.this.activeDataObjects.remove(object);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						ProjectStorageManager.this.removeNode(ProjectStorageManager.this.rootNode, object);
					}
				});
			}
		});
		// Must run after the panel is built, because the tree is handed to it.
		this.createTree();
		this.arenaChooser.setMultiSelectionEnabled(false);
		this.arenaChooser.setFileFilter(new ProjectFileFilter());
		this.arenaChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		this.projectUI = new ProjectUI(context);
		// Normally the workspace tab is always present and the explorer tab is added only outside
		// stand-alone mode, with the tabbed pane docked on the left at 20% width.
		if (!Api.isPointServer()) {
			this.tabbedPane.add(Language.getTranslatedText("ArenaData", "workspace"), this.panel);
			if (!Api.isStandAlone()) {
				this.tabbedPane.add(Language.getTranslatedText("ArenaData", "explorer"), this.projectUI);
			}
			LayoutHelper.addDockable(0.0, 0.0, 
					0.2, 1.0, this.tabbedPane,
					Language.getTranslatedText("ArenaData", "project"), 
					new ImageIcon(ProjectStorageManager.class.getClassLoader().getResource("icons/repository.png")), true);
		} else {
			// A point server has no workspace, so its explorer is docked on its own.
			LayoutHelper.addDockable(0.0, 0.0, 0.2, 1.0, this.projectUI, Language.getTranslatedText("ArenaData", "project"), this.icon, true);
		}
		// Registers under the ProjectManagerInterface name with no service properties.
		this.context.registerService(ProjectManagerInterface.class.getName(), this, null);
		RenderSettings.addRenderLayer(this.labelLayer);							
		// In stand-alone mode the first startup event starts a loader thread. It reads the project
		// from a compressed file in STANDALONE_FOLDER, decompresses it, parses the JSON into a
		// DBProject, points the database at that folder and opens it.
		if (Api.isStandAlone()) {
			Api.addStartupListener(new PropertyChangeListener() {	
				@Override
				public void propertyChange(final PropertyChangeEvent evt) {
					new Thread(new Runnable() {
						public void run() {
							try {
                                File projectFile = null;                                
								// Takes the first entry whose path ends in "bin", ignoring case.
								// If nothing matches, projectFile stays null, the read below fails
								// inside the try, and the exception is only printed.
								for (File f : new File(Api.STANDALONE_FOLDER).listFiles()) {
									if (f.getAbsolutePath().toLowerCase().endsWith("bin")) {
										projectFile = f;
										break;
									}
								}										
								// Opening waits until the main frame is showing, polling every 100
								// ms.
								while (!LayoutHelper.getMainFrame().isVisible()) {
									Api.sleep(100L);
								}
								byte [] dat = DBManagerHelper.decompress(Files.readAllBytes(projectFile.toPath()));
								String json = new String(dat);
                                final DBProject project = DBProject.fromJSON(json);
                                DBManager.setDBLocation(new File(Api.STANDALONE_FOLDER).toURI());								
                                DBManager.openProject(context, project);
							} catch (Exception e) {
								e.printStackTrace();
							}							
						}
					}).start();
					// The listener removes itself after starting the thread, so later startup
					// events do not start a second loader.
					Api.removeStartupListener(this);
				}
			});
		}
		this.tabbedPane.setTabPlacement(JTabbedPane.TOP);
	}
	// Attaches actions to the shared menu items, builds the add popup for the 3D view, and
	// registers the mouse mode that opens it.
	private void constructMenu() {
		this.propertiesMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ProjectStorageManager.this.showProperties();
			}
		});
		this.removeItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ProjectStorageManager.this.removeObject();
			}
		});		
		this.symbolicLinkItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ProjectStorageManager.this.createSymbolicLinkObject();
			}
		});
		this.exportItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ProjectStorageManager.this.exportObjects();
			}
		});				
		this.georeferenceMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ProjectStorageManager.this.geoReferenceObject();
			}
		});
		this.snapMenuItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				ProjectStorageManager.this.snapObject();
			}
		});
		this.addPopupMenu.add(this.addMenu);

		final JMenuItem centerViewItem = new JMenuItem(Language.getTranslatedText("ArenaData", "center_view"));
		final JMenuItem centerToolItem = new JMenuItem(Language.getTranslatedText("ArenaData", "center_position_tool"));
		final JMenuItem eyeHeightToolItem = new JMenuItem(Language.getTranslatedText("ArenaData", "snap_eye"));
		this.addPopupMenu.addSeparator();
		this.addPopupMenu.add(centerViewItem);
		// The tool-centre item is left out in stand-alone mode.
		if (!Api.isStandAlone()) {
			this.addPopupMenu.add(centerToolItem);
		}
		this.addPopupMenu.add(eyeHeightToolItem);		
		centerViewItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				ViewTracker.centerView();

			}
		});
		// Moves the eye along its own up axis so that it sits at the configured eye height above
		// the floor point under the cursor, keeping the camera's centre and up vector.
		eyeHeightToolItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Vec4 floor = LocationHelper.getCursorPositionAsVector();	
				Vec4 eye = RenderSettings.getEyeCamera().eye;
				Vec4 up = RenderSettings.getEyeCamera().getRotateUpVector();	

				// Example: the eye is at (0,0,10), up is (0,0,1), the floor point is (3,4,0) and
				// the eye height is 1.7. The target is (3,4,1.7), and the nearest point to it on
				// the vertical line through the eye is (0,0,1.7), which becomes the new eye.
				Vec4 target = floor.add3(up.normalize3().multiply3(SystemSettings.getEyeHeight()));
				Line eyeLine = Line.fromSegment(eye, eye.add3(up));
				
				Vec4 newEye = eyeLine.nearestPointTo(target);
				RenderSettings.alignView(newEye, RenderSettings.getEyeCamera().center, RenderSettings.getEyeCamera().up);
				LayoutHelper.forceRedraw();
			}
		});
		// Sets each selected object's arcball pivot to the point where the popup opened, or to the
		// current cursor point if none was saved.
		centerToolItem.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				Vec4 pos = LocationHelper.getSavedPosition();
				if (pos == null) {
					pos = LocationHelper.getCursorPositionAsVector();
				}
				if (!ProjectStorageManager.this.selectedObjects.isEmpty()) {
					for (DataObject obj : selectedObjects) {
						// The offset is stored in the object's local frame: world offset from the
						// object's location, rotated by the inverse of its rotation. Example: an
						// unrotated object at (10,0,0) with the position (12,1,0) gets the offset
						// (2,1,0).
						obj.setArcballOffset(pos.subtract3(obj.getLocationAsVec4()).transformBy3(obj.getRotationQuaternion().getInverse()));
					}
				}
				LayoutHelper.forceRedraw();
			}
		});
		
		// The cursor point is saved as the menu opens, so that items chosen later act at that
		// point rather than at where the pointer ends up.
		this.addPopupMenu.addPopupMenuListener(new PopupMenuListener() {									
			@Override
			public void popupMenuWillBecomeVisible(final PopupMenuEvent e) {
				LocationHelper.savePosition(LocationHelper.getCursorPositionAsVector());
			}
			@Override
			public void popupMenuWillBecomeInvisible(final PopupMenuEvent e) {
				// Do nothing
			}
			@Override
			public void popupMenuCanceled(final PopupMenuEvent e) {
				// Do nothing
			}
		});
		// Press and release together form a click test. The popup opens only if the release is
		// within one pixel of the press, so a right-drag does not open it, and dragging also hides
		// an open popup.
		this.mouseMode.mouseAdapter = new MouseAdapter() {
			@Override
			public void mouseReleased(final MouseEvent me) {
				if (ProjectStorageManager.this.popDown.distance(me.getLocationOnScreen()) < 1.0) {
					ProjectStorageManager.this.showAddPopup(me);
				}
			}
			@Override
			public void mousePressed(final MouseEvent me) {
				ProjectStorageManager.this.popDown = me.getLocationOnScreen();
			}
	     };
	     this.mouseMode.mouseMotionAdapter = new MouseMotionAdapter() {
	    	@Override 
	    	public void mouseDragged(final MouseEvent e) {
					ProjectStorageManager.this.addPopupMenu.setVisible(false);
	    	}
	     };    			
	     InputSelector.addInputMode(this.mouseMode);
	}
	// Reconfigures the shared chooser for single JSON files, because export leaves it in directory
	// mode. Then, as a long-running process, it reads a DBNode, rebases its resource paths onto
	// folders next to the JSON, and offers the node to the tools.
	public void importObjects() {
		this.beltezaFileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		this.beltezaFileChooser.setFileFilter(new FileFilter() {
			public boolean accept(File file) {
				return file.getName().toLowerCase().endsWith(".json") || file.isDirectory();
			}
			@Override
			public String getDescription() {
				return ".json";
			}
		});
		LongRunningProcess lrp = new LongRunningProcess() {
			public void run() {
				if (ProjectStorageManager.this.beltezaFileChooser.showOpenDialog(LayoutHelper.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
					File jsonFile = ProjectStorageManager.this.beltezaFileChooser.getSelectedFile();
					if (jsonFile.getAbsolutePath().toLowerCase().endsWith(".json")) {
						try {
							// get the json file and set up the directories
							DBNode node = DBNode.fromJSON(FileUtils.readFileToString(jsonFile));
							// Only directories beside the JSON file are candidates for rebasing
							// the resource paths.
							File [] subFolders = jsonFile.getParentFile().listFiles();
							List<File> folders = new ArrayList<File>();
							/**
							 * Select the directories
							 */
							for (File f : subFolders) {
								if (f.isDirectory()) {
									folders.add(f);
								}
							}
							/**
							 * Find the folders with the same name and change the URLs to be relative to where the user placed the imported folders
							 */
							for (DBResource resource : node.getResources()) {
								// The path is split on both separator kinds. For every segment
								// that equals the name of a folder beside the JSON file, the rest
								// of the path after that name is rebuilt under that folder. With a
								// later match the earlier one is overwritten. Example:
								// "/old/data/scans/a.bin" with a sibling folder "scans" becomes
								// "<json dir>/scans/a.bin".
								// The rest is cut at the end of the matching segment itself, not at
								// an earlier segment that merely contains its name.
								String path = resource.getFile().getAbsolutePath();
								int end = 0;
								StringTokenizer st = new StringTokenizer(path, "\\/");
								while (st.hasMoreTokens()) {
									String testToken = st.nextToken();
									end = path.indexOf(testToken, end) + testToken.length();
									for (File f : folders) {
										if (testToken.compareTo(f.getName()) == 0) {
											String s = path.substring(end);
											File f2 = new File(f, s);
											resource.setPath(f2.toURI());										
										}
									}
								}	
							}
							// Tools are tried in getAllTools order, and the first one that returns
							// an object ends the loop. If none does, nothing is created and no
							// message is shown.
							DataObject object;
							List<DataObjectHandlerInterface> objectHandlers = ProjectStorageManager.this.tooltracker.getAllTools();
							for (DataObjectHandlerInterface tool : objectHandlers) {
								object = tool.createObjectDBNode(node);
								if (object != null) {
									break;
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							LogHelper.logError(ProjectStorageManager.class, e.getStackTrace());
						}
					}
				}
			}
		};
		// The dialog and the import run inside the long-running process, not on the caller's
		// thread.
		LongRunningProcesses.submitLongRunningProcess(lrp);
	}
	// Switches the shared chooser to directories with no filter, asks for a target folder, creates
	// it if needed, and exports only the first selected object.
	private void exportObjects() {
		this.beltezaFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		this.beltezaFileChooser.setFileFilter(null);
		LongRunningProcess lrp = new LongRunningProcess() {
			public void run() {			
				if (ProjectStorageManager.this.beltezaFileChooser.showSaveDialog(LayoutHelper.getMainFrame()) == JFileChooser.APPROVE_OPTION) {
					final File folder = ProjectStorageManager.this.beltezaFileChooser.getSelectedFile();
					folder.mkdirs();
					LayoutHelper.setupProgressBar(Language.getTranslatedText("ArenaData", "export_object"), -1);
					// abort belongs to LongRunningProcess. If it is set, the export is skipped,
					// but the progress bar below is still reset.
					if (!abort) {
						ProjectStorageManager.this.selectedObjects.get(0).export(folder);
					}
					LayoutHelper.setupProgressBar("", 0);
				}			
			}
		};
		LongRunningProcesses.submitLongRunningProcess(lrp);
	}		
	// Only the right button opens the add popup. The event is consumed so that other listeners
	// skip it.
	private void showAddPopup(final MouseEvent me) {
		if (SwingUtilities.isRightMouseButton(me)) {
			me.consume();
			this.addPopupMenu.show(me.getComponent(), me.getX(), me.getY());
		}				
	}
	// Reads element zero of selectedObjects, so it is meant for a non-empty selection, as when it
	// is reached from the context menu.
	public void showProperties() {
		this.panel.setEditor(this.selectedObjects.get(0).getEditor(), true);
	}	
	public void goToObject() {
		if (!this.selectedObjects.isEmpty()) {
			this.selectedObjects.get(0).goTo();
		}
	}
	// Depth-first search by UUID from the given parent. A node's descendants are searched before
	// the node itself is tested, and the first match found is returned. Returns null when no node
	// matches.
	private ProjectTreeNode findNode(final int uuid, final ProjectTreeNode parent) {
		ProjectTreeNode tnode = null;
		for (int i = 0; i < this.treeModel.getChildCount(parent); i++) {
			ProjectTreeNode node = (ProjectTreeNode) this.treeModel.getChild(parent, i);
			tnode = this.findNode(uuid, node);
			if (tnode != null) {
				return tnode;
			}
			if (node.getUserObject() instanceof DataObject) {
				if (((DataObject) node.getUserObject()).getUUID() == uuid) {
					tnode = node;
					break;
				}				
			}
		}		
		return tnode;
	}
	// Runs on the event thread. Selecting the node fires the selection listener, and nothing
	// happens if no node has that UUID.
	public void selectObject(final int uuid) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final ProjectTreeNode node = ProjectStorageManager.this.findNode(uuid, ProjectStorageManager.this.rootNode);
				if (node != null) {
					ProjectStorageManager.this.tree.setSelectionPath(new TreePath(node.getPath()));
					ProjectStorageManager.this.tree.scrollPathToVisible(new TreePath(node.getPath()));
				}
			}
		});
	}
	// Removes every node in the subtree whose user object equals the object, descending into
	// folder nodes, so copies at any depth go too. The hover is cleared first so that the label
	// layer stops drawing an object that is leaving.
	private synchronized void removeNode(ProjectTreeNode parent, DataObject object) {
		this.mouseOverObject = null;
		for (int i = 0; i < this.treeModel.getChildCount(parent); i++) {
			ProjectTreeNode node = (ProjectTreeNode) this.treeModel.getChild(parent, i);
			if (node.getUserObject().equals(object)) {
				this.treeModel.removeNodeFromParent(node);
				// Removing shifts the next sibling into slot i, so the index is stepped back to
				// test that sibling.
				i--;
			}
			if (node.getUserObject() instanceof FolderObject) {
				removeNode(node, object);
			}
		
		}		
		LayoutHelper.forceRedraw();
	}
	/**
	 * Adds nodes to the tree object
	 * @param parent
	 * @param object
	 */
	private synchronized void addNode(final ProjectTreeNode parent, final DataObject object) {
		// The synchronized lock covers only posting this task. The insertion itself runs later on
		// the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				final ProjectTreeNode node = new ProjectTreeNode(object, ProjectStorageManager.this.treeModel);
				// A pending shortcut goes directly after the last selected row under the same
				// parent. Every other node is appended to the given parent.
				if (ProjectStorageManager.this.lastSelectedNode != null && ProjectStorageManager.this.symbolicLink) {
					ProjectStorageManager.this.treeModel.insertNodeInto(node, 
							(ProjectTreeNode) ProjectStorageManager.this.lastSelectedNode.getParent(), 
							ProjectStorageManager.this.lastSelectedNode.getParent().getIndex(ProjectStorageManager.this.lastSelectedNode) + 1);
					ProjectStorageManager.this.symbolicLink = false;
				} else {
					ProjectStorageManager.this.treeModel.insertNodeInto(node, parent, parent.getChildCount());
				}
				// Each child of a folder is first removed from wherever it sits in the whole tree,
				// then re-added under the folder. The recursive addNode posts new tasks, so the
				// children appear after this task's structure refresh.
				if (object instanceof FolderObject) {
					node.setAllowsChildren(true);
					ArrayList<DataObject> childs = ((FolderObject) object).getObjects();
					for (DataObject obj : childs) {
						removeNode(ProjectStorageManager.this.rootNode, obj);						
						addNode(node, obj);
					}
					if (ProjectStorageManager.this.collapseFolders) {
						ProjectStorageManager.this.treeModel.nodeStructureChanged(ProjectStorageManager.this.rootNode);
					}
				}
				// Selecting the new node fires the selection listener, which rebuilds
				// selectedObjects and shows the node's editor.
				if (ProjectStorageManager.this.scrollToObject) {
					ProjectStorageManager.this.tree.setSelectionPath(new TreePath(node.getPath()));
					ProjectStorageManager.this.tree.scrollPathToVisible(new TreePath(node.getPath()));
				}
			}
		});
	}
	// Builds the tree over the shared model with the custom renderer and node-move drag and drop,
	// hands it to the panel, and attaches listeners for hover, clicks, popups and selection.
	private void createTree() {
		this.tree = new JTree(this.treeModel);
		this.tree.setEditable(false);
		this.tree.setShowsRootHandles(true);
		this.tree.putClientProperty("JTree.lineStyle", "Angled");
		this.tree.setRootVisible(true);
		this.tree.setCellRenderer(new ProjectTreeRenderer());
		final NodeMoveTransferHandler handler = new NodeMoveTransferHandler();		
		this.tree.setTransferHandler(handler);				
				// Create the DropTarget and register it with the JTree
		// component.
		this.tree.setDropTarget(new TreeDropTarget(handler));
		this.tree.setDragEnabled(true);
		this.panel.setTree(this.tree);
		// Over a row, the cursor becomes a hand and the row's object becomes the hover target,
		// with a redraw so the label follows. Off any row, the hover is cleared without forcing a
		// redraw.
		this.tree.addMouseMotionListener(new MouseMotionAdapter() {		
			@Override 			
			public void mouseMoved(final MouseEvent e) {					
				TreePath path = ProjectStorageManager.this.tree.getPathForLocation(e.getX(), e.getY());		
				if (path != null && path.getLastPathComponent() != null) {
					ProjectStorageManager.this.tree.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));	
					if (path.getLastPathComponent() instanceof ProjectTreeNode) {
						ProjectStorageManager.this.mouseOverObject = (DataObject) ((ProjectTreeNode) path.getLastPathComponent()).getUserObject();
						LayoutHelper.forceRedraw();
					}
				} else {
					ProjectStorageManager.this.tree.setCursor(Cursor.getDefaultCursor());
					ProjectStorageManager.this.mouseOverObject = null;
				}
			}			
		});		
		// Clicks within the hotspot toggle the enabled state, and the parent folder's tri-state is
		// then recomputed. A double click elsewhere on a row flies to the object if it has a
		// location. Node updates are suppressed during a toggle until the deferred refresh has
		// run.
		this.tree.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(final MouseEvent e) {
				if (((JTree)e.getSource()).getLastSelectedPathComponent() instanceof ProjectTreeNode) {					
					final TreePath path = ProjectStorageManager.this.tree.getPathForLocation(e.getX(), e.getY());
					if (path != null) {			
						
						ProjectStorageManager.this.lastSelectedNode = (ProjectTreeNode) ProjectStorageManager.this.tree.getLastSelectedPathComponent();
						final DataObject dobject = (DataObject) ProjectStorageManager.this.lastSelectedNode.getUserObject();
						if (ProjectStorageManager.this.lastSelectedNode.getUserObject() != null) {
							if (e.getX() < ProjectStorageManager.this.tree.getPathBounds(path).x + ProjectStorageManager.this.hotspot) {	
								ProjectTreeNode.setIgnoreUpdates(true);
								if (ProjectStorageManager.this.lastSelectedNode.getUserObject() instanceof FolderObject) {
									FolderObject fo = (FolderObject) ProjectStorageManager.this.lastSelectedNode.getUserObject();
									if (fo.isEnabled()) {
										fo.setState(2);
									} else {
										fo.setState(0);
									}																		
								}
								// Alt+Shift on an enabled object keeps it enabled and switches
								// every other DataObject service that is not in its selected list
								// to one shared state. That state is the opposite of the first
								// such object's state. Example: if A is enabled and B is disabled,
								// both end up disabled.
								if (dobject.isEnabled() && e.isAltDown() && e.isShiftDown()) {
									dobject.setEnabled(true);
									boolean first = true;
									boolean off = true;
									try {
										// Each service is fetched and released at once, and only
										// the object reference is kept in tempObjects.
										ServiceReference[] sobjects = ProjectStorageManager.this.context.getAllServiceReferences(DataObject.class.getName(), null);
										List<DataObject> tempObjects = new ArrayList<DataObject>();
										if (sobjects != null) {

											for (ServiceReference reference : sobjects) {
												tempObjects.add((DataObject) ProjectStorageManager.this.context.getService(reference));
												ProjectStorageManager.this.context.ungetService(reference);
											}
										}
										for (DataObject o: tempObjects) {
											boolean match = false;
											for (DataObject o2 : dobject.getSelectedObjects()) {
												if (o == o2) {
													match = true;
													break;
												}
											}
											if (!match) {
												// off is fixed by the first non-matching object, so
												// all later objects get the same value instead of
												// each being flipped separately.
												if (first) { first = false; off = o.isEnabled(); }
												o.setEnabled(!off);
											}
										}
									} catch (Exception ef) {
										ef.printStackTrace();
									}
								} else {
									dobject.setEnabled(!dobject.isEnabled());
								}

								// The parent folder's state comes from its children. All enabled
								// gives 2 and enables the folder, none gives 0 and disables it,
								// and a mix gives 1. Example: 2 of 3 enabled gives 1. An empty
								// folder counts 0 of 0, so it takes the first branch and gets
								// state 2.
								if ((path.getParentPath() != null)) {
									if (path.getParentPath().getLastPathComponent() instanceof ProjectTreeNode) {
										ProjectTreeNode tn = (ProjectTreeNode) path.getParentPath().getLastPathComponent();
										if (tn.getUserObject() instanceof FolderObject) {
											FolderObject fo = (FolderObject) tn.getUserObject();
											if (fo != null) {
												int counter = 0;
												for (DataObject object : fo.getObjects()) {
													if (object.isEnabled()) {
														counter++;
													}
												}
												if (counter == fo.getObjects().size()) {
													fo.setState(2);
													if (!fo.isEnabled()) {
														fo.setEnabled(true);
													}
												} else if (counter == 0) {
													fo.setState(0);
													if (fo.isEnabled()) {
														fo.setEnabled(false);
													}
												} else {
													fo.setState(1);
												}
											}
										}
									}																									
									
								}
								// The node refresh is queued behind the current event, and update
								// suppression is lifted only once it has run.
								SwingUtilities.invokeLater(new Runnable() {
									public void run() {		
										ProjectStorageManager.this.treeModel.nodeChanged(ProjectStorageManager.this.lastSelectedNode);
										ProjectStorageManager.this.treeModel.nodeStructureChanged(ProjectStorageManager.this.lastSelectedNode);
										ProjectTreeNode.setIgnoreUpdates(false);
									}
								});										
							} else {
								if (e.getClickCount() > 1) {
									final DataObject obj = (DataObject) ((ProjectTreeNode) ((JTree)e.getSource()).getLastSelectedPathComponent()).getUserObject();
									if (obj.getLocationAsVec4() != null) {
										obj.goTo();
									}
								}
							}
						}
					}
				} 
				// Redraws immediately after every click, even one that did nothing.
				LayoutHelper.forceRedrawNow();
			}		
			// Both press and release call showPopup because which of them reports isPopupTrigger
			// differs between platforms.
			@Override
			public void mousePressed(final MouseEvent e) {
				ProjectStorageManager.this.showPopup(e);
			}
			@Override
			public void mouseReleased(final MouseEvent e) {
				ProjectStorageManager.this.showPopup(e);
			}

		});
		this.tree.addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(TreeSelectionEvent e) {
				// Must run first, because the rest of this handler reads the rebuilt
				// selectedObjects.
				ProjectStorageManager.this.setSelectedObjects();
				// Every tool's selection is cleared, then only the tool for the lead object
				// receives the full list, as does the lead object itself.
				for (DataObjectHandlerInterface tool : ProjectStorageManager.this.tooltracker.getAllTools()) {
					tool.setSelectedObjects(ProjectStorageManager.this.emptyList);
				}
				if (!ProjectStorageManager.this.selectedObjects.isEmpty()) {
					ProjectStorageManager.this.panel.objectSelected(ProjectStorageManager.this.selectedObjects.get(0), true);
					ProjectStorageManager.this.panel.enableGeoButton(!(ProjectStorageManager.this.selectedObjects.get(0) instanceof FolderObject) && ProjectStorageManager.this.selectedObjects.get(0).isPositionEditable());
					for (DataObject object : ProjectStorageManager.this.selectedObjects) {
						object.setSelectedObjects(ProjectStorageManager.this.emptyList);
					}					
					// The lead object gets the full selection only when a tool handles it.
					// Otherwise it keeps the empty list set just above.
					if (ProjectStorageManager.this.tooltracker.getToolFor(ProjectStorageManager.this.selectedObjects.get(0)) != null) {
						ProjectStorageManager.this.tooltracker.getToolFor(ProjectStorageManager.this.selectedObjects.get(0)).setSelectedObjects(ProjectStorageManager.this.selectedObjects);
						ProjectStorageManager.this.selectedObjects.get(0).setSelectedObjects(ProjectStorageManager.this.selectedObjects);
					}
				} else {
					ProjectStorageManager.this.panel.enableGeoButton(false);
					ProjectStorageManager.this.panel.objectSelected(null, false);	
				}
				// The editor follows the lead row, and the panel keeps its current editor
				// visibility.
				if (ProjectStorageManager.this.tree.getLastSelectedPathComponent() instanceof ProjectTreeNode) {
					ProjectTreeNode node = (ProjectTreeNode) ProjectStorageManager.this.tree.getLastSelectedPathComponent();
					if (node != null) {
						if (node.getUserObject() != null) {
							try {
								ProjectStorageManager.this.panel.setEditor(((DataObject) node.getUserObject()).getEditor(), ProjectStorageManager.this.panel.editorVisible());
							} catch (Exception f) {
								LogHelper.logError(this.getClass(), f.getStackTrace());
							}
						}
					}
				}
			}		
		});
	}

	// Right-clicking a row outside the current selection replaces the selection with that row,
	// while right-clicking inside it keeps a multi-selection. Off any row the path is null, which
	// clears the selection.
	private void setSelectedItemsOnPopupTrigger(final MouseEvent e) {
		TreePath p = ProjectStorageManager.this.tree.getPathForLocation(e.getX(), e.getY());
		if (!ProjectStorageManager.this.tree.getSelectionModel().isPathSelected(p)) {
			ProjectStorageManager.this.tree.getSelectionModel().setSelectionPath(p);
		}
		// The popup takes the click, so the right-clicked row is the one a shortcut goes below.
		ProjectStorageManager.this.lastSelectedNode = (ProjectTreeNode) ProjectStorageManager.this.tree.getLastSelectedPathComponent();
	}

	// Deactivates the previous selection before rebuilding it. Each added object is handed to the
	// arcball in turn, so the arcball ends on the last selected path that carries an object.
	private void setSelectedObjects() {
		Arcball.setDataObject(null);  // the old arcball goes away, can't be used now
		for (DataObject object : this.selectedObjects) {
			object.deactivate();
		}
		this.selectedObjects.clear();
		for (TreePath mpath : this.tree.getSelectionModel().getSelectionPaths()) {
			ProjectTreeNode node = (ProjectTreeNode) mpath.getLastPathComponent();
			if (node != null) {
				if (node.getUserObject() != null) {
					this.selectedObjects.add((DataObject) node.getUserObject());
					Arcball.setDataObject((DataObject) node.getUserObject());
				}
			}
		}		  
	}
	// Reattaches the arcball to the lead object on every press and release. The context menu is
	// built fresh on each popup trigger, only in data studio outside stand-alone mode, and only
	// from the right button or Ctrl.
	private void showPopup(final MouseEvent e) {
		if (!this.selectedObjects.isEmpty()) {
			Arcball.setDataObject(this.selectedObjects.get(0));
		}
		// Snap appears for more than one object. Georeference appears for a position-editable
		// non-folder lead. Shortcut and export appear for a single plain object. Tool items
		// follow, then properties.
		if (!Api.isStandAlone() && Api.isDataStudio()) {
			if (e.isPopupTrigger() && (SwingUtilities.isRightMouseButton(e) || e.isControlDown())) {
				setSelectedItemsOnPopupTrigger(e);
				if (!ProjectStorageManager.this.selectedObjects.isEmpty()) {
					JPopupMenu menuPopup = new JPopupMenu();
					// snap multiple objects
					if (ProjectStorageManager.this.selectedObjects.size() > 1) {
						menuPopup.add(this.snapMenuItem);
						menuPopup.addSeparator();
					}
					if (!(ProjectStorageManager.this.selectedObjects.get(0) instanceof FolderObject) &&  
							ProjectStorageManager.this.selectedObjects.get(0).isPositionEditable()) {
						menuPopup.add(this.georeferenceMenuItem);
						menuPopup.addSeparator();
					}
					menuPopup.add(this.removeItem);										
					// shortcut and export only for a single object that is neither a folder nor a symbolic link
					if (ProjectStorageManager.this.selectedObjects.size() == 1 && 
							!(ProjectStorageManager.this.selectedObjects.get(0) instanceof FolderObject) && 
							!ProjectStorageManager.this.selectedObjects.get(0).isSymbolicLink()) {
						menuPopup.addSeparator();
						menuPopup.add(this.symbolicLinkItem);
						menuPopup.add(this.exportItem);
					}
					// this inserts the tool's menu items 
					if (ProjectStorageManager.this.tooltracker.getToolFor(ProjectStorageManager.this.selectedObjects.get(0)) != null) {
						JMenuItem[] items = ProjectStorageManager.this.tooltracker.getToolFor(ProjectStorageManager.this.selectedObjects.get(0)).getContextualItems(ProjectStorageManager.this.selectedObjects);
						if (items.length > 0) {
							menuPopup.addSeparator();
						}
						for (JMenuItem item : items) {
							menuPopup.add(item);
						}
					}
					menuPopup.addSeparator();
					menuPopup.add(this.propertiesMenuItem);
					menuPopup.show(this.tree, e.getX(), e.getY());
				} else {
					// Selecting the root leaves selectedObjects empty because its user object is
					// null, which leads here, and the menu shown has no items.
					if (this.tree.getLastSelectedPathComponent() == this.rootNode) {
						JPopupMenu menuPopup = new JPopupMenu();
						menuPopup.show(this.tree, e.getX(), e.getY());
					}
				}
			}		
		}
	}
	// Hands the lead object to LocationHelper for georeferencing, and does nothing when the
	// selection is empty.
	public void geoReferenceObject() {
		if (!this.selectedObjects.isEmpty()) {			
			LocationHelper.setGeoObject(this.selectedObjects.get(0));
		}
	}	
	// Moves each selected object onto the hovered object's location and rotation. Objects within
	// 0.00001 of it are left alone. Example: with A, B and C selected and B hovered, only A and C
	// move.
	public void snapObject() {
		if (this.selectedObjects.size() > 1) {
			final ArrayList<DataObject> localList = new ArrayList<DataObject>();
			for (int i = 0; i < this.selectedObjects.size(); i++) {
				// Each object's selection list is set to a fresh empty list while it is moved,
				// then restored to the full selection.
				if (this.selectedObjects.get(i).getLocationAsVec4().distanceTo3(this.mouseOverObject.getLocationAsVec4()) > 0.00001) {
					this.selectedObjects.get(i).setSelectedObjects(localList);
					this.selectedObjects.get(i).setLocationAsVec4(this.mouseOverObject.getLocationAsVec4());
					this.selectedObjects.get(i).setRotationQuaternion(this.mouseOverObject.getRotationQuaternion());
					this.selectedObjects.get(i).setSelectedObjects(this.selectedObjects);
				}
			}
		}
	}
	// For each selected object that has a tool, creates a copy from its DBNode and turns it into a
	// link to the original. The new node is placed after lastSelectedNode through the symbolicLink
	// flag.
	private void createSymbolicLinkObject() {	
		this.flyToObject = false;

		if (!this.selectedObjects.isEmpty()) {
			try {
				for (DataObject object : this.selectedObjects) {
					DataObjectHandlerInterface tool = this.tooltracker.getToolFor(object);
					if (tool != null) {
						this.symbolicLink = true;
						// symbolicLink is set on every pass, so each tracked service that arrives
						// can claim it in addNode.
						DataObject newObject = tool.createObjectDBNode(object.toDBNode());
						newObject.makeSymbolicLink(object);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Restored even if the loop failed, because the exception is caught inside the method.
		this.flyToObject = true;
	}
	// After a yes answer, each selected object gets an undo record, the editor is cleared, the
	// object is unloaded through its tool helper, and the record is added to the history.
	public void removeObject() {
		RemoveUndo ru;
		int response = JOptionPane.showConfirmDialog(LayoutHelper.getMainFrame(), 
				Language.getTranslatedText("ArenaData", "sure") + "?", 
				Language.getTranslatedText("ArenaData", "remove"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, 
				Api.resizeIcon(this.icon, 32));
		if (response == JOptionPane.YES_OPTION) {
			for (DataObject selectedObject : this.selectedObjects) {
				if (selectedObject != null) {
					// The undo record captures the object's DBNode and tool before unloading.
					ru = new RemoveUndo(selectedObject, 
							selectedObject.toDBNode(), 
							this.tooltracker.getToolFor(selectedObject), true);			
					this.panel.setEditor(null, false);
					this.tooltracker.unLoad(selectedObject);
					HistoryTracker.addToHistory(ru);
					LayoutHelper.forceRedraw();
			
				}
			}
		}
	}
	// Starts both trackers, which replays existing services through addingService, and starts a
	// new autosave thread on each call.
	public void open() {
		this.dataObjectTracker.open();
		this.tooltracker.open();
		this.doAutoSave = true;
		new Thread(this).start();

	}
	// The autosave loop stops at its next check, after any sleep in progress. Closing the tracker
	// calls removedService for each tracked object.
	public void close() {
		try {
			this.doAutoSave = false;			
			if (this.dataObjectTracker != null) {
				this.dataObjectTracker.close();
			}
			if (this.tooltracker != null) {
				this.tooltracker.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public void setCollapseFolders(boolean collapseFolders) {
		this.collapseFolders = collapseFolders;
	}
	// Loads the stored interval, then loops. With an interval of 0 it re-checks every second, so a
	// new setting is picked up within a second. Otherwise it sleeps the full interval, for example
	// 300 s, and then saves if a project is open.
	@Override
	public void run() {
		this.setupAutoSaveProperties();
		while (this.doAutoSave) {
			if (this.autoSaveTimeout == 0) {
				Api.sleep(1000L);
				continue;
			}
			Api.sleep((this.autoSaveTimeout * 1000));				
			if (DBManager.getCurrentProject() != null) {
				// The tree is read on the event thread, which is the thread that changes it.
				FutureTask<List<DataObject>> orderedData = new FutureTask<List<DataObject>>(this::getOrderedData);
				SwingUtilities.invokeLater(orderedData);
				try {
					// get() blocks this thread until the event thread has built the list, so the
					// save sees a consistent tree order.
					DBManager.saveProject(this.context, orderedData.get(), true, false);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	// Loads the stored interval and adds a settings entry whose dialog changes it and writes it
	// back in seconds.
	private void setupAutoSaveProperties() {
		final String NEVER = Language.getTranslatedText("ArenaData", "never");
		final String FIVE_MINUTES = Language.getTranslatedText("ArenaData", "5_minutes");
		final String TEN_MINUTES = Language.getTranslatedText("ArenaData", "10_minutes");
		final String [] timeouts = {NEVER, FIVE_MINUTES, TEN_MINUTES};
		String result = SystemSettings.getAttribute(ProjectStorageManager.class, 
				Language.getTranslatedText("ArenaData", "autosave"));
		if (result != null) {
			// The stored text is read as a number of seconds.
			this.autoSaveTimeout = new Integer(result);
		}
		SystemSettings.addAttributeActionListener(Language.getTranslatedText("ArenaData", "autosave"), new ActionListener() {
			@Override
			public void actionPerformed(final ActionEvent e) {
				// Preselects the current choice: 300 maps to five minutes, 600 to ten, and any
				// other value to never.
				int selectedOption = 0;
				if (ProjectStorageManager.this.autoSaveTimeout == 300) {
					selectedOption = 1;
				} else {
					if (ProjectStorageManager.this.autoSaveTimeout == 600) {
						selectedOption = 2;
					}
				}
				String setting = (String) JOptionPane.showInputDialog(
						LayoutHelper.getMainFrame(), Language.getTranslatedText("ArenaData", "time") + ":", 
						Language.getTranslatedText("ArenaData", "autosave"),
						JOptionPane.INFORMATION_MESSAGE, 
						Api.resizeIcon(new ImageIcon(ProjectStorageManager.class.getClassLoader().getResource("icons/repository.png")), 32), 
						timeouts, timeouts[selectedOption]);
				// Cancelling returns null and leaves both the interval and the stored setting
				// unchanged.
				if (setting != null) {
					if (setting.equals(NEVER)) {
						ProjectStorageManager.this.autoSaveTimeout = 0;
					} else {
						if (setting.equals(FIVE_MINUTES)) {
							ProjectStorageManager.this.autoSaveTimeout = 300;
						} else {
							if (setting.equals(TEN_MINUTES)) {
								ProjectStorageManager.this.autoSaveTimeout = 600;
							}
						}
					}

					SystemSettings.setAttribute(ProjectStorageManager.class, 
							Language.getTranslatedText("ArenaData", "autosave"), 
							ProjectStorageManager.this.autoSaveTimeout + "");
				}
			} 
		});
	}
	/**
	 * Returns the top-level DataObjects in tree order
	 * @return the DataObjects directly under the root node
	 */
	public List<DataObject> getOrderedData() {
		ArrayList<DataObject> objects = new ArrayList<DataObject>();
		// Only direct children of the root are listed. Objects nested in folders are not returned
		// on their own.
		Enumeration e = rootNode.children();
		while (e.hasMoreElements()) {
			DataObject object = (DataObject) ((ProjectTreeNode) e.nextElement()).getUserObject();
			if (object != null) {
				objects.add(object);
			}
		}
		return objects;

	}

}
