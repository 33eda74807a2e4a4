/*
 * Builds the Eclipse part that lists the devices configured on the director node selected in the
 * smart-office tree. A lazily created singleton holds the host composite and the node on display,
 * and setPartVisibility drives it from the E4 part service. initDevicesPanel rebuilds the widgets
 * only when the selection changes. The panel has a header with the node name and two toggle
 * buttons that switch between two views: a summary of per-device panels built from index maps
 * parsed out of the node's XML status and config frames, and a generic status table. refreshPanel
 * re-polls the frames on a worker thread and rebuilds the active view on the display thread.
 * Images, a font and an icon cache are created with each panel build and released when the data
 * container is disposed.
 */
package com.selvevio.smartOffice.views.smartNode.director;

import com.selvevio.device.xmlG6Switches.gui.G6ActionProgressTester;
import com.selvevio.device.xmlG6Switches.gui.XMLAdditionalAction;
import com.selvevio.device.xmlG6Switches.gui.XMLGui_ConfigWindow;
import com.selvevio.device.xmlG6Switches.gui.XMLGui_StatusPanel;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par;
import com.selvevio.device.xmlG6Switches.gui.widgets.Par_Par;
import com.selvevio.device.xmlG6Switches.utilities.G6Actions;
import com.selvevio.device.xmlG6Switches.utilities.G6XmlResponse;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceHttpGetSetData;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.views.SmartNodeDnD;
import com.selvevio.smartOffice.views.SmartNodeImages;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import brivano.view.smartOffice.SmartOfficePerspectiveController;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import resources.Localization;

public class DirectorNodeDevicesView
  {
    /**
     * Identifier that setPartVisibility passes to EPartService.findPart to locate the part hosting
     * this view.
     */
    public static String partId = "brivano.part.smartOffice.directorDevices";

    /**
     * Shared instance, created on the first call to getSmartNodeDevicesView and then handed to
     * every caller, including the static setPartVisibility.
     */
    private static DirectorNodeDevicesView smartNodeDevicesView = null;
    /**
     * Director node whose devices are on screen. Null means nothing has been built yet, or the
     * view was torn down. initDevicesPanel compares the tree selection against it with equals to
     * decide whether a rebuild is needed.
     */
    private SmartDirectorNode currentSmartOfficeNode = null;

    /**
     * Private so that the only instance is the one held in smartNodeDevicesView.
     */
    private DirectorNodeDevicesView()
      {}

    /**
     * Returns the singleton, creating it on first use; later calls return the same object with its
     * widgets and state.
     */
    public static DirectorNodeDevicesView getSmartNodeDevicesView()
      {
        if (smartNodeDevicesView == null)
          {
            smartNodeDevicesView = new DirectorNodeDevicesView();
          }
        return smartNodeDevicesView;
      }

    /**
     * Host composite supplied by the part through setParentControl. The header, the data container
     * and the optional add-device area are all created as its children, and disposeCurrentView
     * disposes them by walking its children.
     */
    private Composite parentComposite = null;

    public void setParentControl(Composite parent)
      {
        parentComposite = parent;
      }

    /**
     * Rebuilds the view when the tree selection is a SmartDirectorNode that is not equal to the
     * node already shown. Any other selection, including null or the same node, leaves the current
     * widgets alone. setParentControl should be called first: if the parent is missing or
     * disposed, the node is still recorded but nothing is built, and a later call with the same
     * selection will not build it.
     */
    public void initDevicesPanel()
      {
        SmartOfficeNode selected = SmartOfficeTreeController
                .getSmartOfficeTreeController().getSelectedTreeNode();
        if (selected != null && selected instanceof SmartDirectorNode)
          {
            if (currentSmartOfficeNode == null
                    || !currentSmartOfficeNode.equals(selected))
              {
                // Disposal has to come before the assignment, because disposeCurrentView resets
                // currentSmartOfficeNode to null and would otherwise wipe the new selection.
                disposeCurrentView();
                currentSmartOfficeNode = (SmartDirectorNode) selected;
                if (parentComposite != null && !parentComposite.isDisposed()
                        && currentSmartOfficeNode != null)
                  {
                    createDevicesControlPanel();
                  }
              }
          }
      }

    /**
     * Disposes every child of the host composite. When cDataContainer is disposed, its dispose
     * listener frees the images, the font and the icon cache. Resetting the node afterwards means
     * the next initDevicesPanel rebuilds even if the same node is selected again, which
     * setPartVisibility relies on when the part is hidden and shown again.
     */
    private void disposeCurrentView()
      {

        if (parentComposite != null && !parentComposite.isDisposed())
          {
            for (Control control : parentComposite.getChildren())
              {
                control.dispose();
              }
          }
        currentSmartOfficeNode = null;
      }

    /**
     * Prepares the host composite for a director node and delegates to createDeviceListPanel. The
     * other branch fills the host with a single informational label. Both paths end with a layout
     * pass so the new children get sized.
     */
    private void createDevicesControlPanel()
      {
        if (currentSmartOfficeNode instanceof SmartDirectorNode)
          {
            // One column with every margin and spacing set to zero, so the header and the data
            // container below it sit edge to edge against the part border.
            GridLayout parentLayout = new GridLayout(1, false);
            parentLayout.marginWidth = 0;
            parentLayout.marginTop = 0;
            parentLayout.marginRight = 0;
            parentLayout.marginLeft = 0;
            parentLayout.marginHeight = 0;
            parentLayout.marginBottom = 0;
            parentLayout.verticalSpacing = 0;
            parentLayout.horizontalSpacing = 0;
            parentComposite.setLayout(parentLayout);
            parentComposite.setBackground(parentComposite.getDisplay()
                    .getSystemColor(SWT.COLOR_WHITE));
            createDeviceListPanel();
          }
        else
          {
            parentComposite.setLayout(new FillLayout());
            parentComposite.setBackground(parentComposite.getDisplay()
                    .getSystemColor(SWT.COLOR_WHITE));
            Label l = new Label(parentComposite, SWT.NONE);
            l.setText(Localization.DirectorNodeDevicesView_1);
            l.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
            l.setForeground(GuiApplicationMain.cPastelLightBlue);
          }
        // New children created after the parent was shown are not positioned until the parent is
        // laid out again.
        parentComposite.layout();
      }

    /**
     * Set by the refresh worker thread while it runs. refreshPanel checks it so that a request
     * arriving while the flag is up returns without starting another thread.
     */
    private boolean refreshInProgress = false;

    /**
     * Re-polls the director device's smartoffice data off the UI thread when loadXmls is true,
     * then rebuilds whichever view is active. smartDirectorDevice is assigned only by
     * createSummary or createDetails, so before the first view is built this method does nothing.
     * SWT widgets may only be touched on the display thread, so the rebuild is posted with
     * asyncExec instead of being run on the worker.
     */
    public void refreshPanel(final boolean loadXmls)
      {
        if (!refreshInProgress && currentSmartOfficeNode != null)
          {
            if (currentSmartOfficeNode instanceof SmartDirectorNode)
              {
                if (smartDirectorDevice != null)
                  {
                    Thread refreshThread = new Thread(new Runnable()
                      {
                        @Override
                        public void run()
                          {
                            refreshInProgress = true;
                            // With loadXmls false the worker skips the poll and the view is
                            // rebuilt from the XML the device object already holds.
                            if (loadXmls)
                              {

                                DeviceHttpGetSetData client = new DeviceHttpGetSetData(
                                        smartDirectorDevice);
                                client.poolSpecifiedData("smartoffice");
                              }
                            // The host may be disposed while the poll runs, for example when the
                            // part is hidden; calling getDisplay on a disposed widget would throw,
                            // so the rebuild is then dropped.
                            if (parentComposite != null
                                    && !parentComposite.isDisposed())
                              {
                                parentComposite.getDisplay()
                                        .asyncExec(new Runnable()
                                          {
                                            @Override
                                            public void run()
                                              {
                                                // summarySelected is read when the queued task runs,
                                                // not when the refresh started. If the user switches
                                                // views in between, the view chosen last is the one
                                                // rebuilt.
                                                if (summarySelected)
                                                  {
                                                    createSummary(
                                                            cDataContainer);
                                                  }
                                                else
                                                  {
                                                    createDetails(
                                                            cDataContainer);
                                                  }
                                              }
                                          });
                              }
                            // Cleared as soon as the rebuild is queued. The queued task may still
                            // be pending when the next refresh request is accepted.
                            refreshInProgress = false;
                          }
                      });
                    refreshThread.start();
                  }
              }
          }
      }

    /**
     * Keys under which each table row stores its origin; dragStart reads them back to fill the
     * SmartDevice being dragged.
     */
    private String DEVICE_XML_IDX = "xml_idx";
    private String DEVICE_VENDOR = "vendor";
    private String DEVICE_TYPE = "type";

    /**
     * Adds one collapsible ExpandItem titled with the vendor, holding a single-selection table
     * with one row per device type. Each row carries xml_idx, vendor and type as widget data.
     * Dragging a row publishes a SmartDevice through the SmartNodeDnD singleton, and
     * displayNewDeviceConfigPanel later uses it to preset the new entry's product type.
     */
    private void createVendorDeviceList(ExpandBar expandBarDevices, int xml_idx,
            String vendor, final String[] devices)
      {
        ExpandItem expandItem = new ExpandItem(expandBarDevices, SWT.NONE);
        expandItem.setText(vendor);

        final Table t;
        t = new Table(expandBarDevices, SWT.SINGLE);
        t.setHeaderVisible(false);
        t.setLinesVisible(false);
        for (int i = 0; i < devices.length; i++)
          {
            TableItem item = new TableItem(t, SWT.NONE);
            item.setText(devices[i]);
            item.setData(DEVICE_XML_IDX, xml_idx);
            item.setData(DEVICE_VENDOR, vendor);
            item.setData(DEVICE_TYPE, devices[i]);
          }
        // DROP_MOVE and TextTransfer match what displayDropHintPanel registers on its DropTarget.
        // SWT only offers a drop when source and target share an operation and a transfer type.
        final DragSource dragSource = new DragSource(t, DND.DROP_MOVE);
        dragSource.setTransfer(new Transfer[]
          { TextTransfer.getInstance() });
        dragSource.addDragListener(new DragSourceListener()
          {
            public static final String dragSourceId = "SmartDevice";

            // Starts a drag only when exactly one row is selected. The shared buffer is cleared
            // before the device is added, so the drop side sees a single element; with no
            // selection, doit=false cancels the drag.
            public void dragStart(DragSourceEvent event)
              {
                TableItem[] selection = t.getSelection();
                if (selection != null && selection.length == 1)
                  {
                    SmartDevice smartDevice = new SmartDevice();
                    // The index was stored as an autoboxed int in setData, so the cast to Integer
                    // unboxes it back.
                    smartDevice.setXml_id((Integer) selection[0]
                            .getData(DEVICE_XML_IDX));
                    smartDevice.setVendor((String) selection[0]
                            .getData(DEVICE_VENDOR));
                    smartDevice.setType((String) selection[0]
                            .getData(DEVICE_TYPE));
                    SmartNodeDnD.getSmartNodeDnd().clear();
                    SmartNodeDnD.getSmartNodeDnd().addDragElement(smartDevice);
                    event.doit = true;
                  }
                else
                  {
                    event.doit = false;
                  }
              }

            // The text payload is just the constant marker. The dragged device itself travels
            // through SmartNodeDnD, which the drop handler reads instead of event.data.
            public void dragSetData(DragSourceEvent event)
              {
                event.data = dragSourceId;
              }

            // Runs whether or not a drop happened, so a cancelled drag leaves no SmartDevice
            // behind for a later drop to pick up.
            public void dragFinished(DragSourceEvent event)
              {
                SmartNodeDnD.getSmartNodeDnd().clear();
              }
          });

        // Sizes the expanded item to the table's preferred height so every device row shows
        // without an inner scrollbar.
        expandItem.setHeight(t.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
        expandItem.setControl(t);
      }

    /**
     * Value carried through drag and drop. xml_id starts at -1 until set;
     * displayNewDeviceConfigPanel uses it as an item index in the product_type combo.
     */
    private class SmartDevice
      {
        private int xml_id = -1;
        private String vendor = null;
        private String type = null;

        public int getXml_id()
          {
            return xml_id;
          }

        public void setXml_id(int xml_id)
          {
            this.xml_id = xml_id;
          }

        public String getVendor()
          {
            return vendor;
          }

        public void setVendor(String vendor)
          {
            this.vendor = vendor;
          }

        public String getType()
          {
            return type;
          }

        public void setType(String type)
          {
            this.type = type;
          }
      }

    /**
     * Mouse-enter handler that forces focus onto the summary's scrolled composite, so the mouse
     * wheel scrolls the device list. createSummary replaces it on each build, and it is attached
     * to the summary, each device panel and their inner rows.
     */
    private MouseTrackAdapter scrollListener = null;

    /**
     * Header icons built by initImages. They are owned by this view and disposed in
     * cDataContainer's dispose listener.
     */
    private Image image_header_node = null;
    private Image image_header_summary = null;
    private Image image_header_details = null;

    /**
     * Icons for device panels. image_info decorates the info toggle in createActions; image_delete
     * and image_config are released with the others.
     */
    private Image image_delete = null;
    private Image image_info = null;
    private Image image_config = null;

    /**
     * Bold 12-point font in the system font's family, used for the node name and each device name.
     * It is created in createDeviceListPanel and disposed with the data container.
     */
    private Font nameFont = null;
    /**
     * Reassigned from currentSmartOfficeNode by each createSummary and createDetails run, so both
     * follow the node on display.
     */
    private SmartDirectorNode smartDirectorNode = null;
    /**
     * Device object of the director node. refreshPanel, initXmlData and the config windows use it
     * to poll and read the smartoffice XML frames.
     */
    private DeviceObject smartDirectorDevice = null;

    /**
     * Which view is active: true for the device summary, false for the status table. It is never
     * reset on disposal, so a newly selected node opens in the view the user chose last.
     */
    private boolean summarySelected = true;
    /**
     * State icons created by getOperationalStateIcon, keyed by image descriptor. Every image in it
     * is disposed and the map dropped when the data container is disposed.
     */
    private HashMap<ImageDescriptor, Image> imageCache = null;
    /**
     * Remembers, for each colour group name and each raw operational_state code, the device panel
     * placed last in that group. createDevicePanel uses it to move new panels next to earlier
     * panels of the same group.
     */
    private HashMap<String, Composite> markerControl = null;
    /**
     * FillLayout host for the active view, below the header. Its dispose listener is where the
     * view's shared graphic resources are freed.
     */
    private Composite cDataContainer = null;
    /**
     * Root control of the active view: the scrolled summary or the details composite. It is
     * disposed before the other view is built, so only one occupies the FillLayout.
     */
    private Control currentDisplay = null;

    /**
     * Builds the header row and the data container, then shows the view selected by
     * summarySelected. The font and icon cache are created and initImages is run before the header
     * widgets, because the name label and the toggle buttons need them at creation.
     */
    private void createDeviceListPanel()
      {
        // Takes the family name from the first FontData of the system font and builds a separate
        // Font, which this view must dispose itself; the listener below does so.
        nameFont = new Font(parentComposite.getDisplay(),
                parentComposite.getDisplay().getSystemFont().getFontData()[0]
                        .getName(),
                12, SWT.BOLD);
        imageCache = new HashMap<ImageDescriptor, Image>();
        markerControl = new HashMap<String, Composite>();
        initImages();
        // Three columns: the node name stretches, and the summary and details buttons sit at the
        // right end. The separator spans all three columns to close the row.
        GridLayout glHeader = new GridLayout(3, false);
        glHeader.marginWidth = 0;
        glHeader.marginTop = 0;
        glHeader.marginRight = 0;
        glHeader.marginLeft = 0;
        glHeader.marginHeight = 0;
        glHeader.marginBottom = 0;
        Composite cHeader = new Composite(parentComposite, SWT.NONE);
        cHeader.setLayout(glHeader);
        cHeader.setLayoutData(
                new GridData(SWT.FILL, SWT.BEGINNING, true, false));
        cHeader.setBackground(
                cHeader.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        CLabel lNodeName = new CLabel(cHeader, SWT.NONE);
        lNodeName.setText(currentSmartOfficeNode.getLabel());
        lNodeName.setImage(image_header_node);
        lNodeName.setForeground(
                lNodeName.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
        lNodeName.setBackground(
                lNodeName.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        lNodeName.setLayoutData(
                new GridData(SWT.BEGINNING, GridData.CENTER, true, false));
        lNodeName.setFont(nameFont);

        // Two SWT.TOGGLE buttons made to behave as a radio pair by the selection listeners below.
        final Button btSummary = new Button(cHeader, SWT.TOGGLE);
        btSummary.setToolTipText(Localization.DirectorNodeDevicesView_2);
        btSummary.setLayoutData(
                new GridData(GridData.END, GridData.CENTER, false, false));
        btSummary.setImage(image_header_summary);

        final Button btDetails = new Button(cHeader, SWT.TOGGLE);
        btDetails.setToolTipText(Localization.DirectorNodeDevicesView_3);
        btDetails.setLayoutData(
                new GridData(GridData.END, GridData.CENTER, false, false));
        btDetails.setImage(image_header_details);

        Label separator = new Label(cHeader,
                SWT.SEPARATOR | SWT.HORIZONTAL);
        separator.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true,
                false, 3, 1));

        // content panels view
        cDataContainer = new Composite(parentComposite, SWT.NONE);
        cDataContainer.setLayout(new FillLayout());
        cDataContainer.setLayoutData(
                new GridData(SWT.FILL, SWT.FILL, true, true));
        cDataContainer.setBackground(
                cHeader.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        // Fires when disposeCurrentView disposes the host's children. Each image and the font is
        // disposed only if still live, then nulled, so a later rebuild starts from fresh
        // resources. The cached state icons go too, and markerControl is emptied so the next
        // summary does not position panels against widgets from this build.
        cDataContainer.addDisposeListener(new DisposeListener()
          {

            @Override
            public void widgetDisposed(DisposeEvent e)
              {
                if (image_header_node != null
                        && !image_header_node.isDisposed())
                  {
                    image_header_node.dispose();
                    image_header_node = null;
                  }
                if (image_header_summary != null
                        && !image_header_summary.isDisposed())
                  {
                    image_header_summary.dispose();
                    image_header_summary = null;
                  }
                if (image_header_details != null
                        && !image_header_details.isDisposed())
                  {
                    image_header_details.dispose();
                    image_header_details = null;
                  }

                if (image_delete != null && !image_delete.isDisposed())
                  {
                    image_delete.dispose();
                    image_delete = null;
                  }
                if (image_info != null && !image_info.isDisposed())
                  {
                    image_info.dispose();
                    image_info = null;
                  }
                if (image_config != null && !image_config.isDisposed())
                  {
                    image_config.dispose();
                    image_config = null;
                  }
                if (nameFont != null && !nameFont.isDisposed())
                  {
                    nameFont.dispose();
                    nameFont = null;
                  }
                // Cached state icons are shared by all device panels, so they are released here,
                // once, rather than per panel.
                if (imageCache != null)
                  {
                    for (Image image : imageCache.values())
                      {
                        if (image != null && !image.isDisposed())
                          {
                            image.dispose();
                          }
                      }
                    imageCache.clear();
                    imageCache = null;
                  }
                markerControl.clear();
              }
          });

        // Clicking the pressed summary button would un-toggle it; in that case the selection is
        // forced back on, so one of the two buttons stays down. Otherwise the details button is
        // released, the summary is built and the flag is updated.
        btSummary.addSelectionListener(new SelectionAdapter()
          {
            @Override
            public void widgetSelected(SelectionEvent e)
              {
                if (!summarySelected)
                  {
                    btDetails.setSelection(false);
                    createSummary(cDataContainer);
                    summarySelected = true;
                  }
                else
                  {
                    btSummary.setSelection(true);
                  }
              }
          });
        // Mirror of the summary handler: it switches to the status table, or keeps the details
        // button pressed when it is already active.
        btDetails.addSelectionListener(new SelectionAdapter()
          {
            @Override
            public void widgetSelected(SelectionEvent e)
              {
                if (summarySelected)
                  {
                    btSummary.setSelection(false);
                    createDetails(cDataContainer);
                    summarySelected = false;
                  }
                else
                  {
                    btDetails.setSelection(true);
                  }
              }
          });
        // Syncs both toggles with the remembered view and builds it, so a rebuild for a new node
        // reopens the last chosen view.
        if (summarySelected)
          {
            btSummary.setSelection(true);
            btDetails.setSelection(false);
            createSummary(cDataContainer);
          }
        else
          {
            btDetails.setSelection(true);
            btSummary.setSelection(false);
            createDetails(cDataContainer);
          }
        parentComposite.layout();
      }

    /**
     * Parsed config frame: parameter name to a map from array index to string value. For example,
     * device_config.get("device_name").get(3) is the name stored in slot 3. Filled by initXmlData
     * and by the add-device apply action.
     */
    private HashMap<String, HashMap<Integer, String>> device_config = null;
    /**
     * Parsed status frame in the same shape. Its own indexes are matched to config indexes by
     * device name in createSummary.
     */
    private HashMap<String, HashMap<Integer, String>> device_information = null;

    /**
     * Fills both maps only when the director device holds both the smartoffice_status and
     * smartoffice_config frames. Otherwise both become empty maps, so the containsKey checks in
     * createSummary fail and no device panels are drawn. smartDirectorDevice must be non-null
     * here.
     */
    private void initXmlData()
      {
        if (smartDirectorDevice
                .checkDeviceXmlDataFrame("smartoffice_status")
                && smartDirectorDevice
                        .checkDeviceXmlDataFrame("smartoffice_config"))
          {
            device_config = XmlHandler.getXmlHandlerInstance()
                    .getIndexStructureMap_stax(smartDirectorDevice,
                            "smartoffice_config",
                            XmlHandler.xpath_config_smartoffice_device_config);
            device_information = XmlHandler.getXmlHandlerInstance()
                    .getIndexStructureMap_stax(smartDirectorDevice,
                            "smartoffice_status",
                            XmlHandler.xpath_status_smartoffice_device_information);
          }
        else
          {
            device_config = new HashMap<String, HashMap<Integer, String>>();
            device_information = new HashMap<String, HashMap<Integer, String>>();
          }
      }

    /**
     * Replaces the active view with a scrollable list of device panels. Drawing is suspended while
     * the old view is disposed and the new one built, to avoid flicker. For each config slot with
     * a non-empty device_name, the first status slot whose name equals it is looked up, and a
     * panel is made only for matched pairs. Example: config names {0:"Lamp", 1:"", 2:"Fan"} and
     * status names {5:"Fan", 7:"Lamp"} give panels (0,7) and (2,5); slot 1 is skipped.
     */
    private void createSummary(Composite container)
      {
        container.setRedraw(false);
        if (currentDisplay != null && !currentDisplay.isDisposed())
          {
            currentDisplay.dispose();
          }
        final ScrolledComposite scDevicePanelsList = new ScrolledComposite(
                container, SWT.V_SCROLL | SWT.H_SCROLL);
        scDevicePanelsList.setBackground(scDevicePanelsList.getDisplay()
                .getSystemColor(SWT.COLOR_WHITE));
        // Only horizontal expansion is enabled, so the content keeps its packed height and the
        // vertical scrollbar appears once the panels outgrow the view.
        scDevicePanelsList.setExpandHorizontal(true);

        // A new listener per build, because it captures this build's scrolled composite.
        scrollListener = new MouseTrackAdapter()
          {
            @Override
            public void mouseEnter(MouseEvent e)
              {
                scDevicePanelsList.forceFocus();
              }
          };

        Composite cSummary = new Composite(scDevicePanelsList, SWT.NONE);
        cSummary.setLayout(new GridLayout(1, true));
        cSummary.setBackground(
                cSummary.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        cSummary.addMouseTrackListener(scrollListener);

        if (currentSmartOfficeNode != null)
          {
            if (currentSmartOfficeNode instanceof SmartDirectorNode)
              {
                smartDirectorNode = currentSmartOfficeNode;
                smartDirectorDevice = smartDirectorNode.getDeviceObject();
                // If the device is not reachable or has no device object, the list is replaced by
                // a single red notice label.
                if (currentSmartOfficeNode.isDeviceAvailable()
                        && smartDirectorDevice != null)
                  {
                    initXmlData();
                    if (device_config != null
                            && device_config.containsKey("device_name")
                            && device_information != null
                            && device_information.containsKey("name"))
                      {
                        Iterator<Integer> cfg_indexes = device_config
                                .get("device_name").keySet().iterator();
                        while (cfg_indexes.hasNext())
                          {
                            int config_index = cfg_indexes.next();
                            // Slots whose name is empty are not shown; deleteXmlEntry removes an
                            // entry by writing an empty name into its slot.
                            if (!device_config.get("device_name")
                                    .get(config_index).equals(""))
                              {
                                // -1 marks "no status entry with this name". The inner loop stops
                                // at the first match, so if several status slots share a name, the
                                // first one the HashMap iterator yields is used.
                                int status_index = -1;
                                Iterator<Integer> stat_indexes = device_information
                                        .get("name").keySet().iterator();
                                while (stat_indexes.hasNext())
                                  {
                                    int tmp_status_index = stat_indexes.next();
                                    if (device_information.get("name")
                                            .get(tmp_status_index) != null
                                            && device_information.get("name")
                                                    .get(tmp_status_index)
                                                    .equals(device_config
                                                            .get("device_name")
                                                            .get(config_index)))
                                      {
                                        status_index = tmp_status_index;
                                        break;
                                      }
                                  }
                                if (status_index != -1)
                                  {
                                    SmartDevicePanel devicePanel = new SmartDevicePanel(
                                            cSummary, config_index,
                                            status_index);
                                    devicePanel.createDevicePanel();
                                  }
                              }
                          }
                      }
                  }
                else
                  {
                    cSummary.setLayout(new FillLayout());
                    Label l = new Label(cSummary, SWT.NONE);
                    l.setText(Localization.DirectorNodeSensorsView_17);
                    l.setForeground(GuiApplicationMain.cPastelLightRed);
                    l.setBackground(cSummary.getDisplay()
                            .getSystemColor(SWT.COLOR_WHITE));
                  }
              }
          }
        else
          {
            cSummary.setLayout(new FillLayout());
            Label l = new Label(cSummary, SWT.NONE);
            l.setText(Localization.DirectorNodeDevicesView_1);
            l.setForeground(GuiApplicationMain.cPastelLightBlue);
            l.setBackground(
                    cSummary.getDisplay().getSystemColor(SWT.COLOR_WHITE));
          }
        // The summary is packed first so its natural width is known. Using that width as the
        // minimum makes the horizontal scrollbar appear when the part is narrower than the widest
        // panel.
        cSummary.pack();
        scDevicePanelsList.setMinWidth(cSummary.getSize().x);

        scDevicePanelsList.setContent(cSummary);
        container.layout();
        // The container sits inside the host's grid, so the host is laid out as well for size
        // changes to reach the header row.
        container.getParent().layout();
        container.setRedraw(true);
        currentDisplay = scDevicePanelsList;
      }

    /**
     * Loads the six icons this view owns from the bundle containing DirectorNodeSensorsView. The
     * header icon's file name comes from SmartNodeImages for the current node, so
     * currentSmartOfficeNode must be set before this runs. Each createImage allocates an image
     * that stays until the data container's dispose listener frees it.
     */
    private void initImages()
      {
        ImageDescriptor descriptor = null;
        Bundle bundle = FrameworkUtil.getBundle(DirectorNodeSensorsView.class);
        URL url = FileLocator.find(bundle,
                new Path("icons/o_collection_office/16x16/delete.png"), null);
        descriptor = ImageDescriptor.createFromURL(url);
        image_delete = descriptor.createImage();
        url = FileLocator.find(bundle,
                new Path(
                        "icons/o_collection_office/16x16/document_information.png"),
                null);
        descriptor = ImageDescriptor.createFromURL(url);
        image_info = descriptor.createImage();
        url = FileLocator.find(bundle,
                new Path("icons/o_collection_office/16x16/window_gear.png"),
                null);
        descriptor = ImageDescriptor.createFromURL(url);
        image_config = descriptor.createImage();
        // header image
        url = FileLocator.find(bundle,
                new Path(
                        "icons/o_collection_office/16x16/"
                                + SmartNodeImages.getSmartNodeImageName(
                                        currentSmartOfficeNode)),
                null);
        descriptor = ImageDescriptor.createFromURL(url);
        image_header_node = descriptor.createImage();

        url = FileLocator.find(bundle,
                new Path(
                        "icons/o_collection_office/16x16/spreadsheed_sum.png"),
                null);
        descriptor = ImageDescriptor.createFromURL(url);
        image_header_summary = descriptor.createImage();
        url = FileLocator.find(bundle,
                new Path("icons/o_collection_office/16x16/table.png"), null);
        descriptor = ImageDescriptor.createFromURL(url);
        image_header_details = descriptor.createImage();
      }

    /**
     * One bordered panel in the summary for one device, pairing its config slot with its status
     * slot. Every method reads the outer device_config and device_information maps at call time,
     * so after updatePanel reloads them, setHeaderData and setStatusData show fresh values on the
     * existing widgets.
     */
    private class SmartDevicePanel
      {
        /**
         * Reference to this panel for code inside anonymous classes, where this names the
         * anonymous object; displayDeviceConfig's apply action calls updatePanel through it.
         */
        private SmartDevicePanel smartDevicePanel = null;
        /**
         * Shadows the outer field of the same name: inside this class it is the summary composite
         * that holds the panels. The shells used by the action buttons and the display used by
         * updatePanel come from it.
         */
        private Composite parentComposite = null;
        private Composite devicePanel = null;

        /**
         * Slot of this device in the config frame (config_index) and in the status frame
         * (status_index). createSummary passes matched values, and the -1 guards below cover an
         * unmatched status slot.
         */
        private int config_index = -1;
        private int status_index = -1;

        public SmartDevicePanel(Composite parentComposite, int config_index,
                int status_index)
          {
            this.smartDevicePanel = this;
            this.parentComposite = parentComposite;
            this.config_index = config_index;
            this.status_index = status_index;
          }

        // DevicePanel

        public void createDevicePanel()
          {
            // Builds the panel in this order: state-coloured border composite, position in the
            // list, header, separator, action row. It then packs the panel. Rows are appended in
            // creation order to a one-column grid, so the info section added later by
            // displayDeviceInfo appears below the actions.
            GridLayout gl_devicePanel = new GridLayout(1, false);
            gl_devicePanel.marginWidth = 1;
            gl_devicePanel.marginTop = 1;
            gl_devicePanel.marginHeight = 1;
            gl_devicePanel.marginBottom = 1;
            gl_devicePanel.verticalSpacing = 1;
            devicePanel = new Composite(parentComposite, SWT.BORDER);
            devicePanel
                    .setLayoutData(
                            new GridData(SWT.FILL,
                                    SWT.BEGINNING, true, false));
            devicePanel.setLayout(gl_devicePanel);
            // If the state code is missing or maps to no colour, null is passed and SWT falls back
            // to the default background.
            devicePanel.setBackground(
                    status_index != -1
                            && device_information
                                    .containsKey("operational_state") ? getOperationalStateColor(
                                            device_information
                                                    .get("operational_state")
                                                    .get(status_index))
                                    : null);
            devicePanel.addMouseTrackListener(scrollListener);
            // Panels are created in HashMap order, so each is moved into its group. Codes 1/4/9 go
            // to the top; 3/5/8 follow them; 0 follows those; 2 follows 0, else 3/5/8, else 1/4/9;
            // 6 follows 2; code 7 goes to the bottom. Finally a panel is placed directly under the
            // last panel with the same raw code. Example: a "2" panel goes to the top; a "1" panel
            // goes above it; a second "2" goes under the "1" panel, then under the first "2".
            if (markerControl != null)
              {
                // marker alarm red
                if (device_information.get("operational_state").get(status_index)
                        .equals("1")
                        || device_information.get("operational_state")
                                .get(status_index).equals("4")
                        || device_information.get("operational_state")
                                .get(status_index).equals("9"))
                  {
                    devicePanel.moveAbove(null);
                    markerControl.put("red", devicePanel);
                  }
                // marker warning yellow
                else if (device_information.get("operational_state").get(status_index)
                        .equals("3")
                        || device_information.get("operational_state")
                                .get(status_index).equals("5")
                        || device_information.get("operational_state")
                                .get(status_index).equals("8"))
                  {
                    if (markerControl.containsKey("red")
                            && markerControl.get("red") != null
                            && !markerControl.get("red").isDisposed())
                      {
                        devicePanel.moveBelow(markerControl.get("red"));
                      }
                    else
                      {
                        devicePanel.moveAbove(null);
                      }

                    markerControl.put("yellow", devicePanel);
                  }

                // marker ok green
                else if (device_information.get("operational_state").get(status_index)
                        .equals("2"))
                  {
                    if (markerControl.containsKey("blue")
                            && markerControl.get("blue") != null
                            && !markerControl.get("blue").isDisposed())
                      {
                        devicePanel.moveBelow(markerControl.get("blue"));
                      }
                    else if (markerControl.containsKey("yellow")
                            && markerControl.get("yellow") != null
                            && !markerControl.get("yellow").isDisposed())
                      {
                        devicePanel.moveBelow(markerControl.get("yellow"));
                      }
                    else if (markerControl.containsKey("red")
                            && markerControl.get("red") != null
                            && !markerControl.get("red").isDisposed())
                      {
                        devicePanel.moveBelow(markerControl.get("red"));
                      }
                    else
                      {
                        devicePanel.moveAbove(null);
                      }

                    markerControl.put("green", devicePanel);
                  }
                // marker blue
                else if (device_information.get("operational_state").get(status_index)
                        .equals("0"))
                  {
                    if (markerControl.containsKey("yellow")
                            && markerControl.get("yellow") != null
                            && !markerControl.get("yellow").isDisposed())
                      {
                        devicePanel.moveBelow(markerControl.get("yellow"));
                      }
                    else if (markerControl.containsKey("red")
                            && markerControl.get("red") != null
                            && !markerControl.get("red").isDisposed())
                      {
                        devicePanel.moveBelow(markerControl.get("red"));
                      }
                    else
                      {
                        devicePanel.moveAbove(null);
                      }

                    markerControl.put("blue", devicePanel);
                  }
                // marker white
                else if (device_information.get("operational_state").get(status_index)
                        .equals("6"))
                  {
                    if (markerControl.containsKey("green")
                            && markerControl.get("green") != null
                            && !markerControl.get("green").isDisposed())
                      {
                        devicePanel.moveBelow(markerControl.get("green"));
                      }
                    else if (markerControl.containsKey("blue")
                            && markerControl.get("blue") != null
                            && !markerControl.get("blue").isDisposed())
                      {
                        devicePanel.moveBelow(markerControl.get("blue"));
                      }
                    else if (markerControl.containsKey("yellow")
                            && markerControl.get("yellow") != null
                            && !markerControl.get("yellow").isDisposed())
                      {
                        devicePanel.moveBelow(markerControl.get("yellow"));
                      }
                    else if (markerControl.containsKey("red")
                            && markerControl.get("red") != null
                            && !markerControl.get("red").isDisposed())
                      {
                        devicePanel.moveBelow(markerControl.get("red"));
                      }
                    else
                      {
                        devicePanel.moveAbove(null);
                      }
                    markerControl.put("white", devicePanel);
                  }
                // marker gray
                if (device_information.get("operational_state").get(status_index)
                        .equals("7"))
                  {
                    // moveBelow(null) puts the panel last among its siblings, so code 7 panels
                    // collect at the end of the list.
                    devicePanel.moveBelow(null);
                    markerControl.put("gray", devicePanel);
                  }

                if (markerControl.containsKey(
                        device_information.get("operational_state").get(status_index))
                        && markerControl.get(device_information
                                .get("operational_state").get(status_index)) != null
                        && !markerControl
                                .get(device_information.get("operational_state")
                                        .get(status_index))
                                .isDisposed())
                  {
                    devicePanel.moveBelow(
                            markerControl.get(device_information
                                    .get("operational_state").get(status_index)));
                    markerControl.put(
                            device_information.get("operational_state")
                                    .get(status_index),
                            devicePanel);
                  }
                else
                  {
                    markerControl.put(
                            device_information.get("operational_state")
                                    .get(status_index),
                            devicePanel);
                  }

              }
            createHeader(devicePanel);
            // separator
            new Label(devicePanel, SWT.SEPARATOR | SWT.HORIZONTAL)
                    .setLayoutData(new GridData(SWT.FILL, GridData.END, true,
                            false));
            // The action row is created after the separator so the buttons sit under the header
            // and above any info section.
            createActions(devicePanel);
            devicePanel.pack();
          }

        // Info
        private Composite cInfo = null;
        /**
         * Header widgets are kept as fields so setHeaderData can rewrite their text and colours on
         * refresh without rebuilding the panel.
         */
        private Label lName = null;
        private Label lType = null;
        private Canvas cHeaderStateIcon = null;
        private Label lHeaderState = null;
        private Label lPlacement = null;

        /**
         * Three-column header: name, type in brackets, and a bordered white box with the state
         * text and a 16x16 icon canvas. The placement line spans all three columns. INHERIT_FORCE
         * makes the labels take the state colour that setHeaderData puts on cInfo, while the white
         * status box keeps its own background.
         */
        private void createHeader(Composite devicePanel)
          {
            GridLayout gl_info = new GridLayout(3, false);
            gl_info.marginWidth = 1;
            gl_info.marginTop = 1;
            gl_info.marginHeight = 1;
            gl_info.marginBottom = 1;
            gl_info.verticalSpacing = 1;
            cInfo = new Composite(devicePanel, SWT.NONE);
            cInfo.setLayoutData(
                    new GridData(SWT.FILL, GridData.END, true, false));
            cInfo.setBackgroundMode(SWT.INHERIT_FORCE);
            cInfo.setLayout(gl_info);
            cInfo.addMouseTrackListener(scrollListener);

            lName = new Label(cInfo, SWT.NONE);
            lName.setFont(nameFont);
            lType = new Label(cInfo, SWT.NONE);
            lType.setForeground(
                    lType.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));

            /* Header State */
            RowLayout rl = new RowLayout();
            // Centred row with one-pixel margins keeps the state text and its icon vertically
            // aligned inside the bordered box.
            rl.center = true;
            rl.marginWidth = 1;
            rl.marginTop = 1;
            rl.marginRight = 1;
            rl.marginLeft = 1;
            rl.marginHeight = 1;
            rl.marginBottom = 1;
            Composite headerStatusContainer = new Composite(cInfo, SWT.BORDER);
            headerStatusContainer.setLayout(rl);
            headerStatusContainer
                    .setLayoutData(
                            new GridData(GridData.END, SWT.BEGINNING,
                                    true, false));
            headerStatusContainer.setBackground(
                    headerStatusContainer.getDisplay()
                            .getSystemColor(SWT.COLOR_WHITE));
            lHeaderState = new Label(headerStatusContainer, SWT.NONE);
            RowData rd = new RowData(16, 16);
            cHeaderStateIcon = new Canvas(headerStatusContainer, SWT.NONE);
            cHeaderStateIcon.setLayoutData(rd);
            cHeaderStateIcon.setBackground(cHeaderStateIcon.getDisplay()
                    .getSystemColor(SWT.COLOR_WHITE));
            // The state is read at paint time, so the cHeaderStateIcon.redraw() in setHeaderData
            // repaints the icon for the current state with no extra listener.
            cHeaderStateIcon.addPaintListener(new PaintListener()
              {

                @Override
                public void paintControl(PaintEvent e)
                  {
                    String operational_state = status_index != -1
                            && device_information
                                    .containsKey("operational_state") ? device_information
                                            .get("operational_state")
                                            .get(status_index) : null;
                    e.gc.drawImage(
                            getOperationalStateIcon(operational_state),
                            0, 0);
                  }
              });

            /* Header State Placement */
            lPlacement = new Label(cInfo, SWT.NONE);
            // Placement line below the name row; its text is filled in by setHeaderData.
            lPlacement.setForeground(
                    lPlacement.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            lPlacement.setLayoutData(
                    new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 3, 1));
            setHeaderData();
          }

        /**
         * Writes the header from the current maps: the state colour on cInfo and the whole device
         * panel, the name or "?", the type label, the state text, and the placement line. It runs
         * once from createHeader and again through updatePanel after the maps are reloaded.
         */
        private void setHeaderData()
          {
            String operational_state = status_index != -1
                    && device_information.containsKey("operational_state")
                            ? device_information.get("operational_state")
                                    .get(status_index)
                            : null;

            cInfo.setBackground(getOperationalStateColor(operational_state));
            cInfo.getParent()
                    .setBackground(getOperationalStateColor(operational_state));
            // The name comes from the config slot, not the status slot; "?" appears only when the
            // slot is missing from device_name.
            lName.setText(device_config.containsKey("device_name")
                    && device_config.get("device_name").containsKey(config_index)
                            ? device_config.get("device_name").get(config_index)
                            : "?");
            lName.pack();
            // Device type codes "0" to "5" each pick their own localized label; any other code
            // keeps the SmartOfficeXmlHelper_99 default. With no type entry, the label is emptied
            // and hidden so it takes no visible space.
            if (device_information.containsKey("device_type")
                    && device_information.get("device_type")
                            .containsKey(status_index))
              {
                String type = Localization.SmartOfficeXmlHelper_99;
                switch (device_information.get("device_type").get(status_index))
                  {
                    case "0":
                      {
                        type = Localization.SmartOfficeXmlHelper_76;
                        break;
                      }
                    case "1":
                      {
                        type = Localization.SmartOfficeXmlHelper_78;
                        break;
                      }
                    case "2":
                      {
                        type = Localization.SmartOfficeXmlHelper_80;
                        break;
                      }
                    case "3":
                      {
                        type = Localization.SmartOfficeXmlHelper_82;
                        break;
                      }
                    case "4":
                      {
                        type = Localization.SmartOfficeXmlHelper_84;
                        break;
                      }
                    case "5":
                      {
                        type = Localization.SmartOfficeXmlHelper_86;
                        break;
                      }
                  }
                lType.setText("[" + type + "]");
                lType.setVisible(true);
                lType.pack();
              }
            else
              {
                lType.setText("");
                lType.setVisible(false);
                lType.pack();
              }
            // Text and icon are derived from the same code, so they are updated together; redraw
            // triggers the canvas paint listener.
            String state = getOperationalStateString(operational_state);

            lHeaderState.setText(state);
            lHeaderState.pack();
            cHeaderStateIcon.redraw();
            // "-" stays when the slot has no placement entry. Codes "0" to "6" map to their own
            // labels and any other code to DirectorNodeDevicesView_160.
            String placement = "-";
            if (device_config.containsKey("placement")
                    && device_config.get("placement")
                            .containsKey(config_index))
              {
                switch (device_config.get("placement").get(config_index))
                  {
                    case "0":
                      placement = Localization.DirectorNodeDevicesView_0;
                      break;
                    case "1":
                      placement = Localization.DirectorNodeDevicesView_149;
                      break;
                    case "2":
                      placement = Localization.DirectorNodeDevicesView_151;
                      break;
                    case "3":
                      placement = Localization.DirectorNodeDevicesView_153;
                      break;
                    case "4":
                      placement = Localization.DirectorNodeDevicesView_155;
                      break;
                    case "5":
                      placement = Localization.DirectorNodeDevicesView_157;
                      break;
                    case "6":
                      placement = Localization.DirectorNodeDevicesView_159;
                      break;
                    default:
                      placement = Localization.DirectorNodeDevicesView_160;
                      break;
                  }
              }
            // Result reads "<label>: <location> [<placement>]". For example, location "Hall" with
            // placement code "2" gives "<label_161>: Hall [<label_151>]"; a missing location shows
            // "-".
            lPlacement
                    .setText(Localization.DirectorNodeDevicesView_161
                            + ": "
                            + (config_index != -1
                                    && device_config.containsKey("location")
                                    && device_config.get("location")
                                            .containsKey(config_index)
                                            ? device_config.get("location")
                                                    .get(config_index)
                                            : "-")
                            + " [" + placement + "]");
            lPlacement.pack();
            cInfo.layout();
          }

        /**
         * Five-column row: four push buttons that send device actions, and a right-aligned toggle
         * that shows or hides the info section. The action buttons send an "iaction" with the
         * action name in p2, this panel's config slot in p3 and "0" in p4 to the node's current
         * device. On a positive reply they open the progress window for that action; otherwise
         * they print the reply message.
         */
        private void createActions(Composite devicePanel)
          {
            GridLayout gl_actions = new GridLayout(5, false);
            gl_actions.marginWidth = 1;
            gl_actions.marginTop = 1;
            gl_actions.marginHeight = 1;
            gl_actions.marginBottom = 1;
            gl_actions.verticalSpacing = 1;
            Composite actions = new Composite(devicePanel, SWT.NONE);
            actions.setLayoutData(
                    new GridData(SWT.FILL, GridData.END, true, false));
            actions.setLayout(gl_actions);
            // The background is copied once at creation. setHeaderData recolours cInfo and the
            // device panel but does not touch this row.
            actions.setBackground(devicePanel.getBackground());
            actions.addMouseTrackListener(scrollListener);

            Button btIdentify = new Button(actions, SWT.PUSH);
            btIdentify.setText(Localization.DirectorNodeDevicesView_169);
            btIdentify.addSelectionListener(new SelectionAdapter()
              {

                @Override
                public void widgetSelected(SelectionEvent e)
                  {
                    // The device is fetched from the node at click time, so a button press acts on
                    // whatever device object the node holds then.
                    DeviceObject device = currentSmartOfficeNode
                            .getDeviceObject();

                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("p1", "iaction");
                    parameters.put("p2",
                            "smartoffice.device_config.identify");
                    // The config slot, not the status slot, identifies the device to the action.
                    parameters.put("p3", config_index + "");
                    parameters.put("p4", "0");
                    if (device != null)
                      {
                        G6XmlResponse response = new G6Actions(device)
                                .fireAction(parameters);

                        if (response.isPositiveResponse())
                          {
                            // The progress window is parented to the summary's shell and follows
                            // the same action name that was just fired.
                            G6ActionProgressTester tester = new G6ActionProgressTester(
                                    parentComposite.getShell(), device,
                                    "smartoffice.device_config.identify");
                            tester.displayActionProgressWindow(true);
                          }
                        else
                          {
                            System.out.println("some error "
                                    + response.getResponseMessage());
                          }
                      }
                  }
              });
            // Same request and response handling as the identify button, with the action name
            // smartoffice.device_config.restart.
            Button btRestart = new Button(actions, SWT.PUSH);
            btRestart.setText(Localization.DirectorNodeDevicesView_180);
            btRestart.addSelectionListener(new SelectionAdapter()
              {

                @Override
                public void widgetSelected(SelectionEvent e)
                  {
                    DeviceObject device = currentSmartOfficeNode
                            .getDeviceObject();

                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("p1", "iaction");
                    parameters.put("p2",
                            "smartoffice.device_config.restart");
                    parameters.put("p3", config_index + "");
                    parameters.put("p4", "0");
                    if (device != null)
                      {
                        G6XmlResponse response = new G6Actions(device)
                                .fireAction(parameters);

                        if (response.isPositiveResponse())
                          {
                            G6ActionProgressTester tester = new G6ActionProgressTester(
                                    parentComposite.getShell(), device,
                                    "smartoffice.device_config.restart");
                            tester.displayActionProgressWindow(true);
                          }
                        else
                          {
                            System.out.println("some error "
                                    + response.getResponseMessage());
                          }
                      }
                  }
              });

            // Same request and response handling, with the action name
            // smartoffice.device_config.calibrate.
            Button btCalibrate = new Button(actions, SWT.PUSH);
            btCalibrate.setText(Localization.DirectorNodeDevicesView_191);
            btCalibrate.addSelectionListener(new SelectionAdapter()
              {
                @Override
                public void widgetSelected(SelectionEvent e)
                  {
                    DeviceObject device = currentSmartOfficeNode
                            .getDeviceObject();

                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("p1", "iaction");
                    parameters.put("p2",
                            "smartoffice.device_config.calibrate");
                    parameters.put("p3", config_index + "");
                    parameters.put("p4", "0");
                    if (device != null)
                      {
                        G6XmlResponse response = new G6Actions(device)
                                .fireAction(parameters);

                        if (response.isPositiveResponse())
                          {
                            G6ActionProgressTester tester = new G6ActionProgressTester(
                                    parentComposite.getShell(), device,
                                    "smartoffice.device_config.calibrate");
                            tester.displayActionProgressWindow(true);
                          }
                        else
                          {
                            System.out.println("some error "
                                    + response.getResponseMessage());
                          }
                      }
                  }
              });

            // Same request and response handling, with the action name
            // smartoffice.device_config.update_firmware.
            Button btUpdateFirmware = new Button(actions, SWT.PUSH);
            btUpdateFirmware.setText(Localization.DirectorNodeDevicesView_224);
            btUpdateFirmware.addSelectionListener(new SelectionAdapter()
              {
                @Override
                public void widgetSelected(SelectionEvent e)
                  {
                    DeviceObject device = currentSmartOfficeNode
                            .getDeviceObject();

                    HashMap<String, String> parameters = new HashMap<String, String>();
                    parameters.put("p1", "iaction");
                    parameters.put("p2",
                            "smartoffice.device_config.update_firmware");
                    parameters.put("p3", config_index + "");
                    parameters.put("p4", "0");
                    if (device != null)
                      {
                        G6XmlResponse response = new G6Actions(device)
                                .fireAction(parameters);

                        if (response.isPositiveResponse())
                          {
                            G6ActionProgressTester tester = new G6ActionProgressTester(
                                    parentComposite.getShell(), device,
                                    "smartoffice.device_config.update_firmware");
                            tester.displayActionProgressWindow(true);
                          }
                        else
                          {
                            System.out.println("some error "
                                    + response.getResponseMessage());
                          }
                      }
                  }
              });

            // SWT.TOGGLE keeps the button pressed while the info section is open. The icon is used
            // when initImages produced one; otherwise the localized text is shown.
            Button btInfo = new Button(actions,
                    SWT.TOGGLE);
            if (image_info != null)
              {
                btInfo.setImage(image_info);
              }
            else
              {
                btInfo.setText(Localization.DirectorNodeDevicesView_235);
              }
            btInfo.setToolTipText(
                    Localization.DirectorNodeDevicesView_236);
            btInfo.setLayoutData(
                    new GridData(GridData.END, GridData.CENTER, true, false));
            btInfo.addSelectionListener(new SelectionAdapter()
              {
                @Override
                public void widgetSelected(SelectionEvent e)
                  {
                    // Pressing builds the info section, which requires the node to have a device
                    // object; releasing disposes the section found under the panel's "STATUS" data
                    // key.
                    if (btInfo.getSelection())
                      {
                        DeviceObject device = currentSmartOfficeNode
                                .getDeviceObject();
                        if (device != null)
                          {
                            displayDeviceInfo(devicePanel);
                          }
                      }
                    else
                      {
                        disposeDeviceInfo(devicePanel);
                      }
                  }
              });

          }

        // Status
        private Composite cStatus = null;
        /**
         * Info labels are null until displayDeviceInfo runs and are disposed with cStatus.
         * setStatusData checks each for null or disposed, so calling it while the section is
         * hidden changes nothing.
         */
        private Label lState = null;
        private Label lAdditionalInfo = null;
        private Label lActorAttributes = null;
        private Label lSensorAttributes = null;
        private Label lVendor = null;
        private Label lArticleNo = null;
        private Label lSerialNo = null;
        private Label lHardwareRevision = null;
        private Label lSoftwareRevision = null;

        /**
         * Builds the info grid under the panel in eight columns. The state row is a label plus a
         * value spanning 7, then a spacer row spanning 8. Additional info, actor attributes,
         * sensor attributes and vendor rows also use label plus a value spanning 7. The last row
         * fits four label/value pairs (article, serial, hardware, software) into 2+2+2+2 = 8
         * columns. The composite is stored under "STATUS" for disposeDeviceInfo.
         */
        private void displayDeviceInfo(Composite devicePanel)
          {
            GridLayout gl = new GridLayout(8, false);
            gl.marginWidth = 1;
            gl.marginTop = 1;
            gl.marginHeight = 1;
            gl.marginBottom = 1;
            gl.verticalSpacing = 1;
            // A ten-pixel gap separates the four label/value pairs packed into the last row.
            gl.horizontalSpacing = 10;
            cStatus = new Composite(devicePanel, SWT.NONE);
            cStatus.setLayoutData(
                    new GridData(SWT.FILL, SWT.BEGINNING, true, false));
            cStatus.setBackground(cStatus.getDisplay()
                                .getSystemColor(SWT.COLOR_WHITE));
            cStatus.setLayout(gl);

            Label l = new Label(cStatus, SWT.NONE);
            l.setText(Localization.DirectorNodeDevicesView_243 + ":");
            l.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            l.setBackground(l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            lState = new Label(cStatus, SWT.NONE);
            lState.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false,
                    false, 7, 1));

            // empty row spanning all columns
            Label spacer = new Label(cStatus, SWT.NONE);
            // Empty cell spanning all eight columns, used as a blank row between groups.
            spacer.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER,
                    false, false, 8, 1));
            l = new Label(cStatus, SWT.NONE);
            l.setText(Localization.DirectorNodeDevicesView_245 + ":");
            l.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            l.setBackground(l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            lAdditionalInfo = new Label(cStatus, SWT.NONE);
            lAdditionalInfo.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            lAdditionalInfo.setLayoutData(
                    new GridData(SWT.BEGINNING, GridData.CENTER, false,
                            false, 7, 1));
            lAdditionalInfo.setBackground(
                    l.getDisplay().getSystemColor(SWT.COLOR_WHITE));

            l = new Label(cStatus, SWT.NONE);
            l.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            l.setText(Localization.DirectorNodeDevicesView_247 + ":");
            l.setBackground(l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            lActorAttributes = new Label(cStatus, SWT.NONE);
            lActorAttributes.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            lActorAttributes.setLayoutData(
                    new GridData(SWT.BEGINNING, GridData.CENTER, false,
                            false, 7, 1));
            lActorAttributes.setBackground(
                    l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            l = new Label(cStatus, SWT.NONE);
            l.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            l.setText(Localization.DirectorNodeDevicesView_249 + ":");
            l.setBackground(l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            lSensorAttributes = new Label(cStatus, SWT.NONE);
            lSensorAttributes.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            lSensorAttributes
                    .setLayoutData(
                            new GridData(SWT.BEGINNING, GridData.CENTER,
                                    false, false, 7, 1));
            lSensorAttributes.setBackground(
                    l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            spacer = new Label(cStatus, SWT.NONE);
            spacer.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER,
                    false, false, 8, 1));

            l = new Label(cStatus, SWT.NONE);
            l.setText(Localization.DirectorNodeDevicesView_251 + ":");
            l.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            l.setBackground(l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            lVendor = new Label(cStatus, SWT.NONE);
            lVendor.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            lVendor.setLayoutData(
                    new GridData(SWT.BEGINNING, GridData.CENTER, false,
                            false, 7, 1));
            lVendor.setBackground(
                    l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            l = new Label(cStatus, SWT.NONE);
            l.setText(Localization.DirectorNodeDevicesView_253 + ":");
            l.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            l.setBackground(l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            lArticleNo = new Label(cStatus, SWT.NONE);
            lArticleNo.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            lArticleNo.setLayoutData(
                    new GridData(SWT.BEGINNING, GridData.CENTER, false,
                            false));
            lArticleNo.setBackground(
                    l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            l = new Label(cStatus, SWT.NONE);
            l.setText(Localization.DirectorNodeDevicesView_255 + ":");
            l.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            l.setBackground(l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            lSerialNo = new Label(cStatus, SWT.NONE);
            lSerialNo.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            lSerialNo.setLayoutData(
                    new GridData(SWT.BEGINNING, GridData.CENTER, false,
                            false));
            lSerialNo.setBackground(
                    l.getDisplay().getSystemColor(SWT.COLOR_WHITE));

            l = new Label(cStatus, SWT.NONE);
            l.setText(Localization.DirectorNodeDevicesView_257 + ":");
            l.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            l.setBackground(l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            lHardwareRevision = new Label(cStatus, SWT.NONE);
            lHardwareRevision.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            lHardwareRevision.setLayoutData(
                    new GridData(SWT.BEGINNING, GridData.CENTER, false,
                            false));
            lHardwareRevision.setBackground(
                    l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            l = new Label(cStatus, SWT.NONE);
            l.setText(Localization.DirectorNodeDevicesView_259 + ":");
            l.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            l.setBackground(l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            lSoftwareRevision = new Label(cStatus, SWT.NONE);
            lSoftwareRevision.setForeground(
                    l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
            lSoftwareRevision.setLayoutData(
                    new GridData(SWT.BEGINNING, GridData.CENTER, false,
                            false));
            lSoftwareRevision.setBackground(
                    l.getDisplay().getSystemColor(SWT.COLOR_WHITE));
            // The labels are filled before the layout pass so it sizes them to their final text.
            // The panel's parent is laid out too, so the summary list makes room for the taller
            // panel.
            setStatusData();
            devicePanel.layout();
            devicePanel.getParent().layout();
            devicePanel.setData("STATUS", cStatus);
          }

        /**
         * Copies values from the status slot into the info labels, with "-" for any missing key or
         * slot. The state label gets the same text and colour as the header. Actor attributes are
         * shown only for device_type "2" or "3", and sensor attributes only for "1" or "3". Type
         * "3" fills both, and other types leave both blank.
         */
        private void setStatusData()
          {
            if (lState != null && !lState.isDisposed())
              {
                String operational_state = status_index != -1
                        && device_information
                                .containsKey("operational_state") ? device_information
                                        .get("operational_state")
                                        .get(status_index) : null;
                String state = getOperationalStateString(operational_state);
                lState.setBackground(getOperationalStateColor(operational_state));
                lState.setText(state);
                lState.pack();
              }
            if (lAdditionalInfo != null && !lAdditionalInfo.isDisposed())
              {
                lAdditionalInfo
                        .setText(status_index != -1
                                && device_information.containsKey("additional_info")
                                        && device_information
                                                .get("additional_info")
                                                .containsKey(status_index)
                                                        ? device_information
                                                                .get("additional_info")
                                                                .get(status_index)
                                                        : "-");
              }
            // Both attribute labels must exist and the slot must have a device type; otherwise
            // neither attribute row is touched.
            if (lActorAttributes != null && !lActorAttributes.isDisposed()
                    && lSensorAttributes != null
                    && !lSensorAttributes.isDisposed()
                    && device_information.containsKey("device_type")
                    && device_information.get("device_type")
                            .containsKey(status_index))
              {
                if (device_information.get("device_type").get(status_index)
                        .equals("2")
                        || device_information.get("device_type").get(status_index)
                                .equals("3"))
                  {
                    lActorAttributes.setText(
                            status_index != -1
                                    && device_information
                                            .containsKey("actor_attributes") ? device_information
                                                    .get("actor_attributes")
                                                    .containsKey(status_index) ? device_information
                                                            .get("actor_attributes")
                                                            .get(status_index)
                                                            : "-"
                                                    : "-");
                    lActorAttributes.pack();
                  }
                if (device_information.get("device_type").get(status_index)
                        .equals("1")
                        || device_information.get("device_type").get(status_index)
                                .equals("3"))
                  {
                    lSensorAttributes.setText(
                            status_index != -1
                                    && device_information
                                            .containsKey("sensor_attributes") ? device_information
                                                    .get("sensor_attributes")
                                                    .containsKey(status_index) ? device_information
                                                            .get("sensor_attributes")
                                                            .get(status_index)
                                                            : "-"
                                                    : "-");
                    lSensorAttributes.pack();
                  }
              }
            if (lVendor != null && !lVendor.isDisposed())
              {
                lVendor.setText(
                        status_index != -1
                                && device_information
                                        .containsKey("vendor_name") ? device_information
                                                .get("vendor_name")
                                                .containsKey(status_index) ? device_information
                                                        .get("vendor_name")
                                                        .get(status_index)
                                                        : "-"
                                                : "-");
                lVendor.pack();
              }
            if (lArticleNo != null && !lArticleNo.isDisposed())
              {
                lArticleNo.setText(
                        status_index != -1
                                && device_information
                                        .containsKey("article_number") ? device_information
                                                .get("article_number")
                                                .containsKey(status_index) ? device_information
                                                        .get("article_number")
                                                        .get(status_index)
                                                        : "-"
                                                : "-");
                lArticleNo.pack();
              }
            if (lSerialNo != null && !lSerialNo.isDisposed())
              {
                lSerialNo.setText(
                        status_index != -1
                                && device_information
                                        .containsKey("serial_number") ? device_information
                                                .get("serial_number")
                                                .containsKey(status_index) ? device_information
                                                        .get("serial_number")
                                                        .get(status_index)
                                                        : "-"
                                                : "-");
                lSerialNo.pack();
              }
            if (lHardwareRevision != null && !lHardwareRevision.isDisposed())
              {
                lHardwareRevision.setText(
                        status_index != -1
                                && device_information
                                        .containsKey("hardware_revision") ? device_information
                                                .get("hardware_revision")
                                                .containsKey(status_index) ? device_information
                                                        .get("hardware_revision")
                                                        .get(status_index)
                                                        : "-"
                                                : "-");
                lHardwareRevision.pack();
              }
            if (lSoftwareRevision != null && !lSoftwareRevision.isDisposed())
              {
                lSoftwareRevision.setText(
                        status_index != -1
                                && device_information
                                        .containsKey("software_version") ? device_information
                                                .get("software_version")
                                                .containsKey(status_index) ? device_information
                                                        .get("software_version")
                                                        .get(status_index)
                                                        : "-"
                                                : "-");
                lSoftwareRevision.pack();
              }

            // Labels were packed to new text widths, so cStatus is laid out again to realign the
            // grid.
            if (cStatus != null && !cStatus.isDisposed())
              {
                cStatus.layout();
              }
          }

        /**
         * Disposes the composite stored under "STATUS" if it is still live, relays out the panel
         * and its parent so the list shrinks back, and clears the key so a stale reference is not
         * found later.
         */
        private void disposeDeviceInfo(Composite devicePanel)
          {
            if (devicePanel.getData("STATUS") != null
                    && devicePanel.getData("STATUS") instanceof Composite
                    && !((Composite) devicePanel.getData("STATUS"))
                            .isDisposed())
              {
                ((Composite) devicePanel.getData("STATUS")).dispose();
                devicePanel.layout();
                devicePanel.getParent().layout();
                devicePanel.setData("STATUS", null);
              }
          }

        /**
         * Embeds an XML config form for this panel's config slot inside the panel, with the
         * action, apply-to-many and cancel controls hidden. After an apply, the additional action
         * re-polls the smartoffice frames and refreshes this panel through updatePanel. The form's
         * composite is stored under "CONFIG" for disposeDeviceConfig.
         */
        private void displayDeviceConfig(Composite devicePanel)
          {
            Composite config = new Composite(devicePanel, SWT.NONE);
            config.setLayoutData(
                    new GridData(GridData.CENTER, SWT.BEGINNING, true, false));

            XMLAdditionalAction action = new XMLAdditionalAction()
              {
                @Override
                public void executeAdditionalAction()
                  {
                    DeviceHttpGetSetData client = new DeviceHttpGetSetData(
                            smartDirectorDevice);
                    client.poolSpecifiedData("smartoffice");
                    smartDevicePanel.updatePanel();
                  }
              };

            // A one-element list restricts the form to this device's config slot.
            List<Integer> selectedArrayIndex = Arrays.asList(config_index);
            XMLGui_ConfigWindow xml_cfg = new XMLGui_ConfigWindow(
                    smartDirectorDevice, "smartoffice");
            xml_cfg.setShow_actions(false);
            xml_cfg.setShow_apply_to_many(false);
            xml_cfg.setShow_cancel(false);
            xml_cfg.setXMLAdditionalApplyAction(action);
            xml_cfg.config_panel(config, "device_config", selectedArrayIndex);
            config.pack();
            devicePanel.layout();
            devicePanel.getParent().layout();
            devicePanel.setData("CONFIG", config);
          }

        /**
         * Counterpart of displayDeviceConfig: it disposes the "CONFIG" composite if live, relays
         * out, and clears the key.
         */
        private void disposeDeviceConfig(Composite devicePanel)
          {
            if (devicePanel.getData("CONFIG") != null
                    && devicePanel.getData("CONFIG") instanceof Composite
                    && !((Composite) devicePanel.getData("CONFIG"))
                            .isDisposed())
              {
                ((Composite) devicePanel.getData("CONFIG")).dispose();
                devicePanel.layout();
                devicePanel.getParent().layout();
                devicePanel.setData("CONFIG", null);
              }
          }

        /**
         * Removes a device entry by emptying its name in the stored smartoffice_config frame and
         * sending the whole document back. createSummary skips empty names, so the entry
         * disappears on the next reload. Returns true only when the reply is positive, after a
         * confirm dialog; a negative reply shows an error with the reply message. A missing frame
         * or index returns false without a dialog, and any exception is logged and returns false.
         */
        private boolean deleteXmlEntry(DeviceObject device, int idx)
          {
            boolean result = false;
            try
              {
                byte[] xml_cmpct = device.getDeviceXmlByteArray("smartoffice_config");
                if (xml_cmpct != null)
                  {
                    XPathFactory xpathfactory = XPathFactory.instance();
                    SAXBuilder builder = new SAXBuilder();
                    Document document_xml = builder.build(
                            new ByteArrayInputStream(xml_cmpct));
                    // Selects the value with the given idx under the device_name parameter of the
                    // device_config struct. For idx 4 the predicate is [@idx='4']; evaluateFirst
                    // takes the first match.
                    String xpath = "/xml/config/group/array/struct[@name='device_config']/par[@name='device_name']/val[@idx='"
                            + idx + "']";
                    XPathExpression<Element> xpath_expr = xpathfactory
                            .compile(xpath, Filters.element());
                    Element element = xpath_expr.evaluateFirst(document_xml);
                    if (element != null)
                      {
                        element.setText("");
                        G6XmlResponse response = XmlHandler
                                .getXmlHandlerInstance().sendConfig(device,
                                        "smartoffice_config",
                                        document_xml);
                        if (response != null)
                          {
                            if (response.isPositiveResponse())
                              {
                                MessageDialog.openConfirm(
                                        SmartOfficePerspectiveController
                                                .getSmartOfficePerspectiveController()
                                                .getShell(),
                                        Localization.DirectorNodeDevicesView_325,
                                        Localization.DirectorNodeDevicesView_326);
                                result = true;
                              }
                            else
                              {
                                MessageDialog.openError(
                                        SmartOfficePerspectiveController
                                                .getSmartOfficePerspectiveController()
                                                .getShell(),
                                        Localization.DirectorNodeDevicesView_327,
                                        Localization.DirectorNodeDevicesView_328
                                                + "\n\n"
                                                + response.getResponseMessage());
                              }
                          }
                      }
                  }
              }
            catch (Exception e)
              {
                NmpLogManager.getLogManager().debugLog(e);
              }

            return result;
          }

        /**
         * Reloads both maps on the calling thread, then posts the header and info refresh to the
         * display thread so it works whatever thread the config window's apply action runs on. The
         * maps are replaced, not mutated, so the posted task reads the new ones.
         */
        private void updatePanel()
          {
            initXmlData();
            if (parentComposite != null && !parentComposite.isDisposed())
              {
                parentComposite.getDisplay().asyncExec(new Runnable()
                  {

                    @Override
                    public void run()
                      {
                        setHeaderData();
                        setStatusData();
                      }
                  });
              }
          }

        /**
         * Maps a state code "0" to "9" to its localized text. A null or unknown code gets the same
         * fallback text, SmartOfficeXmlHelper_99.
         */
        private String getOperationalStateString(String operational_state)
          {
            String state = Localization.SmartOfficeXmlHelper_99;
            if (operational_state != null)
              {
                switch (operational_state)
                  {
                    case "0":
                      state = Localization.SmartOfficeXmlHelper_44;
                      break;
                    case "1":
                      state = Localization.SmartOfficeXmlHelper_46;
                      break;
                    case "2":
                      state = Localization.SmartOfficeXmlHelper_48;
                      break;
                    case "3":
                      state = Localization.SmartOfficeXmlHelper_50;
                      break;
                    case "4":
                      state = Localization.SmartOfficeXmlHelper_52;
                      break;
                    case "5":
                      state = Localization.SmartOfficeXmlHelper_54;
                      break;
                    case "6":
                      state = Localization.SmartOfficeXmlHelper_56;
                      break;
                    case "7":
                      state = Localization.SmartOfficeXmlHelper_58;
                      break;
                    case "8":
                      state = Localization.SmartOfficeXmlHelper_60;
                      break;
                    case "9":
                      state = Localization.SmartOfficeXmlHelper_62;
                      break;
                    default:
                      state = Localization.SmartOfficeXmlHelper_99;
                      break;
                  }
              }
            return state;
          }

        /**
         * Chooses an icon name from the state code: "error" for 1, 4 and 9; "sign_warning" for 3,
         * 5 and 8; "ok" for 2; "bolt" for 7; "question" for 0, 6, null and unknown codes. It
         * resolves the icon in this class's bundle and returns the cached image for the
         * descriptor, creating and caching it on first request. The paint listener calls this on
         * every repaint, so the cache avoids creating a new image each time.
         */
        private Image getOperationalStateIcon(String operational_state)
          {
            String state = "question";
            if (operational_state != null)
              {
                switch (operational_state)
                  {
                    case "0":
                      state = "question";
                      break;
                    case "1":
                      state = "error";
                      break;
                    case "2":
                      state = "ok";
                      break;
                    case "3":
                      state = "sign_warning";
                      break;
                    case "4":
                      state = "error";
                      break;
                    case "5":
                      state = "sign_warning";
                      break;
                    case "6":
                      state = "question";
                      break;
                    case "7":
                      state = "bolt";
                      break;
                    case "8":
                      state = "sign_warning";
                      break;
                    case "9":
                      state = "error";
                      break;
                    default:
                      state = "question";
                      break;
                  }
              }
            ImageDescriptor descriptor = null;
            Bundle bundle = FrameworkUtil
                    .getBundle(DirectorNodeDevicesView.class);
            URL url = FileLocator.find(bundle,
                    new Path("icons/o_collection_office/16x16/" + state + ".png"),
                    null);
            descriptor = ImageDescriptor.createFromURL(url);

            Image image = null;
            if (descriptor != null)
              {
                image = imageCache.get(descriptor);
                if (image == null)
                  {
                    image = descriptor.createImage();
                    if (image != null)
                      {
                        imageCache.put(descriptor, image);
                      }
                  }
              }
            return image;
          }

        /**
         * Background colour for a state code: light red for 1, 4 and 9; yellow for 3, 5 and 8;
         * green for 2; blue for 0; gray for 7. Code 6, unknown codes and null yield null, which
         * setBackground treats as the default colour. setHeaderData, setStatusData and
         * createDevicePanel share it so all surfaces of a device agree.
         */
        private Color getOperationalStateColor(String operational_state)
          {
            Color color = null;
            if (operational_state != null)
              {
                switch (operational_state)
                  {
                    case "0":
                      color = GuiApplicationMain.cPastelLightBlue;
                      break;
                    case "1":
                      color = GuiApplicationMain.cPastelLightRed;
                      break;
                    case "2":
                      color = GuiApplicationMain.cPastelLightGreen;
                      break;
                    case "3":
                      color = GuiApplicationMain.cPastellBackgroundYellow;
                      break;
                    case "4":
                      color = GuiApplicationMain.cPastelLightRed;
                      break;
                    case "5":
                      color = GuiApplicationMain.cPastellBackgroundYellow;
                      break;
                    case "6":
                      color = null;
                      break;
                    case "7":
                      color = GuiApplicationMain.cPastelLightGray;
                      break;
                    case "8":
                      color = GuiApplicationMain.cPastellBackgroundYellow;
                      break;
                    case "9":
                      color = GuiApplicationMain.cPastelLightRed;
                      break;
                    default:
                      color = null;
                      break;
                  }
              }
            return color;
          }
      }

    /**
     * Replaces the active view with the generic status table for the device_information struct,
     * drawn by XMLGui_StatusPanel. It shows the red notice instead when the device is unreachable,
     * has no device object, or lacks the smartoffice_status frame.
     */
    private void createDetails(Composite parent)
      {
        // These fields are also set here, so refreshPanel has a device to poll even if the summary
        // was never shown.
        smartDirectorNode = currentSmartOfficeNode;
        smartDirectorDevice = smartDirectorNode.getDeviceObject();

        if (currentDisplay != null && !currentDisplay.isDisposed())
          {
            currentDisplay.dispose();
          }
        parent.setRedraw(false);
        final Composite cDetails = new Composite(parent, SWT.NONE);
        cDetails.setLayout(new FillLayout());
        cDetails.setBackground(
                cDetails.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        if (smartDirectorNode.isDeviceAvailable() && smartDirectorDevice != null
                && smartDirectorDevice
                        .checkDeviceXmlDataFrame("smartoffice_status"))
          {
            XMLGui_StatusPanel xml_status = new XMLGui_StatusPanel(smartDirectorDevice,
                    "smartoffice");
            xml_status.status_panel(cDetails, "device_information", null, true);
          }
        else
          {
            Label l = new Label(cDetails, SWT.NONE);
            l.setText(Localization.DirectorNodeSensorsView_17);
            l.setForeground(GuiApplicationMain.cPastelLightRed);
          }

        cDetails.pack();
        parent.layout();
        parent.getParent().layout();
        // Drawing is resumed only after both layout passes, so the swap shows up in one repaint.
        parent.setRedraw(true);
        currentDisplay = cDetails;
      }

    /**
     * Layout data and composite of the add-device drop area, created on the host composite after
     * the header and data container.
     */
    private GridData gdAddDevicePanel = null;
    private Composite cAddDevicePanel = null;

    /**
     * Creates or removes the drop area, then lays out the host so the grid gives or takes back its
     * space.
     */
    private void showDeviceAddPanel(boolean show)
      {
        if (show)
          {
            createDeviceAddPanel();
          }
        else
          {
            destroyDeviceAddPanel();
          }
        parentComposite.layout();
      }

    /**
     * The area is centred and grabs spare space in both directions; its content starts as the drop
     * hint.
     */
    private void createDeviceAddPanel()
      {
        gdAddDevicePanel = new GridData(GridData.CENTER, GridData.CENTER, true,
                true);
        cAddDevicePanel = new Composite(parentComposite, SWT.NONE);
        cAddDevicePanel.setBackground(cAddDevicePanel.getDisplay()
                .getSystemColor(SWT.COLOR_WHITE));

        cAddDevicePanel.setLayoutData(gdAddDevicePanel);
        displayDropHintPanel();
      }

    /**
     * Requires that createDeviceAddPanel ran before; disposing the composite also disposes
     * whatever hint or config form it holds.
     */
    private void destroyDeviceAddPanel()
      {
        cAddDevicePanel.dispose();
        cAddDevicePanel = null;
      }

    /**
     * Large plus icon drawn by the drop hint. It is created on each displayDropHintPanel call and
     * disposed in disposeDeviceAddPanelContent.
     */
    private Image image_add = null;

    /**
     * Fills the drop area with a rounded gray canvas showing the plus icon and a hint text,
     * registered as a drop target for rows dragged from the vendor device tables. The canvas is
     * 118 + text width + 50 pixels wide and 68 high; a text 200 wide gives 368. The text starts at
     * x 118 and is centred vertically at (68 - h) / 2, so h = 16 gives y 26.
     */
    private void displayDropHintPanel()
      {
        cAddDevicePanel.setLayout(new GridLayout(1, false));

        ImageDescriptor descriptor = null;
        Bundle bundle = FrameworkUtil.getBundle(DirectorNodeSensorsView.class);
        URL url = FileLocator.find(bundle,
                new Path("icons/o_collection_office/48x48/plus.png"), null);
        descriptor = ImageDescriptor.createFromURL(url);
        image_add = descriptor.createImage();

        final Canvas c = new Canvas(cAddDevicePanel, SWT.NONE);

        // A GC created on a control holds a platform resource, so it is disposed right after
        // measuring the text used for the width hint.
        GC gc = new GC(c);
        String text = Localization.DirectorNodeDevicesView_387;
        Point textExtent = gc.stringExtent(text);
        gc.dispose();
        c.addPaintListener(new PaintListener()
          {

            @Override
            public void paintControl(PaintEvent e)
              {
                String text = Localization.DirectorNodeDevicesView_388;
                Point textExtent = e.gc.stringExtent(text);
                e.gc.setBackground(GuiApplicationMain.cPastelLightGray);
                e.gc.fillRoundRectangle(0, 0,
                        118 + textExtent.x + 50, 68, 20, 20);
                e.gc.drawImage(image_add, 50, 10);
                e.gc.setForeground(cAddDevicePanel.getDisplay()
                        .getSystemColor(SWT.COLOR_DARK_GRAY));
                e.gc.drawText(text, 118, (68 - textExtent.y) / 2);
              }
          });

        GridData gd = new GridData(GridData.CENTER, GridData.CENTER, true, true);
        gd.widthHint = 118 + textExtent.x + 50;
        gd.heightHint = 68;
        c.setLayoutData(gd);
        // The operation and transfer type match the DragSource in createVendorDeviceList, so SWT
        // accepts those drops.
        DropTarget dropTarget = new DropTarget(c, DND.DROP_MOVE);
        dropTarget.setTransfer(new Transfer[]
          { TextTransfer.getInstance() });
        dropTarget.addDropListener(new DropTargetListener()
          {
            @Override
            public void dragOver(DropTargetEvent event)
              {
              }

            @Override
            public void dropAccept(DropTargetEvent event)
              {
              }

            @Override
            public void drop(DropTargetEvent event)
              {
                // Reads the device from the shared DnD buffer rather than from event.data, which
                // holds only the marker string. The drop is accepted only when the buffer holds
                // exactly one SmartDevice.
                ArrayList<Object> items = SmartNodeDnD.getSmartNodeDnd()
                        .getDragElements();
                if (items.size() == 1 && items.get(0) instanceof SmartDevice)
                  {
                    // The hint is cleared first so the config form becomes the only content of the
                    // drop area.
                    disposeDeviceAddPanelContent();

                    displayNewDeviceConfigPanel((SmartDevice) items.get(0));
                  }
              }

            @Override
            public void dragOperationChanged(DropTargetEvent event)
              {
              }

            @Override
            public void dragLeave(DropTargetEvent event)
              {
              }

            @Override
            public void dragEnter(DropTargetEvent event)
              {
              }
          });
        cAddDevicePanel.layout();

      }

    /**
     * Shows a config form for a new device_config entry (index -1) with cancel enabled. The
     * product_type combo is preset from the dragged row's index and locked. Apply pauses 5000 ms,
     * re-polls the smartoffice frames, reparses both maps and then restores the drop hint on the
     * display thread. Cancel only restores the hint.
     */
    private void displayNewDeviceConfigPanel(final SmartDevice newSmartDevice)
      {
        XMLAdditionalAction applyAction = new XMLAdditionalAction()
          {
            @Override
            public void executeAdditionalAction()
              {
                try
                  {
                    // Blocks the thread running the apply action for five seconds; an interruption
                    // is swallowed and the poll still proceeds.
                    Thread.sleep(5000);
                  }
                catch (Exception e)
                  {
                  }
                DeviceHttpGetSetData client = new DeviceHttpGetSetData(
                        smartDirectorDevice);
                client.poolSpecifiedData("smartoffice");
                // Parses both frames directly, without initXmlData's check that they exist.
                device_config = XmlHandler.getXmlHandlerInstance()
                        .getIndexStructureMap_stax(smartDirectorDevice,
                                "smartoffice_config",
                                XmlHandler.xpath_config_smartoffice_device_config);
                device_information = XmlHandler.getXmlHandlerInstance()
                        .getIndexStructureMap_stax(smartDirectorDevice,
                                "smartoffice_status",
                                XmlHandler.xpath_status_smartoffice_device_information);

                // The hint is rebuilt through asyncExec because widget calls must run on the
                // display thread, and the host may be gone by the time the poll finishes.
                if (parentComposite != null && !parentComposite.isDisposed())
                  {
                    parentComposite.getDisplay().asyncExec(new Runnable()
                      {

                        @Override
                        public void run()
                          {
                            disposeDeviceAddPanelContent();
                            displayDropHintPanel();
                          }
                      });
                  }
              }
          };

        XMLAdditionalAction cancelAction = new XMLAdditionalAction()
          {
            @Override
            public void executeAdditionalAction()
              {
                // Cancel does no polling; it only swaps the form back for the hint on the display
                // thread.
                if (parentComposite != null && !parentComposite.isDisposed())
                  {
                    parentComposite.getDisplay().asyncExec(new Runnable()
                      {

                        @Override
                        public void run()
                          {
                            disposeDeviceAddPanelContent();
                            displayDropHintPanel();
                          }
                      });
                  }
              }
          };

        XMLGui_ConfigWindow xml_cfg = new XMLGui_ConfigWindow(smartDirectorDevice,
                "smartoffice");
        xml_cfg.setShow_actions(false);
        xml_cfg.setShow_apply_to_many(false);
        xml_cfg.setShow_cancel(true);
        xml_cfg.setXMLAdditionalApplyAction(applyAction);
        xml_cfg.setXMLAdditionalCancelAction(cancelAction);
        // Index -1 asks the form for a new entry, in contrast to displayDeviceConfig, which passes
        // an existing slot.
        xml_cfg.config_panel(cAddDevicePanel, "device_config",
                Arrays.asList(-1));
        // Finds the product_type widget among the generated parameter widgets. When it is a
        // Par_Par backed by a Combo and the dragged index is below its item count, the matching
        // item is selected and the combo disabled. With 5 items, index 2 selects the third item;
        // index 5 leaves the combo untouched.
        ArrayList<Par> par_list = xml_cfg.get_parameter_widgets();
        for (Par par : par_list)
          {
            if (par.getName(false)
                    .equals("product_type")
                    && par instanceof Par_Par
                    && par.getControl() instanceof Combo
                    && newSmartDevice.getXml_id() < ((Combo) par.getControl())
                            .getItemCount())
              {
                ((Combo) par.getControl()).select(newSmartDevice.getXml_id());
                ((Combo) par.getControl()).setEnabled(false);
              }
          }

        // The form's size depends on the generated widgets, so it is packed and then the host is
        // laid out to centre it.
        cAddDevicePanel.pack();
        cAddDevicePanel.layout();
        parentComposite.layout();
      }

    /**
     * Clears the drop area so new content can replace it: disposes each live child and the plus
     * icon, and removes the layout, which displayDropHintPanel installs afresh. The composite
     * itself stays, keeping its place in the host's grid.
     */
    private void disposeDeviceAddPanelContent()
      {
        for (Control control : cAddDevicePanel.getChildren())
          {
            if (control != null && !control.isDisposed())
              {
                control.dispose();
              }
          }
        if (image_add != null && !image_add.isDisposed())
          {
            image_add.dispose();
            image_add = null;
          }

        cAddDevicePanel.setLayout(null);
      }

    /**
     * Finds the part by partId and either renders, shows and creates it before building the panel
     * for the current selection, or stops rendering it and disposes the widgets. Disposal resets
     * the node, so showing the part again rebuilds even when the selection is unchanged. Nothing
     * happens without a part service or when no part has that id.
     */
    public static void setPartVisibility(EPartService ePartService,
            boolean visible, List<String> selectedParts,
            SmartOfficeNode selectedNode)
      {
        if (ePartService != null)
          {
            MPart part = ePartService.findPart(partId);
            if (part != null)
              {
                if (visible)
                  {
                    part.setToBeRendered(true);
                    part.setVisible(true);
                    // PartState.CREATE asks the service to create the part if needed.
                    // initDevicesPanel follows so the host composite receives its content.
                    ePartService.showPart(part, EPartService.PartState.CREATE);
                    getSmartNodeDevicesView().initDevicesPanel();
                  }
                else
                  {
                    part.setToBeRendered(false);
                    part.setVisible(false);
                    getSmartNodeDevicesView().disposeCurrentView();
                  }
              }
          }
      }

  }
