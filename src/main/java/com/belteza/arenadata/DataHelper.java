package com.belteza.arenadata;

import com.belteza.api.Api;
import com.belteza.api.Language;
import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.ui.helpers.LayoutHelper;
import com.belteza.api.ui.helpers.LocationHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 * Tracks data object handler services and adds a menu entry for each one, either directly on the
 * add menu or in a submenu named by its group.
 */
public class DataHelper {
	/** The bundle context to use */
	private final BundleContext context;

	/** A reference to the main project menu */
	private final JMenu addMenu;
	
	/** A reference to our data object handler tracker */
	private final ServiceTracker dataToolTracker;
	
	/** The menu mapping for removal of tools */
	private static final Map<DataObjectHandlerInterface, JMenuItem> menuMap = new HashMap<DataObjectHandlerInterface, JMenuItem>();
	
	/** Group submenus used */
	private final List<JMenu> groupMenus = new ArrayList<JMenu>();
	
	/**
	 * Creates an instance of the class with the given data
	 * @param contextIn The context to bind to
	 * @param addingMenu The menu to add to
	 * @param viewer The tree to add to
	 */
	public DataHelper(BundleContext contextIn,
			final JMenu addingMenu, final ProjectStorageManager viewer) {
		this.addMenu=addingMenu;
		this.context = contextIn;
		
		this.dataToolTracker = new ServiceTracker(context, DataObjectHandlerInterface.class.getName(), new ServiceTrackerCustomizer() {

			@Override
			public Object addingService(ServiceReference reference) {
				Object service = context.getService(reference);
				if(service instanceof DataObjectHandlerInterface){
					final DataObjectHandlerInterface tool = (DataObjectHandlerInterface)service;
					// In stand-alone mode only handlers that allow it get a menu entry, but the
					// tool is still returned, so the tracker keeps it for getToolFor and
					// getAllTools.
					if(!Api.isStandAlone() || tool.allowStandAlone()){
						if(tool.getGroupName()==null){
							JMenuItem item = generateMenuItem(tool);
							addMenu.add(item);
							sortMenu(addMenu,true);
							menuMap.put(tool, item);
						}else{
							// Handlers with the same group name share one submenu, and its icon is
							// taken from the last handler that gave a group icon.
							JMenu toolMenu = getMenu(tool.getGroupName());
							if(tool.getGroupIcon()!=null){
								toolMenu.setIcon(Api.resizeIcon(tool.getGroupIcon()));
							}
							toolMenu.add(generateMenuItem(tool));
							
							// Adding a submenu that is already on the add menu moves it rather
							// than duplicating it. Only the submenu is sorted here, not the add
							// menu.
							addMenu.add(toolMenu);
							sortMenu(toolMenu,false);
							menuMap.put(tool, toolMenu);
						}
					}
					context.ungetService(reference);
					return tool;
				}
				// Returning null tells the tracker not to track a service that is not a
				// DataObjectHandlerInterface.
				context.ungetService(reference);
				return null;
			}

			@Override
			public void modifiedService(ServiceReference reference, Object service) {
				// DO NOTHING
			}

			@Override
			public void removedService(ServiceReference reference, Object service) {
				// DO NOTHING
			}
		});
	}
	
	/**
	 * Returns the menu with the specified name, creates one if need be
	 * @param menuName The name to check for
	 * @return A reference to a menu
	 */
	private JMenu getMenu(String menuName){
		// Group names match exactly and are case-sensitive, so "Maps" and "maps" get separate
		// submenus.
		for(JMenu menu : groupMenus){
			if(menu.getText().equals(menuName)){
				return menu;
			}
		}
		JMenu menu = new JMenu(menuName);
		groupMenus.add(menu);
		return menu;
	}
	
	/**
	 * Quickly generates a menu item
	 * @param tool The tool to map it to
	 * @return The menu to use
	 */
	private JMenuItem generateMenuItem(final DataObjectHandlerInterface tool){
		JMenuItem item = new JMenuItem();
		item.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				tool.createObject(null, LocationHelper.getSavedPosition());
			}
		});		
		item.setIcon(Api.resizeIcon(tool.getIcon()));
		item.setText(tool.getName());
		return item;
	}
	
	/**
	 * Returns the tool that supports the given external data
	 * @param object The data object to match up
	 * @return The data object
	 */
	public DataObjectHandlerInterface getToolFor(DataObject object){
		// The tracker returns null rather than an empty array when it holds no services or has not
		// been opened.
		Object[] dataObjectHandlers = dataToolTracker.getServices();
		if (dataObjectHandlers == null) {
			return null;
		}
		// The first handler that supports the object wins, and the tracker gives no fixed order.
		for(Object tool : dataObjectHandlers){
			if(((DataObjectHandlerInterface) tool).supports(object)){
				return (DataObjectHandlerInterface) tool;
			}
		}
		
		return null;
	}
	
	/**
	 * Returns a list of all tools that support Data type objects
	 * @return The list
	 */
	public List<DataObjectHandlerInterface> getAllTools(){
		List<DataObjectHandlerInterface> allTools = new ArrayList<DataObjectHandlerInterface>();
		// Any failure is printed, and the tools gathered so far are returned, so callers get an
		// empty or partial list instead of an exception.
		try{
			Object[] dataObjectHandlers = dataToolTracker.getServices();
			if (dataObjectHandlers != null) {
				for(Object tool : dataObjectHandlers){
					allTools.add((DataObjectHandlerInterface) tool);
				}
			}	
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return allTools;
	}
	
	/**
	 * Opens the data handler service
	 */
	public void open(){
		dataToolTracker.open();
	}
	
	/**
	 * Closes the data handler servers
	 */
	public void close(){
		if(dataToolTracker!=null){
			dataToolTracker.close();
		}
	}
	
	/**
	 * Unloads data object
	 * @param object The object to unload
	 */
	public void unLoad(DataObject object){
		// Only the first handler that supports the object unloads it.
		for(DataObjectHandlerInterface tool : getAllTools()){
			if(tool.supports(object)){
				tool.unload(object);
				break;
			}
		}
	}
	
	/**
	 * Sorts the given menu item by name
	 * @param menu The menu to sort
	 * @param folder If its the main folder menu, keep that on top
	 */
	private void sortMenu(JMenu menu, boolean folder){
		// The menu is emptied and refilled in sorted order, and components that are not
		// JMenuItems, such as separators, are not added back.
		Component[] menuItems = LayoutHelper.sortMenuItems(menu);
		menu.removeAll();
		if(folder){
			// The first item whose text contains the translated folder label is matched
			// case-insensitively and placed on top. Items without that label follow.
			for(Component item : menuItems){
				if(item instanceof JMenuItem && ((JMenuItem)item).getText().toLowerCase().contains(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME,"folder_menu").toLowerCase())){
					menu.add((JMenuItem)item);
					break;
				}
			}	
			
			for(Component item : menuItems){
				if(item instanceof JMenuItem && !((JMenuItem)item).getText().toLowerCase().contains(Language.getTranslatedText(Activator.LANGUAGE_FILE_NAME,"folder_menu").toLowerCase())){
					menu.add((JMenuItem)item);
				}
			}	
		}else{
			for(Component item : menuItems){
				if(item instanceof JMenuItem){
					menu.add((JMenuItem)item);
				}
			}	
		}
	}
}
