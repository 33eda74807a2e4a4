/*
 * Downloads a device's statistic history CSV files and turns their samples into hourly and daily
 * records, sorting each into the insert or update maps of a HistoryDataDBData. proccessFiles first
 * has the device build a file listing and polls for it. Then, for each enabled HistoryDetail, it
 * picks the matching files, parses them into a time-to-value map, groups that into hourly records
 * and groups those into daily ones. The file list and the current HistoryDataDBData are instance
 * state shared by these steps, so proccessFiles must set them before any per-detail work.
 */
package com.selvevio.smartOffice.controller.smartStatistics;

import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.helpers.Debugger;
import com.selvevio.smartOffice.helpers.StatisticDataManager;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDataDBData;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDataDaily;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDataHourly;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDetail;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDetail.HistoryFileMode;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map.Entry;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatisticHistoryFilesController {
	
	/**
	 * Milliseconds to wait before each poll for the listing, so ten attempts sleep about ten
	 * seconds in total.
	 */
	private static final int THREAD_SLEEP=1000;
	/**
	 * Number of leading characters cut from each .csv line of the listing to leave the file name.
	 */
	private static final int LIST_OF_FILE_SUBSTRING_VAL=24;

	private DeviceObject devObj;
	private LinkedList<String>historyFiles;
	private DeviceHttpGetSetData deviceHttpGetSetData;
	/**
	 * Set by each proccessFiles call, and the per-DB-id maps are taken from it.
	 */
	private HistoryDataDBData historyData;


	/**
	 * Literal text, matched case-insensitively, that marks the listing log as complete.
	 */
	private static final Pattern endActionPattern = Pattern.compile(Pattern.quote("end of action"), Pattern.CASE_INSENSITIVE);
	
	public StatisticHistoryFilesController(DeviceObject devObj) {
		this.devObj=devObj;
		historyFiles=new LinkedList<String>();
		deviceHttpGetSetData=new DeviceHttpGetSetData(devObj);	
	}


	/**
	 * With no listed files, nothing is parsed and no timing line is logged. A failure in one
	 * detail is logged inside proccesStastiticDataFromFiles and does not stop the others.
	 */
	public void proccessFiles(List<HistoryDetail>historyDetails,HistoryDataDBData historyData) {

		long startTime = System.nanoTime();
		//init
		this.historyData=historyData;
		//get list of all files
		getListOfFiles();

		//do we have new files with stastic data
		if(historyFiles.isEmpty())return;
		//for all history in device poll all 
		for(HistoryDetail historyDetail:historyDetails) { 
			//if history file are not supported continue;
			if(historyDetail.getFileMode()==HistoryFileMode.DISABLED) continue;
			
			//to some val Parsing
			proccesStastiticDataFromFiles(historyDetail);
		}
		if(Debugger.isEnabled()) Debugger.log(devObj.getDeviceAddress()+"\tFiles: "+historyFiles.size()+"\tTime execution[ms]:"+(System.nanoTime() - startTime)/1000000);

	}
	/**
	 * Ends on the first download containing the end marker. Otherwise it stops after ten attempts,
	 * empty or failed, leaving historyFiles unchanged. Only lines ending in .csv become file
	 * names.
	 */
	private void getListOfFiles() {
		G6Actions g6=new G6Actions(devObj);
		boolean test=g6.fireAction_list_log_history_files();
		if(!test)return;
		
		boolean executed=false;
		int dataNullCounter=10; //number of read attempts
		byte[]data=null;
		String log="";
		do {	       
			//sleep 1 second
        	try{
        		Thread.sleep(THREAD_SLEEP);
        	}catch (InterruptedException e) {
        		 // Keeps the interrupt flag set and gives up with no names collected.
        		 Thread.currentThread().interrupt();
        		 return;
        	}

			try {
				data=deviceHttpGetSetData.downloadScriptLogsTextFile(devObj.getDeviceAddress(),"files.history.list_files");
				if(data!=null) {
					log=new String(data);
		        	//look for status end of action
					final Matcher matcher = endActionPattern.matcher(log);
					if(matcher.find()) {
						executed=true;
						String[]lines=log.split("\n");
						for(String line:lines){ 
			            	if(line.endsWith(".csv")) {
			            		String filename=line.substring(LIST_OF_FILE_SUBSTRING_VAL);
			            		historyFiles.add(filename);
			            	}
			            }  
					}
				}
				dataNullCounter--;
			} catch (Exception e) {
				NmpLogManager.getLogManager().debugLog(e);
				dataNullCounter--;
			}
			//attempts exhausted without reading the list
			if(dataNullCounter==0&&!executed)executed=true;
		}while(!executed);
	}

	/**
	 * Returns false only after logging an escaped exception, and the caller ignores the result.
	 */
	private boolean proccesStastiticDataFromFiles(HistoryDetail historyDetail)
	{

		try {
			//files to load
			LinkedList<String>filesToLoad=new LinkedList<String>();
			//get list file names to load
			proccessFileNamesToLoad(historyDetail,historyFiles,filesToLoad);
			
			//if not historyFiles for that type continue
			if(filesToLoad.isEmpty())return true;

			HashMap<LocalDateTime, HistoryDataHourly> hHistoryDbData=historyData.getHourlyHistoryDbData().get(historyDetail.getDbId());
			HashMap<LocalDateTime, HistoryDataDaily> dHistoryDbData=historyData.getDailyHistoryDbData().get(historyDetail.getDbId());

			HashMap<LocalDateTime, HistoryDataHourly>hHistoryInsertData=historyData.getHourlyHistoryInsertData().get(historyDetail.getDbId());
			HashMap<LocalDateTime, HistoryDataDaily>dHistoryInsertData=historyData.getDailyHistoryInsertData().get(historyDetail.getDbId());

			HashMap<LocalDateTime, HistoryDataHourly>hHistoryUpdateData=historyData.getHourlyHistoryUpdateData().get(historyDetail.getDbId());
			HashMap<LocalDateTime, HistoryDataDaily>dHistoryUpdateData=historyData.getDailyHistoryUpdateData().get(historyDetail.getDbId());
		

			byte[]data=null;
			// These maps live across all files of this detail, so samples and hours left
			// incomplete by one file are finished with the next file's data. Linked maps keep
			// insertion order, which the grouping relies on.
			HashMap<LocalDateTime, Float> tempMap=new LinkedHashMap<LocalDateTime, Float>(3000);
			HashMap<LocalDateTime, HistoryDataHourly> tempHourlyData=new LinkedHashMap<LocalDateTime, HistoryDataHourly>(768);
			HashMap<LocalDateTime, HistoryDataDaily> tempDailyData=new LinkedHashMap<LocalDateTime, HistoryDataDaily>(384);
		
			//load files from device and process
			for(String filename:filesToLoad) {
				//replace space with %20
				data=deviceHttpGetSetData.downloadLogHistoryTextFile(devObj.getDeviceAddress(),filename.replaceAll(" ", "%20"));
				
				if(data!=null) {
					String fileData=new String(data);

					parseHistoryFile(historyDetail, fileData,tempMap);
					// Skips grouping only when neither this file nor earlier leftovers left any
					// sample.
					if(tempMap.size() == 0)continue;
					
					processDataToHourly(historyDetail,tempMap,tempHourlyData);
					generateDaily(tempHourlyData,tempDailyData);
				}
			}
			
			
			// Runs once after all files, so each hour or day is compared with values gathered from
			// every file.
			checkForUpdateAndInsertHourly(tempHourlyData,hHistoryDbData,hHistoryInsertData,hHistoryUpdateData);
			checkForUpdateAndInsertDaily(tempDailyData,dHistoryDbData,dHistoryInsertData,dHistoryUpdateData);

		}catch(Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}

		return true;
	}

	/**
	 * A missing hour is inserted, and a stored hour is updated only when the new count is larger.
	 * Example: stored 45, new 60 gives an update, while stored 60, new 60 gives nothing.
	 */
	private void checkForUpdateAndInsertHourly(HashMap<LocalDateTime, HistoryDataHourly> tempHourlyData,
			HashMap<LocalDateTime, HistoryDataHourly>hHistoryDbData,
			HashMap<LocalDateTime, HistoryDataHourly>hHistoryInsertData,
			HashMap<LocalDateTime, HistoryDataHourly>hHistoryUpdateData) {

		for(Iterator<Entry<LocalDateTime, HistoryDataHourly>>it=tempHourlyData.entrySet().iterator();it.hasNext();) {
			Entry<LocalDateTime, HistoryDataHourly> sample=it.next();
			LocalDateTime sampleTime=sample.getKey();
			HistoryDataHourly sampleV=sample.getValue();
			
			HistoryDataHourly sampleVDB=hHistoryDbData.get(sampleTime);
			//insert 
			if(sampleVDB==null) {
				hHistoryInsertData.put(sampleTime,sample.getValue());
			}else if(sampleVDB.getCount()<sampleV.getCount()) {
				
				//update 
				hHistoryUpdateData.put(sampleTime,sampleV);
			}
		}
	}

	private void checkForUpdateAndInsertDaily(HashMap<LocalDateTime, HistoryDataDaily> tempDailyData,
			HashMap<LocalDateTime, HistoryDataDaily>dHistoryDbData,
			HashMap<LocalDateTime, HistoryDataDaily>dHistoryInsertData,
			HashMap<LocalDateTime, HistoryDataDaily>dHistoryUpdateData) {
		for(Iterator<Entry<LocalDateTime, HistoryDataDaily>>it=tempDailyData.entrySet().iterator();it.hasNext();) {
			Entry<LocalDateTime, HistoryDataDaily> sample=it.next();
			LocalDateTime sampleTime=sample.getKey();
			HistoryDataDaily sampleV=sample.getValue();
			
			HistoryDataDaily sampleVDB=dHistoryDbData.get(sampleTime);
			//insert 
			if(sampleVDB==null) {
				dHistoryInsertData.put(sampleTime,sample.getValue());
			}else if(sampleVDB.getCount()<sampleV.getCount()) {
				
				//update 
				dHistoryUpdateData.put(sampleTime,sampleV);
			}
		}
	}

	/**
	 * Hourly keys mark the end of their hour, so a day keyed D 00:00 holds 01:00 through D+1
	 * 00:00, and it is stored when a later hour closes it. A day with no data after its end stops
	 * the scan and waits for a later call. Each call rescans all remaining hours and overwrites
	 * days with equal keys.
	 */
	private void generateDaily(HashMap<LocalDateTime, HistoryDataHourly> tempHourlyData,
			HashMap<LocalDateTime, HistoryDataDaily> tempDailyData) {
		List<HistoryDataHourly>tempData = new ArrayList<HistoryDataHourly>();
		LocalDateTime sampleTime = null;
		LocalDateTime maxTime = null;
		LocalDateTime last7DaysCondition=LocalDateTime.now().minusDays(7);

		for(Iterator<Entry<LocalDateTime, HistoryDataHourly>> it = tempHourlyData.entrySet().iterator(); it.hasNext();) {

			Entry<LocalDateTime, HistoryDataHourly> sample = it.next();

			if(maxTime!=null&&sample.getKey().isAfter(maxTime)) {

				HistoryDataDaily historyDaily=new HistoryDataDaily();
				historyDaily.proccessHourlyToDaily(tempData);
				tempDailyData.put(sampleTime,historyDaily);

				tempData.clear();
			}
			//start of a new day
			if(tempData.isEmpty()) {
				// Example: first hour 02:00 on day D gives key D 00:00 and end D+1 00:00. A first
				// hour of 00:00 belongs to the previous day, so it forms a one-hour group that the
				// next hour closes.
				sampleTime=sample.getKey().minusHours(sample.getKey().getHour());
				maxTime=sampleTime.plusHours(24);
				//fix when data is from first hour of day and prev day is not full
				if(sample.getKey().getHour()==0)maxTime=sampleTime;
				
				//check if hourly data exists beyond the end of this day
				if(!checkIsCompleteDaily(maxTime,tempHourlyData))return;
			}

			// Hours older than seven days leave tempHourlyData once counted into a day, so later
			// calls skip them and they never reach the hourly insert or update maps.
			tempData.add(sample.getValue());
			//remove data after generate daily records 
			//condition to remove older then last 7 days
			if(sample.getKey().isBefore(last7DaysCondition))it.remove();
		}
	}

	/**
	 * The plain _day.csv or _month.csv file, if listed, goes after the numbered ones, and modes
	 * other than HOURLY and DAILY load nothing.
	 */
	private void proccessFileNamesToLoad(HistoryDetail historyDetail,LinkedList<String> listOfFiles,LinkedList<String> filesToLoad){
		String historyName=historyDetail.getHistoryName();

		if(historyDetail.getFileMode()==HistoryFileMode.HOURLY) {
			String fileNameStart=historyName+"_day_";
			for(String filename:listOfFiles) {		
				//if file name start with search string
				if(filename.startsWith(fileNameStart))filesToLoad.add(filename);
			}
			//if list of files conatains file _day.csv
			if(listOfFiles.contains(historyName+"_day"+".csv")) filesToLoad.add(historyName+"_day"+".csv");
		}else if(historyDetail.getFileMode()==HistoryFileMode.DAILY){
			String fileNameStart=historyName+"_month_";
			for(String filename:listOfFiles) {
				//if file name start with search string
				if(filename.startsWith(fileNameStart))filesToLoad.add(filename);
			}
				
			//if list of files conatains file _month.csv
			if(listOfFiles.contains(historyName+"_month"+".csv")) filesToLoad.add(historyName+"_month"+".csv");
		}
	}
	private boolean parseHistoryFile(HistoryDetail historyDetail,String fileData,HashMap<LocalDateTime, Float> tempMap) {
		LocalDateTime valueTime = null;
		String[]lines=fileData.split("\n");
		if(lines.length<8)return false;
		if(!lines[5].contains(historyDetail.getDotstring())) return false;
		
		try{
			int filesCommaSepMin=1;
			int filesStartsValuesIndex=2;
			if(historyDetail.getFileMode()==HistoryFileMode.DAILY) {
				filesCommaSepMin=15;
				filesStartsValuesIndex=1;
			}
			
			for(int i=8;i<lines.length;i++) {
				String line=lines[i];
				
				String[]values=line.split(";");
				String date=values[0];
				String time="00:00";
				if(values.length==62) {
					time=values[1];
				}
											
				valueTime=LocalDateTime.of(LocalDate.parse(date), LocalTime.parse(time));
				
				// Returning false here, or on a parse error, still leaves earlier rows' samples in
				// tempMap for the caller.
				if(valueTime.isAfter(LocalDateTime.now()))return false;
				
				for(int j=filesStartsValuesIndex;j<values.length;j++) {
					String value=values[j];				
					parseValue(value,valueTime,historyDetail,tempMap);
					// Time advances even for skipped values, so later columns keep their slot.
					valueTime=valueTime.plusMinutes(filesCommaSepMin);
				}
			}
		}catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
		return true;
	}

	/**
	 * Empty or non-numeric values are dropped silently, and a repeated timestamp overwrites the
	 * earlier value.
	 */
	private void parseValue(String value, LocalDateTime valueTime,HistoryDetail historyDetail, HashMap<LocalDateTime, Float> tempMap) {
		if(value.isEmpty())return;
		try{
			Float fValue=Float.parseFloat(value);
			fValue=StatisticDataManager.valueConversion(historyDetail.getUnitValue(), fValue);
			tempMap.put(valueTime, fValue);
		}catch (Exception e) {}
	}
	/**
	 * Each handled sample is removed, so what stays belongs to an hour with no later data and
	 * waits for the next file. Samples earlier than minTime are removed uncounted. Records with a
	 * count of 0 or less are only logged.
	 */
	private void processDataToHourly(HistoryDetail historyDetail, HashMap<LocalDateTime, Float> tempMap,HashMap<LocalDateTime, HistoryDataHourly> hourlyVal) {
		int hourlyMinutes=60;
		List<Float> tempValues = new ArrayList<Float>(hourlyMinutes);

		Entry<LocalDateTime, Float> beginSample = null;
		LocalDateTime timeNewSample = null;
		LocalDateTime maxTime = null;
		LocalDateTime minTime = null;
		//pass over temporary Map and get all values for period
		for(Iterator<Entry<LocalDateTime, Float>> it = tempMap.entrySet().iterator(); it.hasNext();) {
			Entry<LocalDateTime, Float> sample = it.next();
			//when past the end of the current interval
			if(beginSample != null && sample.getKey().isAfter(maxTime)) {
				HistoryDataHourly hourlyRecord=new HistoryDataHourly();
				hourlyRecord.proccessValues(tempValues);
				if(historyDetail.getFileMode()==HistoryFileMode.DAILY) hourlyRecord.normalization();
				
				if(hourlyRecord.getCount()<=0)
					{
						if(Debugger.isEnabled()) Debugger.log("File:"+timeNewSample+": "+hourlyRecord.toString());
					}
				else hourlyVal.put(timeNewSample, hourlyRecord);
				beginSample = null;
				tempValues.clear();
			}
			//for first time
			if(beginSample == null) {
				// Example: first sample 15:13 gives key 16:00, maxTime 16:01 and minTime 15:01.
				// Samples up to 16:01 join it, and the first later one closes it and opens the
				// next.
				beginSample = sample;
				//synchronize the time to hourly interval +1 to the first record eg 15:13:00 -> 16:00:00
				timeNewSample = sample.getKey().minusMinutes(sample.getKey().getMinute()).plusHours(1);
				//synchronize the time to hourly interval +1 to the first record eg 15:00:00 -> 15:00:00 
				if(sample.getKey().getMinute()==0)timeNewSample=sample.getKey();
				// check if is hourly interval after first element
				maxTime = timeNewSample.plusMinutes(1);
				// time from min to max
				minTime = maxTime.minusHours(1);
				
				//check if there are records beyond the end of this hour
				if(!checkIsCompleteHourly(maxTime,tempMap))return;
			}
			//when interval is between min and max add to temp list
			if(!sample.getKey().isBefore(minTime))tempValues.add(sample.getValue());
			//remove processed element
			it.remove();
		}
	}
	/**
	 * True once any key lies after maxTime, in any position, and false for an empty map.
	 */
	private boolean checkIsCompleteHourly(LocalDateTime maxTime, HashMap<LocalDateTime, Float> tempMap) {
		for(Iterator<Entry<LocalDateTime, Float>> it = tempMap.entrySet().iterator(); it.hasNext();) {
			Entry<LocalDateTime, Float> sample = it.next();
			if(sample.getKey().isAfter(maxTime))return true;
		}
		return false;
	}
	private boolean checkIsCompleteDaily(LocalDateTime maxTime, HashMap<LocalDateTime,HistoryDataHourly> tempMap) {
		for(Iterator<Entry<LocalDateTime, HistoryDataHourly>> it = tempMap.entrySet().iterator(); it.hasNext();) {
			Entry<LocalDateTime, HistoryDataHourly> sample = it.next();
			if(sample.getKey().isAfter(maxTime))return true;
		}
		return false;
	}
}
