package com.selvevio.client_server.beans;

/**
 * Remote interface of the NmpServerLicenseBean EJB: the methods that clients call on it.
 */
public interface NmpServerLicense {

	String installNewLicense(String fileName, byte[] license);

	boolean deleteLicenseFile(String fileName);

	Object[] getNmpServerLicenseContainerData();

	String getNmpServerUsedSystemKey();

	int getNmpServerUsedUsbKey(boolean forceUsbHardwareRead);

	int getNmpServerNumberOfManagedDevices();

	int getNmpServerNumberOfManagedDatapoints();

	int getNmpServerSoftwareClass();

	boolean isServerLicenseVilated();

	long getLicenseViolationPeriod();
}
