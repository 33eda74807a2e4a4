/*
 * Builds per-data-point time series for charts from the DataPointHistory table. Both public
 * methods read id, timestamp and value rows for the requested ids in one query and group them into
 * chronological lists of maps keyed by id. They then put a start point, dated at dateStart, at the
 * front of each list and add a closing point at the end that repeats the last value.
 * getSingleChartData fetches the start values one after another on its own connection. getIdsLists
 * fetches them in parallel threads, each opening its own connection, and waits for them through a
 * Counter for up to about ten seconds. The id -255 is skipped throughout, and -255 also serves as
 * the "no value" result.
 */
package com.selvevio.smartOfficeWeb.controller.chart.creator;

import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOfficeWeb.controller.chart.Counter;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class DataPointHistoryCommonController {

    /**
     * Returns an empty map when no connection is available; on any exception after that, the error
     * is logged and whatever was collected so far is returned. rangeTime is appended raw right
     * after the id condition's closing parenthesis, so it must be a SQL fragment that continues
     * the WHERE clause, and dateStart must match yyyy-MM-dd HH:mm:ss.
     */
    public ConcurrentHashMap<Long, ArrayList<HashMap<String, Object>>> getSingleChartData(long[] ids, String rangeTime, String dateStart) {

        ConcurrentHashMap<Long, ArrayList<HashMap<String, Object>>> temporaryHashMap = new ConcurrentHashMap<Long, ArrayList<HashMap<String, Object>>>();
        ConcurrentHashMap<Long, String> temporaryAttrHashMap = new ConcurrentHashMap<Long, String>();

        Connection dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();

        for (Long id : ids) {
            if (id == -255) {
                continue;
            }
            // The data point's class name is recorded per id so that rows and start values of
            // LightDimLevel points can be scaled below.
            DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().findDataPointById((int) (long) id);
            String dpClassName = dp.getDataPointClassName().getName();
            temporaryAttrHashMap.put(id, dpClassName);
        }

        if (dbConnection != null) {
            try {

                Statement s = dbConnection.createStatement();

                ResultSet rs = s.executeQuery(createQuery(ids, rangeTime));

                if (rs != null) {
                    double value = -255;
                    while (rs.next()) {
                        HashMap<String, Object> dpMap = new HashMap<String, Object>();
                        long id = rs.getLong(1);
                        dpMap.put("ID", id);
                        dpMap.put("date", new Date(rs.getTimestamp(2).getTime()));
                        value = rs.getDouble(3);
                        // LightDimLevel values are divided by ten, so a stored 455 becomes 45.5;
                        // every other class keeps the raw value.
                        if (temporaryAttrHashMap.get(id) != null
                                && temporaryAttrHashMap.get(id) != null
                                && temporaryAttrHashMap.get(id).equals("LightDimLevel")) {
                            dpMap.put("value", value / 10.0);
                        } else {
                            dpMap.put("value", value);
                        }

                        // The query orders by entry time ascending, so each list is built in
                        // chronological order.
                        if (temporaryHashMap.get(id) == null) {
                            temporaryHashMap.put(id, new ArrayList<HashMap<String, Object>>());

                        }
                        temporaryHashMap.get(id).add(dpMap);
                    }

                    // Start values are looked up only after all rows are grouped, because
                    // initValuesOnChartStart checks whether an id already has rows; it reuses this
                    // connection (isSingleLine true) and inserts at index 0.
                    for (long id : ids) {
                        if (id != -255) {
                            initValuesOnChartStart(dateStart, temporaryHashMap, id, true, dbConnection, temporaryAttrHashMap);
                        }
                    }

                    // An id that has neither history rows nor a numeric start value has no list,
                    // so it gets no closing point.
                    for (long id : ids) {

                        if (id != -255 && temporaryHashMap.get(id) != null && !temporaryHashMap.get(id).isEmpty()) {
                            // the last stored value is already scaled
                            value = (double) temporaryHashMap.get(id).get(temporaryHashMap.get(id).size() - 1).get("value");
                            HashMap<String, Object> dpMap = new HashMap<String, Object>();
                            dpMap.put("ID", id);
                            // The closing point is dated now and copies the last value, so the
                            // chart line extends to the current time.
                            dpMap.put("date", new Date());

                            dpMap.put("value", value);

                            temporaryHashMap.get(id).add(dpMap);
                        }
                    }
                    rs.close();
                }
                s.close();
                dbConnection.close();
            } catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
            } finally {
                try {
                    // The finally block closes the connection again even after the normal close
                    // above; JDBC defines closing an already closed connection as having no
                    // effect.
                    dbConnection.close();
                } catch (SQLException e) {
                    NmpLogManager.getLogManager().debugLog(e);
                }
            }
        }
        return temporaryHashMap;

    }

    /**
     * Same result as getSingleChartData, except that start values are fetched in parallel and the
     * closing point is dated dateEnd when it parses as yyyy-MM-dd HH:mm:ss.
     */
    public ConcurrentHashMap<Long, ArrayList<HashMap<String, Object>>> getIdsLists(long[] ids, String rangeTime, String dateStart, String dateEnd) {

        ConcurrentHashMap<Long, ArrayList<HashMap<String, Object>>> temporaryHashMap = new ConcurrentHashMap<Long, ArrayList<HashMap<String, Object>>>();
        ConcurrentHashMap<Long, String> temporaryAttrHashMap = new ConcurrentHashMap<Long, String>();

        Connection dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
        for (Long id : ids) {
            if (id == -255) {
                continue;
            }
            DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().findDataPointById((int) (long) id);
            String dpClassName = dp.getDataPointClassName().getName();
            temporaryAttrHashMap.put(id, dpClassName);
        }

        if (dbConnection != null) {
            try {

                Statement s = dbConnection.createStatement();

                ResultSet rs = s.executeQuery(createQuery(ids, rangeTime));

                if (rs != null) {
                    double value = -255;
                    while (rs.next()) {
                        HashMap<String, Object> dpMap = new HashMap<String, Object>();
                        long id = rs.getLong(1);
                        dpMap.put("ID", id);
                        dpMap.put("date", new Date(rs.getTimestamp(2).getTime()));
                        value = rs.getDouble(3);
                        if (temporaryAttrHashMap.get(id) != null && temporaryAttrHashMap.get(id).equals("LightDimLevel")) {
                            dpMap.put("value", value / 10.0);
                        } else {
                            dpMap.put("value", value);
                        }

                        if (temporaryHashMap.get(id) == null) {
                            temporaryHashMap.put(id, new ArrayList<HashMap<String, Object>>());
                        }
                        temporaryHashMap.get(id).add(dpMap);
                    }


                    long time1 = System.currentTimeMillis();
                    // The counter starts at the number of ids and drops once per id, either right
                    // here for -255 or inside the worker thread, so zero means every start lookup
                    // has finished.
                    Counter counter = new Counter();
                    counter.initValue(ids.length);

                    for (long id : ids) {
                        if (id != -255) {
                            createNewThread(dateStart, temporaryHashMap, id, counter, temporaryAttrHashMap);
                        } else {
                            counter.decrement();
                        }
                    }

                    // wait for the start values, at most about ten seconds
                    while (true) {
                        // The loop polls every 500 ms. After more than 10000 ms it continues
                        // without waiting for any workers that are still running.
                        if (counter.getValue() == 0) {
                            break;
                        }
                        Thread.sleep(500);
                        if (System.currentTimeMillis() - time1 > 10000) {
                            System.out.println("Break");
                            break;
                        }
                    }
                    for (long id : ids) {

                        if (id != -255 && temporaryHashMap.get(id) != null && !temporaryHashMap.get(id).isEmpty()) {
                            Date endDate = null;
                            // If dateEnd is null or fails to parse, endDate stays null and the
                            // closing point falls back to the current time.
                            if (dateEnd != null) {
                                try {
                                    SimpleDateFormat dbFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    endDate = dbFormat2.parse(dateEnd);
                                } catch (ParseException e) {
                                    NmpLogManager.getLogManager().debugLog(e);
                                }
                            }
                            // the last stored value is already scaled
                            value = (double)temporaryHashMap.get(id).get(temporaryHashMap.get(id).size() - 1).get("value");
                            HashMap<String, Object> dpMap = new HashMap<String, Object>();
                            dpMap.put("ID", id);
                            dpMap.put("date", endDate != null ? endDate : new Date());

                            dpMap.put("value", value);

                            temporaryHashMap.get(id).add(dpMap);
                        }
                    }
                    rs.close();
                }
                s.close();
                dbConnection.close();
            } catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
            } finally {
                try {
                    dbConnection.close();
                } catch (SQLException e) {
                    NmpLogManager.getLogManager().debugLog(e);
                }
            }
        }
        return temporaryHashMap;

    }

    /**
     * The worker passes a null connection with isSingleLine false, so getLastValueBeforeDate opens
     * and closes its own connection. The decrement comes after the catch, so the counter still
     * drops when the lookup throws.
     */
    private void createNewThread(String dateStart, ConcurrentHashMap<Long, ArrayList<HashMap<String, Object>>> temporaryHashMap, long id, Counter counter, ConcurrentHashMap<Long, String> temporaryAttrHashMap) {
        new Thread(() -> {
            try {

                initValuesOnChartStart(dateStart, temporaryHashMap, id, false, null, temporaryAttrHashMap);
            } catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
            }
            counter.decrement();
        }).start();
    }

    /**
     * Finds the chart's starting value for one id. If the id has history rows, it takes the last
     * stored value at or before dateStart; otherwise it uses the data point's current value when
     * that is numeric. A result of -255 adds nothing.
     */
    private void initValuesOnChartStart(String dateStart, ConcurrentHashMap<Long, ArrayList<HashMap<String, Object>>> temporaryHashMap, long id, boolean isSingleLine, Connection dbConnection, ConcurrentHashMap<Long, String> temporaryAttrHashMap) {
        SimpleDateFormat dbFormat2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        double val = -255;
        if (temporaryHashMap.get(id) != null && !temporaryHashMap.get(id).isEmpty()) {
            val = getLastValueBeforeDate(id, dateStart, isSingleLine, dbConnection);
        } else {

            DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().findDataPointById(id);
            val = dp.isNumeric() ? Double.parseDouble(dp.getValue()) : -255;
        }
        if (val != -255) {
            Date date = null;
            try {
                // If dateStart fails to parse, the start point is stored with a null date.
                date = dbFormat2.parse(dateStart);
            } catch (ParseException e) {
                NmpLogManager.getLogManager().debugLog(e);
            }

            HashMap<String, Object> dpMap = new HashMap<String, Object>();
            dpMap.put("ID", id);
            dpMap.put("date", date);

            // The start value is scaled the same way as the history rows, so a LightDimLevel value
            // of 300 is stored as 30.0.
            if (temporaryAttrHashMap.get(id) != null && temporaryAttrHashMap.get(id).equals("LightDimLevel")) {
                dpMap.put("value", val / 10.0);
            } else {
                dpMap.put("value", val);
            }

            if (temporaryHashMap.get(id) == null) {
                temporaryHashMap.put(id, new ArrayList<HashMap<String, Object>>());

            }
            // Inserting at index 0 places the start point ahead of the ascending history rows.
            temporaryHashMap.get(id).add(0, dpMap);

        }
    }

    /**
     * Builds a single SELECT covering all ids joined by OR. For ids {5, -255, 7} this gives
     * "WHERE( DP_ID = 5 OR DP_ID = 7)", followed by rangeTime and the ascending time order.
     */
    private String createQuery(long[] ids, String rangeTime) {
        StringBuilder query = new StringBuilder();
        query.append("SELECT DP_ID, Entry_time, Value FROM DataPointHistory");
        query.append(" WHERE");
        query.append("(");
        for (long l : ids) {
            if (l != -255) {
                query.append(" DP_ID = " + l);
                // " OR" is added after every id except one equal to the final element of the
                // array.
                if (ids[ids.length-1] != l)
                {
                    query.append(" OR");
                }
            }
        }
        // drop a trailing " OR"
        if (query.charAt(query.length() - 1) == 'R') {
            query.delete(query.length() - 3, query.length());
        }
        query.append(")");
        query.append(rangeTime);
        query.append(" ORDER BY ENTRY_TIME ASC");
        return query.toString();
    }

    /**
     * With isSingleLine set, the method uses the caller's connection and leaves it open; otherwise
     * it opens its own connection and closes it. Returns -255 when there is no connection, no
     * matching row, or an exception.
     */
    private double getLastValueBeforeDate(long id, String dateStart, boolean isSingleLine, Connection dbConnect) {
        Connection dbConnection;
        if (isSingleLine) {
            dbConnection = dbConnect;
        } else {
            dbConnection = DbConnector.getDbConnectorInstance().getDbConnection();
        }
        double value = -255;
        if (dbConnection != null) {
            try {

                // The descending order combined with fetching only the first row selects the
                // newest entry at or before dateStart. dateStart is bound as a string parameter
                // while the id is concatenated into the query.
                String query = "SELECT Entry_time, Value FROM DataPointHistory WHERE DP_ID = " + id
                        + " AND Entry_time <= ? ORDER BY ENTRY_TIME DESC fetch first 1 rows only";

                PreparedStatement s = dbConnection.prepareStatement(query);
                s.setString(1, dateStart);

                ResultSet rs = s.executeQuery();
                if (rs != null) {
                    while (rs.next()) {
                        value = rs.getDouble(2);
                    }
                    rs.close();
                }
                s.close();
            } catch (Exception e) {
                NmpLogManager.getLogManager().debugLog(e);
            }
            if (!isSingleLine) {
                try {
                    dbConnection.close();
                } catch (SQLException e) {
                    NmpLogManager.getLogManager().debugLog(e);
                }
            }
        }
        return value;
    }

}
