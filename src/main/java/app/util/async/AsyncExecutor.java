package app.util.async;

import android.os.AsyncTask;

public class AsyncExecutor {
	/**
	 * Execute an async task on the thread pool executor
	 * @param target The target async task
	 * @param parameters The parameters passed to the task
	 */
	public static <Params, Progress, Result> void execute(AsyncTask<Params, Progress, Result> target, Params... parameters) {
		// Runs tasks in parallel on the shared pool rather than on AsyncTask's serial default
		// executor.
		target.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, parameters);
	}
}
