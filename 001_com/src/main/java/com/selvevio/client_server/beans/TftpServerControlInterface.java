package com.selvevio.client_server.beans;

/**
 * Remote interface of the TftpServerControlInterfaceBean EJB: the methods that clients call on it.
 */
public interface TftpServerControlInterface {

	String startTftpServer(int folder, boolean clientIterface);

	void stopTftpServer();

	void destroy();
}
