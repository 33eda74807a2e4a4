package com.selvevio.tools.deviceDiscovery;

import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;

/**
 * Reads and writes the CSV files of the device discovery: a header line naming the columns, then
 * one line a device. Parsed lines land in data_map under the key column's value, holding the other
 * columns in the order the handler was given them.
 */
public class CsvFileHandler {

	private final String separator;
	private final String keyColumn;
	private final String[] columns;

	/** key column value -> the values of the other columns */
	public HashMap<String, String[]> data_map = null;

	public CsvFileHandler(String separator, String keyColumn, String[] columns) {
		this.separator = separator;
		this.keyColumn = keyColumn;
		this.columns = columns;
	}

	/** Writes a file holding only the header line. */
	public boolean generateCsvTemplate(String path) {
		// Only the column names are written, joined by the separator.
		try (FileWriter writer = new FileWriter(path)) {
			writer.write(String.join(separator, columns) + System.lineSeparator());
			return true;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	/**
	 * Parses the file; the header may order the columns freely but must name all of them. Returns
	 * false, leaving data_map null, when the header lacks a column or the file can't be read.
	 */
	public boolean parseCsvFile(File file) {
		// Cleared first, so a failed parse never leaves the previous file's data behind.
		data_map = null;
		try {
			List<String> lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			if (lines.isEmpty()) {
				return false;
			}
			// Strips a byte order mark, which would otherwise stick to the first column name. Only
			// the header line is cleaned this way.
			String[] header = split(lines.get(0).replace("\uFEFF", ""));
			int[] index = new int[columns.length];
			int keyIndex = -1;
			for (int c = 0; c < columns.length; c++) {
				index[c] = -1;
				for (int h = 0; h < header.length; h++) {
					// Names match without regard to case. If the header names a column twice, the
					// last one wins.
					if (header[h].equalsIgnoreCase(columns[c])) {
						index[c] = h;
					}
				}
				if (index[c] < 0) {
					return false;
				}
				// keyColumn is matched case-sensitively against the given names. If it is not
				// among them, the parse fails.
				if (columns[c].equals(keyColumn)) {
					keyIndex = c;
				}
			}
			if (keyIndex < 0) {
				return false;
			}
			HashMap<String, String[]> map = new HashMap<String, String[]>();
			for (String line : lines.subList(1, lines.size())) {
				if (line.trim().isEmpty()) {
					continue;
				}
				String[] cells = split(line);
				// Example: columns {IP, Name, Type} with key IP give values {Name, Type}.
				String[] values = new String[columns.length - 1];
				int v = 0;
				for (int c = 0; c < columns.length; c++) {
					if (c != keyIndex) {
						// Cells missing from a short line become "".
						values[v++] = index[c] < cells.length ? cells[index[c]] : "";
					}
				}
				// A later line with the same key replaces the earlier one. A line with no key cell
				// is stored under "".
				map.put(index[keyIndex] < cells.length ? cells[index[keyIndex]] : "", values);
			}
			data_map = map;
			return true;
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return false;
		}
	}

	private String[] split(String line) {
		// Quoting makes the separator literal (for example "|"). The limit -1 keeps trailing empty
		// cells. A separator inside quotes still splits the cell.
		String[] cells = line.split(java.util.regex.Pattern.quote(separator), -1);
		for (int i = 0; i < cells.length; i++) {
			// Trims the cell, then drops one leading and one trailing quote. Quotes inside the
			// cell stay.
			cells[i] = cells[i].trim().replaceAll("^\"|\"$", "");
		}
		return cells;
	}
}
