/*
 * Keeps each director's statistic histories in the database in step with what the director device
 * reports. updateDirector is the periodic entry point. It makes sure the director has a database
 * id, then runs historyUpdate unless the device is unavailable or unauthorized. historyUpdate
 * reads the history list from the device status, registers unseen histories, gathers stored
 * temporary, hourly and daily rows into one HistoryDataDBData, lets the XML and file controllers
 * add samples, rolls hourly samples into daily ones, trims old rows and writes the results back.
 * The DeviceObject fields directorHistoryId and directorHistoryMode carry state between calls and
 * decide whether history files are processed again. getHistoriesDetailsForRooms serves reading,
 * finding the history names that all selected rooms' directors share.
 */
package com.selvevio.smartOffice.controller.smartStatistics;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.helpers.Debugger;
import com.selvevio.smartOffice.helpers.StatisticDataManager;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDataDBData;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDataDaily;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDataHourly;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDetail;
import com.selvevio.smartOffice.model.smartStatistics.StatisticDB;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public final class DirectorHistoryController {

  /**
   * Any exception after the connection is obtained is swallowed, so one bad director does not stop
   * the caller. The connection is still closed afterwards, and a failed close is only logged.
   */
  public static void updateDirector(DeviceObject devObj) {
    Connection connection = DbConnector.getDbConnectorInstance().getDbConnection();
    if (connection == null) {
      return;
    }
    try {
      StatisticDB.createTables(connection);
      // The database id is cached on the device object, so this lookup runs only while the field
      // is null. A result of -1 means no row exists yet, and one is created. Mode NEW makes
      // historyUpdate load stored hourly and daily data and process history files.
      if (devObj.directorHistoryId == null) {
        int directorId = HistoryDBController.getDirectorHistoryId(connection, devObj.getDeviceAddress());
        if (directorId == -1) {
          directorId = HistoryDBController.addNewDirectorHistory(connection, devObj.getDeviceAddress());
        }
        devObj.directorHistoryId = directorId;
        devObj.directorHistoryMode = StatisticDB.DirectorMode.NEW;
      }
      if (Debugger.isEnabled()) {
        Debugger.log(String
            .format("%s\n" + "\t%-10s%s", ("DirectorHistoryController"), ("Director: " + devObj.getDeviceAddress())
                , (" directorId=" + devObj.directorHistoryId)));
      }

      // device status 2 and 8: director is offline or switched off
      if ((devObj.getDeviceStatus() == DeviceTypeAndStatus.STATUS_UNAVAILABLE) || (devObj.getDeviceStatus() == DeviceTypeAndStatus.STATUS_OK_UNAUTHORIZED)) {
        // A director that cannot be read is marked OFFLINE instead of updated. At the next
        // readable call, historyUpdate reloads stored data and processes files as it does for a
        // new director.
        devObj.directorHistoryMode = StatisticDB.DirectorMode.OFFLINE;
        if (Debugger.isEnabled()) {
          Debugger.log(String.format("%s\n" + "\t%-20s%s", ("DirectorHistoryController"),
              ("Director: " + devObj.getDeviceAddress()), ("!!!!!Error load data!!!!! Mode: OFFLINE")));
        }
      } else {
        historyUpdate(connection, devObj);
      }
    } catch (Exception ignored) {
    }

    try {
      connection.close();
    } catch (SQLException e) {
      NmpLogManager.getLogManager().debugLog(e);
    }
  }

  /**
   * The steps run in a fixed order. Histories are matched and registered before data is gathered
   * by history id. Stored rows are loaded before the XML samples are processed against them. Daily
   * roll-ups use the merged hourly data, so the database writes come last.
   */
  private static void historyUpdate(Connection connection, DeviceObject devObj) {
    List<HistoryDetail> historyDetailsXML = new LinkedList<>();
    var statisticHistoryXMLHelper = new StatisticHistoryXMLController(devObj);
    statisticHistoryXMLHelper.getHistoryLogsFromStatus(historyDetailsXML);

    // An empty history list is treated like an offline director: nothing is written, and the next
    // call with data reloads everything.
    if (historyDetailsXML.isEmpty()) {
      if (Debugger.isEnabled()) {
        Debugger.log(String
            .format("%s\n" + "\t%-10s%s", ("DirectorHistoryController"), ("Director: " + devObj.getDeviceAddress())
                , ("Empty history config")));
      }
      devObj.directorHistoryMode = StatisticDB.DirectorMode.OFFLINE;
      return;
    }

    // Histories the database already knows are expected to come back with a dbId. compareHistories
    // treats any still without one as NEW.
    HistoryDBController.getAllHistoriesForDirector(connection, devObj.directorHistoryId, historyDetailsXML);
    compareHistories(connection, devObj, historyDetailsXML);

    var historyData = new HistoryDataDBData(historyDetailsXML);
    // Full hourly and daily history is selected, and history files are processed, only for a new
    // director or one returning from OFFLINE. While ONLINE, only the recent window loaded below is
    // used.
    if ((devObj.directorHistoryMode == StatisticDB.DirectorMode.NEW) || (devObj.directorHistoryMode == StatisticDB.DirectorMode.OFFLINE)) {
      HistoryDBController.selectHourlyDailyData(connection, historyDetailsXML, historyData.getHourlyHistoryDbData(),
          historyData.getDailyHistoryDbData());
      var statisticHistoryFilesHelper = new StatisticHistoryFilesController(devObj);
      statisticHistoryFilesHelper.proccessFiles(historyDetailsXML, historyData);
    }

    loadDbDataForXMLProccess(connection, historyDetailsXML, historyData);
    statisticHistoryXMLHelper.proceessXMLData(historyDetailsXML, historyData);
    proccessForDailyRecords(connection, historyDetailsXML, historyData);
    deleteOldDBRecords(connection, devObj, historyDetailsXML);

    printData(historyDetailsXML, historyData);

    HistoryDBController.updateHourlyDailyData(connection, historyData.getHourlyHistoryUpdateData(), historyData.getDailyHistoryUpdateData());
    HistoryDBController.insertHourlyDailyData(connection, historyData.getHourlyHistoryInsertData(), historyData.getDailyHistoryInsertData());
    HistoryDBController.insertTemporaryData(connection, historyData.getTemporaryHistoryInsertData());
    HistoryDBController.updateHistoryDetail(connection, historyDetailsXML);

    // This line is reached only when every step above returns normally. An exception leaves the
    // previous mode in place and is swallowed by updateDirector.
    devObj.directorHistoryMode = StatisticDB.DirectorMode.ONLINE;
  }

  /**
   * Both cutoffs come from the first detail's XML update time with its minutes removed; seconds
   * are kept. For an update at 14:37, the hourly cutoff is 13:00 seven days earlier and the
   * temporary cutoff is 13:00 the same day. The list is non-empty because historyUpdate returns
   * early otherwise.
   */
  private static void deleteOldDBRecords(Connection connection, DeviceObject devObj, List<HistoryDetail> historyDetailsXML) {
    var xmlLastUpdate = historyDetailsXML.get(0).getXmlLastUpdate().toLocalDateTime();
    var xmlLastUpdateFillToHours = xmlLastUpdate.minusMinutes(xmlLastUpdate.getMinute());

    HistoryDBController.deleteOldHourly(connection, devObj, xmlLastUpdateFillToHours.minusDays(7).minusHours(1));
    HistoryDBController.deleteOldTemporary(connection, devObj, xmlLastUpdateFillToHours.minusHours(1));
  }

  /**
   * For each history, hourly samples from the database and from this run are merged, and at most
   * one daily record is added per call. All four maps must exist for every dbId, since they are
   * used without null checks.
   */
  private static void proccessForDailyRecords(Connection conn, List<HistoryDetail> historyDetailsXML, HistoryDataDBData historyData) {

    for (HistoryDetail historyDetail : historyDetailsXML) {
      Integer historyId = historyDetail.getDbId();
      LocalDateTime lastUpdateXML = historyDetail.getXmlLastUpdate().toLocalDateTime();
      LocalDateTime lastUpdate = historyDetail.getLastUpdate().toLocalDateTime();

      HashMap<LocalDateTime, HistoryDataHourly> hourlyHistoryDbData = historyData.getHourlyHistoryDbData().get(historyId);
      HashMap<LocalDateTime, HistoryDataHourly> hourlyHistoryInsertData = historyData.getHourlyHistoryInsertData().get(historyId);
      HashMap<LocalDateTime, HistoryDataDaily> dailyHistoryDbData = historyData.getDailyHistoryDbData().get(historyId);
      HashMap<LocalDateTime, HistoryDataDaily> dailyHistoryInsertData = historyData.getDailyHistoryInsertData().get(historyId);

      HashMap<LocalDateTime, HistoryDataHourly> allHourly = new LinkedHashMap<>(100);
      StatisticDataManager.mergeHourly(allHourly, hourlyHistoryDbData, hourlyHistoryInsertData);
      // With daily records already pending, the next day is built from them. If the last pending
      // daily is at 00:00 on day 1, sampleTime is 00:00 day 2 and maxTime is 00:00 day 3. Hourly
      // samples after 00:00 day 2, up to and including 00:00 day 3, go to proccessHourlyToDaily.
      if (!dailyHistoryInsertData.isEmpty()) {
        LocalDateTime sampleTime;
        LocalDateTime maxTime;
        Boolean canAdd = false;
        List<HistoryDataHourly> tempData = new ArrayList<>();
        LocalDateTime lastDaily = StatisticDataManager.getLastHistoryDataDaily(dailyHistoryInsertData);
        sampleTime = lastDaily.plusHours(24);
        maxTime = sampleTime.plusHours(24);

        for (var sample : allHourly.entrySet()) {
          if (sample.getKey().isAfter(sampleTime) && !sample.getKey().isAfter(maxTime)) {
            tempData.add(sample.getValue());
          }
          // canAdd checks every merged sample, including those past maxTime. Any hourly sample at
          // or after maxTime marks the day as complete, and only then is the record added.
          if (!sample.getKey().isBefore(maxTime)) {
            canAdd = true;
          }
        }

        if (canAdd) {
          var historyDaily = new HistoryDataDaily();
          historyDaily.proccessHourlyToDaily(tempData);
          dailyHistoryInsertData.put(sampleTime, historyDaily);
        }
      } else if (!hourlyHistoryInsertData.isEmpty()) {
        // With no pending daily records, a day is rolled up only when the XML update falls on the
        // day after the stored last update, compared by day of year. A same-day update, or a gap
        // of more than one day, adds nothing here.
        if ((lastUpdate.plusDays(1).getDayOfYear() == lastUpdateXML.getDayOfYear())) {
          LocalDateTime sampleTime;
          LocalDateTime maxTime;

          List<HistoryDataHourly> tempData = new ArrayList<>();
          // Subtracting the hour count keeps the minutes. An XML update at 00:20 on day 2 gives
          // sampleTime 00:20 day 1 and maxTime 00:20 day 2. The daily record is stored even if no
          // hourly sample fell in that window.
          sampleTime = lastUpdateXML.minusHours(lastUpdateXML.getHour()).minusHours(24);
          maxTime = sampleTime.plusHours(24);

          for (var sample : allHourly.entrySet()) {
            if (sample.getKey().isAfter(sampleTime) && !sample.getKey().isAfter(maxTime)) {
              tempData.add(sample.getValue());
            }
          }

          var historyDaily = new HistoryDataDaily();
          historyDaily.proccessHourlyToDaily(tempData);
          dailyHistoryInsertData.put(sampleTime, historyDaily);
        }
      }

      // The history start is set only for newly registered histories, and every history leaves
      // this method ONLINE.
      if (historyDetail.getHistoryMode() == StatisticDB.DirectorMode.NEW) {
        historyDetail.setHistoryStart(Timestamp.valueOf(StatisticDataManager.getHistoryStart(dailyHistoryDbData, dailyHistoryInsertData)));
      }
      historyDetail.setHistoryMode(StatisticDB.DirectorMode.ONLINE);
    }
  }

  /**
   * The cutoffs come from the first detail's XML update with its minutes removed. At 14:37,
   * temporary rows are selected with cutoff 13:00, and hourly rows with cutoff 13:00 the previous
   * day, which is 25 hours back. get(0) needs a non-empty list, which historyUpdate ensures.
   */
  private static void loadDbDataForXMLProccess(Connection connection, List<HistoryDetail> historyDetailsXML, HistoryDataDBData historyData) {
    if (historyDetailsXML.get(0) != null) {
      LocalDateTime xmlLastUpdate = historyDetailsXML.get(0).getXmlLastUpdate().toLocalDateTime();
      LocalDateTime xmlLastUpdateFillToHours = xmlLastUpdate.minusMinutes(xmlLastUpdate.getMinute());

      HistoryDBController.selectTemporaryData(connection, historyDetailsXML, historyData.getTemporaryHistoryDbData(),
          xmlLastUpdate.minusMinutes(xmlLastUpdate.getMinute()).minusHours(1));
      HistoryDBController.selectLastHourlyData(connection, historyDetailsXML, historyData.getHourlyHistoryDbData(),
          xmlLastUpdateFillToHours.minusHours(25));
    }
  }

  /**
   * Produces debug output only. Each history line shows temp[db, insert], hourly[db, insert,
   * update] and daily[db, insert, update] counts, followed by any daily updates key by key. Every
   * map must exist for each dbId.
   */
  private static void printData(List<HistoryDetail> historyDetailsXML, HistoryDataDBData historyData) {
    if (!Debugger.isEnabled()) {
      return;
    }
    StringBuilder sb = new StringBuilder();

    for (var historyDetail : historyDetailsXML) {
      var temporaryHistoryInsertData = historyData.getTemporaryHistoryInsertData().get(historyDetail.getDbId());
      var temporaryHistoryDbData = historyData.getTemporaryHistoryDbData().get(historyDetail.getDbId());

      var hHistoryDbData = historyData.getHourlyHistoryDbData().get(historyDetail.getDbId());
      var dHistoryDbData = historyData.getDailyHistoryDbData().get(historyDetail.getDbId());

      var hHistoryInsertData = historyData.getHourlyHistoryInsertData().get(historyDetail.getDbId());
      var dHistoryInsertData = historyData.getDailyHistoryInsertData().get(historyDetail.getDbId());

      var hHistoryUpdateData = historyData.getHourlyHistoryUpdateData().get(historyDetail.getDbId());
      var dHistoryUpdateData = historyData.getDailyHistoryUpdateData().get(historyDetail.getDbId());

      sb.append(String.format("%20s: temp[%4d, %4d], hourly[%4d, %4d, %4d], daily[%4d, %4d, %4d]\n", historyDetail.getHistoryName(),
          temporaryHistoryDbData.size(), temporaryHistoryInsertData.size(), hHistoryDbData.size(), hHistoryInsertData.size(),
          hHistoryUpdateData.size(), dHistoryDbData.size(), dHistoryInsertData.size(), dHistoryUpdateData.size()));

      if (!dHistoryUpdateData.isEmpty()) {
        sb.append("D update: ");
        for (var sample : dHistoryUpdateData.entrySet()) {
          sb.append(sample.getKey().toString() + "\t: " + sample.getValue().toString() + ", \t");
        }
        // Formatting an empty string after the newline just ends the daily update line.
        sb.append(String.format("\n%" + "s", ""));
      }
    }
    Debugger.log(sb);
  }

  /**
   * A history without a database id is marked NEW and registered under the director's id; all
   * others become ONLINE. Registration runs only after every detail has been marked.
   */
  private static void compareHistories(Connection connection, DeviceObject devObj, List<HistoryDetail> historyDetailsXML) {
    List<HistoryDetail> historyNamesToADD = new LinkedList<>();
    for (var historyDetail : historyDetailsXML) {
      if (historyDetail.getDbId() == null) {
        historyDetail.setHistoryMode(StatisticDB.DirectorMode.NEW);
        historyNamesToADD.add(historyDetail);
      } else {
        historyDetail.setHistoryMode(StatisticDB.DirectorMode.ONLINE);
      }
    }
    for (var historyDetail : historyNamesToADD) {
      HistoryDBController.addNewDirectorHistoryDeatils(connection, devObj.directorHistoryId, historyDetail);
    }
  }

  public static void removeDirectorHistories() {  }

  /**
   * Returns true only when at least one selected room has a usable director and all such directors
   * share at least one history name. roomsHistoryDetails then maps each such room to its stored
   * details, and historyNames holds the shared names. A non-empty historyNames on entry takes part
   * in the intersection. Every entry in selectedList is cast to RoomNode without a check.
   */
  public static boolean getHistoriesDetailsForRooms(Connection conn, List<String> historyNames, LinkedList<SmartOfficeNode> selectedList,
      HashMap<SmartOfficeNode, List<HistoryDetail>> roomsHistoryDetails) throws SQLException {
    StatisticDB.createTables(conn);
    var iterator = selectedList.iterator();

    while (iterator.hasNext()) {
      var node = iterator.next();
      if (((RoomNode) node).isSmartDirectorAssigned()) {
        var director = ((RoomNode) node).getAssignedSmartDirector();
        DeviceObject devObj = director.getDeviceObject();
        if (devObj == null) {
          continue;
        }
        if (devObj.directorHistoryMode == StatisticDB.DirectorMode.OFFLINE) {
          continue;
        }

        // Unlike updateDirector, this method does not create an unknown director. It marks the
        // director OFFLINE, so later calls skip it until updateDirector runs for it.
        if (devObj.directorHistoryId == null) {
          var directorId = HistoryDBController.getDirectorHistoryId(conn, devObj.getDeviceAddress());
          if (directorId == -1) {
            devObj.directorHistoryMode = StatisticDB.DirectorMode.OFFLINE;
            continue;
          } else {
            devObj.directorHistoryId = directorId;
            devObj.directorHistoryMode = StatisticDB.DirectorMode.ONLINE;
          }
        }
        // The empty list has room for 15 details and is filled by getHistoriesForDirectors below.
        roomsHistoryDetails.put(node, new ArrayList<>(15));
      }
    }

    if (roomsHistoryDetails.isEmpty()) {
      return false;
    }

    HistoryDBController.getHistoriesForDirectors(conn, roomsHistoryDetails);
    for (var sample : roomsHistoryDetails.entrySet()) {
      List<String> historyNamesTemp = new LinkedList<>();
      for (var historyDetail : sample.getValue()) {
        historyNamesTemp.add(historyDetail.getHistoryName());
      }
      // Names are intersected room by room: rooms with {temp, hum} and {temp, co2} leave {temp}.
      // An empty list is seeded from the first room, and the method returns false as soon as no
      // name is left.
      if (historyNames.isEmpty()) {
        historyNames.addAll(historyNamesTemp);
      } else {
        historyNames.removeIf(i -> !historyNamesTemp.contains(i));
      }
      if (historyNames.isEmpty()) {
        return false;
      }
    }
    return true;
  }
}
