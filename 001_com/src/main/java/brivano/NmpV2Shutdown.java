/*
 * Shuts the application down in one fixed sequence and then ends the JVM with status 0. The
 * sequence disposes cached images, stops the thread executor and device timer, saves the device
 * list and stops LMMP. In client mode it then logs out and closes the database pool. After that it
 * saves the UDP function map, preferences, services and scheduled tasks, and stops timers,
 * listeners, sockets and the scheduler. The nmpClientMode and nmpServerMode flags on the shared
 * ApplicationLogic instance decide which steps run, and every save has to complete before the
 * final System.exit.
 */
package brivano;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.device.fisecFm100.AutoMeasurementHandler;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceOperationLogic.SelvevioUdpFunctionMap;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.ImageCache;
import com.selvevio.lmmpProcessor.Lmmp;
import com.selvevio.log.NmpLogManager;
import com.selvevio.network.EmailDelivery;
import com.selvevio.network.SnmpTrapReceiver;
import com.selvevio.network.UdpDatagramOperations;
import com.selvevio.taskExecutorService.NmpThreadExecutorService;
import com.selvevio.tools.energyManager.EnergyManager;
import com.selvevio.tools.scheduler.Scheduler;
import com.selvevio.tools.services.ServicesLogicHandler;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;

public class NmpV2Shutdown {

    /**
     * Reaching the end calls System.exit(0), so control never returns to the caller. An unchecked
     * exception from any earlier step skips the steps after it, including the exit.
     */
    public void stopNmp(){

    	ImageCache.getImageCache().disposeAll();

        NmpThreadExecutorService.getNmpThreadExecutorService().shutdownNow();

        //Stop timer
        GuiActions.getGuiActionsInstance().stopDevicesTimer();

        ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

        //Save devices list
        DevicesList.getDevicesListInstance().saveDevicesList(null);

        //Stop LMMP
        Lmmp.lmmpInstance().destroyLmmp();

        //Close database connection (logout, close connection, close pool)
        if(al.nmpClientMode){
            // Logout and closing the commander run only while connectionStatus is true. The
            // notification timer and the connection pool are stopped in client mode either way.
            if(ClientCommands.getClientCommands().connectionStatus){ 
                ClientLoginManager.getInstance().logoutUser();
                ClientCommands.getClientCommands().closeClientComander();
            }
            
            ClientLoginManager.getInstance().stopActiveNotificationTimer();
            
            DbConnector.getDbConnectorInstance().stopConnectionPool();
            DbConnector.getDbConnectorInstance().closeConnections();
        }

        //save function maps
        if (SelvevioUdpFunctionMap.getSelvevioUdpFunctionMapInstance().pmMap.size() != 0) {
			// Write failures are ignored so the remaining shutdown steps still run.
			try {
				FileOutputStream fos = new FileOutputStream(al.getAppDataPath()+"/msfm.dat");
				ObjectOutputStream oos = new ObjectOutputStream(fos);
				// The whole function-map singleton is serialized, not only pmMap.
				oos.writeObject(SelvevioUdpFunctionMap.getSelvevioUdpFunctionMapInstance());
				oos.close();
				fos.close();
			} catch (Exception e1) {
			}
		}

        //save preferences
        al.saveApplicationConfigData();

        //stop email manager
        EmailDelivery.getEmailDelivery(true).stopEmailDeliveryTimer();
        EnergyManager.getEnergyManager().stopEnergyManagerTimer();
        
        // The null check shows this lookup can return no receiver, and only an existing one is
        // stopped.
        SnmpTrapReceiver trapReceiver = SnmpTrapReceiver.getTrapReceiverInstance(false);
		if(trapReceiver!=null)
			trapReceiver.stopSnmpTrapListener();

        UdpDatagramOperations.closeDiscoverySockets();
        UdpDatagramOperations.closeRingErrorFrameSocket();
        UdpDatagramOperations.stopSwitchBootPThread();

        //finalize
        if (!al.nmpClientMode) {
            DevicesList.getDevicesListInstance().logoutG6Devices();
        }
        // Planned tasks are stopped before the scheduler list is saved and the scheduler is
        // stopped.
        al.stopAllPlannedTasks();
        if (!al.nmpClientMode) {
        	 Scheduler.getScheduler().saveScheduledTaskList();
        }
        Scheduler.stopScheduler();
        EventManager.getEventManager().unregisterAllRecipients();
        
        GuiDisplay.disposeDisplayInstance();

        // The auto-measurement handler is shut down only in server mode.
        if (al.nmpServerMode) {
            AutoMeasurementHandler.getInstance().shutdown();
        }
        
        ServicesLogicHandler.getInstance().saveServices(null);

        // The log manager is shut down last, after every step that may log.
        NmpLogManager.getLogManager().shutdown();
        
        System.exit(0);
    }
}
