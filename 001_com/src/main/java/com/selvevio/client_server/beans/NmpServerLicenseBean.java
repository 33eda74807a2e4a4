/*
 * Exposes the license manager singleton and release information to remote clients as a stateless
 * EJB. Each method makes one call on Nmpv2LicenseManager or ReleaseInfo. The install, system-key
 * and USB-key methods turn exceptions into a text, null or -1; the other methods let exceptions
 * reach the caller.
 */
package com.selvevio.client_server.beans;

import com.selvevio.ReleaseInfo;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;

import javax.ejb.Remote;
import javax.ejb.Stateless;

/**
 * NmpServerLicenseBean.
 *
 * Use this class to access the NMP License Manager EJB.
 *
 */

@Stateless
@Remote
public class NmpServerLicenseBean implements NmpServerLicense {

	/**
	 * Creates a new {@code NmpServerLicenseBean} object.
	 */
	public NmpServerLicenseBean() {
		
	}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.NmpServerLicense#installNewLicense(java.lang.String, byte[])
	 */
	@Override
	public String installNewLicense(String fileName, byte[] license){
		// On failure the reply is the exception's simple class name, a newline and its message,
		// and the exception is also logged. For example, a NullPointerException without a message
		// becomes "NullPointerException\nnull".
		try{
			return Nmpv2LicenseManager.getLicenseManager().installLicenseFile(fileName, license);
		}
		catch(Exception e){
			NmpLogManager.getLogManager().debugLog(e);
			return e.getClass().getSimpleName() + "\n" + e.getMessage();
		}
	}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.NmpServerLicense#deleteLicenseFile(java.lang.String)
	 */
	@Override
	public boolean deleteLicenseFile(String fileName){
		return Nmpv2LicenseManager.getLicenseManager().deleteLicenseFile(fileName);
	}


	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.NmpServerLicense#getNmpServerLicenseContainerData()
	 */
	@Override
	public Object[] getNmpServerLicenseContainerData(){
		// Element 0 holds the license entries and element 1 the license records, so callers depend
		// on this order.
		return new Object[]{Nmpv2LicenseManager.getLicenseManager().getLicenseEntries(),
				Nmpv2LicenseManager.getLicenseManager().getLicenseRecords()};
	}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.NmpServerLicense#getNmpServerUsedSystemKey()
	 */
	@Override
	public String getNmpServerUsedSystemKey(){
		try{
			// null signals that the system key could not be read.
			return Nmpv2LicenseManager.getLicenseManager().getUsedSystemKey();
		}
		catch(Exception e){
			return null;
		}
	}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.NmpServerLicense#getNmpServerUsedUsbKey(boolean)
	 */
	@Override
	public int getNmpServerUsedUsbKey(boolean forceUsbHardwareRead){
		try{
			// forceUsbHardwareRead is passed through unchanged, and -1 is returned when the read
			// throws.
			return Nmpv2LicenseManager.getLicenseManager().getUsedUsbKey(forceUsbHardwareRead);
		}
		catch(Exception e){
			return -1;
		}
	}


	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.NmpServerLicense#getNmpServerNumberOfManagedDevices()
	 */
	@Override
	public int getNmpServerNumberOfManagedDevices(){
		// Unlike the key queries, this counter and the ones below have no exception handling.
		return Nmpv2LicenseManager.getLicenseManager().getCurrentNumberOfManagedDevices();
	}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.NmpServerLicense#getNmpServerNumberOfManagedDatapoints()
	 */
	@Override
	public int getNmpServerNumberOfManagedDatapoints(){
		return Nmpv2LicenseManager.getLicenseManager().getCurrentNumberOfManagedDatapoints();
	}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.NmpServerLicense#getNmpServerSoftwareClass()
	 */
	@Override
	public int getNmpServerSoftwareClass(){
		return ReleaseInfo.getReleaseInfo().getSoftwareClass();
	}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.NmpServerLicense#isServerLicenseVilated()
	 */
	@Override
	public boolean isServerLicenseVilated(){
		return Nmpv2LicenseManager.getLicenseManager().isLicenseViolated();
	}

	/* (non-Javadoc)
	 * @see com.selvevio.client_server.beans.NmpServerLicense#getLicenseViolationPeriod()
	 */
	@Override
	public long getLicenseViolationPeriod(){
		return Nmpv2LicenseManager.getLicenseManager().getLicenseViolationPeriod();
	}
}
