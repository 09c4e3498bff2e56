/*
 * Runs Callable work on a background thread pool and delivers each result to a callback on the
 * main thread.
 */
package com.rendatec.imobs.core.asynctasks;

import android.os.Handler;
import android.os.Looper;

import com.rendatec.imobs.core.Log.Logger;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskRunner {

	private final Executor threadPoolExecutor;
	private final Handler handler;

	public TaskRunner() {

		// With an unbounded queue the pool stays at its five core threads, so extra tasks wait in
		// the queue rather than adding threads up to 128.
		threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.MINUTES, new LinkedBlockingQueue<Runnable>());
		handler = new Handler(Looper.getMainLooper());
	}

	public interface Callback<R> {
		void onComplete(R result);
	}

	// Method to execute a task and get the result in the callback
	public <R> void executeAsync(Callable<R> callable, Callback<R> callback) {
		threadPoolExecutor.execute(() -> runAndNotify(callable, callback));
	}

	private <R> void runAndNotify(Callable<R> callable, Callback<R> callback) {
		R result = null;
		try {
			result = callable.call();
		} catch (Exception ex) {
			ex.printStackTrace();
			Logger.error(ex);
		}
		final R finalResult = result;
		// The callback is posted to the main looper, so it may update the UI.
		handler.post(() -> callback.onComplete(finalResult));
	}
}
