package com.belteza.arenadata;

import com.belteza.api.data.DataObject;
import com.belteza.api.data.DataObjectHandlerInterface;
import com.belteza.api.data.management.DBNode;
import com.belteza.api.history.ObjectHistoryInterface;
import com.belteza.api.ui.helpers.LayoutHelper;

/**
 * Implementation of undo for removing DataObject
 * Contains logic to remove and add it to the database if needed
 */
public class RemoveUndo implements ObjectHistoryInterface {

	private final DBNode node;
	private final DataObjectHandlerInterface handler;
	private DataObject object;
	private final boolean remove;
	
	/**
	 * Constructer for the class with the objects wae featuring
	 * @param object The object to load
	 * @param node The node matching the object
	 * @param handler The object handler for that object
	 * @param remove Should we delete or add
	 */
	public RemoveUndo(DataObject object, DBNode node, DataObjectHandlerInterface handler, boolean remove){
		this.node = node;
		this.handler = handler;
		this.remove=remove;
		this.object = object;
	}

	@Override
	public void cleanup() {
		// DO NOTHING
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public ObjectHistoryInterface process() {
		// The remove flag selects the action, recreating the object from its node when true and
		// unloading it when false. The returned undo has the flag flipped so that it reverses this
		// step.
		if(!remove){
			handler.unload(object);
		}else{
			// The object is replaced with the new instance, so the reverse step unloads what was
			// actually created.
			object = handler.createObjectDBNode(node);
		}
		RemoveUndo redo = new RemoveUndo(object,node,handler,!remove);
		LayoutHelper.setProcessing(false,"");
		return redo;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getRawObject() {
		return object;
	}

}
