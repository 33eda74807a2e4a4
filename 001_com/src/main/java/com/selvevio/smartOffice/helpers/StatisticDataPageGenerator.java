/*
 * Produces complete HTML strings for the statistics browser. The chart page defines a script
 * variable uri and a getUri() function; each link only sets uri, so the hosting browser has to
 * call getUri() to learn what was clicked. getChartPage writes the header, the period links and
 * the chart type links, then appendSvg draws one polyline per series on a common time and value
 * scale, followed by a legend and the covered time range.
 */
package com.selvevio.smartOffice.helpers;

import com.selvevio.smartOffice.views.smartStatistics.SmartStatisticsView.ChartType;
import com.selvevio.smartOffice.views.smartStatistics.SmartStatisticsView.Period;

import java.time.LocalDateTime;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the HTML pages of the smart statistics view that are not the dashboard: message pages
 * and the chart page of one history. The chart page reports clicks through getUri() as
 * "chart&back" or "chart&change&[period index]&radio[chart type index]".
 */
public final class StatisticDataPageGenerator {

	/**
	 * Created on the first getInstance call; getInstance is synchronized, so concurrent first
	 * calls share one instance.
	 */
	private static StatisticDataPageGenerator instance = null;

	/**
	 * Eight stroke colours used in turn; a ninth series takes the first colour again.
	 */
	private static final String[] COLOURS = { "#1f77b4", "#ff7f0e", "#2ca02c", "#d62728", "#9467bd", "#8c564b", "#e377c2", "#7f7f7f" };
	private static final int WIDTH = 800;
	/**
	 * Plot height; the svg gets 20 px more so the min label drawn at y = HEIGHT fits.
	 */
	private static final int HEIGHT = 300;

	private StatisticDataPageGenerator() {
	}

	public static synchronized StatisticDataPageGenerator getInstance() {
		if (instance == null)
			instance = new StatisticDataPageGenerator();
		return instance;
	}

	public String getMessagePage(String message) {
		return "<!DOCTYPE html><html><head><meta charset='utf-8'></head><body style='font-family:sans-serif'><h3>"
				+ escape(message) + "</h3></body></html>";
	}

	/**
	 * A page with one line per series (series name to {time, value}), the period links, the chart
	 * type choice and a back link.
	 */
	public String getChartPage(String title, String unit, LinkedHashMap<String, LinkedHashMap<LocalDateTime, Float>> series,
			Period period, ChartType chartType, List<Period> periods, List<ChartType> chartTypes) {
		// uri starts empty, so getUri returns '' until a link sets it.
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset='utf-8'><script>var uri='';function getUri(){return uri}</script></head>"
				+ "<body style='font-family:sans-serif'>");
		sb.append("<a href='#' onclick=\"uri='chart&back'\">&lt;&lt;</a> <b>").append(escape(title)).append("</b> [").append(escape(unit)).append("]<br>");
		// A chart type missing from the list gives indexOf -1, clamped to 0, so every period link
		// still carries a valid radio index.
		int chartIndex = Math.max(0, chartTypes.indexOf(chartType));
		for (int i = 0; i < periods.size(); i++) {
			String name = periods.get(i).name();
			// The current period is bold text, not a link; the others keep the current chart type,
			// e.g. period 2 with chart type 1 gives 'chart&change&2&radio1'.
			sb.append(periods.get(i) == period ? " <b>" + name + "</b>"
					: String.format(" <a href='#' onclick=\"uri='chart&change&%d&radio%d'\">%s</a>", i, chartIndex, name));
		}
		sb.append("<br>");
		// Likewise each chart type link keeps the current period.
		int periodIndex = Math.max(0, periods.indexOf(period));
		for (int i = 0; i < chartTypes.size(); i++) {
			String name = chartTypes.get(i).name();
			sb.append(chartTypes.get(i) == chartType ? " (&#9679; " + name + ")"
					: String.format(" <a href='#' onclick=\"uri='chart&change&%d&radio%d'\">&#9675; %s</a>", periodIndex, i, name));
		}
		appendSvg(sb, series);
		sb.append("</body></html>");
		return sb.toString();
	}

	private void appendSvg(StringBuilder sb, LinkedHashMap<String, LinkedHashMap<LocalDateTime, Float>> series) {
		LocalDateTime first = null;
		LocalDateTime last = null;
		// Extreme start values so the first sample replaces both min and max.
		float min = Float.MAX_VALUE;
		float max = -Float.MAX_VALUE;
		for (LinkedHashMap<LocalDateTime, Float> values : series.values()) {
			for (Map.Entry<LocalDateTime, Float> sample : values.entrySet()) {
				first = first == null || sample.getKey().isBefore(first) ? sample.getKey() : first;
				last = last == null || sample.getKey().isAfter(last) ? sample.getKey() : last;
				min = Math.min(min, sample.getValue());
				max = Math.max(max, sample.getValue());
			}
		}
		sb.append(String.format("<br><svg width='%d' height='%d' style='border:1px solid #ccc'>", WIDTH, HEIGHT + 20));
		if (first != null) {
			// At least one second, so a single sample or equal times do not divide by zero.
			double span = Math.max(1, java.time.Duration.between(first, last).getSeconds());
			// A flat series uses range 1, putting every point at y = HEIGHT.
			float range = max > min ? max - min : 1f;
			int colour = 0;
			for (Map.Entry<String, LinkedHashMap<LocalDateTime, Float>> line : series.entrySet()) {
				sb.append("<polyline fill='none' stroke='").append(COLOURS[colour % COLOURS.length]).append("' points='");
				for (Map.Entry<LocalDateTime, Float> sample : line.getValue().entrySet()) {
					// Time scaled across the width; a sample halfway between first and last gets x
					// = 0.5 * 799 = 399.5.
					double x = java.time.Duration.between(first, sample.getKey()).getSeconds() / span * (WIDTH - 1);
					// y is inverted because SVG grows downward: with min 10 and max 30, value 20
					// gives 300 - 0.5 * 299 = 150.5, max gives 1 and min gives 300.
					double y = HEIGHT - (sample.getValue() - min) / range * (HEIGHT - 1);
					// Locale.ENGLISH forces a dot as decimal mark, as SVG points need; a comma
					// locale would break the list.
					sb.append(String.format(Locale.ENGLISH, "%.1f,%.1f ", x, y));
				}
				sb.append("'/>");
				colour++;
			}
			sb.append(String.format(Locale.ENGLISH, "<text x='5' y='12'>%.1f</text><text x='5' y='%d'>%.1f</text>", max, HEIGHT, min));
		}
		sb.append("</svg><br>");
		// Same counting as the polylines over the same LinkedHashMap order, so each legend colour
		// matches its line.
		int colour = 0;
		for (String name : series.keySet())
			sb.append("<span style='color:").append(COLOURS[colour++ % COLOURS.length]).append("'>&#9632; ").append(escape(name)).append("</span> ");
		if (first != null)
			sb.append("<br>").append(first.toString().replace('T', ' ')).append(" - ").append(last.toString().replace('T', ' '));
	}

	private static String escape(String text) {
		// String.valueOf turns null into "null"; the ampersand is replaced first so the entities
		// added afterwards are not escaped twice.
		return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
	}
}
