package com.selvevio.gui;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.graphics.Font;
import com.selvevio.deviceDataBeans.DeviceObject;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import java.util.ArrayList;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import com.selvevio.applicationLogic.SelvevioMibDataResolver;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.device.modularSystem.crossbar.CrossbarAlarmSettingsWindow;
import com.selvevio.device.modularSystem.crossbar.CrossbarDeviceInfoWindow;
import com.selvevio.device.modularSystem.crossbar.CrossbarOperationModeSettingsWindow;
import com.selvevio.device.modularSystem.crossbar.CrossbarRetimerSettingsWindow;
import com.selvevio.device.modularSystem.geam.GeamSettingsWindow;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import com.selvevio.deviceList.DevicesList;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Text;
import com.selvevio.applicationLogic.Versionization;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.deviceOperationLogic.SelvevioUdpFunctionMap;
import com.selvevio.eventManager.EventManager;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.network.EmailDelivery;
import com.selvevio.network.NetworkInterfaces;
import com.selvevio.tools.SoundPlayer;
import java.io.File;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Properties;
import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Spinner;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.eventManager.EventRecipient;
import com.selvevio.eventManager.EventRecipient_NmpClientGuiLogger;
import com.selvevio.eventManager.EventRecipient_NmpGuiLogger;
import com.selvevio.network.SnmpTrapReceiver;
import com.selvevio.applicationLogic.DeviceListGenerator;
import com.selvevio.deviceList.DevicesLogicTree;

/**
 * Holds GUI-wide state (the application logic, the text tab folder and fonts), shared through one
 * lazily created instance.
 */
public class GuiLogicAndAdditionalWindows {

	private static GuiLogicAndAdditionalWindows this_obj;

	public ApplicationLogic al;

	public CTabFolder cTabFolderText = null;

	public Font textInfoFont = null;

	protected Font logFont = null;

	/**
	 * Private, so instances come only from getInstance; the constructor also registers itself as
	 * the shared instance.
	 */
	private GuiLogicAndAdditionalWindows() {
		this_obj = this;
	}

	/**
	 * The first call creates the instance, and every later call returns that same object.
	 */
	public static GuiLogicAndAdditionalWindows getInstance() {
		if (this_obj == null) {
			this_obj = new GuiLogicAndAdditionalWindows();
		}

		return this_obj;
	}



	// Maps an article number to the file name of its module image.
	public String getModuleImage(String artNo) {

		// Every path below overwrites this, so the method never returns an empty string.
		String key = "";

		if (artNo != null) {

			// Branches are tried top to bottom and the first match wins. More specific article
			// numbers must therefore stay above any prefix test that would also match them.
			// Matching is case-sensitive and does not trim, so "ms416229m" or a trailing space
			// falls through to not_available.jpg.
			if (artNo.equals("MS416304MA") || artNo.equals("MS416304MB")
					|| artNo.startsWith("MS416206MA")
					|| artNo.startsWith("MS416206MB")
					|| artNo.equals("MS416162MA")
					|| artNo.equals("MS416162MA2")
					|| artNo.equals("MS416162MB")
					|| artNo.equals("MS416162MB2")) {
				// The MA and MB prefix tests must stay ahead of the a3.jpg branch, whose
				// startsWith("MS416206M") would otherwise claim them. For example, "MS416206MA-L2"
				// gets q.jpg while "MS416206M-X" gets a3.jpg.
				key = "q.jpg";
			} else if(   artNo.equals("MS416181MB-L4")
					|| artNo.equals("MS416181MA-L4")
					|| artNo.equals("MS416181MB-L3")
					|| artNo.equals("MS416181MA-L3")
					|| artNo.equals("MS416181MB-L2")
					|| artNo.equals("MS416181MA-L2")
					|| artNo.equals("MS416181MB")
					|| artNo.equals("MS416181MA")
					|| artNo.equals("MS416514M")
					|| artNo.equals("MS416305M")
					|| artNo.equals("MS416304M")
					|| artNo.equals("MS416303M")
					|| artNo.equals("MS416184M")
					|| artNo.equals("MS416183M")
					|| artNo.equals("MS416182M")
					|| artNo.equals("MS416166M")
					|| artNo.equals("MS416166M2")
					|| artNo.equals("MS416165M")
					|| artNo.equals("MS416165M2")
					|| artNo.equals("MS416164M")
					|| artNo.equals("MS416164M2")
					|| artNo.equals("MS416162M")
					|| artNo.equals("MS416162M2")
					|| artNo.equals("MS416161M")
					|| artNo.equals("MS416161M2")
					|| artNo.equals("MS416519M")
					|| artNo.equals("MS415180MR")
					|| artNo.equals("MS415181MR")
					|| artNo.startsWith("MS416107M")
					|| artNo.equals("MS416180M")
					|| artNo.equals("MS416181M")
					|| artNo.equals("MS416180MR")
					|| artNo.equals("MS416181MR")
					|| artNo.startsWith("MS416206M")
					|| artNo.startsWith("MS416208M")
					|| artNo.equals("MS416518M")
					|| artNo.equals("MS416150M")
				) {
				key = "a3.jpg";
			} else if (artNo.equals("MS416235MA")
					|| artNo.equals("MS416235MB")
					|| artNo.equals("MS416362MA")
					|| artNo.equals("MS416362MB")) {
				// This must come before the f.jpg branch, which tests startsWith("MS416235M") and
				// would otherwise take MS416235MA and MS416235MB.
				key = "f3.jpg";
			} 
			
			else if (artNo.equals("MS416229M")) {
				key = "a1.jpg";
			} else if (artNo.startsWith("MS416228M")) {
				key = "a2.jpg";
			} 
			else if (artNo.startsWith("MS41522")) {
				// This is a bare prefix test, so any number starting with MS41522, such as
				// "MS415228M", lands here because no earlier branch matches that stem.
				key = "b.jpg";
			} 
			else if (artNo.equals("MS416004M")) {
				key = "c.jpg";
			} else if (artNo.equals("MS416005M")
					|| artNo.equals("MS416005M-24")) {
				key = "c1.jpg";
			} else if (artNo.equals("MS416020")) {
				key = "d.jpg";
			}
			else if (artNo.equals("MS416217M") || artNo.equals("MS416234M")
					|| artNo.equals("MS416216M") || artNo.startsWith("MS416230M")
					|| artNo.equals("MS416205M") || artNo.startsWith("MS416363M")
					|| artNo.equals("MS416270M")) {
				key = "e.jpg";
			}
			else if (artNo.equals("MS416160M") || artNo.equals("MS416160M2")
					|| artNo.startsWith("MS416236M")
					|| artNo.equals("MS416215M")
					|| artNo.startsWith("MS416231M")
					|| artNo.startsWith("MS416361M") || artNo.equals("MS416362M")
					|| artNo.startsWith("MS416364M")
					|| artNo.equals("MS416360M")
					|| artNo.startsWith("MS416235M")
					|| artNo.equals("MS416271M")
					|| artNo.equals("MS416274M")) {
				key = "f.jpg";
			}
			else if (artNo.equals("MS416238M")) {
				key = "f1.jpg";
			} else if (artNo.equals("MS416239M")) {
				key = "f2.jpg";
			} else if (artNo.equals("MS416020-B")) {
				key = "g.jpg";
			}
			else if (artNo.equals("MS416040M")) {
				key = "h.jpg";
			}
			else if (artNo.equals("MS416050") || artNo.equals("MS416051")) {
				key = "i.jpg";
			}
			else if (artNo.equals("MS416110M") || artNo.equals("MS416223M")
					|| artNo.startsWith("MS416224M")
					|| artNo.equals("MS416226M")
					|| artNo.equals("MS416301M") || artNo.equals("MS416300M")
					|| artNo.equals("MS416163M") || artNo.equals("MS416163M2")
					|| artNo.equals("MS416105M") || artNo.startsWith("MS416108M")
					|| artNo.equals("MS416111M") || artNo.equals("MS416111M-L1")
					|| artNo.equals("MS416111M-L2")
					|| artNo.startsWith("MS416207M")) {
				key = "j.jpg";
			} else if (artNo.equals("MS416413MU22")
					|| artNo.equals("MS416412MU22")
					|| artNo.equals("MS416412M-22")
					|| artNo.equals("MS416411MU22")
					|| artNo.equals("MS416411ML22")
					|| artNo.equals("MS416410MU22")
					|| artNo.equals("MS416410ML22")
					|| artNo.startsWith("MS416410M-22")
					|| artNo.startsWith("MS416411M-22")
					|| artNo.equals("MS416413M-22")
					|| artNo.equals("MS416416M-22")
					|| artNo.equals("MS416417M-22")) {
				key = "k.jpg";
			} else if (artNo.equals("MS416414M-22")
					|| artNo.equals("MS416415M-22")) {
				key = "k1.jpg";
			} else if (artNo.startsWith("MS416453M")) {
				key = "l.jpg";
			} else if (artNo.equals("MS416460MR")) {
				key = "m.jpg";
			}
			else if (artNo.equals("MS416595MR") || artNo.equals("MS416594MR")
					|| artNo.equals("MS416592MR") || artNo.equals("MS416591MR")
					|| artNo.equals("MS416590MR") || artNo.equals("MS416599M")
					|| artNo.equals("MS416598M") || artNo.equals("MS416592M")
					|| artNo.equals("MS416499MR")
					|| artNo.equals("MS416498MR")
					|| artNo.equals("MS416497MR")
					|| artNo.equals("MS416489MR")
					|| artNo.equals("MS416497MR")
					|| artNo.equals("MS416498MR")
					|| artNo.equals("MS416499MR")
					|| artNo.equals("MS416488MR")
					|| artNo.equals("MS416486MR")
					|| artNo.equals("MS416552M")
					|| artNo.equals("MS416399M")
					|| artNo.equals("MS416390M")
					|| artNo.equals("MS416386M")
					|| artNo.equals("MS416387M")
					|| artNo.equals("MS416388M")
					|| artNo.equals("MS416389M")
					|| artNo.equals("MS416504M")
					|| artNo.equals("MS416563M")
					|| artNo.equals("MS416568M")
					|| artNo.equals("MS416592M")
					|| artNo.equals("MS416484MR")
					|| artNo.equals("MS416483MR")
					|| artNo.equals("MS416482MR")
					|| artNo.equals("MS416480MR")
					|| artNo.equals("MS416595M")
					|| artNo.equals("MS416594M")
					|| artNo.equals("MS416591M")
					|| artNo.equals("MS416590M")
					|| artNo.equals("MS416554M")
					|| artNo.equals("MS416550M")
					|| artNo.equals("MS416586M")
					|| artNo.equals("MS416585M")
					|| artNo.equals("MS416584M")
					|| artNo.equals("MS416587M")
					|| artNo.equals("MS416589M")
					|| artNo.equals("MS416561M")
					|| artNo.equals("MS416562M")
					|| artNo.equals("MS416564M")
					|| artNo.equals("MS416590M")
					|| artNo.equals("MS416481MR")
					|| artNo.equals("MS416557M")
					|| artNo.equals("MS416567M")
					|| artNo.equals("MS416565M")
					|| artNo.equals("MS416566M")) {
				key = "n.jpg";
			}
			else if (artNo.equals("MS416651M")) {
				key = "n1.jpg";
			}
			else if (artNo.equals("MS418360M")) {
				key = "o.jpg";
			} else if (artNo.startsWith("MS416400M")
					|| artNo.startsWith("MS414113M")
					|| artNo.startsWith("MS416122M")) {
				key = "o1.jpg";
			} else if (artNo.startsWith("MS416402M")) {
				key = "o2.jpg";
			} else if (artNo.startsWith("MS416405M")) {
				key = "o3.jpg";
			} else if (artNo.startsWith("MS416408M")) {
				key = "o4.jpg";
			} else if (artNo.startsWith("MS418361M")) {
				key = "o5.jpg";
			} else if (artNo.startsWith("MS418400M")) {
				key = "o6.jpg";
			} else if (artNo.startsWith("MS414133M")) {
				key = "o7.jpg";
			} else if (artNo.startsWith("MS414143M")) {
				key = "o8.jpg";
			} else if (artNo.startsWith("MS418829M")) {
				key = "o9.jpg";
			} else if (artNo.startsWith("MS414123M")) {
				key = "o10.jpg";
			} else if (artNo.equals("MS416461MR")) {
				key = "p.jpg";
			}
			else if (artNo.startsWith("MS416590MB-L")
					|| artNo.startsWith("MS416590MA-L")
					|| artNo.equals("MS416570MA")
					|| artNo.equals("MS416570MB") || artNo.equals("MS416574MA")
					|| artNo.equals("MS416574MB")
					|| artNo.equals("MS416567MA")
					|| artNo.equals("MS416567MB") || artNo.equals("MS416567MA-L2")
					|| artNo.equals("MS416567MB-L2") || artNo.equals("MS416575MA")
					|| artNo.equals("MS416575MB") || artNo.equals("MS416575MA-L4")
					||
					artNo.equals("MS416575MB-L4") || artNo.equals("MS416576MA")
					|| artNo.equals("MS416576MB")
			) {
				// The n.jpg branch above matches only exact numbers like "MS416590M", so suffixed
				// variants such as "MS416590MB-L2" still reach this branch.
				key = "q1.jpg";
			} else if (artNo.equals("MS416104M")) {
				key = "q2.jpg";
			} else if (artNo.startsWith("MS416195M")) {
				key = "r.jpg";
			} else if (artNo.equals("MS416170M") || artNo.equals("MS415170M")) {
				key = "s.jpg";
			} else if (artNo.equals("MS416171M") || artNo.equals("MS415171M")
					|| artNo.equals("MS415190M") || artNo.equals("MS415199M")) {
				key = "s1.jpg";
			} else if (artNo.equals("MS416242M")) {
				key = "t.jpg";
			} else if (artNo.equals("MS416440M")) {
				key = "tdm_chassis.jpg";
			} else if (artNo.equals("unknown")) {
				// The literal "unknown" gets its own image, distinct from unmatched numbers.
				key = "unknown.jpg";
			}
			
			else {
				// Any article number not listed above falls back to the generic image.
				key = "not_available.jpg";
			}
		} else {
			// A null article number gets the same fallback as an unmatched one, so callers always
			// receive a file name.
			key = "not_available.jpg";
		}

		return key;

	}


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

	/* Adds paint listeners to a module control that draw its link and LED states. */
	protected void addModuleLinksAndLeds(DeviceObject device, Control module, int deviceType, HashMap<String, String> deviceData, int slotNo, final String btImg) {

		// SNMP_14 and SNMP_2 always get a listener; SNMP_28 and SNMP_3 only when the data map
		// holds an article number for this slot, so slots without one stay undrawn on those types.
		if (deviceType == DeviceTypeAndStatus.SNMP_14 || (deviceType == DeviceTypeAndStatus.SNMP_28 && deviceData != null && deviceData.get("artNo." + slotNo) != null)) {
			// btImg names the module image. Every coordinate below is in the control's pixel space
			// and belongs to that image, so replacing an image means redoing its numbers.
			if (btImg.equals("c.jpg") || btImg.equals("c1.jpg")) {
				// Each call adds another listener and none is removed here, so calling this twice
				// for one control paints everything twice. The listener keeps the deviceData
				// reference and reads it on every repaint, so values changed in the map show on
				// the next redraw.
				module.addPaintListener(new PaintListener() {
					public void paintControl(PaintEvent event) {
						// Nothing, not even the power LED, is drawn unless modulePowerStat for the
						// slot is exactly "1".
						if (deviceData.get("modulePowerStat." + slotNo) != null && deviceData.get("modulePowerStat." + slotNo).equals("1")) {
							// The green background is set once and used by every fill in this
							// listener.
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(34, 53, 9, 9);
							if (btImg.equals("c.jpg")) {
								event.gc.fillRectangle(43, 182, 3, 10);
								event.gc.fillRectangle(69, 182, 3, 10);
								event.gc.fillRectangle(57, 192, 3, 10);
							} else if (btImg.equals("c1.jpg")) {
								event.gc.fillRectangle(40, 176, 16, 3);
								event.gc.fillRectangle(40, 186, 16, 3);
								event.gc.fillRectangle(40, 196, 16, 3);
							}
						}
					}
				});
			} else if (btImg.equals("h.jpg")) {
				module.addPaintListener(new PaintListener() {
					public void paintControl(PaintEvent event) {
						// This LED lights when moduleAlarm is "0", whereas the 2d schematic lights
						// its alarm LED when moduleAlarm is "1".
						if (deviceData.get("moduleAlarm." + slotNo) != null && deviceData.get("moduleAlarm." + slotNo).equals("0")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(64, 53, 9, 9);
						}
					}
				});
			} else if (btImg.equals("r.jpg")) { // RL RACK PORTS LEDs
				/** Draw rack LEDs, if exists **/
				module.addPaintListener(new PaintListener() {
					public void paintControl(PaintEvent event) {
						// The whole rack overlay, including the LED at (44,18) that is always lit
						// here, depends on the key geamChannelSlotId.1 being present.
						if (deviceData.containsKey("geamChannelSlotId.1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(44, 18, 7, 7);
							// Holds the first channel whose geamChannelSlotId equals this slot. It
							// stays -1 when no channel in 1 to 84 matches, and the port keys below
							// are then read with suffixes -1, 0 and 1.
							int[] dataIndex = { -1 };
							// The search stops at channel 84 and keeps only the first match.
							for (int i = 1; i <= 84; i++) {
								if (deviceData.get("geamChannelSlotId." + i) != null && deviceData.get("geamChannelSlotId." + i).equals(slotNo + "")) {
									dataIndex[0] = i;
									break;
								}
							}
							// These five arrays are parallel and indexed by port 0 to 2; adding a
							// port means extending every one of them together with the loop bound.
							Rectangle[] fxLinks = { new Rectangle(20, 26, 17, 20), new Rectangle(20, 93, 17, 20), new Rectangle(20, 160, 17, 20) };
							Rectangle[] txLinks1 = { new Rectangle(21, 63, 3, 10), new Rectangle(21, 130, 3, 10), new Rectangle(21, 198, 3, 10) };
							Rectangle[] txLinks2 = { new Rectangle(24, 57, 14, 23), new Rectangle(24, 125, 14, 23), new Rectangle(24, 192, 14, 23) };
							int[][] fxLeds = { { 44, 28 }, { 44, 95 }, { 44, 162 } };
							int[][] txLeds = { { 44, 38 }, { 44, 105 }, { 44, 172 } };
							// Port i reads channel dataIndex+i, so the slot's three ports must sit
							// on consecutive channel numbers; a match at channel 7 makes the ports
							// use channels 7, 8 and 9. The SFP check uses positions i+1, that is 1
							// to 3.
							for (int i = 0; i < 3; i++) {
								// fx
								if (deviceData.get("geamChannelFxLink." + (i + dataIndex[0])) != null && deviceData.get("geamChannelFxLink." + (i + dataIndex[0])).equals("1")) {
									event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
									event.gc.fillRectangle(fxLinks[i]);
									event.gc.fillOval(fxLeds[i][0], fxLeds[i][1], 7, 7);
								} else if (device.checkDeviceSfpPresence(slotNo,(1+i))) { // SFP present
									event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
									event.gc.setLineWidth(3);
									event.gc.drawRectangle(fxLinks[i]);
								}
								// tx
								if (deviceData.get("geamChannelTxLink." + (i + dataIndex[0])) != null && deviceData.get("geamChannelTxLink." + (i + dataIndex[0])).equals("1")) {
									event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
									event.gc.fillRectangle(txLinks1[i]);
									event.gc.fillRectangle(txLinks2[i]);
									event.gc.fillOval(txLeds[i][0], txLeds[i][1], 7, 7);
								}
							}
						}
					}
				});
			} else { // RL MODULE LEDs
				/* Link counter */
				module.addPaintListener(new PaintListener() {
					public void paintControl(PaintEvent event) {
						// A port counts as present when its key exists and is not "-255". The
						// total, 1 to 4, selects the branch that draws the link blocks; any other
						// count draws no link blocks but still reaches the LED block further down.
						int check = 0; // counter how many ports exists
						if (deviceData.get("tpPort1." + slotNo) != null && !deviceData.get("tpPort1." + slotNo).equals("-255"))
							check++;
						if (deviceData.get("fbPort1." + slotNo) != null && !deviceData.get("fbPort1." + slotNo).equals("-255"))
							check++;
						if (deviceData.get("tpPort2." + slotNo) != null && !deviceData.get("tpPort2." + slotNo).equals("-255"))
							check++;
						if (deviceData.get("fbPort2." + slotNo) != null && !deviceData.get("fbPort2." + slotNo).equals("-255"))
							check++;
						// LEDs and links schematic check
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						// The schematic comes from the slot's article number and drives two
						// choices: the four-port branch below and the LED block drawn after all
						// link blocks.
						String schem = ledsSchematCheck(deviceData.get("artNo." + slotNo));
						/* 2 ports existing */
						if (check == 2 && !btImg.equals("not_available.jpg")) {
							// With two ports, fiber port 2 being present selects the two-fiber
							// layout reading fbLink1 and fbLink2; otherwise the twisted-pair
							// layout reads tpLink1 and fbLink1.
							if (deviceData.get("fbPort2." + slotNo) != null && !deviceData.get("fbPort2." + slotNo).equals("-255")) {/* fiber port 2 present */
								if (btImg.equals("p.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillRectangle(22, 90, 12, 18);
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
										event.gc.fillRectangle(22, 154, 12, 18);
								} else if (btImg.equals("n.jpg") || btImg.equals("s.jpg") || btImg.equals("s1.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
										event.gc.fillOval(23, 93, 12, 12);
										event.gc.fillOval(23, 118, 12, 12);
									}
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
										event.gc.fillOval(23, 154, 12, 12);
										event.gc.fillOval(23, 179, 12, 12);
									}
								} else if (btImg.equals("q1.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
										event.gc.fillOval(23, 93, 12, 12);
										event.gc.fillOval(23, 118, 12, 12);
									}
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
										event.gc.fillOval(23, 177, 12, 12);
								} else if (btImg.equals("m.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(23, 78, 15, 17);
										event.gc.fillRectangle(23, 103, 15, 17);
									}
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
										event.gc.fillRectangle(23, 144, 15, 17);
										event.gc.fillRectangle(23, 169, 15, 17);
									}
								} else if (btImg.equals("n1.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(23, 91, 15, 17);
										event.gc.fillRectangle(23, 116, 15, 17);
									}
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
										event.gc.fillRectangle(23, 151, 15, 17);
										event.gc.fillRectangle(23, 176, 15, 17);
									}
								}
							} else { /* Twisted Pair */
								if (btImg.equals("q.jpg")) {
									if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(27, 102, 13, 23);
										event.gc.fillRectangle(24, 108, 3, 11);
									}
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillOval(23, 153, 12, 12);
								} else if (btImg.equals("a1.jpg")) {
									if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(27, 102, 13, 23);
										event.gc.fillRectangle(24, 108, 3, 11);
									}
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillRectangle(23, 151, 15, 20);
								} else if (btImg.equals("a2.jpg")) {
									if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(27, 102, 13, 23);
										event.gc.fillRectangle(24, 108, 3, 11);
									}
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillRectangle(23, 152, 8, 13);
								} else {
									if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(27, 102, 13, 23);
										event.gc.fillRectangle(24, 108, 3, 11);
									}
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
										event.gc.fillOval(23, 153, 12, 12);
										event.gc.fillOval(23, 178, 12, 12);
									}
								}
							}
						} else if (check == 4 && !btImg.equals("not_available.jpg")) {
							// These three schematics are tested before the f*.jpg and default
							// layouts, so they win over btImg. An empty schematic enters this
							// branch too and then draws no link blocks at all for four ports.
							if ((schem.equals("2d") || schem.equals("5Ps") || schem.equals(""))) {
								if (schem.equals("2d")) {
									// Only the first character is compared here, so any value
									// starting with '1' counts as link up, unlike the equals("1")
									// tests used elsewhere.
									if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).charAt(0) == '1') {
										event.gc.fillRectangle(20, 75, 14, 19);
									} else if (device.checkDeviceSfpPresence(slotNo,1)) {
										event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
										event.gc.setLineWidth(3);
										event.gc.drawRectangle(20, 75, 14, 19);
									}
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).charAt(0) == '1') {
										event.gc.fillRectangle(20, 110, 14, 19);
									} else if (device.checkDeviceSfpPresence(slotNo,2)) {
										event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
										event.gc.setLineWidth(3);
										event.gc.drawRectangle(20, 110, 14, 19);
									}
									if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).charAt(0) == '1') {
										event.gc.fillRectangle(20, 145, 14, 19);
									} else if (device.checkDeviceSfpPresence(slotNo,3)) {
										event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
										event.gc.setLineWidth(3);
										event.gc.drawRectangle(20, 145, 14, 19);
									}
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).charAt(0) == '1') {
										event.gc.fillRectangle(20, 180, 14, 19);
									} else if (device.checkDeviceSfpPresence(slotNo,4)) {
										event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
										event.gc.setLineWidth(3);
										event.gc.drawRectangle(20, 180, 14, 19);
									}
								} else if (schem.equals("5Ps")) {
									if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(29, 30, 13, 23);
										event.gc.fillRectangle(26, 36, 3, 11);
									}
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
										event.gc.fillRectangle(29, 65, 13, 23);
										event.gc.fillRectangle(26, 71, 3, 11);
									}
									if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1")) {
										event.gc.fillRectangle(29, 100, 13, 23);
										event.gc.fillRectangle(26, 106, 3, 11);
									}
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
										event.gc.fillRectangle(29, 135, 13, 23);
										event.gc.fillRectangle(26, 141, 3, 11);
									}
								}
							} else if (btImg.equals("f1.jpg") || btImg.equals("f2.jpg") || btImg.equals("f3.jpg")) {
								/* module managment link */
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(26, 48, 13, 23);
									event.gc.fillRectangle(23, 54, 3, 11);
								}
								/* Links */
								if (btImg.equals("f1.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillRectangle(23, 92, 10, 13);
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
										event.gc.fillRectangle(23, 185, 10, 13);
								} else if (btImg.equals("f2.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillRectangle(23, 91, 14, 22);
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
										event.gc.fillRectangle(23, 184, 14, 22);
								} else if (btImg.equals("f3.jpg")) {
									if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
										event.gc.fillOval(23, 82, 12, 12);
									if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
										event.gc.fillOval(23, 175, 12, 12);
								}
								/* Twisted Pair */
								if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1")) {
									event.gc.fillRectangle(26, 140, 13, 23);
									event.gc.fillRectangle(23, 146, 3, 11);
								}
							} else {
								// Twisted Pair (port 1)
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(26, 48, 13, 23);
									event.gc.fillRectangle(23, 54, 3, 11);
								}
								// Fiber (port 1)
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillOval(23, 82, 12, 12);
									event.gc.fillOval(23, 107, 12, 12);
								}
								// Twisted Pair (port 2)
								if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1")) {
									event.gc.fillRectangle(26, 140, 13, 23);
									event.gc.fillRectangle(23, 146, 3, 11);
								}
								// Fiber (port 2)
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
									event.gc.fillOval(23, 175, 12, 12);
									event.gc.fillOval(23, 200, 12, 12);
								}
							}
						} else if (check == 3 && !btImg.equals("not_available.jpg")) {
							// With three ports only t.jpg draws link blocks; other images show
							// only what the schematic LED block adds.
							if (btImg.equals("t.jpg")) {
								// Twisted Pair
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(26, 48, 13, 23);
									event.gc.fillRectangle(23, 54, 3, 11);
								}
								// Fiber (port 1)
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillOval(23, 82, 12, 12);
									event.gc.fillOval(23, 107, 12, 12);
								}
								// Fiber (port 2)
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
									event.gc.fillOval(23, 175, 12, 12);
									event.gc.fillOval(23, 200, 12, 12);
								}
							}
						} else if (check == 1 && !btImg.equals("not_available.jpg")) {
							// With one port only q2.jpg draws a link block.
							if (btImg.equals("q2.jpg")) {
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(27, 102, 13, 23);
									event.gc.fillRectangle(24, 108, 3, 11);
								}
							}
						}
						// This LED block runs for every port count and after the link blocks, so
						// LEDs are painted over them. The background is still green because only
						// the foreground was changed above. For 2x3 the alarm LED is lit whenever
						// tpLink1 or fbLink1 is missing or not "1"; with both at "1" it stays
						// dark.
						if (schem.equals("2x3")) {
							/* module default powered and alive LED */
							event.gc.fillOval(19, 50, 7, 7);
							/* alarm LED */
							if (deviceData.get("tpLink1." + slotNo) == null || !deviceData.get("tpLink1." + slotNo).equals("1") || deviceData.get("fbLink1." + slotNo) == null || !deviceData.get("fbLink1." + slotNo).equals("1"))
								event.gc.fillOval(29, 50, 7, 7);
							/* fiber link */
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
								event.gc.fillOval(19, 60, 7, 7);
								event.gc.fillOval(29, 60, 7, 7);
							}
							/* twisted pair link */
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
								event.gc.fillOval(19, 69, 7, 7);
								event.gc.fillOval(29, 69, 7, 7);
							}
						} else if (schem.equals("gsm")) {
							// Both LEDs are always lit for the gsm schematic; no link values are
							// read.
							event.gc.fillOval(19, 38, 7, 7);
							event.gc.fillOval(29, 38, 7, 7);
						} else if (schem.equals("5Ps")) {
							event.gc.fillOval(9, 200, 7, 7);
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1"))
								event.gc.fillOval(9, 35, 7, 7); /* twisted pair LINK @ port 1 */
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
								event.gc.fillOval(9, 70, 7, 7); /* fiber LINK @ fiber port 1 */
							if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1"))
								event.gc.fillOval(9, 105, 7, 7); /* twisted pair LINK @ port 2 */
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
								event.gc.fillOval(9, 140, 7, 7); /* fiber LINK @ fiber port 2 */
						} else if (schem.equals("3i2")) {
							event.gc.fillOval(39, 35, 7, 7); /* module default powered and alive LED */
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1"))
								event.gc.fillOval(19, 35, 7, 7); /* twisted pair LINK @ port 1 */
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
								event.gc.fillOval(29, 35, 7, 7); /* fiber LINK @ fiber port 1 */
							if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1"))
								event.gc.fillOval(20, 128, 7, 7); /* twisted pair LINK @ port 2 */
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
								event.gc.fillOval(30, 128, 7, 7); /* fiber LINK @ fiber port 2 */
						} else if (schem.equals("agent")) {
							// On RL modules this schematic lights only the alive LED, while the ML
							// layout also lights the alarm LED next to it.
							event.gc.fillOval(19, 50, 7, 7); /* module default powered and alive LED */
						} else if (schem.equals("3x2")) {
							/* module default powered and alive LED */
							event.gc.fillOval(21, 38, 7, 7);
							/* alarm LED */
							if (deviceData.get("fbLink1." + slotNo) == null || !deviceData.get("fbLink1." + slotNo).equals("1") || deviceData.get("fbLink2." + slotNo) == null || !deviceData.get("fbLink2." + slotNo).equals("1"))
								event.gc.fillOval(21, 48, 7, 7);
							/* fiber link fP1 */
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
								event.gc.fillOval(31, 38, 7, 7);
							/* fiber link fP2 */
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
								event.gc.fillOval(31, 48, 7, 7);
							/* POW1 / POW2 */
							event.gc.fillOval(41, 38, 7, 7);
							// Both POW LEDs are drawn unconditionally for the 3x2 schematic; its
							// alarm LED is lit unless fbLink1 and fbLink2 are both "1".
							event.gc.fillOval(41, 48, 7, 7);
						} else if (schem.equals("2i1")) {
							/* module default powered and alive LED */
							event.gc.fillOval(20, 50, 7, 7);
							/* fiber link fP1 */
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
								event.gc.fillOval(30, 50, 7, 7);
							/* fiber link fP2 */
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
								event.gc.fillOval(30, 60, 7, 7);
						} else if (schem.equals("2x2")) {
							/* module default powered and alive LED + alarm LED */
							event.gc.fillOval(20, 50, 7, 7);
							event.gc.fillOval(30, 50, 7, 7);
							/* fiber link fP1 */
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
								event.gc.fillOval(20, 60, 7, 7);
							/* fiber link fP2 */
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
								event.gc.fillOval(30, 60, 7, 7);
						} else if (schem.equals("2d")) {
							/* module default powered and alive LED */
							event.gc.fillOval(21, 34, 7, 7);
							/* module alarm LED */
							if (deviceData.get("moduleAlarm." + slotNo) != null && deviceData.get("moduleAlarm." + slotNo).equals("1"))
								event.gc.fillOval(31, 34, 7, 7);
							/* TP and FB link LEDs */
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).charAt(0) == '1')
								event.gc.fillOval(42, 90, 7, 7);
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).charAt(0) == '1')
								event.gc.fillOval(42, 126, 7, 7);
							if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).charAt(0) == '1')
								event.gc.fillOval(42, 161, 7, 7);
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).charAt(0) == '1')
								event.gc.fillOval(42, 196, 7, 7);
							/* find the OCB ports of this slot */
							ArrayList<Integer> index = new ArrayList<Integer>();
							// The scan limit scales with the numeric value of deviceType, four OCB
							// entries per unit, so a value of 3 would read ocbPortSlotId.1 to
							// ocbPortSlotId.12. Matches are collected in ascending key order, and
							// the position in this list, not the key number, decides which LED a
							// port drives.
							for (int i = 1; i <= (4 * deviceType); i++) {
								if (deviceData.get("ocbPortSlotId." + i) != null && deviceData.get("ocbPortSlotId." + i).equals(slotNo + ""))
									index.add(i);
							}
							/* draw the OCB LEDs of the found ports */
							for (int i = 0; i < index.size(); i++) {
								// Only list positions 0 to 3 have an LED; a fifth or later
								// matching port passes these tests but draws nothing.
								if (deviceData.get("ocbPortModule." + index.get(i)) != null && deviceData.get("ocbPortModule." + index.get(i)).equals("1")) {
									if (i == 0) // OCB LED 1
										event.gc.fillOval(42, 80, 7, 7);
									else if (i == 1) // OCB LED 2
										event.gc.fillOval(42, 116, 7, 7);
									else if (i == 2) // OCB LED 3
										event.gc.fillOval(42, 151, 7, 7);
									else if (i == 3) // OCB LED 4
										event.gc.fillOval(42, 186, 7, 7);
									// The TX dependency LED is only considered when ocbPortModule
									// is "1", and it lights on "0", the opposite value to the
									// module flag.
									if (deviceData.get("ocbPortTxDep." + index.get(i)) != null && deviceData.get("ocbPortTxDep." + index.get(i)).equals("0")) {
										if (i == 0)
											event.gc.fillOval(42, 70, 7, 7); // OCB LED 1
										else if (i == 1)
											event.gc.fillOval(42, 106, 7, 7); // OCB LED 2
										else if (i == 2)
											event.gc.fillOval(42, 141, 7, 7); // OCB LED 3
										else if (i == 3)
											event.gc.fillOval(42, 176, 7, 7); // OCB LED 4
									}
								}
							}
						}
					}
				});
			}
		} else if (deviceType == DeviceTypeAndStatus.SNMP_2 || (deviceType == DeviceTypeAndStatus.SNMP_3 && deviceData != null && deviceData.get("artNo." + slotNo) != null)) {/* ML */
			// Same decision logic as the RL module listener, with coordinates for a horizontal
			// module: for p.jpg the 12x18 block at (22,90) becomes a 16x12 block at (91,26). A
			// rule changed in one listener usually needs the same change in the other.
			module.addPaintListener(new PaintListener() {			
				public void paintControl(PaintEvent event) {				
					/* Link counter */
					int check = 0; // counter how many ports exists
					if (deviceData.get("tpPort1." + slotNo) != null && !deviceData.get("tpPort1." + slotNo).equals("-255"))
						check++;
					if (deviceData.get("fbPort1." + slotNo) != null && !deviceData.get("fbPort1." + slotNo).equals("-255"))
						check++;
					if (deviceData.get("tpPort2." + slotNo) != null && !deviceData.get("tpPort2." + slotNo).equals("-255"))
						check++;
					if (deviceData.get("fbPort2." + slotNo) != null && !deviceData.get("fbPort2." + slotNo).equals("-255"))
						check++;
					// LEDs and links schematic check
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					// As in the RL listener, the schematic picks the four-port branch and the LED
					// block that runs after the link blocks.
					String schem = ledsSchematCheck(deviceData.get("artNo." + slotNo));
					/* 2 ports existing */
					if (check == 2 && !btImg.equals("not_available.jpg")) {
						// Same split as the RL listener: fiber port 2 present means the two-fiber
						// layout, otherwise tpLink1 with fbLink1.
						if (deviceData.get("fbPort2." + slotNo) != null && !deviceData.get("fbPort2." + slotNo).equals("-255")) {/* fiber port 2 present */
							if (btImg.equals("p.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillRectangle(91, 26, 16, 12);
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
									event.gc.fillRectangle(155, 26, 16, 12);
							} else if (btImg.equals("n.jpg") || btImg.equals("n1.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillOval(94, 24, 12, 12);
									event.gc.fillOval(119, 24, 12, 12);
								}
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
									event.gc.fillOval(154, 24, 12, 12);
									event.gc.fillOval(178, 24, 12, 12);
								}
							} else if (btImg.equals("s.jpg") || btImg.equals("s1.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillOval(92, 25, 12, 12);
									event.gc.fillOval(117, 25, 12, 12);
								}
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
									event.gc.fillOval(156, 25, 12, 12);
									event.gc.fillOval(180, 25, 12, 12);
								}
							} else if (btImg.equals("q1.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillOval(95, 25, 12, 12);
									event.gc.fillOval(120, 25, 12, 12);
								}
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
									event.gc.fillOval(177, 26, 12, 12);
							} else if (btImg.equals("m.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(78, 22, 17, 15);
									event.gc.fillRectangle(103, 22, 17, 15);
								}
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
									event.gc.fillRectangle(144, 22, 17, 15);
									event.gc.fillRectangle(168, 22, 17, 15);
								}
							}
						} else { /* Twisted Pair */
							if (btImg.equals("q.jpg")) {
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(102, 20, 23, 13);
									event.gc.fillRectangle(108, 33, 11, 3);
								}
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillOval(153, 25, 12, 12);
							} else if (btImg.equals("a1.jpg")) {
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(102, 20, 23, 13);
									event.gc.fillRectangle(108, 33, 11, 3);
								}
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillRectangle(150, 22, 22, 16);
							} else if (btImg.equals("a2.jpg")) {
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(102, 20, 23, 13);
									event.gc.fillRectangle(108, 33, 11, 3);
								}
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillRectangle(152, 27, 13, 10);
							} else {
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
									event.gc.fillRectangle(102, 20, 23, 13);
									event.gc.fillRectangle(108, 33, 11, 3);
								}
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
									event.gc.fillOval(153, 25, 12, 12);
									event.gc.fillOval(178, 25, 12, 12);
								}
							}
						}
					} else if (check == 4 && !btImg.equals("not_available.jpg")) {
						// Unlike the RL version, the 2d layout here draws no SFP outline for a
						// link that is down.
						if ((schem.equals("2d") || schem.equals("5Ps") || schem.equals(""))) {
							if (schem.equals("2d")) {
								if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).charAt(0) == '1')
									event.gc.fillRectangle(74, 26, 19, 14);
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).charAt(0) == '1')
									event.gc.fillRectangle(109, 26, 19, 14);
								if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).charAt(0) == '1')
									event.gc.fillRectangle(144, 26, 19, 14);
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).charAt(0) == '1')
									event.gc.fillRectangle(179, 26, 19, 14);
							}
						} else if (btImg.equals("f1.jpg") || btImg.equals("f2.jpg") || btImg.equals("f3.jpg")) {
							/* module managment link */
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
								event.gc.fillRectangle(48, 21, 22, 13);
								event.gc.fillRectangle(53, 34, 11, 4);
							}
							/* Links */
							if (btImg.equals("f1.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillRectangle(92, 27, 13, 11);
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
									event.gc.fillRectangle(185, 27, 13, 11);
							} else if (btImg.equals("f2.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillRectangle(91, 22, 21, 15);
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
									event.gc.fillRectangle(184, 22, 21, 15);
							} else if (btImg.equals("f3.jpg")) {
								if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
									event.gc.fillOval(82, 26, 12, 12);
								if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
									event.gc.fillOval(174, 26, 12, 12);
							}
							/* Twisted Pair */
							if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1")) {
								event.gc.fillRectangle(140, 21, 22, 13);
								event.gc.fillRectangle(145, 34, 11, 4);
							}
						} else {
							// Twisted Pair (port 1)
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
								event.gc.fillRectangle(48, 21, 22, 13);
								event.gc.fillRectangle(53, 34, 11, 4);
							}
							// Fiber (port 1)
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
								event.gc.fillOval(82, 26, 12, 12);
								event.gc.fillOval(105, 26, 12, 12);
							}
							// Twisted Pair (port 2)
							if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1")) {
								event.gc.fillRectangle(140, 21, 22, 13);
								event.gc.fillRectangle(145, 34, 11, 4);
							}
							// Fiber (port 2)
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
								event.gc.fillOval(174, 26, 12, 12);
								event.gc.fillOval(198, 26, 12, 12);
							}
						}
					} else if (check == 3 && !btImg.equals("not_available.jpg")) {
						// Three ports draw link blocks only for t.jpg, and that layout reads no
						// tpLink2.
						if (btImg.equals("t.jpg")) {
							// Twisted Pair
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
								event.gc.fillRectangle(48, 21, 22, 13);
								event.gc.fillRectangle(53, 34, 11, 4);
							}
							// Fiber (port 1)
							if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
								event.gc.fillOval(82, 26, 12, 12);
								event.gc.fillOval(105, 26, 12, 12);
							}
							// Fiber (port 2)
							if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1")) {
								event.gc.fillOval(174, 26, 12, 12);
								event.gc.fillOval(198, 26, 12, 12);
							}
						}
					} else if (check == 1 && !btImg.equals("not_available.jpg")) {
						// One port draws a link block only for q2.jpg.
						if (btImg.equals("q2.jpg")) {
							if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
								event.gc.fillRectangle(102, 20, 22, 13);
								event.gc.fillRectangle(107, 33, 11, 4);
							}
						}
					}
					// Runs for every port count, after the link blocks; the 2x3 alarm LED uses the
					// same rule as on RL modules.
					if (schem.equals("2x3")) {
						/* module default powered and alive LED */
						event.gc.fillOval(49, 34, 7, 7);
						/* alarm LED */
						if (deviceData.get("tpLink1." + slotNo) == null || !deviceData.get("tpLink1." + slotNo).equals("1") || deviceData.get("fbLink1." + slotNo) == null
								|| !deviceData.get("fbLink1." + slotNo).equals("1"))
							event.gc.fillOval(49, 24, 7, 7);
						/* fiber links */
						if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1")) {
							event.gc.fillOval(59, 34, 7, 7);
							event.gc.fillOval(59, 24, 7, 7);
						}
						/* twisted pair link */
						if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1")) {
							event.gc.fillOval(69, 34, 7, 7);
							event.gc.fillOval(69, 24, 7, 7);
						}
					} else if (schem.equals("gsm")) {
						event.gc.fillOval(38, 34, 7, 7);
						event.gc.fillOval(38, 24, 7, 7);
					} else if (schem.equals("5Ps")) {
						/* no LEDs drawn for this schematic */
					} else if (schem.equals("3i2")) {
						event.gc.fillOval(34, 14, 7, 7); /* module default powered and alive LED */
						if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).equals("1"))
							event.gc.fillOval(34, 34, 7, 7); /* twisted pair LINK @ port 1 */
						if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
							event.gc.fillOval(34, 24, 7, 7); /* fiber LINK @ fiber port 1 */
						if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).equals("1"))
							event.gc.fillOval(127, 33, 7, 7); /* twisted pair LINK @ port 2 */
						if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
							event.gc.fillOval(127, 23, 7, 7); /* fiber LINK @ fiber port 2 */
					} else if (schem.equals("agent")) {
						// Unlike the RL layout, the agent schematic here always lights the alarm
						// LED as well.
						event.gc.fillOval(49, 34, 7, 7); /* module default powered and alive LED */
						event.gc.fillOval(59, 34, 7, 7); /* alarm LED */
					} else if (schem.equals("3x2")) {
						/* module default powered and alive LED */
						event.gc.fillOval(37, 32, 7, 7);
						/* alarm LED */
						if (deviceData.get("fbLink1." + slotNo) == null || !deviceData.get("fbLink1." + slotNo).equals("1") || deviceData.get("fbLink2." + slotNo) == null || !deviceData.get("fbLink2." + slotNo).equals("1"))
							event.gc.fillOval(47, 32, 7, 7);
						/* fiber link fP1 */
						if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
							event.gc.fillOval(37, 22, 7, 7);
						/* fiber link fP2 */
						if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
							event.gc.fillOval(47, 22, 7, 7);
						/* POW1 / POW2 */
						event.gc.fillOval(37, 12, 7, 7);
						event.gc.fillOval(47, 12, 7, 7);
					} else if (schem.equals("2i1")) {
						/* module default powered and alive LED */
						event.gc.fillOval(51, 34, 7, 7);
						/* fiber link fP1 */
						if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
							event.gc.fillOval(51, 24, 7, 7);
						/* fiber link fP2 */
						if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
							event.gc.fillOval(61, 24, 7, 7);
					} else if (schem.equals("2x2")) {
						/* module default powered and alive LED + alarm LED */
						event.gc.fillOval(51, 34, 7, 7);
						event.gc.fillOval(51, 24, 7, 7);
						/* fiber link fP1 */
						if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).equals("1"))
							event.gc.fillOval(61, 34, 7, 7);
						/* fiber link fP2 */
						if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).equals("1"))
							event.gc.fillOval(61, 24, 7, 7);
					} else if (schem.equals("2d")) {
						/* module default powered and alive LED */
						event.gc.fillOval(33, 32, 7, 7);
						/* module alarm LED */
						if (deviceData.get("moduleAlarm." + slotNo) != null && deviceData.get("moduleAlarm." + slotNo).equals("1"))
							event.gc.fillOval(33, 22, 7, 7);
						/* TP and FB link LEDs */
						if (deviceData.get("tpLink1." + slotNo) != null && deviceData.get("tpLink1." + slotNo).charAt(0) == '1')
							event.gc.fillOval(90, 11, 7, 7);
						if (deviceData.get("fbLink1." + slotNo) != null && deviceData.get("fbLink1." + slotNo).charAt(0) == '1')
							event.gc.fillOval(126, 11, 7, 7);
						if (deviceData.get("tpLink2." + slotNo) != null && deviceData.get("tpLink2." + slotNo).charAt(0) == '1')
							event.gc.fillOval(161, 11, 7, 7);
						if (deviceData.get("fbLink2." + slotNo) != null && deviceData.get("fbLink2." + slotNo).charAt(0) == '1')
							event.gc.fillOval(196, 11, 7, 7);

						/* find the OCB ports of this slot */
						ArrayList<Integer> index = new ArrayList<Integer>();
						// Same scan as the RL listener: four OCB entries per unit of deviceType,
						// kept in ascending key order so that list position picks the LED.
						for (int i = 1; i <= (4 * deviceType); i++) {
							if (deviceData.get("ocbPortSlotId." + i) != null && deviceData.get("ocbPortSlotId." + i).equals(slotNo + ""))
								index.add(i);
						}
						/* draw the OCB LEDs of the found ports */
						for (int i = 0; i < index.size(); i++) {
							if (deviceData.get("ocbPortModule." + index.get(i)) != null && deviceData.get("ocbPortModule." + index.get(i)).equals("1")) {
								if (i == 0) // OCB LED 1
									event.gc.fillOval(80, 11, 7, 7);
								else if (i == 1) // OCB LED 2
									event.gc.fillOval(116, 11, 7, 7);
								else if (i == 2) // OCB LED 3
									event.gc.fillOval(151, 11, 7, 7);
								else if (i == 3) // OCB LED 4
									event.gc.fillOval(186, 11, 7, 7);
								// Only reached when ocbPortModule is "1"; the extra LED lights
								// when ocbPortTxDep is "0".
								if (deviceData.get("ocbPortTxDep." + index.get(i)) != null && deviceData.get("ocbPortTxDep." + index.get(i)).equals("0")) {
									if (i == 0)
										event.gc.fillOval(70, 11, 7, 7); // OCB LED 1
									else if (i == 1)
										event.gc.fillOval(106, 11, 7, 7); // OCB LED 2
									else if (i == 2)
										event.gc.fillOval(141, 11, 7, 7); // OCB LED 3
									else if (i == 3)
										event.gc.fillOval(176, 11, 7, 7); // OCB LED 4
								}
							}
						}
					}
				}
			});
		}
	}

	// Add switch links and LEDs to the device image
	public void addSwitchLinksAndLeds(Control icon, final String imageName, final DeviceObject device) {

		// Alarm and status LED for the modules
		// MSX, MSRE, MSXPBH and MSXPB
		if(device.checkDeviceUdpDataFrame("M") && (imageName.equals("as.jpg") || imageName.equals("ns.jpg") ||
				imageName.equals("os.jpg") || imageName.equals("o1s.jpg"))) {
		
			// Links 1 to 6 are the same on all four images. Link 7 and link 0 depend on the image.
			// The LED grid has rows at y=33 (LS), y=47 (FD) and y=62 (SP). Link columns run x=223,
			// 238, 252, 266, 281, 296, then link 7 at 193, link 0 at 163 and the power supply at
			// 133.
			icon.addPaintListener(new PaintListener() {
				// Device values are read on every paint, so each redraw of icon shows the current
				// data without adding the listener again. Later drawing covers earlier drawing, so
				// the order of the blocks decides which colour shows where shapes overlap.
				public void paintControl(PaintEvent event) {
					// Link 1
					if(device.getUdpData("M", "PS1").equals("0")) {
						// A PS value of exactly "0" draws a blue X corner to corner over the port
						// box, 89..123 by 179..198. Any other PS value falls through to the LS/SP
						// fill.
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(89, 179, 123, 198);
						event.gc.drawLine(89, 198, 123, 179);
					} else {
						// A fill needs LS "1". SP "1" gives green and SP "0" gives orange. Any
						// other combination leaves the port unpainted.
						if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							// The 34x19 box matches the cross. The second rectangle is a 4-pixel
							// tab under it, inset 7 pixels (89 + 7 = 96) and 21 wide. Port
							// positions are measured on the image, not computed; the gaps of 47 to
							// 49 pixels are uneven, so a new image means measuring every number
							// again.
							event.gc.fillRectangle(89, 179, 34, 19);
							event.gc.fillRectangle(96, 198, 21, 4);
						} else if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(89, 179, 34, 19);
							event.gc.fillRectangle(96, 198, 21, 4);
						}
					}				
					// Green must be set again because the fill above may leave the background
					// orange. The LED ovals below take whatever background is current.
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS1").equals("1")) {
						event.gc.fillOval(223, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "FD1").equals("1")) {
						event.gc.fillOval(223, 47, 7, 7);
					}
					
					if(device.getUdpData("M", "SP1").equals("1")) {
						event.gc.fillOval(223, 62, 7, 7);
					}
					
					// Link 2
					if(device.getUdpData("M", "PS2").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(136, 179, 170, 198);
						event.gc.drawLine(136, 198, 170, 179);
					} else {
						if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(136, 179, 34, 19);
							event.gc.fillRectangle(143, 198, 21, 4);
						} else if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(136, 179, 34, 19);
							event.gc.fillRectangle(143, 198, 21, 4);
						}
					}
					
					// Same reset as after link 1. It keeps the LS/FD/SP ovals of link 2 green
					// whatever the port fill used.
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS2").equals("1")) {
						event.gc.fillOval(238, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "FD2").equals("1")) {
						event.gc.fillOval(238, 47, 7, 7);
					}
					
					if(device.getUdpData("M", "SP2").equals("1")) {
						event.gc.fillOval(238, 62, 7, 7);
					}
					
					// Link 3
					if(device.getUdpData("M", "PS3").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(185, 179, 219, 198);
						event.gc.drawLine(185, 198, 219, 179);
					} else {
						if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(185, 179, 34, 19);
							event.gc.fillRectangle(192, 198, 21, 4);
						} else if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(185, 179, 34, 19);
							event.gc.fillRectangle(192, 198, 21, 4);
						}
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS3").equals("1")) {
						event.gc.fillOval(252, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "FD3").equals("1")) {
						event.gc.fillOval(252, 47, 7, 7);
					}
					
					if(device.getUdpData("M", "SP3").equals("1")) {
						event.gc.fillOval(252, 62, 7, 7);
					}
					
					// Link 4
					if(device.getUdpData("M", "PS4").equals("0")) {
						event.gc.setLineWidth(5);
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(232, 179, 266, 198);
						event.gc.drawLine(232, 198, 266, 179);
					} else {
						if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(232, 179, 34, 19);
							event.gc.fillRectangle(239, 198, 21, 4);
						} else if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(232, 179, 34, 19);
							event.gc.fillRectangle(239, 198, 21, 4);
						}
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS4").equals("1")) {
						event.gc.fillOval(266, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "FD4").equals("1")) {
						event.gc.fillOval(266, 47, 7, 7);
					}
					
					if(device.getUdpData("M", "SP4").equals("1")) {
						event.gc.fillOval(266, 62, 7, 7);
					}
					
					// Link 5
					if(device.getUdpData("M", "PS5").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(280, 179, 314, 198);
						event.gc.drawLine(280, 198, 314, 179);
					} else {
						if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(280, 179, 34, 19);
							event.gc.fillRectangle(287, 198, 21, 4);
						} else if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(280, 179, 34, 19);
							event.gc.fillRectangle(287, 198, 21, 4);
						}
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS5").equals("1")) {
						event.gc.fillOval(281, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "FD5").equals("1")) {
						event.gc.fillOval(281, 47, 7, 7);
					}
					
					if(device.getUdpData("M", "SP5").equals("1")) {
						event.gc.fillOval(281, 62, 7, 7);
					}
					
					// Link 6
					if(device.getUdpData("M", "PS6").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(327, 179, 361, 198);
						event.gc.drawLine(327, 198, 361, 179);
					} else {
						if(device.getUdpData("M", "LS6").equals("1") && device.getUdpData("M", "SP6").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(327, 179, 34, 19);
							event.gc.fillRectangle(334, 198, 21, 4);
						} else if(device.getUdpData("M", "LS6").equals("1") && device.getUdpData("M", "SP6").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(327, 179, 34, 19);
							event.gc.fillRectangle(334, 198, 21, 4);
						}
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS6").equals("1")) {
						event.gc.fillOval(296, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "FD6").equals("1")) {
						event.gc.fillOval(296, 47, 7, 7);
					}
					
					if(device.getUdpData("M", "SP6").equals("1")) {
						event.gc.fillOval(296, 62, 7, 7);
					}
					
					// Link 7
					// MSX and MSRE
					if(imageName.equals("as.jpg") || imageName.equals("ns.jpg")) {
						
						// Control lights of the power supply
						// LEDs ABC	
						if(device.getUdpData("M", "LS7").equals("1")) {
							// The two 11x11 ovals at x=400 are the supply lights beside the
							// module. They and the link 7 LED at 193,33 all follow LS7.
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(400, 35, 11, 11);
							event.gc.fillOval(400, 71, 11, 11);
						}
	
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						
						if(device.getUdpData("M", "LS7").equals("1")) {
							event.gc.fillOval(193, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD7").equals("1")) {
							event.gc.fillOval(193, 47, 7, 7);
						}
						
						if(device.getUdpData("M", "SP7").equals("1")) {
							event.gc.fillOval(193, 62, 7, 7);
						}
					}
					
					// MSRE
					if(imageName.equals("ns.jpg")) {
						
						// Control lights of the power supply
						// LEDs ABC	
						if(device.getUdpData("M", "LS0").equals("1")) {
							// On "ns.jpg" only, LS0 also lights a second supply pair at x=27 and
							// the link 0 LEDs in column x=163.
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(27, 35, 11, 11);
							event.gc.fillOval(27, 71, 11, 11);
						}
	
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						
						if(device.getUdpData("M", "LS0").equals("1")) {
							event.gc.fillOval(163, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD0").equals("1")) {
							event.gc.fillOval(163, 47, 7, 7);
						}
						
						if(device.getUdpData("M", "SP0").equals("1")) {
							event.gc.fillOval(163, 62, 7, 7);
						}
					}
					
					// MSXPBH and MSXPB
					if(imageName.equals("os.jpg") || imageName.equals("o1s.jpg")) {	
						// On "os.jpg" and "o1s.jpg" link 7 is a port at 393,60 that is one pixel
						// wider (35) than the others, and it has no PS7 cross. Its LEDs reuse
						// column x=163, which "ns.jpg" uses for link 0.
						if(device.getUdpData("M", "LS7").equals("1") && device.getUdpData("M", "SP7").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(393, 60, 35, 19);
							event.gc.fillRectangle(401, 78, 21, 4);
						} else if(device.getUdpData("M", "LS7").equals("1") && device.getUdpData("M", "SP7").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(393, 60, 35, 19);
							event.gc.fillRectangle(401, 78, 21, 4);
						}
						
						// This is the last background change on every path through this listener.
						// The LED ovals below and the power supply oval at its end are therefore
						// always green.
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						
						if(device.getUdpData("M", "LS7").equals("1")) {
							event.gc.fillOval(163, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD7").equals("1")) {
							event.gc.fillOval(163, 47, 7, 7);
						}
						
						if(device.getUdpData("M", "SP7").equals("1")) {
							event.gc.fillOval(163, 62, 7, 7);
						}
					}
					
					// Power supply
					event.gc.fillOval(133, 33, 7, 7);
				}
			});
		// MST
		} else if(device.checkDeviceUdpDataFrame("M") && (imageName.equals("t1s.jpg") || imageName.equals("t2s.jpg"))) {
			
			// On MST images the ports run right to left: link 0 at x=367, then 320, 272, 225, with
			// links 4 and 5 further left. The cross spans 34x22 (y 25..47). The fill starts one
			// pixel right and two pixels lower and adds an 18-wide tab at y=48. LED rows sit at
			// y=110 (LS) and y=125 (POLPS).
			icon.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {
					// Link 0
					if(device.getUdpData("M", "PS0").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(367, 25, 401, 47);
						event.gc.drawLine(367, 47, 401, 25);
					} else {
						if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(368, 27, 34, 21);
							event.gc.fillRectangle(376, 48, 18, 4);
						} else if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(368, 27, 34, 21);
							event.gc.fillRectangle(376, 48, 18, 4);
						}
					}
					
					// Customized model
					if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "GSP0").equals("1")) {
						// Yellow light
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
						// The yellow overlay is painted after the link block. It replaces green or
						// orange and, when PS0 is "0", also covers the blue cross. It needs only
						// LS0 and GSP0, not SP0.
						event.gc.fillRectangle(368, 27, 34, 21);
						event.gc.fillRectangle(376, 48, 18, 4);
					}
					
					// Green must be set again because the block above may leave orange or yellow,
					// and the LS oval below takes the current background.
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS0").equals("1")) {
						event.gc.fillOval(243, 110, 8, 8);
					}
					
					// POLPS numbering runs one above the link number. Link 0 shows POLPS1, and so
					// on up to link 4 with POLPS5 on type 1. Only the value "2" lights this LED.
					if(device.getUdpData("M", "POLPS1").equals("2")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(243, 125, 8, 8);
					}							
					
					// Link 1
					if(device.getUdpData("M", "PS1").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(320, 25, 354, 47);
						event.gc.drawLine(320, 47, 354, 25);
					} else {
						if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(321, 27, 34, 21);
							event.gc.fillRectangle(329, 48, 18, 4);
						} else if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(321, 27, 34, 21);
							event.gc.fillRectangle(329, 48, 18, 4);
						}
					}
					
					// Customized model
					if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "GSP1").equals("1")) {
						// Yellow light
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
						event.gc.fillRectangle(321, 27, 34, 21);
						event.gc.fillRectangle(329, 48, 18, 4);
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS1").equals("1")) {
						event.gc.fillOval(257, 110, 8, 8);
					}
					
					if(device.getUdpData("M", "POLPS2").equals("2")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(257, 125, 8, 8);
					}
					
					// Link 2
					if(device.getUdpData("M", "PS2").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(272, 25, 306, 47);
						event.gc.drawLine(272, 47, 306, 25);
					} else {
						if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(272, 27, 34, 21);
							event.gc.fillRectangle(280, 48, 18, 4);
						} else if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(272, 27, 34, 21);
							event.gc.fillRectangle(280, 48, 18, 4);
						}
					}
					
					// Customized model
					if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "GSP2").equals("1")) {
						// Yellow light
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
						event.gc.fillRectangle(272, 27, 34, 21);
						event.gc.fillRectangle(280, 48, 18, 4);
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS2").equals("1")) {
						event.gc.fillOval(271, 110, 8, 8);
					}
					
					if(device.getUdpData("M", "POLPS3").equals("2")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(271, 125, 8, 8);
					}
					
					// Link 3
					if(device.getUdpData("M", "PS3").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(225, 25, 258, 47);
						event.gc.drawLine(225, 47, 258, 25);
					} else {
						if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(225, 27, 34, 21);
							event.gc.fillRectangle(233, 48, 18, 4);
						} else if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(225, 27, 34, 21);
							event.gc.fillRectangle(233, 48, 18, 4);
						}
					}
					
					// Customized model
					if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "GSP3").equals("1")) {
						// Yellow light
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
						event.gc.fillRectangle(225, 27, 34, 21);
						event.gc.fillRectangle(233, 48, 18, 4);
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS3").equals("1")) {
						event.gc.fillOval(286, 110, 8, 8);
					}
					
					if(device.getUdpData("M", "POLPS4").equals("2")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(286, 125, 8, 8);
					}
					
					// MST type 1
					if(imageName.equals("t1s.jpg")) {
						
						// Link 4
						if(device.getUdpData("M", "PS4").equals("0")) {
							// Type 1 has six ports, with link 4 at x=130 and link 5 at x=73. Its
							// LS column for link 4 is x=357 and for link 5 is x=372.
							event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
							event.gc.setLineWidth(5);
							event.gc.drawLine(130, 25, 163, 47);
							event.gc.drawLine(130, 47, 163, 25);
						} else {
							if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("1")) {
								// Green light
								event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
								event.gc.fillRectangle(130, 27, 34, 21);
								event.gc.fillRectangle(138, 48, 18, 4);
							} else if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("0")) {
								// Orange light
								event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
								event.gc.fillRectangle(130, 27, 34, 21);
								event.gc.fillRectangle(138, 48, 18, 4);
							}
						}
						
						// Customized model
						if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "GSP4").equals("1")) {
							// Yellow light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
							event.gc.fillRectangle(130, 27, 34, 21);
							event.gc.fillRectangle(138, 48, 18, 4);
						}
						
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						
						if(device.getUdpData("M", "LS4").equals("1")) {
							event.gc.fillOval(357, 110, 8, 8);
						}
						
						if(device.getUdpData("M", "POLPS5").equals("2")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(357, 125, 8, 8);
						}
						
						// Link 5
						if(device.getUdpData("M", "PS5").equals("0")) {
							event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
							event.gc.setLineWidth(5);
							event.gc.drawLine(73, 26, 107, 47);
							event.gc.drawLine(73, 47, 107, 26);
						} else {
							if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("1")) {
								// Green light
								event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
								// The leftmost port is a single 34x24 rectangle with no tab,
								// covering y 27..51.
								event.gc.fillRectangle(74, 27, 34, 24);
							} else if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("0")) {
								// Orange light
								event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
								event.gc.fillRectangle(74, 27, 34, 24);
							}
						}
						
						// Customized model
						if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "GSP5").equals("1")) {
							// Yellow light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
							event.gc.fillRectangle(74, 27, 34, 24);
						}
						
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						
						if(device.getUdpData("M", "LS5").equals("1")) {
							// Link 5 has no POLPS LED. Only its LS LED is shown.
							event.gc.fillOval(372, 110, 8, 8);
						}
					// MST type 2
					} else if(imageName.equals("t2s.jpg")) {
						
						// Link 4
						if(device.getUdpData("M", "PS4").equals("0")) {
							// On type 2, link 4 takes the x=73/74 port position and the x=372 LED
							// column that link 5 uses on type 1.
							event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
							event.gc.setLineWidth(5);
							event.gc.drawLine(73, 26, 107, 47);
							event.gc.drawLine(73, 47, 107, 26);
						} else {
							if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("1")) {
								// Green light
								event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
								event.gc.fillRectangle(74, 27, 34, 24);
							} else if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("0")) {
								// Orange light
								event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
								event.gc.fillRectangle(74, 27, 34, 24);
							}
						}
						
						// Customized model
						if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "GSP4").equals("1")) {
							// Yellow light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
							event.gc.fillRectangle(74, 27, 34, 24);
						}
						
						// Both type branches end with a green background set here, so the power
						// supply oval after them is green.
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						
						if(device.getUdpData("M", "LS4").equals("1")) {
							event.gc.fillOval(372, 110, 8, 8);
						}
					}
					
					// Power supply
					event.gc.fillOval(155, 110, 8, 8);
				}		
			});
		} else if(device.checkDeviceUdpDataFrame("M") && (imageName.equals("ts.jpg") || imageName.equals("rs.jpg") || imageName.equals("ss.jpg"))) {
			
			// MST Compact, MSR and MSS
			icon.addPaintListener(new PaintListener() {
				// Links 0 to 3 are shared by "ts.jpg", "rs.jpg" and "ss.jpg" as 33x19 boxes at
				// x=138, 186, 233, 280. The crosses start up to one pixel off the fills, for
				// example 234 against 233 for link 2. LED rows sit at y=33 (LS) and y=48 (POLPS,
				// or FD for links 4 and 5). The columns are 177, 191, 206, 221, then 291 and 306.
				public void paintControl(PaintEvent event) {
					// Link 0
					if(device.getUdpData("M", "PS0").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(138, 178, 170, 196);
						event.gc.drawLine(138, 196, 170, 178);
					} else {
						if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(138, 179, 33, 19);
							event.gc.fillRectangle(146, 198, 18, 4);
						} else if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(138, 179, 33, 19);
							event.gc.fillRectangle(146, 198, 18, 4);
						}
					}
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS0").equals("1")) {
						event.gc.fillOval(177, 33, 7, 7);
					}
					
					// As in the MST image, link 0 shows POLPS1 and each later link uses the next
					// POLPS number. Only "2" lights the LED.
					if(device.getUdpData("M", "POLPS1").equals("2")) {
						event.gc.fillOval(177, 48, 7, 7);
					}							
					
					// Link 1
					if(device.getUdpData("M", "PS1").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(186, 178, 219, 196);
						event.gc.drawLine(186, 196, 219, 178);
					} else {
						if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(186, 179, 33, 19);
							event.gc.fillRectangle(194, 198, 18, 4);
						} else if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(186, 179, 33, 19);
							event.gc.fillRectangle(194, 198, 18, 4);
						}
					}	
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS1").equals("1")) {
						event.gc.fillOval(191, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "POLPS2").equals("2")) {
						event.gc.fillOval(191, 48, 7, 7);
					}
					
					// Link 2
					if(device.getUdpData("M", "PS2").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(234, 178, 265, 196);
						event.gc.drawLine(234, 196, 265, 178);
					} else {
						if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(233, 179, 33, 19);
							event.gc.fillRectangle(241, 198, 18, 4);
						} else if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(233, 179, 33, 19);
							event.gc.fillRectangle(241, 198, 18, 4);
						}
					}		
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS2").equals("1")) {
						event.gc.fillOval(206, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "POLPS3").equals("2")) {
						event.gc.fillOval(206, 48, 7, 7);
					}
					
					// Link 3
					if(device.getUdpData("M", "PS3").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(281, 178, 313, 196);
						event.gc.drawLine(281, 196, 313, 178);
					} else {
						if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(280, 179, 33, 19);
							event.gc.fillRectangle(288, 198, 18, 4);
						} else if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(280, 179, 33, 19);
							event.gc.fillRectangle(288, 198, 18, 4);
						}
					}				
					
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS3").equals("1")) {
						event.gc.fillOval(221, 33, 7, 7);
					}
					
					if(device.getUdpData("M", "POLPS4").equals("2")) {
						event.gc.fillOval(221, 48, 7, 7);
					}
					
					// On "rs.jpg" and "ss.jpg" link 4 is an added supply. LS4 lights the 12x12
					// pair at x=31 and the LED at 291,33. These ovals use the green set after link
					// 3, so drawing anything between here and there changes their colour.
					if(imageName.equals("rs.jpg") || imageName.equals("ss.jpg")) {
						// Additional power supply for MSR/MSS
						// LED ABC
						if(device.getUdpData("M", "LS4").equals("1")) {
							event.gc.fillOval(31, 34, 12, 12);
							event.gc.fillOval(31, 71, 12, 12);
							event.gc.fillOval(291, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD4").equals("1")) {
							event.gc.fillOval(291, 48, 7, 7);
						}
					} else if(imageName.equals("ts.jpg")) {
						// Link 4
						if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							// On "ts.jpg" link 4 is a port at 393,47 with no PS4 cross check. On
							// "rs.jpg" link 5 is painted into the same rectangle below.
							event.gc.fillRectangle(393, 47, 33, 19);
							event.gc.fillRectangle(402, 66, 18, 4);
						} else if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(393, 47, 33, 19);
							event.gc.fillRectangle(402, 66, 18, 4);
						}
						
						if(device.getUdpData("M", "LS4").equals("1")) {
							event.gc.fillOval(291, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD4").equals("1")) {
							event.gc.fillOval(291, 48, 7, 7);
						}
					}

					if(imageName.equals("rs.jpg")) {
						// Link 5
						if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							// On "rs.jpg" link 5 uses the rectangle that link 4 uses on "ts.jpg".
							// No PS5 cross is drawn for it.
							event.gc.fillRectangle(393, 47, 33, 19);
							event.gc.fillRectangle(402, 66, 18, 4);
						} else if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(393, 47, 33, 19);
							event.gc.fillRectangle(402, 66, 18, 4);
						}
						
						if(device.getUdpData("M", "LS5").equals("1")) {
							event.gc.fillOval(306, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD5").equals("1")) {
							event.gc.fillOval(306, 48, 7, 7);
						}
					} else if(imageName.equals("ss.jpg")) {
						// Additional power supply for MSS
						// LED ABC
						if(device.getUdpData("M", "LS5").equals("1")) {
							// On "ss.jpg" LS5 lights the second supply pair at x=399, matching the
							// x=31 pair of link 4, plus the LED at 306,33.
							event.gc.fillOval(399, 34, 12, 12);
							event.gc.fillOval(399, 71, 12, 12);
							event.gc.fillOval(306, 33, 7, 7);
						}
						
						if(device.getUdpData("M", "FD5").equals("1")) {
							event.gc.fillOval(306, 48, 7, 7);
						}
					}
					
					// Power supply
					event.gc.fillOval(134, 33, 7, 7);
				}
			});
		} else if(device.checkDeviceUdpDataFrame("M") && imageName.equals("qs.jpg")) {
			
			// "qs.jpg" has portrait 23x40 ports in two columns. Links 0, 2, 4, 6 sit at x=47 with
			// a 5x20 tab on the left at x=42. Links 1, 3, 5, 7 sit at x=89 with the tab on the
			// right at 112 (89 + 23). Rows step about 55 pixels: 32, 87, 142, 197. Port LEDs sit
			// in column x=169 for the left ports and x=186 for the right ones.
			icon.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {				
					// Link 0
					if(device.getUdpData("M", "PS0").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(47, 32, 69, 69);
						event.gc.drawLine(47, 69, 69, 32);
					} else {
						if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(47, 32, 23, 40);
							event.gc.fillRectangle(42, 42, 5, 20);
							// Here the port LED is drawn only inside the fill branches. It stays
							// dark when PS is "0" or LS is not "1".
							event.gc.fillOval(169, 49, 7, 7);
						} else if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(47, 32, 23, 40);
							event.gc.fillRectangle(42, 42, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							// In the orange branch the background was switched back to green
							// first, so the LED is green in both fill cases.
							event.gc.fillOval(169, 49, 7, 7);
						}
					}
					
					// Customized model
					if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "GSP0").equals("1")) {
						// Yellow light
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_YELLOW));
						// Only link 0 has the yellow overlay on this image. It repaints the port
						// and its LED after the fill.
						event.gc.fillRectangle(47, 32, 23, 40);
						event.gc.fillRectangle(42, 42, 5, 20);
						
						// Fill LED-Icon
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(169, 49, 7, 7);
					}
					
					// A0 anl. IN
					
					// Link 2
					if(device.getUdpData("M", "PS2").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(47, 88, 69, 126);
						event.gc.drawLine(47, 126, 69, 88);
					} else {
						if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(47, 87, 23, 40);
							event.gc.fillRectangle(42, 97, 5, 20);
							event.gc.fillOval(169, 104, 7, 7);
						} else if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(47, 87, 23, 40);
							event.gc.fillRectangle(42, 97, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(169, 104, 7, 7);
						}
					}
					
					// A1 anl. IN
					
					// Link 4
					if(device.getUdpData("M", "PS4").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(47, 143, 69, 180);
						event.gc.drawLine(47, 180, 69, 143);
					} else {
						if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(47, 142, 23, 40);
							event.gc.fillRectangle(42, 152, 5, 20);
							event.gc.fillOval(169, 160, 7, 7);
						} else if(device.getUdpData("M", "LS4").equals("1") && device.getUdpData("M", "SP4").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(47, 142, 23, 40);
							event.gc.fillRectangle(42, 152, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(169, 160, 7, 7);
						}
					}
					
					// A2 anl. IN
					
					// Link 6
					if(device.getUdpData("M", "PS6").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(47, 197, 69, 236);
						event.gc.drawLine(47, 236, 69, 197);
					} else {
						if(device.getUdpData("M", "LS6").equals("1") && device.getUdpData("M", "SP6").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(47, 197, 23, 40);
							event.gc.fillRectangle(42, 207, 5, 20);
							event.gc.fillOval(169, 215, 7, 7);
						} else if(device.getUdpData("M", "LS6").equals("1") && device.getUdpData("M", "SP6").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(47, 197, 23, 40);
							event.gc.fillRectangle(42, 207, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(169, 215, 7, 7);
						}
					}
					
					// A3 anl. IN
					
					// Link 1
					if(device.getUdpData("M", "PS1").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(88, 32, 111, 70);
						event.gc.drawLine(88, 70, 111, 32);
					} else {
						if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(89, 32, 23, 40);
							event.gc.fillRectangle(112, 42, 5, 20);
							event.gc.fillOval(186, 49, 7, 7);
						} else if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(89, 32, 23, 40);
							event.gc.fillRectangle(112, 42, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(186, 49, 7, 7);
						}
					}
					
					// A0 anl. OUT
					
					// Link 3
					if(device.getUdpData("M", "PS3").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(88, 87, 111, 125);
						event.gc.drawLine(88, 125, 111, 87);
					} else {
						if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(89, 87, 23, 40);
							event.gc.fillRectangle(112, 97, 5, 20);
							event.gc.fillOval(186, 105, 7, 7);
						} else if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(89, 87, 23, 40);
							event.gc.fillRectangle(112, 97, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(186, 105, 7, 7);
						}
					}
					
					// A1 anl. OUT
					
					// Link 5
					if(device.getUdpData("M", "PS5").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(88, 143, 111, 181);
						event.gc.drawLine(88, 181, 111, 143);
					} else {
						if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(89, 143, 23, 40);
							event.gc.fillRectangle(112, 153, 5, 20);
							event.gc.fillOval(186, 160, 7, 7);
						} else if(device.getUdpData("M", "LS5").equals("1") && device.getUdpData("M", "SP5").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(89, 143, 23, 40);
							event.gc.fillRectangle(112, 153, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(186, 160, 7, 7);
						}
					}
					
					// A2 anl. OUT
					
					// Link 7
					if(device.getUdpData("M", "PS7").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(88, 197, 111, 236);
						event.gc.drawLine(88, 236, 111, 197);
					} else {
						if(device.getUdpData("M", "LS7").equals("1") && device.getUdpData("M", "SP7").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(89, 197, 23, 40);
							event.gc.fillRectangle(112, 207, 5, 20);
							event.gc.fillOval(186, 214, 7, 7);
						} else if(device.getUdpData("M", "LS7").equals("1") && device.getUdpData("M", "SP7").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(89, 197, 23, 40);
							event.gc.fillRectangle(112, 207, 5, 20);
							
							// Fill LED-Icon
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(186, 214, 7, 7);
						}
					}
					
					// A3 anl. OUT
					
					// Digital inputs (Foot openings)
					// DI8
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					// ELS0 and ELS1 are the digital inputs. Each lights a 21x33 box on the left
					// (y=256 and y=308, 52 apart) and an LED on row y=303.
					if(device.getUdpData("M", "ELS0").equals("1")) {
						event.gc.fillRectangle(41, 256, 21, 33);
						event.gc.fillOval(169, 303, 7, 7);
					}
					
					if(device.getUdpData("M", "ELS1").equals("1")) {
						event.gc.fillRectangle(41, 308, 21, 33);
						event.gc.fillOval(186, 303, 7, 7);
					}
					
					// Relay
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					// The left relay LED has no condition and is drawn green on every paint.
					event.gc.fillOval(169, 267, 7, 7);
					
					// The dark red at 186,267 only stays visible when the relay block below does
					// not repaint that spot, that is unless RIM1 and RS1 are both "1".
					if(device.getUdpData("M", "ARS").equals("1")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_DARK_RED));
						event.gc.fillOval(186, 267, 7, 7);
					}
					
					// This block must stay after the ARS check. With RIM1 and RS1 both "1", its
					// green oval at 186,267 covers any dark red drawn for ARS.
					if(device.getUdpData("M", "RIM1").equals("1") && device.getUdpData("M", "RS1").equals("1")) {
						// Relay on
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(186, 267, 7, 7);
						
						// Circulation error light
						event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
						// When the relay is on, the circulation light at 186,285 is orange; when
						// RS1 is "0", the same spot is green. If RIM1 is not "1", neither this
						// light nor the fault LED at 169,285 is drawn.
						event.gc.fillOval(186, 285, 7, 7);
						
						// Relay fault message
						if(device.getUdpData("M", "RIC1").equals("1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(169, 285, 7, 7);
						}
					} else if(device.getUdpData("M", "RIM1").equals("1") && device.getUdpData("M", "RS1").equals("0")) {
						// Circulation error light
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillOval(186, 285, 7, 7);
						
						// Relay fault message
						if(device.getUdpData("M", "RIC1").equals("1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillOval(169, 285, 7, 7);
						}
					}
				}
			});
		} else if(device.checkDeviceUdpDataFrame("M") && imageName.equals("ps.jpg")) {
			
			// "ps.jpg" has four stacked ports as 20x34 boxes at x=72 (y=43, 89, 137, 184), each
			// with a 4x16 tab on the left at x=68. The LEDs sit at x=44: the LS row beside each
			// port and the FD row 15 to 17 pixels lower.
			icon.addPaintListener(new PaintListener() {
				public void paintControl(PaintEvent event) {
					// Link 0
					if(device.getUdpData("M", "PS0").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						// The cross here spans 20x33 (43..76), one pixel shorter than the 34-high
						// fill.
						event.gc.drawLine(72, 43, 92, 76);
						event.gc.drawLine(72, 76, 92, 43);
					} else {
						if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(72, 43, 20, 34);
							event.gc.fillRectangle(68, 52, 4, 16);
						} else if(device.getUdpData("M", "LS0").equals("1") && device.getUdpData("M", "SP0").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(72, 43, 20, 34);
							event.gc.fillRectangle(68, 52, 4, 16);
						}
					}
					
					// Digital input
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS0").equals("1")) {
						event.gc.fillOval(44, 48, 7, 7);
					}
					
					if(device.getUdpData("M", "FD0").equals("1")) {
						event.gc.fillOval(44, 65, 7, 7);
					}
										
					// Link 1
					if(device.getUdpData("M", "PS1").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(72, 89, 92, 122);
						event.gc.drawLine(72, 122, 92, 89);
					} else {
						if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(72, 89, 20, 34);
							event.gc.fillRectangle(68, 98, 4, 16);
						} else if(device.getUdpData("M", "LS1").equals("1") && device.getUdpData("M", "SP1").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(72, 89, 20, 34);
							event.gc.fillRectangle(68, 98, 4, 16);
						}
					}
					
					// Digital input
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS1").equals("1")) {
						event.gc.fillOval(44, 96, 7, 7);
					}
					
					if(device.getUdpData("M", "FD1").equals("1")) {
						event.gc.fillOval(44, 111, 7, 7);
					}				
										
					// Link 2
					if(device.getUdpData("M", "PS2").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(72, 137, 92, 170);
						event.gc.drawLine(72, 170, 92, 137);
					} else {
						if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(72, 137, 20, 34);
							event.gc.fillRectangle(68, 146, 4, 16);
						} else if(device.getUdpData("M", "LS2").equals("1") && device.getUdpData("M", "SP2").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(72, 137, 20, 34);
							event.gc.fillRectangle(68, 146, 4, 16);
						}
					}
					
					// Digital input
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS2").equals("1")) {
						event.gc.fillOval(44, 145, 7, 7);
					}
					
					if(device.getUdpData("M", "FD2").equals("1")) {
						event.gc.fillOval(44, 160, 7, 7);
					}
					
					// Link 3
					if(device.getUdpData("M", "PS3").equals("0")) {
						event.gc.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
						event.gc.setLineWidth(5);
						event.gc.drawLine(72, 184, 92, 218);
						event.gc.drawLine(72, 218, 92, 184);
					} else {
						if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("1")) {
							// Green light
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(72, 184, 20, 34);
							event.gc.fillRectangle(68, 193, 4, 16);
						} else if(device.getUdpData("M", "LS3").equals("1") && device.getUdpData("M", "SP3").equals("0")) {
							// Orange light
							event.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
							event.gc.fillRectangle(72, 184, 20, 34);
							event.gc.fillRectangle(68, 193, 4, 16);
						}
					}
					
					// Digital input
					event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
					
					if(device.getUdpData("M", "LS3").equals("1")) {
						event.gc.fillOval(44, 191, 7, 7);
					}
					
					if(device.getUdpData("M", "FD3").equals("1")) {
						event.gc.fillOval(44, 207, 7, 7);
					}
					
					// Fill led symbol 'Relay' beside the module
					if(device.getUdpData("M", "LS4").equals("1")) {
						// LS4 lights the two 12x12 relay ovals beside the module and the LED at
						// 171,72. They rely on the green set after link 3. The power supply LED at
						// 171,101 below has no condition.
						event.gc.fillOval(196, 74, 12, 12);
						event.gc.fillOval(196, 110, 12, 12);
						event.gc.fillOval(171, 72, 7, 7);
					}
					
					if(device.getUdpData("M", "FD4").equals("1")) {
						event.gc.fillOval(171, 86, 7, 7);
					}
					
					// Power supply
					event.gc.fillOval(171, 101, 7, 7);
				}
			});
		}
	}

	/**
	 * Paints the status LEDs and link indicators on the front of a CWDM module.
	 * 
	 * @param deviceData
	 *            contains data about the status of the connected device
	 */
	protected void addCwdmLinksAndLeds(Control moduleFront, HashMap<String, String> deviceData) {
		// The map reference is read on every repaint, so later changes to its entries show up at
		// the next redraw. A null map draws only the fixed green shapes.
		moduleFront.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				// Housing for device status LEDs
				event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
				event.gc.fillRectangle(92, 14, 23, 14);
				// device status LEDs
				if (deviceData != null && deviceData.get("powerStatus.1") != null
						&& (deviceData.get("powerStatus.1")).equals("1")) {
					event.gc.fillOval(69, 51, 7, 7);
				}
				if (deviceData != null && deviceData.get("powerStatus.2") != null
						&& (deviceData.get("powerStatus.2")).equals("1")) {
					event.gc.fillOval(69, 61, 7, 7);
				}
				// Red stays the fill colour for the alarm LEDs until green is set again below.
				event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
				if (deviceData != null && deviceData.get("deviceMajorAlarm.1") != null
						&& (deviceData.get("deviceMajorAlarm.1")).equals("1")) {
					event.gc.fillOval(79, 51, 7, 7);
				}
				if (deviceData != null && deviceData.get("deviceMinorAlarm.1") != null
						&& (deviceData.get("deviceMinorAlarm.1")).equals("1")) {
					event.gc.fillOval(79, 61, 7, 7);
				}
				event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
				// This LED is drawn unconditionally, even without device data.
				event.gc.fillOval(89, 51, 7, 7);
				// line interface link and channel LEDs
				if (deviceData != null && deviceData.get("lineIfWestLinkStatus.1") != null
						&& (deviceData.get("lineIfWestLinkStatus.1")).equals("1")) {
					event.gc.fillOval(110, 51, 7, 7);
				}
				if (deviceData != null && deviceData.get("lineIfWestChannelStatus.1") != null
						&& (deviceData.get("lineIfWestChannelStatus.1")).equals("1")) {
					event.gc.fillOval(110, 61, 7, 7);
				}
				if (deviceData != null && deviceData.get("lineIfEastLinkStatus.1") != null
						&& (deviceData.get("lineIfEastLinkStatus.1")).equals("1")) {
					event.gc.fillOval(120, 51, 7, 7);
				}
				if (deviceData != null && deviceData.get("lineIfEastChannelStatus.1") != null
						&& (deviceData.get("lineIfEastChannelStatus.1")).equals("1")) {
					event.gc.fillOval(120, 61, 7, 7);
				}
				// local and line interface port LEDs
				for (int i = 0; i < 8; i++) {
					// Values are compared as exact strings, so anything other than "1" (or "0"
					// where tested) counts as off.
					if (deviceData != null && deviceData.get("portLocalLink." + (i + 1)) != null
							&& (deviceData.get("portLocalLink." + (i + 1))).equals("1")) {
						// Each port pair is spaced 20 px apart, with the line LED 10 px right of
						// the local one. Port 8 (i = 7) draws at x 282 and 292.
						event.gc.fillOval(142 + i * 20, 51, 7, 7);
					}
					if (deviceData != null && deviceData.get("portLineLink." + (i + 1)) != null
							&& (deviceData.get("portLineLink." + (i + 1))).equals("1")) {
						event.gc.fillOval(152 + i * 20, 51, 7, 7);
					}
					// Channel LEDs light only when the channel is enabled ("1") and its protection
					// status is exactly "0". After that, each side also needs its link-through
					// flag "0" and its module installed "1".
					if (deviceData != null && deviceData.get("portChannelEnabled." + (i + 1)) != null
							&& (deviceData.get("portChannelEnabled." + (i + 1))).equals("1")
							&& (deviceData.get("channelProtectionStatus." + (i + 1)) != null
									&& (deviceData.get("channelProtectionStatus." + (i + 1))).equals("0"))) {
						if (deviceData != null && deviceData.get("portLinkThroughLocalLine." + (i + 1)) != null
								&& (deviceData.get("portLinkThroughLocalLine." + (i + 1))).equals("0")
								&& deviceData.get("portLocalModuleInstalled." + (i + 1)) != null
								&& (deviceData.get("portLocalModuleInstalled." + (i + 1))).equals("1")) {
							event.gc.fillOval(142 + i * 20, 61, 7, 7);
						}
						if (deviceData != null && deviceData.get("portLinkThroughLineLocal." + (i + 1)) != null
								&& (deviceData.get("portLinkThroughLineLocal." + (i + 1))).equals("0")
								&& deviceData.get("portLineModuleInstalled." + (i + 1)) != null
								&& (deviceData.get("portLineModuleInstalled." + (i + 1))).equals("1")) {
							event.gc.fillOval(152 + i * 20, 61, 7, 7);
						}
					}
				}

				// Housing for link and channel LEDs
				if (deviceData != null && deviceData.get("lineIfWestChannelStatus.1") != null
						&& (deviceData.get("lineIfWestChannelStatus.1")).equals("1")) {
					// The housing is coloured only when channel status is "1". If the link status
					// key is absent, it is left unpainted rather than turned red.
					if (deviceData != null && deviceData.get("lineIfWestLinkStatus.1") != null
							&& (deviceData.get("lineIfWestLinkStatus.1")).equals("1")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillRectangle(339, 17, 24, 17);
					} else if (deviceData != null && deviceData.get("lineIfWestLinkStatus.1") != null
							&& !(deviceData.get("lineIfWestLinkStatus.1")).equals("1")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
						event.gc.fillRectangle(339, 17, 24, 17);
					}
				}
				if (deviceData != null && deviceData.get("lineIfEastChannelStatus.1") != null
						&& (deviceData.get("lineIfEastChannelStatus.1")).equals("1")) {
					if (deviceData != null && deviceData.get("lineIfEastLinkStatus.1") != null
							&& (deviceData.get("lineIfEastLinkStatus.1")).equals("1")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
						event.gc.fillRectangle(414, 17, 24, 17);
					} else if (deviceData != null && deviceData.get("lineIfEastLinkStatus.1") != null
							&& !(deviceData.get("lineIfEastLinkStatus.1")).equals("1")) {
						event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
						event.gc.fillRectangle(414, 17, 24, 17);
					}
				}

				// links for local interface and line interface
				for (int i = 0; i < 8; i++) {
					// x and y are set only inside an installed-module branch and are used only
					// there.
					int y, x;
					if (deviceData != null && deviceData.get("portLocalModuleInstalled." + (i + 1)) != null
							&& (deviceData.get("portLocalModuleInstalled." + (i + 1))).equals("1")) {
						// Ports 1–4 sit in the top row (y 17) and ports 5–8 in the bottom row (y
						// 56), 85 px apart. For example, port 6 (i = 5) puts the local link at x
						// 624 and the line link at x 637.
						if (i >= 4) {
							x = 539 + (i - 4) * 85;
							y = 56;
						} else {
							x = 539 + i * 85;
							y = 17;
						}
						// A missing link key leaves the box undrawn. Any present value other than
						// "1" paints it red.
						if (deviceData != null && deviceData.get("portLocalLink." + (i + 1)) != null
								&& (deviceData.get("portLocalLink." + (i + 1))).equals("1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(x, y, 11, 17);
						} else if (deviceData != null && deviceData.get("portLocalLink." + (i + 1)) != null
								&& !(deviceData.get("portLocalLink." + (i + 1))).equals("1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
							event.gc.fillRectangle(x, y, 11, 17);
						}
					}
					if (deviceData != null && deviceData.get("portLineModuleInstalled." + (i + 1)) != null
							&& (deviceData.get("portLineModuleInstalled." + (i + 1))).equals("1")) {
						if (i >= 4) {
							x = 552 + (i - 4) * 85;
							y = 56;
						} else {
							x = 552 + i * 85;
							y = 17;
						}
						if (deviceData != null && deviceData.get("portLineLink." + (i + 1)) != null
								&& (deviceData.get("portLineLink." + (i + 1))).equals("1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
							event.gc.fillRectangle(x, y, 11, 17);
						} else if (deviceData != null && deviceData.get("portLineLink." + (i + 1)) != null
								&& !(deviceData.get("portLineLink." + (i + 1))).equals("1")) {
							event.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
							event.gc.fillRectangle(x, y, 11, 17);
						}
					}
				}
			}
		});
	}

   /**
    * Registers a paint listener that, on every repaint of module, fills green rectangles over the
    * LEDs and ports whose status in deviceData is on. Coordinates are fixed pixels in the
    * control's own area, so they line up only with a module image of the expected layout and size.
    */
   protected void addTdmMuxLinksAndLeds(Control module, HashMap <String, String> deviceData, int devType) {
       // deviceData is read when painting, not when the listener is added, so later changes to the
       // same map show up on the next repaint.
       module.addPaintListener(new PaintListener() {
       public void paintControl(PaintEvent e) { 
           // Every fill uses this one color. An off state draws nothing and leaves whatever is
           // already painted visible.
           e.gc.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
           // A null map or a missing key counts as off. Values are compared as exact strings, so
           // only "1" lights the LED; "01" or " 1" leave it dark.
           if (deviceData != null && deviceData.containsKey("unitPowerSupply1Status.0") && deviceData.get("unitPowerSupply1Status.0").equals("1")) {
               e.gc.fillRectangle(155, 62, 6, 3);
           }
           if (deviceData != null && deviceData.containsKey("unitPowerSupply2Status.0") && deviceData.get("unitPowerSupply2Status.0").equals("1")) {
               e.gc.fillRectangle(155, 70, 6, 3);
           }
           // Each uplink fills its port area and its own LED at x 226, which is y 62 for link 1
           // and y 70 for link 2.
           if (deviceData != null && deviceData.containsKey("uplLinkStatus.1") && deviceData.get("uplLinkStatus.1").equals("1")) {
               e.gc.fillRectangle(166, 61, 22, 11);
               e.gc.fillRectangle(226, 62, 6, 3);
               // Both LEDs at x 235 are drawn by either uplink, so they are lit when at least one
               // uplink is up.
               e.gc.fillRectangle(235, 62, 6, 3);
               e.gc.fillRectangle(235, 70, 6, 3);
           }
           if (deviceData != null && deviceData.containsKey("uplLinkStatus.2") && deviceData.get("uplLinkStatus.2").equals("1")) {
               e.gc.fillRectangle(195, 61, 22, 11);
               e.gc.fillRectangle(226, 70, 6, 3);
               e.gc.fillRectangle(235, 62, 6, 3);
               e.gc.fillRectangle(235, 70, 6, 3);
           }
           // Ethernet ports sit in two rows. Odd ports are at the top with the tab above the body
           // (y 29 to 47). Even ports mirror them below, with the body above the tab (y 56 to 74).
           // Ports 3 and 4 repeat ports 1 and 2 shifted 34 px right, for example x 299 becomes
           // 333.
           if (deviceData != null && deviceData.containsKey("ethLinkStatus.1") && deviceData.get("ethLinkStatus.1").equals("1")) {
               e.gc.fillRectangle(304, 30, 12, 5);
               e.gc.fillRectangle(299, 35, 22, 12);
               e.gc.fillRectangle(317, 29, 6, 3);
               // The speed LED is nested in the link check, so it stays dark while the link is
               // down. It lights only for the exact string "1000"; any other speed value leaves it
               // dark.
               if (deviceData != null && deviceData.containsKey("ethSpeed.1") && deviceData.get("ethSpeed.1").equals("1000")) {
                   e.gc.fillRectangle(297, 29, 6, 3);
               }  
           }
           if (deviceData != null && deviceData.containsKey("ethLinkStatus.2") && deviceData.get("ethLinkStatus.2").equals("1")) {
               e.gc.fillRectangle(304, 68, 12, 5);
               e.gc.fillRectangle(299, 56, 22, 12);
               e.gc.fillRectangle(317, 71, 6, 3);
               if (deviceData != null && deviceData.containsKey("ethSpeed.2") && deviceData.get("ethSpeed.2").equals("1000")) {
                   e.gc.fillRectangle(297, 71, 6, 3);
               }  
           }
           if (deviceData != null && deviceData.containsKey("ethLinkStatus.3") && deviceData.get("ethLinkStatus.3").equals("1")) {
               e.gc.fillRectangle(338, 30, 12, 5);
               e.gc.fillRectangle(333, 35, 22, 12);
               e.gc.fillRectangle(351, 29, 6, 3);
               if (deviceData != null && deviceData.containsKey("ethSpeed.3") && deviceData.get("ethSpeed.3").equals("1000")) {
                   e.gc.fillRectangle(331, 29, 6, 3);
               }  
           }
           if (deviceData != null && deviceData.containsKey("ethLinkStatus.4") && deviceData.get("ethLinkStatus.4").equals("1")) {
               e.gc.fillRectangle(338, 68, 12, 5);
               e.gc.fillRectangle(333, 56, 22, 12);
               e.gc.fillRectangle(351, 71, 6, 3);
               if (deviceData != null && deviceData.containsKey("ethSpeed.4") && deviceData.get("ethSpeed.4").equals("1000")) {
                   e.gc.fillRectangle(331, 71, 6, 3);
               }  
           }
           // Interface ports are drawn only for these two device types, and both use the same
           // eight positions. A port whose keys are absent from the map stays dark. Columns step
           // by 34 or 35 px: the bodies start at x 430, 464, 499 and 533, with odd ports in the
           // top row and even ports in the bottom row.
           if (devType == DeviceTypeAndStatus.GTDM_MUX_4 || devType == DeviceTypeAndStatus.GTDM_MUX_8) {
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.1") && deviceData.get("ifLinkStatus.1").equals("1")) {
                   e.gc.fillRectangle(435, 31, 12, 5);
                   e.gc.fillRectangle(430, 36, 22, 12);
                   e.gc.fillRectangle(428, 30, 6, 3);
                   // The AIS LED is nested in the link check, so it is never lit while the link is
                   // down, whatever ifAISStatus reports.
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.1") && deviceData.get("ifAISStatus.1").equals("1")) {
                       e.gc.fillRectangle(448, 30, 6, 3);
                   }  
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.2") && deviceData.get("ifLinkStatus.2").equals("1")) {
                   e.gc.fillRectangle(435, 69, 12, 5);
                   e.gc.fillRectangle(430, 57, 22, 12);
                   e.gc.fillRectangle(428, 72, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.2") && deviceData.get("ifAISStatus.2").equals("1")) {
                       e.gc.fillRectangle(448, 72, 6, 3);
                   } 
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.3") && deviceData.get("ifLinkStatus.3").equals("1")) {
                   e.gc.fillRectangle(469, 31, 12, 5);
                   e.gc.fillRectangle(464, 36, 22, 12);
                   e.gc.fillRectangle(462, 30, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.3") && deviceData.get("ifAISStatus.3").equals("1")) {
                       e.gc.fillRectangle(482, 30, 6, 3);
                   } 
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.4") && deviceData.get("ifLinkStatus.4").equals("1")) {
                   e.gc.fillRectangle(469, 69, 12, 5);
                   e.gc.fillRectangle(464, 57, 22, 12);
                   e.gc.fillRectangle(462, 72, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.4") && deviceData.get("ifAISStatus.4").equals("1")) {
                       e.gc.fillRectangle(482, 72, 6, 3);
                   } 
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.5") && deviceData.get("ifLinkStatus.5").equals("1")) {
                   e.gc.fillRectangle(504, 31, 12, 5);
                   e.gc.fillRectangle(499, 36, 22, 12);
                   e.gc.fillRectangle(497, 30, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.5") && deviceData.get("ifAISStatus.5").equals("1")) {
                       e.gc.fillRectangle(517, 30, 6, 3);
                   } 
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.6") && deviceData.get("ifLinkStatus.6").equals("1")) {
                   e.gc.fillRectangle(504, 69, 12, 5);
                   e.gc.fillRectangle(499, 57, 22, 12);
                   e.gc.fillRectangle(497, 72, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.6") && deviceData.get("ifAISStatus.6").equals("1")) {
                       e.gc.fillRectangle(517, 72, 6, 3);
                   } 
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.7") && deviceData.get("ifLinkStatus.7").equals("1")) {
                   e.gc.fillRectangle(538, 31, 12, 5);
                   e.gc.fillRectangle(533, 36, 22, 12);
                   e.gc.fillRectangle(531, 30, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.7") && deviceData.get("ifAISStatus.7").equals("1")) {
                       e.gc.fillRectangle(551, 30, 6, 3);
                   } 
               }
               if (deviceData != null && deviceData.containsKey("ifLinkStatus.8") && deviceData.get("ifLinkStatus.8").equals("1")) {
                   e.gc.fillRectangle(538, 69, 12, 5);
                   e.gc.fillRectangle(533, 57, 22, 12);
                   e.gc.fillRectangle(531, 72, 6, 3);
                   if (deviceData != null && deviceData.containsKey("ifAISStatus.8") && deviceData.get("ifAISStatus.8").equals("1")) {
                       e.gc.fillRectangle(551, 72, 6, 3);
                   }
               }
           }
       }});
   }
   
   // Maps an article number to the name of its LED schematic; empty if none applies.
   private String ledsSchematCheck(String artNo) {
       // Stays empty for a null article number or for one that no branch matches.
       String schem = "";
       if (artNo != null) {
           // Branches are tested top to bottom and the first match wins. An entry in a later
           // branch therefore has no effect if an earlier equals or startsWith already covers it.
           // Matching is case-sensitive. A startsWith entry covers every suffix of that stem; for
           // example "MS416228M" also matches "MS416228M-L2". Some numbers here are already
           // covered by a prefix in the same list, such as "MS416206MA" under "MS416206M". Such
           // repeats do not change the result.
           if (artNo.equals("MS416304MA") || artNo.equals("MS416304MB") || artNo.equals("MS416181MB") ||
               artNo.equals("MS416181MA") || artNo.equals("MS416181MB-L2") || artNo.equals("MS416181MA-L2") || 
               artNo.equals("MS416181MB-L3") || artNo.equals("MS416181MA-L3") || artNo.equals("MS416181MB-L4") || 
               artNo.equals("MS416181MA-L4") || artNo.equals("MS416162MA") || artNo.equals("MS416162MA2") ||
               artNo.equals("MS416162MB") || artNo.equals("MS416162MB2") || artNo.equals("MS416110M") ||
               artNo.equals("MS416171M") || artNo.equals("MS416514M") || artNo.equals("MS416229M") ||
               artNo.startsWith("MS416228M") || artNo.equals("MS416223M") || artNo.startsWith("MS416224M") ||
               artNo.equals("MS416226M") || artNo.equals("MS416305M") ||
               artNo.equals("MS416304M") || artNo.equals("MS416303M") || artNo.equals("MS416301M") ||
               artNo.equals("MS416300M") || artNo.equals("MS416184M") || artNo.equals("MS416183M") ||
               artNo.equals("MS416182M") || artNo.equals("MS416170M") || artNo.equals("MS415170M") ||
               artNo.equals("MS415171M") || artNo.equals("MS415190M") || artNo.equals("MS415199M") ||
               artNo.equals("MS416166M") || artNo.equals("MS416166M2") || artNo.equals("MS416165M") ||
               artNo.equals("MS416165M2") || artNo.equals("MS416164M") || artNo.equals("MS416164M2") ||
               artNo.equals("MS416162M") || artNo.equals("MS416162M2") || artNo.equals("MS416163M") ||
               artNo.equals("MS416163M2") || artNo.equals("MS416161M") || artNo.equals("MS416161M2") ||
               artNo.equals("MS416519M") || artNo.equals("MS416150M") || artNo.equals("MS415180MR") ||
               artNo.equals("MS415181MR") || artNo.equals("MS416105M") || artNo.startsWith("MS416107M") ||
               artNo.startsWith("MS416108M") || artNo.equals("MS416111M") ||
               artNo.equals("MS416111M-L1") || artNo.equals("MS416111M-L2") || artNo.equals("MS416180M") || artNo.equals("MS416181M") ||
               artNo.equals("MS416180MR") || artNo.equals("MS416181MR") || artNo.startsWith("MS416206M") ||
               artNo.startsWith("MS416208M") || artNo.equals("MS416518M") ||
               artNo.equals("MS416206MA") || artNo.equals("MS416206MB") || artNo.startsWith("MS416207M")) {
               schem = "2x3";
           }
           else if (artNo.equals("MS416362MA") || artNo.equals("MS416362MB") || artNo.equals("MS416235MB") ||
               artNo.equals("MS416235MA") || artNo.equals("MS416242M") || artNo.equals("MS416239M") ||
               artNo.equals("MS416238M") || artNo.equals("MS416217M") || artNo.equals("MS416160M") ||
               artNo.equals("MS416160M2") || artNo.startsWith("MS416236M") || artNo.equals("MS416234M") ||
               artNo.equals("MS416216M") || artNo.equals("MS416215M") || artNo.startsWith("MS416230M") ||
               artNo.startsWith("MS416231M") || artNo.equals("MS416205M") ||
               artNo.startsWith("MS416361M") || artNo.equals("MS416362M") || artNo.startsWith("MS416363M") || artNo.startsWith("MS416364M") || 
               artNo.equals("MS416360M") || 
               artNo.startsWith("MS416235M") || artNo.equals("MS416270M") || artNo.equals("MS416271M") || 
               artNo.equals("MS416274M")) {
               schem = "3i2";
           }
           else if (artNo.equals("MS416460MR") || artNo.equals("MS416461MR")) {
               schem = "3x2";
           }
           else if (artNo.equals("MS416651M")) {
               schem = "2x2";
           }
           else if (artNo.startsWith("MS416453M")) {
               schem = "2d";
           }
           else if (artNo.startsWith("MS41522")) {
               schem = "5Ps";
           }
           else if (artNo.startsWith("MS416590MB-L") || artNo.startsWith("MS416590MA-L") ||
               artNo.equals("MS416574MA") || artNo.equals("MS416574MB") || artNo.equals("MS416595MR") ||
               artNo.equals("MS416594MR") || artNo.equals("MS416592MR") || artNo.equals("MS416591MR") ||
               artNo.equals("MS416590MR") || artNo.equals("MS416599M") || artNo.equals("MS416598M") ||
               artNo.equals("MS416592M") || artNo.equals("MS416499MR") || artNo.equals("MS416498MR") ||
               artNo.equals("MS416497MR") || artNo.equals("MS416489MR") || artNo.equals("MS416497MR") ||
               artNo.equals("MS416498MR") || artNo.equals("MS416499MR") || artNo.equals("MS416488MR") ||
               artNo.equals("MS416486MR") || artNo.equals("MS416552M") || artNo.equals("MS416399M") ||
               artNo.equals("MS416390M") || artNo.equals("MS416386M") || artNo.equals("MS416387M") ||
               artNo.equals("MS416388M") || artNo.equals("MS416389M") || artNo.equals("MS416504M") ||
               artNo.equals("MS416104M") || artNo.equals("MS416563M") || artNo.equals("MS416568M") ||
               artNo.equals("MS416592M") || artNo.equals("MS416484MR") || artNo.equals("MS416483MR") ||
               artNo.equals("MS416482MR") || artNo.equals("MS416480MR") || artNo.equals("MS416570MB") ||
               artNo.equals("MS416570MA") || artNo.equals("MS416595M") || artNo.equals("MS416594M") ||
               artNo.equals("MS416591M") || artNo.equals("MS416590M") || artNo.equals("MS416554M") ||
               artNo.equals("MS416550M") || artNo.equals("MS416586M") || artNo.equals("MS416585M") ||
               artNo.equals("MS416584M") || artNo.equals("MS416587M") || artNo.equals("MS416589M") ||
               artNo.equals("MS416561M") || artNo.equals("MS416562M") || artNo.equals("MS416564M") ||
               artNo.equals("MS416566M") || artNo.equals("MS416590M") || artNo.equals("MS416481MR") ||
               artNo.equals("MS416557M") || artNo.equals("MS416567M") || artNo.equals("MS416565M") ||
               artNo.equals("MS416567MA-L2") || artNo.equals("MS416567MB-L2") || artNo.equals("MS416575MA") ||
               artNo.equals("MS416575MB") || artNo.equals("MS416575MA-L4") || artNo.equals("MS416575MB-L4") ||
               artNo.equals("MS416576MA") || artNo.equals("MS416576MB")) {
               schem = "2i1";
           }
           else if (artNo.equals("MS416004M")) {
               schem = "power";
           }
           else if (artNo.equals("MS416005M") || artNo.equals("MS416005M-24")) {
               schem = "power1";
           }
           else if (artNo.equals("MS416020") || artNo.equals("MS416020-B")) {
               schem = "agent";
           }
           else if (artNo.equals("MS416040M")) {
               schem = "fan";
           }
           else if (artNo.equals("MS416050") || artNo.equals("MS416051")) {
               schem = "gsm";
           }
       }
       return schem;
   }

    /**
     * Shows a modal dialog with the data of one slot, or of slot and slot + 1 when tdm is true.
     * Values come from hmParPlug, keyed by a prefix plus an index. The method runs its own event
     * loop and only returns once the dialog is closed.
     */
    protected void displayModuleInformationWindow(Shell sShell, String networkAddress, DeviceObject deviceObject, HashMap<String, String> hmParPlug, int slot, boolean tdm) {
        // slot is reassigned for agent modules further down, so it is not effectively final and
        // cannot be captured by the anonymous listeners. This copy keeps the slot number the
        // method was called with for the crossbar and GEAM windows.
        int slotNoFin = slot;
        //single slot logic
        if (tdm == false) {
            // With no map, or with an absent or "unknown" article number for the slot, the method
            // returns without showing anything.
            if ((hmParPlug != null) && (hmParPlug.get("artNo." + slot) != null) && (!hmParPlug.get("artNo." + slot).equals("unknown"))) {
                GridLayout gl = new GridLayout();
                gl.numColumns = 1;
                gl.makeColumnsEqualWidth = true;
                gl.marginHeight = 3;
                gl.marginWidth = 3;
                final Shell moduleInfoShell = new Shell(sShell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
                moduleInfoShell.setText(al.bundle.getString("info.txt119") + " - slot: " + slot);
                // The dialog sits at a fixed height of 20 and is roughly centred for a 300 pixel
                // wide dialog. A parent at x 100 with width 800 gives x = 100 + 400 - 150 = 350.
                moduleInfoShell.setLocation(sShell.getLocation().x + (sShell.getSize().x / 2) - 150, 20);
                moduleInfoShell.setImage(sShell.getImage());
                moduleInfoShell.setLayout(gl);

                GridData gd = new GridData();
                gd.grabExcessHorizontalSpace = true;
                gd.horizontalAlignment = GridData.FILL;
                GridLayout glGeneralInfo = new GridLayout();
                glGeneralInfo.numColumns = 2;
                glGeneralInfo.makeColumnsEqualWidth = false;
                glGeneralInfo.marginHeight = 10;
                glGeneralInfo.marginWidth = 10;
                glGeneralInfo.horizontalSpacing = 25;
                Group grp = new Group(moduleInfoShell, SWT.NONE);
                grp.setText(al.bundle.getString("info.txt1"));
                grp.setLayoutData(gd);
                grp.setLayout(glGeneralInfo);
                //general Infos                
                String[] labels = {al.bundle.getString("ipReq.art"), al.bundle.getString("ipReq.ser"), al.bundle.getString("config.txt16")};
                // Map keys are a prefix plus the slot number, for example "artNo.3". labels and
                // keysGeneral are paired by index.
                String[] keysGeneral = {"artNo.", "serNo.", "description."};
                for (int i = 0; i < keysGeneral.length; i++) {
                    Label l = new Label(grp, SWT.NONE);
                    l.setText(labels[i]);
                    l.pack();
                    GridData gdGeneralInfo = new GridData();
                    // pack runs first because the label size is only known after it. The caption
                    // column takes the caption width, and the value column below takes at least
                    // 200 pixels.
                    gdGeneralInfo.widthHint = l.getSize().x;
                    gdGeneralInfo.horizontalAlignment = GridData.FILL;
                    l.setLayoutData(gdGeneralInfo);
                    l = new Label(grp, SWT.NONE);
                    if (hmParPlug.get(keysGeneral[i] + slot) != null) {
                        l.setText(hmParPlug.get(keysGeneral[i] + slot));
                    } else {
                        l.setText(al.bundle.getString("info.txt68"));
                    }
                    l.pack();
                    gdGeneralInfo = new GridData();
                    gdGeneralInfo.widthHint = Math.max(l.getSize().x, 200);
                    gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                    l.setLayoutData(gdGeneralInfo);
                }
                //additional port infos 
                gd = new GridData();
                gd.grabExcessHorizontalSpace = true;
                gd.horizontalAlignment = GridData.FILL;
                GridLayout glPortAddInfo = new GridLayout();
                glPortAddInfo.numColumns = 2;
                glPortAddInfo.makeColumnsEqualWidth = false;
                glPortAddInfo.marginHeight = 10;
                glPortAddInfo.marginWidth = 10;
                glPortAddInfo.horizontalSpacing = 25;
                // Article lists are compared in two ways. exceptions and the group lists below use
                // exact equals, while noSupport and configurable use startsWith, so "MS416195M"
                // also matches longer article numbers with that prefix. An article only reaches
                // the agent, power, fan or modem handling if it is also listed in exceptions.
                String[] exceptions = {"MS416020", "MS416020-B", "MS416004M", "MS416005M", "MS416005M-24", "MS416050", "MS416051", "MS416040M"};
                String[] noSupport = {"MS41522"};
                String[] configurable = {"MS416195M", "MS416453MR"};
                String[] agents = {"MS416020", "MS416020-B"};
                String[] modems = {"MS416050", "MS416051"};
                String[] power = {"MS416004M", "MS416005M", "MS416005M-24"};
                String[] fan = {"MS416040M"};
                boolean exception = false;
                boolean support = true;
                boolean config = false;
                for (String article : exceptions) {
                    if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals(article))) {
                        exception = true;
                        break;
                    }
                }
                for (String article : noSupport) {
                    if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).startsWith(article))) {
                        support = false;
                        break;
                    }
                }
                for (String article : configurable) {
                    if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).startsWith(article))) {
                        config = true;
                        break;
                    }
                }
                grp = new Group(moduleInfoShell, SWT.NONE);
                grp.setLayoutData(gd);
                grp.setLayout(glPortAddInfo);
                // When support is false neither branch runs, and the port group is added without
                // title or content.
                if ((exception == false) && (support == true)) {
                    grp.setText(al.bundle.getString("info.txt120"));
                    //default device port data
                    if ((hmParPlug.get("artNo." + slot) == null) || (hmParPlug.get("artNo." + slot).indexOf("MS416195") == -1)) {
                        // The first four keys are link states and the last four the matching port
                        // values at index i + 4. Moving an entry breaks that pairing.
                        String[] keysPort = {"tpLink1.", "fbLink1.", "tpLink2.", "fbLink2.", "tpPort1.", "fbPort1.", "tpPort2.", "fbPort2."};
                        int count = 1;
                        for (int i = 0; i < 4; i++) {
                            String link = hmParPlug.get(keysPort[i] + slot);
                            String port = hmParPlug.get(keysPort[i + 4] + slot);

                            // "-255" marks an absent port; such pairs are skipped and do not
                            // advance count. Visible ports are therefore numbered without gaps,
                            // for example 1 and 2 when only tpLink1 and tpLink2 are present.
                            if ((link != null) && (port != null) && (!link.equals("-255")) && (!port.equals("-255"))) {
                                //General port data
                                Label l = new Label(grp, SWT.NONE);
                                l.setText(al.bundle.getString("info.txt104") + " " + count + ":");
                                l.pack();
                                GridData gdGeneralInfo = new GridData();
                                gdGeneralInfo.widthHint = l.getSize().x;
                                gdGeneralInfo.horizontalAlignment = GridData.FILL;
                                l.setLayoutData(gdGeneralInfo);
                                l = new Label(grp, SWT.NONE);
                                // Link "0" is drawn red and "1" dark green; any other value keeps
                                // the default colour.
                                if (link.equals("0")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                                } else if (link.equals("1")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                }
                                l.setText(SelvevioMibDataResolver.linkStatusResolver(link));
                                l.pack();
                                gdGeneralInfo = new GridData();
                                gdGeneralInfo.widthHint = Math.max(l.getSize().x, 200);
                                gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                                l.setLayoutData(gdGeneralInfo);
                                //speed data
                                l = new Label(grp, SWT.NONE);
                                l.setText(al.bundle.getString("info.txt151") + " " + count + ":");
                                l.pack();
                                gdGeneralInfo = new GridData();
                                gdGeneralInfo.widthHint = l.getSize().x;
                                gdGeneralInfo.horizontalAlignment = GridData.FILL;
                                l.setLayoutData(gdGeneralInfo);
                                l = new Label(grp, SWT.NONE);
                                // MS416453MR shows the fixed text "SFP" instead of a resolved port
                                // value.
                                if ((hmParPlug.get("artNo." + slot) == null) || (hmParPlug.get("artNo." + slot).equals("MS416453MR"))) {
                                    l.setText("SFP");
                                } else {
                                    // Indices 0 and 2 are the tpLink entries and pass true to
                                    // portResolver; the fbLink entries pass false.
                                    if (i == 0 || i == 2) {
                                        l.setText(SelvevioMibDataResolver.portResolver(port, true));
                                    } else {
                                        l.setText(SelvevioMibDataResolver.portResolver(port, false));
                                    }
                                }
                                l.pack();
                                gdGeneralInfo = new GridData();
                                gdGeneralInfo.widthHint = Math.max(l.getSize().x, 200);
                                gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                                l.setLayoutData(gdGeneralInfo);
                                count++;
                            }
                        }
                        //additional geam ports
                    } else {
                        // Channel data is only scanned when index 1 exists. Indices 1 to 84 are
                        // checked, and anything above 84 is ignored. Slot ids are compared as
                        // text, so "03" would not match slot 3.
                        if (hmParPlug.containsKey("geamChannelSlotId.1")) {
                            ArrayList<String> indexList = new ArrayList<String>();
                            for (int i = 1; i <= 84; i++) {
                                String slotId = hmParPlug.get("geamChannelSlotId." + i);
                                if ((slotId != null) && (slotId.equals("" + slot))) {
                                    indexList.add("" + i);
                                }
                            }
                            //geam ports data fill
                            if (indexList.size() > 0) {
                                int count = 1;
                                for (int i = 0; i < indexList.size(); i++) {
                                    // A channel needs both an FX and a TX link entry; otherwise it
                                    // is skipped and does not take a number.
                                    if ((hmParPlug.containsKey("geamChannelFxLink." + indexList.get(i))) && (hmParPlug.containsKey("geamChannelTxLink." + indexList.get(i)))) {
                                        String fxLink = hmParPlug.get("geamChannelFxLink." + indexList.get(i));
                                        String txLink = hmParPlug.get("geamChannelTxLink." + indexList.get(i));

                                        Label l = new Label(grp, SWT.NONE);
                                        l.setText(al.bundle.getString("info.txt924") + " " + count + " FX Link:");
                                        l.pack();
                                        GridData gdGeneralInfo = new GridData();
                                        gdGeneralInfo.grabExcessHorizontalSpace = false;
                                        gdGeneralInfo.horizontalAlignment = GridData.FILL;
                                        l.setLayoutData(gdGeneralInfo);
                                        l = new Label(grp, SWT.NONE);
                                        // "2" shows off in red and "1" on in dark green; any other
                                        // value leaves the label empty.
                                        if (fxLink.equals("2")) {
                                            l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                                            l.setText("off");
                                        } else if (fxLink.equals("1")) {
                                            l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                            l.setText("on");
                                        }
                                        l.pack();
                                        gdGeneralInfo = new GridData();
                                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                                        gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                                        l.setLayoutData(gdGeneralInfo);
                                        //right side
                                        l = new Label(grp, SWT.NONE);
                                        l.setText(al.bundle.getString("info.txt924") + " " + count + " TX Link:");
                                        l.pack();
                                        gdGeneralInfo = new GridData();
                                        gdGeneralInfo.grabExcessHorizontalSpace = false;
                                        gdGeneralInfo.horizontalAlignment = GridData.FILL;
                                        l.setLayoutData(gdGeneralInfo);
                                        l = new Label(grp, SWT.NONE);
                                        if (txLink.equals("2")) {
                                            l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                                            l.setText("off");
                                        } else if (txLink.equals("1")) {
                                            l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                            l.setText("on");
                                        }
                                        l.pack();
                                        gdGeneralInfo = new GridData();
                                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                                        gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                                        l.setLayoutData(gdGeneralInfo);
                                        count++;
                                    }
                                }
                            }
                        }
                    }
                    // Additional SFP data                    
                    if (hmParPlug.containsKey("extPortSlotId.1")) {
                        ArrayList<String> indexList = new ArrayList<String>();
                        for (int i = 1; i <= 112; i++) {
                            String slotId = hmParPlug.get("extPortSlotId." + i);
                            if ((slotId != null) && (slotId.equals("" + slot))) {
                                indexList.add("" + i);
                            }
                        }
                        //get sfps data
                        if (indexList.size() > 0) {
                            gd = new GridData();
                            gd.grabExcessHorizontalSpace = true;
                            gd.horizontalAlignment = GridData.FILL;
                            GridLayout glSfpInfo = new GridLayout();
                            // The grid has one caption column plus one column per SFP found for
                            // this slot. With two SFPs it has 3 columns and 9 rows, one row per
                            // entry of keysSfp.
                            glSfpInfo.numColumns = indexList.size() + 1;
                            glSfpInfo.makeColumnsEqualWidth = false;
                            glSfpInfo.marginHeight = 10;
                            glSfpInfo.marginWidth = 10;
                            glSfpInfo.horizontalSpacing = 15;
                            grp = new Group(moduleInfoShell, SWT.NONE);
                            grp.setText("SFP " + al.bundle.getString("info.txt225"));
                            grp.setLayoutData(gd);
                            grp.setLayout(glSfpInfo);
                            // labelsSfp and keysSfp are paired by index, so both arrays must keep
                            // the same length and order.
                            String[] labelsSfp = new String[]{al.bundle.getString("info.txt69"), al.bundle.getString("ipReq.art"), al.bundle.getString("ipReq.ser"), al.bundle.getString("info.txt122"), al.bundle.getString("info.txt85"), "TX-" + al.bundle.getString("info.txt110") + " [dBm]:", "RX-" + al.bundle.getString("info.txt110") + " [dBm]:", al.bundle.getString("info.txt123"), al.bundle.getString("info.txt124")};
                            String[] keysSfp = new String[]{"extPortNumber.", "extPortArticleNumber.", "extPortSerialNumber.", "extPortWaveLength.", "extPortLaserCurrent.", "extPortTransmittedPower.", "extPortReceivedPower.", "extPortLaserTemperature.", "extPortModuleVoltage."};
                            for (int i = 0; i < labelsSfp.length; i++) {
                                GridData gdSfp = new GridData();
                                gdSfp.grabExcessHorizontalSpace = false;
                                gdSfp.horizontalAlignment = GridData.BEGINNING;
                                Label l = new Label(grp, SWT.NONE);
                                l.setText(labelsSfp[i]);
                                l.setLayoutData(gdSfp);
                                for (int j = 0; j < indexList.size(); j++) {
                                    gdSfp = new GridData();
                                    gdSfp.grabExcessHorizontalSpace = false;
                                    gdSfp.horizontalAlignment = GridData.BEGINNING;
                                    l = new Label(grp, SWT.NONE);
                                    // The label is created even when the value is missing, so
                                    // every row keeps one cell per SFP column. Skipping it would
                                    // shift all following values into the wrong columns.
                                    if (hmParPlug.get(keysSfp[i] + indexList.get(j)) != null) {
                                        // "-255" stands for an absent reading and is replaced by a
                                        // translated text.
                                        if (hmParPlug.get(keysSfp[i] + indexList.get(j)).equals("-255")) {
                                            l.setText(al.bundle.getString("info.txt67"));
                                        } else {
                                            l.setText(hmParPlug.get(keysSfp[i] + indexList.get(j)));
                                        }
                                    }
                                    l.setLayoutData(gdSfp);
                                }
                            }
                        }
                    } else {
                        // This box opens before the info window itself. MessageBox.open blocks
                        // until the user dismisses it, and the info window still opens afterwards.
                        if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals("MS416453MR")) && (!hmParPlug.containsKey("ocbIndex.1"))) {
                            MessageBox mb = new MessageBox(moduleInfoShell, SWT.ICON_ERROR);
                            mb.setText(al.bundle.getString("info.txt125"));
                            mb.setMessage(al.bundle.getString("info.txt126") + "\n\n" + al.bundle.getString("info.txt139") + "\n" + al.bundle.getString("info.txt140"));
                            mb.open();
                        }
                    }
                } else if ((exception == true) && (support == true)) {
                    grp.setText(al.bundle.getString("stock.txt4"));
                    String labelsAgent[] = {al.bundle.getString("info.txt37"), al.bundle.getString("info.txt105"), "GSM " + al.bundle.getString("info.txt103"), "GSM " + al.bundle.getString("info.txt128"), "GSM " + al.bundle.getString("info.txt129")};
                    String keysAgent[] = {"agentVersion.", "agentSpeed.", "agentGsmMode.", "agentGsmLocalPhone.", "agentGsmRemotePhone."};
                    String labelsPower[] = {al.bundle.getString("info.txt130"), al.bundle.getString("info.txt131"), al.bundle.getString("info.txt132")};
                    String keysPower[] = {"modulePower.", "modulePowerLoad.", "modulePowerStat."};
                    String labelsOther[] = {al.bundle.getString("info.txt133")};
                    // With an empty prefix the lookup key is the bare slot number, for example "5"
                    // for slot 5. Fan, modem and unmatched articles show the entry stored under
                    // that key.
                    String keysOther[] = {""};
                    String labelsAdd[] = {""};
                    String keysAdd[] = {""};
                    boolean match = false;
                    if (!match) {
                        for (String article : agents) {
                            if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals(article))) {
                                match = true;
                                labelsAdd = labelsAgent;
                                keysAdd = keysAgent;
                                // From here on, agent values are read from keys ending in "0"
                                // instead of the slot number. The diagnosis rows below therefore
                                // read "moduleTemp.0" and "moduleAlarm.0". The listeners use
                                // slotNoFin, which still holds the caller's slot.
                                slot = 0;
                                break;
                            }
                        }
                    }
                    if (!match) {
                        for (String article : power) {
                            if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals(article))) {
                                match = true;
                                labelsAdd = labelsPower;
                                keysAdd = keysPower;
                                break;
                            }
                        }
                    }
                    if (!match) {
                        for (String article : fan) {
                            if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals(article))) {
                                match = true;
                                labelsAdd = labelsOther;
                                keysAdd = keysOther;
                                break;
                            }
                        }
                    }
                    if (!match) {
                        for (String article : modems) {
                            if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals(article))) {
                                match = true;
                                labelsAdd = labelsOther;
                                keysAdd = keysOther;
                                break;
                            }
                        }
                    }
                    // Articles listed in exceptions but in none of the groups fall back to the
                    // single row of labelsOther.
                    if (!match) {
                        labelsAdd = labelsOther;
                        keysAdd = keysOther;
                    }

                    for (int i = 0; i < labelsAdd.length; i++) {
                        Label l = new Label(grp, SWT.NONE);
                        l.setText(labelsAdd[i]);
                        GridData gdGeneralInfo = new GridData();
                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                        gdGeneralInfo.horizontalAlignment = GridData.FILL;
                        l.setLayoutData(gdGeneralInfo);
                        l.pack();
                        gdGeneralInfo = new GridData();
                        gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                        l = new Label(grp, SWT.NONE);
                        if (hmParPlug.get(keysAdd[i] + slot) != null) {
                            //power supply status
                            if ((keysAdd == keysPower) && (keysAdd[i].equals("modulePowerStat."))) {
                                if (hmParPlug.get(keysAdd[i] + slot).equals("0")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                                } else if (hmParPlug.get(keysAdd[i] + slot).equals("1")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                }
                                String val = hmParPlug.get(keysAdd[i] + slot);
                                String str = SelvevioMibDataResolver.powerStatusResolver(val);
                                l.setText(str);
                                //gsm mode
                            } else if ((keysAdd == keysAgent) && (keysAdd[i].equals("agentGsmMode."))) {
                                String val = hmParPlug.get(keysAdd[i] + slot);
                                String str = SelvevioMibDataResolver.gsmModeResolver(val);
                                l.setText(str);
                            } else {
                                l.setText(hmParPlug.get(keysAdd[i] + slot));
                            }
                            // The label has not been packed yet, so its size is still 0 and the
                            // hint comes out as 200.
                            gdGeneralInfo.widthHint = Math.max(l.getSize().x, 200);
                        } else {
                            l.setText("");
                            gdGeneralInfo.widthHint = l.getSize().x;
                        }
                        l.pack();
                        l.setLayoutData(gdGeneralInfo);
                    }
                }
                //diagnosis data
                gd = new GridData();
                gd.grabExcessHorizontalSpace = true;
                gd.horizontalAlignment = GridData.FILL;
                GridLayout glDiagInfo = new GridLayout();
                glDiagInfo.numColumns = 2;
                glDiagInfo.makeColumnsEqualWidth = false;
                glDiagInfo.marginHeight = 10;
                glDiagInfo.marginWidth = 10;
                glDiagInfo.horizontalSpacing = 25;
                grp = new Group(moduleInfoShell, SWT.NONE);
                grp.setText(al.bundle.getString("info.txt134"));
                grp.setLayoutData(gd);
                grp.setLayout(glGeneralInfo);
                String[] labelsDiag = {al.bundle.getString("info.txt40"), al.bundle.getString("global.status")};
                String[] keysDiag = {"moduleTemp.", "moduleAlarm."};
                for (int i = 0; i < keysDiag.length; i++) {
                    Label l = new Label(grp, SWT.NONE);
                    l.setText(labelsDiag[i]);
                    l.pack();
                    GridData gdGeneralInfo = new GridData();
                    gdGeneralInfo.widthHint = l.getSize().x;
                    gdGeneralInfo.horizontalAlignment = GridData.FILL;
                    l.setLayoutData(gdGeneralInfo);
                    l = new Label(grp, SWT.NONE);
                    if (hmParPlug.get(keysDiag[i] + slot) != null) {
                        //alarm status
                        if (i == 1) {
                            String str = SelvevioMibDataResolver.alarmResolver(hmParPlug.get(keysDiag[i] + slot));
                            // Alarm colours run the other way round from link colours: "0" is dark
                            // green, "1" red and "2" dark yellow. Other values keep the default
                            // colour.
                            if (hmParPlug.get(keysDiag[i] + slot).equals("0")) {
                                l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                            } else if (hmParPlug.get(keysDiag[i] + slot).equals("1")) {
                                l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                            } else if (hmParPlug.get(keysDiag[i] + slot).equals("2")) {
                                l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
                            }
                            l.setText(str);
                        } else {
                            l.setText(hmParPlug.get(keysDiag[i] + slot));
                        }
                    } else {
                        l.setText(al.bundle.getString("info.txt68"));
                    }
                    l.pack();
                    gdGeneralInfo = new GridData();
                    gdGeneralInfo.widthHint = Math.max(l.getSize().x, 200);
                    gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                    l.setLayoutData(gdGeneralInfo);
                }
                if (config == true) {

                    //check edit rights
                    boolean validate = false;
                    // In client mode the edit right comes from the login manager, otherwise from
                    // the local admin login. Without it, no configuration group is added.
                    if (al.nmpClientMode) {
                        if (ClientLoginManager.getInstance().getDeviceDataEditRights()) {
                            validate = true;
                        }
                    } else {
                        if (al.getAdminLoggedStatus()) {
                            validate = true;
                        }
                    }
                    if (validate) {
                        gd = new GridData();
                        gd.grabExcessHorizontalSpace = true;
                        gd.horizontalAlignment = GridData.FILL;
                        // MS416453MR needs an exact match here, while MS416195M modules are
                        // matched by prefix.
                        if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).equals("MS416453MR"))) {
                            final GridLayout glDiagAction = new GridLayout();
                            glDiagAction.numColumns = 2;
                            glDiagAction.makeColumnsEqualWidth = true;
                            glDiagAction.marginHeight = 5;
                            glDiagAction.marginWidth = 5;
                            grp = new Group(moduleInfoShell, SWT.NONE);
                            grp.setLayoutData(gd);
                            grp.setText(al.bundle.getString("popup.dev.txt2"));
                            grp.setLayout(glDiagAction);
                            GridData gdConf = new GridData();
                            gdConf.grabExcessHorizontalSpace = true;
                            gdConf.horizontalAlignment = GridData.FILL;
                            Button bt1 = new Button(grp, SWT.PUSH);
                            bt1.setText(al.bundle.getString("info.txt135"));
                            bt1.setLayoutData(gdConf);
                            gdConf = new GridData();
                            gdConf.grabExcessHorizontalSpace = true;
                            gdConf.horizontalAlignment = GridData.FILL;
                            Button bt3 = new Button(grp, SWT.PUSH);
                            bt3.setText(al.bundle.getString("info.txt136"));
                            bt3.setLayoutData(gdConf);
                            gdConf = new GridData();
                            gdConf.grabExcessHorizontalSpace = true;
                            gdConf.horizontalAlignment = GridData.FILL;
                            Button bt4 = new Button(grp, SWT.PUSH);
                            bt4.setText(al.bundle.getString("info.txt137"));
                            bt4.setLayoutData(gdConf);
                            gdConf = new GridData();
                            gdConf.grabExcessHorizontalSpace = true;
                            gdConf.horizontalAlignment = GridData.FILL;
                            Button bt5 = new Button(grp, SWT.PUSH);
                            bt5.setText(al.bundle.getString("info.txt138"));
                            bt5.setLayoutData(gdConf);
                            // The listeners capture hmParPlug, deviceObject and moduleInfoShell,
                            // so these must stay effectively final.
                            bt1.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    // The check runs on each click against the shared map. The
                                    // window opens if ocbIndex.1, ocbPortIndex.1 and
                                    // ocbAlarmIndex.1 are present at that moment, not when the
                                    // dialog was built. All four crossbar buttons use the same
                                    // check.
                                    if ((hmParPlug.get("ocbIndex.1") == null) || (hmParPlug.get("ocbPortIndex.1") == null) || (hmParPlug.get("ocbAlarmIndex.1") == null)) {
                                        MessageBox mb = new MessageBox(moduleInfoShell, SWT.ICON_ERROR);
                                        mb.setText(al.bundle.getString("info.txt125"));
                                        mb.setMessage(al.bundle.getString("info.txt139") + "\n" + al.bundle.getString("info.txt140"));
                                        mb.open();
                                    } else {
                                        new CrossbarDeviceInfoWindow().crossbarDeviceInfoWindow(moduleInfoShell, slotNoFin, hmParPlug);
                                    }
                                }
                            });
                            bt3.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    if ((hmParPlug.get("ocbIndex.1") == null) || (hmParPlug.get("ocbPortIndex.1") == null) || (hmParPlug.get("ocbAlarmIndex.1") == null)) {
                                        MessageBox mb = new MessageBox(moduleInfoShell, SWT.ICON_ERROR);
                                        mb.setText(al.bundle.getString("info.txt125"));
                                        mb.setMessage(al.bundle.getString("info.txt139") + "\n" + al.bundle.getString("info.txt140"));
                                        mb.open();
                                    } else {
                                        new CrossbarOperationModeSettingsWindow().crossbarOperationModeWindow(moduleInfoShell, slotNoFin, deviceObject, hmParPlug);
                                    }
                                }
                            });
                            bt4.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    if ((hmParPlug.get("ocbIndex.1") == null) || (hmParPlug.get("ocbPortIndex.1") == null) || (hmParPlug.get("ocbAlarmIndex.1") == null)) {
                                        MessageBox mb = new MessageBox(moduleInfoShell, SWT.ICON_ERROR);
                                        mb.setText(al.bundle.getString("info.txt125"));
                                        mb.setMessage(al.bundle.getString("info.txt139") + "\n" + al.bundle.getString("info.txt140"));
                                        mb.open();
                                    } else {
                                        new CrossbarAlarmSettingsWindow().crossbarAlarmSettingsWindow(moduleInfoShell, slotNoFin, deviceObject, hmParPlug);
                                    }
                                }
                            });
                            bt5.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    if ((hmParPlug.get("ocbIndex.1") == null) || (hmParPlug.get("ocbPortIndex.1") == null) || (hmParPlug.get("ocbAlarmIndex.1") == null)) {
                                        MessageBox mb = new MessageBox(moduleInfoShell, SWT.ICON_ERROR);
                                        mb.setText(al.bundle.getString("info.txt125"));
                                        mb.setMessage(al.bundle.getString("info.txt139") + "\n" + al.bundle.getString("info.txt140"));
                                        mb.open();
                                    } else {
                                        new CrossbarRetimerSettingsWindow().crossbarRetimerSettingsWindow(moduleInfoShell, slotNoFin, deviceObject, hmParPlug);
                                    }
                                }
                            });
                        } else if ((hmParPlug.get("artNo." + slot) != null) && (hmParPlug.get("artNo." + slot).startsWith("MS416195M")))
                        {
                            final GridLayout glDiagAction = new GridLayout();
                            glDiagAction.numColumns = 1;
                            glDiagAction.makeColumnsEqualWidth = true;
                            glDiagAction.marginHeight = 5;
                            glDiagAction.marginWidth = 5;
                            grp = new Group(moduleInfoShell, SWT.NONE);
                            grp.setLayoutData(gd);
                            grp.setText(al.bundle.getString("popup.dev.txt2"));
                            grp.setLayout(glDiagAction);
                            GridData gdConf = new GridData();
                            gdConf.grabExcessHorizontalSpace = true;
                            gdConf.horizontalAlignment = GridData.FILL;
                            Button bt1 = new Button(grp, SWT.PUSH);
                            bt1.setText(al.bundle.getString("main.menu.devConfig"));
                            bt1.setLayoutData(gdConf);
                            bt1.addSelectionListener(new SelectionAdapter() {
                                @Override
                                public void widgetSelected(SelectionEvent e) {
                                    new GeamSettingsWindow().settingsWindow(moduleInfoShell, slotNoFin, deviceObject, hmParPlug);
                                }
                            });
                            // Without GEAM channel data the configuration button stays visible but
                            // disabled.
                            if (hmParPlug.get("geamChannelIndex.1") == null) {
                                bt1.setEnabled(false);
                            }
                        }
                    }
                }
                //close button
                gd = new GridData();
                gd.grabExcessHorizontalSpace = true;
                gd.horizontalAlignment = GridData.FILL;
                // The close button gets its own group so it always stays below every data group.
                final GridLayout glDiagAction = new GridLayout();
                glDiagAction.numColumns = 1;
                glDiagAction.makeColumnsEqualWidth = false;
                glDiagAction.marginHeight = 5;
                glDiagAction.marginWidth = 5;
                grp = new Group(moduleInfoShell, SWT.NONE);
                grp.setLayoutData(gd);
                grp.setLayout(glDiagAction);
                GridData gdA = new GridData();
                gdA.horizontalAlignment = GridData.FILL;
                gdA.grabExcessHorizontalSpace = true;
                Button btClose = new Button(grp, SWT.PUSH);
                btClose.setText(al.bundle.getString("global.buttonClose"));
                btClose.addSelectionListener(new SelectionAdapter() {
                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        moduleInfoShell.close();
                    }
                });
                btClose.setLayoutData(gdA);
                // pack sizes the shell to all groups, so it must run after the last widget is
                // added.
                moduleInfoShell.pack();
                // open does not block. The loop below keeps dispatching events until the shell is
                // disposed, which close() on the shell brings about, so the method only returns
                // after the dialog is gone.
                moduleInfoShell.open();
                //wait until the module info window is closed
                while (!moduleInfoShell.isDisposed()) {
                    //check if some of task(s) are waiting for execution
                    if (!GuiDisplay.getDisplayInstance().readAndDispatch()) {
                        // sleep waits for the next event so the loop does not spin while the
                        // dialog is idle.
                        GuiDisplay.getDisplayInstance().sleep();
                    }
                }
            }
            //tdm logic
        } else {
            // Two columns place the two slot groups side by side. If one slot is skipped, the
            // other takes the first column.
            GridLayout gl = new GridLayout();
            gl.numColumns = 2;
            gl.makeColumnsEqualWidth = false;
            gl.marginHeight = 3;
            gl.marginWidth = 3;
            final Shell moduleInfoShell = new Shell(sShell, SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
            // The tdm view always covers slot and slot + 1 and reads hmParPlug without a null
            // check, so a map must be passed.
            moduleInfoShell.setText(al.bundle.getString("info.txt119") + " - slots: " + slot + " & " + (slot + 1));
            moduleInfoShell.setImage(sShell.getImage());
            moduleInfoShell.setLayout(gl);
            //slot loop
            for (int slNo = 0; slNo < 2; slNo++) {

                // Each slot is skipped when its article number is missing or "unknown". The dialog
                // still opens, holding only the close button if both slots are skipped.
                if ((hmParPlug.get("artNo." + (slot + slNo)) != null) && (!hmParPlug.get("artNo." + (slot + slNo)).equals("unknown"))) {

                    GridData shellGd = new GridData();
                    shellGd.grabExcessHorizontalSpace = true;
                    shellGd.horizontalAlignment = GridData.FILL;

                    GridLayout glMainGrp = new GridLayout();
                    glMainGrp.numColumns = 1;
                    glMainGrp.makeColumnsEqualWidth = false;

                    Group mainGrp = new Group(moduleInfoShell, SWT.NONE);
                    // slNo 0 is slot, shown as the upper one; slNo 1 is slot + 1, shown as the
                    // lower one.
                    mainGrp.setText(slNo == 0 ? "Upper Slot" : "Lower Slot");
                    mainGrp.setLayoutData(shellGd);
                    mainGrp.setLayout(glMainGrp);

                    //General info

                    GridLayout glGeneralInfo = new GridLayout();
                    glGeneralInfo.numColumns = 2;
                    glGeneralInfo.makeColumnsEqualWidth = false;
                    glGeneralInfo.marginHeight = 10;
                    glGeneralInfo.marginWidth = 10;
                    glGeneralInfo.horizontalSpacing = 25;
                    GridData gd = new GridData();
                    gd.grabExcessHorizontalSpace = true;
                    gd.horizontalAlignment = GridData.FILL;

                    Group grp = new Group(mainGrp, SWT.NONE);
                    grp.setText(al.bundle.getString("info.txt1"));
                    grp.setLayoutData(gd);

                    grp.setLayout(glGeneralInfo);

                    //general Infos                
                    String[] labels = {al.bundle.getString("ipReq.art"), al.bundle.getString("ipReq.ser"), al.bundle.getString("config.txt16")};
                    String[] keysGeneral = {"artNo.", "serNo.", "description."};
                    for (int i = 0; i < keysGeneral.length; i++) {

                        Label l = new Label(grp, SWT.NONE);
                        l.setText(labels[i]);
                        l.pack();
                        GridData gdGeneralInfo = new GridData();
                        gdGeneralInfo.horizontalAlignment = GridData.FILL;
                        l.setLayoutData(gdGeneralInfo);
                        l = new Label(grp, SWT.NONE);
                        if (hmParPlug.get(keysGeneral[i] + (slot + slNo)) != null) {
                            l.setText(hmParPlug.get(keysGeneral[i] + (slot + slNo)));

                        } else {
                            l.setText(al.bundle.getString("info.txt68"));
                        }
                        l.pack();
                        gdGeneralInfo = new GridData();
                        gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                        l.setLayoutData(gdGeneralInfo);
                    }

                    //port data

                    gd = new GridData();
                    gd.grabExcessHorizontalSpace = true;
                    gd.horizontalAlignment = GridData.FILL;
                    GridLayout glPortAddInfo = new GridLayout();
                    glPortAddInfo.numColumns = 2;
                    glPortAddInfo.makeColumnsEqualWidth = true;
                    grp = new Group(mainGrp, SWT.NONE);
                    grp.setLayoutData(gd);
                    grp.setLayout(glPortAddInfo);
                    grp.setText(al.bundle.getString("info.txt120"));
                    // count runs 1 to 3 together with i, so the captions Line, Local GBE1 and
                    // Local GBE2 belong to tpLink1, fbLink1 and tpLink2 in that order. Unlike the
                    // single slot view, every entry is shown, "-255" values included.
                    String[] keysPort = {"tpLink1.", "fbLink1.", "tpLink2."};

                    int count = 1;

                    for (int i = 0; i < 3; i++) {
                        String link = hmParPlug.get(keysPort[i] + (slot + slNo));

                        Label l = new Label(grp, SWT.NONE);
                        if (count == 1) {
                            l.setText("Line link:");
                        }
                        if (count == 2) {
                            l.setText("Local GBE1 link:");
                        }
                        if (count == 3) {
                            l.setText("Local GBE2 link:");
                        }
                        l.pack();
                        GridData gdGeneralInfo = new GridData();
                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                        gdGeneralInfo.horizontalAlignment = GridData.FILL;
                        l.setLayoutData(gdGeneralInfo);
                        l = new Label(grp, SWT.NONE);

                        // The null check only guards the colour; the raw value, null included,
                        // still goes to linkStatusResolver.
                        if (link != null) {
                            if (link.equals("0")) {
                                l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                            } else if (link.equals("1")) {
                                l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                            }
                        }
                        l.setText(SelvevioMibDataResolver.linkStatusResolver(link));
                        l.pack();
                        gdGeneralInfo = new GridData();
                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                        gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                        l.setLayoutData(gdGeneralInfo);

                        count++;
                    }

                    // Additional SFP data                    
                    if (hmParPlug.containsKey("extPortSlotId.1")) {
                        ArrayList<String> indexList = new ArrayList<String>();

                        for (int i = 1; i <= 112; i++) {
                            String slotId = hmParPlug.get("extPortSlotId." + i);
                            // Matches the SFP entries of whichever of the two slots is being
                            // built.
                            if ((slotId != null) && (slotId.equals("" + (slot + slNo)))) {
                                indexList.add("" + i);
                            }
                        }

                        //get sfps data
                        if (indexList.size() > 0) {
                            gd = new GridData();
                            gd.grabExcessHorizontalSpace = true;
                            gd.horizontalAlignment = GridData.FILL;
                            GridLayout glSfpInfo = new GridLayout();
                            glSfpInfo.numColumns = indexList.size() + 1;
                            glSfpInfo.makeColumnsEqualWidth = false;
                            glSfpInfo.marginHeight = 10;
                            glSfpInfo.marginWidth = 10;
                            glSfpInfo.horizontalSpacing = 15;
                            grp = new Group(mainGrp, SWT.NONE);
                            grp.setText("SFP " + al.bundle.getString("info.txt225"));
                            grp.setLayoutData(gd);
                            grp.setLayout(glSfpInfo);
                            String[] labelsSfp = new String[]{al.bundle.getString("info.txt69"), al.bundle.getString("ipReq.art"), al.bundle.getString("ipReq.ser"), al.bundle.getString("info.txt122"), al.bundle.getString("info.txt85"), "TX-" + al.bundle.getString("info.txt110") + " [dBm]:", "RX-" + al.bundle.getString("info.txt110") + " [dBm]:", al.bundle.getString("info.txt123"), al.bundle.getString("info.txt124")};
                            String[] keysSfp = new String[]{"extPortNumber.", "extPortArticleNumber.", "extPortSerialNumber.", "extPortWaveLength.", "extPortLaserCurrent.", "extPortTransmittedPower.", "extPortReceivedPower.", "extPortLaserTemperature.", "extPortModuleVoltage."};
                            for (int i = 0; i < labelsSfp.length; i++) {
                                GridData gdSfp = new GridData();
                                gdSfp.grabExcessHorizontalSpace = false;
                                gdSfp.horizontalAlignment = GridData.BEGINNING;
                                Label l = new Label(grp, SWT.NONE);
                                l.setText(labelsSfp[i]);
                                l.setLayoutData(gdSfp);
                                for (int j = 0; j < indexList.size(); j++) {
                                    gdSfp = new GridData();
                                    gdSfp.grabExcessHorizontalSpace = false;
                                    gdSfp.horizontalAlignment = GridData.BEGINNING;
                                    l = new Label(grp, SWT.NONE);
                                    if (hmParPlug.get(keysSfp[i] + indexList.get(j)) != null) {
                                        if (hmParPlug.get(keysSfp[i] + indexList.get(j)).equals("-255")) {
                                            l.setText(al.bundle.getString("info.txt67"));
                                        } else {
                                            l.setText(hmParPlug.get(keysSfp[i] + indexList.get(j)));
                                        }
                                    }
                                    l.setLayoutData(gdSfp);
                                }
                            }
                        }
                    }
                    //diagnosis data
                    gd = new GridData();
                    gd.grabExcessHorizontalSpace = true;
                    gd.horizontalAlignment = GridData.FILL;
                    GridLayout glDiagInfo = new GridLayout();
                    glDiagInfo.numColumns = 2;
                    glDiagInfo.makeColumnsEqualWidth = true;
                    grp = new Group(mainGrp, SWT.NONE);
                    grp.setText(al.bundle.getString("info.txt134"));
                    grp.setLayoutData(gd);
                    grp.setLayout(glGeneralInfo);
                    String[] labelsDiag = {al.bundle.getString("info.txt40"), al.bundle.getString("global.status")};
                    String[] keysDiag = {"moduleTemp.", "moduleAlarm."};
                    for (int i = 0; i < keysDiag.length; i++) {
                        Label l = new Label(grp, SWT.NONE);
                        l.setText(labelsDiag[i]);
                        l.pack();
                        GridData gdGeneralInfo = new GridData();
                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                        gdGeneralInfo.horizontalAlignment = GridData.FILL;
                        l.setLayoutData(gdGeneralInfo);
                        l = new Label(grp, SWT.NONE);
                        if (hmParPlug.get(keysDiag[i] + (slot + slNo)) != null) {
                            //alarm status
                            if (i == 1) {
                                String str = SelvevioMibDataResolver.alarmResolver(hmParPlug.get(keysDiag[i] + (slot + slNo)));
                                if (hmParPlug.get(keysDiag[i] + (slot + slNo)).equals("0")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN));
                                } else if (hmParPlug.get(keysDiag[i] + (slot + slNo)).equals("1")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_RED));
                                } else if (hmParPlug.get(keysDiag[i] + (slot + slNo)).equals("2")) {
                                    l.setForeground(sShell.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW));
                                }
                                l.setText(str);
                            } else {
                                l.setText(hmParPlug.get(keysDiag[i] + (slot + slNo)));
                            }
                        } else {
                            l.setText(al.bundle.getString("info.txt68"));
                        }
                        l.pack();
                        gdGeneralInfo = new GridData();
                        gdGeneralInfo.grabExcessHorizontalSpace = true;
                        gdGeneralInfo.horizontalAlignment = GridData.BEGINNING;
                        l.setLayoutData(gdGeneralInfo);
                    }
                }
            }
            //close button
            GridData gd = new GridData();
            gd.grabExcessHorizontalSpace = true;
            gd.horizontalAlignment = GridData.FILL;
            // Spans both columns so the close button sits under both slot groups.
            gd.horizontalSpan = 2;

            final GridLayout glDiagAction = new GridLayout();
            glDiagAction.numColumns = 1;
            glDiagAction.makeColumnsEqualWidth = false;
            glDiagAction.marginHeight = 5;
            glDiagAction.marginWidth = 5;

            Group grp = new Group(moduleInfoShell, SWT.NONE);

            grp.setLayoutData(gd);
            grp.setLayout(glDiagAction);
            GridData gdA = new GridData();
            gdA.horizontalAlignment = GridData.FILL;
            gdA.grabExcessHorizontalSpace = true;
            Button btClose = new Button(grp, SWT.PUSH);
            btClose.setText(al.bundle.getString("global.buttonClose"));
            btClose.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    moduleInfoShell.close();
                }
            });
            btClose.setLayoutData(gdA);
            moduleInfoShell.pack();
            moduleInfoShell.open();
            //wait until the module info window is closed
            while (!moduleInfoShell.isDisposed()) {
                //check if some of task(s) are waiting for execution
                if (!GuiDisplay.getDisplayInstance().readAndDispatch()) {
                    GuiDisplay.getDisplayInstance().sleep();
                }
            }
        }
    }
	
	
	/**
	* Method to display module port description window
	* @param sShell	--> parent shell
	* @param device	--> device object
	* @param slotNo	--> module slot number to be displayed
	* @param tdm 	--> true - this is TDM module
	* @param tdmModules 	--> upper slot==1, lower slot==2, upper+lower slot ==3
	*/
	protected void displayModulePortDescription(Shell sShell,DeviceObject device,int slotNo,boolean tdm,int tdmModules)
	{
		// These final copies let the anonymous Apply listener capture the device and slot.
		final DeviceObject deviceTmp=device;
		final int slotNoTmp=slotNo;
		// Both branches need this map and an artNo entry for the slot, and only the non-TDM branch
		// also rejects "unknown".
		HashMap<String,String> deviceData=device.getDeviceHashMapDataSNMP();
		//check if there was management communication
		//non TDM modules
		if(deviceData!=null && deviceData.get("artNo."+slotNo)!=null && !deviceData.get("artNo."+slotNo).equals("unknown") && tdm==false) 
		{
			//get number of ports of module to be displayed
			String[] keysPort={"tpPort1.","fbPort1.","tpPort2.","fbPort2."};
			String[] keysLink={"tpLink1.","fbLink1.","tpLink2.","fbLink2."};
			int portCounter=0;
			for(int i=0;i<keysPort.length;i++)
			{
				// A port counts only if both its link and port entries exist and neither is
				// "-255".
				if(deviceData.get(keysLink[i]+slotNo)==null || deviceData.get(keysLink[i]+slotNo).equals("-255"))
				{
					continue;
				}
				if(deviceData.get(keysPort[i]+slotNo)==null || deviceData.get(keysPort[i]+slotNo).equals("-255"))
				{
					continue;
				}
				portCounter++;
			}
			//module MS416195 always has 6 descriptions
			if(deviceData.get("artNo."+slotNo).indexOf("MS416195")!=-1)
			{
				portCounter=6;
			}
			// With no counted port, no window opens and the method returns without feedback.
			if(portCounter>0)
			{
				//display description window
				final Shell shellDesc=new Shell(sShell,SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
				// The window's left edge sits 150 px left of the parent's centre, e.g. a parent at
				// x 100 and 800 px wide gives 350, and it is placed 50 px from the top.
				shellDesc.setLocation((sShell.getLocation()).x+(sShell.getSize().x)/2-150, 50);
				shellDesc.setText(al.bundle.getString("info.txt72")+" - slot: "+slotNo);
				shellDesc.setImage(sShell.getImage());			
				GridLayout shellLaout=new GridLayout();
				shellLaout.numColumns=2;
				shellLaout.makeColumnsEqualWidth=true;
				shellLaout.marginHeight=5;
				shellLaout.marginWidth=5;
				shellDesc.setLayout(shellLaout);
				GridData gd=new GridData();
				gd.grabExcessHorizontalSpace=true;
				gd.horizontalAlignment=GridData.FILL;
				gd.grabExcessVerticalSpace=true;
				gd.verticalAlignment=GridData.FILL;
				gd.horizontalSpan=2;
				Group grp=new Group(shellDesc,0);
				grp.setText(al.bundle.getString("info.txt72"));
				grp.setLayoutData(gd);
				GridLayout grpLayout=new GridLayout();
				grpLayout.numColumns=1;
				grpLayout.makeColumnsEqualWidth=true;
				grpLayout.marginHeight=5;
				grpLayout.marginWidth=5;
				grp.setLayout(grpLayout);
				// Field i maps to description key "s<slot>p<i>", e.g. slot 3, field 2 gives
				// "s3p2".
				final Text []textTab=new Text[portCounter];
				//get device port description load hash map
				HashMap<String,String> portDesc=device.getDevicePortDescHashMapDataSNMP();			
				for(int i=1;i<=portCounter;i++)
				{
					GridData grpGd=new GridData();
					grpGd.grabExcessHorizontalSpace=true;
					grpGd.horizontalAlignment=GridData.FILL;
					grpGd.grabExcessVerticalSpace=false;
					grpGd.verticalAlignment=GridData.FILL;
					Label l=new Label(grp,0);
					l.setText(al.bundle.getString("info.txt72")+" "+i);
					l.setLayoutData(grpGd);
					grpGd=new GridData();
					grpGd.widthHint=250;
					grpGd.heightHint=50;
					textTab[i-1]=new Text(grp,SWT.MULTI | SWT.BORDER);
					textTab[i-1].setTextLimit(150);
					textTab[i-1].setLayoutData(grpGd);
					//check rights
					boolean boolTmp=false;
					// In client mode, edit rights come from the login manager, and otherwise from
					// the admin login status.
					if(al.nmpClientMode==true)
					{
						boolTmp=ClientLoginManager.getInstance().getDeviceListEditRights();
					}
					else
					{
						boolTmp=al.getAdminLoggedStatus();
					}
					textTab[i-1].setEnabled(boolTmp);
					//display current value
					if(portDesc!=null && portDesc.get("s"+slotNo+"p"+i)!=null) //get description form loaded map
					{
						textTab[i-1].setText(portDesc.get("s"+slotNo+"p"+i));
					}
				}
				gd=new GridData();
				gd.grabExcessHorizontalSpace=true;
				gd.horizontalAlignment=GridData.FILL;
				gd.grabExcessVerticalSpace=false;
				gd.verticalAlignment=GridData.FILL;
				Button btApply=new Button(shellDesc,SWT.PUSH);
				btApply.setText(al.bundle.getString("global.buttonApply"));
				btApply.setLayoutData(gd);
				btApply.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						//check rights
						boolean doIt=false;
						if(al.nmpClientMode==true)
						{
							// Rights are read again at click time, and in client mode the device
							// list must also be unlocked. The enabled state set when the window
							// opened does not cover the lock.
							doIt=ClientLoginManager.getInstance().getDeviceListEditRights()==true?
									!DevicesList.getDevicesListInstance().isDeviceListLocked():false;
						}
						else
						{
							doIt=al.getAdminLoggedStatus();
						}
						if(doIt==false)
						{
							String message="";
							// The warning text differs for users who hold device-list edit rights
							// and those who do not.
							if(ClientLoginManager.getInstance().getDeviceListEditRights()==true)
							{
								message=al.bundle.getString("info.txt1149");
							}
							else
							{
								message=al.bundle.getString("info.txt1148");
							}
							MsgBox.displayBox(shellDesc,(SWT.ICON_WARNING | SWT.OK),al.bundle.getString("info.txt1150"),message);
							return;
						}
						//apply changes
						//get description form loaded map,import the current values
						HashMap<String,String> portDesc=null;
						// If the device has no map, a new one is created. Otherwise the existing
						// map is changed in place and then set back.
						if(deviceTmp.getDevicePortDescHashMapDataSNMP()==null)
						{
							portDesc=new HashMap<String,String>();
						}
						else
						{
							portDesc=deviceTmp.getDevicePortDescHashMapDataSNMP();
						}
						//update the map with values from text fields
						for(int i=1;i<=textTab.length;i++)
						{
							// Text made only of spaces counts as empty and removes the key. Any
							// other text is stored as typed, spaces included.
							if(!textTab[i-1].getText().replaceAll(" ","").equals(""))
							{
								portDesc.put("s"+slotNoTmp+"p"+i,textTab[i-1].getText());
							}
							else
							{
								// Only this slot's keys are touched, so descriptions of other
								// slots survive.
								if(portDesc.containsKey("s"+slotNoTmp+"p"+i))
								{
									portDesc.remove("s"+slotNoTmp+"p"+i);
								}
							}
						}
						//set new map
						deviceTmp.setDevicePortDescHashMapDataSNMP(portDesc);
						//close shell
						shellDesc.close();
					}
				});
				//check rights and set button enabled or disabled
				boolean boolTmp=false;
				if(al.nmpClientMode==true)
				{
					boolTmp=ClientLoginManager.getInstance().getDeviceListEditRights();
				}
				else
				{
					boolTmp=al.getAdminLoggedStatus();
				}
				btApply.setEnabled(boolTmp);
				gd=new GridData();
				gd.grabExcessHorizontalSpace=true;
				gd.horizontalAlignment=GridData.FILL;
				gd.grabExcessVerticalSpace=false;
				gd.verticalAlignment=GridData.FILL;
				Button btClose=new Button(shellDesc,SWT.PUSH);
				btClose.setText(al.bundle.getString("global.buttonClose"));
				btClose.setLayoutData(gd);
				btClose.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						shellDesc.close();
					}
				});
			//display shell
			shellDesc.pack();
			shellDesc.open();
			//run event loop until the shell is closed
			while(!shellDesc.isDisposed()){
				if(!GuiDisplay.getDisplayInstance().readAndDispatch()){
				GuiDisplay.getDisplayInstance().sleep();
				}
			}
			}
		}
		//tdm modules
		if(deviceData!=null && deviceData.get("artNo."+slotNo)!=null && tdm==true) 
		{
			//display description window
			final Shell shellDesc=new Shell(sShell,SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
			shellDesc.setLocation((sShell.getLocation()).x+(sShell.getSize().x)/2-150, 50);
			shellDesc.setText(al.bundle.getString("info.txt72")+" - slot: "+slotNo);
			shellDesc.setImage(sShell.getImage());			
			GridLayout shellLaout=new GridLayout();
			shellLaout.numColumns=2;
			shellLaout.makeColumnsEqualWidth=true;
			shellLaout.marginHeight=5;
			shellLaout.marginWidth=5;
			shellDesc.setLayout(shellLaout);
			GridData gd=new GridData();
			gd.grabExcessHorizontalSpace=true;
			gd.horizontalAlignment=GridData.FILL;
			gd.grabExcessVerticalSpace=true;
			gd.verticalAlignment=GridData.FILL;
			gd.horizontalSpan=2;
			Group grp=new Group(shellDesc,0);
			grp.setText(al.bundle.getString("info.txt72"));
			grp.setLayoutData(gd);
			GridLayout grpLayout=new GridLayout();
			grpLayout.numColumns=1;
			grpLayout.makeColumnsEqualWidth=true;
			grpLayout.marginHeight=5;
			grpLayout.marginWidth=5;
			grp.setLayout(grpLayout);
			// A TDM window always has six fields: 1 to 3 belong to the upper slot and 4 to 6 to
			// the lower slot.
			final Text []textTab=new Text[6];
			//get device port description load hash map
			HashMap<String,String> portDesc=device.getDevicePortDescHashMapDataSNMP();
			//display description texts and view
			for(int i=1;i<=6;i++)
			{
				GridData grpGd=new GridData();
				grpGd.grabExcessHorizontalSpace=true;
				grpGd.horizontalAlignment=GridData.FILL;
				grpGd.grabExcessVerticalSpace=false;
				grpGd.verticalAlignment=GridData.FILL;
				Label l=new Label(grp,0);
				if(i==1 || i==2 || i==3)
				{
					l.setText(al.bundle.getString("info.txt72")+" "+i+" (Upper slot)");
				}
				else
				{
					l.setText(al.bundle.getString("info.txt72")+" "+i+" (Lower slot)");
				}
				l.setLayoutData(grpGd);
				grpGd=new GridData();
				grpGd.widthHint=250;
				grpGd.heightHint=50;
				textTab[i-1]=new Text(grp,SWT.MULTI | SWT.BORDER);
				textTab[i-1].setTextLimit(150);
				textTab[i-1].setLayoutData(grpGd);
				//check rights
				boolean boolTmp=false;
				// With 1, only the upper fields follow the edit rights. With 2, only the lower
				// ones do. Any other value, 3 included, enables all six.
				if(tdmModules==1) //upper slot
				{
					if(i<=3) //upper slot descriptions
					{
						if(al.nmpClientMode==true)
						{
							boolTmp=ClientLoginManager.getInstance().getDeviceListEditRights();
						}
						else
						{
							boolTmp=al.getAdminLoggedStatus();
						}
						textTab[i-1].setEnabled(boolTmp);
					}
					else //lower slot descriptions
					{
						textTab[i-1].setEnabled(false);
					}
				}
				else if(tdmModules==2) //lower slot
				{
					if(i<=3) //upper slot descriptions
					{
						textTab[i-1].setEnabled(false);
					}
					else //lower slot descriptions
					{
						if(al.nmpClientMode==true)
						{
							boolTmp=ClientLoginManager.getInstance().getDeviceListEditRights();
						}
						else
						{
							boolTmp=al.getAdminLoggedStatus();
						}
						textTab[i-1].setEnabled(boolTmp);
					}
				}
				else //upper and lower slot
				{
					textTab[i-1].setEnabled(true);
				}
				//display current value
				if(portDesc!=null && portDesc.get("s"+slotNo+"p"+i)!=null) //get description form loaded map
				{
					textTab[i-1].setText(portDesc.get("s"+slotNo+"p"+i));
				}
			}
			gd=new GridData();
			gd.grabExcessHorizontalSpace=true;
			gd.horizontalAlignment=GridData.FILL;
			gd.grabExcessVerticalSpace=false;
			gd.verticalAlignment=GridData.FILL;
			Button btApply=new Button(shellDesc,SWT.PUSH);
			btApply.setText(al.bundle.getString("global.buttonApply"));
			btApply.setLayoutData(gd);
			btApply.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					//check rights
					boolean doIt=false;
					if(al.nmpClientMode==true)
					{
						doIt=ClientLoginManager.getInstance().getDeviceListEditRights()==true?
								!DevicesList.getDevicesListInstance().isDeviceListLocked():false;
					}
					else
					{
						doIt=al.getAdminLoggedStatus();
					}
					if(doIt==false)
					{
						String message="";
						if(ClientLoginManager.getInstance().getDeviceListEditRights()==true)
						{
							message=al.bundle.getString("info.txt1149");
						}
						else
						{
							message=al.bundle.getString("info.txt1148");
						}
						MsgBox.displayBox(shellDesc,(SWT.ICON_WARNING | SWT.OK),al.bundle.getString("info.txt1150"),message);
						return;
					}
					//apply changes
					//get description form loaded map,import the current values
					HashMap<String,String> portDesc=null;
					if(deviceTmp.getDevicePortDescHashMapDataSNMP()==null)
					{
						portDesc=new HashMap<String,String>();
					}
					else
					{
						portDesc=deviceTmp.getDevicePortDescHashMapDataSNMP();
					}
					//update the map with values from text fields
					for(int i=1;i<=textTab.length;i++)
					{
						if(!textTab[i-1].getText().replaceAll(" ","").equals(""))
						{
							portDesc.put("s"+slotNoTmp+"p"+i,textTab[i-1].getText());
						}
						else
						{
							if(portDesc.containsKey("s"+slotNoTmp+"p"+i))
							{
								portDesc.remove("s"+slotNoTmp+"p"+i);
							}
						}
					}
					//set new map
					deviceTmp.setDevicePortDescHashMapDataSNMP(portDesc);
					//close shell
					shellDesc.close();
				}
			});
			//check rights and set button enabled or disabled
			boolean boolTmp=false;
			if(al.nmpClientMode==true)
			{
				boolTmp=ClientLoginManager.getInstance().getDeviceListEditRights();
			}
			else
			{
				boolTmp=al.getAdminLoggedStatus();
			}
			btApply.setEnabled(boolTmp);
			gd=new GridData();
			gd.grabExcessHorizontalSpace=true;
			gd.horizontalAlignment=GridData.FILL;
			gd.grabExcessVerticalSpace=false;
			gd.verticalAlignment=GridData.FILL;
			Button btClose=new Button(shellDesc,SWT.PUSH);
			btClose.setText(al.bundle.getString("global.buttonClose"));
			btClose.setLayoutData(gd);
			btClose.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					shellDesc.close();
				}
			});
		//display shell
		shellDesc.pack();
		shellDesc.open();
		//run event loop until the shell is closed
		while(!shellDesc.isDisposed()){
			if(!GuiDisplay.getDisplayInstance().readAndDispatch()){
			GuiDisplay.getDisplayInstance().sleep();
			}
		}
			
		}
	}
	
	
	
	/**
	* Method to rotate image 
	* @param srcData	--> image source
	* @param direction	--> rotation direction (SWT.DOWN or SWT.LEFT or SWT.RIGHT)
	* @return	--> rotated image 
	*/
	public ImageData rotate(ImageData srcData, int direction) {
	    // Bytes per pixel come from integer division of the line stride by the width, e.g. a 10 px
	    // wide image with 30 bytes per line gives 3.
	    int bytesPerPixel = srcData.bytesPerLine / srcData.width;
	    // A quarter turn makes destination rows as long as the source is high. For a 10x4 image at
	    // 3 bytes per pixel, DOWN gives 30 bytes per line and LEFT or RIGHT give 12.
	    int destBytesPerLine = (direction == SWT.DOWN) ? srcData.width * bytesPerPixel : srcData.height * bytesPerPixel;
	    byte[] newData = new byte[srcData.data.length];
	    // Width and height are set only inside the switch, so a direction other than the three
	    // listed leaves both 0.
	    int width = 0, height = 0;
	    for (int srcY = 0; srcY < srcData.height; srcY++) {
	        for (int srcX = 0; srcX < srcData.width; srcX++) {
	            int destX = 0, destY = 0, destIndex = 0, srcIndex = 0;
	            switch (direction) {
	                case SWT.DOWN:
	                    // This is a half turn: in a 10x4 image, pixel (0,0) lands at (9,3).
	                    destX = srcData.width - srcX - 1;
	                    destY = srcData.height - srcY - 1;
	                    width = srcData.width;
	                    height = srcData.height;
	                    break;
	                case SWT.LEFT:
	                    // Source column x becomes destination row width-1-x: in a 10x4 image,
	                    // pixel (0,0) lands at (0,9) of the 4x10 result.
	                    destX = srcY;
	                    destY = srcData.width - srcX - 1;
	                    width = srcData.height;
	                    height = srcData.width;
	                    break;
	                case SWT.RIGHT:
	                    // Source row y becomes destination column height-1-y: in a 10x4 image,
	                    // pixel (0,0) lands at (3,0) of the 4x10 result.
	                    destX = srcData.height - srcY - 1;
	                    destY = srcX;
	                    width = srcData.height;
	                    height = srcData.width;
	                    break;
	            }
	            // For example, RIGHT with destY 2, destX 3 and 12 bytes per line at 3 bytes per
	            // pixel gives 2*12+3*3 = 33.
	            destIndex = (destY * destBytesPerLine) + (destX * bytesPerPixel);
	            srcIndex = (srcY * srcData.bytesPerLine) + (srcX * bytesPerPixel);
	            System.arraycopy(srcData.data, srcIndex, newData, destIndex, bytesPerPixel);
	        }
	    }
		//	return the new image data
		return new ImageData(width, height, srcData.depth, srcData.palette, destBytesPerLine, newData);
	}
    
    public void displayApplicationSettingsWindow(Shell parentShell, int selectTab) {
        if (al.nmpClientMode && ClientCommands.getClientCommands().connectionStatus) {
            int client_rights = ClientLoginManager.getInstance().getRights();
            if (client_rights == 0 || client_rights == 7) {
                Properties serverProperties = ClientCommands.getClientCommands().getRemoteConfiguration().getServerProperties(false, false);
                al.importServerDefaultNewDeviceSettings(serverProperties);
            }
        }
        final Shell shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
        shell.setImage(parentShell.getImage());
        shell.setText(al.bundle.getString("main.menu.appSett"));
        shell.setLocation((parentShell.getLocation().x + parentShell.getSize().x / 2) - 300, 10);
        GridLayout gl = new GridLayout();
        gl.marginHeight = 5;
        gl.marginWidth = 5;
        gl.makeColumnsEqualWidth = true;
        gl.numColumns = 1;
        shell.setLayout(gl);
        GridData gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        gd.horizontalAlignment = SWT.FILL;
        gd.verticalAlignment = SWT.FILL;
        CTabFolder folder = new CTabFolder(shell, SWT.NONE);
        folder.setSimple(false);
        folder.setLayoutData(gd);
        final Text[] txtAdminPass = new Text[1];
        final Text[] txtAdminPassRe = new Text[1];
        final Text[] txtUserPass = new Text[1];
        final Text[] txtUserPassRe = new Text[1];
        if (!al.nmpClientMode) {
            //
            // Global security settings panel
            //
            CTabItem item = new CTabItem(folder, SWT.NONE);
            item.setText(al.bundle.getString("config.txt1"));
            Composite composite = new Composite(folder, SWT.NONE);
            item.setControl(composite);
            GridLayout cGl = new GridLayout();
            cGl.numColumns = 1;
            composite.setLayout(cGl);
            GridData cGd = new GridData();
            cGd.grabExcessHorizontalSpace = true;
            cGd.grabExcessVerticalSpace = true;
            cGd.horizontalAlignment = GridData.CENTER;
            cGd.verticalAlignment = GridData.CENTER;
            Group secGroup = new Group(composite, SWT.NONE);
            secGroup.setLayoutData(cGd);
            GridLayout secGl = new GridLayout();
            secGl.numColumns = 2;
            secGl.marginHeight = 5;
            secGl.marginWidth = 5;
            secGl.horizontalSpacing = 10;
            secGl.verticalSpacing = 15;
            secGroup.setLayout(secGl);
            GridData secGd = new GridData();
            Label l = new Label(secGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt2") + ":");
            l.setLayoutData(secGd);
            secGd = new GridData();
            secGd.widthHint = 150;
            secGd.horizontalAlignment = SWT.FILL;
            txtAdminPass[0] = new Text(secGroup, SWT.NONE | SWT.BORDER);
            txtAdminPass[0].setEchoChar('*');
            txtAdminPass[0].addMouseListener(new MouseListener() {
                @Override
                public void mouseUp(MouseEvent e) {
                }
                
                @Override
                public void mouseDown(MouseEvent e) {
                }
                
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    if (al.nmpClientMode) {
                        if (ClientLoginManager.getInstance().getRights() >= 2) {
                            return;
                        }
                    } else {
                        if (!al.getAdminLoggedStatus()) return;
                    }
                    if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                    else ((Text) e.widget).setEchoChar('*');
                }
            });
            txtAdminPass[0].setText(al.getApplicationConfigData().get("admPass"));
            txtAdminPass[0].setLayoutData(secGd);
            secGd = new GridData();
            l = new Label(secGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt3") + ":");
            l.setLayoutData(secGd);
            secGd = new GridData();
            secGd.widthHint = 150;
            secGd.horizontalAlignment = SWT.FILL;
            txtAdminPassRe[0] = new Text(secGroup, SWT.NONE | SWT.BORDER);
            txtAdminPassRe[0].setEchoChar('*');
            txtAdminPassRe[0].addMouseListener(new MouseListener() {
                @Override
                public void mouseUp(MouseEvent e) {
                }
                
                @Override
                public void mouseDown(MouseEvent e) {
                }
                
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    if (al.nmpClientMode) {
                        if (ClientLoginManager.getInstance().getRights() >= 2) {
                            return;
                        }
                    } else {
                        if (!al.getAdminLoggedStatus()) return;
                    }
                    if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                    else ((Text) e.widget).setEchoChar('*');
                }
            });
            txtAdminPassRe[0].setText(al.getApplicationConfigData().get("admPass"));
            txtAdminPassRe[0].setLayoutData(secGd);
            secGd = new GridData();
            l = new Label(secGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt4") + ":");
            l.setLayoutData(secGd);
            secGd = new GridData();
            secGd.widthHint = 150;
            secGd.horizontalAlignment = SWT.FILL;
            txtUserPass[0] = new Text(secGroup, SWT.NONE | SWT.BORDER);
            txtUserPass[0].setEchoChar('*');
            txtUserPass[0].addMouseListener(new MouseListener() {
                @Override
                public void mouseUp(MouseEvent e) {
                }
                
                @Override
                public void mouseDown(MouseEvent e) {
                }
                
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    if (al.nmpClientMode) {
                        if (ClientLoginManager.getInstance().getRights() >= 2) {
                            return;
                        }
                    } else {
                        if (!al.getAdminLoggedStatus()) return;
                    }
                    if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                    else ((Text) e.widget).setEchoChar('*');
                }
            });
            txtUserPass[0].setText(al.getApplicationConfigData().get("usrPass"));
            txtUserPass[0].setLayoutData(secGd);
            secGd = new GridData();
            l = new Label(secGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt5") + ":");
            l.setLayoutData(secGd);
            secGd = new GridData();
            secGd.widthHint = 150;
            secGd.horizontalAlignment = SWT.FILL;
            txtUserPassRe[0] = new Text(secGroup, SWT.NONE | SWT.BORDER);
            txtUserPassRe[0].setEchoChar('*');
            txtUserPassRe[0].addMouseListener(new MouseListener() {
                @Override
                public void mouseUp(MouseEvent e) {
                }
                
                @Override
                public void mouseDown(MouseEvent e) {
                }
                
                @Override
                public void mouseDoubleClick(MouseEvent e) {
                    if (al.nmpClientMode) {
                        if (ClientLoginManager.getInstance().getRights() >= 2) {
                            return;
                        }
                    } else {
                        if (!al.getAdminLoggedStatus()) return;
                    }
                    if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                    else ((Text) e.widget).setEchoChar('*');
                }
            });
            txtUserPassRe[0].setText(al.getApplicationConfigData().get("usrPass"));
            txtUserPassRe[0].setLayoutData(secGd);
            secGroup.pack();
        }
        //
        // Global device defaults panel
        //
        CTabItem item = new CTabItem(folder, SWT.NONE);
        item.setText(al.bundle.getString("config.txt6"));
        ScrolledComposite sc = new ScrolledComposite(folder, SWT.H_SCROLL | SWT.V_SCROLL);
        item.setControl(sc);
        Composite composite = new Composite(sc, SWT.NONE);
        GridLayout cGl = new GridLayout();
        cGl.numColumns = 1;
        composite.setLayout(cGl);
        GridData cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = GridData.CENTER;
        Group devGroup = new Group(composite, SWT.NONE);
        devGroup.setLayoutData(cGd);
        devGroup.setText(al.bundle.getString("main.menu.allDev.auth"));
        GridLayout devGl = new GridLayout();
        devGl.numColumns = 2;
        devGl.makeColumnsEqualWidth = false;
        devGl.marginHeight = 5;
        devGl.marginWidth = 5;
        devGl.horizontalSpacing = 30;
        devGroup.setLayout(devGl);
        //
        // SNMPv3
        //
        Label infoSeparator = new Label(devGroup, SWT.NONE);
        infoSeparator.setText("SNMPv3");
        infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        infoSeparator.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        infoSeparator = new Label(devGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        infoSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        //
        // usm user
        GridData devGd = new GridData();
        Label l = new Label(devGroup, SWT.NONE);
        l.setText("USM " + al.bundle.getString("info.txt788"));
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtUsmUser = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtUsmUser.setText(al.getApplicationConfigData().get("defSnmpUsmUser"));
        txtUsmUser.setLayoutData(devGd);
        // authentication
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt927"));
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        final Combo cbAuthAlg = new Combo(devGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        cbAuthAlg.add("NoAuth");
        cbAuthAlg.add("MD5");
        cbAuthAlg.add("SHA");
        cbAuthAlg.setLayoutData(devGd);
        if (cbAuthAlg.indexOf(al.getApplicationConfigData().get("defSnmpAuthAlg")) != -1) {
            cbAuthAlg.select(cbAuthAlg.indexOf(al.getApplicationConfigData().get("defSnmpAuthAlg")));
        } else {
            cbAuthAlg.select(0);
        }
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt928"));
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtAuthPass = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtAuthPass.setEchoChar('*');
        txtAuthPass.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if (al.nmpClientMode) {
                    if (ClientLoginManager.getInstance().getRights() >= 2) {
                        return;
                    }
                } else {
                    if (!al.getAdminLoggedStatus()) return;
                }
                if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                else ((Text) e.widget).setEchoChar('*');
            }
        });
        txtAuthPass.setText(al.getApplicationConfigData().get("defSnmpAuthPass"));
        txtAuthPass.setLayoutData(devGd);
        // privacy
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt929"));
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        final Combo cbPrivAlg = new Combo(devGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        cbPrivAlg.add("NoPriv");
        cbPrivAlg.add("DES");
        cbPrivAlg.add("AES");
        cbPrivAlg.add("AES192");
        cbPrivAlg.add("AES256");
        cbPrivAlg.add("3DES");
        if (cbPrivAlg.indexOf(al.getApplicationConfigData().get("defSnmpPrivAlg")) != -1) {
            cbPrivAlg.select(cbPrivAlg.indexOf(al.getApplicationConfigData().get("defSnmpPrivAlg")));
        } else {
            cbPrivAlg.select(0);
        }
        cbPrivAlg.setLayoutData(devGd);
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt930"));
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtPrivPass = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtPrivPass.setEchoChar('*');
        txtPrivPass.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if (al.nmpClientMode) {
                    if (ClientLoginManager.getInstance().getRights() >= 2) {
                        return;
                    }
                } else {
                    if (!al.getAdminLoggedStatus()) return;
                }
                if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                else ((Text) e.widget).setEchoChar('*');
            }
        });
        txtPrivPass.setText(al.getApplicationConfigData().get("defSnmpPrivPass"));
        txtPrivPass.setLayoutData(devGd);
        cbAuthAlg.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (cbAuthAlg.getSelectionIndex() == 0) {
                    txtAuthPass.setText("");
                    txtAuthPass.setEnabled(false);
                    cbPrivAlg.select(0);
                    cbPrivAlg.setEnabled(false);
                    txtPrivPass.setText("");
                    txtPrivPass.setEnabled(false);
                } else {
                    txtAuthPass.setEnabled(true);
                    cbPrivAlg.setEnabled(true);
                }
            }
        });
        cbPrivAlg.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (cbPrivAlg.getSelectionIndex() == 0) {
                    txtPrivPass.setText("");
                    txtPrivPass.setEnabled(false);
                } else {
                    txtPrivPass.setEnabled(true);
                }
            }
        });
        cbAuthAlg.notifyListeners(SWT.Selection, null);
        cbPrivAlg.notifyListeners(SWT.Selection, null);
        // context
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt931"));
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtContext = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtContext.setText(al.getApplicationConfigData().get("defSnmpContext"));
        txtContext.setLayoutData(devGd);
        //
        // SNMPv1 / SNMPv2c
        //
        infoSeparator = new Label(devGroup, SWT.NONE);
        infoSeparator.setText("SNMPv1 / SNMPv2c");
        infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        infoSeparator.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        infoSeparator = new Label(devGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        infoSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        // read community
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("global.default") + " " + al.bundle.getString("snmp.get") + ":");
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtGetComm = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtGetComm.setText(al.getApplicationConfigData().get("defSnmpGet"));
        txtGetComm.setLayoutData(devGd);
        // write community
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("global.default") + " " + al.bundle.getString("snmp.set") + ":");
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtSetComm = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtSetComm.setEchoChar('*');
        txtSetComm.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if (al.nmpClientMode) {
                    if (ClientLoginManager.getInstance().getRights() >= 2) {
                        return;
                    }
                } else {
                    if (!al.getAdminLoggedStatus()) return;
                }
                if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                else ((Text) e.widget).setEchoChar('*');
            }
        });
        txtSetComm.setText(al.getApplicationConfigData().get("defSnmpSet"));
        txtSetComm.setLayoutData(devGd);
        //
        // FTP
        //
        infoSeparator = new Label(devGroup, SWT.NONE);
        infoSeparator.setText("FTP (Access Management Module: MS416020-B)");
        infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        infoSeparator.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        infoSeparator = new Label(devGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        infoSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        // ftp login
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("ftp.login.def") + ":");
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtFtpLog = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtFtpLog.setText(al.getApplicationConfigData().get("defFtpLog"));
        txtFtpLog.setLayoutData(devGd);
        // ftp pass
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("ftp.pass.def") + ":");
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.widthHint = 150;
        devGd.horizontalAlignment = SWT.FILL;
        final Text txtFtpPass = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtFtpPass.setEchoChar('*');
        txtFtpPass.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if (al.nmpClientMode) {
                    if (ClientLoginManager.getInstance().getRights() >= 2) {
                        return;
                    }
                } else {
                    if (!al.getAdminLoggedStatus()) return;
                }
                if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                else ((Text) e.widget).setEchoChar('*');
            }
        });
        txtFtpPass.setText(al.getApplicationConfigData().get("defFtpPass"));
        txtFtpPass.setLayoutData(devGd);
        //
        // G5 switches
        //
        infoSeparator = new Label(devGroup, SWT.NONE);
        infoSeparator.setText(al.bundle.getString("deviceFamily.msG5Switches"));
        infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        infoSeparator.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        infoSeparator = new Label(devGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        infoSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        // UMAC login
        GridData umacGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("communicationParameters.securedSessionUserName"));
        l.setLayoutData(umacGd);
        umacGd = new GridData();
        umacGd.widthHint = 150;
        final Text txtUmacUser = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtUmacUser.setText("local");
        txtUmacUser.setEnabled(false);
        txtUmacUser.setLayoutData(umacGd);
        // UMAC pass
        umacGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("communicationParameters.securedSessionUserPass"));
        l.setLayoutData(umacGd);
        umacGd = new GridData();
        umacGd.widthHint = 150;
        final Text txtUmacPass = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtUmacPass.setEchoChar('*');
        txtUmacPass.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if (al.nmpClientMode) {
                    if (ClientLoginManager.getInstance().getRights() >= 2) {
                        return;
                    }
                } else {
                    if (!al.getAdminLoggedStatus()) return;
                }
                if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                else ((Text) e.widget).setEchoChar('*');
            }
        });
        txtUmacPass.setText(al.getApplicationConfigData().get("ssPass"));
        txtUmacPass.setLayoutData(umacGd);
        //
        // G6 switches
        //
        infoSeparator = new Label(devGroup, SWT.NONE);
        infoSeparator.setText(al.bundle.getString("deviceFamily.msG6Switches"));
        infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        infoSeparator.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
        infoSeparator = new Label(devGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        infoSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
        // UMAC login
        umacGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("communicationParameters.securedSessionUserName"));
        l.setLayoutData(umacGd);
        umacGd = new GridData();
        umacGd.widthHint = 150;
        final Text txtUmacUserG6 = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtUmacUserG6.setText(al.getApplicationConfigData().get("ssUnameG6"));
        txtUmacUserG6.setLayoutData(umacGd);
        // UMAC pass
        umacGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("communicationParameters.securedSessionUserPass"));
        l.setLayoutData(umacGd);
        umacGd = new GridData();
        umacGd.widthHint = 150;
        final Text txtUmacPassG6 = new Text(devGroup, SWT.NONE | SWT.BORDER);
        txtUmacPassG6.setEchoChar('*');
        txtUmacPassG6.addMouseListener(new MouseListener() {
            @Override
            public void mouseUp(MouseEvent e) {
            }
            
            @Override
            public void mouseDown(MouseEvent e) {
            }
            
            @Override
            public void mouseDoubleClick(MouseEvent e) {
                if (al.nmpClientMode) {
                    if (ClientLoginManager.getInstance().getRights() >= 2) {
                        return;
                    }
                } else {
                    if (!al.getAdminLoggedStatus()) return;
                }
                if (((Text) e.widget).getEchoChar() == '*') ((Text) e.widget).setEchoChar('\u0000');
                else ((Text) e.widget).setEchoChar('*');
            }
        });
        txtUmacPassG6.setText(al.getApplicationConfigData().get("ssPassG6"));
        txtUmacPassG6.setLayoutData(umacGd);
        //
        // global device defaults
        //
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = GridData.CENTER;
        devGroup = new Group(composite, SWT.NONE);
        devGroup.setLayoutData(cGd);
        devGroup.setText(al.bundle.getString("main.menu.allDev.comm"));
        devGl = new GridLayout();
        devGl.numColumns = 3;
        devGl.makeColumnsEqualWidth = false;
        devGl.marginHeight = 5;
        devGl.marginWidth = 5;
        devGl.horizontalSpacing = 30;
        devGroup.setLayout(devGl);
        // timeout
        devGd = new GridData();
        Label lSt = new Label(devGroup, SWT.NONE);
        lSt.setText(al.bundle.getString("config.txt7") + " [sec]:");
        lSt.setLayoutData(devGd);
        devGd = new GridData();
        devGd.horizontalAlignment = GridData.BEGINNING;
        devGd.horizontalSpan = 2;
        final Combo comboTimeOut = new Combo(devGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        comboTimeOut.add("1");
        comboTimeOut.add("2");
        comboTimeOut.add("3");
        comboTimeOut.add("4");
        comboTimeOut.add("5");
        comboTimeOut.add("6");
        comboTimeOut.select(Integer.parseInt(al.getApplicationConfigData().get("defSnmpTO")) - 1);
        comboTimeOut.setLayoutData(devGd);
        // retries
        devGd = new GridData();
        Label lSr = new Label(devGroup, SWT.NONE);
        lSr.setText(al.bundle.getString("config.txt8") + ":");
        lSr.setLayoutData(devGd);
        devGd = new GridData();
        devGd.horizontalAlignment = GridData.BEGINNING;
        devGd.horizontalSpan = 2;
        final Combo comboRet = new Combo(devGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        comboRet.add("1");
        comboRet.add("2");
        comboRet.add("3");
        comboRet.add("4");
        comboRet.add("5");
        comboRet.add("6");
        comboRet.select(Integer.parseInt(al.getApplicationConfigData().get("defSnmpRet")) - 1);
        comboRet.setLayoutData(devGd);
        // auto pooling
        devGd = new GridData();
        l = new Label(devGroup, SWT.NONE);
        l.setText(al.bundle.getString("config.txt9") + ":");
        l.setLayoutData(devGd);
        devGd = new GridData();
        devGd.horizontalSpan = 2;
        final Button btAutoRef = new Button(devGroup, SWT.CHECK);
        btAutoRef.setText(al.bundle.getString("global.enable"));
        btAutoRef.setLayoutData(devGd);
        if (al.getApplicationConfigData().get("poolAuto").equals("1")) {
            btAutoRef.setSelection(true);
        }
        devGd = new GridData();
        Label lSa = new Label(devGroup, SWT.NONE);
        lSa.setText(al.bundle.getString("addNew.txt2") + ":");
        lSa.setLayoutData(devGd);
        devGd = new GridData();
        devGd.horizontalAlignment = GridData.BEGINNING;
        devGd.horizontalSpan = 2;
        final String valuesTxt[] = { "1 min", "5 min", "10 min", "15 min", "20 min", "30 min", "45 min", "1 h", "2 h", "5 h", "12 h", "24 h" };
        final int valuesMin[] = { 1, 5, 10, 15, 20, 30, 45, 60, 120, 300, 720, 1440 };
        final Combo comboAuto = new Combo(devGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        for (int i = 0; i < valuesTxt.length; i++)
            comboAuto.add(valuesTxt[i]);
        comboAuto.select(2); // default if unknown value in settings file
        try {
            int currentValue = Integer.parseInt(al.getApplicationConfigData().get("poolAutoInt"));
            boolean test = ArrayUtils.contains(valuesMin, currentValue);
            if (test) {
                int index = ArrayUtils.indexOf(valuesMin, currentValue);
                if (index != -1) {
                    comboAuto.select(index);
                }
            }
        } catch (Exception e) {
        }
        comboAuto.setLayoutData(devGd);
        if (!btAutoRef.getSelection()) comboAuto.setEnabled(false);
        btAutoRef.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (btAutoRef.getSelection()) comboAuto.setEnabled(true);
                else comboAuto.setEnabled(false);
            }
        });
        devGroup.pack();
        composite.pack();
        sc.setContent(composite);
        //
        // application settings panel
        //
        item = new CTabItem(folder, SWT.NONE);
        item.setText(al.bundle.getString("main.menu.appSett"));
        sc = new ScrolledComposite(folder, SWT.H_SCROLL | SWT.V_SCROLL);
        item.setControl(sc);
        composite = new Composite(sc, SWT.NONE);
        cGl = new GridLayout();
        cGl.numColumns = 1;
        composite.setLayout(cGl);
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = SWT.FILL;
        Group pathGroup = new Group(composite, SWT.NONE);
        pathGroup.setLayoutData(cGd);
        GridLayout pathGl = new GridLayout();
        pathGl.numColumns = 3;
        pathGl.makeColumnsEqualWidth = false;
        pathGl.marginHeight = 5;
        pathGl.marginWidth = 5;
        pathGl.verticalSpacing = 15;
        pathGl.horizontalSpacing = 10;
        pathGroup.setLayout(pathGl);
        GridData pathGd = new GridData();
        l = new Label(pathGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt829") + ": ");
        l.setLayoutData(pathGd);
        pathGd = new GridData();
        pathGd.widthHint = 200;
        final Text pathTxt = new Text(pathGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        pathTxt.setLayoutData(pathGd);
        pathTxt.setText(al.getAppDataPath());
        pathGd = new GridData();
        final Button pathBt = new Button(pathGroup, SWT.PUSH);
        pathBt.setLayoutData(pathGd);
        pathBt.setText(al.bundle.getString("info.txt830"));
        pathBt.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dlg = new DirectoryDialog(shell);
                dlg.setText(al.bundle.getString("info.txt830"));
                dlg.setMessage(al.bundle.getString("info.txt831"));
                String path = dlg.open();
                if (path != null) {
                    String oldPath = al.getAppDataPath();
                    File mapBgDir = new File(oldPath + "/MapsBg");
                    al.setAppDataPath(path);
                    boolean test = al.checkAppDataPath();
                    if (test) {
                        String[] bgList = mapBgDir.list();
                        if (bgList != null && bgList.length > 0) {
                            al.copyDirectory(mapBgDir, new File(path + "/MapsBg"));
                        }
                        al.getApplicationConfigData().put("app_path", path);
                        pathTxt.setText(path);
                    } else {
                        al.setAppDataPath(oldPath);
                        MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                        mb.setText(al.bundle.getString("global.error"));
                        mb.setMessage(al.bundle.getString("info.txt832"));
                        mb.open();
                    }
                }
            }
        });
        pathGd = new GridData();
        l = new Label(pathGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1167") + ": ");
        l.setLayoutData(pathGd);
        pathGd = new GridData();
        pathGd.horizontalSpan = 2;
        final Button btDlAutoSave = new Button(pathGroup, SWT.CHECK);
        btDlAutoSave.setLayoutData(pathGd);
        if (al.getApplicationConfigData().get("dlAutosave").equals("1")) {
            btDlAutoSave.setSelection(true);
        }
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = SWT.FILL;
        Group appGroup = new Group(composite, SWT.NONE);
        appGroup.setLayoutData(cGd);
        GridLayout appGl = new GridLayout();
        appGl.numColumns = 2;
        appGl.makeColumnsEqualWidth = false;
        appGl.marginHeight = 5;
        appGl.marginWidth = 5;
        appGl.verticalSpacing = 15;
        appGl.horizontalSpacing = 10;
        appGroup.setLayout(appGl);
        GridData appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText("[IPv4] " + al.bundle.getString("config.txt13") + ":");
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.grabExcessHorizontalSpace = false;
        appGd.horizontalAlignment = GridData.BEGINNING;
        final Combo cbIPv4Interf = new Combo(appGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        cbIPv4Interf.setLayoutData(appGd);
        cbIPv4Interf.add("0.0.0.0");
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface netint : Collections.list(nets)) {
                Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
                for (InetAddress inetAddress : Collections.list(inetAddresses)) {
                    if (inetAddress instanceof Inet4Address && inetAddress.toString().indexOf("127.0.0.1") == -1) {
                        cbIPv4Interf.add(inetAddress.toString().replaceAll("/", ""));
                    }
                }
            }
        } catch (SocketException e1) {
        }
        cbIPv4Interf.setText(al.getApplicationConfigData().get("defSnmpTrapInterface"));
        appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText("[IPv6] " + al.bundle.getString("config.txt13") + ":");
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.grabExcessHorizontalSpace = false;
        appGd.horizontalAlignment = GridData.BEGINNING;
        final Combo cbIPv6Interf = new Combo(appGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
        cbIPv6Interf.setLayoutData(appGd);
        cbIPv6Interf.add(al.bundle.getString("info.txt425"));
        cbIPv6Interf.add("0:0:0:0:0:0:0:0");
        try {
            Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface netint : Collections.list(nets)) {
                Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
                for (InetAddress inetAddress : Collections.list(inetAddresses)) {
                    if (inetAddress instanceof Inet6Address && inetAddress.toString().indexOf("0:0:0:0:0:0:0:1") == -1 && inetAddress.toString().indexOf("::1") == -1) {
                        if (inetAddress.toString().indexOf("%") != -1) { // drop the scope id suffix
                            cbIPv6Interf.add(inetAddress.toString().replaceAll("/", "").substring(0, inetAddress.toString().indexOf("%") - 1));
                        } else {
                            cbIPv6Interf.add(inetAddress.toString().replaceAll("/", ""));
                        }
                    }
                }
            }
        } catch (SocketException e1) {
        }
        if (al.getApplicationConfigData().get("ipv6Enabled").equals("1")) {
            int ifIdx = cbIPv6Interf.indexOf(al.getApplicationConfigData().get("ipv6Interface"));
            if (ifIdx != -1) {
                cbIPv6Interf.select(ifIdx);
            } else {
                cbIPv6Interf.select(1);
            }
        } else {
            cbIPv6Interf.select(0);
        }
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = SWT.FILL;
        final Button btEnTrap[] = new Button[1];
        final Button btEnBootpListener[] = new Button[1];
        if (!al.nmpClientMode) {
            appGroup = new Group(composite, SWT.NONE);
            appGroup.setLayoutData(cGd);
            appGl = new GridLayout();
            appGl.numColumns = 2;
            appGl.makeColumnsEqualWidth = false;
            appGl.marginHeight = 5;
            appGl.marginWidth = 5;
            appGl.verticalSpacing = 15;
            appGl.horizontalSpacing = 10;
            appGroup.setLayout(appGl);
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt11") + ":");
            l.setLayoutData(appGd);
            appGd = new GridData();
            appGd.widthHint = 150;
            btEnTrap[0] = new Button(appGroup, SWT.CHECK);
            btEnTrap[0].setLayoutData(appGd);
            if (al.getApplicationConfigData().get("defSnmpTrapStart").equals("1")) {
                btEnTrap[0].setSelection(true);
            }
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt42") + ":");
            l.setLayoutData(appGd);
            appGd = new GridData();
            appGd.widthHint = 150;
            btEnBootpListener[0] = new Button(appGroup, SWT.CHECK);
            btEnBootpListener[0].setLayoutData(appGd);
            if (al.getApplicationConfigData().get("defBootpListenerStart").equals("1")) {
                btEnBootpListener[0].setSelection(true);
            }
        }
        final Button[] btUseCommandMap = new Button[1];
        final Spinner[] maxThreadSpin = new Spinner[1];
        final Button[] btSearchForNonMsSnmpDevices = new Button[1];
        final Combo[] cbAutoDiscoveryIpv4Interface = new Combo[1];
        final Combo[] cbAutoDiscoveryIpv6Interface = new Combo[1];
        final Button[] btVlanManagerDataOnPoll = new Button[1];
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = GridData.CENTER;
        appGroup = new Group(composite, SWT.NONE);
        appGroup.setLayoutData(cGd);
        appGl = new GridLayout();
        appGl.numColumns = 2;
        appGl.makeColumnsEqualWidth = false;
        appGl.marginHeight = 5;
        appGl.marginWidth = 5;
        appGl.verticalSpacing = 15;
        appGl.horizontalSpacing = 10;
        appGroup.setLayout(appGl);
        if (!al.nmpClientMode) {
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText(al.bundle.getString("info.txt834"));
            l.setLayoutData(appGd);
            appGd = new GridData();
            appGd.grabExcessHorizontalSpace = true;
            appGd.horizontalAlignment = GridData.CENTER;
            btUseCommandMap[0] = new Button(appGroup, SWT.CHECK);
            btUseCommandMap[0].setLayoutData(appGd);
            if (al.getApplicationConfigData().get("swCommandMapUse").equals("1")) {
                btUseCommandMap[0].setSelection(true);
            }
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText(al.bundle.getString("info.txt835"));
            l.setLayoutData(appGd);
            appGd = new GridData();
            appGd.grabExcessHorizontalSpace = true;
            appGd.horizontalAlignment = GridData.CENTER;
            Button btClearCommandMap = new Button(appGroup, SWT.PUSH);
            btClearCommandMap.setText(al.bundle.getString("info.txt836"));
            btClearCommandMap.setLayoutData(appGd);
            btClearCommandMap.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    SelvevioUdpFunctionMap.getSelvevioUdpFunctionMapInstance().pmMap.clear();
                }
            });
        }
        // how many threads can be started to poll devices
        appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt837"));
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.grabExcessHorizontalSpace = true;
        appGd.horizontalAlignment = GridData.CENTER;
        maxThreadSpin[0] = new Spinner(appGroup, SWT.NONE | SWT.BORDER);
        maxThreadSpin[0].setMinimum(1);
        maxThreadSpin[0].setMaximum(al.nmpClientMode ? 10 : 200);
        maxThreadSpin[0].setIncrement(1);
        maxThreadSpin[0].setPageIncrement(1);
        maxThreadSpin[0].setLayoutData(appGd);
        try {
            int val = Integer.parseInt(al.getApplicationConfigData().get("maxPollThread"));
            maxThreadSpin[0].setSelection(val);
        } catch (NumberFormatException e1) {
            maxThreadSpin[0].setSelection(al.nmpClientMode ? 5 : 150);
        }
        // interface used for Auto Discovery process
        if (!al.nmpClientMode) {
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText("[IPv4] " + al.bundle.getString("info.txt1155_1") + ":");
            l.setLayoutData(appGd);
            appGd = new GridData();
            appGd.grabExcessHorizontalSpace = false;
            appGd.horizontalAlignment = GridData.BEGINNING;
            cbAutoDiscoveryIpv4Interface[0] = new Combo(appGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
            cbAutoDiscoveryIpv4Interface[0].setLayoutData(appGd);
            cbAutoDiscoveryIpv4Interface[0].add("0.0.0.0");
            try {
                Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
                for (NetworkInterface netint : Collections.list(nets)) {
                    Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
                    for (InetAddress inetAddress : Collections.list(inetAddresses)) {
                        if (inetAddress instanceof Inet4Address && inetAddress.toString().indexOf("127.0.0.1") == -1) {
                            cbAutoDiscoveryIpv4Interface[0].add(inetAddress.toString().replaceAll("/", ""));
                        }
                    }
                }
            } catch (SocketException e1) {
            }
            cbAutoDiscoveryIpv4Interface[0].setText(al.getApplicationConfigData().get("ipv4DiscoveryInterface"));
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText("[IPv6] " + al.bundle.getString("info.txt1155_1") + ":");
            l.setLayoutData(appGd);
            appGd = new GridData();
            appGd.grabExcessHorizontalSpace = false;
            appGd.horizontalAlignment = GridData.BEGINNING;
            cbAutoDiscoveryIpv6Interface[0] = new Combo(appGroup, SWT.NONE | SWT.BORDER | SWT.READ_ONLY);
            cbAutoDiscoveryIpv6Interface[0].setLayoutData(appGd);
            cbAutoDiscoveryIpv6Interface[0].add(al.bundle.getString("info.txt425"));
            cbAutoDiscoveryIpv6Interface[0].add("0:0:0:0:0:0:0:0");
            try {
                Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
                for (NetworkInterface netint : Collections.list(nets)) {
                    Enumeration<InetAddress> inetAddresses = netint.getInetAddresses();
                    for (InetAddress inetAddress : Collections.list(inetAddresses)) {
                        if (inetAddress instanceof Inet6Address && inetAddress.toString().indexOf("0:0:0:0:0:0:0:1") == -1 && inetAddress.toString().indexOf("::1") == -1) {
                            if (inetAddress.toString().indexOf("%") != -1) { // drop the scope id suffix
                                cbAutoDiscoveryIpv6Interface[0].add(inetAddress.toString().replaceAll("/", "").substring(0, inetAddress.toString().indexOf("%") - 1));
                            } else {
                                cbAutoDiscoveryIpv6Interface[0].add(inetAddress.toString().replaceAll("/", ""));
                            }
                        }
                    }
                }
            } catch (SocketException e1) {
            }
            if (al.getApplicationConfigData().get("ipv6DiscoveryEnabled").equals("1")) {
                int ifIdx = cbAutoDiscoveryIpv6Interface[0].indexOf(al.getApplicationConfigData().get("ipv6DiscoveryInterface"));
                if (ifIdx != -1) {
                    cbAutoDiscoveryIpv6Interface[0].select(ifIdx);
                } else {
                    cbAutoDiscoveryIpv6Interface[0].select(1);
                }
            } else {
                cbAutoDiscoveryIpv6Interface[0].select(0);
            }
        }
        // search for non-MS/SNMP devices
        appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText(al.bundle.getString("appSettings.searchForNonMsSnmpDevices"));
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.grabExcessHorizontalSpace = true;
        appGd.horizontalAlignment = GridData.CENTER;
        btSearchForNonMsSnmpDevices[0] = new Button(appGroup, SWT.CHECK);
        btSearchForNonMsSnmpDevices[0].setLayoutData(appGd);
        if (al.getApplicationConfigData().get("disoverNonMsSnmpDevices").equals("true")) {
            btSearchForNonMsSnmpDevices[0].setSelection(true);
        }
        // VLAN Manager Data on Poll
        appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText("VLAN Manager Data on Poll");
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.grabExcessHorizontalSpace = true;
        appGd.horizontalAlignment = GridData.CENTER;
        btVlanManagerDataOnPoll[0] = new Button(appGroup, SWT.CHECK);
        btVlanManagerDataOnPoll[0].setLayoutData(appGd);
        if (al.getApplicationConfigData().get("vlanManagerDataOnPoll").equals("true")) {
            btVlanManagerDataOnPoll[0].setSelection(true);
        }
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = GridData.CENTER;
        appGroup = new Group(composite, SWT.NONE);
        appGroup.setLayoutData(cGd);
        appGl = new GridLayout();
        appGl.numColumns = 2;
        appGl.makeColumnsEqualWidth = false;
        appGl.marginHeight = 5;
        appGl.marginWidth = 5;
        appGl.verticalSpacing = 15;
        appGl.horizontalSpacing = 10;
        appGroup.setLayout(appGl);
        appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText(al.bundle.getString("guiTree.expandOnDragOver") + ":");
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.widthHint = 150;
        final Button btExpanTreeOnDragOver = new Button(appGroup, SWT.CHECK);
        btExpanTreeOnDragOver.setLayoutData(appGd);
        if (al.getApplicationConfigData().get("expTreeOnDragOver").equals("1")) {
            btExpanTreeOnDragOver.setSelection(true);
        }
        appGd = new GridData();
        l = new Label(appGroup, SWT.NONE);
        l.setText(al.bundle.getString("config.txt15") + ":");
        l.setLayoutData(appGd);
        appGd = new GridData();
        appGd.widthHint = 150;
        final Combo comboDispIp = new Combo(appGroup, SWT.READ_ONLY);
        comboDispIp.add(al.bundle.getString("ipReq.ip"));
        comboDispIp.add(al.bundle.getString("info.txt708"));
        comboDispIp.add(al.bundle.getString("ipReq.ip") + "/" + al.bundle.getString("info.txt708"));
        comboDispIp.add(al.bundle.getString("label.hostname"));
        comboDispIp.add(al.bundle.getString("ipReq.ip") + "/" + al.bundle.getString("label.hostname"));
        if (al.getApplicationConfigData().get("displayTree").equals("3")) comboDispIp.select(2); else if (al.getApplicationConfigData().get("displayTree").equals("2")) comboDispIp.select(1); else if (al.getApplicationConfigData().get("displayTree").equals("4")) comboDispIp.select(3); else if (al.getApplicationConfigData().get("displayTree").equals("5")) comboDispIp.select(4);
        else comboDispIp.select(0);
        appGroup.pack();
        final Button[] btAutoLockDeviceList = new Button[1];
        if (al.nmpClientMode) {
            cGd = new GridData();
            cGd.grabExcessHorizontalSpace = true;
            cGd.grabExcessVerticalSpace = true;
            cGd.horizontalAlignment = SWT.FILL;
            cGd.verticalAlignment = GridData.CENTER;
            appGroup = new Group(composite, SWT.NONE);
            appGroup.setLayoutData(cGd);
            appGl = new GridLayout();
            appGl.numColumns = 2;
            appGl.makeColumnsEqualWidth = false;
            appGl.marginHeight = 5;
            appGl.marginWidth = 5;
            appGl.verticalSpacing = 15;
            appGl.horizontalSpacing = 10;
            appGroup.setLayout(appGl);
            appGd = new GridData();
            l = new Label(appGroup, SWT.NONE);
            l.setText(al.bundle.getString("autoLockDeviceList") + ":");
            l.setLayoutData(appGd);
            btAutoLockDeviceList[0] = new Button(appGroup, SWT.CHECK);
            btAutoLockDeviceList[0].setLayoutData(new GridData());
            if (al.getApplicationConfigData().get("autoLockDeviceList").equals("1")) {
                btAutoLockDeviceList[0].setSelection(true);
            }
            appGroup.pack();
        }
        composite.pack();
        sc.setContent(composite);
        //
        // logging settings panel
        //
        item = new CTabItem(folder, SWT.NONE);
        item.setText(al.nmpClientMode ? al.bundle.getString("config.txt21_1") : al.bundle.getString("config.txt21"));
        sc = new ScrolledComposite(folder, SWT.H_SCROLL | SWT.V_SCROLL);
        item.setControl(sc);
        composite = new Composite(sc, SWT.NONE);
        cGl = new GridLayout();
        cGl.numColumns = 1;
        composite.setLayout(cGl);
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = SWT.FILL;
        Group logGroup = new Group(composite, SWT.NONE);
        logGroup.setLayoutData(cGd);
        GridLayout logGl = new GridLayout();
        logGl.numColumns = 2;
        logGl.makeColumnsEqualWidth = false;
        logGl.marginHeight = 5;
        logGl.marginWidth = 5;
        logGl.verticalSpacing = 15;
        logGl.horizontalSpacing = 10;
        logGroup.setLayout(logGl);
        GridData logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("config.txt22") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData();
        final Button btEnLog = new Button(logGroup, SWT.CHECK);
        btEnLog.setLayoutData(logGd);
        if (al.getApplicationConfigData().get("logEnabled").equals("1")) {
            btEnLog.setSelection(true);
        }
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("config.txt23") + " [MB]:");
        l.setLayoutData(logGd);
        logGd = new GridData();
        logGd.widthHint = 25;
        final Spinner spinLogSize = new Spinner(logGroup, SWT.NONE | SWT.BORDER);
        spinLogSize.setLayoutData(logGd);
        spinLogSize.setMinimum(50);
        spinLogSize.setMaximum(200);
        try {
            spinLogSize.setSelection(Integer.parseInt(al.getApplicationConfigData().get("logSize")));
        } catch (NumberFormatException e1) {
            spinLogSize.setSelection(50);
        }
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("config.txt24_1"));
        l.setLayoutData(logGd);
        logGd = new GridData();
        logGd.widthHint = 25;
        final Spinner spinLogFilesCount = new Spinner(logGroup, SWT.NONE | SWT.BORDER);
        spinLogFilesCount.setMinimum(5);
        spinLogFilesCount.setMaximum(20);
        spinLogFilesCount.setLayoutData(logGd);
        try {
            spinLogFilesCount.setSelection(Integer.parseInt(al.getApplicationConfigData().get("logFileCount")));
        } catch (NumberFormatException e1) {
            spinLogFilesCount.setSelection(5);
        }
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("config.txt27") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData();
        final Combo comboLog = new Combo(logGroup, SWT.READ_ONLY);
        comboLog.add(al.bundle.getString("config.txt30"));
        comboLog.add(al.bundle.getString("config.txt29"));
        comboLog.select(0);
        comboLog.setLayoutData(logGd);
        if (al.getApplicationConfigData().get("logType").equals("1")) comboLog.select(0); else if (al.getApplicationConfigData().get("logType").equals("2")) comboLog.select(1);
        if (!btEnLog.getSelection()) {
            spinLogSize.setEnabled(false);
            spinLogFilesCount.setEnabled(false);
            comboLog.setEnabled(false);
        }
        btEnLog.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (!btEnLog.getSelection()) {
                    spinLogSize.setEnabled(false);
                    spinLogFilesCount.setEnabled(false);
                    comboLog.setEnabled(false);
                } else {
                    spinLogSize.setEnabled(true);
                    spinLogFilesCount.setEnabled(true);
                    comboLog.setEnabled(true);
                }
            }
        });
        final Button[] btEnMail = new Button[1];
        final Text[] txtSmtpServ = new Text[1];
        final Text[] txtSMTPUser = new Text[1];
        final Text[] txtSMTPPass = new Text[1];
        final Button[] btAuthRequired = new Button[1];
        final Combo[] cbSmtpEncryption = new Combo[1];
        final Text[] txtSMTPPort = new Text[1];
        final Text[] txtSMTPEmailFrom = new Text[1];
        final Text[] txtSMTPEmailRec1 = new Text[1];
        final Text[] txtSMTPEmailRec2 = new Text[1];
        final Text[] txtSMTPEmailRec3 = new Text[1];
        if (!al.nmpClientMode) {
            // E-Mail notifications
            cGd = new GridData();
            cGd.grabExcessHorizontalSpace = true;
            cGd.grabExcessVerticalSpace = true;
            cGd.horizontalAlignment = SWT.FILL;
            cGd.verticalAlignment = SWT.FILL;
            logGroup = new Group(composite, SWT.NONE);
            logGroup.setLayoutData(cGd);
            logGl = new GridLayout();
            logGl.numColumns = 3;
            logGl.makeColumnsEqualWidth = false;
            logGl.marginHeight = 5;
            logGl.marginWidth = 5;
            logGl.verticalSpacing = 15;
            logGl.horizontalSpacing = 10;
            logGroup.setLayout(logGl);
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt31") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.grabExcessHorizontalSpace = true;
            btEnMail[0] = new Button(logGroup, SWT.CHECK);
            btEnMail[0].setLayoutData(logGd);
            if (Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant()) {
                if (al.getApplicationConfigData().get("smtpEnable").equals("1")) {
                    btEnMail[0].setSelection(true);
                }
            } else {
                btEnMail[0].setSelection(false);
                btEnMail[0].setEnabled(false);
                if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro") != null) {
                    btEnMail[0].setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
                }
            }
            logGd = new GridData();
            logGd.grabExcessHorizontalSpace = false;
            logGd.horizontalAlignment = GridData.END;
            final Button btTestEmail = new Button(logGroup, SWT.PUSH);
            btTestEmail.setText(al.bundle.getString("info.txt1072"));
            btTestEmail.setLayoutData(logGd);
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt33") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSmtpServ[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSmtpServ[0].setLayoutData(logGd);
            txtSmtpServ[0].setText(al.getApplicationConfigData().get("smtpAddr"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt34") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPUser[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSMTPUser[0].setLayoutData(logGd);
            txtSMTPUser[0].setText(al.getApplicationConfigData().get("smtpUser"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt35") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPPass[0] = new Text(logGroup, SWT.NONE | SWT.PASSWORD | SWT.BORDER);
            txtSMTPPass[0].setLayoutData(logGd);
            txtSMTPPass[0].setText(al.getApplicationConfigData().get("smtpPass"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("emailNotification.authenticationRequired") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            btAuthRequired[0] = new Button(logGroup, SWT.CHECK);
            btAuthRequired[0].setLayoutData(logGd);
            if (al.getApplicationConfigData().get("smtpAuthReq").equals("1")) {
                btAuthRequired[0].setSelection(true);
            }
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("emailNotification.encryptionMethod") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            cbSmtpEncryption[0] = new Combo(logGroup, SWT.BORDER | SWT.READ_ONLY);
            cbSmtpEncryption[0].setLayoutData(logGd);
            cbSmtpEncryption[0].add("NO_ENCRYPTION");
            cbSmtpEncryption[0].add("SSL");
            cbSmtpEncryption[0].add("TLS");
            if (al.getApplicationConfigData().get("smtpEncrypt").equals("0")) {
                cbSmtpEncryption[0].select(0);
            } else if (al.getApplicationConfigData().get("smtpEncrypt").equals("1")) {
                cbSmtpEncryption[0].select(1);
            } else if (al.getApplicationConfigData().get("smtpEncrypt").equals("2")) {
                cbSmtpEncryption[0].select(2);
            } else {
                cbSmtpEncryption[0].select(0);
            }
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("emailNotification.smtpPort") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPPort[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSMTPPort[0].setLayoutData(logGd);
            txtSMTPPort[0].setText(al.getApplicationConfigData().get("smtpPort"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("emailNotification.senderEmailAddress") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPEmailFrom[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSMTPEmailFrom[0].setLayoutData(logGd);
            txtSMTPEmailFrom[0].setText(al.getApplicationConfigData().get("smtpMail"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt37") + " 1 " + al.bundle.getString("config.txt38") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPEmailRec1[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSMTPEmailRec1[0].setLayoutData(logGd);
            txtSMTPEmailRec1[0].setText(al.getApplicationConfigData().get("smtpRec1"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt37") + " 2 " + al.bundle.getString("config.txt38") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPEmailRec2[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSMTPEmailRec2[0].setLayoutData(logGd);
            txtSMTPEmailRec2[0].setText(al.getApplicationConfigData().get("smtpRec2"));
            logGd = new GridData();
            l = new Label(logGroup, SWT.NONE);
            l.setText(al.bundle.getString("config.txt37") + " 3 " + al.bundle.getString("config.txt38") + ":");
            l.setLayoutData(logGd);
            logGd = new GridData();
            logGd.widthHint = 150;
            logGd.horizontalSpan = 2;
            txtSMTPEmailRec3[0] = new Text(logGroup, SWT.NONE | SWT.BORDER);
            txtSMTPEmailRec3[0].setLayoutData(logGd);
            txtSMTPEmailRec3[0].setText(al.getApplicationConfigData().get("smtpRec3"));
            if (!btEnMail[0].getSelection()) {
                txtSmtpServ[0].setEnabled(false);
                txtSMTPUser[0].setEnabled(false);
                txtSMTPPass[0].setEnabled(false);
                btAuthRequired[0].setEnabled(false);
                cbSmtpEncryption[0].setEnabled(false);
                txtSMTPPort[0].setEnabled(false);
                txtSMTPEmailFrom[0].setEnabled(false);
                txtSMTPEmailRec1[0].setEnabled(false);
                txtSMTPEmailRec2[0].setEnabled(false);
                txtSMTPEmailRec3[0].setEnabled(false);
                btTestEmail.setEnabled(false);
            }
            btEnMail[0].addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    if (!btEnMail[0].getSelection()) {
                        txtSmtpServ[0].setEnabled(false);
                        txtSMTPUser[0].setEnabled(false);
                        txtSMTPPass[0].setEnabled(false);
                        btAuthRequired[0].setEnabled(false);
                        cbSmtpEncryption[0].setEnabled(false);
                        txtSMTPPort[0].setEnabled(false);
                        txtSMTPEmailFrom[0].setEnabled(false);
                        txtSMTPEmailRec1[0].setEnabled(false);
                        txtSMTPEmailRec2[0].setEnabled(false);
                        txtSMTPEmailRec3[0].setEnabled(false);
                        btTestEmail.setEnabled(false);
                    } else {
                        txtSmtpServ[0].setEnabled(true);
                        txtSMTPUser[0].setEnabled(true);
                        txtSMTPPass[0].setEnabled(true);
                        btAuthRequired[0].setEnabled(true);
                        cbSmtpEncryption[0].setEnabled(true);
                        txtSMTPPort[0].setEnabled(true);
                        txtSMTPEmailFrom[0].setEnabled(true);
                        txtSMTPEmailRec1[0].setEnabled(true);
                        txtSMTPEmailRec2[0].setEnabled(true);
                        txtSMTPEmailRec3[0].setEnabled(true);
                        btTestEmail.setEnabled(true);
                    }
                }
            });
            btTestEmail.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(SelectionEvent e) {
                    al.getApplicationConfigData().put("smtpAddr", txtSmtpServ[0].getText());
                    al.getApplicationConfigData().put("smtpUser", txtSMTPUser[0].getText());
                    al.getApplicationConfigData().put("smtpPass", txtSMTPPass[0].getText());
                    al.getApplicationConfigData().put("smtpAuthReq", btAuthRequired[0].getSelection() ? "1" : "0");
                    al.getApplicationConfigData().put("smtpEncrypt", "" + cbSmtpEncryption[0].getSelectionIndex());
                    try {
                        int port = Integer.parseInt(txtSMTPPort[0].getText());
                        al.getApplicationConfigData().put("smtpPort", "" + port);
                    } catch (Exception e2) {
                        if (cbSmtpEncryption[0].getSelectionIndex() == 0) {
                            al.getApplicationConfigData().put("smtpPort", "25");
                        } else if (cbSmtpEncryption[0].getSelectionIndex() == 1) {
                            al.getApplicationConfigData().put("smtpPort", "465");
                        } else if (cbSmtpEncryption[0].getSelectionIndex() == 2) {
                            al.getApplicationConfigData().put("smtpPort", "587");
                        }
                    }
                    al.getApplicationConfigData().put("smtpMail", txtSMTPEmailFrom[0].getText());
                    al.getApplicationConfigData().put("smtpRec1", txtSMTPEmailRec1[0].getText());
                    al.getApplicationConfigData().put("smtpRec2", txtSMTPEmailRec2[0].getText());
                    al.getApplicationConfigData().put("smtpRec3", txtSMTPEmailRec3[0].getText());
                    Thread r = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            String mailMessage = "Test message from NMP...";
                            final EmailDelivery ed = EmailDelivery.getEmailDelivery(false);
                            ed.setupEmailDelivery();
                            String test = ed.sendMessageNow("Message from " + Versionization.getBrandingData("company") + " NMP", mailMessage);
                            if (test != null) {
                                MsgBox.displayBox(parentShell, SWT.ICON_ERROR, "Error", "Couldn't send email notification... Check SMTP settings (maybe your server needs authentication to send email).\n\n" + test);
                            } else {
                                MsgBox.displayBox(parentShell, SWT.ICON_INFORMATION, "Ok", "Email notification sent...");
                            }
                        }
                    });
                    r.start();
                }
            });
        }
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = false;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = GridData.BEGINNING;
        logGroup = new Group(composite, SWT.NONE);
        logGroup.setLayoutData(cGd);
        logGl = new GridLayout();
        logGl.numColumns = 2;
        logGl.makeColumnsEqualWidth = false;
        logGl.marginHeight = 5;
        logGl.marginWidth = 5;
        logGl.verticalSpacing = 15;
        logGl.horizontalSpacing = 10;
        logGroup.setLayout(logGl);
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("label.focusLogTableOnUnackMsg") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        final Button btFocusLogTable = new Button(logGroup, SWT.CHECK);
        btFocusLogTable.setLayoutData(logGd);
        if (al.getApplicationConfigData().get("focusLogTable").equals("1")) {
            btFocusLogTable.setSelection(true);
        }
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1158") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        final Button btEnBlinkingAlarmIndicator = new Button(logGroup, SWT.CHECK);
        btEnBlinkingAlarmIndicator.setLayoutData(logGd);
        if (al.getApplicationConfigData().get("blinkAlarm").equals("1")) {
            btEnBlinkingAlarmIndicator.setSelection(true);
        }
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1165") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        final Button btAutoCreateAlarmList = new Button(logGroup, SWT.CHECK);
        btAutoCreateAlarmList.setLayoutData(logGd);
        if (Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant()) {
            if (al.getApplicationConfigData().get("autoAlarmList").equals("1")) {
                btAutoCreateAlarmList.setSelection(true);
            }
        } else {
            btAutoCreateAlarmList.setSelection(false);
            btAutoCreateAlarmList.setEnabled(false);
            if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro") != null) {
                btAutoCreateAlarmList.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
            }
        }
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1166") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        final Button btAutoRemoveAlarmList = new Button(logGroup, SWT.CHECK);
        btAutoRemoveAlarmList.setLayoutData(logGd);
        btAutoRemoveAlarmList.setEnabled(btAutoCreateAlarmList.getSelection());
        if (Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant()) {
            if (al.getApplicationConfigData().get("autoRemoveAlarmList").equals("1")) {
                btAutoRemoveAlarmList.setSelection(true);
            }
        } else {
            btAutoRemoveAlarmList.setSelection(false);
            btAutoRemoveAlarmList.setEnabled(false);
            if (GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro") != null) {
                btAutoRemoveAlarmList.setImage(GuiApplicationMain.getGuiApplicationMainInstance().appImages.get("pro"));
            }
        }
        btAutoCreateAlarmList.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                btAutoRemoveAlarmList.setEnabled(btAutoCreateAlarmList.getSelection());
            }
        });
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = false;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = GridData.BEGINNING;
        logGroup = new Group(composite, SWT.NONE);
        logGroup.setLayoutData(cGd);
        logGl = new GridLayout();
        logGl.numColumns = 2;
        logGl.makeColumnsEqualWidth = false;
        logGl.marginHeight = 5;
        logGl.marginWidth = 5;
        logGl.verticalSpacing = 15;
        logGl.horizontalSpacing = 10;
        logGroup.setLayout(logGl);
        logGd = new GridData();
        l = new Label(logGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1153") + ":");
        l.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
        final Button btEnSoundAlarm = new Button(logGroup, SWT.CHECK);
        btEnSoundAlarm.setLayoutData(logGd);
        if (al.getApplicationConfigData().get("soundAlarm").equals("1")) {
            btEnSoundAlarm.setSelection(true);
        }
        Composite sndBar = new Composite(logGroup, SWT.NONE);
        sndBar.setLayout(new GridLayout(3, false));
        sndBar.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, true, false, 2, 1));
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        final Button btErrorSound = new Button(sndBar, SWT.PUSH);
        btErrorSound.setText(al.bundle.getString("info.txt1156"));
        btErrorSound.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        final Button btDefaultErrorSound = new Button(sndBar, SWT.PUSH);
        btDefaultErrorSound.setText(al.bundle.getString("global.default"));
        btDefaultErrorSound.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        Button btTestSound = new Button(sndBar, SWT.PUSH);
        btTestSound.setText(al.bundle.getString("info.txt1154"));
        btTestSound.setLayoutData(logGd);
        btTestSound.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                SoundPlayer.playError();
            }
        });
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1);
        final Label errorSoundFileName = new Label(logGroup, SWT.NONE);
        if (!al.getApplicationConfigData().get("soundErrorPath").equals("")) {
            errorSoundFileName.setText(al.bundle.getString("info.txt291") + ": " + al.pathLengthShortener(al.getApplicationConfigData().get("soundErrorPath"), 80));
        } else {
            errorSoundFileName.setText(al.bundle.getString("info.txt291") + ": " + al.bundle.getString("global.default"));
        }
        errorSoundFileName.setLayoutData(logGd);
        btDefaultErrorSound.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                al.getApplicationConfigData().put("soundErrorPath", "");
                errorSoundFileName.setText(al.bundle.getString("global.default"));
                errorSoundFileName.pack();
            }
        });
        btErrorSound.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fd = new FileDialog(shell, SWT.OPEN);
                fd.setText(al.bundle.getString("info.txt1156"));
                fd.setFilterExtensions(new String[] { "*.wav" });
                String path = fd.open();
                if (path != null) {
                    al.getApplicationConfigData().put("soundErrorPath", path);
                    errorSoundFileName.setText(al.pathLengthShortener(path, 80));
                    errorSoundFileName.pack();
                }
            }
        });
        sndBar = new Composite(logGroup, SWT.NONE);
        sndBar.setLayout(new GridLayout(3, false));
        sndBar.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING, true, false, 2, 1));
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        final Button btAlarmSound = new Button(sndBar, SWT.PUSH);
        btAlarmSound.setText(al.bundle.getString("info.txt1157"));
        btAlarmSound.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        final Button btDefaultAlarmSound = new Button(sndBar, SWT.PUSH);
        btDefaultAlarmSound.setText(al.bundle.getString("global.default"));
        btDefaultAlarmSound.setLayoutData(logGd);
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 1, 1);
        btTestSound = new Button(sndBar, SWT.PUSH);
        btTestSound.setText(al.bundle.getString("info.txt1154"));
        btTestSound.setLayoutData(logGd);
        btTestSound.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                SoundPlayer.playAlarm();
            }
        });
        logGd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1);
        final Label alarmSoundFileName = new Label(logGroup, SWT.NONE);
        if (!al.getApplicationConfigData().get("soundAlarmPath").equals("")) {
            alarmSoundFileName.setText(al.bundle.getString("info.txt291") + ": " + al.pathLengthShortener(al.getApplicationConfigData().get("soundAlarmPath"), 80));
        } else {
            alarmSoundFileName.setText(al.bundle.getString("info.txt291") + ": " + al.bundle.getString("global.default"));
        }
        alarmSoundFileName.setLayoutData(logGd);
        btDefaultAlarmSound.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                al.getApplicationConfigData().put("soundAlarmPath", "");
                alarmSoundFileName.setText(al.bundle.getString("global.default"));
                alarmSoundFileName.pack();
            }
        });
        btAlarmSound.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                FileDialog fd = new FileDialog(shell, SWT.OPEN);
                fd.setText(al.bundle.getString("info.txt1157"));
                fd.setFilterExtensions(new String[] { "*.wav" });
                String path = fd.open();
                if (path != null) {
                    al.getApplicationConfigData().put("soundAlarmPath", path);
                    alarmSoundFileName.setText(al.pathLengthShortener(path, 80));
                    alarmSoundFileName.pack();
                }
            }
        });
        logGroup.pack();
        composite.pack();
        sc.setContent(composite);
        //
        // Topology tooltip options
        //
        item = new CTabItem(folder, SWT.NONE);
        item.setText("Misc");
        Composite container = new Composite(folder, SWT.NONE);
        container.setLayout(new GridLayout(1, true));
        item.setControl(container);
        sc = new ScrolledComposite(container, SWT.H_SCROLL | SWT.V_SCROLL);
        sc.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, true, true));
        composite = new Composite(sc, SWT.NONE);
        cGl = new GridLayout();
        cGl.numColumns = 1;
        composite.setLayout(cGl);
        cGd = new GridData();
        cGd.grabExcessHorizontalSpace = true;
        cGd.grabExcessVerticalSpace = true;
        cGd.horizontalAlignment = SWT.FILL;
        cGd.verticalAlignment = SWT.FILL;
        Group topologyManagerGroup = new Group(composite, SWT.NONE);
        topologyManagerGroup.setLayoutData(cGd);
        topologyManagerGroup.setText(al.bundle.getString("main.menu.tools.topology"));
        GridLayout topologyManagerGroupGl = new GridLayout();
        topologyManagerGroupGl.numColumns = 2;
        topologyManagerGroupGl.marginHeight = 5;
        topologyManagerGroupGl.marginWidth = 5;
        topologyManagerGroupGl.horizontalSpacing = 15;
        topologyManagerGroupGl.verticalSpacing = 5;
        topologyManagerGroup.setLayout(topologyManagerGroupGl);
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText(al.bundle.getString("tmLinkTooltipDataColumns"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 2, 1));
        l = new Label(topologyManagerGroup, SWT.SEPARATOR | SWT.HORIZONTAL);
        l.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false, 2, 1));
        // device name
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt708"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipDeviceNameBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipDeviceNameBt[0].setSelection(al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_DEVICENAME", "1").equals("1"));
        // module
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1199"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipModuleBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipModuleBt[0].setSelection(al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_MODULE", "1").equals("1"));
        // slot
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText(al.bundle.getString("slot"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipSlotBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipSlotBt[0].setSelection(al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_SLOT", "1").equals("1"));
        // port
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt151"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipPortBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipPortBt[0].setSelection(al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_PORT", "1").equals("1"));
        // port alias
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText(al.bundle.getString("info.txt712"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipPortAliasBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipPortAliasBt[0].setSelection(al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_PORTALIAS", "1").equals("1"));
        // tx
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText("TX " + al.bundle.getString("info.txt110"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipTxPowerBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipTxPowerBt[0].setSelection(al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_TXPOWER", "1").equals("1"));
        // rx
        l = new Label(topologyManagerGroup, SWT.NONE);
        l.setText("RX " + al.bundle.getString("info.txt110"));
        l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
        final Button[] miscTmToolTipRxPowerBt = { new Button(topologyManagerGroup, SWT.CHECK) };
        miscTmToolTipRxPowerBt[0].setSelection(al.getApplicationConfigData().getOrDefault("TM_TOOLTIP_RXPOWER", "1").equals("1"));
        topologyManagerGroup.pack();
        composite.pack();
        sc.setContent(composite);
        //
        // button bar
        //
        int tabCount = folder.getItemCount();
        if (tabCount == 6 && selectTab >= 2) selectTab++;
        folder.setSelection(selectTab);
        gd = new GridData();
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = false;
        gd.horizontalAlignment = SWT.FILL;
        Group grp = new Group(shell, SWT.NONE);
        grp.setLayoutData(gd);
        GridLayout acGl = new GridLayout();
        acGl.makeColumnsEqualWidth = true;
        acGl.marginHeight = 5;
        acGl.marginWidth = 5;
        acGl.numColumns = 2;
        grp.setLayout(acGl);
        GridData acGd = new GridData();
        acGd.grabExcessHorizontalSpace = true;
        acGd.horizontalAlignment = SWT.FILL;
        Button btApply = new Button(grp, SWT.PUSH);
        btApply.setText(al.bundle.getString("global.buttonApply"));
        btApply.setLayoutData(acGd);
        btApply.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                if (txtAdminPass[0] != null && txtAdminPassRe[0] != null) {
                    if (!txtAdminPass[0].getText().equals(txtAdminPassRe[0].getText())) {
                        MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                        mb.setText(al.bundle.getString("global.error"));
                        mb.setMessage(al.bundle.getString("config.txt39"));
                        mb.open();
                        return;
                    }
                }
                if (txtUserPass[0] != null && txtUserPassRe[0] != null) {
                    if (!txtUserPass[0].getText().equals(txtUserPassRe[0].getText())) {
                        MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                        mb.setText(al.bundle.getString("global.error"));
                        mb.setMessage(al.bundle.getString("config.txt40"));
                        mb.open();
                        return;
                    }
                }
                if ((txtAuthPass.isEnabled() && txtAuthPass.getText().length() < 8) || (txtPrivPass.isEnabled() && txtPrivPass.getText().length() < 8)) {
                    MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                    mb.setText(al.bundle.getString("global.error"));
                    mb.setMessage(al.bundle.getString("info.txt932"));
                    mb.open();
                    return;
                }
                if (txtAdminPass[0] != null) al.getApplicationConfigData().put("admPass", txtAdminPass[0].getText());
                if (txtUserPass[0] != null) al.getApplicationConfigData().put("usrPass", txtUserPass[0].getText());
                al.getApplicationConfigData().put("defSnmpTO", comboTimeOut.getText() + "");
                al.getApplicationConfigData().put("defSnmpRet", comboRet.getText() + "");
                al.getApplicationConfigData().put("defSnmpUsmUser", txtUsmUser.getText());
                al.getApplicationConfigData().put("defSnmpAuthAlg", cbAuthAlg.getText());
                al.getApplicationConfigData().put("defSnmpAuthPass", txtAuthPass.getText());
                al.getApplicationConfigData().put("defSnmpPrivAlg", cbPrivAlg.getText());
                al.getApplicationConfigData().put("defSnmpPrivPass", txtPrivPass.getText());
                al.getApplicationConfigData().put("defSnmpContext", txtContext.getText());
                al.getApplicationConfigData().put("defSnmpGet", txtGetComm.getText());
                al.getApplicationConfigData().put("defSnmpSet", txtSetComm.getText());
                if (btAutoRef.getSelection()) al.getApplicationConfigData().put("poolAuto", "1");
                else al.getApplicationConfigData().put("poolAuto", "0");
                try {
                    al.getApplicationConfigData().put("poolAutoInt", valuesMin[comboAuto.getSelectionIndex()] + "");
                } catch (Exception e2) {
                    al.getApplicationConfigData().put("poolAutoInt", valuesMin[2] + "");
                }
                String oldInterface_v4 = al.getApplicationConfigData().get("defSnmpTrapInterface");
                al.getApplicationConfigData().put("defSnmpTrapInterface", cbIPv4Interf.getText());
                String ipv6_prevState = al.getApplicationConfigData().get("ipv6Enabled");
                String ipv6_prevInterface = al.getApplicationConfigData().get("ipv6Interface");
                if (cbIPv6Interf.getSelectionIndex() == 0) {
                    al.getApplicationConfigData().put("ipv6Enabled", "0");
                } else {
                    al.getApplicationConfigData().put("ipv6Enabled", "1");
                    al.getApplicationConfigData().put("ipv6Interface", cbIPv6Interf.getText());
                }
                String ipv6_newState = al.getApplicationConfigData().get("ipv6Enabled");
                String ipv6_newInterface = al.getApplicationConfigData().get("ipv6Interface");
                boolean restartDeviceCommnuicationInterface = (!oldInterface_v4.equals(cbIPv4Interf.getText())) || (ipv6_newState.equals("1") && (!ipv6_newState.equals(ipv6_prevState) || (!ipv6_prevInterface.equals(ipv6_newInterface))));
                boolean restartSnmpTrapListener = false;
                if (!al.nmpClientMode) {
                    if (btEnTrap[0] != null) {
                        boolean prevState = al.getApplicationConfigData().get("defSnmpTrapStart").equals("1");
                        if (btEnTrap[0].getSelection()) {
                            al.getApplicationConfigData().put("defSnmpTrapStart", "1");
                        } else {
                            al.getApplicationConfigData().put("defSnmpTrapStart", "0");
                        }
                        restartSnmpTrapListener = prevState ^ btEnTrap[0].getSelection();
                    }
                }
                boolean restartBootPListener = false;
                if (!al.nmpClientMode) {
                    if (btEnBootpListener[0] != null) {
                        boolean prevState = al.getApplicationConfigData().get("defBootpListenerStart").equals("1");
                        if (btEnBootpListener[0].getSelection()) {
                            al.getApplicationConfigData().put("defBootpListenerStart", "1");
                        } else {
                            al.getApplicationConfigData().put("defBootpListenerStart", "0");
                        }
                        restartBootPListener = prevState ^ btEnBootpListener[0].getSelection();
                    }
                }
                if (btDlAutoSave.getSelection()) al.getApplicationConfigData().put("dlAutosave", "1");
                else al.getApplicationConfigData().put("dlAutosave", "0");
                if (btUseCommandMap[0] != null) {
                    if (btUseCommandMap[0].getSelection()) al.getApplicationConfigData().put("swCommandMapUse", "1");
                    else al.getApplicationConfigData().put("swCommandMapUse", "0");
                }
                if (maxThreadSpin[0] != null) {
                    al.getApplicationConfigData().put("maxPollThread", maxThreadSpin[0].getSelection() + "");
                    GuiActions.getGuiActionsInstance().setMaxThreadsNonUser(maxThreadSpin[0].getSelection());
                }
                boolean restartDeviceDiscoveryListeners = false;
                if (!al.nmpClientMode) {
                    if (cbAutoDiscoveryIpv4Interface[0] != null) {
                        String oldDiscoveryInterface_v4 = al.getApplicationConfigData().get("ipv4DiscoveryInterface");
                        al.getApplicationConfigData().put("ipv4DiscoveryInterface", cbAutoDiscoveryIpv4Interface[0].getText());
                        restartDeviceDiscoveryListeners = !oldDiscoveryInterface_v4.equals(cbAutoDiscoveryIpv4Interface[0].getText());
                    }
                    if (cbAutoDiscoveryIpv6Interface[0] != null) {
                        String ipv6_discovery_prevState = al.getApplicationConfigData().get("ipv6DiscoveryEnabled");
                        String ipv6_discovery_prevInterface = al.getApplicationConfigData().get("ipv6DiscoveryInterface");
                        if (cbAutoDiscoveryIpv6Interface[0].getSelectionIndex() == 0) {
                            al.getApplicationConfigData().put("ipv6DiscoveryEnabled", "0");
                        } else {
                            al.getApplicationConfigData().put("ipv6DiscoveryEnabled", "1");
                            al.getApplicationConfigData().put("ipv6DiscoveryInterface", cbAutoDiscoveryIpv6Interface[0].getText());
                        }
                        String ipv6_discovery_newState = al.getApplicationConfigData().get("ipv6DiscoveryEnabled");
                        String ipv6_discovery_newInterface = al.getApplicationConfigData().get("ipv6DiscoveryInterface");
                        restartDeviceDiscoveryListeners = restartDeviceDiscoveryListeners || (ipv6_discovery_newState.equals("1") && (!ipv6_discovery_newState.equals(ipv6_discovery_prevState) || (!ipv6_discovery_prevInterface.equals(ipv6_discovery_newInterface))));
                    }
                }
                if (btSearchForNonMsSnmpDevices[0] != null) {
                    if (btSearchForNonMsSnmpDevices[0].getSelection()) al.getApplicationConfigData().put("disoverNonMsSnmpDevices", "true");
                    else al.getApplicationConfigData().put("disoverNonMsSnmpDevices", "false");
                }
                if (btVlanManagerDataOnPoll[0] != null) {
                    if (btVlanManagerDataOnPoll[0].getSelection()) al.getApplicationConfigData().put("vlanManagerDataOnPoll", "true");
                    else al.getApplicationConfigData().put("vlanManagerDataOnPoll", "false");
                }
                if (btExpanTreeOnDragOver.getSelection()) al.getApplicationConfigData().put("expTreeOnDragOver", "1"); else al.getApplicationConfigData().put("expTreeOnDragOver", "0");
                if (comboDispIp.getSelectionIndex() == 2) al.getApplicationConfigData().put("displayTree", "3"); else if (comboDispIp.getSelectionIndex() == 1) al.getApplicationConfigData().put("displayTree", "2"); else if (comboDispIp.getSelectionIndex() == 3) al.getApplicationConfigData().put("displayTree", "4"); else if (comboDispIp.getSelectionIndex() == 4) al.getApplicationConfigData().put("displayTree", "5");
                else al.getApplicationConfigData().put("displayTree", "1");
                if (btAutoLockDeviceList[0] != null) {
                    if (btAutoLockDeviceList[0].getSelection()) al.getApplicationConfigData().put("autoLockDeviceList", "1");
                    else al.getApplicationConfigData().put("autoLockDeviceList", "0");
                }
                if (btEnLog.getSelection()) {
                    al.getApplicationConfigData().put("logEnabled", "1");
                    EventManager.getEventManager().registerRecipient_logFile(EventManager.EVENT_RECIPIENT_STANDARD_NMP_LOG_FILE_ID);
                } else {
                    al.getApplicationConfigData().put("logEnabled", "0");
                    EventManager.getEventManager().unregisterRecipient(EventManager.EVENT_RECIPIENT_STANDARD_NMP_LOG_FILE_ID);
                }
                al.getApplicationConfigData().put("logSize", spinLogSize.getSelection() + "");
                al.getApplicationConfigData().put("logFileCount", spinLogFilesCount.getSelection() + "");
                if (comboLog.getSelectionIndex() == 0) al.getApplicationConfigData().put("logType", "1"); else if (comboLog.getSelectionIndex() == 1) al.getApplicationConfigData().put("logType", "2");
                else al.getApplicationConfigData().put("logType", "1");
                if (!al.nmpClientMode) {
                    if (btEnMail[0].getSelection()) {
                        al.getApplicationConfigData().put("smtpEnable", "1");
                    } else {
                        al.getApplicationConfigData().put("smtpEnable", "0");
                    }
                    al.getApplicationConfigData().put("smtpAddr", txtSmtpServ[0].getText());
                    al.getApplicationConfigData().put("smtpUser", txtSMTPUser[0].getText());
                    al.getApplicationConfigData().put("smtpPass", txtSMTPPass[0].getText());
                    al.getApplicationConfigData().put("smtpAuthReq", btAuthRequired[0].getSelection() ? "1" : "0");
                    al.getApplicationConfigData().put("smtpEncrypt", "" + cbSmtpEncryption[0].getSelectionIndex());
                    try {
                        int port = Integer.parseInt(txtSMTPPort[0].getText());
                        al.getApplicationConfigData().put("smtpPort", "" + port);
                    } catch (Exception e2) {
                        if (cbSmtpEncryption[0].getSelectionIndex() == 0) {
                            al.getApplicationConfigData().put("smtpPort", "25");
                        } else if (cbSmtpEncryption[0].getSelectionIndex() == 1) {
                            al.getApplicationConfigData().put("smtpPort", "465");
                        } else if (cbSmtpEncryption[0].getSelectionIndex() == 2) {
                            al.getApplicationConfigData().put("smtpPort", "587");
                        }
                    }
                    al.getApplicationConfigData().put("smtpMail", txtSMTPEmailFrom[0].getText());
                    al.getApplicationConfigData().put("smtpRec1", txtSMTPEmailRec1[0].getText());
                    al.getApplicationConfigData().put("smtpRec2", txtSMTPEmailRec2[0].getText());
                    al.getApplicationConfigData().put("smtpRec3", txtSMTPEmailRec3[0].getText());
                }
                al.getApplicationConfigData().put("defFtpLog", txtFtpLog.getText());
                al.getApplicationConfigData().put("defFtpPass", txtFtpPass.getText());
                al.getApplicationConfigData().put("ssUname", txtUmacUser.getText());
                al.getApplicationConfigData().put("ssPass", txtUmacPass.getText());
                al.getApplicationConfigData().put("ssUnameG6", txtUmacUserG6.getText());
                al.getApplicationConfigData().put("ssPassG6", txtUmacPassG6.getText());
                if (btFocusLogTable.getSelection()) al.getApplicationConfigData().put("focusLogTable", "1"); else al.getApplicationConfigData().put("focusLogTable", "0");
                if (btEnBlinkingAlarmIndicator.getSelection()) {
                    al.getApplicationConfigData().put("blinkAlarm", "1");
                    DevicesGuiTree.getDevicesTreeInstance().startTreeTimer();
                } else {
                    al.getApplicationConfigData().put("blinkAlarm", "0");
                    DevicesGuiTree.getDevicesTreeInstance().stopTreeTimer();
                }
                if (btAutoCreateAlarmList.getSelection()) al.getApplicationConfigData().put("autoAlarmList", "1"); else al.getApplicationConfigData().put("autoAlarmList", "0");
                if (btAutoRemoveAlarmList.getSelection()) al.getApplicationConfigData().put("autoRemoveAlarmList", "1"); else al.getApplicationConfigData().put("autoRemoveAlarmList", "0");
                if (btEnSoundAlarm.getSelection()) al.getApplicationConfigData().put("soundAlarm", "1"); else al.getApplicationConfigData().put("soundAlarm", "0");
                DevicesGuiTree.getDevicesTreeInstance().updateTreeItemsText();
                EmailDelivery.getEmailDelivery(false).setupEmailDelivery();
                if (restartDeviceCommnuicationInterface || restartSnmpTrapListener || restartBootPListener || restartDeviceDiscoveryListeners) {
                    NetworkInterfaces.restartNmpProfessionalNetworkServices(restartDeviceCommnuicationInterface, restartSnmpTrapListener, restartBootPListener, restartDeviceDiscoveryListeners);
                }
                // topology manager tooltip items
                al.getApplicationConfigData().put("TM_TOOLTIP_DEVICENAME", miscTmToolTipDeviceNameBt[0].getSelection() ? "1" : "0");
                al.getApplicationConfigData().put("TM_TOOLTIP_MODULE", miscTmToolTipModuleBt[0].getSelection() ? "1" : "0");
                al.getApplicationConfigData().put("TM_TOOLTIP_SLOT", miscTmToolTipSlotBt[0].getSelection() ? "1" : "0");
                al.getApplicationConfigData().put("TM_TOOLTIP_PORTALIAS", miscTmToolTipPortAliasBt[0].getSelection() ? "1" : "0");
                al.getApplicationConfigData().put("TM_TOOLTIP_PORT", miscTmToolTipPortBt[0].getSelection() ? "1" : "0");
                al.getApplicationConfigData().put("TM_TOOLTIP_TXPOWER", miscTmToolTipTxPowerBt[0].getSelection() ? "1" : "0");
                al.getApplicationConfigData().put("TM_TOOLTIP_RXPOWER", miscTmToolTipRxPowerBt[0].getSelection() ? "1" : "0");
                // send "default new device properties" to server if user have sufficient rights
                if (al.nmpClientMode && ClientCommands.getClientCommands().connectionStatus) {
                    int client_rights = ClientLoginManager.getInstance().getRights();
                    if (client_rights == 0 || client_rights == 7) {
                        Properties defaultNewDeviceProperties = al.exportDefaultNewDeviceSettingsToProperties();
                        ClientCommands.getClientCommands().getRemoteConfiguration().setServerDefaultNewDeviceProperties(defaultNewDeviceProperties);
                    }
                }
                shell.close();
            }
        });
        acGd = new GridData();
        acGd.grabExcessHorizontalSpace = true;
        acGd.horizontalAlignment = SWT.FILL;
        Button btClose = new Button(grp, SWT.PUSH);
        btClose.setText(al.bundle.getString("global.buttonClose"));
        btClose.setLayoutData(acGd);
        btClose.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent e) {
                shell.close();
            }
        });
        Point windowSize = GuiActions.calculateWindowSize(shell);
        if (windowSize == null) {
            shell.pack();
        } else {
            shell.setSize(windowSize);
        }
        shell.setMinimumSize(400, 300);
        shell.open();
        while (!shell.isDisposed()) {
            if (!parentShell.getDisplay().readAndDispatch()) parentShell.getDisplay().sleep();
        }
    }

  // reload new fonts from config
  protected void reloadWindowsFont()
  {

    // The log font reuses this variable. A logFontStyle outside the four known values keeps the
    // style chosen for the text font, not NORMAL.
    int style = SWT.NORMAL;

    // The old font is disposed before it is replaced. SWT fonts hold native resources and are not
    // freed by the garbage collector.
    if (this.textInfoFont != null)
      this.textInfoFont.dispose();

    if (al.getApplicationConfigData().get("textFontStyle").equals("Reg"))
    {
      style = SWT.NORMAL;
    }
    else if (al.getApplicationConfigData().get("textFontStyle").equals("Bold"))
    {
      style = SWT.BOLD;
    }
    else if (al.getApplicationConfigData().get("textFontStyle").equals("Ital"))
    {
      style = SWT.ITALIC;
    }
    else if (al.getApplicationConfigData().get("textFontStyle").equals("BoldItal"))
    {
      style = SWT.BOLD | SWT.ITALIC;
    }

    // textFontSize must be integer text, or Integer.parseInt throws NumberFormatException and no
    // new font is created.
    this.textInfoFont = new Font(GuiDisplay.getDisplayInstance(),
        al.getApplicationConfigData().get("textFontName"),
        Integer.parseInt(al.getApplicationConfigData().get("textFontSize")), style);

    if (this.cTabFolderText != null && !this.cTabFolderText.isDisposed())
    {
      this.cTabFolderText.setFont(textInfoFont);
      // Fires a selection event on the devices tree so its selection listeners run again once the
      // tab folder has the new font.
      if (DevicesGuiTree.getDevicesTreeInstance().getGuiTree() != null && !DevicesGuiTree.getDevicesTreeInstance().getGuiTree().isDisposed())
        DevicesGuiTree.getDevicesTreeInstance().getGuiTree().notifyListeners(SWT.Selection, null);
    }

    if (this.logFont != null)
      this.logFont.dispose();

    if (al.getApplicationConfigData().get("logFontStyle").equals("Reg"))
    {
      style = SWT.NORMAL;
    }
    else if (al.getApplicationConfigData().get("logFontStyle").equals("Bold"))
    {
      style = SWT.BOLD;
    }
    else if (al.getApplicationConfigData().get("logFontStyle").equals("Ital"))
    {
      style = SWT.ITALIC;
    }
    else if (al.getApplicationConfigData().get("logFontStyle").equals("BoldItal"))
    {
      style = SWT.BOLD | SWT.ITALIC;
    }

    this.logFont = new Font(GuiDisplay.getDisplayInstance(), al.getApplicationConfigData()
        .get("logFontName"), Integer.parseInt(al.getApplicationConfigData().get("logFontSize")),
        style);

    try
    {
      EventRecipient logger;
      // The table recipient under this ID is a different class in client mode, so the cast and the
      // call both follow nmpClientMode.
      if (al.nmpClientMode)
        logger = (EventRecipient_NmpClientGuiLogger) EventManager.getEventManager().getEventRecipient(
            EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID);
      else
        logger = (EventRecipient_NmpGuiLogger) EventManager.getEventManager().getEventRecipient(
            EventManager.EVENT_RECIPIENT_STANDARD_GUI_TABLE_ID);

      if (logger != null)
        if (al.nmpClientMode)
          ((EventRecipient_NmpClientGuiLogger) logger).setLogTableFont(this.logFont);
        else
          ((EventRecipient_NmpGuiLogger) logger).setLogTableFont(this.logFont);
    }
    catch (Exception e)
    {
    }

  }

  // exports devices list
  public void exportDeviceList(final Shell parentShell, String directory)
  {
    String[] filterExtensions =
    { "*.nmpdl" };
    final FileDialog fd = new FileDialog(parentShell, SWT.SAVE);
    // SWT asks the user to confirm before an existing file is overwritten.
    fd.setOverwrite(true);
    fd.setText(al.bundle.getString("main.menu.file.expDev"));
    fd.setFilterExtensions(filterExtensions);
    if (directory != null)
    {
      fd.setFilterPath(directory);
      fd.setFileName("devicesList");
    }
    else
    {
      fd.setFileName("savedDevicesList");
    }

    final String path = fd.open();
    if (path != null)
    {
      // The export runs off the UI thread so the window stays responsive. The result is reported
      // only through system events.
      Thread th = new Thread(new Runnable()
      {
        public void run()
        {
          boolean test = false;

          // The extension is added when it is missing. For example, "devs.txt" becomes
          // "devs.txt.nmpdl".
          test =
              DevicesList.getDevicesListInstance().exportDevicesList(
                  !path.endsWith(".nmpdl") ? path + ".nmpdl" : path);

          if (test)
          {
            EventManager.getEventManager().systemEvent(
                EventsConfig.TYPE_SYSTEM_OK,
                new StringBuilder().append(al.bundle.getString("msg.7")).append(" [")
                    .append(fd.getFileName()).append("] ").append(al.bundle.getString("msg.2"))
                    .append(": ").append(path).toString());
          }
          else if (!test)
          {
            EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_ERROR,
                al.bundle.getString("msg.8"));

          }
        }
      });
      th.start();
    }

  }

 

  /**
   * Guards against a second import starting while one is still running. It is set before the
   * dialog opens and cleared when the dialog is cancelled or the worker finishes.
   */
  boolean listIsLoaded = false;

  // imports devices list
  public void importDeviceList(final Shell parentShell, boolean fromDevMan)
  {
    boolean doIt = true;

    // A client may import only with edit rights and only while the device list is not locked.
    if (al.nmpClientMode)
    {
      doIt =
          ClientLoginManager.getInstance().getDeviceListEditRights()
              && !DevicesList.getDevicesListInstance().isDeviceListLocked();
    }
    if (doIt)
    {

      if (!listIsLoaded)
      {
        listIsLoaded = true;

        final FileDialog fd = new FileDialog(parentShell, SWT.OPEN);
        fd.setText(al.bundle.getString("main.menu.file.impDev"));
        if (!fromDevMan)
        {
          String[] filterExtensions =
          { "*.nmpdl", "*.zip" };
          fd.setFilterExtensions(filterExtensions);
        }
        else
        {
          String[] filterExtensions =
          { "*.csv" };
          fd.setFilterExtensions(filterExtensions);
        }
        final String filePath = fd.open();
        final String fileName = fd.getFileName();
        final String path = fd.getFilterPath();

        // A cancelled dialog leaves an empty file name, so nothing is imported.
        if (!fileName.equals(null) && !fileName.equals(""))
        {

          // The selection is read here, on the UI thread, before the worker starts. SWT widgets
          // may only be touched from the UI thread.
          final ArrayList<TreeNode> selectedNodes =
              DevicesGuiTree.getDevicesTreeInstance().getSelectedNodes(true, false);

          Thread th = new Thread(new Runnable()
          {
            public void run()
            {
              boolean testAccessRight = true;
              boolean test = false;
              if (!fileName.equals(null) && !fileName.equals(""))
              {
                if (!fromDevMan)
                {
                  // Imports go under the root node unless exactly one non-device node is selected.
                  // In that case that node becomes the parent.
                  TreeNode newRoot =
                      DevicesList.getDevicesListInstance().getLogicTree().getRootNodeWithFlag(0);

                  if (selectedNodes != null && selectedNodes.size() == 1
                      && selectedNodes.get(0) != null)
                  {
                    if (!selectedNodes.get(0).isDevice())
                      newRoot = selectedNodes.get(0);
                  }

                  // Without read-write access to the target node, nothing is imported and the
                  // access error is shown instead.
                  if (newRoot.getAccessMode() == AclView.ACCESS_MODE_READ_WRITE)
                  {
                    test =
                        DevicesList.getDevicesListInstance().importDevicesList(path, fileName,
                            newRoot, false);
                  }
                  else
                  {
                    testAccessRight = false;
                  }

                }
                else
                {
                  // The DevMan CSV import takes the full path. The nmpdl import takes the
                  // directory and the file name separately.
                  test = DevicesList.getDevicesListInstance().importDevManDeviceList(filePath);
                }
              }

              if (testAccessRight)
              {
                if (test && fileName != null && !fileName.equals(""))
                {
                  // reload SnmpTrapReceiver
                  SnmpTrapReceiver snmpTrapReceiver =
                      SnmpTrapReceiver.getTrapReceiverInstance(false);
                  // Only an existing receiver is refreshed. A null instance is skipped.
                  if (snmpTrapReceiver != null)
                  {
                    snmpTrapReceiver.initUSMUserEntries();
                  }

                  EventManager.getEventManager().systemEvent(
                      EventsConfig.TYPE_SYSTEM_OK,
                      new StringBuilder().append(al.bundle.getString("msg.7")).append(" [")
                          .append(fileName).append("] ").append(al.bundle.getString("msg.3"))
                          .append("...").toString());
                }
                else if (!test && fileName != null && !fileName.equals(""))
                {
                  EventManager.getEventManager().systemEvent(EventsConfig.TYPE_SYSTEM_ERROR,
                      al.bundle.getString("msg.9"));

                  // syncExec runs the message box on the UI thread and blocks the worker until it
                  // closes. listIsLoaded is cleared only after the user dismisses the error.
                  parentShell.getDisplay().syncExec(new Runnable()
                  {
                    public void run()
                    {
                      MessageBox mb = new MessageBox(parentShell, SWT.ICON_ERROR);
                      mb.setText(al.bundle.getString("global.error"));
                      mb.setMessage(al.bundle.getString("info.txt1101"));
                      mb.open();
                    }
                  });

                }
              }
              else
              {
                parentShell.getDisplay().syncExec(new Runnable()
                {
                  public void run()
                  {
                    MessageBox mb = new MessageBox(parentShell, SWT.ICON_ERROR);
                    mb.setText(al.bundle.getString("global.error"));
                    mb.setMessage(al.bundle.getString("info.txt1148"));

                    mb.open();
                  }
                });
              }
              listIsLoaded = false;
            }
          });
          th.start();
        }
        else
        {
          // close dialog - no file chosen
          listIsLoaded = false;
        }
      }
      else
      {
        MessageBox mb = new MessageBox(parentShell, SWT.ICON_INFORMATION);
        mb.setMessage(al.bundle.getString("deviceListLoad.inProgressMessage"));
        mb.open();
      }
    }
    else
    {
      // With edit rights, the refusal came from the locked list, so info.txt1149 is shown.
      // Otherwise info.txt1148 reports the missing rights.
      String message =
          ClientLoginManager.getInstance().getDeviceListEditRights() ? al
              .bundle.getString("info.txt1149") : al.bundle.getString(
              "info.txt1148");

      MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK,
          al.bundle.getString("info.txt1150"), message);
    }
  }

    /**
     * Displays stocktaking export options and writes a CSV inventory file.
     */
    public void displayStockTakingListWindow(Shell parentShell) {
        // Application modal blocks input to every other window of the application while this
        // dialog is open.
        final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(al.bundle.getString("stock.title.1"));
        // The dialog's left edge is placed 100 pixels left of the parent's horizontal centre and
        // 50 pixels below its top. For example, a parent at x=200 that is 800 wide gives
        // x=200+400-100=500.
        shell.setLocation((parentShell.getLocation().x + (parentShell.getSize().x / 2)) - 100, parentShell.getLocation().y + 50);
        GridLayout shellGl = new GridLayout();
        shellGl.numColumns = 1;
        shellGl.makeColumnsEqualWidth = true;
        shellGl.marginWidth = 5;
        shellGl.marginHeight = 5;
        shell.setLayout(shellGl);
        GridData shellGd = new GridData();
        shellGd.grabExcessHorizontalSpace = true;
        shellGd.horizontalAlignment = GridData.FILL;
        GridLayout grpGl = new GridLayout();
        // Two columns give one label followed by its checkbox on each row.
        grpGl.numColumns = 2;
        grpGl.marginHeight = 5;
        grpGl.marginWidth = 5;
        grpGl.horizontalSpacing = 15;
        Group grp = new Group(shell, SWT.NONE);
        grp.setText(al.bundle.getString("stock.txt1"));
        grp.setLayoutData(shellGd);
        grp.setLayout(grpGl);

        /** Generate the group for the component filters. */
        GridData grpGd = new GridData();
        Label l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt843"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btFilSwitch = new Button(grp, SWT.CHECK);
        // All device class filters start selected, so the default export covers every component
        // type.
        btFilSwitch.setSelection(true);
        btFilSwitch.setLayoutData(grpGd);
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("stock.txt2") + "/10G");
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btFilMod = new Button(grp, SWT.CHECK);
        btFilMod.setSelection(true);
        btFilMod.setLayoutData(grpGd);
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt844"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btFilCwdm = new Button(grp, SWT.CHECK);
        btFilCwdm.setSelection(true);
        btFilCwdm.setLayoutData(grpGd);
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt845"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btCompConv = new Button(grp, SWT.CHECK);
        btCompConv.setSelection(true);
        btCompConv.setLayoutData(grpGd);
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText("IP MUX/TDM MUX");
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btMuxes = new Button(grp, SWT.CHECK);
        btMuxes.setSelection(true);
        btMuxes.setLayoutData(grpGd);

        /** Generate the group for device data filtering. */
        shellGd = new GridData();
        shellGd.grabExcessHorizontalSpace = true;
        shellGd.horizontalAlignment = GridData.FILL;
        grpGl = new GridLayout();
        // Six columns hold three label and checkbox pairs per row. The 17 data fields therefore
        // fill five full rows plus one row with two pairs.
        grpGl.numColumns = 6;
        grpGl.marginHeight = 5;
        grpGl.marginWidth = 5;
        grpGl.horizontalSpacing = 15;
        grp = new Group(shell, SWT.NONE);
        grp.setText(al.bundle.getString("stock.txt4"));
        grp.setLayoutData(shellGd);
        grp.setLayout(grpGl);
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt232"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddGroup = new Button(grp, SWT.CHECK);
        btAddGroup.setLayoutData(grpGd);

        //Article Number
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("ipReq.art"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddArtNo = new Button(grp, SWT.CHECK);
        btAddArtNo.setLayoutData(grpGd);
        // Only article number and serial number are preselected. Every other data field is opt in.
        btAddArtNo.setSelection(true);

        //Serial Number
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("ipReq.ser"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddSerialNo = new Button(grp, SWT.CHECK);
        btAddSerialNo.setLayoutData(grpGd);
        btAddSerialNo.setSelection(true);

        //Firmware Version
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt37"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddFv = new Button(grp, SWT.CHECK);
        btAddFv.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt708"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddDevName = new Button(grp, SWT.CHECK);
        btAddDevName.setLayoutData(grpGd);

        //SysContact
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt12"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddSysContact = new Button(grp, SWT.CHECK);
        btAddSysContact.setLayoutData(grpGd);

        //SysLocation
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt14"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddSysLocation = new Button(grp, SWT.CHECK);
        btAddSysLocation.setLayoutData(grpGd);

        //DHCP mode
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt17"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddDhcpMode = new Button(grp, SWT.CHECK);
        btAddDhcpMode.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("ipReq.ip"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddIpAddress = new Button(grp, SWT.CHECK);
        btAddIpAddress.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("ipReq.mask"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddSubnet = new Button(grp, SWT.CHECK);
        btAddSubnet.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("ipReq.gate"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddGate = new Button(grp, SWT.CHECK);
        btAddGate.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("ipReq.mac"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddMac = new Button(grp, SWT.CHECK);
        btAddMac.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt946"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddInventoryStr = new Button(grp, SWT.CHECK);
        btAddInventoryStr.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt323"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddHwVer = new Button(grp, SWT.CHECK);
        btAddHwVer.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1006"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddLastPoll = new Button(grp, SWT.CHECK);
        btAddLastPoll.setLayoutData(grpGd);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt1005"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddLastResponse = new Button(grp, SWT.CHECK);
        btAddLastResponse.setLayoutData(grpGd);


        //uptime
        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("info.txt11"));
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddUptime = new Button(grp, SWT.CHECK);
        btAddUptime.setLayoutData(grpGd);

        // Generate the group for device configuration.
        shellGd = new GridData();
        shellGd.grabExcessHorizontalSpace = true;
        shellGd.horizontalAlignment = GridData.FILL;
        grpGl = new GridLayout();
        grpGl.numColumns = 2;
        grpGl.makeColumnsEqualWidth = false;
        grpGl.marginHeight = 5;
        grpGl.marginWidth = 5;
        // This group has no title, unlike the other groups. Its two rows hold the configuration
        // and port status options.
        grp = new Group(shell, SWT.NONE);

        grp.setLayoutData(shellGd);
        grp.setLayout(grpGl);

        grpGd = new GridData();
        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("label.addCfg") + " (" + al.bundle.getString("deviceFamily.msG5Switches") + ")");
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddConfiguration = new Button(grp, SWT.CHECK);
        btAddConfiguration.setLayoutData(grpGd);

        l = new Label(grp, SWT.NONE);
        l.setText(al.bundle.getString("label.addPortStatus") + " (for MS653410MX)");
        l.setLayoutData(grpGd);
        grpGd = new GridData();
        final Button btAddPortStatus = new Button(grp, SWT.CHECK);
        btAddPortStatus.setLayoutData(grpGd);

        /** Generate the group for the button for file generation and window closing. */
        shellGd = new GridData();
        shellGd.grabExcessHorizontalSpace = true;
        shellGd.horizontalAlignment = GridData.FILL;
        grpGl = new GridLayout();
        grpGl.numColumns = 2;
        grpGl.makeColumnsEqualWidth = true;
        grpGl.marginHeight = 5;
        grpGl.marginWidth = 5;
        grp = new Group(shell, SWT.NONE);
        grp.setLayoutData(shellGd);
        grp.setLayout(grpGl);
        grpGd = new GridData();
        grpGd.grabExcessHorizontalSpace = true;
        grpGd.horizontalAlignment = GridData.FILL;
        // The generate button and the close button share a two column row of equal width.
        final Button btGen = new Button(grp, SWT.PUSH);
        btGen.setText(al.bundle.getString("stock.button"));
        btGen.setLayoutData(grpGd);

        btGen.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                FileDialog fd = new FileDialog(shell, SWT.SAVE);
                fd.setText(al.bundle.getString("global.save"));
                String[] filterExt = {"*.csv"};
                fd.setFilterExtensions(filterExt);
                // The suggested file name starts with the branding value for "company", e.g.
                // "X_devices_list.csv" for a value of "X".
                fd.setFileName(Versionization.getBrandingData("company") + "_devices_list.csv");
                String selected = fd.open();
                // A cancelled dialog returns null and an empty name is also rejected. In both
                // cases the options window stays open so the user can retry.
                if ((selected == null) || (selected.equals(null)) || (selected.equals("")))
                    return;

                // Generate the stocktaking data.
                DeviceListGenerator list = new DeviceListGenerator();
                // Filters are read when the button is pressed, not when the dialog is built, so
                // the user's last changes are used.
                boolean switches = btFilSwitch.getSelection();
                boolean modular = btFilMod.getSelection();
                boolean convertes = btCompConv.getSelection();
                boolean cwdm = btFilCwdm.getSelection();
                boolean muxes = btMuxes.getSelection();
                // The flags are passed by position, so their order is the contract with the
                // generator. Index 0 is group, 1 article number, 2 serial number, 3 firmware, 4
                // device name, 5 contact, 6 location, 7 DHCP mode, 8 IP, 9 subnet, 10 gateway, 11
                // MAC, 12 inventory string, 13 hardware version, 14 last poll, 15 last response
                // and 16 uptime. Inserting or reordering a checkbox means updating this array in
                // the same place.
                boolean[] info = {btAddGroup.getSelection(), btAddArtNo.getSelection(), btAddSerialNo.getSelection(),
                        btAddFv.getSelection(),
                        btAddDevName.getSelection(), btAddSysContact.getSelection(), btAddSysLocation.getSelection(),
                        btAddDhcpMode.getSelection(), btAddIpAddress.getSelection(),
                        btAddSubnet.getSelection(), btAddGate.getSelection(), btAddMac.getSelection(),
                        btAddInventoryStr.getSelection(), btAddHwVer.getSelection(),
                        btAddLastPoll.getSelection(), btAddLastResponse.getSelection(), btAddUptime.getSelection()};
                ArrayList<DevicesLogicTree.TreeNode> childDeviceNodeList = new ArrayList<DevicesLogicTree.TreeNode>();
                // The tree fills the supplied list in place, so the list must exist before this
                // call.
                DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(childDeviceNodeList);
                HashMap<String, DeviceObject> devices = new HashMap<String, DeviceObject>();

                for (DevicesLogicTree.TreeNode treeNode : childDeviceNodeList) {
                    // Only tree nodes that are devices are exported. The map is keyed by node
                    // name, so when two devices share a name, the later one in the list replaces
                    // the earlier one and only one row can result.
                    if (treeNode.isDevice())
                        devices.put(treeNode.getTreeNodeName(), treeNode.getDeviceObject());
                }
                boolean test = true;

                // The configuration and port status options travel as separate arguments rather
                // than inside the info array. A false return means the file could not be written.
                test = list.generateCVSInventoryList(selected, devices, switches, modular, convertes, cwdm, muxes, info, btAddConfiguration.getSelection(), btAddPortStatus.getSelection());

                if (test == false) {
                    // Display error message.
                    MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
                    mb.setText(al.bundle.getString("global.saveError"));
                    mb.setMessage(al.bundle.getString("stock.error"));
                    mb.open();
                }
                // The dialog closes after every generation attempt, whether it succeeded or
                // failed. On failure the error box is modal to this shell and must be dismissed
                // first.
                shell.close();
            }
        });

        grpGd = new GridData();
        grpGd.grabExcessHorizontalSpace = true;
        grpGd.horizontalAlignment = GridData.FILL;
        final Button btClose = new Button(grp, SWT.PUSH);
        btClose.setText(al.bundle.getString("global.buttonClose"));
        btClose.setLayoutData(grpGd);
        btClose.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {

                shell.close();
            }
        });
        // Pack sizes the shell to its contents after layout, before it is shown.
        shell.layout();
        shell.pack();
        shell.open();

        // Displays the window until the user closes it.
        while (!shell.isDisposed()) {
            if (!GuiDisplay.getDisplayInstance().readAndDispatch())
                GuiDisplay.getDisplayInstance().sleep();
        }
    }

}
