/*
 * Runs any AsyncTask on the shared thread pool, so tasks started through it may run in parallel.
 */
package com.renralia.joshige.baktn.task;

import android.os.AsyncTask;

/**
 * 非同期タスクの優先度を統一して実行するためのクラス
 *
 */
public class TaskExecutor {
	@SafeVarargs
	public static <Param, Progress, Result> void execute(final AsyncTask<Param, Progress, Result> asyncTask, final Param... params) {
		asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
	}
}
