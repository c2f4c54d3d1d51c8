// Stand-in for the host application's LongRunningProcesses: runs each job on a new thread.
package com.belteza.api.ui.helpers;

/**
 * Stand-in for the host's job runner.
 */
public class LongRunningProcesses {
	/** Runs the job on a new thread */
	public static void submitLongRunningProcess(LongRunningProcess process) {
		new Thread(process, "long-running").start();
	}
}
