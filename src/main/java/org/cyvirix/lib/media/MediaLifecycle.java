/*
 * A static reference count guards one single-thread executor. The first start creates it,
 * getExecutor hands it to loaders, and the last stop shuts it down.
 */
package org.cyvirix.lib.media;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the thread that loads media alive while a screen showing media is: each start is paired
 * with a stop, and the last stop ends the thread and drops the loads still waiting.
 */
public class MediaLifecycle {
	private static int count;
	private static ExecutorService executor;

	public static synchronized void start() {
		if (count++ == 0) {
			executor = Executors.newSingleThreadExecutor();
		}
	}

	public static synchronized void stop() {
		if (--count == 0) {
			// shutdownNow interrupts the running query; after that, getExecutor returns null until
			// the next start.
			executor.shutdownNow();
			executor = null;
		}
	}

	static synchronized ExecutorService getExecutor() {
		return executor;
	}
}
