package com.selvevio.client_server.server.replication;

/**
 * Remote interface of the ReplicationCommandsBean EJB: the methods that clients call on it.
 */
public interface ReplicationCommands {

	/**
	 * Two separate readiness questions: this one before re-initializing an existing replication,
	 * areYouReadyToInit before the first initialization.
	 */
	boolean areYouReadyToReInitReplication();

	String getRemoteServerVersion();

	String getRemoteServerDatabasePassword();

	int getRemoteServerFtpPort();

	String getRemoteServerFtpUser();

	String getRemoteServerFtpPassword();

	boolean isRemoteReplicationAlive();

	boolean areYouReadyToInit();

	int getRemoteReplicationMode();

	void sendMessageToPartner(int code);

	void sendMasterUrlToSlave(String masterUrl);
}
