/*
 * Builds a side panel that lists the projects of the current database in a sortable, filterable
 * table, with buttons to add, delete, open, share, rename, package and verify them and a file tree
 * for choosing the database folder. In point server mode the rows are .vpc files found under the
 * database location, shown with their relative folder, and only add and delete stay. getEntries
 * rebuilds the table from DBManager whenever the location, the user or the projects change. Most
 * button actions map the selected view row back to a model row and index the list returned by
 * DBManager.getAvailableProjects(), so the table and that list must keep the same order. Package,
 * share and add run on one shared worker thread, one job at a time.
 */
package com.belteza.arenadata.project;

import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.SystemSettings;
import com.belteza.api.data.management.DBManager;
import com.belteza.api.data.management.DBProject;
import com.belteza.api.data.management.handlers.DBManager_Local;
import com.belteza.api.data.management.handlers.VerificationPanel;
import com.belteza.api.server.PointServer;
import com.belteza.api.ui.BeltezaFileChooser;
import com.belteza.api.ui.helpers.LayoutHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.PatternSyntaxException;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;
import javax.swing.tree.TreePath;

import org.apache.commons.io.FileUtils;
import org.osgi.framework.BundleContext;

public final class ProjectUI extends JPanel
{
	/**
	 * Static, so it is shared by every instance and replaced each time a panel is built.
	 */
	private static BeltezaFileChooser repositoryChooser;
	private final MyTableModel model;
	private JTable resultsTable;
	/**
	 * Two columns by default; the constructor swaps in a three-column set for point server mode
	 * before the table model is created from it.
	 */
	private String[] columnNames =
	{
		Language.getTranslatedText("ArenaData", "name"),
		Language.getTranslatedText("ArenaData", "date")
	};
	/**
	 * Rows last handed to the model, rebuilt by getEntries with one row per project or file.
	 */
	private Object[][] data = new Object[0][0];
	/**
	 * Sorts and filters the table view; selected view rows must go through convertRowIndexToModel
	 * before they index the project list.
	 */
	private final TableRowSorter sorter;
	private final ImageIcon icon = new ImageIcon(ProjectUI.class.getClassLoader().getResource("icons/repository.png"));
	private final BundleContext context;
	/**
	 * Shared by package, share and add: a new job starts only when this is null or no longer
	 * alive, so a click during a running job does nothing.
	 */
	private Thread exportThread;
	private final BeltezaFileChooser exportChooser = new BeltezaFileChooser("", this.getClass());
	private final BeltezaFileChooser importChooser;
	private final BeltezaFileChooser packageChooser = new BeltezaFileChooser("", ProjectUI.class);

	public ProjectUI(BundleContext context)
	{
		this.context = context;
		initComponents();
		// Shows the absolute path of the current database location in the read-only field at the
		// bottom.
		locationText.setText(new File(DBManager.getLocation()).getAbsolutePath());
		// Changing the server setting asks for a user name and then reloads the list.
		SystemSettings.addAttributeActionListener(Language.getTranslatedText("ArenaData", "server"), new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				verifyUser();
			}
		});

		DBManager.addDatabaseListener(new PropertyChangeListener()
		{
			@Override
			public void propertyChange(PropertyChangeEvent evt)
			{
				locationText.setText(new File(DBManager.getLocation()).getAbsolutePath());
				// Package and verify work only on a local database, so they follow the type of the
				// active manager interface whenever the database changes.
				packageButton.setEnabled(DBManager.getManagerInterface() instanceof DBManager_Local);
				verifyButton.setEnabled(DBManager.getManagerInterface() instanceof DBManager_Local);
				getEntries();
			}
		});

		if (!SystemSettings.isProfessional())
		{
		}

		// This must run before the model is built below, because the model takes its columns from
		// columnNames.
		if (Api.isPointServer())
		{
			buttonPanel.remove(openButton);
			buttonPanel.remove(packageButton);
			buttonPanel.remove(verifyButton);
			buttonPanel.remove(renameButton);
			buttonPanel.remove(exportButton);
			columnNames = new String[]
			{
				Language.getTranslatedText("ArenaData", "name"),
				Language.getTranslatedText("ArenaData", "folder_menu"),
				Language.getTranslatedText("ArenaData", "date")
			};
		}

		verifyButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// Only the first selected row is verified, even when more rows are selected.
				if (resultsTable.getSelectedRowCount() > 0)
				{
					List<DBProject> projects = DBManager.getAvailableProjects();
					DBProject proj = projects.get(resultsTable.convertRowIndexToModel(resultsTable.getSelectedRow()));
					// Opens the project, shows the verification panel for it, then saves it back
					// through the manager interface.
					DBProject p = DBManager.getManagerInterface().openProject(proj);
					VerificationPanel vp = new VerificationPanel(p);
					vp.showPanel();
					DBManager.getManagerInterface().saveProject(context, p, null);
				}
			}
		});

		packageChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

		packageButton.addActionListener(new ActionListener()
		{
			@Override
			public void actionPerformed(ActionEvent e)
			{
				// The target folder is chosen before the busy check, so a choice made while
				// another job runs is dropped.
				if (packageChooser.showSaveDialog(LayoutHelper.getMainFrame()) == JFileChooser.APPROVE_OPTION)
				{
					if (exportThread == null || !exportThread.isAlive())
					{
						exportThread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								toggleButtons(false);
								try
								{
									List<DBProject> projects = DBManager.getAvailableProjects();
									// The selected row is read when the thread runs, not when the
									// button was clicked; a false result shows no message.
									if (DBManager.packageProject(projects.get(resultsTable.convertRowIndexToModel(resultsTable.getSelectedRow())), packageChooser.getSelectedFile().toPath()))
									{
										JOptionPane.showMessageDialog(LayoutHelper.getMainFrame(), Language.getTranslatedText("ArenaData", "complete"), Language.getTranslatedText("ArenaData", "export_object"), JOptionPane.INFORMATION_MESSAGE);
									}
								}
								catch (Exception e)
								{
									e.printStackTrace();
									JOptionPane.showMessageDialog(LayoutHelper.getMainFrame(), e.toString(), Language.getTranslatedText("ArenaData", "export_object"), JOptionPane.ERROR_MESSAGE);
								}
								// Runs after both success and a caught exception, so the buttons
								// come back after every finished attempt.
								toggleButtons(true);
							}
						});
						exportThread.start();
					}
				}
			}
		});

		filterLabel.setText(Language.getTranslatedText("ArenaData", "filter") + ":");
		// Button labels set in initComponents are cleared here so that only the 16-pixel icons and
		// the translated tooltips remain.
		importButton.setText("");
		exportButton.setText("");
		deleteButton.setText("");
		renameButton.setText("");
		openButton.setText("");
		packageButton.setText("");
		verifyButton.setText("");
		packageButton.setIcon(Api.resizeIcon(new ImageIcon(ProjectUI.class.getClassLoader().getResource("icons/package.png")), 16));
		openButton.setIcon(Api.resizeIcon(new ImageIcon(ProjectUI.class.getClassLoader().getResource("icons/openProj.png")), 16));
		importButton.setIcon(Api.resizeIcon(new ImageIcon(ProjectUI.class.getClassLoader().getResource("icons/addProj.png")), 16));
		exportButton.setIcon(Api.resizeIcon(new ImageIcon(ProjectUI.class.getClassLoader().getResource("icons/exportProj.png")), 16));
		deleteButton.setIcon(Api.resizeIcon(new ImageIcon(ProjectUI.class.getClassLoader().getResource("icons/removeProj.png")), 16));
		renameButton.setIcon(Api.resizeIcon(new ImageIcon(ProjectUI.class.getClassLoader().getResource("icons/renameProj.png")), 16));
		verifyButton.setIcon(Api.resizeIcon(new ImageIcon(ProjectUI.class.getClassLoader().getResource("icons/verifyProj.png")), 16));
		importButton.setToolTipText(Language.getTranslatedText("ArenaData", "add"));
		exportButton.setToolTipText(Language.getTranslatedText("ArenaData", "export_object"));
		deleteButton.setToolTipText(Language.getTranslatedText("ArenaData", "remove"));
		renameButton.setToolTipText(Language.getTranslatedText("ArenaData", "rename_project"));
		openButton.setToolTipText(Language.getTranslatedText("ArenaData", "open_project"));
		packageButton.setToolTipText(Language.getTranslatedText("ArenaData", "package"));
		verifyButton.setToolTipText(Language.getTranslatedText("ArenaData", "verify"));

		// Used to pick a folder; the filter shows folders only.
		repositoryChooser = new BeltezaFileChooser(Language.getTranslatedText("ArenaData", "select_project"), "", this.getClass());
		repositoryChooser.setDialogTitle(Language.getTranslatedText("ArenaData", "select_project"));
		repositoryChooser.setMultiSelectionEnabled(false);
		repositoryChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		repositoryChooser.setFileFilter(new FileFilter()
		{
			@Override
			public boolean accept(File f)
			{
				return f.isDirectory();
			}

			@Override
			public String getDescription()
			{
				return Language.getTranslatedText("ArenaData", "folder");
			}
		});

		exportChooser.setMultiSelectionEnabled(false);
		exportChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		exportChooser.setFileFilter(new FileFilter()
		{
			@Override
			public boolean accept(File f)
			{
				return f.isDirectory();
			}

			@Override
			public String getDescription()
			{
				return "Directories only";
			}
		});

		// Point server mode imports .vpc files and the database mode imports .a4d files; both
		// choosers also list folders so the user can move through them.
		if (Api.isPointServer())
		{
			importChooser = new BeltezaFileChooser(".vpc", this.getClass());
			importChooser.setMultiSelectionEnabled(false);
			importChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			importChooser.setFileFilter(new FileFilter()
			{
				@Override
				public boolean accept(File f)
				{
					return f.getName().toLowerCase().endsWith(".vpc") || f.isDirectory();
				}

				@Override
				public String getDescription()
				{
					return "*.vpc";
				}
			});
		}
		else
		{
			importChooser = new BeltezaFileChooser(".a4d", this.getClass());
			importChooser.setMultiSelectionEnabled(false);
			importChooser.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			importChooser.setFileFilter(new FileFilter()
			{
				@Override
				public boolean accept(File f)
				{
					return f.getName().toLowerCase().endsWith(".a4d") || f.isDirectory();
				}

				@Override
				public String getDescription()
				{
					return "*.a4d";
				}
			});
		}

		// The date column is the last one: index 2 with the three point server columns and index 1
		// with the two database columns. Every other cell uses the default renderer.
		resultsTable = new JTable()
		{
			@Override
			public TableCellRenderer getCellRenderer(int row, int column)
			{
				if ((Api.isPointServer() && column == 2) || (!Api.isPointServer() && column == 1))
				{
					return new DateRenderer();
				}
				return super.getCellRenderer(row, column);
			}
		};
		// The table replaces whatever initComponents placed in the scroll pane's viewport.
		scrollPanel.getViewport().removeAll();
		scrollPanel.getViewport().add(resultsTable);

		// Built from the empty data array, so the table starts with no rows until getEntries fills
		// it further down.
		model = new MyTableModel(data, columnNames);
		resultsTable.setModel(model);

		sorter = new TableRowSorter<MyTableModel>(model);
		resultsTable.setRowSorter(sorter);

		ListSelectionModel selectionModel = resultsTable.getSelectionModel();
		// Several rows may be selected; delete and share work on all of them, while open, rename,
		// package and verify use the first.
		selectionModel.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		resultsTable.addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseClicked(MouseEvent e)
			{
				super.mouseClicked(e);
				// Rows are .vpc files in point server mode, which has no open, so a double click
				// opens a project only in the database list.
				if (!Api.isPointServer() && e.getClickCount() == 2 && SwingUtilities.isLeftMouseButton(e) && resultsTable.getSelectedRowCount() > 0)
				{
					openSelectedProject();
				}
			}
		});

		// Each selection change recomputes which buttons may be used.
		selectionModel.addListSelectionListener(new ListSelectionListener()
		{
			@Override
			public void valueChanged(ListSelectionEvent e)
			{
				setButtonStates();
			}
		});

		TreeSelectionListener treeSelectionListener = new TreeSelectionListener()
		{
			@Override
			public void valueChanged(TreeSelectionEvent tse)
			{
				// Picking a folder in the tree makes it the database location and reloads the
				// list; picking a file does nothing.
				FileNode node = (FileNode) tse.getPath().getLastPathComponent();
				if (node.getFile().isDirectory())
				{
					DBManager.setDBLocation(node.getFile().toURI());
					getEntries();
				}
			}
		};

		// Fills the table before the tree is added, so the list shows the starting location.
		getEntries();
		final FileBrowser fb = FileBrowser.getFileBrowser("My Computer");
		fb.addTreeSelectionListener(treeSelectionListener); // listen for when the selection changes.
		JScrollPane scrollpane = new JScrollPane(fb);
		splitPane.setBottomComponent(scrollpane);
		// Replaces the divider position of 200 set in initComponents with half the screen height.
		splitPane.setDividerLocation(Toolkit.getDefaultToolkit().getScreenSize().height / 2);
		// select the current database location in the tree
		for (int i = 0; i < 3; i++)
		{
			// Queues the same lookup three times on the event thread; each run searches the tree
			// again and selects and scrolls to the node only when findNode returns one.
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					FileNode fn = (FileNode) fb.getModel().getRoot();
					FileNode fo = fn.findNode(new File(DBManager.getLocation()));

					if (fo != null)
					{
						TreePath path = new TreePath(fo.getPath());
						fb.setSelectionPath(path);
						fb.scrollPathToVisible(path);
					}
				}
			});
		}
	}

	/**
	 * Walks the tree under file and appends each file whose name ends in .vpc, in any case, to
	 * fileList; a path that does not exist adds nothing.
	 */
	private void collectPointStreams(File file, List<File> fileList)
	{
		if (file.exists())
		{
			if (file.isDirectory())
			{
				// The walk is depth first over the whole tree below the database location, and
				// every .vpc file found at any depth is added.
				// listFiles gives null for a folder that cannot be read, which is skipped.
				File[] children = file.listFiles();
				if (children != null)
				{
					for (File f : children)
					{
						collectPointStreams(f, fileList);
					}
				}
			}
			else
			{
				String link = file.getAbsolutePath();
				// Strips the database location from the front, e.g. C:\db\a\m.VPC under C:\db
				// becomes /a/m.VPC, which ends in .vpc once lowercased and is kept.
				link = link.substring(new File(DBManager.getLocation()).getAbsolutePath().length());
				link = link.replace("\\", "/");
				if (link.toLowerCase().endsWith(".vpc"))
				{
					fileList.add(file);
				}
			}
		}
	}

	/**
	 * Rebuilds all rows from scratch and then recomputes the button states. In point server mode
	 * each row is file name, folder relative to the database location, and last-modified time;
	 * otherwise each row is project name and last-modified time, in the order of
	 * getAvailableProjects.
	 */
	public void getEntries()
	{
		if (Api.isPointServer())
		{
			File folder = new File(DBManager.getLocation());
			List<File> files = new ArrayList<>();
			collectPointStreams(folder, files);
			model.setRowCount(0);
			data = new Object[files.size()][3];
			int pos = 0;
			String link;
			for (File entry : files)
			{
				// The folder column is the parent path with the location prefix removed and
				// backslashes turned to slashes: C:\db\models\x.vpc under C:\db gives /models, and
				// a file directly in C:\db gives an empty string.
				link = entry.getParentFile().getAbsolutePath();
				link = link.substring(new File(DBManager.getLocation()).getAbsolutePath().length());
				link = link.replace("\\", "/");
				data[pos][0] = entry.getName();
				data[pos][1] = link;
				// Stored as the raw millisecond count; DateRenderer formats it for display, and
				// the filter sees only its number text.
				data[pos][2] = entry.lastModified();
				pos++;
			}

			model.setDataVector(data, columnNames);
			model.fireTableDataChanged();
			setButtonStates();
		}
		else
		{
			List<DBProject> projects = DBManager.getAvailableProjects();
			model.setRowCount(0);
			data = new Object[projects.size()][2];
			int pos = 0;
			for (DBProject entry : projects)
			{
				data[pos][0] = entry.getName();
				data[pos][1] = entry.lastModified();
				pos++;
			}
			model.setDataVector(data, columnNames);
			model.fireTableDataChanged();
			setButtonStates();
		}
	}

	/**
	 * Rename and package need exactly one selected row, delete, share and verify need at least
	 * one, and all of these plus add need a local manager interface; open needs only a selection.
	 */
	private void setButtonStates()
	{
		boolean select = resultsTable.getSelectedRowCount() != 0;
		renameButton.setEnabled(resultsTable.getSelectedRowCount() == 1 && (DBManager.getManagerInterface() instanceof DBManager_Local));
		deleteButton.setEnabled(select && (DBManager.getManagerInterface() instanceof DBManager_Local));
		exportButton.setEnabled(select && (DBManager.getManagerInterface() instanceof DBManager_Local));
		verifyButton.setEnabled(select && (DBManager.getManagerInterface() instanceof DBManager_Local));
		packageButton.setEnabled(resultsTable.getSelectedRowCount() == 1 && (DBManager.getManagerInterface() instanceof DBManager_Local));
		importButton.setEnabled(DBManager.getManagerInterface() instanceof DBManager_Local);
		openButton.setEnabled(select);
	}

	/**
	 * Creates and lays out the widgets: the filter row at the top, the button column on the right,
	 * the location field at the bottom and the split pane in the centre with the table above.
	 */
	private void initComponents()
	{
		jPanel2 = new JPanel();
		jPanel3 = new JPanel();
		filterLabel = new JLabel();
		filterText = new JTextField();
		jPanel4 = new JPanel();
		buttonPanel = new JPanel();
		importButton = new JButton();
		deleteButton = new JButton();
		jLabel1 = new JLabel();
		openButton = new JButton();
		exportButton = new JButton();
		renameButton = new JButton();
		packageButton = new JButton();
		verifyButton = new JButton();
		jPanel1 = new JPanel();
		locationText = new JTextField();
		splitPane = new JSplitPane();
		scrollPanel = new JScrollPane();

		setMaximumSize(new Dimension(300, Integer.MAX_VALUE));
		setMinimumSize(new Dimension(300, 196));
		setPreferredSize(new Dimension(300, 177));
		setLayout(new BorderLayout(5, 5));

		jPanel2.setLayout(new BorderLayout(5, 5));

		jPanel3.setLayout(new BorderLayout(5, 5));

		// Replaced by the translated label in the constructor.
		filterLabel.setText("Filter:");
		jPanel3.add(filterLabel, BorderLayout.WEST);

		filterText.addKeyListener(new KeyAdapter()
		{
			public void keyReleased(KeyEvent evt)
			{
				filterTextKeyReleased(evt);
			}
		});
		jPanel3.add(filterText, BorderLayout.CENTER);

		jPanel2.add(jPanel3, BorderLayout.PAGE_END);

		add(jPanel2, BorderLayout.NORTH);

		jPanel4.setLayout(new BorderLayout());

		// Eight rows: the empty jLabel1 sits as a gap between delete and open.
		buttonPanel.setLayout(new GridLayout(8, 1, 2, 2));

		importButton.setText("Add");
		importButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				importButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(importButton);

		deleteButton.setText("Delete");
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				deleteButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(deleteButton);
		buttonPanel.add(jLabel1);

		openButton.setText("Open");
		openButton.setEnabled(false);
		openButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				openButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(openButton);

		exportButton.setText("Share");
		exportButton.setEnabled(false);
		exportButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				exportButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(exportButton);

		renameButton.setText("Rename");
		renameButton.setEnabled(false);
		renameButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				renameButtonActionPerformed(evt);
			}
		});
		buttonPanel.add(renameButton);

		packageButton.setText("Package");
		packageButton.setEnabled(false);
		// Package and verify get their listeners in the constructor instead of here.
		buttonPanel.add(packageButton);

		verifyButton.setText("Verify");
		verifyButton.setEnabled(false);
		buttonPanel.add(verifyButton);

		jPanel4.add(buttonPanel, BorderLayout.NORTH);

		add(jPanel4, BorderLayout.EAST);

		jPanel1.setLayout(new BorderLayout());

		locationText.setEditable(false);
		// Yellow text on black, and read-only, since the location changes only through the tree or
		// the database listener.
		locationText.setBackground(new Color(0, 0, 0));
		locationText.setForeground(new Color(255, 255, 102));
		jPanel1.add(locationText, BorderLayout.PAGE_END);

		add(jPanel1, BorderLayout.PAGE_END);

		splitPane.setDividerLocation(200);
		splitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
		splitPane.setTopComponent(scrollPanel);

		add(splitPane, BorderLayout.CENTER);
	}

	/**
	 * Starts the share job unless one is running: it asks for a target folder and exports each
	 * selected project into it in turn.
	 */
	private void exportButtonActionPerformed(ActionEvent evt)
	{
		if (exportThread == null || !exportThread.isAlive())
		{
			exportThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					toggleButtons(false);
					try
					{
						if (exportChooser.showSaveDialog(LayoutHelper.getMainFrame()) == JFileChooser.APPROVE_OPTION)
						{
							LayoutHelper.setProcessing(true, Language.getTranslatedText("ArenaData", "export_object"));
							File exportFolder = exportChooser.getSelectedFile();
							List<DBProject> projects = DBManager.getAvailableProjects();
							int[] selectedRows = resultsTable.getSelectedRows();
							boolean result = true;
							// Stops at the first project whose export returns false; result then
							// stays false and no completion message is shown.
							for (int i = 0; i < selectedRows.length; i++)
							{
								result = DBManager.exportProject(projects.get(resultsTable.convertRowIndexToModel(selectedRows[i])), exportFolder.toPath());
								if (!result)
								{
									break;
								}
							}
							LayoutHelper.setProcessing(false, Language.getTranslatedText("ArenaData", "export_object"));
							if (result)
							{
								JOptionPane.showMessageDialog(LayoutHelper.getMainFrame(), Language.getTranslatedText("ArenaData", "complete"), Language.getTranslatedText("ArenaData", "export_object"), JOptionPane.INFORMATION_MESSAGE);
							}
						}
					}
					finally
					{
						// Also clears the processing state if the dialog is cancelled or an export
						// throws, and restores the buttons in every case.
						LayoutHelper.setProcessing(false, Language.getTranslatedText("ArenaData", "export_object"));
						toggleButtons(true);
					}
				}
			});
			exportThread.start();
		}

	}

	/**
	 * After confirmation, removes every selected row and then reloads the list.
	 */
	private void deleteButtonActionPerformed(ActionEvent evt)
	{
		if (JOptionPane.showConfirmDialog(LayoutHelper.getMainFrame(), Language.getTranslatedText("ArenaData", "delete_projects") + "\n" + Language.getTranslatedText("ArenaData", "sure") + " ", Language.getTranslatedText("ArenaData", "warning"), JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE) == JOptionPane.OK_OPTION)
		{
			List<DBProject> projects = DBManager.getAvailableProjects();
			int[] selectedRows = resultsTable.getSelectedRows();
			for (int i = 0; i < selectedRows.length; i++)
			{
				if (Api.isPointServer())
				{
					// rows hold the file name and its folder relative to the database location
					int modelRow = resultsTable.convertRowIndexToModel(selectedRows[i]);
					String name = (String) resultsTable.getModel().getValueAt(modelRow, 0);
					String folderLink = (String) resultsTable.getModel().getValueAt(modelRow, 1);
					// Rebuilds the path from the row, e.g. location C:\db, folder /models and name
					// x.vpc give C:\db/models/x.vpc.
					File f = new File(new File(DBManager.getLocation()).getAbsolutePath() + folderLink, name);
					File folder = f.getParentFile();
					f.delete();
					// File.delete does not remove a folder that still has entries, so the folder
					// goes only once it is left empty.
					folder.delete();
				}
				else
				{
					// Each view row is converted to a model index, which must match the project's
					// position in the list fetched above.
					DBManager.deleteProject(projects.get(resultsTable.convertRowIndexToModel(selectedRows[i])));
				}
			}
			getEntries();
		}
	}

	/**
	 * Disabling turns off every action button while a job runs; enabling goes through
	 * setButtonStates so only the buttons valid for the current selection and manager come back.
	 */
	private void toggleButtons(boolean toggle)
	{
		importButton.setEnabled(toggle);
		exportButton.setEnabled(toggle);
		deleteButton.setEnabled(toggle);
		openButton.setEnabled(toggle);
		verifyButton.setEnabled(toggle);
		renameButton.setEnabled(toggle);
		packageButton.setEnabled(toggle);
		if (toggle)
		{
			setButtonStates();
		}
	}

	/**
	 * Starts the add job unless one is running: it asks for a file, brings it in, then always
	 * reloads the list and restores the buttons in finally.
	 */
	private void importButtonActionPerformed(ActionEvent evt)
	{
		if (exportThread == null || !exportThread.isAlive())
		{
			exportThread = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					toggleButtons(false);
					try
					{
						if (importChooser.showOpenDialog(LayoutHelper.getMainFrame()) == JFileChooser.APPROVE_OPTION)
						{
							LayoutHelper.setProcessing(true, Language.getTranslatedText("ArenaData", "import_object"));
							File importFile = importChooser.getSelectedFile();
							if (Api.isPointServer())
							{
								// In point server mode a second dialog, opening at the database
								// location, picks or names the folder that receives the .vpc file;
								// the folder is created if missing.
								exportChooser.setCurrentDirectory(new File(DBManager.getLocation()));
								if (exportChooser.showSaveDialog(LayoutHelper.getMainFrame()) == JFileChooser.APPROVE_OPTION)
								{
									File modelFolder = exportChooser.getSelectedFile();
									if (!modelFolder.exists())
									{
										modelFolder.mkdirs();
									}
									if (modelFolder.exists() && importFile.getAbsolutePath().toLowerCase().endsWith(".vpc"))
									{
										try
										{
											// The third argument is false, so the copy does not
											// keep the source file's modification date.
											FileUtils.copyFileToDirectory(importFile, modelFolder, false);
										}
										catch (Exception e)
										{
											e.printStackTrace();
											// The failure is shown in place of the completion
											// message; finally still reloads the list.
											JOptionPane.showMessageDialog(LayoutHelper.getMainFrame(), e.toString(), Language.getTranslatedText("ArenaData", "import_object"), JOptionPane.ERROR_MESSAGE);
											return;
										}
									}
								}
							}
							else
							{
								DBManager.importProject(importFile.toPath());
							}
							LayoutHelper.setProcessing(false, Language.getTranslatedText("ArenaData", "import_object"));
							JOptionPane.showMessageDialog(LayoutHelper.getMainFrame(), Language.getTranslatedText("ArenaData", "complete"), Language.getTranslatedText("ArenaData", "import_object"), JOptionPane.INFORMATION_MESSAGE);
						}
					}
					finally
					{
						LayoutHelper.setProcessing(false, Language.getTranslatedText("ArenaData", "import_object"));
						getEntries();

						toggleButtons(true);
					}
				}
			});
			exportThread.start();
		}
	}

	private void openButtonActionPerformed(ActionEvent evt)
	{
		openSelectedProject();
	}

	/**
	 * Opens only the first selected project, through the same row to project index mapping as the
	 * other actions.
	 */
	private void openSelectedProject()
	{
		if (resultsTable.getSelectedRowCount() > 0)
		{
			List<DBProject> projects = DBManager.getAvailableProjects();
			DBManager.openProject(context, projects.get(resultsTable.convertRowIndexToModel(resultsTable.getSelectedRow())));
		}
	}

	private void filterTextKeyReleased(KeyEvent evt)
	{
		RowFilter<MyTableModel, Object> rf = null;
		//If current expression doesn't parse, don't update.
		try
		{
			// Case-insensitive match of the typed text as a regular expression; a row is kept if
			// any listed column matches.
			rf = RowFilter.regexFilter("(?i)" + filterText.getText(), 0, 1, 2, 3);
		}
		catch (PatternSyntaxException e)
		{
			return;
		}
		sorter.setRowFilter(rf);
	}

	/**
	 * Every cell is read-only, so a double click on a row reaches the open handler instead of
	 * starting an edit.
	 */
	private class MyTableModel extends DefaultTableModel
	{
		public MyTableModel(Object[][] data, Object[] columnNames)
		{
			super(data, columnNames);
		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			return false;
		}
	}

	/**
	 * Shows a date column value as a date in the default locale style.
	 */
	private class DateRenderer extends DefaultTableCellRenderer
	{
		DateFormat formatter;

		public DateRenderer()
		{
		}

		@Override
		public void setValue(Object value)
		{
			if (formatter == null)
			{
				// Created on first use and reused for later cells; DateFormat.format accepts the
				// Long millisecond values stored by getEntries.
				formatter = DateFormat.getDateInstance();
			}
			// An empty cell shows as blank text instead of being formatted.
			setText((value == null) ? "" : formatter.format(value));
		}
	}

	private void renameButtonActionPerformed(ActionEvent evt)
	{
		if (resultsTable.getSelectedRowCount() > 0)
		{
			List<DBProject> projects = DBManager.getAvailableProjects();
			DBProject project = projects.get(resultsTable.convertRowIndexToModel(resultsTable.getSelectedRow()));
			String val = JOptionPane.showInputDialog(LayoutHelper.getMainFrame(), Language.getTranslatedText("ArenaData", "name") + ":", project.getName());
			// A cancelled dialog gives null and an empty entry is ignored, so only a non-empty new
			// name renames the project.
			if (val != null && !val.isEmpty())
			{
				DBManager.renameProject(project, val);
				getEntries();
			}
		}
	}

	/**
	 * Shows a modal dialog with a user panel on the event thread; setVisible(true) blocks until OK
	 * hides it, then the entered user name is passed to the server and the list is reloaded.
	 */
	private void verifyUser()
	{
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				final UserPanel up = new UserPanel();
				final JDialog dialog = new JDialog((JFrame) LayoutHelper.getMainFrame());
				dialog.getContentPane().add(up);
				dialog.setAlwaysOnTop(true);
				dialog.setModal(true);
				dialog.setTitle(Language.getTranslatedText("ArenaData", "name"));
				up.addOKButtonListener(new ActionListener()
				{
					@Override
					public void actionPerformed(ActionEvent e)
					{
						dialog.setVisible(false);
					}
				});
				dialog.setSize(400, 100);
				dialog.setLocationRelativeTo((JFrame) LayoutHelper.getMainFrame());
				dialog.setVisible(true);
				PointServer.setUserName(up.getUserName());
				getEntries();
			}
		});
	}
    private JPanel buttonPanel;
    private JButton deleteButton;
    private JButton exportButton;
    private JLabel filterLabel;
    private JTextField filterText;
    private JButton importButton;
    private JLabel jLabel1;
    private JPanel jPanel1;
    private JPanel jPanel2;
    private JPanel jPanel3;
    private JPanel jPanel4;
    private JTextField locationText;
    private JButton openButton;
	private JButton packageButton;
    private JButton renameButton;
    private JScrollPane scrollPanel;
    private JSplitPane splitPane;
    private JButton verifyButton;
}
