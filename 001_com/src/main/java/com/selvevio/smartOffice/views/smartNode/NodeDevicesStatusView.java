/*
 * Builds and refreshes an SWT status panel for the node currently selected in the smart-office
 * tree, inside a parent composite supplied by the hosting part. One shared instance holds the
 * shown node, the widgets and the Summary/Details mode. initStatusPanel rebuilds everything only
 * when the tree selection changes. refreshPanel queues that check, plus a recolouring of the
 * summary boxes, onto the display thread. The header's two toggle buttons swap a single content
 * composite between five coloured summary boxes and a details table, and setPartVisibility shows
 * or hides the workbench part and builds or tears down the panel to match.
 */
package com.selvevio.smartOffice.views.smartNode;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.ImageCache;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.helpers.SmartOfficeXmlHelper;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeProblem;
import com.selvevio.smartOffice.views.SmartNodeImages;
import com.selvevio.smartOffice.views.smartNode.director.DirectorNodeSensorsView;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import resources.Localization;

/**
 * Singleton view with a private constructor, so callers reach it through
 * getSmartNodeDevicesStatusView. The widget fields below always refer to the panel built for the
 * node in currentSmartOfficeNode.
 */
public class NodeDevicesStatusView {
	
	public static String placeholderId_admnistration = "brivano.placeholder.smartOfficeAdministration.nodeDevicesStatus"; //$NON-NLS-1$
	/**
	 * Id that setPartVisibility passes to the part service to find the part and, through it, its
	 * placeholder.
	 */
	public static String partId = "brivano.part.smartOffice.nodeDevicesStatus"; //$NON-NLS-1$
	
	/**
	 * Created on the first call to the getter and then handed to every later caller.
	 */
	private static NodeDevicesStatusView smartNodeDevicesStatusView = null;
	/**
	 * Node the panel was last built for. Null means nothing is shown, which makes the next
	 * initStatusPanel rebuild even when the tree selection has not changed.
	 */
	private SmartOfficeNode currentSmartOfficeNode = null;
	
	private NodeDevicesStatusView(){
	}
	
	public static NodeDevicesStatusView getSmartNodeDevicesStatusView(){
		if(smartNodeDevicesStatusView == null){
			smartNodeDevicesStatusView = new NodeDevicesStatusView();
		}
		
		return smartNodeDevicesStatusView;
	}
	
	private Composite parentComposite = null;
	/**
	 * Composite that receives every panel widget. Until it is set, or once it is disposed,
	 * initStatusPanel and refreshPanel build nothing.
	 */
	public void setParentControl(Composite parent){
		this.parentComposite = parent;
	}
	
	/**
	 * Rebuilds only when the tree has a selection that differs, by equals, from the node already
	 * shown. For example, selecting room A and then A again builds once. A null selection leaves
	 * the old panel in place.
	 */
	public void initStatusPanel(){



		SmartOfficeNode selected = SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedSmartOfficeNode();
		if(selected != null && (this.currentSmartOfficeNode == null || !this.currentSmartOfficeNode.equals(selected))){
			// disposeCurrentView clears currentSmartOfficeNode, so it must run before the new node
			// is stored on the next line. Reversing the two lines would leave the field null.
			disposeCurrentView();
			this.currentSmartOfficeNode = selected;
			if(this.parentComposite != null && !this.parentComposite.isDisposed() && this.currentSmartOfficeNode != null) {
				createGeneralStatusPanel();
			}

		}
	}
	
	/**
	 * True only while a queued refresh runs, so a refreshPanel call made during that run is
	 * dropped instead of queuing another.
	 */
	private boolean refreshInProgress = false;
	/**
	 * Returns at once and does the work later on the display thread through asyncExec. Nothing is
	 * queued when no node is shown, when the parent is missing or disposed, or when a refresh is
	 * already executing.
	 */
	public void refreshPanel(boolean loadXmls){
		if(!this.refreshInProgress && this.currentSmartOfficeNode != null && this.parentComposite != null && !this.parentComposite.isDisposed()){
			this.parentComposite.getDisplay().asyncExec(new Runnable() {
				public void run() {
					refreshInProgress = true;
					initStatusPanel();
					// After a rebuild, createSummary has already called updateSummary. This call
					// is what recolours the boxes when the node is unchanged and no rebuild
					// happened.
					if(summarySelected){
						updateSummary();
					}
					refreshInProgress = false;
				}
			});
		}
	}
	
	/**
	 * Disposing each child of the parent also disposes its descendants, which fires the dispose
	 * listeners that free the icons and the name font. Forgetting the node makes the next
	 * initStatusPanel rebuild.
	 */
	private void disposeCurrentView(){
		if(this.parentComposite != null && !this.parentComposite.isDisposed()){
			for (Control control : this.parentComposite.getChildren()) {
				control.dispose();
			}
		}
		this.currentSmartOfficeNode = null;
	}
	
	/**
	 * Mode chosen with the header toggles, starting as summary. It lives on the singleton, so a
	 * newly selected node opens in the mode last used.
	 */
	private boolean summarySelected = true;
	/**
	 * Bold 12-point font in the system face, created on each build and freed when the scrolled
	 * content composite is disposed.
	 */
	private Font nameFont = null;
	/**
	 * A single listener shared by the content composite and each summary box, so hovering over any
	 * of them focuses the scrolled composite.
	 */
	private MouseTrackAdapter scrollListener = null;
	/**
	 * Whichever of the summary or details composites currently sits in the scrolled content. The
	 * toggle handlers dispose it and put the other kind in its place.
	 */
	private Composite currentDisplay = null;
	
	/**
	 * Summary widgets, four fields per coloured box: the box, its icon-and-name composite, the
	 * name label and the status label. createSummary creates them and updateSummary recolours
	 * them. After a switch to details they still point at disposed widgets.
	 */
	private Composite devices;
	private Composite devicesBoxNameComposite;
	private Label lDevicesName;
	private Label lDevicesStatus;
	
	private Composite sensors;
	private Composite sensorsBoxNameComposite;
	private Label lSensorsName;
	private Label lSensorsStatus;
		
	private Composite actors;
	private Composite actorsBoxNameComposite;
	private Label lActorsName;
	private Label lActorsStatus;
	
	private Composite sensorGroups;
	private Composite sensorGroupsBoxNameComposite;
	private Label lSensorGroupsName;
	private Label lSensorGroupsStatus;
	
	private Composite actorGroups;
	private Composite actorGroupsBoxNameComposite;
	private Label lActorGroupsName;
	private Label lActorGroupsStatus;
	
	/**
	 * Builds the header (node name, Summary and Details toggles, separator) above a scrolled area
	 * holding the content for the current mode. Requires a non-null currentSmartOfficeNode and a
	 * live parent, which initStatusPanel checks before calling.
	 */
	private void createGeneralStatusPanel(){
		
		// Only the face name is taken from the first FontData of the system font; the size and
		// bold style are fixed here.
		this.nameFont = new Font(this.parentComposite.getDisplay(), this.parentComposite.getDisplay().getSystemFont().getFontData()[0].getName(), 12, SWT.BOLD);

		//create the container for the name and the labels/switches
		this.parentComposite.setLayout(new GridLayout(1, true));
		this.parentComposite.setBackground(this.parentComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		// Three columns with zero margins: the node name grabs the spare width, the two toggles
		// sit at the end, and the separator spans all three.
		GridLayout glHeader = new GridLayout(3,false);
		glHeader.marginWidth = 0;
		glHeader.marginTop = 0;
		glHeader.marginRight = 0;
		glHeader.marginLeft = 0;
		glHeader.marginHeight = 0;
		glHeader.marginBottom = 0;
		Composite cHeader = new Composite(this.parentComposite, SWT.NONE);
		cHeader.setLayout(glHeader);
		cHeader.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false));
		cHeader.setBackground(cHeader.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		CLabel lNodeName = new CLabel(cHeader, SWT.NONE);
		lNodeName.setText(this.currentSmartOfficeNode.getLabel());
		// getImage creates a new Image on each call, so this label owns the icon and frees it in
		// its dispose listener.
		final Image icoNodeName = NodeDevicesStatusView.this.getImage(SmartNodeImages.getSmartNodeImageName(this.currentSmartOfficeNode), 16);
		lNodeName.setImage(icoNodeName);
		lNodeName.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(icoNodeName != null && !icoNodeName.isDisposed()){
					icoNodeName.dispose();
				}
			}
		});
		lNodeName.setForeground(lNodeName.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		lNodeName.setBackground(lNodeName.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		lNodeName.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
		lNodeName.setFont(this.nameFont);
		
		// The toggle icons are likewise new Images owned by their buttons and freed on button
		// dispose.
		final Image icoSummary = getImage("spreadsheed_sum.png",16); //$NON-NLS-1$
		final Button btSummary = new Button(cHeader, SWT.TOGGLE);
		btSummary.setToolTipText(Localization.NodeDevicesStatusView_4);
		btSummary.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btSummary.setImage(icoSummary);
		btSummary.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(icoSummary != null && !icoSummary.isDisposed()){
					icoSummary.dispose();
				}
			}
		});
		
		final Image icoDetails = getImage("table.png",16); //$NON-NLS-1$
		final Button btDetails = new Button(cHeader, SWT.TOGGLE);
		btDetails.setToolTipText(Localization.NodeDevicesStatusView_6);
		btDetails.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		btDetails.setImage(icoDetails);
		btDetails.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(icoDetails != null && !icoDetails.isDisposed()){
					icoDetails.dispose();
				}
			}
		});
		
		Label lSeparator = new Label(cHeader,SWT.HORIZONTAL | SWT.SEPARATOR);
		lSeparator.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING, true, false, 3, 1));
		
		// The FILL/grab layout data gives the scrolled area all the parent's height left below the
		// header. Its content is attached later with setContent.
		final ScrolledComposite scGeneralNodeStatus = new ScrolledComposite(this.parentComposite, SWT.H_SCROLL | SWT.V_SCROLL);
		scGeneralNodeStatus.setBackground(scGeneralNodeStatus.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		scGeneralNodeStatus.setExpandHorizontal(true);
		scGeneralNodeStatus.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		// Forcing focus when the pointer enters sends focus-driven input, such as the mouse wheel,
		// to the scrolled composite without a click first.
		this.scrollListener = new MouseTrackAdapter(){
			@Override
			public void mouseEnter(MouseEvent e) {
				scGeneralNodeStatus.forceFocus();
			}
		};
		
		final Composite cGeneralNodeStatus = new Composite(scGeneralNodeStatus, SWT.NONE);
		cGeneralNodeStatus.setLayout(new GridLayout(1, true));
		cGeneralNodeStatus.setBackground(cGeneralNodeStatus.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// The name font belongs to this build. Disposing the content composite, as
		// disposeCurrentView does, frees it.
		cGeneralNodeStatus.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				nameFont.dispose();
			}
		});
		cGeneralNodeStatus.addMouseTrackListener(this.scrollListener);
		
		// An SWT toggle button flips its own selection on every click, so clicking the already
		// active Summary would unpress it; the else branch presses it again. Otherwise the details
		// composite is replaced by a fresh summary, reusing its GridData so the new content keeps
		// the same position and fill.
		btSummary.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(!summarySelected){
					btDetails.setSelection(false);
					
					// The layout data is read before dispose because a disposed widget can no
					// longer be queried.
					GridData gd = (GridData) currentDisplay.getLayoutData();
					currentDisplay.dispose();
					
					NodeDevicesStatusView.this.currentDisplay = createSummary(cGeneralNodeStatus);
					currentDisplay.setLayoutData(gd);
					
					// pack resizes the content composite to its new preferred size before layout
					// arranges its children.
					cGeneralNodeStatus.pack();
					cGeneralNodeStatus.layout();
					
					summarySelected = true;
				}else{
					btSummary.setSelection(true);
				}
			}
		});
		
		// Mirror of the Summary handler. It swaps in a freshly built details table, or re-presses
		// Details when details mode is already active.
		btDetails.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(summarySelected){
					btSummary.setSelection(false);
					
					GridData gd = (GridData) currentDisplay.getLayoutData();
					currentDisplay.dispose();
					
					NodeDevicesStatusView.this.currentDisplay = createDetails(cGeneralNodeStatus);
					currentDisplay.setLayoutData(gd);
					
					cGeneralNodeStatus.pack();
					cGeneralNodeStatus.layout();
					
					summarySelected = false;
				}else{
					btDetails.setSelection(true);
				}
			}
		});
		
		// The initial mode and toggle states come from the remembered summarySelected value.
		if(this.summarySelected){
			btSummary.setSelection(true);
			btDetails.setSelection(false);
			this.currentDisplay = createSummary(cGeneralNodeStatus);
		}else{
			btDetails.setSelection(true);
			btSummary.setSelection(false);
			this.currentDisplay = createDetails(cGeneralNodeStatus);
		}

		// The toggle handlers pass this same GridData object from each displaced composite to its
		// replacement.
		GridData gd = new GridData(GridData.FILL,GridData.BEGINNING,true,false);
		this.currentDisplay.setLayoutData(gd);
		
		cGeneralNodeStatus.pack();
		// The minimum scroll size is taken from the content's packed size at build time. Scroll
		// bars appear when the visible area is smaller than that.
		scGeneralNodeStatus.setMinWidth(cGeneralNodeStatus.getSize().x);
		scGeneralNodeStatus.setMinHeight(cGeneralNodeStatus.getSize().y);
	
		scGeneralNodeStatus.setContent(cGeneralNodeStatus);
		
		// Lays out the header and scrolled area now that both exist and the content is attached.
		this.parentComposite.layout();

	}
	
	/**
	 * Lays out a two-column grid of equal columns: a heading, the devices box across both columns,
	 * then sensors and actors side by side, a separator, a second heading, and sensor groups and
	 * actor groups side by side. Each box is a bordered three-column grid holding an icon-and-name
	 * cell and a status label. updateSummary fills the colours and texts before the composite is
	 * returned.
	 */
	private Composite createSummary(Composite container){
	
		Composite cSummary = new Composite(container,SWT.NONE);
		cSummary.setLayout(new GridLayout(2,true));
		cSummary.setBackground(cSummary.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		
		Label lPhysicalDevices = new Label(cSummary,SWT.NONE);
		lPhysicalDevices.setText(Localization.NodeDevicesStatusView_7);
		lPhysicalDevices.setForeground(lPhysicalDevices.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		lPhysicalDevices.setBackground(lPhysicalDevices.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		lPhysicalDevices.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING,true,false,2,1));
		
		// The devices box spans both columns; the other four boxes take one column each.
		this.devices = new Composite(cSummary,SWT.BORDER);
		this.devices.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING,true,false,2,1));
		this.devices.setLayout(new GridLayout(3,true));
		this.devices.addMouseTrackListener(this.scrollListener);
		
		// A zero-margin two-column grid keeps the icon canvas and the name label tight together in
		// the box's first cell.
		GridLayout boxNameGl = new GridLayout(2,false);
		boxNameGl.marginWidth = 0;
		boxNameGl.marginHeight = 0;
		boxNameGl.marginBottom = 0;
		boxNameGl.marginTop = 0;
		boxNameGl.marginRight = 0;
		boxNameGl.marginLeft = 0;
		this.devicesBoxNameComposite = new Composite(this.devices, SWT.NONE);
		this.devicesBoxNameComposite.setLayout(boxNameGl);
		this.devicesBoxNameComposite.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING,true,false));
		
		// The 48x48 hints match the 48-pixel icon drawn at the canvas origin.
		GridData boxIconGd = new GridData(GridData.BEGINNING, GridData.BEGINNING,false,false);
		boxIconGd.widthHint = 48;
		boxIconGd.heightHint = 48;
		// Each box icon is a new Image from getImage. The paint listener draws it at 0,0 on every
		// repaint, and the canvas's dispose listener frees it.
		final Image devicesImage = getImage("pager.png",48); //$NON-NLS-1$
		Canvas iconCanvas = new Canvas(this.devicesBoxNameComposite,SWT.BORDER);
		iconCanvas.setBackground(iconCanvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		iconCanvas.setLayoutData(boxIconGd);
		iconCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(devicesImage, 0,0);
			}
		});
		iconCanvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(devicesImage != null && !devicesImage.isDisposed()){
					devicesImage.dispose();
				}
			}
		});
		
		this.lDevicesName = new Label(this.devicesBoxNameComposite,SWT.NONE);
		this.lDevicesName.setText(Localization.NodeDevicesStatusView_10);
		this.lDevicesName.setForeground(this.lDevicesName.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		this.lDevicesName.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING,true,false));
		this.lDevicesName.setFont(this.nameFont);
		
		// The status label fills the box's second grid cell, centred. updateSummary sets its text
		// and background.
		this.lDevicesStatus = new Label(this.devices,SWT.NONE);
		this.lDevicesStatus.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,true,false));
		this.lDevicesStatus.setFont(this.nameFont);
		
		//Sensors
		this.sensors = new Composite(cSummary,SWT.MULTI | SWT.BORDER);
		// The sensors box and the actors box share one summary row, each one column wide.
		this.sensors.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING,true,false,1,1));
		this.sensors.setLayout(new GridLayout(3,true));
		this.sensors.addMouseTrackListener(this.scrollListener);
		
		boxNameGl = new GridLayout(2,false);
		boxNameGl.marginWidth = 0;
		boxNameGl.marginHeight = 0;
		boxNameGl.marginBottom = 0;
		boxNameGl.marginTop = 0;
		boxNameGl.marginRight = 0;
		boxNameGl.marginLeft = 0;
		this.sensorsBoxNameComposite = new Composite(this.sensors, SWT.NONE);
		this.sensorsBoxNameComposite.setLayout(boxNameGl);
		this.sensorsBoxNameComposite.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING,true,false));
		
		boxIconGd = new GridData(GridData.BEGINNING, GridData.BEGINNING,false,false);
		boxIconGd.widthHint = 48;
		boxIconGd.heightHint = 48;
		
		// Same pattern as the devices box: a fresh 48-pixel icon owned by its canvas.
		final Image sensorsImage = getImage("thermometer.png",48); //$NON-NLS-1$
		iconCanvas = new Canvas(this.sensorsBoxNameComposite,SWT.BORDER);
		iconCanvas.setBackground(iconCanvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		iconCanvas.setLayoutData(boxIconGd);
		iconCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(sensorsImage, 0,0);
			}
		});
		iconCanvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(sensorsImage != null && !sensorsImage.isDisposed()){
					sensorsImage.dispose();
				}
			}
		});
		
		this.lSensorsName = new Label(this.sensorsBoxNameComposite,SWT.NONE);
		this.lSensorsName.setText(Localization.NodeDevicesStatusView_15);
		this.lSensorsName.setForeground(this.lSensorsName.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		this.lSensorsName.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING,true,false));
		this.lSensorsName.setFont(this.nameFont);
		
		this.lSensorsStatus = new Label(this.sensors,SWT.NONE);
		this.lSensorsStatus.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,true,false));
		this.lSensorsStatus.setFont(this.nameFont);
		
		//Actors
		this.actors = new Composite(cSummary,SWT.MULTI | SWT.BORDER);
		// Second half of the sensors/actors row.
		this.actors.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING,true,false,1,1));
		this.actors.setLayout(new GridLayout(3,true));
		this.actors.addMouseTrackListener(this.scrollListener);
		
		boxNameGl = new GridLayout(2,false);
		boxNameGl.marginWidth = 0;
		boxNameGl.marginHeight = 0;
		boxNameGl.marginBottom = 0;
		boxNameGl.marginTop = 0;
		boxNameGl.marginRight = 0;
		boxNameGl.marginLeft = 0;
		this.actorsBoxNameComposite = new Composite(this.actors, SWT.NONE);
		this.actorsBoxNameComposite.setLayout(boxNameGl);
		this.actorsBoxNameComposite.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING,true,false));
		
		boxIconGd = new GridData(GridData.BEGINNING, GridData.BEGINNING,false,false);
		boxIconGd.widthHint = 48;
		boxIconGd.heightHint = 48;
		
		// The actors icon is likewise owned and freed by its canvas.
		final Image actorsImage = getImage("switch_off.png",48); //$NON-NLS-1$
		iconCanvas = new Canvas(this.actorsBoxNameComposite,SWT.BORDER);
		iconCanvas.setBackground(iconCanvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		iconCanvas.setLayoutData(boxIconGd);
		iconCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(actorsImage, 0,0);
			}
		});
		iconCanvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(actorsImage != null && !actorsImage.isDisposed()){
					actorsImage.dispose();
				}
			}
		});
		
		this.lActorsName = new Label(this.actorsBoxNameComposite,SWT.NONE);
		this.lActorsName.setText(Localization.NodeDevicesStatusView_20);
		this.lActorsName.setForeground(this.lActorsName.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		this.lActorsName.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING,true,false));
		this.lActorsName.setFont(this.nameFont);
		
		this.lActorsStatus = new Label(this.actors,SWT.NONE);
		this.lActorsStatus.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,true,false));
		this.lActorsStatus.setFont(this.nameFont);
		
		// separator
		Label lSeparatorDevices = new Label(cSummary,SWT.HORIZONTAL | SWT.SEPARATOR);
		// This separator and the following heading span both columns, dividing the three physical
		// boxes from the two group boxes.
		lSeparatorDevices.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING,true,false,2,1));
		
		Label lLogicalGroups = new Label(cSummary,SWT.NONE);
		lLogicalGroups.setText(Localization.NodeDevicesStatusView_23);
		lLogicalGroups.setForeground(lPhysicalDevices.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		lLogicalGroups.setBackground(lLogicalGroups.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		lLogicalGroups.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING,true,false,2,1));
		
		//Sensor Groups
		this.sensorGroups = new Composite(cSummary,SWT.MULTI | SWT.BORDER);
		// Sensor groups and actor groups share the last row, one column each.
		this.sensorGroups.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING,true,false,1,1));
		this.sensorGroups.setLayout(new GridLayout(3,true));
		this.sensorGroups.addMouseTrackListener(this.scrollListener);
		
		boxNameGl = new GridLayout(2,false);
		boxNameGl.marginWidth = 0;
		boxNameGl.marginHeight = 0;
		boxNameGl.marginBottom = 0;
		boxNameGl.marginTop = 0;
		boxNameGl.marginRight = 0;
		boxNameGl.marginLeft = 0;
		this.sensorGroupsBoxNameComposite = new Composite(this.sensorGroups, SWT.NONE);
		this.sensorGroupsBoxNameComposite.setLayout(boxNameGl);
		this.sensorGroupsBoxNameComposite.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING,true,false));
		
		boxIconGd = new GridData(GridData.BEGINNING, GridData.BEGINNING,false,false);
		boxIconGd.widthHint = 48;
		boxIconGd.heightHint = 48;
		
		final Image sensorGroupsImage = getImage("thermometere.png",48); //$NON-NLS-1$
		iconCanvas = new Canvas(this.sensorGroupsBoxNameComposite,SWT.BORDER);
		iconCanvas.setBackground(iconCanvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		iconCanvas.setLayoutData(boxIconGd);
		iconCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(sensorGroupsImage, 0,0);
			}
		});
		iconCanvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(sensorGroupsImage != null && !sensorGroupsImage.isDisposed()){
					sensorGroupsImage.dispose();
				}
			}
		});
		
		this.lSensorGroupsName = new Label(this.sensorGroupsBoxNameComposite,SWT.NONE);
		this.lSensorGroupsName.setText(Localization.NodeDevicesStatusView_26);
		this.lSensorGroupsName.setForeground(this.lSensorGroupsName.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		this.lSensorGroupsName.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING,true,false));
		this.lSensorGroupsName.setFont(this.nameFont);
		
		this.lSensorGroupsStatus = new Label(this.sensorGroups,SWT.NONE);
		this.lSensorGroupsStatus.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,true,false));
		this.lSensorGroupsStatus.setFont(this.nameFont);
		
		//Actor Groups
		this.actorGroups = new Composite(cSummary,SWT.MULTI | SWT.BORDER);
		// Second half of the group row, built the same way as the other boxes.
		this.actorGroups.setLayoutData(new GridData(GridData.FILL, GridData.BEGINNING,true,false,1,1));
		this.actorGroups.setLayout(new GridLayout(3,true));
		this.actorGroups.addMouseTrackListener(this.scrollListener);
		
		boxNameGl = new GridLayout(2,false);
		boxNameGl.marginWidth = 0;
		boxNameGl.marginHeight = 0;
		boxNameGl.marginBottom = 0;
		boxNameGl.marginTop = 0;
		boxNameGl.marginRight = 0;
		boxNameGl.marginLeft = 0;
		this.actorGroupsBoxNameComposite = new Composite(this.actorGroups, SWT.NONE);
		this.actorGroupsBoxNameComposite.setLayout(boxNameGl);
		this.actorGroupsBoxNameComposite.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING,true,false));
		
		boxIconGd = new GridData(GridData.BEGINNING, GridData.BEGINNING,false,false);
		boxIconGd.widthHint = 48;
		boxIconGd.heightHint = 48;
		
		final Image actorGroupsImage = getImage("switches_off.png",48); //$NON-NLS-1$
		iconCanvas = new Canvas(this.actorGroupsBoxNameComposite,SWT.BORDER);
		iconCanvas.setBackground(iconCanvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		iconCanvas.setLayoutData(boxIconGd);
		iconCanvas.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				e.gc.drawImage(actorGroupsImage, 0,0);
			}
		});
		iconCanvas.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(actorGroupsImage != null && !actorGroupsImage.isDisposed()){
					actorGroupsImage.dispose();
				}
			}
		});
		
		this.lActorGroupsName = new Label(this.actorGroupsBoxNameComposite,SWT.NONE);
		this.lActorGroupsName.setText(Localization.NodeDevicesStatusView_33);
		this.lActorGroupsName.setForeground(this.lActorGroupsName.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		this.lActorGroupsName.setLayoutData(new GridData(GridData.BEGINNING, GridData.BEGINNING,true,false));
		this.lActorGroupsName.setFont(this.nameFont);
		
		this.lActorGroupsStatus = new Label(this.actorGroups,SWT.NONE);
		this.lActorGroupsStatus.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER,true,false));
		this.lActorGroupsStatus.setFont(this.nameFont);
		
		// Packs the summary before updateSummary runs. updateSummary then packs each status label
		// and lays out its box again after setting the text.
		cSummary.pack();
		
		updateSummary();
		
		return cSummary;
		
	}
	
	/**
	 * Reads, for each of the five categories, whether the node has any and an int status.
	 * SmartOfficeXmlHelper turns each status, passed as a decimal string, into a colour and a
	 * text. A category with none still gets its status colour but shows a fixed localized text.
	 * Nothing happens in details mode, where the devices box is disposed. All five boxes are built
	 * and disposed together, so checking devices covers them all.
	 */
	private void updateSummary(){
		if(this.devices != null && !this.devices.isDisposed()){
			boolean anyDevices = this.currentSmartOfficeNode.anyDevices();
			int devicesStatus = this.currentSmartOfficeNode.getDevicesStatus();
			boolean anySensors = this.currentSmartOfficeNode.anySensors();
			int sensorsStatus = this.currentSmartOfficeNode.getSensorsStatus();
			boolean anyActors = this.currentSmartOfficeNode.anyActors();
			int actorsStatus = this.currentSmartOfficeNode.getActorsStatus();
			boolean anySensorGroups = this.currentSmartOfficeNode.anySensorGroups();
			int sensorGroupsStatus = this.currentSmartOfficeNode.getSensorGroupsStatus();
			boolean anyActorGroups = this.currentSmartOfficeNode.anyActorGroups();
			int actorGroupsStatus = this.currentSmartOfficeNode.getActorGroupsStatus();
			
			// Example: a devicesStatus of 2 is looked up as "2". The inner composite and both
			// labels then copy the box colour so the whole box looks uniform.
			this.devices.setBackground(SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getDeviceOperationalStateColor(devicesStatus+"")); //$NON-NLS-1$
			this.devicesBoxNameComposite.setBackground(this.devices.getBackground());
			this.lDevicesName.setBackground(this.devices.getBackground());
			this.lDevicesStatus.setBackground(this.devices.getBackground());
			this.lDevicesStatus.setText((anyDevices) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getDeviceOperationalStateString(devicesStatus+"") : Localization.NodeDevicesStatusView_12); //$NON-NLS-1$
			// pack resizes the label to its new text, and laying out the parent box re-centres it.
			this.lDevicesStatus.pack();
			this.lDevicesStatus.getParent().layout();
			
			// Sensors use their own colour and text lookups, following the same pattern as
			// devices.
			this.sensors.setBackground(SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getSensorStateColor(sensorsStatus+"")); //$NON-NLS-1$
			this.sensorsBoxNameComposite.setBackground(this.sensors.getBackground());
			this.lSensorsName.setBackground(this.sensors.getBackground());
			this.lSensorsStatus.setBackground(this.sensors.getBackground());
			this.lSensorsStatus.setText((anySensors) ?(SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getSensorStateString(sensorsStatus+"")) : Localization.NodeDevicesStatusView_17); //$NON-NLS-1$
			this.lSensorsStatus.pack();
			this.lSensorsStatus.getParent().layout();
		
			// Actors likewise use the actor-specific lookups.
			this.actors.setBackground(SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getActorStateColor(actorsStatus+"")); //$NON-NLS-1$
			this.actorsBoxNameComposite.setBackground(this.actors.getBackground());
			this.lActorsName.setBackground(this.actors.getBackground());
			this.lActorsStatus.setBackground(this.actors.getBackground());
			this.lActorsStatus.setText((anyActors) ? (SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getActorStateString(actorsStatus+"")) : Localization.NodeDevicesStatusView_22); //$NON-NLS-1$
			this.lActorsStatus.pack();
			this.lActorsStatus.getParent().layout();
		
			// Sensor groups and actor groups both go through the shared group colour and text
			// lookups.
			this.sensorGroups.setBackground(SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupStateColor(sensorGroupsStatus+"")); //$NON-NLS-1$
			this.sensorGroupsBoxNameComposite.setBackground(this.sensorGroups.getBackground());
			this.lSensorGroupsName.setBackground(this.sensorGroups.getBackground());
			this.lSensorGroupsStatus.setBackground(this.sensorGroups.getBackground());
			this.lSensorGroupsStatus.setText((anySensorGroups) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupStateString(sensorGroupsStatus+"") : Localization.NodeDevicesStatusView_30); //$NON-NLS-1$
			this.lSensorGroupsStatus.pack();
			this.lSensorGroupsStatus.getParent().layout();
		
			this.actorGroups.setBackground(SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupStateColor(actorGroupsStatus+"")); //$NON-NLS-1$
			this.actorGroupsBoxNameComposite.setBackground(this.actorGroups.getBackground());
			this.lActorGroupsName.setBackground(this.actorGroups.getBackground());
			this.lActorGroupsStatus.setBackground(this.actorGroups.getBackground());
			this.lActorGroupsStatus.setText((anyActorGroups) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupStateString(actorGroupsStatus+"") : Localization.NodeDevicesStatusView_37); //$NON-NLS-1$
			this.lActorGroupsStatus.pack();
			this.lActorGroupsStatus.getParent().layout();
		}
		
	}
	
	/**
	 * Builds a single-selection table that fills its own composite. A room gets the filtered
	 * problem list of its assigned director. Any other node gets one row for each user-accessible
	 * child, with its category statuses. Columns are packed to their contents at the end.
	 */
	private Composite createDetails(Composite parent){
		Composite detailsComposite = new Composite(parent,SWT.NONE);
		detailsComposite.setLayout(new FillLayout());
		detailsComposite.setBackground(detailsComposite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		final Table table = new Table(detailsComposite,SWT.HIDE_SELECTION | SWT.SINGLE);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		
		if (this.currentSmartOfficeNode instanceof RoomNode) { // room is selected -> list problems of assignedSmartdirector

			// These icons come from ImageCache rather than getImage, so they are not disposed
			// directly. Instead they are released through the cache by name and size when the
			// table is disposed.
			final Image okIcon = ImageCache.getImageCache().getImage("ok.png",16); //$NON-NLS-1$
			final Image alarmIcon = ImageCache.getImageCache().getImage("error.png",16); //$NON-NLS-1$
			final Image warningIcon = ImageCache.getImageCache().getImage("sign_warning.png",16); //$NON-NLS-1$
			
			table.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					ImageCache.getImageCache().dispose("ok.png", 16); //$NON-NLS-1$
					ImageCache.getImageCache().dispose("error.png", 16); //$NON-NLS-1$
					ImageCache.getImageCache().dispose("sign_warning.png", 16); //$NON-NLS-1$
				}
			});
						
			// Six headers, one per cell that the problem rows fill below, in the same index order.
			String[] columns = new String[]{
					Localization.NodeDevicesStatusView_2,
					Localization.NodeDevicesStatusView_5,
					Localization.NodeDevicesStatusView_8,
					Localization.NodeDevicesStatusView_9,
					Localization.NodeDevicesStatusView_11,
					Localization.NodeDevicesStatusView_13
			};
			
			for(String header : columns){
				TableColumn tc = new TableColumn(table,SWT.CENTER);
				tc.setText(header);
			}
			
			// A room the user may not access, or one without an assigned director, gets a single
			// warning row instead of problems.
			SmartDirectorNode smartDirectorNode = ((RoomNode)this.currentSmartOfficeNode).getAssignedSmartDirector();
			if(SmartOfficeModelController.getSmartOfficeModelController().isNodeUserAccessible(this.currentSmartOfficeNode) && smartDirectorNode != null){
				int filteredProblemsCount = 0;
				ArrayList<SmartOfficeProblem> problems = smartDirectorNode.getProblems();
				if(problems != null && problems.size()>0){
					// resource types of the problems listed in the table
					ArrayList<Integer> problemsFilter = new ArrayList<Integer>();
					problemsFilter.add(Integer.valueOf(3));
					problemsFilter.add(Integer.valueOf(5));
					problemsFilter.add(Integer.valueOf(2));
					problemsFilter.add(Integer.valueOf(4));
					problemsFilter.add(Integer.valueOf(1));
					for(SmartOfficeProblem smartOfficeProblem : problems){
						if(problemsFilter.contains(Integer.valueOf(smartOfficeProblem.getProblemResourceType()))){
							TableItem ti = new TableItem(table,SWT.NONE);
							// Warning severity gets the warning icon, and alert or critical
							// severity the alarm icon. Any other severity still gets a row, but no
							// icon.
							if(smartOfficeProblem.getProblemSeverity() == EventsConfig.Severity.WARNING.getId()){
								ti.setImage(0,warningIcon);
							}else if(smartOfficeProblem.getProblemSeverity() == EventsConfig.Severity.ALERT.getId() || 
									smartOfficeProblem.getProblemSeverity() == EventsConfig.Severity.CRITICAL.getId() ){
								ti.setImage(0,alarmIcon);
								
							}
							// The first cell shows the severity's name, looked up through
							// EventsConfig.Severity; the remaining cells follow the header order.
							ti.setText(0,EventsConfig.Severity.valueOf(smartOfficeProblem.getProblemSeverity()).toString());
							ti.setText(1,smartOfficeProblem.getProblemDescription());
							ti.setText(2,smartOfficeProblem.getProblemResourceTypeString());
							ti.setText(3,smartOfficeProblem.getProblemResourceName());
							ti.setText(4,smartOfficeProblem.getProblemResourceStateString());
							ti.setText(5,smartOfficeProblem.getProblemResourceAttribute());
							filteredProblemsCount++;
						}
					}
				} 
				// Covers both a null or empty problem list and one where every problem was
				// filtered out; in either case a single OK row is shown. Example: three problems,
				// all with resource types outside the list, leave the count at 0 and produce the
				// OK row.
				if(filteredProblemsCount == 0){
					TableItem ti = new TableItem(table,SWT.NONE);
					ti.setImage(0,okIcon);
					ti.setText(0,Localization.NodeDevicesStatusView_0);
				}
			}else{
				TableItem ti = new TableItem(table,SWT.NONE);
				ti.setImage(0,warningIcon);
				ti.setText(0,Localization.NodeDevicesStatusView_1);
			}

		}else {

			// Double-clicking a child row selects that node in the tree. Each row carries its node
			// under the "NODE" key set further down.
			table.addMouseListener(new MouseAdapter() {
				public void mouseDoubleClick(MouseEvent e) {
					TableItem[] ti = table.getSelection();
					if(ti != null && ti.length == 1){
						SmartOfficeNode node = (SmartOfficeNode) ti[0].getData("NODE"); //$NON-NLS-1$
						if(node != null){
								SmartOfficeTreeController.getSmartOfficeTreeController().selectTreeNode(node);						
						}
					}
				}
			});			
			
			// Headers for the child table: the label column, then one column per category, in the
			// order the row cells are filled.
			String[] columns = new String[]{
					Localization.NodeDevicesStatusView_39,
					Localization.NodeDevicesStatusView_40,
					Localization.NodeDevicesStatusView_41,
					Localization.NodeDevicesStatusView_42,
					Localization.NodeDevicesStatusView_43,
					Localization.NodeDevicesStatusView_44
			};
			
			for(String header : columns){
				TableColumn tc = new TableColumn(table,SWT.CENTER);
				tc.setText(header);
			}
			
			List<SmartOfficeNode> children = this.currentSmartOfficeNode.getChildren();
			for (SmartOfficeNode child : children) {
				// Children the user may not access get no row. Each cell uses the same helper
				// lookups as updateSummary, and falls back to a fixed text on a light-grey
				// background when the child has none of that category.
				if(SmartOfficeModelController.getSmartOfficeModelController().isNodeUserAccessible(child)){
					TableItem ti = new TableItem(table,SWT.NONE);
					ti.setText(0,child.getLabel());
					ti.setText(1,(child.anyDevices()) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getDeviceOperationalStateString(child.getDevicesStatus()+"") : Localization.NodeDevicesStatusView_46); //$NON-NLS-1$
					ti.setBackground(1,(child.anyDevices()) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getDeviceOperationalStateColor(child.getDevicesStatus()+"") : GuiApplicationMain.cPastelLightGray); //$NON-NLS-1$
					ti.setText(2,(child.anySensors()) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getSensorStateString(child.getSensorsStatus()+"") : Localization.NodeDevicesStatusView_49); //$NON-NLS-1$
					ti.setBackground(2,(child.anySensors()) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getSensorStateColor(child.getSensorsStatus()+"") : GuiApplicationMain.cPastelLightGray); //$NON-NLS-1$
					ti.setText(3,(child.anySensorGroups()) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupStateString(child.getSensorGroupsStatus()+"") : Localization.NodeDevicesStatusView_52); //$NON-NLS-1$
					ti.setBackground(3,(child.anySensorGroups()) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupStateColor(child.getSensorGroupsStatus()+"") : GuiApplicationMain.cPastelLightGray); //$NON-NLS-1$
					ti.setText(4,(child.anyActors()) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getActorStateString(child.getActorsStatus()+"") : Localization.NodeDevicesStatusView_55); //$NON-NLS-1$
					ti.setBackground(4,(child.anyActors()) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getActorStateColor(child.getActorsStatus()+"") : GuiApplicationMain.cPastelLightGray); //$NON-NLS-1$
					ti.setText(5,(child.anyActorGroups()) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupStateString(child.getActorGroupsStatus()+"") : Localization.NodeDevicesStatusView_58); //$NON-NLS-1$
					ti.setBackground(5,(child.anyActorGroups()) ? SmartOfficeXmlHelper.getSmartOfficeXmlHelper().getGroupStateColor(child.getActorGroupsStatus()+"") : GuiApplicationMain.cPastelLightGray); //$NON-NLS-1$
					// This key must match the one the double-click handler reads.
					ti.setData("NODE",child); //$NON-NLS-1$
				}
			}
		}

		// Packing after the rows are added sizes each column to its widest header or cell.
		TableColumn[] columns = table.getColumns();
		for (TableColumn tc : columns) {
			tc.pack();
		}
		
		table.pack();
		
		detailsComposite.pack();
		
		return detailsComposite;
	}

	/**
	 * Loads an icon from the bundle containing DirectorNodeSensorsView, under a folder named after
	 * the size. For example, pager.png at 48 resolves to
	 * icons/o_collection_office/48x48/pager.png. Each call returns a new Image, or null when no
	 * descriptor is obtained, so the caller owns it; the dispose listeners in this class free each
	 * one.
	 */
	private Image getImage(String imageId,int size){
		Bundle bundle = FrameworkUtil.getBundle(DirectorNodeSensorsView.class);
		URL url = FileLocator.find(bundle, new Path("icons/o_collection_office/"+size+"x"+size+"/"+imageId), null);  //$NON-NLS-1$//$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		ImageDescriptor descriptor = ImageDescriptor.createFromURL(url);
		Image image = null;
		if(descriptor != null){
			 image = descriptor.createImage();
		}
		return image;
	}

	/**
	 * Finds the part by partId and its placeholder in the given window, then marks both to be
	 * rendered and visible, or neither. Showing asks the part service to create the part with
	 * PartState.CREATE and then builds the panel for the current tree selection. Hiding disposes
	 * the panel and clears the stored node, so the next show rebuilds even for the same selection.
	 * Nothing happens when the part service or the part is null.
	 */
	public static void setPartVisibility(EModelService eModelService, EPartService ePartService, MWindow mWindow,boolean visible, SmartOfficeNode selectedNode){
		if(ePartService != null){
			MPart part = ePartService.findPart(NodeDevicesStatusView.partId);
			if(part != null){
				MPlaceholder placeholder = eModelService.findPlaceholderFor(mWindow, part);
				if(visible){
					placeholder.setToBeRendered(true);
					placeholder.setVisible(true);
					part.setToBeRendered(true);
					part.setVisible(true);
					ePartService.showPart(part, EPartService.PartState.CREATE);
					
					NodeDevicesStatusView.getSmartNodeDevicesStatusView().initStatusPanel();
				}else{
					placeholder.setToBeRendered(false);
					placeholder.setVisible(false);
					part.setToBeRendered(false);
					part.setVisible(false);
					
					NodeDevicesStatusView.getSmartNodeDevicesStatusView().disposeCurrentView();
				}
			}
		}
	}
	
}
