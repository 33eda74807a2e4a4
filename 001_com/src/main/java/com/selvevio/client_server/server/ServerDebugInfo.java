/*
 * Writes a diagnostic snapshot of the server to a timestamped file in the server log directory.
 * The snapshot holds the counters of the OpenEJB service pool's thread executor, then the stack
 * traces of threads whose names contain "ejb". generate_server_status opens the file and passes
 * the same writer to the two private helpers in turn, then flushes and closes it. Failures go to
 * the debug log rather than being thrown.
 */
package com.selvevio.client_server.server;

import com.selvevio.log.NmpLogManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;

import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.server.ServicePool;

public class ServerDebugInfo {

	public void generate_server_status(boolean onRequest)
	{
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			Date date = new Date();
			// The name is precise only to the second. Two calls in the same second with the same
			// flag therefore share one file, and because the FileWriter opens in append mode, the
			// second snapshot follows the first. On-request snapshots get an ON_REQUEST_ prefix,
			// which keeps them apart from the others.
			String timeStamp = (onRequest ? "ON_REQUEST_"+ dateFormat.format(date) : dateFormat.format(date));
			BufferedWriter bw = new BufferedWriter(new FileWriter(ServerSettings.getServerSettingsInstance().serverLogDirPath + "/NMP_SERVER_STATUS_"+timeStamp+".log", true));
			bw.write("===== EJBD THREAD POOL INFO ========");
			bw.newLine();bw.newLine();
			getEjbdThreadPoolInfo(bw);
			bw.newLine();bw.newLine();
			bw.write("===== THREAD DUMP ========");
			bw.newLine();bw.newLine();
			getThreadDump(bw);
			bw.flush();
			bw.close();

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}

	private void getEjbdThreadPoolInfo(BufferedWriter bw)
	{
		try 
		{
			// Looks up the ServicePool registered in OpenEJB's SystemInstance. If the lookup or
			// any counter call throws, the empty catch below drops the error, and the section
			// stays empty under its header.
			ServicePool s = SystemInstance.get().getComponent(org.apache.openejb.server.ServicePool.class);

			ThreadPoolExecutor threadPool = s.getThreadPool();

			BlockingQueue<Runnable> threadQueue = threadPool.getQueue();			

			bw.write("QueueSize: " + threadQueue.size() + 
					", ActiveCount: " + threadPool.getActiveCount() +
					", CorePoolSize: " + threadPool.getCorePoolSize() +
					", PoolSize: " + threadPool.getPoolSize()+							
					", CompletedTaskCount: " + threadPool.getCompletedTaskCount() +
					", LargestPoolSize: " + threadPool.getLargestPoolSize() +
					", TaskCount: " + threadPool.getTaskCount());
		}
		catch(Exception ex)
		{
		}
	}	

	// Writes stack traces of EJB-related threads only
	private void getThreadDump(BufferedWriter bw) 
	{
		try {
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			
			// Asks for at most 100 stack frames per thread. Threads that end between
			// getAllThreadIds and this call come back as null entries, which is why the loop
			// checks for null. The "ejb" name match is case-sensitive.
			ThreadInfo[] threadInfos = threadMXBean.getThreadInfo(threadMXBean.getAllThreadIds(), 100);

			for (ThreadInfo threadInfo : threadInfos) 
			{
				if(threadInfo != null && threadInfo.getThreadName().indexOf("ejb")!=-1)
				{
					StringBuilder dump = new StringBuilder();
					dump.append('\"');
					dump.append(threadInfo.getThreadName());
					dump.append("\" ");
					final Thread.State state = threadInfo.getThreadState();
					dump.append("\n   java.lang.Thread.State: ");
					dump.append(state);
					dump.append("\n   Lock Name: ");
					dump.append(threadInfo.getLockName());
					dump.append("\n   Lock Owner: ");
					dump.append(threadInfo.getLockOwnerId() + " : " + threadInfo.getLockOwnerName());


					final StackTraceElement[] stackTraceElements = threadInfo.getStackTrace();

					for (final StackTraceElement stackTraceElement : stackTraceElements) 
					{
						dump.append("\n        at ");
						dump.append(stackTraceElement);
					}
					dump.append("\n\n");
					bw.write(dump.toString());
				}
			}


		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
}
