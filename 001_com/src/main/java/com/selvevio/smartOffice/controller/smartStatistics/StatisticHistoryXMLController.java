package com.selvevio.smartOffice.controller.smartStatistics;

import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.helpers.Debugger;
import com.selvevio.smartOffice.helpers.StatisticDataManager;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDataDBData;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDataHourly;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDetail;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StatisticHistoryXMLController {
	
	private DeviceObject devObj;
	
	public StatisticHistoryXMLController(DeviceObject devObj) {
		this.devObj = devObj;
	}
	
	@SuppressWarnings("unchecked")
	public void getHistoryLogsFromStatus(List<HistoryDetail> historyDetails) {
		try {
			
			HashMap<String,HashMap<Integer,String>> history_records_status_map = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(devObj,"logging_status", XmlHandler.xpath_status_logging_history_records_list);
			HashMap<String,HashMap<Integer,String>> history_records_config_map = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(devObj,"logging_config", XmlHandler.xpath_config_logging_history_records_list);
			// If either XML cannot be read, no details are added.
			if(history_records_status_map==null || history_records_config_map==null) {
				return;
			}
			HashMap<Integer,String> nameMap = history_records_status_map.get("name");
			HashMap<Integer,String> stateMap = history_records_status_map.get("state");
			HashMap<Integer,String> lastValueMap = history_records_status_map.get("last_value");
			
			HashMap<Integer,String> dotstringMap = history_records_config_map.get("dotstring");
			HashMap<Integer,String> historyFileModeMap = history_records_config_map.get("history_file_mode");
			HistoryDetail historyDetail = null;
			if (nameMap!= null && stateMap !=null && lastValueMap != null && dotstringMap != null) {
				for (Map.Entry<Integer,String> entry : nameMap.entrySet()) {
					if (entry.getValue().isEmpty()) continue;
					int id = entry.getKey();
					//get the id from config xml
					HashMap<Integer,String> nameMapFromConfigXML = history_records_config_map.get("name"); 
					// Status and config lists are indexed separately, so the config index is found
					// by name. It is -1 when the name is missing there, which yields a null
					// dotstring and file mode.
					int idFromConfig = getEntryId(entry.getValue(),nameMapFromConfigXML);
					String historyState = stateMap.get(id);
					// Only records whose state is "2" are collected.
					if (historyState != null && historyState.equals("2")) {
						String dotstring = dotstringMap.get(idFromConfig);
						String historyFileMode = historyFileModeMap != null ? historyFileModeMap.get(idFromConfig) : null;
						String lastValue = lastValueMap.get(id);
						String unitValue = StatisticDataManager.getValuesUnit(lastValue, dotstring);
						// Without a last_update value parseLong throws, and the catch below ends
						// the loop. Details already added stay in the list.
						String lastUpdateTimeStamp = getValueFromXLMStatus(devObj,id,"last_update");
						//seconds, cut to full minutes, converted to milliseconds
						LocalDateTime lastUpdate = LocalDateTime.ofInstant(Instant.ofEpochMilli((Long.parseLong(lastUpdateTimeStamp) / 60) * 60 * 1000), ZoneId.systemDefault());
						historyDetail = new HistoryDetail(entry.getValue(), dotstring, unitValue, id,historyFileMode);
						historyDetail.setXmlLastUpdate(Timestamp.valueOf(lastUpdate));
						historyDetails.add(historyDetail);
					}
				}
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	/**
	 * Reads the last hour and last day data from XML for every history and
	 * puts it into the insert, update and temporary maps of historyData
	 * @param historyDetailsXML
	 * @param historyData
	 */
	public void proceessXMLData(List<HistoryDetail> historyDetailsXML, HistoryDataDBData historyData) {
		HashMap<LocalDateTime,Float> valuesDayMap = new LinkedHashMap<>(100);
		HashMap<LocalDateTime,Float> valuesHourMap = new LinkedHashMap<>(60);
		
		for(HistoryDetail historyDetail: historyDetailsXML) {
			//data per minute
			HashMap<LocalDateTime, Float> temporaryHistoryInsertData = historyData.getTemporaryHistoryInsertData().get(historyDetail.getDbId());
			//minute data from database
			HashMap<LocalDateTime, Float> temporaryHistoryDbData = historyData.getTemporaryHistoryDbData().get(historyDetail.getDbId());
			//hourly data
			HashMap<LocalDateTime,HistoryDataHourly> hourlyHistoryInsertData = historyData.getHourlyHistoryInsertData().get(historyDetail.getDbId());
			// Every false return happens before any value is put into either map, so skipping the
			// clear below leaves no samples behind.
			if(!getHistoryData(devObj,historyDetail,valuesDayMap,valuesHourMap)) {
				if(Debugger.isEnabled()) {
					Debugger.log(String.format("%-16s: %20s - XML can't be load",devObj.getDeviceAddress(),historyDetail.getHistoryName()));
				}
				continue;
			}
			if(!valuesDayMap.isEmpty()) {
				proccessDataLastDayXML(historyDetail, valuesDayMap, historyData);
			}
			proccessDataLastHourXML(historyDetail,valuesHourMap,hourlyHistoryInsertData,temporaryHistoryInsertData,temporaryHistoryDbData);
			// Both maps are shared by all histories and must be empty before the next one is
			// parsed.
			valuesDayMap.clear();
			valuesHourMap.clear();
		}
	}
	
	/**
	 * Merge data of last day with data from database and calculate
	 * @param historyDetail
	 * @param valuesDayMap
	 * @param historyData
	 */
	private void proccessDataLastDayXML(HistoryDetail historyDetail, HashMap<LocalDateTime,Float> valuesDayMap, HistoryDataDBData historyData) {
		//hourly data for inserting
		HashMap<LocalDateTime,HistoryDataHourly> hourlyHistoryInsertData = historyData.getHourlyHistoryInsertData().get(historyDetail.getDbId());
		HashMap<LocalDateTime,HistoryDataHourly> hourlyHistoryDbData = historyData.getHourlyHistoryDbData().get(historyDetail.getDbId());
		HashMap<LocalDateTime,HistoryDataHourly> mergeHourly = new LinkedHashMap<>();
		StatisticDataManager.mergeHourly(mergeHourly, hourlyHistoryDbData, hourlyHistoryInsertData);
		
		//hourly data for updating
		HashMap<LocalDateTime,HistoryDataHourly> hourlyHistoryUpdateData = historyData.getHourlyHistoryUpdateData().get(historyDetail.getDbId());
		int countMaxSamples = 60;
		List<Float> tempValues = new ArrayList<>(countMaxSamples);
		Map.Entry<LocalDateTime, Float> beginSample = null;
		LocalDateTime timeNewSample = null;		
		LocalDateTime maxTime = null;
		
		// Samples arrive newest first, because the parser fills this LinkedHashMap from the end of
		// the string. Each hourly record is keyed by the full hour that closes its group: 17:00,
		// 16:45, 16:30 and 16:15 form the 17:00 record, and 16:00 closes it and opens the next
		// one.
		Iterator<Map.Entry<LocalDateTime, Float>> it = valuesDayMap.entrySet().iterator();
		// A group still open when the samples run out is never written, so the oldest hour of the
		// day data produces no record. Every visited sample is removed, which leaves the map
		// empty.
		while(it.hasNext()) {
			Map.Entry<LocalDateTime, Float> sample = it.next();
			if(beginSample == null) {
				// Until a group starts, samples that are not on a full hour are dropped, so the
				// newest partial hour is ignored.
				if(sample.getKey().getMinute() != 0) {
					it.remove();
					continue;
				}
			}			
			if(beginSample != null && sample.getKey().isBefore(maxTime)) {
				HistoryDataHourly hourlyRecord = new HistoryDataHourly();
				hourlyRecord.proccessValues(tempValues);
				hourlyRecord.normalization();
				HistoryDataHourly founded = mergeHourly.get(timeNewSample);
				if(hourlyRecord.getCount()<=0) {
					System.out.println("XML last day:" + timeNewSample + ": " + hourlyRecord.toString());
				}
				if(timeNewSample.getMinute() != 0) {
					System.out.println("Error put value" + timeNewSample);
				}
				//insert if not known yet, otherwise replace only if the new record has more samples
				if(founded == null) {
					hourlyHistoryInsertData.put(timeNewSample, hourlyRecord);
				}
				else if(founded.getCount() < hourlyRecord.getCount()){
					// A record known from the database goes to the update map. One that is still
					// pending insert is replaced in place.
					if(hourlyHistoryDbData.containsKey(timeNewSample)) {
						hourlyHistoryUpdateData.put(timeNewSample, hourlyRecord);
					}
					else if(hourlyHistoryInsertData.containsKey(timeNewSample)) {
						hourlyHistoryInsertData.replace(timeNewSample, hourlyRecord);
					}
				}
				
				beginSample = null;
				tempValues.clear();
			}
			if(beginSample == null) {
				beginSample = sample;
				// After a gap a group can start off the hour. 15:45 then gets key 16:00 and
				// maxTime 15:01, so 15:45 down to 15:15 still belong to the 16:00 record.
				timeNewSample = sample.getKey().minusMinutes(sample.getKey().getMinute()).plusHours(1);//move next hour
				if(sample.getKey().getMinute() == 0) {
					//do not move if it is time with 00 minute
					timeNewSample = sample.getKey();
				}
				maxTime = timeNewSample.minusHours(1).plusMinutes(1);
			}
			tempValues.add(sample.getValue());
			it.remove();			
		}
	}
	
	/**
	 * Builds the hourly record of the last hour and keeps the remaining minute data in the temporary map
	 * @param historyDetail
	 * @param valuesHourMap
	 * @param hourlyHistoryInsertData
	 * @param temporaryHistoryInsertData
	 * @param temporaryHistoryDbData
	 */
	private void proccessDataLastHourXML(HistoryDetail historyDetail, HashMap<LocalDateTime,Float> valuesHourMap, HashMap<LocalDateTime,HistoryDataHourly> hourlyHistoryInsertData, HashMap<LocalDateTime, Float> temporaryHistoryInsertData,
			HashMap<LocalDateTime, Float> temporaryHistoryDbData) {
		//last update from XML
		LocalDateTime lastUpdateXML = historyDetail.getXmlLastUpdate().toLocalDateTime();
		//last update from database
		LocalDateTime lastUpdate = historyDetail.getLastUpdate().toLocalDateTime();
		//xml 17:05:00->16:00:00		
		LocalDateTime beginDataSamples = lastUpdateXML.minusMinutes(lastUpdateXML.getMinute()).minusHours(1);
		// Drops XML minutes that the database already holds, so they are neither counted twice nor
		// stored again.
		if(!temporaryHistoryDbData.isEmpty()) {
			//remove samples from last hour xml which are already stored in database
			Iterator<Map.Entry<LocalDateTime, Float>> it = valuesHourMap.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<LocalDateTime, Float> sample = it.next();
				if(temporaryHistoryDbData.containsKey(sample.getKey())) {
					it.remove();
				}
			}			
		}
		//17:00:00
		LocalDateTime insertSample = beginDataSamples.plusHours(1);
		
		// Example: a database update at 16:40 gives 17:00. An XML update at 17:05 is later, so the
		// 17:00 record is built from the stored minute data plus the XML samples up to and
		// including 17:00. Otherwise those samples are only discarded.
		if(lastUpdateXML.isAfter(lastUpdate.minusMinutes(lastUpdate.getMinute()).plusHours(1))) {
			List<Float> tempValues = new ArrayList<>(60);
			//merge remaining data from database
			Iterator<Map.Entry<LocalDateTime, Float>> it = temporaryHistoryDbData.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<LocalDateTime, Float> sample = it.next();
				tempValues.add(sample.getValue());			
			}
			//add records from xml up to the time of inserting sample
			Iterator<Map.Entry<LocalDateTime, Float>> sampleIt = valuesHourMap.entrySet().iterator();
			while(sampleIt.hasNext()) {
				Map.Entry<LocalDateTime, Float> sample = sampleIt.next();
				if(!sample.getKey().isAfter(insertSample)) {
					tempValues.add(sample.getValue());
					sampleIt.remove();
				}
			}
			HistoryDataHourly hourlyRecord = new HistoryDataHourly();
			hourlyRecord.proccessValues(tempValues);
			HistoryDataHourly prevHistoryData = hourlyHistoryInsertData.get(insertSample);
			//check the count of samples
			//if it is not less, then replace it
			if(prevHistoryData == null || prevHistoryData.getCount() <= hourlyRecord.getCount()) {
				hourlyHistoryInsertData.put(insertSample,hourlyRecord);
			}
		}
		//don't need to add hourly data to database
		//just save it to temporary map until next update is coming
		else {
			//remove all values by the time of inserting sample
			Iterator<Map.Entry<LocalDateTime, Float>> it = valuesHourMap.entrySet().iterator();
			while(it.hasNext()) {
				Map.Entry<LocalDateTime, Float> sample = it.next();
				if(!sample.getKey().isAfter(insertSample)) {
					it.remove();
				}
			}
		}
	
		//save it to temporary map
		Iterator<Map.Entry<LocalDateTime, Float>> it = valuesHourMap.entrySet().iterator();
		while(it.hasNext()) {
			Map.Entry<LocalDateTime, Float> sample = it.next();
			temporaryHistoryInsertData.put(sample.getKey(), sample.getValue());			
		}
	}
	
	/**
	 * Reads last hour and last day values of a history from the status XML
	 * @param devObj
	 * @param historyDetail 
	 * @param valuesDayMap 
	 * @param valuesHourMap 
	 * @return false if the last hour data could not be read
	 */
	private boolean getHistoryData(DeviceObject devObj, HistoryDetail historyDetail, HashMap<LocalDateTime, Float> valuesDayMap, HashMap<LocalDateTime, Float> valuesHourMap) {
		int idx = historyDetail.getIdx();
		String lastUpdateTimeStamp = getValueFromXLMStatus(devObj,idx,"last_update");
		if(lastUpdateTimeStamp == null) {
			return false;
		}
		LocalDateTime lastUpdate = historyDetail.getXmlLastUpdate().toLocalDateTime();
		//protection against update times in the future
		if(lastUpdate.isAfter(LocalDateTime.now())) {
			return false;
		}
		String data = getValueFromXLMStatus(devObj,idx,"last_hour"); 
		if(data == null || !getParseDataToList(data, lastUpdate, 1, valuesHourMap, historyDetail)) {
			return false;
		}
		data = getValueFromXLMStatus(devObj,idx,"last_day");
		if(data != null) {
			// The day data is optional, so a failed parse here still returns true.
			getParseDataToList(data, lastUpdate, 15, valuesDayMap, historyDetail);	
		}
		return true;
	}
	
	/**
	 * Parses comma separated values, the last one belongs to lastUpdate
	 * and each earlier one is intervalMin minutes older
	 * @param data
	 * @param valuesMap
	 * @return false if there are not enough values
	 */
	private static boolean getParseDataToList(String data, LocalDateTime lastUpdate, int intervalMin, HashMap<LocalDateTime, Float> valuesMap, HistoryDetail historyDetail) {
		if(data == null || data.isEmpty()) {
			return false;
		}
		String[] values = data.split(",");
		int i = -1;
		for(String value: values) {
			if(!value.isEmpty()) {
				++i;
			}
		}
		// i ends as the count of non-empty values minus one, so fewer than three values fail. For
		// example, "1,2" gives i = 1.
		if(i<2) {
			return false;
		}
		//round date time
		if(intervalMin>1) {
			lastUpdate = roundDateTime(lastUpdate,intervalMin);
		}
		for(i = values.length-1;i>=0;--i) {
			// Empty entries at the end of the string are skipped without using a time slot. Once a
			// value is stored, each empty entry still steps back one interval. With interval 1 and
			// 17:05, "4,5,,7," puts 7 at 17:05, 5 at 17:03 and 4 at 17:02. This relies on
			// valuesMap being empty on entry.
			if(!valuesMap.isEmpty() || !values[i].isEmpty()) {
				if(!values[i].isEmpty()) {
					try {
						Float value = Float.parseFloat(values[i]);
						value = StatisticDataManager.valueConversion(historyDetail.getUnitValue(), value);
						valuesMap.put(lastUpdate, value);
					} catch (NumberFormatException e) {
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
				lastUpdate = lastUpdate.minusMinutes(intervalMin);	
			}
		}
		return true;
	}
	
	/**
	 * Rounds the time down to a multiple of intervalMin minutes
	 * @param lastUpdate
	 * @param intervalMin
	 * @return
	 */
	private static LocalDateTime roundDateTime(LocalDateTime lastUpdate, int intervalMin) {
		// Example: 17:38 with 15 minutes gives 17:30.
		int restMin = lastUpdate.getMinute() % intervalMin;
		return lastUpdate.minusMinutes(restMin);
	}
	
	/**
	 * Reads a column of the history records list from the status XML
	 * @param devObj
	 * @param idx
	 * @param columnName
	 * @return the value or null if missing or empty
	 */
	private static String getValueFromXLMStatus(DeviceObject devObj, int idx, String columnName) {
		HashMap<Integer, String> values_map = XmlHandler.getXmlHandlerInstance().getIndexValueMap_stax(devObj,"logging_status", XmlHandler.xpath_status_logging_history_records_list + "/par[@name='" + columnName + "']");
		if(values_map != null) {
			String value = values_map.get(idx);
			if(value != null && !value.isEmpty()) {
				return value;
			}
		}
		return null;
	}
	
	
	/**
	 * Returns the key of the matching non-empty name, or -1. With duplicate names, the match seen
	 * last in HashMap iteration order wins.
	 */
	public int getEntryId(String entryName,HashMap<Integer,String> namesMap) {
		int elementIndex = -1;
		for (Map.Entry<Integer,String> entry : namesMap.entrySet()) {
			if (entry.getValue().isEmpty())
				continue;
			else {
				if(entry.getValue().equals(entryName)) {
					elementIndex =  entry.getKey();
				}
			}
		}
		
		return elementIndex;
	}
}
