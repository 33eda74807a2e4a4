/*
 * Answers every lookup for four kinds of resource (device, actor, sensor, group) from one
 * StateTable each: a state code is first found by its position in the table's codes array, and
 * that position then picks the severity from the severities array or the text from the varargs
 * list given to text(). Colours are derived from severity by color(), with three device codes
 * decided before that step. Callers reach the single instance through getSmartOfficeXmlHelper, and
 * each ranking getter hands out a fresh copy of the table's ranking.
 */
package com.selvevio.smartOffice.helpers;

import com.selvevio.gui.GuiApplicationMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.graphics.Color;

import resources.Localization;

/**
 * Meaning of the state codes a smart director reports in its XML status for its devices, actors,
 * sensors and groups: display text, severity (0 ok or unknown, 1 warning, 2 error), colour and the
 * ranking used to sum up many states into one (the worst wins).
 */
public final class SmartOfficeXmlHelper {

	/**
	 * Created on the first getSmartOfficeXmlHelper call and reused after that.
	 */
	private static SmartOfficeXmlHelper smartOfficeXmlHelper = null;

	/**
	 * Values returned by getSeverity and switched on by color(); an unknown code yields -1
	 * instead, which color() sends to its default grey.
	 */
	private static final int SEVERITY_OK = 0;
	private static final int SEVERITY_WARNING = 1;
	private static final int SEVERITY_ERROR = 2;

	/**
	 * The states of one kind of resource: texts and severities by code, and the codes ranked from
	 * best to worst.
	 */
	private static final class StateTable {
		/**
		 * Position i of codes pairs with severities[i] and with the i-th text passed to text(), so
		 * the three must stay in the same order.
		 */
		private final String[] codes;
		private final int[] severities;
		/**
		 * Best state first; for devices "6" ranks best and "9" worst, while "1", an error, still
		 * ranks ahead of "4" and "9".
		 */
		private final ArrayList<String> ranking;

		StateTable(String[] codes, int[] severities, String[] ranking) {
			this.codes = codes;
			this.severities = severities;
			// Copied out of the fixed-size list that Arrays.asList returns, so it does not write
			// through to the constructor's array.
			this.ranking = new ArrayList<>(Arrays.asList(ranking));
		}

		int indexOf(String code) {
			// Linear search of the codes; null gives -1 without searching. For actors, "8" gives 7
			// because "7" is absent from their codes.
			return code == null ? -1 : Arrays.asList(codes).indexOf(code);
		}

		int getSeverity(String code) {
			int index = indexOf(code);
			// -1 for a code the table lacks, for example actor code "7".
			return index < 0 ? -1 : severities[index];
		}
	}

	/**
	 * Ten device codes "0" to "9"; "1", "4" and "9" are errors, "3", "5" and "8" warnings.
	 */
	private final StateTable deviceStates = new StateTable(
			new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" },
			new int[] { SEVERITY_OK, SEVERITY_ERROR, SEVERITY_OK, SEVERITY_WARNING, SEVERITY_ERROR, SEVERITY_WARNING, SEVERITY_OK, SEVERITY_OK, SEVERITY_WARNING, SEVERITY_ERROR },
			new String[] { "6", "7", "0", "2", "3", "5", "8", "1", "4", "9" });

	/**
	 * Actor codes skip "7", so "8" takes the eighth severity and the eighth actor text.
	 */
	private final StateTable actorStates = new StateTable(
			new String[] { "0", "1", "2", "3", "4", "5", "6", "8" },
			new int[] { SEVERITY_OK, SEVERITY_OK, SEVERITY_OK, SEVERITY_WARNING, SEVERITY_OK, SEVERITY_WARNING, SEVERITY_ERROR, SEVERITY_OK },
			new String[] { "0", "1", "2", "4", "8", "3", "5", "6" });

	/**
	 * Sensor codes "6" and "7" are both errors; the ranking puts "4" ahead of "3".
	 */
	private final StateTable sensorStates = new StateTable(
			new String[] { "0", "1", "2", "3", "4", "5", "6", "7" },
			new int[] { SEVERITY_OK, SEVERITY_OK, SEVERITY_OK, SEVERITY_WARNING, SEVERITY_OK, SEVERITY_WARNING, SEVERITY_ERROR, SEVERITY_ERROR },
			new String[] { "0", "1", "2", "4", "3", "5", "6", "7" });

	/**
	 * Group ranking is the same as the code order.
	 */
	private final StateTable groupStates = new StateTable(
			new String[] { "0", "1", "2", "3", "4" },
			new int[] { SEVERITY_OK, SEVERITY_OK, SEVERITY_WARNING, SEVERITY_ERROR, SEVERITY_ERROR },
			new String[] { "0", "1", "2", "3", "4" });

	private SmartOfficeXmlHelper() {
	}

	/**
	 * Returns the same instance on every call after the first.
	 */
	public static SmartOfficeXmlHelper getSmartOfficeXmlHelper() {
		if (smartOfficeXmlHelper == null)
			smartOfficeXmlHelper = new SmartOfficeXmlHelper();
		return smartOfficeXmlHelper;
	}

	/* ranking, best state first */

	public ArrayList<String> getDeviceOperationalStates() {
		// A new list on each call, so a caller may reorder or change it without touching the
		// table.
		return new ArrayList<>(deviceStates.ranking);
	}

	public ArrayList<String> getActorStates() {
		return new ArrayList<>(actorStates.ranking);
	}

	public ArrayList<String> getSensorStates() {
		return new ArrayList<>(sensorStates.ranking);
	}

	public ArrayList<String> getGroupStates() {
		return new ArrayList<>(groupStates.ranking);
	}

	/* severity: 0 ok, 1 warning, 2 error, -1 unknown code */

	public int getDeviceOperationalStateSeverity(String state) {
		// For example "5" sits at index 5 and gives 1, a warning.
		return deviceStates.getSeverity(state);
	}

	public int getActorOperationalStateSeverity(String state) {
		return actorStates.getSeverity(state);
	}

	public int getSensorOperationalStateSeverity(String state) {
		return sensorStates.getSeverity(state);
	}

	public int getGroupOperationalStateSeverity(String state) {
		return groupStates.getSeverity(state);
	}

	/* texts */

	public String getDeviceOperationalStateString(String state) {
		// The n-th text belongs to the n-th device code, so "3" gives SmartOfficeXmlHelper_50;
		// unknown codes give SmartOfficeXmlHelper_99.
		return text(state, deviceStates, Localization.SmartOfficeXmlHelper_44, Localization.SmartOfficeXmlHelper_46,
				Localization.SmartOfficeXmlHelper_48, Localization.SmartOfficeXmlHelper_50, Localization.SmartOfficeXmlHelper_52,
				Localization.SmartOfficeXmlHelper_54, Localization.SmartOfficeXmlHelper_56, Localization.SmartOfficeXmlHelper_58,
				Localization.SmartOfficeXmlHelper_60, Localization.SmartOfficeXmlHelper_62);
	}

	public String getActorStateString(String state) {
		// Eight texts for eight codes; actor code "8", at index 7, gives SmartOfficeXmlHelper_115.
		return text(state, actorStates, Localization.SmartOfficeXmlHelper_101, Localization.SmartOfficeXmlHelper_103,
				Localization.SmartOfficeXmlHelper_105, Localization.SmartOfficeXmlHelper_107, Localization.SmartOfficeXmlHelper_109,
				Localization.SmartOfficeXmlHelper_111, Localization.SmartOfficeXmlHelper_113, Localization.SmartOfficeXmlHelper_115);
	}

	public String getSensorStateString(String state) {
		return text(state, sensorStates, Localization.SmartOfficeXmlHelper_136, Localization.SmartOfficeXmlHelper_138,
				Localization.SmartOfficeXmlHelper_140, Localization.SmartOfficeXmlHelper_142, Localization.SmartOfficeXmlHelper_144,
				Localization.SmartOfficeXmlHelper_146, Localization.SmartOfficeXmlHelper_148, Localization.SmartOfficeXmlHelper_150);
	}

	public String getGroupStateString(String state) {
		return text(state, groupStates, Localization.SmartOfficeXmlHelper_167, Localization.SmartOfficeXmlHelper_169,
				Localization.SmartOfficeXmlHelper_171, Localization.SmartOfficeXmlHelper_173, Localization.SmartOfficeXmlHelper_175);
	}

	/**
	 * Device type codes "0" to "6"; any other code gives the unknown text.
	 */
	public String getDeviceTypeString(String deviceType) {
		List<String> texts = Arrays.asList(Localization.SmartOfficeXmlHelper_76, Localization.SmartOfficeXmlHelper_78,
				Localization.SmartOfficeXmlHelper_80, Localization.SmartOfficeXmlHelper_82, Localization.SmartOfficeXmlHelper_84,
				Localization.SmartOfficeXmlHelper_86, Localization.SmartOfficeXmlHelper_87);
		try {
			// parseInt throws NumberFormatException for null or non-numeric text, which is caught
			// below; "7" or "-1" parse but fail the range check.
			int index = Integer.parseInt(deviceType);
			if (index >= 0 && index < texts.size())
				return texts.get(index);
		} catch (NumberFormatException e) {
			// not a type code
		}
		return Localization.SmartOfficeXmlHelper_99;
	}

	private static String text(String state, StateTable table, String... texts) {
		int index = table.indexOf(state);
		// The length check keeps an index inside the texts array even when a table lists more
		// codes than texts were passed.
		return index >= 0 && index < texts.length ? texts[index] : Localization.SmartOfficeXmlHelper_99;
	}

	/* colours */

	public Color getDeviceOperationalStateColor(String state) {
		// "0" is shown blue, "7" grey and "6" without colour, like the director's device panel.
		if ("0".equals(state))
			return GuiApplicationMain.cPastelLightBlue;
		// These checks run before the severity lookup because "0", "6" and "7" are all ok in the
		// table and would otherwise be shown green.
		if ("7".equals(state))
			return GuiApplicationMain.cPastelLightGray;
		if ("6".equals(state))
			return null;
		// For example "3" is a warning and gives yellow; an unknown code gives -1 and so grey.
		return color(deviceStates.getSeverity(state));
	}

	public Color getActorStateColor(String state) {
		return color(actorStates.getSeverity(state));
	}

	public Color getSensorStateColor(String state) {
		return color(sensorStates.getSeverity(state));
	}

	public Color getGroupStateColor(String state) {
		return color(groupStates.getSeverity(state));
	}

	private static Color color(int severity) {
		switch (severity) {
		case SEVERITY_OK:
			return GuiApplicationMain.cPastelLightGreen;
		case SEVERITY_WARNING:
			return GuiApplicationMain.cPastellBackgroundYellow;
		case SEVERITY_ERROR:
			return GuiApplicationMain.cPastelLightRed;
		// Reached by -1, the result for any code its table lacks.
		default:
			return GuiApplicationMain.cPastelLightGray;
		}
	}
}
