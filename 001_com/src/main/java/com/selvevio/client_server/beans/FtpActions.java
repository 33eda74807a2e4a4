package com.selvevio.client_server.beans;

/**
 * Remote interface of the FtpActionsBean EJB: the methods that clients call on it.
 */
public interface FtpActions {

	void deleteFile(String fileName);

	boolean webpageExist(int dirId);

	boolean webPageRoomAutoExists(String path);

	boolean processWebpageFile(String fileName,String nodePrefix,String nodeId,boolean isTechnicsPage,boolean isForRoomType);
}
