/*
 * Builds the license dialogs with SWT and JFace, and all of them read their data from the
 * Nmpv2LicenseManager singleton. openLicensePromptGUI shows a small prompt that runs its own event
 * loop and lets the user install a license file that must hold a valid product record.
 * openLicenseManagerGUI builds a window with product facts, a license file table and a license
 * record table. It registers this object with the manager after opening and unregisters it on
 * dispose, and refresh reloads all three parts. Both paths install through installLicenseFile,
 * which checks a chosen file before installing it and shows one error dialog per failure status.
 * The instance fields hold widgets that the build methods, setLicenseInfo and refresh share, so
 * parentShell must be set before any of them run.
 */
package com.selvevio.licenseManager.v2.licenseManagerGUI;

import com.selvevio.ReleaseInfo;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.LICENSE_ENTRY_STATUS;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.LICENSE_FILE_STATUS;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.LICENSE_RECORD_STATUS;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.SOFTWARE_CLASS;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager.Definitions.SOFTWARE_VARIANT;
import com.selvevio.licenseManager.v2.licenseContainer.LicenseEntry;
import com.selvevio.licenseManager.v2.licenseContainer.RecordEntry;
import com.selvevio.log.NmpLogManager;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.SystemUtils;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.FontDescriptor;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

import resources.Localization;

/**
 * Each openLicenseManagerGUI call overwrites the widget fields, so refresh and setLicenseInfo only
 * reach the window built last.
 */
public class LicenseManagerGUI {

	/**
	 * Application logic singleton held for its nmpServerMode and nmpClientMode flags. These flags
	 * choose images and titles, and decide which right enables the install and delete buttons.
	 */
	private ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

	/**
	 * Icon and logo of the prompt dialog, loaded in openLicensePromptGUI and freed by that
	 * dialog's dispose listener. They stay null when a resource is missing or fails to load, and
	 * then nothing is drawn.
	 */
	private Image ico = null;
	private Image logo = null;

	/**
	 * Shows the small prompt that asks for a license file. It loads the branding images, warns
	 * about a wrong clock or a release not covered by maintenance, and does not return until the
	 * prompt is closed.
	 */
	public void openLicensePromptGUI(Shell parentShell) {
		// Fetched once and used for the checks that run after the prompt opens.
		Nmpv2LicenseManager lm = Nmpv2LicenseManager.getLicenseManager();

		final Display display = Display.getDefault();

		try {
			// Server mode picks the server icon. A missing resource gives a null stream, so ico
			// stays null and the shell gets no image; any load error is only logged at debug
			// level.
			InputStream is = getClass().getResourceAsStream("/images/app_img/" + (al.nmpServerMode ? "Server.ico" : "app.ico"));
			if (is != null) {
				ico = new Image(display, is);
				is.close();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		try {
			// Two flags choose among three logo paths: server mode with isSBM() true, server mode
			// alone, or neither.
			String logo_path = al.nmpServerMode ? (ReleaseInfo.getReleaseInfo().isSBM() ? "/images/app_img/logo_sbm.png" : "/images/app_img/logo_server.png") : "/images/app_img/logo.jpg";
			InputStream is = getClass().getResourceAsStream(logo_path);
			if (is != null) {
				logo = new Image(display, is);
				is.close();
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}

		// APPLICATION_MODAL blocks input to the application's other shells while the prompt is
		// open.
		final Shell sh = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		sh.setText((al.nmpServerMode ? (ReleaseInfo.getReleaseInfo().isSBM() ? "SBM" : "NMP Enterprise") : "NMP") + " - " + Localization.LicenseManagerGUI_10);
		sh.setImage(ico);
		sh.setLayout(new GridLayout(1, true));
		// Images are native resources that SWT does not free by itself, so they are disposed
		// together with the shell. The checks skip images that were never loaded or are already
		// freed.
		sh.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				if (ico != null && !ico.isDisposed()) {
					ico.dispose();
				}
				if (logo != null && !logo.isDisposed()) {
					logo.dispose();
				}
			}
		});

		// The 250-pixel width hint sets the width the packed dialog takes at least, so the logo
		// has room.
		GridData gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gd.widthHint = 250;
		final Canvas logoCanvas = new Canvas(sh, SWT.BORDER);
		logoCanvas.setBackground(display.getSystemColor(SWT.COLOR_WHITE));
		logoCanvas.setLayoutData(gd);
		logoCanvas.addPaintListener(new PaintListener() {

			@Override
			public void paintControl(PaintEvent e) {
				if (logo != null && !logo.isDisposed()) {
					// Centres the logo in the canvas. A 250-pixel-wide canvas and a 200-pixel-wide
					// logo give x = (250 - 200) / 2 = 25; a logo wider than the canvas gives a
					// negative offset and is clipped evenly on both sides.
					int x = (logoCanvas.getSize().x - logo.getImageData().width) / 2;
					int y = (logoCanvas.getSize().y - logo.getImageData().height) / 2;
					e.gc.drawImage(logo, x, y);
				}

			}
		});

		Group grp = new Group(sh, SWT.NONE);
		grp.setLayout(new GridLayout(1, true));
		grp.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));

		GridData grpGd = new GridData();
		grpGd.grabExcessHorizontalSpace = true;
		grpGd.horizontalAlignment = GridData.FILL;

		Button btLoad = new Button(grp, SWT.PUSH);
		btLoad.setText(Localization.LicenseManagerGUI_11);
		btLoad.setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));
		btLoad.pack();
		btLoad.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// The clock check runs again on each click, so it reflects the system time at the
				// moment of the click, not when the prompt opened.
				boolean installPossible = true;
				if (!Nmpv2LicenseManager.getLicenseManager().isSystemTimeValid()) {
					MessageDialog.openError(sh, Localization.LicenseManagerGUI_12,
												Localization.LicenseManagerGUI_13 + "\n" +
												Localization.LicenseManagerGUI_15 + "\n" +
												Localization.LicenseManagerGUI_17);
					installPossible = false;
				}
				boolean installed = false;
				if (installPossible) {
					// true demands a valid product record in the chosen file, while the manager
					// window passes false.
					installed = installLicenseFile(sh, true);
				}
				// The prompt closes after a successful install or when the clock check fails. A
				// cancelled or failed install leaves it open so the user can pick another file.
				if (installed || !installPossible) {
					sh.close();
				}
			}
		});

		Button btClose = new Button(grp, SWT.PUSH);
		btClose.setText(Localization.LicenseManagerGUI_18);
		btClose.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		btClose.pack();
		btClose.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}
		});

		// Layout and pack size the shell before its bounds are read for centring.
		sh.layout();
		sh.pack();

		// Centres the prompt on the primary monitor. With bounds x = 0, width 1920 and a
		// 300-pixel-wide shell, x = 0 + (1920 - 300) / 2 = 810; adding the monitor origin keeps
		// this right when the primary monitor does not start at 0,0.
		final Monitor primary = display.getPrimaryMonitor();
		final Rectangle bounds = primary.getBounds();
		final Rectangle rect = sh.getBounds();
		final int x = bounds.x + (bounds.width - rect.width) / 2;
		final int y = bounds.y + (bounds.height - rect.height) / 2;
		sh.setLocation(x, y);

		// forceActive and forceFocus bring the prompt to the front before it opens.
		sh.forceActive();
		sh.forceFocus();
		sh.open();

		// Re-pack on Linux once the shell is open.
		if (SystemUtils.IS_OS_LINUX) {
			sh.pack();
		}

		// These warnings appear over the prompt that is already open, so the user sees the reason
		// before trying to load a file.
		if (!lm.isSystemTimeValid()) {
			MessageDialog.openError(sh, Localization.LicenseManagerGUI_19,
										Localization.LicenseManagerGUI_20 + "\n" +
										Localization.LicenseManagerGUI_22 + "\n" +
										Localization.LicenseManagerGUI_24);
		}

		// Compares the release date of the running build against the installed records. The error
		// names the software class and variant of the build.
		if (lm.isValidProductRecordAvailable()) {
			boolean isSoftwareReleaseAllowed = lm.isSoftwareReleaseUsagePossible(ReleaseInfo.getReleaseInfo().getReleaseDate());
			if (!isSoftwareReleaseAllowed) {
				MessageDialog.openError(sh, Localization.LicenseManagerGUI_29,
											Localization.LicenseManagerGUI_30 + "\n" +
											Localization.LicenseManagerGUI_32 + " (" + ReleaseInfo.getReleaseInfo().getSoftwareClassName() + " " + ReleaseInfo.getReleaseInfo().getSoftwareVariantName() + ")\n" +
											Localization.LicenseManagerGUI_36 + "\n" +
											Localization.LicenseManagerGUI_38);
			}
		}

		// Private event loop: the method does not return until the prompt shell is disposed, so
		// the caller blocks while the user works in it.
		while (!sh.isDisposed()) {
			if (!display.readAndDispatch())
				display.sleep();
		}
	}

	/**
	 * Parent of the license manager window, set by openLicenseManagerGUI. setLicenseInfo uses its
	 * display for syncExec, and the colour helpers and showLicenseAgreement use it too, so it must
	 * be set before any of them run.
	 */
	private Shell parentShell = null;
	/**
	 * Unlike the prompt, this window has no event loop of its own. It returns right after opening
	 * and leaves event dispatch to the caller's loop.
	 */
	public void openLicenseManagerGUI(Shell parenShell) {
		// Assigned first because createProductInfo calls setLicenseInfo, which reads parentShell.
		parentShell = parenShell;
		Shell shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
		shell.setText(Localization.LicenseManagerGUI_39);
		// Reuses the parent's icon, so the parent shell passed in must not be null.
		shell.setImage(parentShell.getImage());

		Group groupProductInfo, groupLicenseFiles, groupLicenseRecords;
		Composite compositeActionButtons;

		GridLayout layout = new GridLayout(1, true);
		GridData gd;

		// Product info takes only its natural height, while the two tables grab the extra vertical
		// space. Their height hints of 100 and 200 give the preferred heights before that space is
		// shared.
		gd = new GridData(SWT.FILL, SWT.BEGINNING, true, false, 1, 1);
		groupProductInfo = createProductInfo(shell);
		groupProductInfo.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd.heightHint = 100;
		groupLicenseFiles = createLicenseFilesList(shell);
		groupLicenseFiles.setLayoutData(gd);

		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1);
		gd.heightHint = 200;
		groupLicenseRecords = createLicenseRecordsList(shell);
		groupLicenseRecords.setLayoutData(gd);

		// The action buttons sit right-aligned at their natural size.
		gd = new GridData(GridData.END, GridData.BEGINNING, false, false, 1, 1);
		compositeActionButtons = createActionButtons(shell);
		compositeActionButtons.setLayoutData(gd);

		shell.setLayout(layout);

		// calculateWindowSize may return null, and then the window takes its packed preferred
		// size.
		Point windowSize = GuiActions.calculateWindowSize(shell);
		if (windowSize == null) {
			shell.pack();
		} else {
			shell.setSize(windowSize);
		}
		// The manager holds this object only while the window exists: it is unregistered here when
		// the shell is disposed.
		shell.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				Nmpv2LicenseManager.getLicenseManager().unregisterLicenseManagerGUI();
			}
		});
		shell.open();
		// Registration happens after open, when every widget field that refresh touches has been
		// built.
		Nmpv2LicenseManager.getLicenseManager().registerLicenseManagerGUI(this);
	}

	/**
	 * Value labels filled by setLicenseInfo. They are created in createProductInfo, whose grid
	 * places each one after its caption label.
	 */
	private Label lSwClassVal = null;
	private Label lSwVariantVal = null;
	private Label lEndOfSwMaintenanceVal = null;
	private Label lSwUpdateVal = null;
	private Label lMaxNumOfMgntDevVal = null;
	private Label lMaxDevicesForMaintenanceVal = null;
	private Label lCurrentNumOfMgntDevVal = null;

	/**
	 * These datapoint labels exist only when isSBM() is true and stay null otherwise.
	 * setLicenseInfo checks the same flag before it touches them.
	 */
	private Label lMaxNumOfMgntDpsVal = null;
	private Label lMaxDatapointsForMaintenanceVal = null;
	private Label lCurrentNumOfMgntDpsVal = null;

	/**
	 * Read-only Text widgets are used instead of labels, so the user can select and copy the keys.
	 */
	private Text tSystemKeyVal = null;
	private Text tUsbKeyVal = null;

	/**
	 * Red warning labels. setLicenseInfo switches the GridData.exclude flag of each one to give or
	 * take its space.
	 */
	private Label lLicenseViolation_update = null;
	private Label lLicenseViolation_numOfDevices = null;
	private Label lLicenseViolation_numOfDatapoints = null;

	private Group createProductInfo(Shell parent) {
		// A bold variant of the system font, shared by every value label. Created fonts are native
		// resources, so the group's dispose listener frees it.
		FontDescriptor boldDescriptor = FontDescriptor.createFrom(parent.getDisplay().getSystemFont()).setStyle(SWT.BOLD);
		final Font boldFont = boldDescriptor.createFont(parent.getDisplay());
		// Six grid columns hold three caption/value pairs per row. In the first row the class pair
		// takes 2 cells, the variant caption 1 and its value spans 3, which makes 6. The key texts
		// span 5 after their caption, and the violation labels span all 6.
		GridLayout layout = new GridLayout(6, false);
		layout.horizontalSpacing = 25;
		Group group = new Group(parent, SWT.NONE);
		group.setText(Localization.LicenseManagerGUI_40);
		group.setLayout(layout);
		Label lSwClass = new Label(group, SWT.NONE); lSwClass.setText(Localization.LicenseManagerGUI_41 + ":");
		lSwClassVal = new Label(group, SWT.NONE); lSwClassVal.setFont(boldFont);
		Label lSwVariant = new Label(group, SWT.NONE); lSwVariant.setText(Localization.LicenseManagerGUI_43 + ":");
		lSwVariantVal = new Label(group, SWT.NONE); lSwVariantVal.setFont(boldFont); lSwVariantVal.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 3, 1));
		Label lEndOfSwMaintenance = new Label(group, SWT.NONE); lEndOfSwMaintenance.setText(Localization.LicenseManagerGUI_45 + ":");
		lEndOfSwMaintenanceVal = new Label(group, SWT.NONE); lEndOfSwMaintenanceVal.setFont(boldFont);
		Label lSwUpdate = new Label(group, SWT.NONE); lSwUpdate.setText(Localization.LicenseManagerGUI_47 + ":");
		lSwUpdateVal = new Label(group, SWT.NONE); lSwUpdateVal.setFont(boldFont); lSwUpdateVal.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 3, 1));
		Label lMaxNumOfMgntDev = new Label(group, SWT.NONE); lMaxNumOfMgntDev.setText(Localization.LicenseManagerGUI_49 + ":");
		lMaxNumOfMgntDevVal = new Label(group, SWT.NONE); lMaxNumOfMgntDevVal.setFont(boldFont);
		Label lMaxDevicesForMaintenance = new Label(group, SWT.NONE); lMaxDevicesForMaintenance.setText(Localization.LicenseManagerGUI_51 + ":");
		lMaxDevicesForMaintenanceVal = new Label(group, SWT.NONE); lMaxDevicesForMaintenanceVal.setFont(boldFont);
		Label lCurrentNumOfMgntDev = new Label(group, SWT.NONE); lCurrentNumOfMgntDev.setText(Localization.LicenseManagerGUI_53 + ":");
		lCurrentNumOfMgntDevVal = new Label(group, SWT.NONE); lCurrentNumOfMgntDevVal.setFont(boldFont);

		// The datapoint row adds three caption/value pairs, which fill exactly one six-column row.
		if (ReleaseInfo.getReleaseInfo().isSBM()) {
			Label lMaxNumOfMgntDps = new Label(group, SWT.NONE); lMaxNumOfMgntDps.setText(Localization.LicenseManagerGUI_23 + ":");
			lMaxNumOfMgntDpsVal = new Label(group, SWT.NONE); lMaxNumOfMgntDpsVal.setFont(boldFont);
			Label lMaxDatapointsForMaintenance = new Label(group, SWT.NONE); lMaxDatapointsForMaintenance.setText(Localization.LicenseManagerGUI_42 + ":");
			lMaxDatapointsForMaintenanceVal = new Label(group, SWT.NONE); lMaxDatapointsForMaintenanceVal.setFont(boldFont);
			Label lCurrentNumOfMgntDps = new Label(group, SWT.NONE); lCurrentNumOfMgntDps.setText(Localization.LicenseManagerGUI_46 + ":");
			lCurrentNumOfMgntDpsVal = new Label(group, SWT.NONE); lCurrentNumOfMgntDpsVal.setFont(boldFont);
		}

		Label lHardwareKey = new Label(group, SWT.NONE); lHardwareKey.setText(Localization.LicenseManagerGUI_55 + ":");
		tSystemKeyVal = new Text(group, SWT.READ_ONLY); tSystemKeyVal.setFont(boldFont); tSystemKeyVal.setBackground(tSystemKeyVal.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)); tSystemKeyVal.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 5, 1));
		Label lUsbKey = new Label(group, SWT.NONE); lUsbKey.setText(Localization.LicenseManagerGUI_56 + ":");
		tUsbKeyVal = new Text(group, SWT.READ_ONLY); tUsbKeyVal.setFont(boldFont); tUsbKeyVal.setBackground(tUsbKeyVal.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND)); tUsbKeyVal.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 5, 1));

		// Each violation label starts excluded, so GridLayout neither sizes nor places it until
		// setLicenseInfo finds the matching violation.
		lLicenseViolation_update = new Label(group, SWT.NONE); lLicenseViolation_update.setFont(boldFont); lLicenseViolation_update.setForeground(lLicenseViolation_update.getDisplay().getSystemColor(SWT.COLOR_RED)); lLicenseViolation_update.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 6, 1)); ((GridData) lLicenseViolation_update.getLayoutData()).exclude = true; lLicenseViolation_update.setText(Localization.LicenseManagerGUI_57);
		lLicenseViolation_numOfDevices = new Label(group, SWT.NONE); lLicenseViolation_numOfDevices.setFont(boldFont); lLicenseViolation_numOfDevices.setForeground(lLicenseViolation_numOfDevices.getDisplay().getSystemColor(SWT.COLOR_RED)); lLicenseViolation_numOfDevices.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 6, 1)); ((GridData) lLicenseViolation_numOfDevices.getLayoutData()).exclude = true; lLicenseViolation_numOfDevices.setText(Localization.LicenseManagerGUI_58);
		if (ReleaseInfo.getReleaseInfo().isSBM()) {
			lLicenseViolation_numOfDatapoints = new Label(group, SWT.NONE); lLicenseViolation_numOfDatapoints.setFont(boldFont); lLicenseViolation_numOfDatapoints.setForeground(lLicenseViolation_numOfDevices.getDisplay().getSystemColor(SWT.COLOR_RED)); lLicenseViolation_numOfDatapoints.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false, 6, 1)); ((GridData) lLicenseViolation_numOfDatapoints.getLayoutData()).exclude = true; lLicenseViolation_numOfDatapoints.setText(Localization.LicenseManagerGUI_54);
		}

		group.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
			}
		});

		// Fills the values right away. This needs parentShell to be set already, and
		// openLicenseManagerGUI does that before it builds this group.
		setLicenseInfo();

		return group;
	}

	/**
	 * Copies the manager's current figures into the product info widgets and toggles the violation
	 * labels. syncExec runs the work on the UI thread and waits for it, so refresh may call this
	 * from another thread. The labels must already exist.
	 */
	private void setLicenseInfo() {
		parentShell.getDisplay().syncExec(new Runnable() {

			@Override
			public void run() {
				// SOFTWARE_CLASS.valueOf maps the release info's class to a constant whose name is
				// shown. When isSBM() is true the variant label shows a fixed text instead.
				lSwClassVal.setText(SOFTWARE_CLASS.valueOf(ReleaseInfo.getReleaseInfo().getSoftwareClass()).name()); lSwClassVal.pack();
				lSwVariantVal.setText(ReleaseInfo.getReleaseInfo().isSBM() ? "sbm" : SOFTWARE_VARIANT.valueOf(ReleaseInfo.getReleaseInfo().getSoftwareVariant()).name()); lSwVariantVal.pack();
				boolean isSoftwareUpdatePossible = Nmpv2LicenseManager.getLicenseManager().isSoftwareInMaintenancePeriod();
				lEndOfSwMaintenanceVal.setText(Nmpv2LicenseManager.getLicenseManager().getEndOfSoftwareMaintenanceDate()); lEndOfSwMaintenanceVal.pack();
				// The update value shows LicenseManagerGUI_33 in dark green inside the maintenance
				// period, and LicenseManagerGUI_34 in dark yellow outside it.
				lSwUpdateVal.setText(isSoftwareUpdatePossible ? Localization.LicenseManagerGUI_33 : Localization.LicenseManagerGUI_34); lSwUpdateVal.setForeground(isSoftwareUpdatePossible ? lSwUpdateVal.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN) : lSwUpdateVal.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW)); lSwUpdateVal.pack();

				lMaxNumOfMgntDevVal.setText(Integer.toString(Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices())); lMaxNumOfMgntDevVal.pack();
				// Dark yellow marks a maintenance device limit above the overall device limit.
				// With 50 possible devices and 60 for maintenance the value is dark yellow; with
				// 40 for maintenance it stays blue.
				lMaxDevicesForMaintenanceVal.setText(Integer.toString(Nmpv2LicenseManager.getLicenseManager().getMaxDevicesForMaintenance())); lMaxDevicesForMaintenanceVal.setForeground(Nmpv2LicenseManager.getLicenseManager().getMaxDevicesForMaintenance() > Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices() ? lMaxDevicesForMaintenanceVal.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW) : lMaxDevicesForMaintenanceVal.getDisplay().getSystemColor(SWT.COLOR_BLUE)); lMaxDevicesForMaintenanceVal.pack();
				// Red when more devices are managed than the maintenance limit allows, for example
				// 61 managed against a limit of 60; otherwise dark green.
				lCurrentNumOfMgntDevVal.setText(Integer.toString(Nmpv2LicenseManager.getLicenseManager().getCurrentNumberOfManagedDevices())); lCurrentNumOfMgntDevVal.setForeground(Nmpv2LicenseManager.getLicenseManager().getCurrentNumberOfManagedDevices() > Nmpv2LicenseManager.getLicenseManager().getMaxDevicesForMaintenance() ? lCurrentNumOfMgntDevVal.getDisplay().getSystemColor(SWT.COLOR_RED) : lCurrentNumOfMgntDevVal.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN)); lCurrentNumOfMgntDevVal.pack();

				if (ReleaseInfo.getReleaseInfo().isSBM()) {
					// A value of -1 is shown as a dash here and in the next two labels.
					lMaxNumOfMgntDpsVal.setText(Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDatapoints() == -1 ? "-" : Integer.toString(Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDatapoints())); lMaxNumOfMgntDpsVal.pack();
					lMaxDatapointsForMaintenanceVal.setText(Nmpv2LicenseManager.getLicenseManager().getMaxDatapointsForMaintenance() == -1 ? "-" : Integer.toString(Nmpv2LicenseManager.getLicenseManager().getMaxDatapointsForMaintenance())); lMaxDatapointsForMaintenanceVal.setForeground(Nmpv2LicenseManager.getLicenseManager().getMaxDatapointsForMaintenance() > Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDatapoints() ? lMaxDatapointsForMaintenanceVal.getDisplay().getSystemColor(SWT.COLOR_DARK_YELLOW) : lMaxDatapointsForMaintenanceVal.getDisplay().getSystemColor(SWT.COLOR_BLUE)); lMaxDatapointsForMaintenanceVal.pack();
					// The current datapoint count turns red only when a maintenance limit exists
					// (not -1) and is exceeded. For example, 120 against 100 is red, while any
					// count against -1 stays dark green.
					int currentNumberOfManagedDatapoints = Nmpv2LicenseManager.getLicenseManager().getCurrentNumberOfManagedDatapoints();
					lCurrentNumOfMgntDpsVal.setText(currentNumberOfManagedDatapoints == -1 ? "-" : Integer.toString(currentNumberOfManagedDatapoints)); lCurrentNumOfMgntDpsVal.setForeground((Nmpv2LicenseManager.getLicenseManager().getMaxDatapointsForMaintenance() != -1 && currentNumberOfManagedDatapoints > Nmpv2LicenseManager.getLicenseManager().getMaxDatapointsForMaintenance()) ? lCurrentNumOfMgntDpsVal.getDisplay().getSystemColor(SWT.COLOR_RED) : lCurrentNumOfMgntDpsVal.getDisplay().getSystemColor(SWT.COLOR_DARK_GREEN)); lCurrentNumOfMgntDpsVal.pack();
				}

				// Without a system key, LicenseManagerGUI_60 is shown in its place. It is red only
				// when activation keys are required and the product is not an evaluation; a null
				// foreground restores the default colour.
				tSystemKeyVal.setText(Nmpv2LicenseManager.getLicenseManager().getUsedSystemKey() == null ? Localization.LicenseManagerGUI_60 : Nmpv2LicenseManager.getLicenseManager().getUsedSystemKey()); tSystemKeyVal.setForeground((!Nmpv2LicenseManager.getLicenseManager().isNoLicenseActivationKeyAllowed() && !Nmpv2LicenseManager.getLicenseManager().isEvaluation() && Nmpv2LicenseManager.getLicenseManager().getUsedSystemKey() == null) ? tSystemKeyVal.getDisplay().getSystemColor(SWT.COLOR_RED) : null);
				// There are four cases. With no USB key, the text is LicenseManagerGUI_60 if any
				// license needs USB activation and Nmpv2LicenseManager_84 if none does. With a key
				// present, its number is shown, and the _84 text is appended in brackets when no
				// license uses USB activation.
				tUsbKeyVal.setText(
								!Nmpv2LicenseManager.getLicenseManager().isUsbKeyPresent() ?
										(Nmpv2LicenseManager.getLicenseManager().isAnyLicenseWithUsbKeyActivation()) ?
												Localization.LicenseManagerGUI_60
											:
												Localization.Nmpv2LicenseManager_84
									:
										Integer.toString(Nmpv2LicenseManager.getLicenseManager().getUsedUsbKey(false)) + (
												Nmpv2LicenseManager.getLicenseManager().isAnyLicenseWithUsbKeyActivation() ?
														""
													:
														" (" + Localization.Nmpv2LicenseManager_84 + ")"
												)
									);
				// Red only when some license needs USB activation, keys are required, the product
				// is not an evaluation and no USB key is present.
				tUsbKeyVal.setForeground(Nmpv2LicenseManager.getLicenseManager().isAnyLicenseWithUsbKeyActivation() && !Nmpv2LicenseManager.getLicenseManager().isNoLicenseActivationKeyAllowed() && !Nmpv2LicenseManager.getLicenseManager().isEvaluation() && !Nmpv2LicenseManager.getLicenseManager().isUsbKeyPresent() ? tUsbKeyVal.getDisplay().getSystemColor(SWT.COLOR_RED) : null);

				((GridData) lLicenseViolation_update.getLayoutData()).exclude = Nmpv2LicenseManager.getLicenseManager().isSoftwareReleaseUsagePossible(ReleaseInfo.getReleaseInfo().getReleaseDate());
				((GridData) lLicenseViolation_numOfDevices.getLayoutData()).exclude = !Nmpv2LicenseManager.getLicenseManager().isNumberOfManagedDevicesViolated();
				// Just above, the update label is excluded when the release may be used, and the
				// device label when the device limit is kept. The datapoint label exists only when
				// isSBM() is true.
				if (ReleaseInfo.getReleaseInfo().isSBM()) {
					((GridData) lLicenseViolation_numOfDatapoints.getLayoutData()).exclude = !Nmpv2LicenseManager.getLicenseManager().isNumberOfManagedDatapointsViolated();
				}
				// Changing exclude alone moves nothing, so the group is packed and the group and
				// shell are laid out again to give or take the labels' space.
				lLicenseViolation_update.getParent().pack();
				lLicenseViolation_update.getParent().layout();
				lLicenseViolation_update.getParent().getParent().layout();
			}
		});
	}

	/**
	 * Delete button of each license entry row, keyed by the entry object. The last column's update
	 * reuses a button found here and creates one otherwise. The map is emptied, and its buttons
	 * disposed, whenever the table input is replaced, so that new buttons are built for the new
	 * rows.
	 */
	private Map<Object, Button> buttons = new HashMap<Object, Button>();

	/**
	 * License file table; its selection decides which records the record table shows in blue.
	 */
	private TableViewer licenseEntriesTableViewer = null;

	private Group createLicenseFilesList(Shell parent) {
		ImageDescriptor IMAGE_DELETE = getImageDescriptor("icons/o_collection_office/16x16/garbage_can.png");

		GridLayout layout = new GridLayout(1, true);
		Group group = new Group(parent, SWT.NONE);
		group.setText(Localization.LicenseManagerGUI_62);
		group.setLayout(layout);

		// SINGLE selection makes getFirstElement the only selected entry, which
		// getLicenseRecordFgColor relies on.
		licenseEntriesTableViewer = new TableViewer(group, SWT.FULL_SELECTION | SWT.BORDER | SWT.SINGLE);
		licenseEntriesTableViewer.getTable().setHeaderVisible(true);
		licenseEntriesTableViewer.getTable().setLinesVisible(true);
		licenseEntriesTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		TableViewerColumn column;

		column = new TableViewerColumn(licenseEntriesTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_63);
		column.getColumn().setWidth(150);
		// The fixedWidth data marks columns with a set width, so the packing loop below leaves
		// them at 150.
		column.getColumn().setData("fixedWidth", true);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				LicenseEntry entry = (LicenseEntry) element;
				return entry.getFile_name();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseEntryFgColor((LicenseEntry) element);
			}
		});

		column = new TableViewerColumn(licenseEntriesTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_65);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				LicenseEntry entry = (LicenseEntry) element;
				// Shows the version and the activation mode; version 2.0 with mode X gives "2.0
				// [X]".
				return Double.toString(entry.getVersion()) + " [" + entry.getActivationMode().toString() + "]";
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseEntryFgColor((LicenseEntry) element);
			}
		});

		column = new TableViewerColumn(licenseEntriesTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_66);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				LicenseEntry entry = (LicenseEntry) element;
				return entry.getType().toString();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseEntryFgColor((LicenseEntry) element);
			}
		});

		column = new TableViewerColumn(licenseEntriesTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_67);
		column.getColumn().setWidth(150);
		column.getColumn().setData("fixedWidth", true);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				LicenseEntry entry = (LicenseEntry) element;
				return entry.getLicenseHolder();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseEntryFgColor((LicenseEntry) element);
			}
		});

		column = new TableViewerColumn(licenseEntriesTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_69);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				LicenseEntry entry = (LicenseEntry) element;
				return entry.getOrderNumber();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseEntryFgColor((LicenseEntry) element);
			}
		});

		column = new TableViewerColumn(licenseEntriesTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_70);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				LicenseEntry entry = (LicenseEntry) element;
				return entry.getSoftwareClass().name();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseEntryFgColor((LicenseEntry) element);
			}
		});

		column = new TableViewerColumn(licenseEntriesTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_71);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				LicenseEntry entry = (LicenseEntry) element;
				// When isSBM() is true, every row shows sbm instead of the entry's variant, which
				// matches the product info label.
				return ReleaseInfo.getReleaseInfo().isSBM() ? "sbm" : entry.getSoftwareVariant().name();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseEntryFgColor((LicenseEntry) element);
			}
		});

		column = new TableViewerColumn(licenseEntriesTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_73);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				LicenseEntry entry = (LicenseEntry) element;
				return entry.getEntryStatus().toString();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseEntryFgColor((LicenseEntry) element);
			}
			
			@Override
			public Color getBackground(Object element) {
				return getLicenseEntryBgColor_status((LicenseEntry) element);
			}
		});

		column = new TableViewerColumn(licenseEntriesTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_74);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				LicenseEntry entry = (LicenseEntry) element;
				// A broken maintenance range shows its start and end joined by an arrow. Otherwise
				// the cell shows the remaining time while days remain, and the out-of-maintenance
				// time once the remaining days are 0 or less.
				if (entry.getEntryStatus() == LICENSE_ENTRY_STATUS.MAINTENANCE_RANGE_ERROR) {
					return entry.getMaintenance_start_date() + " \u2192 " + entry.getMaintenance_end_date();
				} else {
					if (entry.getMaintenance_remaining_days() > 0) {
						return entry.getMaintenance_remaining_time();
					} else {
						return entry.getOutOfMaintenance_time();
					}
				}
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseEntryFgColor((LicenseEntry) element);
			}
			
			@Override
			public Color getBackground(Object element) {
				return getLicenseEntryBgColor_maintenance((LicenseEntry) element);
			}
		});

		// This column has no title and shows no text, only a delete button in each row.
		column = new TableViewerColumn(licenseEntriesTableViewer, SWT.NONE);
		column.getColumn().setText("");
		column.setLabelProvider(new ColumnLabelProvider() {

			// Owns the delete icon images it creates, so they are freed when the provider is
			// disposed.
			private ResourceManager resourceManager = new LocalResourceManager(JFaceResources.getResources());

			@Override
			public String getText(Object element) {
				return null;
			}

			// Runs when the viewer drops this provider. It frees the icons and every delete button
			// still in the map.
			@Override
			public void dispose() {
				super.dispose();
				resourceManager.dispose();
				Iterator<Button> buttonsIterator = buttons.values().iterator();
				while (buttonsIterator.hasNext()) {
					Button bt = buttonsIterator.next();
					bt.dispose();
				}
				buttons.clear();
			}
			
			@Override
			public void update(ViewerCell cell) {
				final LicenseEntry entry = (LicenseEntry) cell.getElement();
				TableItem item = (TableItem) cell.getItem();
				// Entries are looked up by HashMap equality, so LicenseEntry's equals and hashCode
				// decide whether a button is reused.
				if (buttons.containsKey(cell.getElement())) {
					Button button = buttons.get(cell.getElement());
					button.setData(entry);
					((TableEditor) item.getData("editor")).setEditor(button);
				} else {
					final Button button = new Button((Composite) cell.getViewerRow().getControl(), SWT.FLAT);
					button.setImage(IMAGE_DELETE != null ? resourceManager.createImage(IMAGE_DELETE) : null);
					button.setData(entry);
					button.setToolTipText(Localization.LicenseManagerGUI_31);
					// Deleting follows the same rule as installing: always allowed in server mode,
					// by license edit rights in client mode, and by admin login otherwise.
					button.setEnabled(al.nmpServerMode ? true : (al.nmpClientMode ? ClientLoginManager.getInstance().getNmpsLicenseEditRights() : ApplicationLogic.getApplicationLogicInstance().getAdminLoggedStatus()));
					buttons.put(cell.getElement(), button);
					button.addSelectionListener(new SelectionAdapter() {

						@Override
						public void widgetSelected(SelectionEvent e) {
							// Only a YES answer deletes the file; any other response leaves it in
							// place.
							int response = MsgBox.displayBox(button.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO, Localization.LicenseManagerGUI_35, Localization.LicenseManagerGUI_37);
							if (response == SWT.YES) {
								Nmpv2LicenseManager.getLicenseManager().deleteLicenseFile(entry);

								// dispose all delete buttons; they are recreated when the rows are updated again
								Iterator<Button> buttonsIterator = buttons.values().iterator();
								while (buttonsIterator.hasNext()) {
									Button bt = buttonsIterator.next();
									bt.dispose();
								}
								buttons.clear();

								// Reloading the input lists the remaining entries, and the cleared
								// map makes update create new buttons for them.
								licenseEntriesTableViewer.setInput(Nmpv2LicenseManager.getLicenseManager().getLicenseEntries().toArray());
							}
						}
					});

					// The editor lays the button over the cell and stretches it to fill the cell.
					// It is stored on the item under "editor" so a later update can reattach a
					// reused button.
					TableEditor editor = new TableEditor(item.getParent());
					editor.grabHorizontal = true;
					editor.grabVertical = true;
					editor.setEditor(button, item, cell.getColumnIndex());
					editor.layout();
					item.setData("editor", editor);
				}
			}
		});

		// The entries are copied into an array for the ArrayContentProvider, so the table shows
		// that array until setInput runs again.
		licenseEntriesTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		licenseEntriesTableViewer.setInput(Nmpv2LicenseManager.getLicenseManager().getLicenseEntries().toArray());
		// A new selection refreshes the record table so that its foreground colours, which depend
		// on this selection, are computed again. The record viewer is built after this table, but
		// the listener only runs on a user selection, when the viewer exists.
		licenseEntriesTableViewer.addSelectionChangedListener(new ISelectionChangedListener() {

			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				Object selectedElement = event.getStructuredSelection().getFirstElement();
				if (selectedElement != null) {
					licenseRecordsTableViewer.refresh();
				}
			}
		});

		// Each header click passes the column's position to the comparator, mirrors the
		// comparator's direction in the table's sort indicator, and sorts again.
		LicenseFileEntriesComparator licenseFilesComparator = new LicenseFileEntriesComparator();
		licenseEntriesTableViewer.setComparator(licenseFilesComparator);

		int colIndex = 0;
		for (final TableColumn tableColumn : licenseEntriesTableViewer.getTable().getColumns()) {
			if (tableColumn.getData("fixedWidth") == null) {
				tableColumn.pack();
			}
			// Copied into a final local so each listener keeps the index of its own column rather
			// than the loop counter.
			final int columnIndex = colIndex;

			tableColumn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					licenseFilesComparator.setColumn( columnIndex );

					int dir = licenseFilesComparator.getDirection();

					licenseEntriesTableViewer.getTable().setSortDirection(dir);
					licenseEntriesTableViewer.getTable().setSortColumn( tableColumn );
					licenseEntriesTableViewer.refresh();
				}
			});
			
			colIndex++;
		}

		return group;
	}

	/**
	 * COPY entries are greyed; every other status returns null, which keeps the table's default
	 * text colour.
	 */
	private Color getLicenseEntryFgColor(LicenseEntry entry) {
		if (entry.getEntryStatus().equals(LICENSE_ENTRY_STATUS.COPY)) {
			return parentShell.getDisplay().getSystemColor(SWT.COLOR_GRAY);
		}
		return null;
	}
	
	/**
	 * Maps entry status to a background: OK is green, the five mismatch and error statuses are
	 * red, COPY is grey, and any other status keeps the default.
	 */
	private Color getLicenseEntryBgColor_status(LicenseEntry entry) {
		if (entry.getEntryStatus().equals(LICENSE_ENTRY_STATUS.OK)) {
			return GuiApplicationMain.cPastelLightGreen;
		} else if (entry.getEntryStatus().equals(LICENSE_ENTRY_STATUS.ACTIVATION_KEY_MISMATCH) ||
					entry.getEntryStatus().equals(LICENSE_ENTRY_STATUS.TIME_MANIPULATION) ||
					entry.getEntryStatus().equals(LICENSE_ENTRY_STATUS.SOFTWARE_CLASS_MISMATCH) ||
					entry.getEntryStatus().equals(LICENSE_ENTRY_STATUS.SOFTWARE_VARIANT_MISMATCH) ||
					entry.getEntryStatus().equals(LICENSE_ENTRY_STATUS.MAINTENANCE_RANGE_ERROR)) {
			return GuiApplicationMain.cPastelLightRed;
		} else if (entry.getEntryStatus().equals(LICENSE_ENTRY_STATUS.COPY)) {
			return GuiApplicationMain.cPastelLightGray;
		} else {
			return null;
		}
	}
	
	/**
	 * A broken range is red; otherwise the cell is green while maintenance days remain, and grey
	 * from 0 days on.
	 */
	private Color getLicenseEntryBgColor_maintenance(LicenseEntry entry) {
		if (entry.getEntryStatus() == LICENSE_ENTRY_STATUS.MAINTENANCE_RANGE_ERROR) {
			return GuiApplicationMain.cPastelLightRed;
		} else {
			return entry.getMaintenance_remaining_days() > 0 ? GuiApplicationMain.cPastelLightGreen : GuiApplicationMain.cPastelLightGray;
		}
	}

	/**
	 * License record table, reloaded by refresh and repainted when the file selection changes.
	 */
	private TableViewer licenseRecordsTableViewer = null;

	private Group createLicenseRecordsList(Shell parent) {
		GridLayout layout = new GridLayout(1, true);
		Group group = new Group(parent, SWT.NONE);
		group.setText(Localization.LicenseManagerGUI_79);
		group.setLayout(layout);

		licenseRecordsTableViewer = new TableViewer(group, SWT.HIDE_SELECTION | SWT.BORDER | SWT.SINGLE);
		licenseRecordsTableViewer.getTable().setHeaderVisible(true);
		licenseRecordsTableViewer.getTable().setLinesVisible(true);
		licenseRecordsTableViewer.getTable().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		TableViewerColumn column;

		column = new TableViewerColumn(licenseRecordsTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_80);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				RecordEntry entry = (RecordEntry) element;
				return entry.getRecordArticleNo();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseRecordFgColor((RecordEntry) element);
			}
		});

		column = new TableViewerColumn(licenseRecordsTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_81);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				RecordEntry entry = (RecordEntry) element;
				return entry.getRecordType().toString();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseRecordFgColor((RecordEntry) element);
			}
		});

		column = new TableViewerColumn(licenseRecordsTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_82);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				RecordEntry entry = (RecordEntry) element;
				return entry.getMaintenance_period_text();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseRecordFgColor((RecordEntry) element);
			}
		});

		column = new TableViewerColumn(licenseRecordsTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_83);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				RecordEntry entry = (RecordEntry) element;
				return entry.getMaintenance_start_date();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseRecordFgColor((RecordEntry) element);
			}
		});

		column = new TableViewerColumn(licenseRecordsTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_84);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				RecordEntry entry = (RecordEntry) element;
				return entry.getMaintenance_end_date();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseRecordFgColor((RecordEntry) element);
			}
		});

		column = new TableViewerColumn(licenseRecordsTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_85);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				RecordEntry entry = (RecordEntry) element;
				return entry.getManagedDevices() + "";
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseRecordFgColor((RecordEntry) element);
			}
		});

		// When isSBM() is true, an extra datapoint column sits before the status column. That
		// shifts the index passed to the comparator for every later column by one, and -1 shows as
		// a dash.
		if (ReleaseInfo.getReleaseInfo().isSBM()) {
			column = new TableViewerColumn(licenseRecordsTableViewer, SWT.NONE);
			column.getColumn().setText(Localization.LicenseManagerGUI_59);
			column.setLabelProvider(new ColumnLabelProvider() {

				@Override
				public String getText(Object element) {
					RecordEntry entry = (RecordEntry) element;
					return entry.getManagedDatapoints() == -1 ? "-" : entry.getManagedDatapoints() + "";
				}

				@Override
				public Color getForeground(Object element) {
					return getLicenseRecordFgColor((RecordEntry) element);
				}
			});
		}
		
		column = new TableViewerColumn(licenseRecordsTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_87);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				RecordEntry entry = (RecordEntry) element;
				return entry.getEntryStatus().toString();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseRecordFgColor((RecordEntry) element);
			}
			
			@Override
			public Color getBackground(Object element) {
				return getLicenseRecordBgColor_status((RecordEntry) element);
			}
		});

		column = new TableViewerColumn(licenseRecordsTableViewer, SWT.NONE);
		column.getColumn().setText(Localization.LicenseManagerGUI_88);
		column.setLabelProvider(new ColumnLabelProvider() {

			@Override
			public String getText(Object element) {
				RecordEntry entry = (RecordEntry) element;
				return entry.getMaintenance_remaining_time();
			}

			@Override
			public Color getForeground(Object element) {
				return getLicenseRecordFgColor((RecordEntry) element);
			}
			
			@Override
			public Color getBackground(Object element) {
				return getLicenseRecordBgColor_maintenance((RecordEntry) element);
			}
		});

		// As with the file table, the records are copied into an array that stays the input until
		// refresh replaces it.
		licenseRecordsTableViewer.setContentProvider(ArrayContentProvider.getInstance());
		licenseRecordsTableViewer.setInput(Nmpv2LicenseManager.getLicenseManager().getLicenseRecords().toArray());
		
		LicenseRecordsComparator licenseRecordsComparator = new LicenseRecordsComparator();
		licenseRecordsTableViewer.setComparator(licenseRecordsComparator);
		
		int colIndex = 0;
		// Every record column is packed to its content, since none of them has a fixed width.
		for (final TableColumn tableColumn : licenseRecordsTableViewer.getTable().getColumns()) {
			tableColumn.pack();
			final int columnIndex = colIndex;

			tableColumn.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					licenseRecordsComparator.setColumn( columnIndex );

					int dir = licenseRecordsComparator.getDirection();

					licenseRecordsTableViewer.getTable().setSortDirection(dir);
					licenseRecordsTableViewer.getTable().setSortColumn( tableColumn );
					licenseRecordsTableViewer.refresh();
				}
			});
			
			colIndex++;
		}

		return group;
	}

	/**
	 * Blue marks records that belong to the selected license file and wins over the grey of
	 * NOT_USED records. With no selection, only the grey rule applies.
	 */
	private Color getLicenseRecordFgColor(RecordEntry entry) {
		Object selectedLicenseEntry = licenseEntriesTableViewer.getStructuredSelection().getFirstElement();
		if (selectedLicenseEntry != null && selectedLicenseEntry instanceof LicenseEntry) {
			LicenseEntry licenseEntry = (LicenseEntry) selectedLicenseEntry;
			if (entry.isRecordOf(licenseEntry)) {
				return parentShell.getDisplay().getSystemColor(SWT.COLOR_BLUE);
			}
		}
		if (entry.getEntryStatus().equals(LICENSE_RECORD_STATUS.NOT_USED)) {
			return parentShell.getDisplay().getSystemColor(SWT.COLOR_GRAY);
		}
		return null;
	}

	/**
	 * IN_USE is green, NOT_USED grey, OUT_OF_MAINTENANCE orange, and any other status keeps the
	 * default background.
	 */
	private Color getLicenseRecordBgColor_status(RecordEntry entry) {
		if (entry.getEntryStatus().equals(LICENSE_RECORD_STATUS.IN_USE)) {
			return GuiApplicationMain.cPastelLightGreen;
		} else if (entry.getEntryStatus().equals(LICENSE_RECORD_STATUS.NOT_USED)) {
			return GuiApplicationMain.cPastelLightGray;
		} else if (entry.getEntryStatus().equals(LICENSE_RECORD_STATUS.OUT_OF_MAINTENANCE)) {
			return GuiApplicationMain.cPastelLightOrange;
		} else {
			return null;
		}
	}
	
	/**
	 * Green only for IN_USE records with days left; NOT_USED records with days left keep the
	 * default. All other records are grey, for example an IN_USE record with 0 days or an
	 * OUT_OF_MAINTENANCE record with 10 days.
	 */
	private Color getLicenseRecordBgColor_maintenance(RecordEntry entry) {
		if (entry.getMaintenance_remaining_days() > 0 && entry.getEntryStatus().equals(LICENSE_RECORD_STATUS.IN_USE)) {
			return GuiApplicationMain.cPastelLightGreen;
		} else if (entry.getMaintenance_remaining_days() > 0 && entry.getEntryStatus().equals(LICENSE_RECORD_STATUS.NOT_USED)) {
			return null;
		} else {
			return GuiApplicationMain.cPastelLightGray;
		}
	}

	/**
	 * Three grid columns put the three buttons side by side. Close is made the default button at
	 * the end, so Enter closes the window.
	 */
	private Composite createActionButtons(final Shell shell) {
		Composite composite = new Composite(shell, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));

		Button btShowLicenseAgreement = new Button(composite, SWT.PUSH);
		btShowLicenseAgreement.setText(Localization.LicenseManagerGUI_89);
		btShowLicenseAgreement.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		btShowLicenseAgreement.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				showLicenseAgreement();
			}
		});

		Button btInstallLicense = new Button(composite, SWT.PUSH);
		btInstallLicense.setText(Localization.LicenseManagerGUI_90);
		btInstallLicense.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		// The same right rule as the delete buttons: always in server mode, by license edit rights
		// in client mode, and by admin login otherwise.
		btInstallLicense.setEnabled(al.nmpServerMode ? true : (al.nmpClientMode ? ClientLoginManager.getInstance().getNmpsLicenseEditRights() : ApplicationLogic.getApplicationLogicInstance().getAdminLoggedStatus()));
		btInstallLicense.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// false lets the manager window accept files without a valid product record.
				installLicenseFile(shell, false);
			}
		});

		Button btClose = new Button(composite, SWT.PUSH);
		btClose.setText(Localization.LicenseManagerGUI_91);
		btClose.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		btClose.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				shell.close();
			}
		});
		shell.setDefaultButton(btClose);

		return composite;
	}

	/**
	 * Lets the user pick a file, checks it with the manager and installs it only when the check
	 * returns FILE_OK. The result is true only after a successful install. Cancelling, any other
	 * check status, an install error text or an exception gives false, and every case except
	 * cancelling shows its own error dialog. The parentShell parameter hides the field of the same
	 * name.
	 */
	private boolean installLicenseFile(Shell parentShell, boolean validProductRecordRequired) {
		FileDialog fileDialog = new FileDialog(parentShell, SWT.OPEN);
		// Only files ending in .lic are listed.
		fileDialog.setFilterExtensions(new String[] { "*.lic" });
		fileDialog.setOverwrite(false);

		String licensFilePath = fileDialog.open();
		// A null path means the dialog was cancelled, which falls through to false without any
		// message.
		if (licensFilePath != null) {
			try {
				LICENSE_FILE_STATUS license_file_status = Nmpv2LicenseManager.getLicenseManager().checkLicenseFile(Paths.get(licensFilePath).toFile(), validProductRecordRequired);
				if (license_file_status.equals(LICENSE_FILE_STATUS.WRONG_FILE)) {
					MessageDialog.openError(parentShell, Localization.LicenseManagerGUI_93, Localization.LicenseManagerGUI_94);
				} else if (license_file_status.equals(LICENSE_FILE_STATUS.UNIQUE_SYSTEM_KEY_ACTIVATION_KEY_MISMATCH) || license_file_status.equals(LICENSE_FILE_STATUS.USB_ACTIVATION_KEY_MISMATCH)) {
					// A USB mismatch while no USB key is present gets its own message. Other key
					// mismatches name the key kind, [USB] or [System].
					if (license_file_status.equals(LICENSE_FILE_STATUS.USB_ACTIVATION_KEY_MISMATCH) && Nmpv2LicenseManager.getLicenseManager().getUsedUsbKey(false) == Nmpv2LicenseManager.USB_KEY_NOT_PRESENT) {
						MessageDialog.openError(parentShell, Localization.LicenseManagerGUI_95, Localization.LicenseManagerGUI_26);
					} else {
						MessageDialog.openError(parentShell, Localization.LicenseManagerGUI_95, Localization.LicenseManagerGUI_96 + " (" + (license_file_status.equals(LICENSE_FILE_STATUS.USB_ACTIVATION_KEY_MISMATCH) ? "[USB]" : "[System]") + ")");
					}
				} else if (license_file_status.equals(LICENSE_FILE_STATUS.SOFTWARE_CLASS_MISMATCH)) {
					MessageDialog.openError(parentShell, Localization.LicenseManagerGUI_97, Localization.LicenseManagerGUI_98);
				} else if (license_file_status.equals(LICENSE_FILE_STATUS.SOFTWARE_VARIANT_MISMATCH)) {
					MessageDialog.openError(parentShell, Localization.LicenseManagerGUI_99, Localization.LicenseManagerGUI_100);
				} else if (license_file_status.equals(LICENSE_FILE_STATUS.NO_VALID_PRODUCT_RECORD)) {
					MessageDialog.openError(parentShell, Localization.LicenseManagerGUI_101, Localization.LicenseManagerGUI_102);
				} else if (license_file_status.equals(LICENSE_FILE_STATUS.OUT_OF_MAINTENANCE)) {
					MessageDialog.openError(parentShell, Localization.LicenseManagerGUI_103, Localization.LicenseManagerGUI_104 + "\n" + Localization.LicenseManagerGUI_106 + " (" + ReleaseInfo.getReleaseInfo().getSoftwareClassName() + " " + ReleaseInfo.getReleaseInfo().getSoftwareVariantName() + ")\n" + Localization.LicenseManagerGUI_110 + "\n" + Localization.LicenseManagerGUI_112);
				} else if (!license_file_status.equals(LICENSE_FILE_STATUS.FILE_OK)) {
					MessageDialog.openError(parentShell, Localization.LicenseManagerGUI_113, Localization.LicenseManagerGUI_114);
				}

				// The message was chosen above; here any status other than FILE_OK stops before
				// anything is installed.
				if (!license_file_status.equals(LICENSE_FILE_STATUS.FILE_OK)) {
					return false;
				} else {
					// The manager's installLicenseFile reports success with null and failure with
					// an error text, which is shown to the user.
					String result = Nmpv2LicenseManager.getLicenseManager().installLicenseFile(Paths.get(licensFilePath));
					if (result != null) {
						MessageDialog.openError(parentShell, Localization.LicenseManagerGUI_115, result);
						return false;
					} else {
						return true;
					}
				}
			} catch (Exception e) {
				// Exceptions from checking or installing are shown with their simple class name
				// and message instead of leaving the listener.
				MessageDialog.openError(parentShell, Localization.LicenseManagerGUI_116, e.getClass().getSimpleName() + "\n" + e.getMessage());
				return false;
			}
		}
		return false;
	}

	/**
	 * Opens a modal window with the license text and returns at once; the caller's event loop
	 * dispatches its events. Its parent is the parentShell field, so this relies on
	 * openLicenseManagerGUI having run.
	 */
	private void showLicenseAgreement() {
		final Shell sh = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		sh.setText(Localization.LicenseManagerGUI_118);
		final GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.makeColumnsEqualWidth = true;

		GridData gridData = new GridData();
		gridData.widthHint = 550;
		gridData.heightHint = 300;
		byte[] license = null;
		try {
			// The path is relative to the process working directory, so which file is found
			// depends on where the application was started.
			license = Files.readAllBytes(Paths.get("./license/LICENSE.TXT"));
		} catch (Exception e1) {
			// fall back to the localized license text
			license = Localization.LicenseManagerGUI_120.getBytes();
		}
		Text txt = new Text(sh, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.READ_ONLY);
		txt.setBackground(txt.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		txt.setLayoutData(gridData);
		// new String(byte[]) decodes with the platform default charset, both for the file and for
		// the fallback text that getBytes encoded the same way.
		txt.setText(new String(license));

		gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;

		Button bt = new Button(sh, SWT.PUSH);
		bt.setText(Localization.LicenseManagerGUI_121);
		bt.setLayoutData(gridData);
		bt.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}
		});
		// Close is the default button, so Enter dismisses the window.
		sh.setDefaultButton(bt);

		sh.setLayout(gridLayout);

		// The layout is set before pack, so pack sizes the window from the 550 by 300 hint of the
		// text.
		sh.pack();
		sh.open();
	}

	/**
	 * Reloads the product info and then both tables. syncExec lets it be called from any thread
	 * and waits for each step. Each table is skipped once it is disposed.
	 */
	public void refresh() {
		setLicenseInfo();
		if (licenseEntriesTableViewer != null && !licenseEntriesTableViewer.getTable().isDisposed()) {
			licenseEntriesTableViewer.getControl().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					// dispose all delete buttons; they are recreated when the rows are updated again
					Iterator<Button> buttonsIterator = buttons.values().iterator();
					while (buttonsIterator.hasNext()) {
						Button bt = buttonsIterator.next();
						bt.dispose();
					}
					buttons.clear();
					
					licenseEntriesTableViewer.setInput(Nmpv2LicenseManager.getLicenseManager().getLicenseEntries().toArray());
				}
			});
		}
		if (licenseRecordsTableViewer != null && !licenseRecordsTableViewer.getTable().isDisposed()) {
			licenseRecordsTableViewer.getControl().getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					licenseRecordsTableViewer.setInput(Nmpv2LicenseManager.getLicenseManager().getLicenseRecords().toArray());
				}
			});
		}
	}

	/**
	 * Returns the image descriptor of the delete icon; the given file is not used.
	 */
	private ImageDescriptor getImageDescriptor(String file) {
		try {
			// Server mode loads the image from the app image folder; other modes use the 16x16
			// icon. Any exception is logged at debug level and null is returned, and the delete
			// button then gets no image.
			if (al.nmpServerMode) {
				URL url = LicenseManagerGUI.class.getResource("/images/app_img/garbage_can.png");
				return ImageDescriptor.createFromURL(url);
			} else {
				URL url = LicenseManagerGUI.class.getResource("/icons/o_collection_office/16x16/garbage_can.png");
				return ImageDescriptor.createFromURL(url);
			}
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/**
	 * Runs without syncExec, so it must be called on the UI thread. The message names the build's
	 * software class and the license manager's class.
	 */
	public void displaySoftwareClassMismatchMessage() {
		final Display display = Display.getDefault();
		MessageDialog.openError(display.getActiveShell(), Localization.LicenseManagerGUI_124, Localization.LicenseManagerGUI_125 + " (" + ReleaseInfo.getReleaseInfo().getSoftwareClassName() + " != " + Nmpv2LicenseManager.getLicenseManager().getSoftwareClass().name() + ")!");
	}

	/**
	 * Wrapped in syncExec so any thread can call it; the caller blocks until the warning is
	 * closed.
	 */
	public void displayLicenseRecordsMaintenanceEndMessage() {
		final Display display = Display.getDefault();
		display.syncExec(new Runnable() {
			
			@Override
			public void run() {
				MessageDialog.openWarning(display.getActiveShell(), Localization.LicenseManagerGUI_129, Localization.LicenseManagerGUI_130 + "\n" + Localization.LicenseManagerGUI_132 + "\n" + Localization.LicenseManagerGUI_134);
			}
		});
	}
}
