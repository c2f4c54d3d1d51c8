// Stand-in for the host application's LongRunningProcess: a job run off the event thread.
package com.belteza.api.ui.helpers;

/**
 * Stand-in for the host's long-running job.
 */
public abstract class LongRunningProcess implements Runnable {
	/** Set when the job is to stop */
	protected boolean abort;
}
