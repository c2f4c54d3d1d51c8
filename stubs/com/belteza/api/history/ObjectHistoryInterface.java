// Stand-in for the host application's ObjectHistoryInterface: one undoable step.
package com.belteza.api.history;

/**
 * Stand-in for the host's history step.
 */
public interface ObjectHistoryInterface {
	/** Frees what the step holds */
	void cleanup();

	/** Does the step and returns its reverse */
	ObjectHistoryInterface process();

	/** Returns the object the step works on */
	Object getRawObject();
}
