/*
 * Runs approval tasks asynchronously on one shared cached thread pool named hire, which is created
 * when the class is first initialized.
 */
package kd.tsc.tspr.business.domain.hire.thread;

import kd.bos.threads.ThreadPool;
import kd.bos.threads.ThreadPools;

public class HireThreadPoolHelper {
	private static ThreadPool hireThreadPool = ThreadPools.newCachedThreadPool("hire", "tspr");

	public static void runApprovalTask(Runnable task) {
		// Hands the task to the pool and returns without waiting for it to run.
		hireThreadPool.execute(task);
	}
}
