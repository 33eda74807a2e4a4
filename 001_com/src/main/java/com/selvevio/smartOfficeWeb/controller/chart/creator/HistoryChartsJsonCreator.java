package com.selvevio.smartOfficeWeb.controller.chart.creator;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Turns the history rows of one data point (maps with "ID", "date" and "value", as
 * DataPointHistoryCommonController reads them) into the chart points of the REST interface:
 * one {"x": date, "y": value} object per row, in row order.
 */
public class HistoryChartsJsonCreator {

	private final ObjectMapper mapper = new ObjectMapper();

	public ArrayNode getSingleRestData(List<HashMap<String, Object>> rows) {
		// SimpleDateFormat is not thread-safe, so each call makes its own. Times come out in the
		// JVM's default zone, to the second.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		ArrayNode array = mapper.createArrayNode();
		if (rows == null) {
			return array;
		}
		for (HashMap<String, Object> row : rows) {
			Object date = row.get("date");
			Object value = row.get("value");
			// Rows lacking a date or a value are left out rather than written with null.
			if (date == null || value == null) {
				continue;
			}
			// date must be a java.util.Date and value a Number. Any other type throws
			// ClassCastException.
			array.addObject().put("x", sdf.format((Date) date)).put("y", ((Number) value).doubleValue());
		}
		return array;
	}
}
