package com.selvevio.taskExecutorService;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The program's shared executor: scheduled (periodic and delayed) tasks run on a small pool of
 * daemon threads, and long running background tasks (watchers, history readers) each get their
 * own thread from a cached pool, so they never hold up the scheduled ones. Shut down at exit.
 */
public class NmpThreadExecutorService extends ScheduledThreadPoolExecutor {

	/**
	 * A ScheduledThreadPoolExecutor never grows past its core size, so a scheduled task that
	 * blocks holds one of only four threads.
	 */
	private static final int SCHEDULER_THREADS = 4;
	private static NmpThreadExecutorService instance = null;

	private final ExecutorService backgroundTasks;

	private NmpThreadExecutorService() {
		super(SCHEDULER_THREADS, daemonThreads("nmp-scheduled-"));
		// Cancelled delayed tasks leave the queue at once instead of staying until their delay
		// runs out.
		setRemoveOnCancelPolicy(true);
		// There is no bound on the number of background threads. Idle ones end after a minute.
		backgroundTasks = Executors.newCachedThreadPool(daemonThreads("nmp-background-"));
	}

	private static ThreadFactory daemonThreads(final String prefix) {
		final AtomicInteger counter = new AtomicInteger();
		return r -> {
			Thread t = new Thread(r, prefix + counter.incrementAndGet());
			// Daemon threads don't keep the JVM alive at exit.
			t.setDaemon(true);
			return t;
		};
	}

	public static synchronized NmpThreadExecutorService getNmpThreadExecutorService() {
		// After a shutdown a new instance is made, so a reference kept from before may point to a
		// stopped executor.
		if (instance == null || instance.isShutdown()) {
			instance = new NmpThreadExecutorService();
		}
		return instance;
	}

	/** Runs a (long running) task on its own background thread. */
	public void executeSingleBackgroundTask(Runnable task) {
		backgroundTasks.execute(task);
	}

	/** Stops the scheduled and the background tasks. */
	@Override
	public List<Runnable> shutdownNow() {
		// Only shutdownNow stops the background pool. shutdown() stops the scheduled pool alone.
		List<Runnable> pending = super.shutdownNow();
		pending.addAll(backgroundTasks.shutdownNow());
		return pending;
	}
}
