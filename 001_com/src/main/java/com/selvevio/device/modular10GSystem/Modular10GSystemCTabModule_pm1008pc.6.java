package com.selvevio.device.modular10GSystem;
import com.selvevio.deviceDataBeans.DeviceObject;

import java.util.HashMap;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Text;

/**
 * Widgets for eight physical clients and eight PT clients, plus one label per timeslot on each of
 * the two lines (16 each); index i in the client arrays is client i + 1.
 */
public class Modular10GSystemCTabModule_pm1008pc {

	// arrays additional
	private Combo[] physProtocolCb = new Combo[8];

	private Text[] physTsLeft1 = new Text[8];
	private Text[] physTsLeft2 = new Text[8];

	private Combo	[] ptProtocolCb = new Combo[8];
	private Text[] ptTsLeft1 = new Text[8];
	private Text[] ptTsLeft2 = new Text[8];
	private Text[] tsLine1PortText = new Text[16];
	private Text[] tsLine2PortText = new Text[16];

	private Color[] colorsPhys = new Color[8];
	private Color[] colorsPt = new Color[8];

	/*
	 * Reads the SNMP data of one slot and fills in the protocol combos,
	 * timeslot counters and timeslot port labels of the physical and PT
	 * client rows.
	 */
	private void setTsMappingData(DeviceObject device, int slotNo) {
		// Each prefix gets the client index 0..7 appended in the loop below to form the per-client
		// key.
		String line1ProtocolPort = "slot"
				+ slotNo
				+ "_.1.3.6.1.4.1."
				+ Modular10GSystemAdditionlActions.entOid
				+ ".47.9.5.1.1.5.";

		String line1TimeslotPort = "slot"
				+ slotNo
				+ "_.1.3.6.1.4.1."
				+ Modular10GSystemAdditionlActions.entOid
				+ ".47.9.5.1.1.4.";

		String line2TimeslotPort = "slot"
				+ slotNo
				+ "_.1.3.6.1.4.1."
				+ Modular10GSystemAdditionlActions.entOid
				+ ".47.9.6.1.1.4.";

		String line1ProtocolPortPt = "slot"
				+ slotNo
				+ "_.1.3.6.1.4.1."
				+ Modular10GSystemAdditionlActions.entOid
				+ ".47.9.7.1.1.5.";

		String line1TimeslotPortPt = "slot"
				+ slotNo
				+ "_.1.3.6.1.4.1."
				+ Modular10GSystemAdditionlActions.entOid
				+ ".47.9.7.1.1.4.";

		String line2TimeslotPortPt = "slot"
				+ slotNo
				+ "_.1.3.6.1.4.1."
				+ Modular10GSystemAdditionlActions.entOid
				+ ".47.9.8.1.1.4.";

		// With no device or no SNMP map, nothing is touched and the widgets keep their previous
		// state.
		if (device != null && device.getDeviceHashMapDataSNMP() != null) {
			HashMap<String, String> data = device.getDeviceHashMapDataSNMP();
			for (int i = 0; i < 8; i++) {
				int starr = 0;
				// starr is 1 or 2 only for an exact "1" or "2" value; then " *" is appended to
				// that client's labels on line 1 or line 2 respectively, otherwise no mark
				// appears.
				if(data.containsKey("slot"+slotNo+"_.1.3.6.1.4.1.20044.47.2.2.3.8.1.16." + i)){
					if(device.getDeviceHashMapDataSNMP().get("slot"+slotNo+"_.1.3.6.1.4.1.20044.47.2.2.3.8.1.16." + i).equals("1")){
						starr = 1;
					}
					if(device.getDeviceHashMapDataSNMP().get("slot"+slotNo+"_.1.3.6.1.4.1.20044.47.2.2.3.8.1.16." + i).equals("2")) {
						starr = 2;
					}
				}
				// A row is updated only when all three keys exist; otherwise its combo and
				// counters keep their earlier values.
				if (data.containsKey(line1ProtocolPort + i)
						&& data.containsKey(line1TimeslotPort + i)
						&& data.containsKey(line2TimeslotPort + i)) {
					// Protocol code maps to a combo index and a timeslot count, e.g. "12" selects
					// index 4 with 6 timeslots left; any other code selects index 0 with 0 left.
					// The selection must happen before the loops, which read the combo text into
					// the labels.
					if (data.get(line1ProtocolPort + i).equals("0")) {
						physProtocolCb[i].select(1);
						physProtocolCb[i].setData("sel", 1);
						physTsLeft1[i].setText("2");
						physTsLeft1[i].setData("cnt", 2);
						physTsLeft2[i].setText("2");
						physTsLeft2[i].setData("cnt", 2);
					} else if (data.get(line1ProtocolPort + i).equals("1")) {
						physProtocolCb[i].select(2);
						physProtocolCb[i].setData("sel", 2);
						physTsLeft1[i].setText("2");
						physTsLeft1[i].setData("cnt", 2);
						physTsLeft2[i].setText("2");
						physTsLeft2[i].setData("cnt", 2);
					} else if (data.get(line1ProtocolPort + i).equals("2")) {
						physProtocolCb[i].select(3);
						physProtocolCb[i].setData("sel", 3);
						physTsLeft1[i].setText("3");
						physTsLeft1[i].setData("cnt", 3);
						physTsLeft2[i].setText("3");
						physTsLeft2[i].setData("cnt", 3);
					} else if (data.get(line1ProtocolPort + i).equals("12")) {
						physProtocolCb[i].select(4);
						physProtocolCb[i].setData("sel", 4);
						physTsLeft1[i].setText("6");
						physTsLeft1[i].setData("cnt", 6);
						physTsLeft2[i].setText("6");
						physTsLeft2[i].setData("cnt", 6);
					} else if (data.get(line1ProtocolPort + i).equals("4")) {
						physProtocolCb[i].select(5);
						physProtocolCb[i].setData("sel", 5);
						physTsLeft1[i].setText("4");
						physTsLeft1[i].setData("cnt", 4);
						physTsLeft2[i].setText("4");
						physTsLeft2[i].setData("cnt", 4);
					} else if (data.get(line1ProtocolPort + i).equals("10")) {
						physProtocolCb[i].select(6);
						physProtocolCb[i].setData("sel", 6);
						physTsLeft1[i].setText("1");
						physTsLeft1[i].setData("cnt", 1);
						physTsLeft2[i].setText("1");
						physTsLeft2[i].setData("cnt", 1);
					} else {
						physProtocolCb[i].select(0);
						physProtocolCb[i].setData("sel", 0);
						physTsLeft1[i].setText("0");
						physTsLeft1[i].setData("cnt", 0);
						physTsLeft2[i].setText("0");
						physTsLeft2[i].setData("cnt", 0);
					}
					// A non-numeric or out-of-range mask is swallowed here; if line 1 already
					// parsed, its marks stay and line 2 is skipped.
					try {
						// each set bit of the timeslot mask marks a timeslot used by this client
						String binaryString = Integer.toBinaryString(Integer
								.parseInt(data.get(line1TimeslotPort + i)));
						char[] binary = binaryString.toCharArray();
						// Reversing puts bit x at index x, e.g. "6" gives "110", reversed "011",
						// marking timeslots x = 1 and 2.
						ArrayUtils.reverse(binary);
						for (int x = 0; x < 16; x++) {
							// The length check covers leading zeros that toBinaryString drops;
							// bits above 15 are ignored.
							if (binary.length > x && binary[x] == '1') {
								tsLine1PortText[x].setText("C" + (i + 1)
										+ " - Client" + (i + 1) + "("
										+ physProtocolCb[i].getText() + ")"+(starr==1?" *":""));
								// pindex 0..7 marks a physical client; the PT branch stores i + 8.
								tsLine1PortText[x].setData("pindex", i);
								tsLine1PortText[x].setBackground(colorsPhys[i]);
								// Each marked timeslot lowers the remaining count with no floor,
								// so more set bits than the protocol's count shows a negative
								// number.
								int counter = (int) physTsLeft1[i]
										.getData("cnt");
								physTsLeft1[i].setData("cnt", counter - 1);
								physTsLeft1[i]
										.setText((counter - 1) + "");
							}
						}

						binaryString = Integer.toBinaryString(Integer
								.parseInt(data.get(line2TimeslotPort + i)));
						binary = binaryString.toCharArray();
						ArrayUtils.reverse(binary);
						for (int x = 0; x < 16; x++) {
							if (binary.length > x && binary[x] == '1') {
								tsLine2PortText[x].setText("C" + (i + 1)
										+ " - Client" + (i + 1) + "("
										+ physProtocolCb[i].getText() + ")"+(starr==2?" *":""));
								tsLine2PortText[x].setData("pindex", i);
								tsLine2PortText[x].setBackground(colorsPhys[i]);
								int counter = (int) physTsLeft2[i]
										.getData("cnt");
								physTsLeft2[i].setData("cnt", counter - 1);
								physTsLeft2[i]
										.setText((counter - 1) + "");
							}
						}
					} catch (Exception ex) {

					}
				}
				
				// Runs after the physical row of the same index, so a timeslot claimed by both
				// ends up showing the PT client; later indices overwrite earlier ones. Timeslot
				// labels with no set bit are never cleared here.
				if (data.containsKey(line1ProtocolPortPt + i)
						&& data.containsKey(line1TimeslotPortPt + i)
						&& data.containsKey(line2TimeslotPortPt + i)) {
				
					if (data.get(line1ProtocolPortPt + i).equals("0")) {
						ptProtocolCb[i].select(1);
						ptProtocolCb[i].setData("sel", 1);
						ptTsLeft1[i].setText("2");
						ptTsLeft1[i].setData("cnt", 2);
						ptTsLeft2[i].setText("2");
						ptTsLeft2[i].setData("cnt", 2);
					} else if (data.get(line1ProtocolPortPt + i).equals("1")) {
						ptProtocolCb[i].select(2);
						ptProtocolCb[i].setData("sel", 2);
						ptTsLeft1[i].setText("2");
						ptTsLeft1[i].setData("cnt", 2);
						ptTsLeft2[i].setText("2");
						ptTsLeft2[i].setData("cnt", 2);
					} else if (data.get(line1ProtocolPortPt + i).equals("2")) {
						ptProtocolCb[i].select(3);
						ptProtocolCb[i].setData("sel", 3);
						ptTsLeft1[i].setText("3");
						ptTsLeft1[i].setData("cnt", 3);
						ptTsLeft2[i].setText("3");
						ptTsLeft2[i].setData("cnt", 3);
					} else if (data.get(line1ProtocolPortPt + i).equals("12")) {
						ptProtocolCb[i].select(4);
						ptProtocolCb[i].setData("sel", 4);
						ptTsLeft1[i].setText("6");
						ptTsLeft1[i].setData("cnt", 6);
						ptTsLeft2[i].setText("6");
						ptTsLeft2[i].setData("cnt", 6);
					} else if (data.get(line1ProtocolPortPt + i).equals("4")) {
						ptProtocolCb[i].select(5);
						ptProtocolCb[i].setData("sel", 5);
						ptTsLeft1[i].setText("4");
						ptTsLeft1[i].setData("cnt", 4);
						ptTsLeft2[i].setText("4");
						ptTsLeft2[i].setData("cnt", 4);
					} else if (data.get(line1ProtocolPortPt + i).equals("10")) {
						ptProtocolCb[i].select(6);
						ptProtocolCb[i].setData("sel", 6);
						ptTsLeft1[i].setText("1");
						ptTsLeft1[i].setData("cnt", 1);
						ptTsLeft2[i].setText("1");
						ptTsLeft2[i].setData("cnt", 1);
					} else {
						ptProtocolCb[i].select(0);
						ptProtocolCb[i].setData("sel", 0);
						ptTsLeft1[i].setText("0");
						ptTsLeft1[i].setData("cnt", 0);
						ptTsLeft2[i].setText("0");
						ptTsLeft2[i].setData("cnt", 0);
					}
					try {
						String binaryString = Integer.toBinaryString(Integer
								.parseInt(data.get(line1TimeslotPortPt + i)));
						char[] binary = binaryString.toCharArray();
						ArrayUtils.reverse(binary);
						for (int x = 0; x < 16; x++) {
							if (binary.length > x && binary[x] == '1') {
								// The PT label reuses the starr mark read for the same index.
								tsLine1PortText[x].setText("PT" + (i + 1)
										+ "(" + ptProtocolCb[i].getText() + ")"+(starr==1?" *":""));
								tsLine1PortText[x].setData("pindex", i + 8);
								tsLine1PortText[x].setBackground(colorsPt[i]);
								int counter = (int) ptTsLeft1[i]
										.getData("cnt");
								ptTsLeft1[i].setData("cnt", counter - 1);
								ptTsLeft1[i].setText((counter - 1) + "");
							}
						}

						binaryString = Integer.toBinaryString(Integer
								.parseInt(data.get(line2TimeslotPortPt + i)));
						binary = binaryString.toCharArray();
						ArrayUtils.reverse(binary);
						for (int x = 0; x < 16; x++) {
							if (binary.length > x && binary[x] == '1') {
								tsLine2PortText[x].setText("PT" + (i + 1)
										+ "(" + ptProtocolCb[i].getText() + ")"+(starr==2?" *":""));
								tsLine2PortText[x].setData("pindex", i + 8);
								tsLine2PortText[x].setBackground(colorsPt[i]);
								int counter = (int) ptTsLeft2[i]
										.getData("cnt");
								ptTsLeft2[i].setData("cnt", counter - 1);
								ptTsLeft2[i].setText((counter - 1) + "");
							}
						}
					} catch (Exception ex) {

					}
				}
			}
		}
	}
}
