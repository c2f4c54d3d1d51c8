// Stand-in for the host application's LogHelper: prints errors.
package com.belteza.api.ui.helpers;

/**
 * Stand-in for the host's log.
 */
public class LogHelper {
	/** Prints the error's stack */
	public static void logError(Class<?> source, StackTraceElement[] stack) {
		System.err.println("Error in " + source.getName());
		for (StackTraceElement element : stack) {
			System.err.println("\tat " + element);
		}
	}
}
