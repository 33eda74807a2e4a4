package com.selvevio.smartOffice.controller;

import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * search filter and sorting for data points
 *
 */
public class DataPointFilter {

	private String searchString;

	public void setSearchText(String s) {
		// The text is used as a regular expression that must match the whole field. Wrapping it in
		// ".*" turns this into a contains test, and regex characters in the text keep their
		// special meaning. Text that is not a valid expression is matched literally.
		searchString = ".*"+s+".*";
		try {
			Pattern.compile(searchString);
		} catch (PatternSyntaxException e) {
			searchString = ".*"+Pattern.quote(s)+".*";
		}
	}

	public boolean select(Object element) {
		// With no search text set, every data point is selected.
		if (searchString == null || searchString.length() == 0) {
			return true;
		}
		DataPoint dp = (DataPoint) element;
		long timestamp;
		// A null field is tested as the text "null", so searching "null" matches empty fields.
		if (String.valueOf(dp.getId()).matches(searchString)) return true;
		if (String.valueOf(dp.getCustomId()).matches(searchString)) return true;
		if (String.valueOf(dp.getName()).matches(searchString)) return true;
		if (String.valueOf(dp.getDataPath()).matches(searchString)) return true;
		
		if (String.valueOf(dp.getDataPointClassName()).matches(searchString)) return true;
		
		if (String.valueOf(dp.getValue()).matches(searchString)) return true;
		
		if (String.valueOf(dp.getMinValue()).matches(searchString)) return true;
		if (String.valueOf(dp.getMaxValue()).matches(searchString)) return true;
		
		if (String.valueOf(dp.getUnit()).matches(searchString)) return true;
		
		if (String.valueOf(dp.getState()).matches(searchString)) return true;
		
		timestamp = dp.getLastUpdateTimestamp();
		if (String.valueOf(timestamp).matches(searchString)) return true;
		
		return false;
	}
	
	/**
	 * sort rows of table by column index
	 * 
	 * @param index
	 * @param list
	 * @param ascending 
	 * @param columnIndex 
	 * 
	 * @return sorted list
	 */
	public List<DataPoint> sortColumn(int index, List<DataPoint> list, boolean ascending, int columnIndex) {
		// Sorts the given list in place and returns that same list.
		if (list == null) {
			return null;
		}
		// sort descending if another column than the given one is sorted
		if (columnIndex != index) {
			ascending = false;
		}
		// ID
		if (index == 0) {
			// Column indexes 0 to 13 follow the table column order; an unknown index leaves the
			// order unchanged.
			list.sort(Comparator.comparingLong(DataPoint::getId));
		}
		// CUSTOM ID
		else if (index == 1) {
			Collections.sort(list, (a, b) -> a.getCustomId().compareToIgnoreCase(b.getCustomId()));
		}
		// NAME
		else if (index == 2) {
			Collections.sort(list, (a, b) -> a.getName().compareToIgnoreCase(b.getName()));
		}
		// DATAPATH
		else if (index == 3) {
			Collections.sort(list, (a, b) -> a.getDataPath().compareToIgnoreCase(b.getDataPath()));
		}
		// TYPE (class name)
		else if (index == 4) {
			Collections.sort(list, (a, b) -> a.getDataPointClassName().getName().compareToIgnoreCase(b.getDataPointClassName().getName()));
		}
		// VALUE
		else if (index == 5) {
			Collections.sort(list, (a, b) -> a.getStringValue("").compareToIgnoreCase(b.getStringValue("")));
		}
		// MIN
		else if (index == 6) {
			list.sort(Comparator.comparingDouble(DataPoint::getMinValue));
		}
		// MAX
		else if (index == 7) {
			list.sort(Comparator.comparingDouble(DataPoint::getMaxValue));
		}
		// UNIT
		else if (index == 8) {
			Collections.sort(list, (a, b) -> a.getUnit().compareToIgnoreCase(b.getUnit()));
		}
		// STATE
		else if (index == 9) {
			Collections.sort(list, (a, b) -> a.getStateName().compareToIgnoreCase(b.getStateName()));
		}
		// READ/WRITE
		else if (index == 10) {
			// For boolean columns, ascending order puts false before true.
			list.sort(Comparator.comparing(DataPoint::isReadWrite));
		}
		// DATE/TIME
		else if (index == 11) {
			list.sort(Comparator.comparingLong(DataPoint::getLastUpdateTimestamp));
		}
		// VALUE CHANGE
		else if (index == 12) {
			list.sort(Comparator.comparing(DataPoint::isLogOnValueChange));
		}
		// SAVE HISTORY
		else if (index == 13) {
			list.sort(Comparator.comparing(DataPoint::isSaveHistory));
		}
		// reverse list if not ASCENDING
		if (!ascending) {
			Collections.reverse(list);
		}
		return list;
	}

}
