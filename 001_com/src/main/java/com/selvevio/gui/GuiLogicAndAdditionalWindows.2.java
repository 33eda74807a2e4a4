package com.selvevio.gui;
import com.selvevio.deviceDataBeans.DeviceObject;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;

public class GuiLogicAndAdditionalWindows {

	/**
	 * Draws the link and alarm indicator dots onto a TDM module's background
	 * image, according to the slot and module number.
	 */
	public void addTdmModuleImage(Control module, int slotNo, Image img,
			DeviceObject deviceObj, HashMap<String, String> moduleState,
			int moduleCount) {
		// The dots are painted directly onto the control's current image, so that image must
		// already be set, because a GC on a null image throws. Every value in the state map must
		// be non-null, since the value of each present key is compared with equals.
		Image image = null;
		// A Button keeps its picture as its image and any other control as its background image.
		// The same choice is made again when the image is handed back.
		if (module instanceof Button)
			image = ((Button) module).getImage();
		else
			image = module.getBackgroundImage();

		GC gc = new GC(image);

		// Slot 1 fills the upper position, slot 2 the lower one, and slot 3 both. Any other slot
		// number draws nothing but still hands the image back. Each row of dots sits 49 pixels
		// below its overlay, for example 48 + 49 = 97 and 127 + 49 = 176.
		if (slotNo == 1) {
			gc.drawImage(img, 17, 48);
			// With a null state map only the overlay is drawn. The alarm dot is red when the alarm
			// flag is "1" or any of SFP 1 to 3 is absent. SFP presence is checked only when the
			// flag is not "1".
			if (moduleState != null
					&& moduleState.containsKey("moduleAlarm." + moduleCount)) {
				if (moduleState.get("moduleAlarm." + moduleCount).equals("1")
						|| (!deviceObj.checkDeviceSfpPresence(moduleCount, 1)
								|| !deviceObj
										.checkDeviceSfpPresence(moduleCount, 2) || !deviceObj
								.checkDeviceSfpPresence(moduleCount, 3)))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				else
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));

				gc.fillOval(76, 97, 8, 8);
			}
			// Link dots show "1" as green, "2" as yellow and "0" as red. The dot x positions are
			// 76 for the alarm, 89 for tpLink1, 171 for fbLink1 and 201 for tpLink2, and each dot
			// is 8 by 8 pixels.
			if (moduleState != null
					&& moduleState.containsKey("tpLink1." + moduleCount)) {
				if (moduleState.get("tpLink1." + moduleCount).equals("1"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));
				else if (moduleState.get("tpLink1." + moduleCount).equals("2"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_YELLOW));
				else if (moduleState.get("tpLink1." + moduleCount).equals("0"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				gc.fillOval(89, 97, 8, 8);
			}
			if (moduleState != null
					&& moduleState.containsKey("fbLink1." + moduleCount)) {
				if (moduleState.get("fbLink1." + moduleCount).equals("1"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));
				else if (moduleState.get("fbLink1." + moduleCount).equals("2"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_YELLOW));
				else if (moduleState.get("fbLink1." + moduleCount).equals("0"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				gc.fillOval(171, 97, 8, 8);
			}
			if (moduleState != null
					&& moduleState.containsKey("tpLink2." + moduleCount)) {
				if (moduleState.get("tpLink2." + moduleCount).equals("1"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));
				else if (moduleState.get("tpLink2." + moduleCount).equals("2"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_YELLOW));
				else if (moduleState.get("tpLink2." + moduleCount).equals("0"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				gc.fillOval(201, 97, 8, 8);
			}
		} else if (slotNo == 2) {
			gc.drawImage(img, 17, 127);
			if (moduleState != null
					&& moduleState.containsKey("moduleAlarm." + moduleCount)) {
				if (moduleState.get("moduleAlarm." + moduleCount).equals("1")
						|| (!deviceObj.checkDeviceSfpPresence(moduleCount, 1)
								|| !deviceObj
										.checkDeviceSfpPresence(moduleCount, 2) || !deviceObj
								.checkDeviceSfpPresence(moduleCount, 3)))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				else
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));

				gc.fillOval(76, 176, 8, 8);
			}

			if (moduleState != null
					&& moduleState.containsKey("tpLink1." + moduleCount)) {
				if (moduleState.get("tpLink1." + moduleCount).equals("1"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));
				else if (moduleState.get("tpLink1." + moduleCount).equals("2"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_YELLOW));
				else if (moduleState.get("tpLink1." + moduleCount).equals("0"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				gc.fillOval(89, 176, 8, 8);
			}

			if (moduleState != null
					&& moduleState.containsKey("fbLink1." + moduleCount)) {
				if (moduleState.get("fbLink1." + moduleCount).equals("1"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));
				else if (moduleState.get("fbLink1." + moduleCount).equals("2"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_YELLOW));
				else if (moduleState.get("fbLink1." + moduleCount).equals("0"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				gc.fillOval(171, 176, 8, 8);
			}

			if (moduleState != null
					&& moduleState.containsKey("tpLink2." + moduleCount)) {
				if (moduleState.get("tpLink2." + moduleCount).equals("1"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));
				else if (moduleState.get("tpLink2." + moduleCount).equals("2"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_YELLOW));
				else if (moduleState.get("tpLink2." + moduleCount).equals("0"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				gc.fillOval(201, 176, 8, 8);
			}
		} else if (slotNo == 3) {
			// Slot 3 holds two modules. The upper row reads the keys for moduleCount and the lower
			// row the keys for moduleCount + 1, so moduleCount 3 puts module 4 at y 176.
			gc.drawImage(img, 17, 48);
			gc.drawImage(img, 17, 127);
			if (moduleState != null
					&& moduleState.containsKey("moduleAlarm." + moduleCount)) {
				if (moduleState.get("moduleAlarm." + moduleCount).equals("1")
						|| (!deviceObj.checkDeviceSfpPresence(moduleCount, 1)
								|| !deviceObj
										.checkDeviceSfpPresence(moduleCount, 2) || !deviceObj
								.checkDeviceSfpPresence(moduleCount, 3)))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				else
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));

				gc.fillOval(76, 97, 8, 8);
			}
			// The lower module's alarm uses the same rule as the upper one, with SFP presence
			// checked for moduleCount + 1.
			if (moduleState != null
					&& moduleState.containsKey("moduleAlarm."
							+ (moduleCount + 1))) {
				if (moduleState.get("moduleAlarm." + (moduleCount + 1)).equals(
						"1")
						|| (!deviceObj.checkDeviceSfpPresence(
								(moduleCount + 1), 1)
								|| !deviceObj.checkDeviceSfpPresence(
										(moduleCount + 1), 2) || !deviceObj
								.checkDeviceSfpPresence((moduleCount + 1), 3)))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				else
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));

				gc.fillOval(76, 176, 8, 8);
			}

			if (moduleState != null
					&& moduleState.containsKey("tpLink1." + moduleCount)) {
				if (moduleState.get("tpLink1." + moduleCount).equals("1"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));
				else if (moduleState.get("tpLink1." + moduleCount).equals("2"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_YELLOW));
				else if (moduleState.get("tpLink1." + moduleCount).equals("0"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				gc.fillOval(89, 97, 8, 8);
			}

			if (moduleState != null
					&& moduleState.containsKey("tpLink1."
							+ (moduleCount + 1))) {
				if (moduleState.get("tpLink1." + (moduleCount + 1)).equals("1"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));
				else if (moduleState.get("tpLink1." + (moduleCount + 1))
						.equals("2"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_YELLOW));
				else if (moduleState.get("tpLink1." + (moduleCount + 1))
						.equals("0"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				gc.fillOval(89, 176, 8, 8);
			}

			if (moduleState != null
					&& moduleState.containsKey("fbLink1." + moduleCount)) {
				if (moduleState.get("fbLink1." + moduleCount).equals("1"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));
				else if (moduleState.get("fbLink1." + moduleCount).equals("2"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_YELLOW));
				else if (moduleState.get("fbLink1." + moduleCount).equals("0"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				gc.fillOval(171, 97, 8, 8);
			}

			if (moduleState != null
					&& moduleState.containsKey("fbLink1."
							+ (moduleCount + 1))) {
				if (moduleState.get("fbLink1." + (moduleCount + 1)).equals("1"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));
				else if (moduleState.get("fbLink1." + (moduleCount + 1))
						.equals("2"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_YELLOW));
				else if (moduleState.get("fbLink1." + (moduleCount + 1))
						.equals("0"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				gc.fillOval(171, 176, 8, 8);
			}

			if (moduleState != null
					&& moduleState.containsKey("tpLink2." + moduleCount)) {
				if (moduleState.get("tpLink2." + moduleCount).equals("1"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));
				else if (moduleState.get("tpLink2." + moduleCount).equals("2"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_YELLOW));
				else if (moduleState.get("tpLink2." + moduleCount).equals("0"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				gc.fillOval(201, 97, 8, 8);
			}

			if (moduleState != null
					&& moduleState.containsKey("tpLink2."
							+ (moduleCount + 1))) {
				if (moduleState.get("tpLink2." + (moduleCount + 1)).equals("1"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_GREEN));
				else if (moduleState.get("tpLink2." + (moduleCount + 1))
						.equals("2"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_YELLOW));
				else if (moduleState.get("tpLink2." + (moduleCount + 1))
						.equals("0"))
					gc.setBackground(GuiDisplay.getDisplayInstance()
							.getSystemColor(SWT.COLOR_RED));
				gc.fillOval(201, 176, 8, 8);
			}
		}

		// The GC holds a native resource and is disposed on every call. The image is handed back
		// only after all drawing is done, so the control takes up the fully painted image.
		gc.dispose();
		if (module instanceof Button)
			((Button) module).setImage(image);
		else
			module.setBackgroundImage(image);
	}
}
