package com.selvevio.taskExecutorService;

import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread pool whose running tasks can be killed: shutdownNow interrupts every thread that is
 * running a task at that moment (also those started after the workers were last checked) and
 * closes their blocking network calls by the interrupt, so a scan can be stopped at once.
 */
public class KillableThreadPoolExecutor extends ThreadPoolExecutor {

	/**
	 * A concurrent set, because workers add and remove themselves while shutdownNow walks it.
	 */
	private final Set<Thread> running = ConcurrentHashMap.newKeySet();

	public KillableThreadPoolExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit,
			BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	@Override
	protected void beforeExecute(Thread t, Runnable r) {
		// Registered before the task starts, so a shutdownNow from this point on reaches the
		// thread.
		running.add(t);
		super.beforeExecute(t, r);
	}

	@Override
	protected void afterExecute(Runnable r, Throwable t) {
		super.afterExecute(r, t);
		// afterExecute runs on the worker itself, so currentThread is the thread added in
		// beforeExecute. The parameter t here is the task's Throwable.
		running.remove(Thread.currentThread());
	}

	@Override
	public List<Runnable> shutdownNow() {
		List<Runnable> pending = super.shutdownNow();
		// A thread whose task is just ending may still be in the set and gets an interrupt it no
		// longer needs.
		for (Thread t : running) {
			t.interrupt();
		}
		return pending;
	}
}
