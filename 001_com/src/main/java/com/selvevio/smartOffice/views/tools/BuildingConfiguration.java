/*
 * Builds and runs a tool window for editing global energy settings (currency, energy price per
 * MWh, tree and carbon ratios), per-building annual and offset consumption, and the list of room
 * types. open() goes ahead only when the controller reports the configuration as locked and a
 * remote database connection passes validation. It then builds three groups and runs its own event
 * loop until the window is disposed, when cached images are freed and the connection closed.
 * Building values are held in a map keyed by node, and each tree selection change validates and
 * writes back the shown building before loading the next. Room types are added and deleted at once
 * through the model controller, while Save validates and writes the global and building settings.
 */
package com.selvevio.smartOffice.views.tools;

import com.selvevio.ReleaseInfo;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeController;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.smartStatistics.NodeConfigController;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomType;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartStatistics.configuration.BuildingConfig;
import com.selvevio.smartOffice.model.smartStatistics.configuration.GlobalConfig;
import com.selvevio.smartOffice.views.smartOfficeTree.SmartOfficeTreeContentProvider;
import com.selvevio.smartOffice.views.smartOfficeTree.SmartOfficeTreeLabelProvider;
import com.selvevio.tools.helpers.SwtHelper;

import java.net.URL;
import java.sql.Connection;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import resources.Localization;

public class BuildingConfiguration {
	/**
	 * Set in the constructor. The label provider of the remove-button column uses it to reach
	 * getImage.
	 */
	BuildingConfiguration thisObj = null;
	private Shell sh;
	private Text txtCarbonRatio;
	private Text txtTreeRatio;
	private Text txtEnergyPrice;
	private Text txtCurrency;
	/**
	 * Created over the model root by setGlobalConfiguration, filled from the text fields and
	 * written to the database by save.
	 */
	private GlobalConfig ncGlobal;
	/**
	 * Enabled only for a building that already has a stored change date. While it is ticked,
	 * setBuildingConfiguration stamps a new date and copies the offset field into the building's
	 * config.
	 */
	private Button btnUpdateOffsetConsumption;
	private Text txtAnnualConsumption;
	private Text txtOffsetConsumption;
	/**
	 * Shows the date of the last offset change for the selected building, or placeholder text when
	 * no building is selected.
	 */
	private Label lblLastUpdatedOffsetConsumption;

	public BuildingConfiguration() {
		super();
		thisObj = this;
	}

	/**
	 * Blocks the caller until the window is closed, because the event loop below runs until the
	 * shell is disposed.
	 */
	public void open(Shell parentShell) {
		//check if the system is locked
		if (!SmartOfficeController.getSmartOfficeController().isConfigLocked()) {
			MsgBox.displayBox(parentShell, 1, Localization.BuildingConfiguration_0, Localization.BuildingConfiguration_1);
			return;
		}
		//open a connection to the DB
		boolean dbConnectionTest = openDbConnection();
		// A false result covers three cases: no connector instance, a connection that fails
		// isValid, or any exception while connecting.
		if (!dbConnectionTest) {
			MsgBox.displayBox(parentShell, 1, Localization.BuildingConfiguration_2, Localization.BuildingConfiguration_3);
			return;
		}

		// A tool-style child of parentShell with only a title and a close box.
		sh = new Shell(parentShell, SWT.CLOSE | SWT.TITLE | SWT.TOOL);
		sh.setText(Localization.BuildingConfiguration_4);

		// Two columns. Each group and the separator span both, so Save and Close share the last
		// row, and Save grabs the extra width so both buttons sit at the right.
		GridLayout layout = new GridLayout(2, false);
		sh.setLayout(layout);

		//config group
		Group grpGlobalConfig = new Group(sh, SWT.NONE);
		grpGlobalConfig.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
		//create global configuration
		createGlobalConfiguration(grpGlobalConfig);

		//config group
		Group grpBuildingConfig = new Group(sh, SWT.NONE);
		grpBuildingConfig.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		//create building configuration tree
		createBuildingConfiguration(grpBuildingConfig);

		//config group
		Group grpRoomTypes = new Group(sh, SWT.NONE);
		grpRoomTypes.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
		//create Room types configuration
		createRoomTypesConfiguration(grpRoomTypes);

		new Label(sh, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

		Button btnSave = new Button(sh, SWT.PUSH);
		btnSave.setText(Localization.BuildingConfiguration_29);
		btnSave.setImage(getImage("exit.png")); //$NON-NLS-1$
		btnSave.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		btnSave.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The global fields are checked first, then the form of the selected building. The
				// first failing check shows its warning and keeps the window open without saving.
				// When no building is selected, the building check passes.
				if (checkGlobalConfiguration() && checkBuildingConfiguration()) {
					save();
					sh.close();
				}
			}
		});

		Button btnClose = new Button(sh, SWT.PUSH);
		btnClose.setText(Localization.BuildingConfiguration_5);
		btnClose.setImage(getImage("exit.png")); //$NON-NLS-1$
		btnClose.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btnClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}
		});

		sh.pack();
		sh.open();

		// Runs once, when the shell is disposed by either button or the close box. That is the
		// only place the images are freed and the connection is closed.
		sh.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				disposeImages();
				closeDbConnection();
			}
		});

		// main event loop
		while (!sh.isDisposed()) {
			// The calling thread sleeps whenever the display has no pending events.
			if (!sh.getDisplay().readAndDispatch()) {
				sh.getDisplay().sleep(); // If no more entries in event queue
			}
		}
		sh.dispose();
	}

	/**
	 * Adds four label and field rows, each with a default value. setGlobalConfiguration then
	 * replaces those defaults with stored values when they can be read.
	 */
	private void createGlobalConfiguration(Group grpGlobalConfig) {
		grpGlobalConfig.setText(Localization.BuildingConfiguration_7);
		GridLayout layoutGrpBuildingConfig = new GridLayout(2, false);
		grpGlobalConfig.setLayout(layoutGrpBuildingConfig);

		//TODO verify that the currency is a currency name

		//currency
		CLabel lblCurrency = new CLabel(grpGlobalConfig, SWT.NONE);
		lblCurrency.setText(Localization.BuildingConfiguration_8); //currency
		lblCurrency.setImage(getImage("symbol_dollar_euro.png")); //$NON-NLS-1$
		// This field and the three below are the ones checkGlobalConfiguration later passes to
		// SwtHelper.verifyAndGetWarnString.
		txtCurrency = SwtHelper.insertText(grpGlobalConfig, "\u20ac", SwtHelper.FieldType.STRING, 20, Localization.BuildingConfiguration_11, null);
		GridData gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 80;
		txtCurrency.setLayoutData(gd);

		//energy price
		CLabel lblEnergyPrice = new CLabel(grpGlobalConfig, SWT.NONE);
		// cost per megawatt hour => Currency / MWh
		lblEnergyPrice.setText(Localization.BuildingConfiguration_12 + " [" + Localization.BuildingConfiguration_14 + "/MWh]");
		lblEnergyPrice.setImage(getImage("money2.png")); //$NON-NLS-1$
		txtEnergyPrice = SwtHelper.insertText(grpGlobalConfig, "1.00", SwtHelper.FieldType.DOUBLE, 20, Localization.BuildingConfiguration_18, null);
		gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 80;
		txtEnergyPrice.setLayoutData(gd);

		//tree ratio
		CLabel lblTreeRation = new CLabel(grpGlobalConfig, SWT.NONE);
		// ratio of trees per MWh => trees / MWh
		lblTreeRation.setText(Localization.BuildingConfiguration_19 + " -> " + "MWh");
		lblTreeRation.setImage(getImage("tree.png")); //$NON-NLS-1$
		txtTreeRatio = SwtHelper.insertText(grpGlobalConfig, "1.00", SwtHelper.FieldType.DOUBLE, 20, Localization.BuildingConfiguration_23, null);
		gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 80;
		txtTreeRatio.setLayoutData(gd);

		//Carbon ratio
		CLabel lblCarbonRation = new CLabel(grpGlobalConfig, SWT.NONE);
		//ratio of carbon footprint per MWh => kgCO2 / MWh
		lblCarbonRation.setText(Localization.BuildingConfiguration_24 + " (kgCO2) -> " + "MWh");
		lblCarbonRation.setImage(getImage("sign_warning_flammable.png")); //$NON-NLS-1$
		txtCarbonRatio = SwtHelper.insertText(grpGlobalConfig, "1.00", SwtHelper.FieldType.DOUBLE, 20, Localization.BuildingConfiguration_28, null);
		gd = new GridData(SWT.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 80;
		txtCarbonRatio.setLayoutData(gd);

		//set configuration parameters
		setGlobalConfiguration();
	}

	/**
	 * ncGlobal is assigned even when no values can be read, so save always has an object to fill.
	 * The fields are overwritten only when a connection exists and getConfigParameters returns
	 * true. Otherwise the defaults from createGlobalConfiguration stay.
	 */
	private void setGlobalConfiguration() {
		SmartOfficeNode root = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		ncGlobal = new GlobalConfig(root);

		if (dbConnection != null && NodeConfigController.getConfigParameters(dbConnection, ncGlobal)) {
			txtCurrency.setText(ncGlobal.getCurrency());
			txtEnergyPrice.setText(ncGlobal.getEnergyPriceMWh());
			txtCarbonRatio.setText(ncGlobal.getCarbonConversion());
			txtTreeRatio.setText(ncGlobal.getTriesConversion());
		}
	}

	/**
	 * Checks in the order currency, energy price, carbon ratio, tree ratio. Only the first field
	 * with a warning is reported.
	 */
	private boolean checkGlobalConfiguration() {
		Text[] arrTxt = new Text[] { txtCurrency, txtEnergyPrice, txtCarbonRatio, txtTreeRatio };
		for (Text txt : arrTxt) {
			String warnMsg = SwtHelper.verifyAndGetWarnString(txt);
			if (warnMsg != null) {
				MessageDialog.openWarning(sh, Localization.BuildingConfiguration_31, warnMsg);
				return false;
			}
		}
		return true;
	}

	/**
	 * Puts the location and building tree on the left and the form for the selected building on
	 * the right. The form starts disabled and empty until a building is chosen.
	 */
	private void createBuildingConfiguration(Group grpBuildingConfig) {
		grpBuildingConfig.setText(Localization.BuildingConfiguration_32);
		GridLayout layoutGrpBuildingConfig = new GridLayout(2, false);
		grpBuildingConfig.setLayout(layoutGrpBuildingConfig);

		// The fixed width hint lets the wrapping description break into lines instead of widening
		// the window.
		GridData gd = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false, 2, 1);
		gd.widthHint = 650;
		Label lblDescription = new Label(grpBuildingConfig, SWT.WRAP);
		lblDescription.setLayoutData(gd);
		lblDescription.setText(Localization.BuildingConfiguration_33);

		new Label(grpBuildingConfig, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));

		gd = new GridData(SWT.BEGINNING, SWT.FILL, false, true);
		gd.heightHint = 150;
		Composite treeComposite = new Composite(grpBuildingConfig, SWT.BORDER);
		treeComposite.setLayoutData(gd);
		treeComposite.setLayout(new FillLayout());
		TreeViewer treeViewer = new TreeViewer(treeComposite, SWT.FULL_SELECTION);
		// Example: the user edits building A and then clicks a location node L. newSelectedNode is
		// null and differs from A's node, so A's fields are validated. If they pass, they are
		// written into A's config and the form is cleared. If they fail, A is selected again.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				BuildingNode newSelectedNode = null;
				// Any selection other than exactly one BuildingNode leaves newSelectedNode null. The
				// current building's fields are then checked and written back below before they
				// are reset.
				if (!event.getSelection().isEmpty() && event.getSelection() instanceof IStructuredSelection) {
					IStructuredSelection selection = (IStructuredSelection) event.getSelection();
					if (selection.isEmpty() || selection.size() > 1 || (selection.size() == 1 && !(selection.getFirstElement() instanceof BuildingNode))) {
						newSelectedNode = null;
					} else {
						if (selection.size() == 1) {
							BuildingNode selectedNode = (BuildingNode) selection.getFirstElement();
							newSelectedNode = selectedNode;
						}
					}
				}
				//check if the new selected node is different
				if (ncBuildingCurrent == null || !ncBuildingCurrent.getNode().equals(newSelectedNode)) {
					// A failed check reselects the previous building. That fires this listener
					// again with the same node, which then falls through without any work. The
					// restore branch cannot see a null current building, because the check always
					// passes when none is shown.
					if (checkBuildingConfiguration()) {
						//save info of the previous node
						setBuildingConfiguration(ncBuildingCurrent);
						//update the UI
						if (!event.getSelection().isEmpty() && event.getSelection() instanceof IStructuredSelection) {
							// The selection is read again only to choose what the form shows next.
							// Exactly one BuildingNode loads that building, and anything else
							// clears the form.
							IStructuredSelection selection = (IStructuredSelection) event.getSelection();
							if (selection.isEmpty() || selection.size() > 1 || (selection.size() == 1 && !(selection.getFirstElement() instanceof BuildingNode))) {
								setSpecificBuidlingData(null);
							} else {
								if (selection.size() == 1) {
									BuildingNode selectedNode = (BuildingNode) selection.getFirstElement();
									setSpecificBuidlingData(selectedNode);
								}
							}
						}
					} else {
						//restore the previous selection
						treeViewer.setSelection(new StructuredSelection(ncBuildingCurrent.getNode()), true);
					}
				}
			}
		});
		// The content provider gets the viewer itself, and the label provider supplies node text
		// and icons.
		SmartOfficeTreeContentProvider smartTopologyContentProvider = new SmartOfficeTreeContentProvider(treeViewer);
		treeViewer.setContentProvider(smartTopologyContentProvider);
		SmartOfficeTreeLabelProvider smartTopologyLabelProvider = new SmartOfficeTreeLabelProvider();
		treeViewer.setLabelProvider(smartTopologyLabelProvider);
		// Hash lookup makes the viewer map elements to items through equals and hashCode, so model
		// nodes must keep those stable while shown.
		treeViewer.setUseHashlookup(true);
		//set model input
		SmartOfficeNode input = SmartOfficeModelController.getSmartOfficeModelController().getRoot();
		treeViewer.setInput(input);
		//set model filter - only location and building nodes
		BuildingNodeFilter filter = new BuildingNodeFilter();
		// The filter hides every node that is not a location or a building. expandAll then opens
		// every remaining level so all buildings are visible at once.
		treeViewer.setFilters(new ViewerFilter[] { filter });
		treeViewer.expandAll();

		//config composite
		Composite configComposite = new Composite(grpBuildingConfig, SWT.NONE);
		configComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layoutConfigComposite = new GridLayout(2, false);
		configComposite.setLayout(layoutConfigComposite);

		//set annual usage
		CLabel lblAnnualConsumption = new CLabel(configComposite, SWT.NONE);
		lblAnnualConsumption.setText(Localization.BuildingConfiguration_34 + " [MWh]");
		lblAnnualConsumption.setImage(getImage("money_bill_fire.png"));
		// The default shown here is replaced as soon as setSpecificBuidlingData runs, which is at
		// the end of this method.
		txtAnnualConsumption = SwtHelper.insertText(configComposite, "1.00", SwtHelper.FieldType.DOUBLE, 20, Localization.BuildingConfiguration_38, null);
		gd = new GridData(GridData.END, GridData.CENTER, false, false);
		gd.widthHint = 80;
		txtAnnualConsumption.setLayoutData(gd);

		//update previous offset consumption
		CLabel lblUpdateOffsetConsumption = new CLabel(configComposite, SWT.NONE);
		lblUpdateOffsetConsumption.setText(Localization.BuildingConfiguration_39);
		lblUpdateOffsetConsumption.setImage(getImage("arrow_circle2.png"));
		// The box starts ticked but disabled. setSpecificBuidlingData(null) unticks it, and
		// loading a building with a stored date enables it.
		btnUpdateOffsetConsumption = new Button(configComposite, SWT.CHECK);
		btnUpdateOffsetConsumption.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btnUpdateOffsetConsumption.setSelection(true);
		btnUpdateOffsetConsumption.setEnabled(false);
		// Ticking the box makes the offset field editable, and unticking it locks the field again,
		// so the offset is only changed on purpose.
		btnUpdateOffsetConsumption.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				Button btn = ((Button) event.getSource());
				txtOffsetConsumption.setEnabled(btn.getSelection());
			}
		});

		//set annual offset consumption
		CLabel lblOffsetConsumption = new CLabel(configComposite, SWT.NONE);
		lblOffsetConsumption.setText(Localization.BuildingConfiguration_41 + " [MWh]");
		lblOffsetConsumption.setImage(getImage("plus.png"));
		txtOffsetConsumption = SwtHelper.insertText(configComposite, "0.00", SwtHelper.FieldType.DOUBLE, 20, Localization.BuildingConfiguration_45, null);
		gd = new GridData(GridData.END, GridData.CENTER, false, false);
		gd.widthHint = 80;
		txtOffsetConsumption.setLayoutData(gd);

		//last update time
		lblLastUpdatedOffsetConsumption = new Label(configComposite, SWT.NONE);
		lblLastUpdatedOffsetConsumption.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false, 2, 1));
		lblLastUpdatedOffsetConsumption.setForeground(lblUpdateOffsetConsumption.getDisplay().getSystemColor(SWT.COLOR_GRAY));
		lblLastUpdatedOffsetConsumption.setText(Localization.BuildingConfiguration_46);

		// Puts the form into its empty, disabled state before any building is selected.
		setSpecificBuidlingData(null);
	}

	/**
	 * Each building is read from the database at most once while the window is open, on its first
	 * selection. save writes every entry in this map, including buildings that were only viewed.
	 * Only buildings that were selected appear here.
	 */
	private HashMap<BuildingNode, BuildingConfig> ncBuildings = new HashMap<BuildingNode, BuildingConfig>();

	/**
	 * The config whose values the form currently shows. It is null while no building is selected,
	 * which is also when checkBuildingConfiguration passes without looking at the fields.
	 */
	private BuildingConfig ncBuildingCurrent;

	/**
	 * On first use of a building, a config is filled with defaults (annual "1.0", no date, offset
	 * "0.0"), overlaid with stored values when a connection exists, and cached. Later selections
	 * reuse the cached object, so unsaved edits carried over by setBuildingConfiguration are shown
	 * again. A null argument clears and disables the form.
	 */
	private void setSpecificBuidlingData(BuildingNode buildingNode) {
		if (buildingNode != null && buildingNode instanceof BuildingNode) {
			BuildingConfig ncBuilding;

			if (ncBuildings.containsKey(buildingNode)) {
				//get from hashmap
				ncBuilding = ncBuildings.get(buildingNode);
			} else {
				ncBuilding = new BuildingConfig(buildingNode);
				//building default values
				ncBuilding.setAnnualConsumption("1.0"); //$NON-NLS-1$
				ncBuilding.setDateConfigChange(null);
				ncBuilding.setOffsetConsumption("0.0"); //$NON-NLS-1$

				//update with values from DB
				if (dbConnection != null) {
					NodeConfigController.getConfigParameters(dbConnection, ncBuilding);
				}
				//store
				ncBuildings.put(buildingNode, ncBuilding);
			}

			if (ncBuilding != null) {
				//update UI
				//annual consumption
				txtAnnualConsumption.setEnabled(true);
				txtAnnualConsumption.setText(ncBuilding.getAnnualConsumption());
				//offset consumption
				txtOffsetConsumption.setEnabled(true);
				txtOffsetConsumption.setText(ncBuilding.getOffsetConsumption());
				if (ncBuilding.getDateConfigChange() != null) {
					// The change date is kept as a string of epoch milliseconds, as written by
					// setBuildingConfiguration. A non-numeric string throws NumberFormatException
					// here. java.sql.Date prints only the year, month and day.
					Date date = new Date(Long.valueOf(ncBuilding.getDateConfigChange()).longValue());
					lblLastUpdatedOffsetConsumption.setText(Localization.BuildingConfiguration_49 + ": " + date);
					lblLastUpdatedOffsetConsumption.pack();
					lblLastUpdatedOffsetConsumption.getParent().layout();
					// A building with a recorded change date shows its offset as locked, with the
					// update box unticked but available.
					btnUpdateOffsetConsumption.setEnabled(true);
					btnUpdateOffsetConsumption.setSelection(false);
					txtOffsetConsumption.setEnabled(false);
				}
				//store the new current building
				ncBuildingCurrent = ncBuilding;
			}
		} else {
			//annual consumption
			txtAnnualConsumption.setText("");
			txtAnnualConsumption.setEnabled(false);
			//offset consumption
			btnUpdateOffsetConsumption.setSelection(false);
			btnUpdateOffsetConsumption.setEnabled(false);
			txtOffsetConsumption.setText("");
			txtOffsetConsumption.setEnabled(false);
			lblLastUpdatedOffsetConsumption.setText(Localization.BuildingConfiguration_56);
			lblLastUpdatedOffsetConsumption.pack();
			lblLastUpdatedOffsetConsumption.getParent().layout();
			//reset the current building
			ncBuildingCurrent = null;
		}
	}

	/**
	 * Checks annual consumption, then offset consumption, and warns only for the first that fails.
	 * The fields are checked only while a building is shown.
	 */
	private boolean checkBuildingConfiguration() {
		if (ncBuildingCurrent != null) {
			Text[] arrTxt = new Text[] { txtAnnualConsumption, txtOffsetConsumption };
			for (Text txt : arrTxt) {
				String warnMsg = SwtHelper.verifyAndGetWarnString(txt);
				if (warnMsg != null) {
					MessageDialog.openWarning(sh, Localization.BuildingConfiguration_57, warnMsg);
					return false;
				}
			}
			return true;
		}

		return true;
	}

	/**
	 * Annual consumption is always copied. The offset and a new timestamp are copied only when the
	 * building has no date yet or the update box is ticked. Example: a stored building with the
	 * box unticked gets only its annual value changed. A building never saved before gets the
	 * current time and the offset field's text.
	 */
	private void setBuildingConfiguration(BuildingConfig buildingConfig) {
		if (buildingConfig != null) {
			//new annual consumption
			buildingConfig.setAnnualConsumption(txtAnnualConsumption.getText());
			//check if the date is null or if the update checkBox is selected
			if (buildingConfig.getDateConfigChange() == null || btnUpdateOffsetConsumption.getSelection()) {
				//get current time
				Timestamp timestamp = new Timestamp(System.currentTimeMillis());
				// Stored as decimal milliseconds, the same form that setSpecificBuidlingData
				// parses back into a date.
				buildingConfig.setDateConfigChange(Long.toString(timestamp.getTime()));
				//update offset consumption
				buildingConfig.setOffsetConsumption(txtOffsetConsumption.getText());
			}
		}
	}

	/**
	 * Keeps only location and building nodes. Children of any rejected node are not shown either,
	 * because the viewer never expands a filtered-out element.
	 */
	private class BuildingNodeFilter extends ViewerFilter {
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element) {
			if (element instanceof LocationNode || element instanceof BuildingNode) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Builds a single-selection table of room types with a label column and a column holding one
	 * delete button per row. The buttons are placed over the cells with TableEditor. Adding and
	 * deleting act on the model at once, then reload the table input.
	 */
	private void createRoomTypesConfiguration(Group grpRoomTypes) {
		grpRoomTypes.setText(Localization.BuildingConfiguration_21);
		GridLayout layoutGrpRoomTypesConfig = new GridLayout(1, false);
		grpRoomTypes.setLayout(layoutGrpRoomTypesConfig);

		final TableViewer tableRoomTypes = new TableViewer(grpRoomTypes, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		tableRoomTypes.getTable().setHeaderVisible(true);
		tableRoomTypes.getTable().setLinesVisible(true);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 100;
		tableRoomTypes.getTable().setLayoutData(gd);

		//Column: Label
		TableViewerColumn column = new TableViewerColumn(tableRoomTypes, SWT.NONE);
		column.getColumn().setText(Localization.BuildingConfiguration_22); //$NON-NLS-1$
		column.getColumn().setWidth(150);
		// This marker keeps the column at 150 pixels when the column-packing loop below runs.
		column.getColumn().setData("fixedWidth", true);
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				RoomType roomType = (RoomType) element;
				return roomType.getLabel();
			}
		});

		// Maps each row element to its delete button. It is shared by the cell update, the
		// provider's dispose and the delete listener, all of which must keep it in step with the
		// widgets they create or dispose.
		final Map<Object, Button> buttons = new HashMap<Object, Button>();

		//Column: Remove
		column = new TableViewerColumn(tableRoomTypes, SWT.NONE);
		column.getColumn().setText("");
		column.setLabelProvider(new ColumnLabelProvider() {
			@Override
			public String getText(Object element) {
				return null;
			}

			// Disposes every delete button when the label provider is disposed, so no buttons
			// outlive the table.
			public void dispose() {
				super.dispose();
				for (Iterator<Button> buttonsIterator = buttons.values().iterator(); buttonsIterator.hasNext();) {
					Button bt = buttonsIterator.next();
					bt.dispose();
				}
				buttons.clear();
			}

			@Override
			public void update(final ViewerCell cell) {
				final RoomType entry = (RoomType) cell.getElement();
				// reuse the button "data" from the existing TableItem
				TableItem item = (TableItem) cell.getItem();
				if (buttons.containsKey(cell.getElement())) {
					Button button = buttons.get(cell.getElement());
					button.setData(entry);
					if (entry.getLabel().equals("UNDEFINED") || ((ReleaseInfo.getReleaseInfo().getBundle() == ReleaseInfo.Bundle.MVP) && (entry.getLabel().equals("MVP1") || entry.getLabel().equals("MVP2")))) {
						button.setEnabled(false);
					} else {
						button.setEnabled(true);
					}
					((TableEditor) item.getData("editor")).setEditor(button);
				} else {
					// The button is parented to the table control so that the TableEditor can
					// position it over the cell.
					Button button = new Button((Composite) cell.getViewerRow().getControl(), SWT.FLAT);
					button.setImage(thisObj.getImage("delete.png")); //$NON-NLS-1$
					button.setData(entry);
					button.setToolTipText(Localization.BuildingConfiguration_26);
					button.setBackground(button.getDisplay().getSystemColor(SWT.COLOR_WHITE));
					buttons.put(cell.getElement(), button);
					if (entry.getLabel().equals("UNDEFINED") || ((ReleaseInfo.getReleaseInfo().getBundle() == ReleaseInfo.Bundle.MVP) && (entry.getLabel().equals("MVP1") || entry.getLabel().equals("MVP2")))) {
						button.setEnabled(false);
					} else {
						button.setEnabled(true);
					}
					// The room type is deleted from the model at once. All buttons are disposed
					// and the map is cleared before the input is reset, so the next update pass
					// builds fresh buttons and editors for every remaining row.
					button.addSelectionListener(new SelectionAdapter() {
						@Override
						public void widgetSelected(SelectionEvent e) {
							//remove the room type
							SmartOfficeModelController.getSmartOfficeModelController().deleteRoomType(entry.getLabel());
							//remove the buttons
							for (Iterator<Button> buttonsIterator = buttons.values().iterator(); buttonsIterator.hasNext();) {
								Button bt = buttonsIterator.next();
								bt.dispose();
							}
							buttons.clear();
							tableRoomTypes.setInput(SmartOfficeModelController.getSmartOfficeModelController().getRoomTypes());
						}
					});
					// The editor is stored on the item under "editor" so that the reuse branch can
					// attach the existing button to it again.
					TableEditor editor = new TableEditor(item.getParent());
					editor.grabHorizontal = true;
					editor.grabVertical = true;
					editor.setEditor(button, item, cell.getColumnIndex());
					editor.layout();
					item.setData("editor", editor);
				}
			}
		});

		// The input is the model's room type collection, and each row element is cast to RoomType
		// by both column providers.
		tableRoomTypes.setContentProvider(ArrayContentProvider.getInstance());
		tableRoomTypes.setInput(SmartOfficeModelController.getSmartOfficeModelController().getRoomTypes());

		// Packs only columns without the fixedWidth marker, which here is the button column.
		for (TableColumn tableColumn : tableRoomTypes.getTable().getColumns())
			if (tableColumn.getData("fixedWidth") == null)
				tableColumn.pack();

		final Button btAdd = new Button(grpRoomTypes, SWT.PUSH);
		btAdd.setText(Localization.BuildingConfiguration_27);
		btAdd.setImage(getImage("folder_add.png")); //$NON-NLS-1$
		btAdd.setLayoutData(new GridData(GridData.END, SWT.BEGINNING, true, false));
		btAdd.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The table is reloaded after the dialog closes, whether or not a type was added.
				addRoomTypeDialog(btAdd.getShell());
				tableRoomTypes.setInput(SmartOfficeModelController.getSmartOfficeModelController().getRoomTypes());
			}
		});
	}

	/**
	 * Writes the global config first. It then copies the shown building's form into its config and
	 * writes every cached building config. The return values of setConfigParameters are not
	 * checked.
	 */
	private void save() {
		//save global configuration
		ncGlobal.setCurrency(txtCurrency.getText());
		ncGlobal.setEnergyPriceMWh(txtEnergyPrice.getText());
		ncGlobal.setCarbonConversion(txtCarbonRatio.getText());
		ncGlobal.setTriesConversion(txtTreeRatio.getText());
		NodeConfigController.setConfigParameters(dbConnection, ncGlobal);

		//save current building configuration
		setBuildingConfiguration(ncBuildingCurrent);

		// save all building configurations
		for (BuildingConfig buildingConfig : ncBuildings.values()) {
			//update DB
			NodeConfigController.setConfigParameters(dbConnection, buildingConfig);
		}
	}

	/**
	 * Opened by open() and closed only by the shell's dispose listener.
	 */
	private Connection dbConnection;

	/**
	 * Returns true only when the connector exists and the connection it returns passes isValid.
	 * Any exception while obtaining or checking the connection is logged and yields false.
	 */
	private boolean openDbConnection() {
		try {
			//opens the remote DB connection
			DbConnector conector = DbConnector.getDbConnectorInstance();
			if (conector == null) {
				return false;
			}
			dbConnection = conector.getRemoteDbConnection();
			return dbConnection.isValid(1000); //wait up to 1 sec. if not valid
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		return false;
	}

	/**
	 * A failure while closing is only logged.
	 */
	private void closeDbConnection() {
		if (dbConnection != null) {
			try {
				dbConnection.close();
			} catch (SQLException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}
	}

	/**
	 * Created on the first getImage call. Lookup by descriptor returns a cached Image only when
	 * the new descriptor equals a stored one.
	 */
	private HashMap<ImageDescriptor, Image> imageCache;
	/**
	 * Resolves the icon path inside the bundle of this class and creates the image on the first
	 * request. An image that cannot be created is not cached, and null is returned for it.
	 */
	private Image getImage(String imgName) {
		if(imageCache == null)
		{
			imageCache = new HashMap<ImageDescriptor, Image>();
		}

		Bundle bundle = FrameworkUtil.getBundle(BuildingConfiguration.class);
		URL url = FileLocator.find(bundle, new Path("icons/o_collection_office/16x16/" + imgName), null); //$NON-NLS-1$
		ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
		Image image = null;
		if (descriptor != null) {
			image = imageCache.get(descriptor);
			if (null == image) {
				image = descriptor.createImage();
				if(null != image)
				{
					imageCache.put(descriptor, image);
				}
			}
		}
		return image;
	}

	/**
	 * Disposes every cached Image. imageCache is non-null here because open loads button icons
	 * before it registers the dispose listener.
	 */
	private void disposeImages()
	{
		for (Map.Entry<ImageDescriptor,Image> img : imageCache.entrySet() ) {
			img.getValue().dispose();
		}
	}

	/**
	 * The validator keeps the dialog's OK button disabled while it returns a message. Empty names
	 * and names for which isRoomTypeExists is true are rejected. The method returns true only
	 * after OK, once the type has been added to the model.
	 */
	public boolean addRoomTypeDialog(Shell parentShell) {
		InputDialog dialog = new InputDialog(parentShell, 
				Localization.BuildingConfiguration_35, 
				Localization.BuildingConfiguration_36 + ":", null, 
				new IInputValidator()
		{
			@Override
			public String isValid(String name) {
				if (name.length() == 0)
					return Localization.SmartOfficeTreeController_9;
				else if (SmartOfficeModelController.getSmartOfficeModelController().isRoomTypeExists(name))
					return Localization.BuildingConfiguration_40;

				return null;
			}
		});

		if (dialog.open() == Window.OK) {
			SmartOfficeModelController.getSmartOfficeModelController().addRoomType(dialog.getValue());
			return true;
		}

		return false;
	}
}
