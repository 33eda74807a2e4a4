/*
 * Answers the replication partner's remote calls. Some calls report the local replication state
 * and the version, database password, FTP port and FTP credentials the partner needs. One call
 * takes numeric command codes and advances the local Replication controller through the
 * master/slave sync handshake. State comes from the flags on
 * Replication.getReplicationController(): replicationTest, waitingForRemoteServer and readyToInit.
 * Every method catches Exception, logs its message to the server replication logger and returns a
 * fallback (false, -1, an empty string, 4001 or the default user string) instead of throwing to
 * the remote caller.
 */
package com.selvevio.client_server.server.replication;

import com.selvevio.ReleaseInfo;
import com.selvevio.client_server.server.ServerSettings;
import com.selvevio.client_server.server.launcher.DerbyDb;
import com.selvevio.log.NmpLogManager;

import javax.ejb.Remote;
import javax.ejb.Stateless;

@Remote
@Stateless
public class ReplicationCommandsBean implements ReplicationCommands {

    @Override
    public boolean areYouReadyToReInitReplication() {
        // This is true only when a controller exists, the "replication" property equals "enable"
        // (missing means "disable"), replicationTest is false and waitingForRemoteServer is true.
        // For example, enabled, untested and waiting gives true, while any exception leaves it
        // false.
        boolean isAlive = false;
        try{
            if(Replication.getReplicationController()!=null){
                ServerSettings configuration = ServerSettings.getServerSettingsInstance();
                boolean replicationEnabled = configuration.getConfiguration().getProperty("replication", "disable").equals("enable");
                isAlive = replicationEnabled && !Replication.getReplicationController().replicationTest && Replication.getReplicationController().waitingForRemoteServer;
            } else {
                isAlive = false;
            }
        } catch (Exception e){
            NmpLogManager.getLogManager().getServerReplicationLogger().severe(e.getMessage());
        }

        // The answer is logged after the try block, so a false produced by a failure is also
        // recorded.
        NmpLogManager.getLogManager().getServerReplicationLogger().fine("Received AreYouReadyToReInitReplication question. Response is "+isAlive);

        return isAlive;
    }

    @Override
    public String getRemoteServerVersion() {
        // Returns the local product version; if reading it fails, the partner gets an empty
        // string.
        try {
            String version = ReleaseInfo.getReleaseInfo().getProductVersion();

            NmpLogManager.getLogManager().getServerReplicationLogger().fine("Received GetRemoteServerVersion request. Response is "+version);

            return version;
        } catch (Exception e) {
            NmpLogManager.getLogManager().getServerReplicationLogger().severe(e.getMessage());
        }

        return "";
    }

    @Override
    public String getRemoteServerDatabasePassword() {
        try {
            // Only asterisks appear in the log, but the real password is returned to the caller.
            String dbPassword = DerbyDb.getDbPassword();

            NmpLogManager.getLogManager().getServerReplicationLogger().fine("Received GetRemoteServerDatabasePassword request. Response is **********");

            return dbPassword;
        } catch (Exception e) {
            NmpLogManager.getLogManager().getServerReplicationLogger().severe(e.getMessage());
        }

        return "";
    }

    @Override
    public int getRemoteServerFtpPort() {
        try {
            // getProperty returns null when ftpPort is missing, and parseInt then throws, so a
            // missing or non-numeric value falls back to 4001. For example, "2121" gives 2121 and
            // "abc" gives 4001.
            int port = Integer.parseInt(ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("ftpPort"));
            NmpLogManager.getLogManager().getServerReplicationLogger().fine("Received GetRemoteServerFtpPort request. Response is "+port);
            return port;
        } catch (Exception e) {
            NmpLogManager.getLogManager().getServerReplicationLogger().severe(e.getMessage());
        }
        return 4001;
    }

    @Override
    public String getRemoteServerFtpUser() {
        try {
            // The same fallback string is used whether the property is missing or reading the
            // configuration throws.
            String user = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("ftpUser", "msserverftp");
            NmpLogManager.getLogManager().getServerReplicationLogger().fine("Received GetRemoteServerFtpUser request. Response is "+user);
            return user;
        } catch (Exception e) {
            NmpLogManager.getLogManager().getServerReplicationLogger().severe(e.getMessage());
        }
        return "msserverftp";
    }

    @Override
    public String getRemoteServerFtpPassword() {
        try {
            // The log is masked; the caller still receives the configured or fallback password.
            String pass = ServerSettings.getServerSettingsInstance().getConfiguration().getProperty("ftpPass", "msserverftp");
            NmpLogManager.getLogManager().getServerReplicationLogger().fine("Received GetRemoteServerFtpPassword request. Response is **********");
            return pass;
        } catch (Exception e) {
            NmpLogManager.getLogManager().getServerReplicationLogger().severe(e.getMessage());
        }
        return "msserverftp";
    }

    @Override
    public boolean isRemoteReplicationAlive() {
        // Reports the replicationTest flag directly; false when there is no controller.
        boolean isAlive = false;
        try{
            if(Replication.getReplicationController()!=null){
                isAlive = Replication.getReplicationController().replicationTest;
            } else {
                isAlive = false;
            }
        } catch (Exception e){
            NmpLogManager.getLogManager().getServerReplicationLogger().severe(e.getMessage());
        }

        NmpLogManager.getLogManager().getServerReplicationLogger().fine("Received IsRemoteReplicationAlive request. Response is "+isAlive);

        return isAlive;
    }

    @Override
    public boolean areYouReadyToInit() {
        // Mirrors the controller's readyToInit flag; false when there is no controller or on
        // failure.
        boolean readyToInit = false;
        try{
            if(Replication.getReplicationController()!=null){
                readyToInit = Replication.getReplicationController().readyToInit;
            } else {
                readyToInit = false;
            }
        } catch (Exception e){
            NmpLogManager.getLogManager().getServerReplicationLogger().severe(e.getMessage());
        }

        NmpLogManager.getLogManager().getServerReplicationLogger().fine("Received AreYouRedyToInit request. Response is "+readyToInit);

        return readyToInit;
    }

    @Override
    public int getRemoteReplicationMode() {
        // A value of -1 means no controller or a failed read; otherwise it is the controller's
        // mode value.
        int replicationMode = -1;
        try{
            if(Replication.getReplicationController()!=null){
                replicationMode = Replication.getReplicationController().getReplicationMode();
            } else {
                replicationMode = -1;
            }
        } catch (Exception e){
            NmpLogManager.getLogManager().getServerReplicationLogger().severe(e.getMessage());
        }

        NmpLogManager.getLogManager().getServerReplicationLogger().fine("Received GetRemoteReplicationMode request. Response is "+replicationMode);

        return replicationMode;
    }

    @Override
    public void sendMessageToPartner(int code) { 
        // There is no null check on the controller here, so without one the resulting exception is
        // caught and logged below. Once replicationTest is true, every code is ignored.
        try{
            NmpLogManager.getLogManager().getServerReplicationLogger().fine("Received command from partner. Code = "+code);

            if(Replication.getReplicationController().replicationTest){
                NmpLogManager.getLogManager().getServerReplicationLogger().fine("Replication already initialized... Ignoring received message...");
            } else {
                // Each success code maps to one controller step, as its log line names. Codes 412
                // and 413 both call receiveSyncDb, with false for a sync from the master and true
                // for a sync from the slave.
                if(code==400){
                    NmpLogManager.getLogManager().getServerReplicationLogger().fine("Command -> start slave database");
                    Replication.getReplicationController().startSlave();
                } else if(code==412){
                    NmpLogManager.getLogManager().getServerReplicationLogger().fine("Command -> master sent sync");
                    Replication.getReplicationController().receiveSyncDb(false);
                } else if(code==406){
                    NmpLogManager.getLogManager().getServerReplicationLogger().fine("Command -> master needs sync");
                    Replication.getReplicationController().sendSyncToMaster();
                } else if(code==414){
                    NmpLogManager.getLogManager().getServerReplicationLogger().fine("Command -> master received sync, slave need sync now");
                    // Code 414 is answered by sending 402 back to the partner, and 404 is answered
                    // with 400, which makes the partner start its slave database.
                    Replication.getReplicationController().sendMessageToPartner(402);            
                } else if(code==415){
                    NmpLogManager.getLogManager().getServerReplicationLogger().fine("Command -> master ready");
                    // Code 415 starts the replication tester timer with 418, a code that this
                    // dispatcher does not handle itself.
                    Replication.getReplicationController().startReplicationTesterTimerTask(418);
                } else if(code==402){
                    NmpLogManager.getLogManager().getServerReplicationLogger().fine("Command -> slave needs sync");
                    Replication.getReplicationController().slaveNeedSync();
                } else if(code==404){
                    NmpLogManager.getLogManager().getServerReplicationLogger().fine("Command -> slave received sync");
                    Replication.getReplicationController().sendMessageToPartner(400);
                } else if(code==401){
                    NmpLogManager.getLogManager().getServerReplicationLogger().fine("Command -> slave ready, start master");
                    Replication.getReplicationController().startMaster();
                } else if(code==413){
                    NmpLogManager.getLogManager().getServerReplicationLogger().fine("Command -> slave sent sync");
                    Replication.getReplicationController().receiveSyncDb(true);
                } else if(code==405){
                    // Codes 405 and 419 end the procedure with their own code. Code 416 ends it
                    // with 405, so a partner that did not send the sync and one that did not
                    // receive it take the same end path.
                    NmpLogManager.getLogManager().getServerReplicationLogger().severe("Command -> partner did not receive db sync");
                    Replication.getReplicationController().endProcedure(code);
                } else if(code==419){
                    NmpLogManager.getLogManager().getServerReplicationLogger().severe("Command -> partner could not start db, auth issue");
                    Replication.getReplicationController().endProcedure(code);
                } else if(code==416){
                    NmpLogManager.getLogManager().getServerReplicationLogger().severe("Command -> partner did not send db sync");
                    Replication.getReplicationController().endProcedure(405);
                } else if(code==403){
                    NmpLogManager.getLogManager().getServerReplicationLogger().severe("Command -> receiving database sync");
                    Replication.getReplicationController().receivingSyncDb();
                } else {
                    // Any code not listed is only logged at severe and changes no state.
                    NmpLogManager.getLogManager().getServerReplicationLogger().severe("Command -> unknowns command received. Code = "+code);
                }
            }
        } catch (Exception e){
            NmpLogManager.getLogManager().getServerReplicationLogger().severe(e.getMessage());
        }
    }

    @Override
    public void sendMasterUrlToSlave(String masterUrl) {
        try{
            NmpLogManager.getLogManager().getServerReplicationLogger().fine("Received master server URL "+masterUrl);
            Replication.getReplicationController().receiveMasterUrl(masterUrl);
        } catch (Exception e){
            NmpLogManager.getLogManager().getServerReplicationLogger().severe(e.getMessage());
       }
    }
}
