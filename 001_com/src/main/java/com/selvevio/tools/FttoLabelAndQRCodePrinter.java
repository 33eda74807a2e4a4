/*
 * Shows a tool window where the user picks one device group, a switch generation, labels or QR
 * codes, and the device fields to print, then prints the matching devices of that group. Pressing
 * OK filters the group's devices by generation. print then pages through them, renders each page
 * into an off-screen image at ten times screen resolution with createImageWithLabels or
 * createImageWithQRCodes, and hands it to printPage, which scales it onto the printer. The widgets
 * and the printValues list are fields shared by the listeners: checking a data box adds its field,
 * unchecking removes it, and toggling generation, print mode or perforation clears every box. open
 * must run first, since it builds every widget the other methods read.
 */
package com.selvevio.tools;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.client.j2se.MatrixToImageWriter;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selvevio.device.msSwitches.Switch;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;

import resources.Localization;

/**
 * The Class FttoLabelAndQRCodePrinter.
 */
public class FttoLabelAndQRCodePrinter {

	/**
	 * The Enum PrintData.
	 */
	private enum PrintData {

		/** The ip address. */
		IP_ADDRESS(Localization.FttoLabelAndQRCodePrinter_0),
		/** The device name. */
		DEVICE_NAME(Localization.FttoLabelAndQRCodePrinter_1),
		/** The host name. */
		HOST_NAME(Localization.FttoLabelAndQRCodePrinter_2),
		/** The mac address. */
		MAC_ADDRESS(Localization.FttoLabelAndQRCodePrinter_3),
		/** The serial number. */
		SERIAL_NUMBER(Localization.FttoLabelAndQRCodePrinter_4);

		/** The name. */
		private String name;

		/**
		 * Instantiates a new print data entry.
		 *
		 * @param name
		 *            the name
		 */
		PrintData(String name) {
			this.name = name;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Enum#toString()
		 */
		@Override
		public String toString() {
			// The localized text becomes the checkbox caption in createData, so the constant order
			// also sets the checkbox order and the fixed line order used on labels and QR codes.
			return name;
		}
	}

	/** The print values. */
	private List<PrintData> printValues = null;

	/**
	 * Instantiates a new ftto label and qr code printer.
	 */
	public FttoLabelAndQRCodePrinter() {
		// Holds the fields whose checkboxes are currently checked; the drawing methods only test
		// membership, so the order of clicking has no effect on output.
		this.printValues = new ArrayList();
	}

	/** The s shell. */
	private Shell sShell = null;

	/**
	 * Open.
	 *
	 * @param parentShell
	 *            the parent shell
	 */
	public void open(Shell parentShell) {
		// The tool window is a child of the caller's shell and shares its icon; it is laid out as
		// two equal columns so the scrolled area and the button row can each span both.
		sShell = new Shell(parentShell, SWT.CLOSE | SWT.TITLE | SWT.TOOL);

		sShell.setImage(parentShell.getImage());

		sShell.setText(Localization.FttoLabelAndQRCodePrinter_5);
		sShell.setLayout(new GridLayout(2, true));

		// create all data in scrolled composite
		ScrolledComposite sc = new ScrolledComposite(sShell,
				SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		// Zero margins so the tree and the two groups sit flush inside the scrolled area.
		GridLayout gl = new GridLayout(2, false);
		gl.marginWidth = 0;
		gl.marginTop = 0;
		gl.marginRight = 0;
		gl.marginLeft = 0;
		gl.marginHeight = 0;
		gl.marginBottom = 0;

		Composite container = new Composite(sc, SWT.NONE);
		container.setLayout(gl);

		// Order matters: createConfiguration must create btPrintLabels before createData's
		// listeners can read it, and the OK listener below reads buttons from both.
		createGroupsTree(container);

		createConfiguration(container);

		createData(container);

		// Packing gives the container its preferred size, which the ScrolledComposite uses as the
		// content size to decide when to show scroll bars.
		container.pack();

		sc.setContent(container);

		Label label = new Label(sShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		label.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

		Composite compositeActions = new Composite(sShell, SWT.NONE);
		compositeActions.setLayout(new GridLayout(2, false));
		compositeActions.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, false,
				false, 2, 1));

		Button buttonOk = new Button(compositeActions, SWT.PUSH);
		buttonOk.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		buttonOk.setText(Localization.FttoLabelAndQRCodePrinter_6);
		buttonOk.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent arg0) {

				// Devices
				ArrayList<DeviceObject> selectedDevices = getSelectedGroupNodeDevices(btG6Generation
						.getSelection());

				// Null means no single tree item with node data is selected; an empty printValues
				// means no field is checked, so either way there is nothing to print.
				if (selectedDevices == null || printValues.size() == 0) {
					MessageBox messageBox = new MessageBox(sShell,
							SWT.OK | SWT.ICON_INFORMATION);
					messageBox.setText(sShell.getText());
					messageBox.setMessage(Localization.FttoLabelAndQRCodePrinter_7);
					messageBox.open();
				} else {

					// An empty list means the selected group holds no switch of the chosen
					// generation.
					if (selectedDevices.size() == 0) {
						MessageBox messageBox = new MessageBox(sShell,
								SWT.OK | SWT.ICON_INFORMATION);
						messageBox.setText(sShell.getText());
						messageBox.setMessage(Localization.FttoLabelAndQRCodePrinter_8);
						messageBox.open();
					} else {

						// The radio states are read now, at click time, and passed in so print
						// does not depend on later widget changes.
						print(btG6Generation.getSelection(), selectedDevices,
								btPrintLabels.getSelection(),
								btPrintQRCodes.getSelection());

					}
				}

			}
		});

		Button buttonExit = new Button(compositeActions, SWT.NONE);
		buttonExit.setText(Localization.FttoLabelAndQRCodePrinter_9);
		buttonExit.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		buttonExit.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sShell.close();
			}
		});

		// Uses a size computed by GuiActions when it has one, otherwise the packed preferred size.
		Point windowSize = GuiActions.calculateWindowSize(sShell);

		if (windowSize == null) {
			sShell.pack();
		} else {
			sShell.setSize(windowSize);

		}

		// Aligns with the parent's left edge and places the window 20 px from the top of the
		// screen.
		sShell.setLocation(parentShell.getLocation().x, 20);
		sShell.open();

	}

	/** The tree. */
	private Tree tree = null;

	/**
	 * Creates the groups tree.
	 *
	 * @param container
	 *            the container
	 */
	private void createGroupsTree(Composite container) {

		// Spans two rows of the container's two-column grid so the tree sits beside both the
		// configuration group and the data group.
		GridData gd = new GridData(SWT.BEGINNING, SWT.FILL, false, true, 1, 2);
		gd.widthHint = 200;
		gd.heightHint = 250;

		Group groupConfig = new Group(container, SWT.NONE);
		groupConfig.setText(Localization.FttoLabelAndQRCodePrinter_10);
		groupConfig.setLayoutData(gd);
		groupConfig.setLayout(new FillLayout());

		tree = new Tree(groupConfig, SWT.BORDER | SWT.SINGLE);

		// Fills the tree from the logic tree's root nodes; each item carries its tree node under
		// the key "node", which getSelectedGroupNodeDevices reads back.
		GuiActions.getGuiActionsInstance().createGroupsTree(
				DevicesList.getDevicesListInstance().getLogicTree()
						.getTreeRootNodesList(), tree);

	}

	/**
	 * Gets the selected group node devices.
	 *
	 * @param g6Mode
	 *            the g6 mode
	 * @return the selected group node devices, or null if no group is selected
	 */
	private ArrayList<DeviceObject> getSelectedGroupNodeDevices(
			boolean g6Mode) {

		// get devices of the selected group
		if (tree.getSelectionCount() == 1
				&& tree.getSelection()[0].getData("node") != null) {

			// Exactly one selected item holding a node is guaranteed by the check above, so the
			// cast and index 0 are only reached in that case.
			DevicesLogicTree.TreeNode selectedNode = (DevicesLogicTree.TreeNode) tree
					.getSelection()[0].getData("node");

			ArrayList<DevicesLogicTree.TreeNode> nodes = new ArrayList();
			// The node appends its child device nodes to the list it is given rather than
			// returning a new one.
			selectedNode.getChildDeviceNodesList(nodes);

			ArrayList<DeviceObject> devices = new ArrayList();

			for (DevicesLogicTree.TreeNode treeNode : nodes) {
				if (treeNode.isDevice() && treeNode.getDeviceObject() != null) {

					DeviceObject device = treeNode.getDeviceObject();

					if (g6Mode) {

						// G6 mode keeps only XML-type switches that have a "Y" data frame whose
						// PRJNO value equals the literal "5335".
						if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML
								&& device.checkDeviceUdpDataFrame("Y")
								&& device.getUdpData("Y", "PRJNO").equals(
										"5335")) {

							devices.add(device);
						}
					} else {
						// The other mode keeps only UDP-type switches with an "M" data frame whose
						// ARTNO maps, through Switch.getSwitchType, to a type from 5 to 10
						// inclusive.
						if (device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP
								&& device.checkDeviceUdpDataFrame("M")) {
							int type = Switch.getSwitchType(device
									.getUdpData("M", "ARTNO"));
							if (type >= 5 && type <= 10) {
								devices.add(device);
							}
						}
					}

				}
			}

			// May be empty when the group has devices but none match the mode; the OK listener
			// reports that case apart from null.
			return devices;
		} else {
			return null;
		}
	}

	/** The max number of values. */
	private int maxNumberOfValues = 3;
	
	/** The bt g6 generation. */
	private Button btG6Generation = null;
	
	/** The bt g4 g5 generation. */
	private Button btG4G5Generation = null;

	/**
	 * Creates the configuration.
	 *
	 * @param container
	 *            the container
	 */
	private void createConfiguration(Composite container) {

		// Holds two rows: the generation radios, and the print-mode radios with the perforation
		// checkbox.
		Group group = new Group(container, SWT.SHADOW_IN);
		group.setLayoutData(new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false));
		group.setLayout(new RowLayout(SWT.VERTICAL));

		GridLayout gl = new GridLayout(2, false);
		gl.horizontalSpacing = 10;

		Composite c1 = new Composite(group, SWT.NONE);
		c1.setLayout(gl);

		Label label = new Label(c1, SWT.NONE);
		label.setText(Localization.FttoLabelAndQRCodePrinter_20);

		btG6Generation = new Button(c1, SWT.RADIO);
		// G6 starts selected, matching the initial maxNumberOfValues of 3.
		btG6Generation.setSelection(true);
		btG6Generation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// G6 labels allow three fields. Clearing every box keeps the existing selection
				// from exceeding the new limit: setSelection(false) alone raises no event, so
				// notifyListeners makes each data listener see an unchecked box and remove its
				// field, leaving printValues empty.
				maxNumberOfValues = 3;

				for (Button button : btPrintData) {
					button.setSelection(false);
					button.notifyListeners(SWT.Selection, null);
				}

			}
		});

		label = new Label(c1, SWT.NONE);
		label.setText(Localization.FttoLabelAndQRCodePrinter_21);

		btG4G5Generation = new Button(c1, SWT.RADIO);
		btG4G5Generation.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				// G4/G5 labels allow only two fields.
				maxNumberOfValues = 2;

				for (Button button : btPrintData) {
					button.setSelection(false);
					button.notifyListeners(SWT.Selection, null);
				}

			}
		});

		gl = new GridLayout(3, false);
		gl.horizontalSpacing = 10;

		Composite c2 = new Composite(group, SWT.NONE);
		c2.setLayout(gl);

		label = new Label(c2, SWT.NONE);
		label.setText(Localization.FttoLabelAndQRCodePrinter_22);
		btPrintLabels = new Button(c2, SWT.RADIO);
		// Label mode is the default, so perforation starts enabled.
		btPrintLabels.setSelection(true);

		btAddPerforation = new Button(c2, SWT.CHECK);
		btAddPerforation.setText(Localization.FttoLabelAndQRCodePrinter_23);
		// Drawn in dark gray to mark it as a secondary option.
		btAddPerforation.setForeground(btAddPerforation.getDisplay()
				.getSystemColor(SWT.COLOR_DARK_GRAY));

		label = new Label(c2, SWT.NONE);
		label.setText(Localization.FttoLabelAndQRCodePrinter_24);
		btPrintQRCodes = new Button(c2, SWT.RADIO);
		btPrintQRCodes.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false,
				false, 2, 1));

		// Shared by both print-mode radios and the perforation box, so toggling any of them clears
		// all data boxes and printValues, as the generation radios do.
		SelectionAdapter adapter = new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {

				for (Button button : btPrintData) {

					button.setSelection(false);
					button.notifyListeners(SWT.Selection, null);

				}

				if (btPrintLabels.getSelection()) {
					btAddPerforation.setEnabled(true);
				} else {
					btAddPerforation.setEnabled(false);
					// Perforation is only drawn on labels, so QR mode disables and unchecks it;
					// createImageWithLabels reads its state at print time.
					btAddPerforation.setSelection(false);
				}

			}

		};

		btPrintLabels.addSelectionListener(adapter);
		btPrintQRCodes.addSelectionListener(adapter);
		btAddPerforation.addSelectionListener(adapter);

	}

	/** The print mode and perforation buttons. */
	private Button btPrintLabels = null, btPrintQRCodes = null,
			btAddPerforation = null;

	/** The bt print data. */
	private Button[] btPrintData = null;

	/**
	 * Creates the data.
	 *
	 * @param container
	 *            the container
	 */
	private void createData(final Composite container) {

		Group groupConfig = new Group(container, SWT.NONE);
		groupConfig.setText(Localization.FttoLabelAndQRCodePrinter_25);
		groupConfig.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		GridLayout configLayout = new GridLayout();
		configLayout.numColumns = 1;
		configLayout.makeColumnsEqualWidth = true;
		groupConfig.setLayout(configLayout);

		int cnt = 0;
		// One checkbox per field, filled in enum order; the configuration listeners loop over this
		// array to clear the selection.
		btPrintData = new Button[PrintData.values().length];

		for (final PrintData printData : PrintData.values()) {

			btPrintData[cnt] = new Button(groupConfig, SWT.CHECK);
			btPrintData[cnt].setText(printData.toString());
			btPrintData[cnt].addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {

					// The event widget is the box just toggled, whether by the user or by
					// notifyListeners from a clearing loop.
					Button button = (Button) e.widget;

					if (button.getSelection()) {

						// The limit applies only in label mode. For example, in G4/G5 mode with IP
						// address and device name checked, checking a third box shows the warning
						// and is rejected; QR mode accepts all five fields.
						if (btPrintLabels.getSelection()
								&& printValues.size() >= maxNumberOfValues) {

							MessageBox tooMuchSelected = new MessageBox(
									container.getShell(), SWT.OK | SWT.ICON_WARNING);
							tooMuchSelected.setText(sShell.getText());
							tooMuchSelected
									.setMessage(Localization.FttoLabelAndQRCodePrinter_26);
							tooMuchSelected.open();

							// Reverts the check so the box matches printValues, which was not
							// changed.
							button.setSelection(false);
						}

						else {
							printValues.add(printData);
						}

					} else {
						// Also runs for boxes that were already unchecked during a clearing loop;
						// removing an absent field leaves the list as it is.
						printValues.remove(printData);
					}
				}

			});
			cnt++;

		}
	}

	/**
	 * Prints the labels or QR codes of the given devices.
	 *
	 * @param g6Mode
	 *            the g6 mode
	 * @param devices
	 *            the devices
	 * @param printLabels
	 *            the print labels
	 * @param printQRCodes
	 *            the print q r codes
	 */
	private void print(boolean g6Mode, ArrayList<DeviceObject> devices,
			boolean printLabels, boolean printQRCodes) {

		// resolution in dpi
		int dpiX = GuiDisplay.getDisplayInstance().getDPI().x;

		int dpiY = GuiDisplay.getDisplayInstance().getDPI().y;

		// label size in mm: 47 x 15 (G6) or 36 x 12 (G4/G5)
		Double x = new Double((g6Mode ? 47 : 36) * 0.03937 * dpiX * 10);

		// Label size in pixels at ten times screen resolution: millimetres × 0.03937 gives inches,
		// then × dpi × 10. At 96 dpi a G6 label is 47 × 0.03937 × 960 ≈ 1776 px wide, and this
		// line gives about 566 px high; G4/G5 gives about 1360 × 453.
		Double y = new Double((g6Mode ? 15 : 12) * 0.03937 * dpiY * 10);

		// page: 4 labels wide, 20 labels high
		Double z = new Double(x * 4);

		Double v = new Double(y * 20);

		// The page image is four label widths by twenty label heights, truncated to int; at 96 dpi
		// G6 gives 7105 × 11338 px and G4/G5 gives 5442 × 9070 px.
		int w = z.intValue();
		int h = v.intValue();

		try {

			// A null result means the user cancelled the dialog, and nothing is printed.
			PrintDialog dialog = new PrintDialog(sShell, SWT.NULL);
			PrinterData printerData = dialog.open();
			if (printerData != null) {

				Printer printer = new Printer(printerData);
				// Only a started job gets pages; each page is drawn in printPage.
				if (printer.startJob("MicroSwitch labels print")) {

					if (printLabels) {
						int i, j, k, pocz, kon;
						i = j = k = pocz = kon = 0;

						// j counts devices on the current page and k is the index of that page's
						// first device. A page of 76 is flushed when j reaches 75. For 80 devices:
						// at i = 75 indices 0 to 75 print, then at i = 79 the remaining 80 % 76 =
						// 4 devices, indices 76 to 79, print as the last page.
						for (i = 0; i < devices.size(); i++) {

							if (j == 75) {
								pocz = k;
								kon = k + 76;

								// A fresh blank image is created for each page; the GC draws the
								// labels into it before it is printed.
								Image printerImage = new Image(
										Display.getDefault(), w, h);
								GC gcImage = new GC(printerImage);

								// The dashed line style is what the perforation rectangles in
								// createImageWithLabels use.
								gcImage.setLineStyle(SWT.LINE_DASH);
								gcImage.setInterpolation(SWT.HIGH);

								createImageWithLabels(g6Mode, devices,
										gcImage, pocz, kon);

								ImageData imageData = printerImage
										.getImageData();

								// PRINT
								printPage(printer, printerImage, imageData);

								// Both the image and its GC are disposed after each page, since
								// SWT does not free their resources automatically.
								printerImage.dispose();
								gcImage.dispose();

								// reset the per-page counter (incremented to 0 below)
								j = -1;
								// Setting j to -1 makes the j++ at the end of this pass restart
								// the count at 0 for the next device.
								k += 76; // next 76 labels go on the next page
							} else {
								// a partial page remains
								if (!(devices.size() % 76 == 0)) {
									// last page to print
									if (i == devices.size() - 1) {
										pocz = k;
										// kon is exclusive, so the last page covers the leftover
										// devices from k up to the list end; this branch only runs
										// when the size is not a multiple of 76, and such a size
										// never puts the last index on a full-page flush.
										kon = k + devices.size() % 76;

										Image printerImage = new Image(
												Display.getDefault(), w, h);
										GC gcImage = new GC(printerImage);

										// advanced mode is needed, otherwise antialiasing has no visual effect
										gcImage.setAdvanced(true);
										gcImage.setAntialias(SWT.ON);
										gcImage.setTextAntialias(SWT.ON);

										gcImage.setLineStyle(SWT.LINE_DASH);
										gcImage.setInterpolation(SWT.HIGH);

										createImageWithLabels(
												g6Mode, devices, gcImage,
												pocz, kon);
										ImageData imageData = printerImage
												.getImageData();

										// PRINT
										printPage(printer, printerImage,
												imageData);

										printerImage.dispose();
										gcImage.dispose();
									}
								}
							}
							// Counts the device just passed, whether or not a page was printed.
							j++;
						}
					} else { // QR codes - at most 40 per page
						int i, j, k, pocz, kon;
						i = j = k = pocz = kon = 0;

						for (i = 0; i < devices.size(); i++) {

							// Same paging as labels but with 40 per page, which matches the five
							// by eight grid that createImageWithQRCodes draws; e.g. 45 devices
							// give a page for indices 0 to 39 and a last page for 40 to 44.
							if (j == 39) {
								pocz = k;
								kon = k + 40;

								Image printerImage = new Image(
										Display.getDefault(), w, h);
								GC gcImage = new GC(printerImage);

								// advanced mode is needed, otherwise antialiasing has no visual effect
								gcImage.setAdvanced(true);
								gcImage.setAntialias(SWT.ON);
								gcImage.setTextAntialias(SWT.ON);

								gcImage.setLineStyle(SWT.LINE_DASH);
								gcImage.setInterpolation(SWT.HIGH);

								createImageWithQRCodes(devices, gcImage,
										pocz, kon);

								ImageData imageData = printerImage
										.getImageData();

								// PRINT
								printPage(printer, printerImage, imageData);

								printerImage.dispose();
								gcImage.dispose();

								// reset the per-page counter (incremented to 0 below)
								j = -1;
								k += 40;
							} else // print the last page
							{
								if (!(devices.size() % 40 == 0)) {
									// last page to print
									if (i == devices.size() - 1) {
										pocz = k;
										kon = k + devices.size() % 40;

										Image printerImage = new Image(
												Display.getDefault(), w, h);
										GC gcImage = new GC(printerImage);

										// advanced mode is needed, otherwise antialiasing has no visual effect
										gcImage.setAdvanced(true);
										gcImage.setAntialias(SWT.ON);
										gcImage.setTextAntialias(SWT.ON);

										gcImage.setLineStyle(SWT.LINE_DASH);
										gcImage.setInterpolation(SWT.HIGH);

										createImageWithQRCodes(devices,
												gcImage, pocz, kon);
										ImageData imageData = printerImage
												.getImageData();

										// PRINT
										printPage(printer, printerImage,
												imageData);

										printerImage.dispose();
										gcImage.dispose();
									}
								}
							}
							j++;
						}
					}

				}

				// Closes the job after all pages; the printer is then disposed to free its
				// resources.
				printer.endJob();

				printer.dispose();
			}

		} catch (Exception e) {
			// Any failure during dialog, rendering or printing ends the print run, shows its
			// message in an error box, and is logged.
			MessageBox messageBox = new MessageBox(sShell, SWT.OK | SWT.ICON_ERROR);
			messageBox.setText(sShell.getText());
			messageBox.setMessage(e.getLocalizedMessage());
			messageBox.open();
			NmpLogManager.getLogManager().debugLog(e);
		}

	}

	/**
	 * Prints the page.
	 *
	 * @param printer
	 *            the printer
	 * @param printerImagee
	 *            the printer imagee
	 * @param imageData
	 *            the image data
	 */
	private void printPage(Printer printer, Image printerImagee,
			ImageData imageData) {

		Point screenDPI = GuiDisplay.getDisplayInstance().getDPI();

		Point printerDPI = printer.getDPI();

		// Integer division: a 600 dpi printer with a 96 dpi screen gives 6, not 6.25.
		final int scaleFactor = printerDPI.x / screenDPI.x;

		// A zero-sized client area makes computeTrim report just the printer's trim, whose offsets
		// are used to shift the drawing position.
		Rectangle trim = printer.computeTrim(0, 0, 0, 0);

		if (printer.startPage()) {

			GC gc = new GC(printer);

			gc.setInterpolation(SWT.HIGH);

			// The page image was drawn at ten times screen resolution, so dividing by 10 and
			// multiplying by the DPI ratio sizes it in printer pixels. With scale 6, a 7105 ×
			// 11338 image is drawn 4263 × 6802 printer pixels.
			gc.drawImage(printerImagee, 0, 0, imageData.width,
					imageData.height, -trim.x, -trim.y, scaleFactor
							* imageData.width / 10, scaleFactor
							* imageData.height / 10);

			gc.dispose();

			printer.endPage();

		}

	}

	/**
	 * Creates the image with labels.
	 *
	 * @param g6Mode
	 *            the g6 mode
	 * @param devices
	 *            the devices
	 * @param gcImage
	 *            the gc image
	 * @param startIter
	 *            the start iter
	 * @param stopIter
	 *            the stop iter
	 */
	private void createImageWithLabels(boolean g6Mode,
			ArrayList<DeviceObject> devices, GC gcImage, int startIter,
			int stopIter) {
		// resolution in dpi
		int dpiX = GuiDisplay.getDisplayInstance().getDPI().x;

		// These sizes repeat print's formula; the two must match, or the labels would not line up
		// with the page image.
		int dpiY = GuiDisplay.getDisplayInstance().getDPI().y;

		// label size in mm: 47 x 15 (G6) or 36 x 12 (G4/G5)
		Double x = new Double((g6Mode ? 47 : 36) * 0.03937 * dpiX * 10);

		Double y = new Double((g6Mode ? 15 : 12) * 0.03937 * dpiY * 10);

		int xx = x.intValue();

		int yy = y.intValue();
		int px = 0, py = 0;

		ArrayList<String> selectedStringlist = null;

		// Draws devices startIter up to stopIter - 1, placing labels left to right and moving to
		// the next row after four.
		for (int i = startIter; i < stopIter; i++) {

			// Each label starts from a 160 pt font and may shrink it, so every label gets its own
			// Font object.
			int fontc = 160;

			Font font = new Font(null, "Verdana", fontc, SWT.NORMAL);
			gcImage.setFont(font);

			// A row holds four labels, so reaching 4 × xx returns to the left edge one label
			// height down.
			if (px >= 4 * xx) {
				px = 0;
				py += yy;
			}

			selectedStringlist = new ArrayList();

			// Lines are added in enum order, not in the order the boxes were checked.
			if (printValues.contains(PrintData.IP_ADDRESS)) {
				selectedStringlist.add(devices.get(i).getDeviceAddress());
			}
			if (printValues.contains(PrintData.DEVICE_NAME)) {
				selectedStringlist.add(devices.get(i).getDeviceName());
			}
			if (printValues.contains(PrintData.HOST_NAME)) {
				selectedStringlist.add(devices.get(i).getDeviceHostname());
			}
			if (printValues.contains(PrintData.MAC_ADDRESS)) {
				selectedStringlist.add(devices.get(i).getDeviceMac());
			}
			if (printValues.contains(PrintData.SERIAL_NUMBER)) {
				selectedStringlist.add(devices.get(i).getDeviceSerialNo());
			}

			// Lowers the font size by one point until the text is narrower than 1300 px (G6) or
			// 1200 px (G4/G5) and lower than 155 px or 130 px. The old font is disposed before
			// each replacement. In label mode the check in createData allows at most three fields,
			// and only the sizes one to three get shrinking and text.
			if (selectedStringlist.size() == 1) {
				// shrink the font until the text fits into the label
				while ((gcImage.stringExtent(selectedStringlist.get(0)).x >= (g6Mode ? 1300
						: 1200))
						|| (gcImage.stringExtent(selectedStringlist.get(0)).y >= (g6Mode ? 155
								: 130))) {

					if (font != null) {
						font.dispose();
					}

					fontc--;

					font = new Font(null, "Verdana", fontc, SWT.NORMAL);
					gcImage.setFont(font);
				}

			}

			// Two lines use the same limits, and the font is shrunk until both lines fit.
			if (selectedStringlist.size() == 2) {
				// shrink the font until the text fits into the label
				while ((gcImage.stringExtent(selectedStringlist.get(0)).x >= (g6Mode ? 1300
						: 1200))
						|| (gcImage.stringExtent(selectedStringlist.get(1)).x >= (g6Mode ? 1300
								: 1200))
						|| (gcImage.stringExtent(selectedStringlist.get(0)).y >= (g6Mode ? 155
								: 130))
						|| (gcImage.stringExtent(selectedStringlist.get(1)).y >= (g6Mode ? 155
								: 130))) {

					if (font != null) {
						font.dispose();
					}

					fontc--;

					font = new Font(null, "Verdana", fontc, SWT.NORMAL);
					gcImage.setFont(font);
				}

			}

			// Three lines use the same limits, and the font is shrunk until all three fit.
			if (selectedStringlist.size() == 3) {
				// shrink the font until the text fits into the label
				while ((gcImage.stringExtent(selectedStringlist.get(0)).x >= (g6Mode ? 1300
						: 1200))
						|| (gcImage.stringExtent(selectedStringlist.get(1)).x >= (g6Mode ? 1300
								: 1200))
						|| (gcImage.stringExtent(selectedStringlist.get(2)).x >= (g6Mode ? 1300
								: 1200))
						|| (gcImage.stringExtent(selectedStringlist.get(0)).y >= (g6Mode ? 155
								: 130))
						|| (gcImage.stringExtent(selectedStringlist.get(1)).y >= (g6Mode ? 155
								: 130))
						|| (gcImage.stringExtent(selectedStringlist.get(2)).y >= (g6Mode ? 155
								: 130))) {

					if (font != null) {
						font.dispose();
					}

					fontc--;

					font = new Font(null, "Verdana", fontc, SWT.NORMAL);
					gcImage.setFont(font);
				}

			}

			// Text starts 340 px into a G6 label and 50 px into a G4/G5 label.
			int offsetX = g6Mode ? px + 340 : px + 50;

			// draw string
			if (selectedStringlist.size() == 1) {
				// Lines sit at a half, quarters, or quarters and half of the label height, each
				// raised by three quarters of the font size; e.g. a single line at 160 pt on a 566
				// px label starts 283 - 120 = 163 px below the label top.
				gcImage.drawText(selectedStringlist.get(0), offsetX, py + yy
						* 1 / 2 - fontc * 3 / 4);
			}

			if (selectedStringlist.size() == 2) {
				gcImage.drawText(selectedStringlist.get(0), offsetX, py + yy
						* 1 / 4 - fontc * 3 / 4);

				gcImage.drawText(selectedStringlist.get(1), offsetX, py + yy
						* 3 / 4 - fontc * 3 / 4);
			}

			if (selectedStringlist.size() == 3) {
				gcImage.drawText(selectedStringlist.get(0), offsetX, py + yy
						* 1 / 4 - fontc * 3 / 4);

				gcImage.drawText(selectedStringlist.get(1), offsetX, py + yy
						* 2 / 4 - fontc * 3 / 4);

				gcImage.drawText(selectedStringlist.get(2), offsetX, py + yy
						* 3 / 4 - fontc * 3 / 4);
			}

			// Disposes the font that was finally used; the shrink loops already disposed every
			// earlier one.
			font.dispose();

			// Perforation draws a 2 px rectangle around the label cell, dashed because print set
			// LINE_DASH on this GC.
			if (btAddPerforation.getSelection()) {
				gcImage.setLineWidth(2);
				gcImage.drawRectangle(px, py, xx, yy);
			}

			// Moves to the next label cell; the wrap check at the top of the next pass starts a
			// new row when needed.
			px += xx;

		}

	}

	/**
	 * Creates the image with q r codes.
	 *
	 * @param devices
	 *            the devices
	 * @param gcImage
	 *            the gc image
	 * @param startIter
	 *            the start iter
	 * @param stopIter
	 *            the stop iter
	 */
	private void createImageWithQRCodes(ArrayList<DeviceObject> devices,
			GC gcImage, int startIter, int stopIter) {
		int py = 0;
		int px = 0;
		// Five codes per row and eight rows, in cells of at most 1200 px that fit the page image
		// (the G4/G5 page is smaller than 6000 x 9600 px on a 96 dpi screen). A code leaves 200 px
		// of its cell for the caption.
		Rectangle page = gcImage.getClipping();
		// At 96 dpi, G6 gives min(1200, 1421, 1417) = 1200 px cells, and G4/G5 gives min(1200,
		// 1088, 1133) = 1088 px cells.
		int cell = Math.min(1200, Math.min(page.width / 5, page.height / 8));

		for (int i = startIter; i < stopIter; i++) {

			ArrayList<String> selectedStringQRlist = new ArrayList();

			// Each chosen field becomes a "label: value" line, and fields with an empty value are
			// skipped.
			if (printValues.contains(PrintData.IP_ADDRESS)
					&& !devices.get(i).getDeviceAddress().equals("")) {
				selectedStringQRlist.add("IP: "
						+ devices.get(i).getDeviceAddress());
			}
			if (printValues.contains(PrintData.DEVICE_NAME)
					&& !devices.get(i).getDeviceName().equals("")) {
				selectedStringQRlist.add("Device Name: "
						+ devices.get(i).getDeviceName());
			}
			if (printValues.contains(PrintData.HOST_NAME)
					&& !devices.get(i).getDeviceHostname().equals("")) {
				selectedStringQRlist.add("Host name: "
						+ devices.get(i).getDeviceHostname());
			}
			if (printValues.contains(PrintData.MAC_ADDRESS)
					&& !devices.get(i).getDeviceMac().equals("")) {
				selectedStringQRlist.add("MAC: "
						+ devices.get(i).getDeviceMac());
			}
			if (printValues.contains(PrintData.SERIAL_NUMBER)
					&& !devices.get(i).getDeviceSerialNo().equals("")) {
				selectedStringQRlist.add("SN: "
						+ devices.get(i).getDeviceSerialNo());
			}

			try {

				String stringQRList = "";

				// Lines are joined by newlines with none after the last, so the QR payload has one
				// line per non-empty field.
				for (int j = 0; j < selectedStringQRlist.size(); j++) {
					stringQRList += selectedStringQRlist.get(j)
							+ (j < selectedStringQRlist.size() - 1 ? "\n" : "");
				}

				// Requests a square code of cell - 200 px; ZXing scales its module grid to fit
				// that size, and it rejects empty text, so a device whose chosen fields are all
				// empty is logged and skipped.
				byte[] bytee = getQRCodeImage(stringQRList, cell - 200, cell - 200);

				InputStream istream = new ByteArrayInputStream(bytee);
				// SWT decodes the PNG bytes into image data.
				ImageData imageData = new ImageData(istream);
				Image imageQR = new Image(Display.getDefault(), imageData);

				// The code is drawn at its own size in the top-left of its cell.
				gcImage.drawImage(imageQR, px, py);

				int fontc = 80;

				// small text : create font
				Font font = new Font(null, "Verdana", fontc, SWT.NORMAL);
				gcImage.setFont(font);
				// The caption is always the device's IP address, whatever fields were chosen,
				// written in the 200 px strip left under the code.
				gcImage.drawText(devices.get(i).getDeviceAddress(), px + 100,
						py + cell - 200);
				font.dispose();

				// calculate the position of the next code, five codes per row
				if (px >= 4 * cell) {
					px = 0;
					py += cell;
				} else {
					px += cell;
				}

				// Disposed per device, since each code is a separate SWT image.
				imageQR.dispose();
				istream.close();

			} catch (Exception e) {
				// A failure only skips that device; because it comes before the position update,
				// the next device takes the same cell.
				NmpLogManager.getLogManager().debugLog(e);
			}

		}

	}

	/**
	 * Gets the QR code image.
	 *
	 * @param text
	 *            the text
	 * @param width
	 *            the width
	 * @param height
	 *            the height
	 * @return the QR code image
	 * @throws WriterException
	 *             the writer exception
	 * @throws IOException
	 *             Signals that an I/O exception has occurred.
	 */
	private byte[] getQRCodeImage(String text, int width, int height)
			throws WriterException, IOException {

		QRCodeWriter qrCodeWriter = new QRCodeWriter();

		// Encodes the text as a QR code of the requested size as a matrix of dark and light
		// pixels.
		BitMatrix bitMatrix = qrCodeWriter.encode(text, BarcodeFormat.QR_CODE,
				width, height);

		ByteArrayOutputStream pngOutputStream = new ByteArrayOutputStream();

		// Writes the matrix as a PNG in memory, which createImageWithQRCodes reads back as SWT
		// image data.
		MatrixToImageWriter.writeToStream(bitMatrix, "PNG", pngOutputStream);

		byte[] pngData = pngOutputStream.toByteArray();

		return pngData;
	}
}
