/*
 * Gathers server diagnostics from JMX and OpenEJB: thread-pool counters of the EJB service pool,
 * stack traces of threads whose names contain "ejb", heap pool usage, Derby MBean attributes, disk
 * space and replication state. A lazily created single instance owns a java.util.logging logger
 * bound to server.log in the server log directory. generate_debug_info builds one summary and
 * records it through that logger, while generate_server_status writes a separate timestamped file.
 * The string-returning getters turn failures into error text instead of throwing, so a summary is
 * still produced when one source fails.
 */
package com.selvevio.client_server.server;

import com.selvevio.client_server.server.launcher.Utils;
import com.selvevio.client_server.server.replication.Replication;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.lang.management.ManagementFactory;
import java.lang.management.MemoryPoolMXBean;
import java.lang.management.MemoryType;
import java.lang.management.ThreadInfo;
import java.lang.management.ThreadMXBean;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.ObjectInstance;

import org.apache.openejb.loader.SystemInstance;
import org.apache.openejb.server.ServicePool;

public class ServerInfo {
	
	/**
	 * Named logger used by the single instance. The constructor attaches its file handler once,
	 * when that instance is created.
	 */
	private Logger logger = Logger.getLogger("ServerInfo");
	private static ServerInfo serverInfo = null;

	private ServerInfo()
	{
		try 
		{
			// Logs to server.log with a limit of 1048576 bytes, one file in the rotation, and
			// append enabled, so a restart adds to the existing file. Turning off parent handlers
			// keeps these records out of the root logger's handlers, such as the console.
			FileHandler fh = 
				new FileHandler(ServerSettings.getServerSettingsInstance().serverLogDirPath + "/server.log", 1048576, 1, true);
			logger.setUseParentHandlers(false);
			logger.addHandler(fh);
			SimpleFormatter formatter = new SimpleFormatter();
			fh.setFormatter(formatter);
		} 
		catch (Exception e) 
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * The first call creates the instance, and that is when the server.log handler is opened;
	 * later calls return the same object.
	 */
	public static ServerInfo getServerInfoInstance()
	{
		if(serverInfo == null)
		{
			serverInfo = new ServerInfo();
		}
		return serverInfo;
	}
	
	public void generate_server_status(boolean onRequest)
	{
		try {
			DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
			Date date = new Date();
			// Names are precise only to the second, so two snapshots in the same second with the
			// same flag append to one file.
			String timeStamp = (onRequest ? "ON_REQUEST_"+ dateFormat.format(date) : dateFormat.format(date));
			BufferedWriter bw = new BufferedWriter(new FileWriter(ServerSettings.getServerSettingsInstance().serverLogDirPath + "/server_status_"+timeStamp+".log", true));
			bw.write("===== EJBD THREAD POOL INFO ========");
			bw.newLine();bw.newLine();
			String ejbdPoolInfo = getEjbdThreadPoolInfo();
			bw.write(ejbdPoolInfo);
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
	
	public void generate_debug_info()
	{
		DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
		Date date = new Date();
		// Lines in order: the timestamp, the pool counters, the heap pools joined on one line, the
		// data and installation disk space, then the replication mode. The mode falls back to 0
		// when there is no replication controller.
		String info = dateFormat.format(date)+"\n";
		info += getEjbdThreadPoolInfo() + "\n";
		info += getNmpsMemoryInfo(true) + "\n";
		String folderInfo = Utils.checkDiskSpace(); 
		String installFolderInfo = Utils.checkInstallationFolderDiskSpace();
		info+= "Data Folder: " + folderInfo + "\n" + "Installation Folder: " + installFolderInfo + "\n";
		int replicationMode = (Replication.getReplicationController() != null) ? Replication.getReplicationController().getReplicationMode(): 0;
		info+= "Replication mode: "+replicationMode+"\n";
		// The four extra flags are written only for mode 2. The controller is checked for null
		// again because it is fetched anew on each access.
		if(Replication.getReplicationController() != null && replicationMode == 2)
		{
			info+= "ReadyToInit: "+Replication.getReplicationController().readyToInit+"\n";
			info+= "RemoteStatus: "+Replication.getReplicationController().remoteStatus+"\n";
			info+= "WaitingForRemote: "+Replication.getReplicationController().waitingForRemoteServer+"\n";
			info+= "ReplicationTest: "+Replication.getReplicationController().replicationTest+"\n\n";
		}
		
		// The whole summary is written as one INFO record, formatted by SimpleFormatter with its
		// time and source header.
		logger.info(info);
	}
	
	public String getEjbdThreadPoolInfo()
	{
		try 
		{
		ServicePool s = SystemInstance.get().getComponent(org.apache.openejb.server.ServicePool.class);

		ThreadPoolExecutor threadPool = s.getThreadPool();
		
		BlockingQueue<Runnable> threadQueue = threadPool.getQueue();			

		String info = "QueueSize: " + threadQueue.size() + 
		", ActiveCount: " + threadPool.getActiveCount() +
		", CorePoolSize: " + threadPool.getCorePoolSize() +
		", PoolSize: " + threadPool.getPoolSize()+							
		", CompletedTaskCount: " + threadPool.getCompletedTaskCount() +
		", LargestPoolSize: " + threadPool.getLargestPoolSize() +
		", TaskCount: " + threadPool.getTaskCount();
		
		return info;
		}
		catch(Exception ex)
		{
			// Returned instead of thrown, so generate_debug_info and generate_server_status still
			// get a line for this section.
			return "EjbdThreadPoolInfoError: " + ex.getMessage();
		}
	}	
	
	public String getDerbyDbInfo()
	{
		try 
		{
			String derbyDbInfo = "";
			MBeanServer mbs = ManagementFactory.getPlatformMBeanServer();
			// A null name and a null query match every registered MBean. Only domains starting
			// with org.apache.derby are kept, so the result is an empty string when Derby
			// registers none.
			Set<ObjectInstance> mbeans = mbs.queryMBeans(null, null);
			for (ObjectInstance aMbean : mbeans) 
			{
				String domainName = aMbean.getObjectName().getDomain();
        if(domainName.startsWith("org.apache.derby"))
        {
        	MBeanInfo mBeanInfo = mbs.getMBeanInfo(aMbean.getObjectName());		    	
        	for(MBeanAttributeInfo attributeInfo : mBeanInfo.getAttributes() )
        	{
        		try {
        			// Each attribute is read on its own, so one unreadable attribute is skipped
        			// without losing the rest. Each readable one becomes a "name : value, " line.
        			Object vl = mbs.getAttribute(aMbean.getObjectName(), attributeInfo.getName());
        			derbyDbInfo += attributeInfo.getName() + " : " + vl + ", \n";
        		}
        		catch(Exception ex)
        		{
        		}
        	}
        }
			}

			return derbyDbInfo;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return "getDerbyDbInfo: " + e.getMessage();
		}		
	}
	
	// Writes stack traces of EJB-related threads only
	private void getThreadDump(BufferedWriter bw) 
	{
		try {
			ThreadMXBean threadMXBean = ManagementFactory.getThreadMXBean();
			
			// Asks for at most 100 frames per thread. Entries for threads that ended after
			// getAllThreadIds are null and are skipped below.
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
	
	public String getNmpsMemoryInfo(boolean oneLine)
	{
		try 
		{
			List<MemoryPoolMXBean> pools = ManagementFactory.getMemoryPoolMXBeans();

			String memInfo = "";
			for (MemoryPoolMXBean mpBean: pools)
			{				
				// Only heap pools are listed. With oneLine true, entries are joined by ", " and
				// the separator after the last entry remains, e.g. "A : usage, B : usage, ".
				if(mpBean.getType() == MemoryType.HEAP)
				{
					memInfo += mpBean.getName() + " : " + mpBean.getUsage() + ", " + (oneLine ? "" : "\n");				
				}

			}
			return memInfo;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return "getNmpsMemoryInfo: " + e.getMessage();
		}
	}	

}
