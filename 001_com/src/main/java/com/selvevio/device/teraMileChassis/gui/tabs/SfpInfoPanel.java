/*
 * Shows the identity and diagnostic data of one pluggable module on a port as a two-column grid of
 * caption and value labels. refreshContents sends a request for the port through the shared
 * configurator. The reply is later passed to handleLmmpMessage, which filters it by type and port,
 * decodes fixed byte offsets and rewrites the value labels. The XFP flag given at construction
 * sets the caption text; together with setPortNumber and setXFP it also sets the request layout
 * and several decoding offsets. isDWDM is set from each reply before getWavelength reads it.
 */
package com.selvevio.device.teraMileChassis.gui.tabs;

import com.selvevio.device.teraMileChassis.LmmpConfigurator;
import com.selvevio.lmmpProcessor.LmmpMsg;
import com.selvevio.log.NmpLogManager;

import java.text.NumberFormat;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class SfpInfoPanel extends Composite {
	private LmmpConfigurator lmmpConfigurator = null;
	private Font font = null;

	/**
	 * -1 means no port is assigned, and refreshContents then sends nothing.
	 */
	private int portNo = -1;
	private boolean isXFP = false;
	/**
	 * Recomputed from the module type byte of every accepted reply; getWavelength reads it, so it
	 * must be set first.
	 */
	private boolean isDWDM = false;

	public SfpInfoPanel(final LmmpConfigurator parConfigurator, final Group parGroupControl, final Font parPanelFont, final int parPortNo, final boolean parIsXFP) {
		super(parGroupControl, SWT.NONE);

		lmmpConfigurator = parConfigurator;
		font = parPanelFont;
		portNo = parPortNo;
		isXFP = parIsXFP;
		createPortView();
	}

	/**
	 * After a change, replies for the old port are dropped, but the labels keep their old text
	 * until a reply for the new port arrives.
	 */
	public void setPortNumber(final int parPortNo) {
		portNo = parPortNo;
	}

	/**
	 * Only the request bytes and the decoding offsets follow this flag; captions keep the
	 * "XFP"/"SFP" text chosen when the panel was built.
	 */
	public void setXFP(final boolean newXFPState) {
		isXFP = newXFPState;
	}

	/**
	 * Value labels start as "---" and are rewritten only by handleLmmpMessage.
	 */
	private Label vendorLabel = null;
	private Label articleNoLabel = null;
	private Label revisionLabel = null;
	private Label serialLabel = null;
	private Label sfpModeLabel = null;
	private Label wavelengthLabel = null;
	private Label datarateLabel = null;
	private Label linkLengthLabel = null;
	private Label txPowerLabel = null;
	private Label rxPowerLabel = null;
	private Label temperatureLabel = null;

	private void createPortView() {
		// Two columns, caption then value, so each pair of labels created below fills one row.
		final GridLayout gridl = new GridLayout(2, false);
		gridl.horizontalSpacing = 15;
		setLayout(gridl);

		Label label = new Label(this, SWT.NONE);
		label.setText((isXFP ? "XFP" : "SFP") + " Vendor");
		label.setFont(font);
		vendorLabel = new Label(this, SWT.NONE);
		vendorLabel.setFont(font);
		vendorLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		vendorLabel.setText("---");

		label = new Label(this, SWT.NONE);
		label.setText("Article number");
		label.setFont(font);
		articleNoLabel = new Label(this, SWT.NONE);
		articleNoLabel.setFont(font);
		articleNoLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		articleNoLabel.setText("---");

		label = new Label(this, SWT.NONE);
		label.setText((isXFP ? "XFP" : "SFP") + "  revision");
		label.setFont(font);
		revisionLabel = new Label(this, SWT.NONE);
		revisionLabel.setFont(font);
		revisionLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		revisionLabel.setText("---");

		label = new Label(this, SWT.NONE);
		label.setText("Serial number");
		label.setFont(font);
		serialLabel = new Label(this, SWT.NONE);
		serialLabel.setFont(font);
		serialLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		serialLabel.setText("---");

		// An empty label spanning both columns leaves a blank row between the identity group and
		// the optical group.
		final Label separator1 = new Label(this, SWT.NONE);
		separator1.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));

		label = new Label(this, SWT.NONE);
		label.setText("Mode");
		label.setFont(font);
		sfpModeLabel = new Label(this, SWT.NONE);
		sfpModeLabel.setFont(font);
		sfpModeLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		sfpModeLabel.setText("---");

		label = new Label(this, SWT.NONE);
		label.setText("Wavelength");
		label.setFont(font);
		wavelengthLabel = new Label(this, SWT.NONE);
		wavelengthLabel.setFont(font);
		wavelengthLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		wavelengthLabel.setText("---");

		label = new Label(this, SWT.NONE);
		label.setText("Data rate");
		label.setFont(font);
		datarateLabel = new Label(this, SWT.NONE);
		datarateLabel.setFont(font);
		datarateLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		datarateLabel.setText("---");

		label = new Label(this, SWT.NONE);
		label.setText("Link length");
		label.setFont(font);
		linkLengthLabel = new Label(this, SWT.NONE);
		linkLengthLabel.setFont(font);
		linkLengthLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		linkLengthLabel.setText("---");

		final Label separator2 = new Label(this, SWT.NONE);
		separator2.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));

		label = new Label(this, SWT.NONE);
		label.setText("TX Power");
		label.setFont(font);
		txPowerLabel = new Label(this, SWT.NONE);
		txPowerLabel.setFont(font);
		txPowerLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		txPowerLabel.setText("---");

		label = new Label(this, SWT.NONE);
		label.setText("RX Power");
		label.setFont(font);
		rxPowerLabel = new Label(this, SWT.NONE);
		rxPowerLabel.setFont(font);
		rxPowerLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		rxPowerLabel.setText("---");

		final Label separator3 = new Label(this, SWT.NONE);
		separator3.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1));

		label = new Label(this, SWT.NONE);
		label.setText("Temperature");
		label.setFont(font);
		temperatureLabel = new Label(this, SWT.NONE);
		temperatureLabel.setFont(font);
		temperatureLabel.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLUE));
		temperatureLabel.setText("---");
		// Sizes the composite to fit the rows just created.
		pack();
	}

	public void refreshContents() {
		// Without an assigned port no request is built.
		if (portNo == -1) {
			return;
		}
		final LmmpMsg req = new LmmpMsg(lmmpConfigurator.destinationNodeId, lmmpConfigurator.destinationSlotId);
		req.setMessageType(31, 0, false);
		req.setBit8At(0, 1);
		req.setBit8At(1, portNo);
		// Byte 2 flags the module kind; bytes 3 to 5 differ by kind as well.
		req.setBit8At(2, (isXFP ? 0x80 : 0));
		req.setBit8At(3, 96);
		req.setBit8At(4, (isXFP ? 60 : 96));
		req.setBit8At(5, (isXFP ? 10 : 130));
		// Only the XFP request writes four more bytes, which is why its data field length is 10
		// instead of 8.
		if (isXFP) {
			// xfp payload
			req.setBit8At(6, 112);
			req.setBit8At(7, 4);
			req.setBit8At(8, 0);
			req.setBit8At(9, 0);
			req.setDataFieldLength(10);
		}
		else {
			req.setDataFieldLength(8);
		}
		lmmpConfigurator.sendLmmpMessage(req);
	}

	public void handleLmmpMessage(final LmmpMsg msg) {
		// This handler writes SWT widgets, so it must be called on the display thread, and it
		// returns early once the panel is disposed.
		if (this == null || isDisposed()) {
			return;
		}
		if (msg.getMessageType() != 31) {
			return;
		}
		if ((msg.getDestinationNodeId() != 65534) && (msg.getDestinationSlotId() != 0)) {
			return;
		}
		// Replies for any other port are ignored, so several panels can share one message stream.
		if (msg.getBit8At(1) != portNo) {
			return;
		}

		boolean noSFP = false;
		final int sfpType = msg.getBit8At(7);
		// Only type codes 0x03, 0x0B, 0x06 and 0x07 are decoded; any other code resets every value
		// to "---".
		if ((sfpType != 0x03) && (sfpType != 0x0B) && (sfpType != 0x06) && (sfpType != 0x07)) {
			// not a valid sfp-type found -> skip other values
			noSFP = true;
		}

		isDWDM = (sfpType == 0x0B) ? true : false;

		// Payload offsets below are relative to byte 7, the module type byte, so the vendor string
		// starts at byte 27 and the article number at byte 47.
		int ofs = 7;
		String noInfo = "---";
		if (noSFP) {
			vendorLabel.setText(noInfo);
			articleNoLabel.setText(noInfo);
			revisionLabel.setText(noInfo);
			serialLabel.setText(noInfo);
			sfpModeLabel.setText(noInfo);
			wavelengthLabel.setText(noInfo);
			datarateLabel.setText(noInfo);
			linkLengthLabel.setText(noInfo);
			txPowerLabel.setText(noInfo);
			rxPowerLabel.setText(noInfo);
			temperatureLabel.setText(noInfo);
		}
		else {
			vendorLabel.setText(msg.getStringAt(ofs + 20, 16));
			articleNoLabel.setText(msg.getStringAt(ofs + 40, 16));
			revisionLabel.setText(msg.getStringAt(ofs + 56, 3));
			serialLabel.setText(msg.getStringAt(ofs + 68, 16));

			// The rate byte is in units of 100 MBit/s; for example, 25 gives "2500 MBit/s". XFP
			// reads it one byte further on than SFP.
			datarateLabel.setText((msg.getBit8At(ofs + (isXFP ? 0x0D : 0x0C)) * 100) + " MBit/s");

			wavelengthLabel.setText(getWavelength(msg));

			String mode = noInfo;
			String length = noInfo;
			// The checks run in order and later ones overwrite earlier ones, so single mode wins
			// over multi mode, which wins over copper.
			if (msg.getBit8At(ofs + 18) != 0) {
				mode = "Copper";
				length = msg.getBit8At(ofs + 18) + " m";
			}
			if (msg.getBit8At(ofs + 17) != 0) {
				mode = "Multi Mode";
				// Appending "0" shows the bytes as tens of metres; bytes 50 and 30 give "500 m /
				// 300 m".
				length = msg.getBit8At(ofs + 16) + "0 m / " + msg.getBit8At(ofs + 17) + "0 m";
			}
			if (msg.getBit8At(ofs + 14) != 0) {
				mode = isDWDM ? "DWDM" : "Single Mode";
				length = msg.getBit8At(ofs + 14) + " km";
			}
			sfpModeLabel.setText(mode);
			linkLengthLabel.setText(length);

			// The cast makes the byte signed, so 0xFB shows as "-5 dBm"; 0x7F marks a missing
			// reading.
			if ((byte) msg.getBit8At(3) == 0x7F) {
				txPowerLabel.setText(noInfo);
			}
			else {
				txPowerLabel.setText((byte) msg.getBit8At(3) + " dBm");
			}
			if ((byte) msg.getBit8At(4) == 0x7F) {
				rxPowerLabel.setText(noInfo);
			}
			else {
				rxPowerLabel.setText((byte) msg.getBit8At(4) + " dBm");
			}

			// Byte 6 gives the length of the block before the temperature word; with byte 6 = 100,
			// ofs becomes 7 + 2 + 100 = 109.
			ofs = ofs + 2 + msg.getBit8At(6);
			final float temp = msg.getBit16At(ofs);
			final NumberFormat nbf = NumberFormat.getInstance();
			nbf.setMaximumFractionDigits(2);
			// The 16-bit word holds 1/256 degree steps; 6528 / 256 shows as 25.5 in the default
			// locale's number format.
			temperatureLabel.setText(nbf.format(temp / 256) + " \u2103");
		}

		// Each label is repacked so that longer new text is not clipped, then the panel is resized
		// to match.
		vendorLabel.pack();
		articleNoLabel.pack();
		revisionLabel.pack();
		serialLabel.pack();
		sfpModeLabel.pack();
		wavelengthLabel.pack();
		datarateLabel.pack();
		linkLengthLabel.pack();
		txPowerLabel.pack();
		rxPowerLabel.pack();
		temperatureLabel.pack();
		pack();
	}

	/**
	 * Builds the wavelength text from absolute payload offsets, the same bytes as ofs + 58 to ofs
	 * + 62 above, and reads isDWDM and isXFP as left by the current reply.
	 */
	private String getWavelength(final LmmpMsg msg) {
		String wavelength = new String();
		// The 16-bit word at 67 is the whole-nanometre base used by the SFP and DWDM branches.
		wavelength = "" + msg.getBit16At(67);
		// The channel table is used only when bit 0 of byte 26 is set, the module is XFP and the
		// article number has this exact prefix.
		if (((msg.getBit8At(26) & 1) == 1) && isXFP && msg.getStringAt(47, 16).startsWith("FTLX4213C3C")) {
			// tunable xfp
			final String[] chItems = {
				"1568,770nm", "1568,360nm", "1567,950nm", "1567,540nm",
				"1567,130nm", "1566,720nm", "1566,310nm", "1565,900nm",
				"1565,496nm", "1565,087nm", "1564,679nm", "1564,271nm",
				"1563,863nm", "1563,455nm", "1563,047nm", "1562,640nm",
				"1562,233nm", "1561,826nm", "1561,419nm", "1561,013nm",
				"1560,606nm", "1560,200nm", "1559,794nm", "1559,389nm",
				"1558,983nm", "1558,578nm", "1558,173nm", "1557,768nm",
				"1557,363nm", "1556,959nm", "1556,555nm", "1556,151nm",
				"1555,747nm", "1555,343nm", "1554,940nm", "1554,537nm",
				"1554,134nm", "1553,731nm", "1553,329nm", "1552,926nm",
				"1552,524nm", "1552,122nm", "1551,721nm", "1551,319nm",
				"1550,918nm", "1550,517nm", "1550,116nm", "1549,715nm",
				"1549,315nm", "1548,915nm", "1548,515nm", "1548,115nm",
				"1547,715nm", "1547,316nm", "1546,917nm", "1546,518nm",
				"1546,119nm", "1545,720nm", "1545,322nm", "1544,924nm",
				"1544,526nm", "1544,128nm", "1543,730nm", "1543,333nm",
				"1542,936nm", "1542,539nm", "1542,142nm", "1541,746nm",
				"1541,349nm", "1540,953nm", "1540,557nm", "1540,162nm",
				"1539,766nm", "1539,371nm", "1538,976nm", "1538,581nm",
				"1538,186nm", "1537,792nm", "1537,397nm", "1537,003nm",
				"1536,609nm", "1536,216nm", "1535,822nm", "1535,429nm",
				"1535,036nm", "1534,643nm", "1534,250nm", "1533,858nm",
				"1533,465nm", "1533,073nm", "1532,681nm", "1532,290nm",
				"1531,898nm", "1531,507nm", "1531,116nm", "1530,725nm",
				"1530,334nm", "1529,944nm", "1529,553nm", "1529,163nm",
				"1528,773nm", "1528,380nm", "1527,990nm", "1527,600nm",
				"1527,220nm", "1526,830nm"
			};
			// detect tunableXfpChannel
			try {
				final int configured_channel = msg.getBit8At(118);
				// The part of the article number after the prefix, with spaces removed, selects
				// the first table entry; for example, a remainder of "130" gives (130 - 110) / 5 =
				// 4, and configured channel 3 then picks index 6, "1566,310nm".
				final int start_channel_idx = (Integer.parseInt(msg.getStringAt(47, 16).replaceAll(" ", "").replace("FTLX4213C3C", "")) - 110) / 5;
				wavelength = chItems[start_channel_idx + configured_channel - 1];
			}
			catch (final Exception e) {
				// The channel lookup failed -> could be a corrupted
				// article number
				NmpLogManager.getLogManager().debugLog(e);
				// A non-numeric remainder or an index outside the table ends up here, and the
				// plain XFP formula is used instead.
				wavelength = msg.getBit16At(65) / 20 + " nm";
			}
		}
		else {
			if (isDWDM) {
				if (msg.getBit8At(69) < 10) {
					// The fraction byte is padded to two digits; a base of 1550 and a fraction of
					// 5 give "1550,05 nm", and a fraction of 12 gives "1550,12 nm".
					wavelength += ",0";
				}
				else {
					wavelength += ",";
				}
				wavelength += msg.getBit8At(69) + " nm";
			}
			else {
				if (isXFP) {
					// Integer division by 20 drops any remainder; 31000 gives "1550 nm".
					wavelength = msg.getBit16At(65) / 20 + " nm";
				}
				else {
					wavelength += " nm";
				}
			}
		}
		return wavelength;
	}
}
