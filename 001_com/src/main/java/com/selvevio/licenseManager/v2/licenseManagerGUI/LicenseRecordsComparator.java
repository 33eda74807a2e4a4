package com.selvevio.licenseManager.v2.licenseManagerGUI;

/**
 * Sorts the licence records table (one row a record) by the clicked column's text, the same way
 * the licence files table is sorted.
 */
public class LicenseRecordsComparator extends LicenseFileEntriesComparator {
}
