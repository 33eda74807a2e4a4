/*
 * Keeps the loaded license files and the records they contain, and works out from those records
 * the current limits for managed devices and datapoints and the end of product maintenance.
 * createLicense, modifyLicense and deleteLicense go through private helpers that give each entry a
 * status by checking system time, activation key, software class, software variant and maintenance
 * start range, in that order. Only entries with status OK have their records put into
 * recordEntriesList. Each change to that list calls updateUsageRights, which resets every record
 * status and recomputes the cached limit fields that the getters return. A file whose license file
 * id is already held under another file name is kept as COPY and gets no records until the
 * original is deleted.
 */
package com.selvevio.licenseManager.v2.licenseContainer;

import com.selvevio.ReleaseInfo;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.LICENSE_ACTIVATION_MODE;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.LICENSE_ENTRY_STATUS;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.LICENSE_RECORD_STATUS;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.LICENSE_TYPE;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.RECORD_TYPE;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.RETURN_CODE;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.SOFTWARE_BRANDING;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.SOFTWARE_CLASS;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.SOFTWARE_VARIANT;
import com.selvevio.licenseManager.v2.license.License;
import com.selvevio.licenseManager.v2.license.Record;
import com.selvevio.licenseManager.v2.license.Records;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class LicensesContainer {

  /**
   * Instance used for system time validity and for the activation keys in use; maintenance range
   * checks go through the static Nmpv2LicenseManager.getLicenseManager() accessor instead.
   */
  private Nmpv2LicenseManager licenseManager = null;
  
  /**
   * One entry per file name, of any status, re-sorted ascending by maintenance end timestamp after
   * each add.
   */
  private List<LicenseEntry> licenseEntriesList = null;
  /**
   * Holds records only from license entries whose status is OK, sorted ascending by maintenance
   * end timestamp; updateUsageRights depends on this order.
   */
  private List<RecordEntry>  recordEntriesList = null;
  
  //calculated reference values
  private boolean isEvaluation = false;
  /**
   * Stays -1 while no product record is in use; updateUsageRights writes this and the four
   * counters below.
   */
  private long endOfProductMaintenanceTimestamp = -1;
  private int  maxPossibleManagedDevices = 0;
  private int  maxDevicesForMaintenance = 0;
  private int  maxPossibleManagedDatapoints = 0;
  private int  maxDatapointsForMaintenance = 0;

  /**
   * Both lists start empty, and the cached counters keep their defaults until updateUsageRights
   * first runs.
   */
  public LicensesContainer(Nmpv2LicenseManager licenseManager) {
    this.licenseManager = licenseManager;
    this.licenseEntriesList = new ArrayList<>();
    this.recordEntriesList  = new ArrayList<>();
  }

  
  
  /**********************************************************************************************
   **
   **   CREATE / MODIFY / DELETE OPERATIONS
   **
   *********************************************************************************************/
  
  public RETURN_CODE createLicense(String file_name, License license) {
    
    // Both checks run over every entry, including copies, so a file name or license id held by a
    // COPY entry also counts as present.
    boolean existByName = exists(file_name);
    boolean existByLicenseId = exists(license.getLicense_file_id());
    
    // Example: adding "a.lic" with id 7 to an empty container gives ADDED; then adding "b.lic"
    // with id 7 gives ADDED_COPY; adding "a.lic" again, with any id, gives ALREADY_ADDED and
    // changes nothing.
    if (!existByName && !existByLicenseId) {
      addLicenseEntry(file_name, license, false);
      return RETURN_CODE.ADDED;
    }
    else if (!existByName && existByLicenseId) {
      addLicenseEntry(file_name, license, true);
      return RETURN_CODE.ADDED_COPY;
    }
    else {
      return RETURN_CODE.ALREADY_ADDED;
    }
  }
  
  public RETURN_CODE modifyLicense(String file_name, License license) {
    
    // The lookup needs both the file name and the id to match; for a known file name with a new id
    // it returns null, and createLicense then answers ALREADY_ADDED.
    LicenseEntry licenseEntry = findEntry(file_name, license.getLicense_file_id());
    
    if (licenseEntry == null) {
      return createLicense(file_name, license);
    }
    
    modifyLicenseEntry(licenseEntry, file_name, license);
    return RETURN_CODE.MODIFIED;
  }
  
  public RETURN_CODE deleteLicense(String file_name) {
    
    // Matches by file name only, so a COPY entry can be deleted by its own name.
    LicenseEntry licenseEntry = findEntry(file_name);
    
    if (licenseEntry != null) {
      deleteLicenseEntry(licenseEntry);
      return RETURN_CODE.DELETED;
    }
    
    return RETURN_CODE.NOT_EXISTS;
  }
  
  private void addLicenseEntry(String file_name, License license, boolean copy) {
    
    LicenseEntry entry = new LicenseEntry(file_name, license);
    
    //set the correct activation mode
    if (license.getUnique_system_key() != null) {
      entry.setActivationMode(LICENSE_ACTIVATION_MODE.SYSTEM_KEY);
    }
    else if (license.getUsb_key() != -1  &&  license.getUsb_key() != 0) {
      entry.setActivationMode(LICENSE_ACTIVATION_MODE.USB_KEY);
    }
    else {
      entry.setActivationMode(LICENSE_ACTIVATION_MODE.NONE);
    }
    
    //set the correct license entry status
    if (copy) {
      //the connected systemKey/usbKey from this entry does not matters because it is marked as "copy"
      entry.setEntryStatus(LICENSE_ENTRY_STATUS.COPY);
    }
    else if (!licenseManager.isSystemTimeValid()) {
      entry.setEntryStatus(LICENSE_ENTRY_STATUS.TIME_MANIPULATION);
    }
    else if (entry.getActivationMode() == LICENSE_ACTIVATION_MODE.USB_KEY  &&  license.getUsb_key() != licenseManager.getUsedUsbKey(false)) {
      entry.setEntryStatus(LICENSE_ENTRY_STATUS.ACTIVATION_KEY_MISMATCH);
    }
    else if (entry.getActivationMode() == LICENSE_ACTIVATION_MODE.SYSTEM_KEY  &&  (licenseManager.getUsedSystemKey() == null  ||  !license.getUnique_system_key().equals(licenseManager.getUsedSystemKey()))) {
      entry.setEntryStatus(LICENSE_ENTRY_STATUS.ACTIVATION_KEY_MISMATCH);
    }
    else if (license.getMeta().getSoftware_class() != -1  &&  license.getMeta().getSoftware_class() != ReleaseInfo.getReleaseInfo().getSoftwareClass()) {
      entry.setEntryStatus(LICENSE_ENTRY_STATUS.SOFTWARE_CLASS_MISMATCH);
    }
    else if (license.getMeta().getSoftware_variant() != -1  &&  license.getMeta().getSoftware_variant() != ReleaseInfo.getReleaseInfo().getSoftwareVariant()) {
      entry.setEntryStatus(LICENSE_ENTRY_STATUS.SOFTWARE_VARIANT_MISMATCH);
    }
    else if (LICENSE_TYPE.valueOf(license.getLicense_type()) == LICENSE_TYPE.COMMERCIAL  &&  entry.isMaintenanceUpdate()  
        &&  !Nmpv2LicenseManager.getLicenseManager().isMaintenanceStartDateInRange(entry.getMaintenance_start_date_timestamp())) {
      entry.setEntryStatus(LICENSE_ENTRY_STATUS.MAINTENANCE_RANGE_ERROR);
    }
    else {
      entry.setEntryStatus(LICENSE_ENTRY_STATUS.OK);
      // Only an OK entry adds its records, and addRecordEntries recomputes usage rights as it does
      // so.
      addRecordEntries(entry);
    }
    // Entries that fail a check are stored as well, so a later updateLicenseEntriesStatus can turn
    // them OK once the condition is met.
    licenseEntriesList.add(entry);
    
    //sort the list by maintenance end date, ascending
    licenseEntriesList.sort(Comparator.comparing(LicenseEntry::getMaintenance_end_date_timestamp));
    
    //update all license entries status
    updateLicenseEntriesStatus();
  }
  
  /**
   * Reuses the existing entry object in place. This path has no COPY branch, does not re-sort the
   * list and does not call updateLicenseEntriesStatus.
   */
  private void modifyLicenseEntry(LicenseEntry licenseEntry, String file_name, License license) {
    
    //delete the records of this entry when the entry is ok right now (because we will setup a new entry)
    if (licenseEntry.getEntryStatus() == LICENSE_ENTRY_STATUS.OK) {
      // Records are removed while the entry still holds the old license, so old record values do
      // not stay in the usage calculation.
      deleteRecordEntries(licenseEntry);
    }
    
    //setup this license entry in new state
    licenseEntry.setFile_name(file_name);
    licenseEntry.setLicense(license);
    
    //set the correct activation mode
    if (license.getUnique_system_key() != null) {
      licenseEntry.setActivationMode(LICENSE_ACTIVATION_MODE.SYSTEM_KEY);
    }
    else if (license.getUsb_key() != -1  &&  license.getUsb_key() != 0) {
      licenseEntry.setActivationMode(LICENSE_ACTIVATION_MODE.USB_KEY);
    }
    else {
      licenseEntry.setActivationMode(LICENSE_ACTIVATION_MODE.NONE);
    }
    
    //set the correct license entry status
    if (!licenseManager.isSystemTimeValid()) {
      licenseEntry.setEntryStatus(LICENSE_ENTRY_STATUS.TIME_MANIPULATION);
    }
    else if (licenseEntry.getActivationMode() == LICENSE_ACTIVATION_MODE.USB_KEY  &&  license.getUsb_key() != licenseManager.getUsedUsbKey(false)) {
      licenseEntry.setEntryStatus(LICENSE_ENTRY_STATUS.ACTIVATION_KEY_MISMATCH);
    }
    else if (licenseEntry.getActivationMode() == LICENSE_ACTIVATION_MODE.SYSTEM_KEY  &&  (licenseManager.getUsedSystemKey() == null  ||  !license.getUnique_system_key().equals(licenseManager.getUsedSystemKey()))) {
      licenseEntry.setEntryStatus(LICENSE_ENTRY_STATUS.ACTIVATION_KEY_MISMATCH);
    }
    else if (license.getMeta().getSoftware_class() != -1  &&  license.getMeta().getSoftware_class() != ReleaseInfo.getReleaseInfo().getSoftwareClass()) {
      licenseEntry.setEntryStatus(LICENSE_ENTRY_STATUS.SOFTWARE_CLASS_MISMATCH);
    }
    else if (license.getMeta().getSoftware_variant() != -1  &&  license.getMeta().getSoftware_variant() != ReleaseInfo.getReleaseInfo().getSoftwareVariant()) {
      licenseEntry.setEntryStatus(LICENSE_ENTRY_STATUS.SOFTWARE_VARIANT_MISMATCH);
    }
    else if (LICENSE_TYPE.valueOf(license.getLicense_type()) == LICENSE_TYPE.COMMERCIAL  &&  licenseEntry.isMaintenanceUpdate()  
        &&  !Nmpv2LicenseManager.getLicenseManager().isMaintenanceStartDateInRange(licenseEntry.getMaintenance_start_date_timestamp())) {
      licenseEntry.setEntryStatus(LICENSE_ENTRY_STATUS.MAINTENANCE_RANGE_ERROR);
    }
    else if (licenseEntry.getEntryStatus() == LICENSE_ENTRY_STATUS.OK) {
      //create the records of this entry and set them to operational mode
      addRecordEntries(licenseEntry);
    }
  }
  
  private void deleteLicenseEntry(LicenseEntry licenseEntry) {
    //set a possible same-license-copy to up and running mode
    if (licenseEntry.getEntryStatus() == LICENSE_ENTRY_STATUS.OK) {
      // A copy has the same license file id under a different file name. It is set to OK and given
      // records without running the checks, and updateLicenseEntriesStatus below checks it again.
      LicenseEntry copyOfEntry = findCopyOfEntry(licenseEntry);
      if (copyOfEntry != null) {
        copyOfEntry.setEntryStatus(LICENSE_ENTRY_STATUS.OK);
        addRecordEntries(copyOfEntry);
      }
    }
    
    //delete the record entries of this license entry
    deleteRecordEntries(licenseEntry);
    
    //delete the license entry
    licenseEntriesList.remove(licenseEntry);
    
    //update usage rights
    updateUsageRights();
    
    //update all license entries status
    updateLicenseEntriesStatus();
  }
  
  /**
   * Runs the same chain of checks as addLicenseEntry on every non-copy entry and keeps
   * recordEntriesList in step with each status change.
   */
  public void updateLicenseEntriesStatus() {
    
    for (LicenseEntry licenseEntry : licenseEntriesList) {
      LICENSE_ENTRY_STATUS previousEntryStatus = licenseEntry.getEntryStatus();
      
      // COPY entries stay COPY here; only deleteLicenseEntry can promote one.
      if (previousEntryStatus == LICENSE_ENTRY_STATUS.COPY) {
        //by definition:
        // * there is never a copy between records set in usage
        // * the records are already deleted
        // --> so we can continue here and prevent unnecessary effort
        continue;
      }
      
      LICENSE_ENTRY_STATUS newEntryStatus = LICENSE_ENTRY_STATUS.UNKNOWN;
      if (!licenseManager.isSystemTimeValid()) {
        newEntryStatus = LICENSE_ENTRY_STATUS.TIME_MANIPULATION;
      }
      else if (licenseEntry.getActivationMode() == LICENSE_ACTIVATION_MODE.USB_KEY  &&  licenseEntry.getLicense().getUsb_key() != -1  &&  
          licenseEntry.getLicense().getUsb_key() != 0  &&  licenseEntry.getLicense().getUsb_key() != licenseManager.getUsedUsbKey(false)) {
        newEntryStatus = LICENSE_ENTRY_STATUS.ACTIVATION_KEY_MISMATCH;
      }
      else if (licenseEntry.getActivationMode() == LICENSE_ACTIVATION_MODE.SYSTEM_KEY  &&  
              (licenseManager.getUsedSystemKey() == null  ||  (licenseEntry.getLicense().getUnique_system_key() != null  &&  !licenseEntry.getLicense().getUnique_system_key().equals(licenseManager.getUsedSystemKey())))) {
        newEntryStatus = LICENSE_ENTRY_STATUS.ACTIVATION_KEY_MISMATCH;
      }
      else if (licenseEntry.getLicense().getMeta().getSoftware_class() != -1  &&  licenseEntry.getLicense().getMeta().getSoftware_class() != ReleaseInfo.getReleaseInfo().getSoftwareClass()) {
        newEntryStatus = LICENSE_ENTRY_STATUS.SOFTWARE_CLASS_MISMATCH;
      }
      else if (licenseEntry.getLicense().getMeta().getSoftware_variant() != -1  &&  licenseEntry.getLicense().getMeta().getSoftware_variant() != ReleaseInfo.getReleaseInfo().getSoftwareVariant()) {
        newEntryStatus = LICENSE_ENTRY_STATUS.SOFTWARE_VARIANT_MISMATCH;
      }
      else if (LICENSE_TYPE.valueOf(licenseEntry.getLicense().getLicense_type()) == LICENSE_TYPE.COMMERCIAL  &&  licenseEntry.isMaintenanceUpdate()  
          &&  !Nmpv2LicenseManager.getLicenseManager().isMaintenanceStartDateInRange(licenseEntry.getMaintenance_start_date_timestamp())) {
        newEntryStatus = LICENSE_ENTRY_STATUS.MAINTENANCE_RANGE_ERROR;
      }
      else {
        newEntryStatus = LICENSE_ENTRY_STATUS.OK;
      }
      licenseEntry.setEntryStatus(newEntryStatus);
      
      // Example: an entry going from OK to TIME_MANIPULATION loses its records; one going from
      // MAINTENANCE_RANGE_ERROR to OK gets them back. OK to OK, or non-OK to non-OK, leaves
      // records as they are.
      if (previousEntryStatus == LICENSE_ENTRY_STATUS.OK  &&  newEntryStatus != LICENSE_ENTRY_STATUS.OK) {
        //delete the records of this entry when the entry is ok right now
        deleteRecordEntries(licenseEntry);
      }
      else if (previousEntryStatus != LICENSE_ENTRY_STATUS.OK  &&  newEntryStatus == LICENSE_ENTRY_STATUS.OK) {
        //create the records of this entry and set them to operational mode
        addRecordEntries(licenseEntry);
      }
      
      // Recomputed after each entry, so the cached counters reflect the list at the end of the
      // loop.
      updateUsageRights();
    }
  }
  
  //create new record entries
  private void addRecordEntries(LicenseEntry licenseEntry) {
    License license = licenseEntry.getLicense();
    Records records = license.getRecords();
    
    // A license without records returns before sorting, so usage rights are not recomputed on this
    // path.
    if (records == null) {
      return;
    }
    
    List<Record> records_list = records.getRecords_list();
    for (Record record : records_list) {
      recordEntriesList.add(new RecordEntry(licenseEntry, record));
    }
    
    //sort the list by maintenance end date, ascending
    recordEntriesList.sort(Comparator.comparing(RecordEntry::getMaintenance_end_date_timestamp));
    
    //update the usage rights of the records
    updateUsageRights();
  }
  
  //delete all record entries related to this license entry
  private void deleteRecordEntries(LicenseEntry licenseEntry) {
    //iterate over all record entries and delete the related the entries
    Iterator<RecordEntry> recordEntriesIterator = recordEntriesList.iterator();
    while (recordEntriesIterator.hasNext()) {
      RecordEntry recordEntry = recordEntriesIterator.next();
      if (recordEntry.isRecordOf(licenseEntry)) {
        recordEntriesIterator.remove();
      }
    }
    
    //update the usage rights of the records
    updateUsageRights();
  }
  
  /**
   * Replaces the working list with the caller's list, which later calls then change in place;
   * neither setter re-sorts or recomputes statuses or usage rights.
   */
  public void setLicenseEntriesList(List<LicenseEntry> licenseEntries) {
    this.licenseEntriesList = licenseEntries;
  }
  
  public void setLicenseRecordsList(List<RecordEntry> licenseRecords) {
    this.recordEntriesList = licenseRecords;
  }
  
  
  
  /**********************************************************************************************
   **
   **   USAGERIGHTS CALCULATIONS
   **
   *********************************************************************************************/
  
  public void updateUsageRights() {
    //reset records status to not_used
    for (RecordEntry recordEntry : recordEntriesList) {
      recordEntry.setEntryStatus(LICENSE_RECORD_STATUS.NOT_USED);
    }
    
    //collect all the needed license informations
    long maxProductMaintenanceTimestamp = -1;
    boolean isEvaluation = false;
    
    boolean isProductRecord = false;
    boolean isProductRecordInMaintenance = false;
    int maxPossibleManagedDevices = 0;
    // Datapoint totals start at -1, so -1 remains the result when no product record exists.
    int maxPossibleManagedDatapoints = -1;
    int maxDevicesForMaintenance = 0;
    int maxDatapointsForMaintenance = -1;
    
    RecordEntry newestEvaluationProductRecordEntry = null;
    RecordEntry newestNonEvaluationProductRecordEntry = null;
    RecordEntry newestNonEvaluationProductMaintenanceRecordEntry = null;
    
    // Because the list is ascending and the comparisons are strict, ties on end timestamp keep the
    // record that comes first.
    for (RecordEntry recordEntry : recordEntriesList) {
      if (recordEntry.getRecordType() == RECORD_TYPE.PRODUCT) {
        if (recordEntry.isEvaluation()) {
          newestEvaluationProductRecordEntry = (newestEvaluationProductRecordEntry == null  ||  (recordEntry.getMaintenance_end_date_timestamp() > newestEvaluationProductRecordEntry.getMaintenance_end_date_timestamp())) ? recordEntry : newestEvaluationProductRecordEntry;
        }
        else {
          newestNonEvaluationProductRecordEntry = (newestNonEvaluationProductRecordEntry == null  ||  (recordEntry.getMaintenance_end_date_timestamp() > newestNonEvaluationProductRecordEntry.getMaintenance_end_date_timestamp())) ? recordEntry : newestNonEvaluationProductRecordEntry;
        }
      }
      else if (recordEntry.getRecordType() == RECORD_TYPE.PRODUCT_MAINTENANCE) {
        //if maintenanceChain is still broken or records for update available, then the product MAINTENANCE record is not allowed to be used.
        //it is allowed only in a continuous (without gaps) range of maintenance updates coming in sequence after a product base record.
        boolean isMaintenanceProductRecordInMaintenanceRange = false;
        // Any exception leaves the flag false, so that record is not chained.
        try {
          //on an exception the record is not counted as in range
          isMaintenanceProductRecordInMaintenanceRange = Nmpv2LicenseManager.getLicenseManager().isMaintenanceStartDateInRange(
                    newestNonEvaluationProductMaintenanceRecordEntry != null ? newestNonEvaluationProductMaintenanceRecordEntry.getMaintenance_end_date_timestamp() : (newestNonEvaluationProductRecordEntry != null ? newestNonEvaluationProductRecordEntry.getMaintenance_end_date_timestamp() : 0),
                    recordEntry.getMaintenance_start_date_timestamp());
        }
        catch (Exception e) {
        }
        
        if (isMaintenanceProductRecordInMaintenanceRange) {
          newestNonEvaluationProductMaintenanceRecordEntry = (newestNonEvaluationProductMaintenanceRecordEntry == null  ||  (recordEntry.getMaintenance_end_date_timestamp() > newestNonEvaluationProductMaintenanceRecordEntry.getMaintenance_end_date_timestamp())) ? recordEntry : newestNonEvaluationProductMaintenanceRecordEntry;
        }
        else {
          recordEntry.setEntryStatus(LICENSE_RECORD_STATUS.NOT_USED);
        }
      }
    }
    
    //collect the productRecord data
    RecordEntry usedProductEntry = null;
    if (newestEvaluationProductRecordEntry != null  ||  newestNonEvaluationProductRecordEntry != null) {
      // A non-evaluation product always wins over an evaluation one, even one with a later end
      // date.
      usedProductEntry = (newestNonEvaluationProductRecordEntry != null) ? newestNonEvaluationProductRecordEntry : newestEvaluationProductRecordEntry;
      isProductRecord = true;
      isEvaluation = usedProductEntry.isEvaluation();
      isProductRecordInMaintenance = usedProductEntry.isInMaintenancePeriod();
      // Example: an evaluation product out of maintenance gives 1 possible device and 0
      // datapoints, whatever the record states.
      maxPossibleManagedDevices = (isEvaluation  &&  !isProductRecordInMaintenance) ? 1 : usedProductEntry.getManagedDevices();
      maxPossibleManagedDatapoints = (isEvaluation  &&  !isProductRecordInMaintenance) ? 0 : usedProductEntry.getManagedDatapoints();
      maxProductMaintenanceTimestamp = usedProductEntry.getMaintenance_end_date_timestamp();
      // Out of maintenance, a non-evaluation product gives 0 maintenance devices and an evaluation
      // product gives 1; maintenance datapoints are 0 in both cases.
      maxDevicesForMaintenance = isProductRecordInMaintenance ? usedProductEntry.getManagedDevices() : (isEvaluation ? 1 : 0);
      maxDatapointsForMaintenance = isProductRecordInMaintenance ? usedProductEntry.getManagedDatapoints() : 0;
      
      usedProductEntry.setEntryStatus(isProductRecordInMaintenance ? LICENSE_RECORD_STATUS.IN_USE : LICENSE_RECORD_STATUS.OUT_OF_MAINTENANCE);
    }
    
    //productMaintenance record
    if (isProductRecord  &&  !isEvaluation  &&  newestNonEvaluationProductRecordEntry != null) {
      // A chained maintenance record takes over only when the product itself is out of
      // maintenance; the product is then marked NOT_USED. Possible device and datapoint totals
      // still come from the product.
      if (!isProductRecordInMaintenance  &&  newestNonEvaluationProductMaintenanceRecordEntry != null) {
        isProductRecord = true;
        maxProductMaintenanceTimestamp = newestNonEvaluationProductMaintenanceRecordEntry.getMaintenance_end_date_timestamp();
        isProductRecordInMaintenance = newestNonEvaluationProductMaintenanceRecordEntry.isInMaintenancePeriod();
        maxDevicesForMaintenance = isProductRecordInMaintenance ? newestNonEvaluationProductMaintenanceRecordEntry.getManagedDevices() : 0;
        maxDatapointsForMaintenance = isProductRecordInMaintenance ? newestNonEvaluationProductMaintenanceRecordEntry.getManagedDatapoints() : 0;
        newestNonEvaluationProductMaintenanceRecordEntry.setEntryStatus(isProductRecordInMaintenance ? LICENSE_RECORD_STATUS.IN_USE : LICENSE_RECORD_STATUS.OUT_OF_MAINTENANCE);
        newestNonEvaluationProductRecordEntry.setEntryStatus(LICENSE_RECORD_STATUS.NOT_USED);
      }
      
      //count all Expansion pack records and find out if there are any records out of maintenance or not
      int maxExpansionPackRecords = 0;
      int validExpansionPackRecords = 0;
      for (RecordEntry recordEntry : recordEntriesList) {
        if (recordEntry.getRecordType() == RECORD_TYPE.EXPANSION_PACK) {
            maxExpansionPackRecords++;
            maxPossibleManagedDevices += recordEntry.getManagedDevices();
            maxPossibleManagedDatapoints += recordEntry.getManagedDatapoints() != -1 ? recordEntry.getManagedDatapoints() : 0;
            
            //collect expansion pack data
            if (recordEntry.isInMaintenancePeriod()) {
              validExpansionPackRecords++;
              maxDevicesForMaintenance += recordEntry.getManagedDevices();
              maxDatapointsForMaintenance += recordEntry.getManagedDatapoints() != -1 ? recordEntry.getManagedDatapoints() : 0;
              recordEntry.setEntryStatus(LICENSE_RECORD_STATUS.IN_USE);
            }
            else {
              recordEntry.setEntryStatus(LICENSE_RECORD_STATUS.OUT_OF_MAINTENANCE);
            }
        }
      }
      
      //if any expansion pack record is out of maintenance, use expansion pack maintenance records
      //until the number of expansion pack records is reached
      if (validExpansionPackRecords < maxExpansionPackRecords) {
        for (RecordEntry recordEntry : recordEntriesList) {
          if (recordEntry.getRecordType() == RECORD_TYPE.EXPANSION_PACK_MAINTENANCE) {
            if (recordEntry.isInMaintenancePeriod()) {
              validExpansionPackRecords++;
              maxDevicesForMaintenance += recordEntry.getManagedDevices();
              maxDatapointsForMaintenance += recordEntry.getManagedDatapoints() != -1 ? recordEntry.getManagedDatapoints() : 0;
              recordEntry.setEntryStatus(LICENSE_RECORD_STATUS.IN_USE);
            }
            else {
              recordEntry.setEntryStatus(LICENSE_RECORD_STATUS.OUT_OF_MAINTENANCE);
            }
            
            //break when use the last expansion pack possible
            if (validExpansionPackRecords == maxExpansionPackRecords) break;
          }
        }
      }
    }
    
    //set the values to object members
    this.isEvaluation = isEvaluation;
    this.endOfProductMaintenanceTimestamp = maxProductMaintenanceTimestamp;
    
    this.maxPossibleManagedDevices = maxPossibleManagedDevices;
    this.maxDevicesForMaintenance = maxDevicesForMaintenance;
    
    this.maxPossibleManagedDatapoints = maxPossibleManagedDatapoints;
    this.maxDatapointsForMaintenance = maxDatapointsForMaintenance;
  }
  
  public int getMaxPossibleManagedDevicesCounter() {
    return maxPossibleManagedDevices;
  }
  
  public int getMaxDevicesForMaintenance() {
    return maxDevicesForMaintenance;
  }
  
  public int getMaxPossibleManagedDatapointsCounter() {
    return maxPossibleManagedDatapoints;
  }
  
  public int getMaxDatapointsForMaintenance() {
    return maxDatapointsForMaintenance;
  }
  
  public long getEndOfProductMaintenanceTimestamp() {
    return endOfProductMaintenanceTimestamp;
  }
  
  
  /**
   * Returns the holder of the first product record in the list, the one with the earliest end
   * date, which may differ from the record chosen in updateUsageRights; "-" when there is none.
   */
  public String getProductLicenseHolder() {
    for (RecordEntry entry : recordEntriesList) {
      if (entry.getRecordType() == RECORD_TYPE.PRODUCT)
        return entry.getLicenseHolder();
    }
    
    return "-";
  }
  
  /**
   * Looks only at records marked IN_USE that are inside their period. Example with days=30: a
   * record with 10 days left gives true when exactDays is false and false when it is true.
   */
  public boolean anyRecordExpireInNumberOfDays(int days, boolean exactDays) {
    for (RecordEntry entry : recordEntriesList) {
      if (entry.isInMaintenancePeriod()  &&  entry.getEntryStatus().equals(LICENSE_RECORD_STATUS.IN_USE)) {
        long record_remaining_days = entry.getMaintenance_remaining_days();
        if (!exactDays  &&  record_remaining_days <= days)
          return true;
        else if (exactDays  &&  record_remaining_days == days)
          return true;
      }
    }
    
    return false;
  }

  /**
   * Taken from the license entry of the first product record; null when no OK entry supplied a
   * product record. The variant and branding getters below work the same way.
   */
  public SOFTWARE_CLASS getSoftwareClass() {
    for (RecordEntry entry : recordEntriesList) {
      if (entry.getRecordType() == RECORD_TYPE.PRODUCT)
        return entry.getLicenseEntry().getSoftwareClass();
    }
    
    return null;
  }

  public SOFTWARE_VARIANT getSoftwareVariant() {
    for (RecordEntry entry : recordEntriesList) {
      if (entry.getRecordType() == RECORD_TYPE.PRODUCT)
        return entry.getLicenseEntry().getSoftwareVariant();
    }
    
    return null;
  }

  public SOFTWARE_BRANDING getSoftwareBranding() {
    for (RecordEntry entry : recordEntriesList) {
      if (entry.getRecordType() == RECORD_TYPE.PRODUCT)
        return entry.getLicenseEntry().getSoftwareBranding();
    }
    
    return null;
  }
  
  /**
   * True for any product record, whether evaluation or out of maintenance, since only OK entries
   * have records.
   */
  public boolean isValidProductLicenseAvailable() {
    for (RecordEntry entry : recordEntriesList) {
      if (entry.getRecordType() == RECORD_TYPE.PRODUCT)
        return true;
    }
    
    return  false;
  }
  
  public boolean isNoLicenseActivationKeyAllowed() {
    for (LicenseEntry entry : licenseEntriesList) {
      // Checks every commercial entry whatever its status, COPY and failed entries included.
      if (entry.getType() == LICENSE_TYPE.COMMERCIAL  &&  entry.getLicense().getUsb_key() == 0) {
        return true;
      }
    }
    
    return false;
  }
  
  public boolean isAnyLicenseWithUsbKeyActivation() {
    for (LicenseEntry entry : licenseEntriesList) {
      // Like the check above, this ignores entry status.
      if (entry.getType() == LICENSE_TYPE.COMMERCIAL  &&  entry.getActivationMode() == LICENSE_ACTIVATION_MODE.USB_KEY) {
        return true;
      }
    }
    
    return false;
  }
  
  public boolean isEvaluation() {
    return this.isEvaluation;
  }
  

  
  
  /**
   * Prints both lists and the maintenance counters to standard output.
   */
  public void info() {
    System.out.println("==================================================================================");
    System.out.println("\n--== LICENSE ENTRIES LIST ==--");
    for (LicenseEntry entry : licenseEntriesList) {
      System.out.println(
          entry.getLicense().getLicense_file_id() + "\t" +
          entry.getEntryStatus() + "\t" +
          entry.getFile_name() + "\t" + 
          entry.getLicense().getUsb_key() + "\t" + 
          entry.getMaintenance_start_date_timestamp() + " (" + entry.getLicense().getMaintenance_start_date() + ")");
    }
    System.out.println("\n--== RECORDS ENTRIES LIST ==--");
    for (RecordEntry entry : recordEntriesList) {
      System.out.println(
          entry.getLicenseFileId() +     "\t" +
          entry.getRecordType() +        "\t" +
          entry.isInMaintenancePeriod() +   "\t" +
          entry.getMaintenance_end_date_timestamp() +   "\t" +
          entry.getManagedDevices() + "\t" +
          entry.getManagedDatapoints());
    }
    
    System.out.println("\n--== MANAGED OBJECTS ==--");
    System.out.println("MgntDevices =  " + maxDevicesForMaintenance);
    System.out.println("MgntDatapoints =  " + maxDatapointsForMaintenance);
    
    System.out.println("\n**********************************************************************************");
  }
  
  
  
  
  /**********************************************************************************************
   **
   **   GETTER
   **
   *********************************************************************************************/
  
  //search for existance with license file id
  private boolean exists(long license_file_id) {
    for (LicenseEntry entry : licenseEntriesList) {
      if (entry.getLicense().getLicense_file_id() == license_file_id)
        return true;
    }
    
    return false;
  }
  
  //search for existance with file name
  private boolean exists(String file_name) {
    for (LicenseEntry entry : licenseEntriesList) {
      if (entry.getFile_name().equals(file_name))
        return true;
    }
    
    return false;
  }
  
  private LicenseEntry findEntry(String file_name) {
    for (LicenseEntry entry : licenseEntriesList) {
      if (entry.getFile_name().equals(file_name))
        return entry;
    }
    
    return null;
  }
  
  /**
   * Both the file name and the license file id have to match.
   */
  private LicenseEntry findEntry(String file_name, long license_file_id) {
    for (LicenseEntry entry : licenseEntriesList) {
      if (entry.getFile_name().equals(file_name)  &&  entry.getLicense().getLicense_file_id() == license_file_id)
        return entry;
    }
    
    return null;
  }
  
  /**
   * Skips entries under the master's file name and returns the first with the same license file
   * id; with several copies, only the first is promoted.
   */
  private LicenseEntry findCopyOfEntry(LicenseEntry master) {
    for (LicenseEntry entry : licenseEntriesList) {
      if (entry.getFile_name().equals(master.getFile_name()))
        continue;
      
      if (entry.getLicense().getLicense_file_id() == master.getLicense().getLicense_file_id())
        return entry;
    }
    
    return null;
  }
  
  /**
   * Returns the live list, so changes by the caller affect this container; getLicenseRecords below
   * does the same.
   */
  public List<LicenseEntry> getLicenseEntries() {
    return this.licenseEntriesList;
  }
  
  public List<RecordEntry> getLicenseRecords() {
    return this.recordEntriesList;
  }
  
}
