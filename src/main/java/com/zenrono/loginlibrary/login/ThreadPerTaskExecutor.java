package com.zenrono.loginlibrary.login;

import java.util.concurrent.Executor;

/**
 * Runs each task on a new thread (for AsyncTask.executeOnExecutor).
 */
public class ThreadPerTaskExecutor implements Executor {
	public void execute(Runnable r) {
		new Thread(r).start();
	}
}
