// Stand-in for the host application's HistoryTracker: the undo and redo stacks of Edit > Undo/Redo.
package com.belteza.api.history;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Stand-in for the host's history: Undo processes the last step and keeps its reverse for Redo.
 */
public class HistoryTracker {
	private static final Deque<ObjectHistoryInterface> undo = new ArrayDeque<ObjectHistoryInterface>();
	private static final Deque<ObjectHistoryInterface> redo = new ArrayDeque<ObjectHistoryInterface>();

	/** Adds a step to undo */
	public static synchronized void addToHistory(ObjectHistoryInterface step) {
		undo.push(step);
		redo.clear();
	}

	/** Undoes the last step */
	public static synchronized void undo() {
		if (!undo.isEmpty()) {
			redo.push(undo.pop().process());
		}
	}

	/** Redoes the last undone step */
	public static synchronized void redo() {
		if (!redo.isEmpty()) {
			undo.push(redo.pop().process());
		}
	}
}
