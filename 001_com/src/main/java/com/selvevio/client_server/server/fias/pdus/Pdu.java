package com.selvevio.client_server.server.fias.pdus;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A FIAS record: a two-character record id followed by fields, each a two-character field id and
 * its value, all separated by '|' ("GI|RN101|G#5|GNSmith|"). The fields keep the order in which
 * they were added. The STX/ETX framing is done by FiasClient.
 */
public class Pdu {

	private String recordId = null;
	/**
	 * LinkedHashMap keeps insertion order, so toString writes fields in the order they were first
	 * added; re-adding an existing id replaces its value but keeps its place.
	 */
	private final LinkedHashMap<String, String> fields = new LinkedHashMap<String, String>();

	public Pdu() {
	}

	protected Pdu(String recordId) {
		this.recordId = recordId;
	}

	public String getRecordId() {
		return recordId;
	}

	public void setRecordId(String recordId) {
		this.recordId = recordId;
	}

	/**
	 * Adds a field, or replaces the value of a field with the same id.
	 */
	public void addField(String id, String value) {
		fields.put(id, value);
	}

	/**
	 * @return the field's value, or null when the record has no such field
	 */
	public String getField(String id) {
		return fields.get(id);
	}

	public boolean containsField(String id) {
		return fields.containsKey(id);
	}

	/**
	 * Adds the current date (DA, YYMMDD) and time (TI, HHMMSS) fields.
	 */
	protected void addDateTime() {
		Date now = new Date();
		// Both fields are formatted from the same Date, so DA and TI name one instant even across
		// midnight; each call makes its own formatters, so none is shared between threads.
		addField("DA", new SimpleDateFormat("yyMMdd").format(now));
		addField("TI", new SimpleDateFormat("HHmmss").format(now));
	}

	/**
	 * @return the record as it goes on the link, e.g. "LA|DA210303|TI122200|"
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(recordId).append('|');
		for (Map.Entry<String, String> field : fields.entrySet()) {
			// A null value is written as an empty field: id "GN" with null gives "GN|".
			sb.append(field.getKey()).append(field.getValue() != null ? field.getValue() : "").append('|');
		}
		return sb.toString();
	}

	/**
	 * @return the record for the log, e.g. "GI [RN=101, G#=5]"
	 */
	public String toLogString() {
		StringBuilder sb = new StringBuilder();
		sb.append(recordId).append(" [");
		boolean first = true;
		for (Map.Entry<String, String> field : fields.entrySet()) {
			if (!first) {
				sb.append(", ");
			}
			// Unlike toString, a null value shows here as "null".
			sb.append(field.getKey()).append('=').append(field.getValue());
			first = false;
		}
		return sb.append(']').toString();
	}
}
