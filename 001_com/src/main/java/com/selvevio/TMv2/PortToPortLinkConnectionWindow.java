/*
 * Opens a modal dialog in which the user pairs ports of the two devices at the ends of one
 * topology map link, and builds the clickable device pictures the dialog needs.
 * connectTwoDevicesPortsWindow resolves each link end to a device and draws both with
 * createDeviceVisualisation. It restores stored pairs as buttons in a strip between the pictures,
 * and on Apply writes every complete button back into the MapLink, and into a mirrored off-map
 * link when one exists. Each button's widget data (P1, P2, P1Device, P2Device, P1Image, P2Image,
 * color, style, width, blink) is the shared state that the click handlers, paint listeners and two
 * timers read and write. getDeviceImagePortMap supplies per-image port rectangles, while
 * getDeviceImagePortNumber and getDeviceImagePortTableIndex translate between a click, a rectangle
 * row and a stored port number.
 */
package com.selvevio.TMv2;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import com.selvevio.device.converter.ConverterVisualisation;
import com.selvevio.device.desktopSwitch_MS453490M.SwitchDeskMS453490MVisualisation;
import com.selvevio.device.desktopSwitch_MS453522M.SwitchDeskVisualisation;
import com.selvevio.device.jsonApiSwitches.g6s.G6sSwitchVisualisation;
import com.selvevio.device.jsonApiSwitches.g7.G7SwitchVisualisation;
import com.selvevio.device.modular10GSystem.Modular10GSystemAdditionlActions;
import com.selvevio.device.modular10GSystem.Modular10GSystemVisualisation;
import com.selvevio.device.msSwitches.SwitchVisualisation;
import com.selvevio.device.nonSelvevioSnmp.NonSelvevioDeviceVisualization;
import com.selvevio.device.oem_switch_MS400834M.MS400834M_Visualization;
import com.selvevio.device.switch_UTEPO.UTEPOSwitchVisualisation;
import com.selvevio.device.teraMileChassis.TeraMileSystemVisualisation;
import com.selvevio.device.xmlG6Switches.gui.G6SwitchVisualisation;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiLogicAndAdditionalWindows;
import java.io.IOException;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import com.selvevio.log.NmpLogManager;
import org.apache.commons.lang.ArrayUtils;

/**
 * No fields are declared, so everything one dialog needs lives in locals of
 * connectTwoDevicesPortsWindow and in final one-element arrays that its anonymous listeners
 * capture. createDeviceVisualisation builds new widgets on each call, and the three static helpers
 * keep no state between calls.
 */
public class PortToPortLinkConnectionWindow
{
   /**
    * Builds and runs the dialog, blocking in its own readAndDispatch loop until the shell is
    * disposed, so it must be called on the display thread. mapLink is changed in place twice: when
    * the dialog opens and the stored device types no longer match, and again when Apply is
    * pressed. Cancel only closes the shell. parentShell owns the dialog, lends it its icon, and
    * receives the early error box and every port-in-use message.
    */
   public void connectTwoDevicesPortsWindow(Shell parentShell, DevicesLogicTree.MapLink mapLink)
   {
      // Used only for its resource bundle, which supplies every localized title, message and
      // button text in the dialog.
      ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

      // Returns silently unless one of two shapes holds. Either the start is a device TreeNode and
      // the end is a device TreeNode or a resolvable OffMapConnection, or the end is a device
      // TreeNode and the start is one of those two. Resolvable means the remote connection, its
      // parent tree node and the linked device from getOffMapLinkedDevice are all non-null.
      // Because && binds tighter than ||, the test reads (startDevice && (endDevice || endOffMap))
      // || (endDevice && (startDevice || startOffMap)), so a link with two off-map ends is
      // rejected.
      if (!(mapLink.getStart() instanceof DevicesLogicTree.TreeNode && ((DevicesLogicTree.TreeNode) mapLink.getStart()).isDevice() && (mapLink.getEnd() instanceof DevicesLogicTree.TreeNode && ((DevicesLogicTree.TreeNode) mapLink.getEnd()).isDevice() || mapLink.getEnd() instanceof DevicesLogicTree.OffMapConnection
            && ((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapConnection() != null && ((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapParentTreeNode() != null
            && ((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapParentTreeNode().getOffMapLinkedDevice(((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapConnection()) != null)
            || (mapLink.getEnd() instanceof DevicesLogicTree.TreeNode && ((DevicesLogicTree.TreeNode) mapLink.getEnd()).isDevice())
            && (mapLink.getStart() instanceof DevicesLogicTree.TreeNode && ((DevicesLogicTree.TreeNode) mapLink.getStart()).isDevice() || mapLink.getStart() instanceof DevicesLogicTree.OffMapConnection
                  && ((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapConnection() != null && ((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapParentTreeNode() != null
                  && ((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapParentTreeNode().getOffMapLinkedDevice(((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapConnection()) != null)))
         return;

      // get specific start device variables
      DevicesLogicTree.TreeNode mapElement1Known = null;
      DeviceObject mapElement1DeviceObjectKnown = null;
      DevicesLogicTree.TreeNode mapElement1DeviceTreeNodeKnown = null;
      // tempOnj is reused for the start and then the end. Each end fills three values: the map
      // node, the DeviceObject whose data and ports are shown, and the tree node used for the
      // stack and rack lookups.
      Object tempOnj = null;

      tempOnj = mapLink.getStart();
      // A TreeNode end serves as its own map node and device node; only the DeviceObject can
      // differ from it, as the next check shows.
      if (tempOnj instanceof DevicesLogicTree.TreeNode)
      {
         mapElement1Known = (DevicesLogicTree.TreeNode) tempOnj;
         mapElement1DeviceObjectKnown = mapElement1Known.getDeviceObject();
         mapElement1DeviceTreeNodeKnown = mapElement1Known;

         // A stack unit node shows the DeviceObject of its stack parent but keeps the unit node
         // itself as the device tree node, so the caption and the picture can still use the unit's
         // own stack id and rack unit id.
         if (mapElement1Known.isStackUnitDevice())
            mapElement1DeviceObjectKnown = mapElement1Known.getStackUnitParentDeviceObject();
      }
      else if (tempOnj instanceof DevicesLogicTree.OffMapConnection)
      {
         // For an off-map end, the map node is the remote parent node. The device node is the one
         // getOffMapLinkedDevice returns for the remote connection, and both were required to be
         // non-null by the guard above.
         mapElement1Known = ((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapParentTreeNode();
         DevicesLogicTree.TreeNode offMapTreeNode = ((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapParentTreeNode()
               .getOffMapLinkedDevice(((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapConnection());
         mapElement1DeviceObjectKnown = offMapTreeNode.getDeviceObject();
         mapElement1DeviceTreeNodeKnown = offMapTreeNode;

         if (offMapTreeNode.isStackUnitDevice())
            mapElement1DeviceObjectKnown = offMapTreeNode.getStackUnitParentDeviceObject();
      }

      // Final copies let the anonymous mouse, paint, selection and timer classes below capture the
      // resolved start values.
      final DevicesLogicTree.TreeNode mapElement1TreeNode = mapElement1Known;
      final DeviceObject mapElement1DeviceObject = mapElement1DeviceObjectKnown;
      final DevicesLogicTree.TreeNode mapElement1DeviceTreeNode = mapElement1DeviceTreeNodeKnown;

      // get specific end device variables
      DevicesLogicTree.TreeNode mapElement2Known = null;
      DeviceObject mapElement2DeviceObjectKnown = null;
      DevicesLogicTree.TreeNode mapElement2DeviceTreeNodeKnown = null;

      // The end side is resolved exactly like the start side and lands in the mapElement2
      // variables.
      tempOnj = mapLink.getEnd();
      if (tempOnj instanceof DevicesLogicTree.TreeNode)
      {
         mapElement2Known = (DevicesLogicTree.TreeNode) tempOnj;
         mapElement2DeviceObjectKnown = mapElement2Known.getDeviceObject();
         mapElement2DeviceTreeNodeKnown = mapElement2Known;

         if (mapElement2Known.isStackUnitDevice())
            mapElement2DeviceObjectKnown = mapElement2Known.getStackUnitParentDeviceObject();
      }
      else if (tempOnj instanceof DevicesLogicTree.OffMapConnection)
      {
         mapElement2Known = ((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapParentTreeNode();
         DevicesLogicTree.TreeNode offMapTreeNode = ((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapParentTreeNode()
               .getOffMapLinkedDevice(((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapConnection());
         mapElement2DeviceObjectKnown = offMapTreeNode.getDeviceObject();
         mapElement2DeviceTreeNodeKnown = offMapTreeNode;

         if (offMapTreeNode.isStackUnitDevice())
            mapElement2DeviceObjectKnown = offMapTreeNode.getStackUnitParentDeviceObject();
      }

      final DevicesLogicTree.TreeNode mapElement2TreeNode = mapElement2Known;
      final DeviceObject mapElement2DeviceObject = mapElement2DeviceObjectKnown;
      final DevicesLogicTree.TreeNode mapElement2DeviceTreeNode = mapElement2DeviceTreeNodeKnown;

      // Shows an error box on the parent shell and gives up if either side lacks a device node or
      // DeviceObject, or reports device type -1. Every later step reads the device type and the
      // device data, so none of it can run without them.
      if (mapElement1DeviceTreeNode == null || mapElement1DeviceObject == null || mapElement1DeviceObject.getDeviceType() == -1 || mapElement2DeviceTreeNode == null || mapElement2DeviceObject == null || mapElement2DeviceObject.getDeviceType() == -1)
      {
         MessageBox mb = new MessageBox(parentShell, SWT.ICON_ERROR);
         mb.setText("NMP - " + al.bundle.getString("main.menu.tools.topology"));
         mb.setMessage(al.bundle.getString("info.txt1027") + "\n" + al.bundle.getString("info.txt1028"));
         mb.open();
         return;
      }

      // cancel button image
      final Image cancelImage[] = new Image[2];
      // Loads the normal and the dark variant of the remove icon used on link buttons. Index 0 is
      // the normal face and index 1 the face shown during the dark blink phase. Any failure is
      // swallowed and leaves that slot null, so the buttons then simply have no icon. The shell's
      // dispose listener frees both images.
      try
      {
         InputStream imageStream = this.getClass().getResourceAsStream("/images/topology_manager/cancel.png");
         if (imageStream != null)
         {
            cancelImage[0] = new Image(GuiDisplay.getDisplayInstance(), imageStream);

            imageStream.close();
         }

         imageStream = this.getClass().getResourceAsStream("/images/topology_manager/cancel_black.png");
         if (imageStream != null)
         {
            cancelImage[1] = new Image(GuiDisplay.getDisplayInstance(), imageStream);

            imageStream.close();
         }
      }
      catch (Exception ex)
      {
      }

      // link colors
      final Integer[] colors = { SWT.COLOR_BLUE, SWT.COLOR_CYAN, SWT.COLOR_MAGENTA, SWT.COLOR_YELLOW, SWT.COLOR_DARK_BLUE, SWT.COLOR_DARK_CYAN, SWT.COLOR_DARK_GRAY, SWT.COLOR_DARK_GREEN, SWT.COLOR_DARK_MAGENTA, SWT.COLOR_DARK_RED,
            SWT.COLOR_DARK_YELLOW };

      // link styles
      final Integer[] styles = { SWT.LINE_SOLID, SWT.LINE_DOT, SWT.LINE_DASHDOTDOT, SWT.LINE_DASHDOT, SWT.LINE_DASH };

      // link line width
      int defaultLineWidth = 4;

      // Held in one-element arrays so the listeners can read them, and so linkLabel can be
      // replaced when the strip becomes empty again after buttons are removed.
      final Composite[] linkComposite = new Composite[1];
      final Label[] linkLabel = new Label[1];

      // Application-modal dialog owned by parentShell. Its one-column grid holds the scrolled
      // device area, a separator and the Apply/Cancel row, in the order they are added.
      final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
      shell.setImage(parentShell.getImage());
      shell.setText(al.bundle.getString("info.txt1023"));
      shell.setLayout(new GridLayout(1, false));

      // new composite
      final Composite grp = new Composite(shell, SWT.NONE);
      grp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      grp.setLayout(new FillLayout());

      // Scrolls vertically only. Its minimum size is recomputed from elementsComposite at the
      // current client width after every change to the strip, so content wraps to the dialog width
      // instead of scrolling sideways.
      final ScrolledComposite scrolledComp = new ScrolledComposite(grp, SWT.V_SCROLL);
      final Composite elementsComposite = new Composite(scrolledComp, SWT.NONE);
      // Children stack top to bottom: device 1 caption, device 1 picture, button strip, device 2
      // picture, device 2 caption. The paint listeners rely on this order: device 1 lines aim at
      // the top edge of a button and device 2 lines at its bottom edge.
      GridLayout grpGl = new GridLayout();
      grpGl.numColumns = 1;
      grpGl.makeColumnsEqualWidth = true;
      grpGl.verticalSpacing = 0;
      elementsComposite.setLayout(grpGl);

      // create first device visualization
      GridData grpGd = new GridData();
      grpGd.grabExcessHorizontalSpace = false;
      grpGd.horizontalAlignment = GridData.CENTER;

      // A stack unit is captioned with its stack unit id and any other device with its address;
      // both are followed by the device name.
      Label deviceLabel = new Label(elementsComposite, SWT.NONE);
      if (mapElement1DeviceTreeNode.isStackUnitDevice())
         deviceLabel.setText(mapElement1DeviceTreeNode.getStackUnitStringId() + " : " + mapElement1DeviceObject.getDeviceName());
      else
         deviceLabel.setText(mapElement1DeviceObject.getDeviceAddress() + " : " + mapElement1DeviceObject.getDeviceName());
      deviceLabel.setLayoutData(grpGd);

      grpGd = new GridData();
      grpGd.grabExcessHorizontalSpace = false;
      grpGd.grabExcessVerticalSpace = false;
      grpGd.horizontalAlignment = GridData.CENTER;

      // create specific device visualization
      final Composite[] returnedComposities1 = createDeviceVisualisation(elementsComposite, mapElement1DeviceObject, mapElement1DeviceTreeNode);
      final Composite deviceComposite1 = returnedComposities1[0];
      final Composite deviceMapComposite1 = returnedComposities1[1];
      // The two maps key each clickable module by its bounds in the picture: one gives the
      // module's image key, the other its 0-based module number. They are only stored when the
      // overlay exists, so both can be null here, and later code checks them before use.
      @SuppressWarnings("unchecked")
      final HashMap<Rectangle, String> modules1 = (HashMap<Rectangle, String>) deviceComposite1.getData("modules");
      @SuppressWarnings("unchecked")
      final HashMap<Rectangle, Integer> modulesNo1 = (HashMap<Rectangle, Integer>) deviceComposite1.getData("modulesNo");
      deviceComposite1.setLayoutData(grpGd);
      deviceComposite1.pack();

      grpGd = new GridData();
      grpGd.grabExcessHorizontalSpace = true;
      grpGd.grabExcessVerticalSpace = false;
      grpGd.horizontalAlignment = GridData.CENTER;

      // links composite
      linkComposite[0] = new Composite(elementsComposite, SWT.NONE);
      RowLayout linkCompositeRl = new RowLayout();
      linkCompositeRl.type = SWT.HORIZONTAL;
      linkCompositeRl.justify = true;
      linkCompositeRl.fill = true;
      linkCompositeRl.wrap = true;
      linkCompositeRl.spacing = 0;
      linkCompositeRl.marginLeft = 0;
      linkCompositeRl.marginRight = 0;
      linkCompositeRl.marginTop = 0;
      linkCompositeRl.marginBottom = 0;
      linkCompositeRl.marginHeight = 0;
      linkCompositeRl.marginWidth = 0;
      linkComposite[0].setLayout(linkCompositeRl);
      linkComposite[0].pack();
      linkComposite[0].setLayoutData(grpGd);

      // Placeholder shown while the strip is empty. It must be disposed before a button is added,
      // because the click handlers cast the last child of the strip to Button.
      linkLabel[0] = new Label(linkComposite[0], SWT.NONE);
      linkLabel[0].setText(al.bundle.getString("info.txt1024") + "...");

      grpGd = new GridData();
      grpGd.grabExcessHorizontalSpace = false;
      grpGd.grabExcessVerticalSpace = false;
      grpGd.horizontalAlignment = GridData.CENTER;

      // create specific device visualization
      final Composite[] returnedComposities2 = createDeviceVisualisation(elementsComposite, mapElement2DeviceObject, mapElement2DeviceTreeNode);
      final Composite deviceComposite2 = returnedComposities2[0];
      final Composite deviceMapComposite2 = returnedComposities2[1];
      @SuppressWarnings("unchecked")
      final HashMap<Rectangle, String> modules2 = (HashMap<Rectangle, String>) deviceComposite2.getData("modules");
      @SuppressWarnings("unchecked")
      final HashMap<Rectangle, Integer> modulesNo2 = (HashMap<Rectangle, Integer>) deviceComposite2.getData("modulesNo");
      deviceComposite2.setLayoutData(grpGd);
      deviceComposite2.pack();

      grpGd = new GridData();
      grpGd.grabExcessHorizontalSpace = false;
      grpGd.horizontalAlignment = GridData.CENTER;

      deviceLabel = new Label(elementsComposite, SWT.NONE);
      if (mapElement2DeviceTreeNode.isStackUnitDevice())
         deviceLabel.setText(mapElement2DeviceTreeNode.getStackUnitStringId() + " : " + mapElement2DeviceObject.getDeviceName());
      else
         deviceLabel.setText(mapElement2DeviceObject.getDeviceAddress() + " : " + mapElement2DeviceObject.getDeviceName());
      deviceLabel.setLayoutData(grpGd);

      // set scrolled composite
      scrolledComp.setContent(elementsComposite);
      scrolledComp.setExpandHorizontal(true);
      scrolledComp.setExpandVertical(true);

      // stored connections are only shown when the device types are unchanged
      boolean typesMatch = mapLink.getStartType() == mapElement1DeviceObject.getDeviceType() && mapLink.getEndType() == mapElement2DeviceObject.getDeviceType();

      // Running counters for the next restored button. Colors advance first; after all eleven
      // colors the style advances and the color restarts; after all five styles the width grows by
      // one. Example: button index 11 gets the first color with the second style at width 4, and
      // index 55 gets the first color and first style at width 5. The removal listeners and click
      // handlers recompute the same sequence from a button's position in the strip.
      int color = 0;
      int style = 0;
      int width = defaultLineWidth;

      // On a type change, any stored pairs are dropped and the link records the new types. This
      // happens as the dialog opens, so it stands even if the user then presses Cancel.
      if (!typesMatch)
      {
         // The warning appears only when stored pairs are about to be lost.
         if (mapLink.getPortConnectionsNumber() >= 1)
         {
            MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
            mb.setText("NMP - " + al.bundle.getString("main.menu.tools.topology"));
            mb.setMessage(al.bundle.getString("info.txt1025") + ".\n" + al.bundle.getString("info.txt1026"));
            mb.open();
         }

         mapLink.setStartType(mapElement1DeviceObject.getDeviceType());
         mapLink.setEndType(mapElement2DeviceObject.getDeviceType());
         mapLink.clearPortConnections();

         // try to get remote connection
         DevicesLogicTree.MapLink remoteMapLink = null;
         // A link with an off-map end may have a mirrored remote link, looked up with
         // checkLinkPresence on the remote parent node. The argument order follows which end of
         // mapLink is off-map. When a mirror is found it gets the same reset, so both copies
         // agree.
         if (mapLink.getStart() instanceof DevicesLogicTree.OffMapConnection)
            remoteMapLink = ((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapParentTreeNode()
                  .checkLinkPresence(((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapConnection(), ((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapParentTreeNode()
                        .getOffMapLinkedDevice(((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapConnection()));
         else if (mapLink.getEnd() instanceof DevicesLogicTree.OffMapConnection)
            remoteMapLink = ((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapParentTreeNode()
                  .checkLinkPresence(((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapParentTreeNode()
                        .getOffMapLinkedDevice(((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapConnection()), ((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapConnection());

         if (remoteMapLink != null)
         {
            remoteMapLink.setStartType(mapElement1DeviceObject.getDeviceType());
            remoteMapLink.setEndType(mapElement2DeviceObject.getDeviceType());
            remoteMapLink.clearPortConnections();
         }
      }
      else if (mapLink.getPortConnectionsNumber() >= 1)
      {
         if (linkLabel[0] != null && !linkLabel[0].isDisposed())
            linkLabel[0].dispose();

         // All four maps must exist, which requires both devices to have an overlay; otherwise no
         // stored pair is restored and no message is shown.
         if (modules1 != null && modulesNo1 != null && modules2 != null && modulesNo2 != null)
         {
            Object[] keySet1 = modulesNo1.keySet().toArray();
            Object[] keySet2 = modulesNo2.keySet().toArray();

            // Turns false when any stored pair no longer fits the pictures. Such pairs get no
            // button, and since Apply rewrites the link from the buttons, they are dropped once
            // Apply is pressed.
            boolean linkRemovedTest = true;

            // Each stored pair is a start map and an end map of exactly one entry each, keyed by
            // the port array with the module image key as value. Entries of any other size are
            // skipped without affecting linkRemovedTest.
            for (int i = 0; i < mapLink.getPortConnectionsNumber(); i++)
            {
               HashMap<Integer[], String> startConnection = mapLink.getStartPortConnection(i);
               HashMap<Integer[], String> endConnection = mapLink.getEndPortConnection(i);

               if (startConnection.size() == 1 && endConnection.size() == 1)
               {
                  Integer startPort[] = startConnection.keySet().iterator().next();
                  String startImgKey = startConnection.values().iterator().next();
                  Integer endPort[] = endConnection.keySet().iterator().next();
                  String endImgKey = endConnection.values().iterator().next();

                  // Port arrays hold {module, port} or {module, port, nodeId, unitId}; the click
                  // handlers write the four-element form. Any other length, or a null image key,
                  // skips the pair silently.
                  if (startImgKey != null && endImgKey != null && startPort != null && (startPort.length == 2 || startPort.length == 4) && endPort != null && (endPort.length == 2 || endPort.length == 4))
                  {
                     // test1 becomes true only if some module of device 1 has the stored module
                     // number and image key, and the stored port then fits that module's port
                     // table.
                     boolean test1 = false;
                     for (Object keyTmp : keySet1)
                     {
                        // An image key of "auto" is replaced by the image key of the first module
                        // the loop visits. That value is then used for this comparison and every
                        // later one in the loop.
                        if (startImgKey.equals("auto"))
                           startImgKey = modules1.get(keyTmp);

                        if (modulesNo1.get(keyTmp).intValue() == startPort[0].intValue() && modules1.get(keyTmp).equals(startImgKey))
                        {
                           test1 = true;

                           // A device-wide portCoordinates array set as data on the picture
                           // composite takes precedence over the per-image table from
                           // getDeviceImagePortMap.
                           final Integer[][] portCoordinates1 = (deviceComposite1.getData("portCoordinates") == null ? getDeviceImagePortMap(startImgKey) : (Integer[][]) deviceComposite1.getData("portCoordinates"));
                           final Integer[] portIndexes1 = (deviceComposite1.getData("portIndexes") == null ? null : (Integer[]) deviceComposite1.getData("portIndexes"));

                           if (portCoordinates1 != null)
                           {
                              // With portIndexes, the stored port is searched among its entries,
                              // and the pair is accepted when the coordinate table has a row at
                              // the matching position; if no entry equals the stored port, test1
                              // keeps its true value. Without portIndexes, the stored port must
                              // simply be a valid row index: a table of 6 rows accepts ports 0 to
                              // 5.
                              if (portIndexes1 != null)
                              {
                                 for (int j = 0; j < portIndexes1.length; j++)
                                 {
                                    if (portIndexes1[j] != null && portIndexes1[j].equals(startPort[1]))
                                    {
                                       test1 = portCoordinates1.length > j;
                                       break;
                                    }
                                 }
                              }
                              else
                                 test1 = portCoordinates1.length > startPort[1];
                           }
                           else
                              test1 = false;

                           // Stops at the first module with that number and image key; later
                           // modules are not examined.
                           break;
                        }
                     }

                     // The same test for the end port, against device 2's modules and data.
                     boolean test2 = false;
                     for (Object keyTmp : keySet2)
                     {
                        if (endImgKey.equals("auto"))
                           endImgKey = modules2.get(keyTmp);

                        if (modulesNo2.get(keyTmp).intValue() == endPort[0].intValue() && modules2.get(keyTmp).equals(endImgKey))
                        {
                           test2 = true;

                           final Integer[][] portCoordinates2 = (deviceComposite2.getData("portCoordinates") == null ? getDeviceImagePortMap(endImgKey) : (Integer[][]) deviceComposite2.getData("portCoordinates"));
                           final Integer[] portIndexes2 = (deviceComposite2.getData("portIndexes") == null ? null : (Integer[]) deviceComposite2.getData("portIndexes"));

                           if (portCoordinates2 != null)
                           {
                              if (portIndexes2 != null)
                              {
                                 for (int j = 0; j < portIndexes2.length; j++)
                                 {
                                    if (portIndexes2[j] != null && portIndexes2[j].equals(endPort[1]))
                                    {
                                       test2 = portCoordinates2.length > j;
                                       break;
                                    }
                                 }
                              }
                              else
                                 test2 = portCoordinates2.length > endPort[1];
                           }
                           else
                              test2 = false;

                           break;
                        }
                     }

                     // Both ends still exist, so a button is made for the pair.
                     if (test1 && test2)
                     {
                        // Each button is both the remove control and the carrier of the pair's
                        // data; it starts with the normal remove icon.
                        final Button btLast = new Button(linkComposite[0], SWT.PUSH);
                        btLast.setImage(cancelImage[0]);
                        btLast.pack();
                        // Clicking a pair button removes the pair from the dialog only; the link
                        // itself changes when Apply is pressed.
                        btLast.addSelectionListener(new SelectionAdapter()
                        {
                           @Override
                           public void widgetSelected(SelectionEvent e)
                           {
                              // remove clicked link button
                              e.widget.dispose();

                              // Shadows the outer counters. After a removal every remaining button
                              // is renumbered from the start of the strip, so colors stay dense:
                              // removing the second of three buttons gives the old third button
                              // the second color.
                              int color = 0;
                              int style = 0;
                              int width = defaultLineWidth;

                              Control[] linkButtons = linkComposite[0].getChildren();
                              for (int i = 0; i < linkButtons.length; i++)
                              {
                                 // link color
                                 linkButtons[i].setData("color", colors[color]);

                                 // link style
                                 linkButtons[i].setData("style", styles[style]);

                                 // link line width
                                 linkButtons[i].setData("width", width);

                                 color++;
                                 if (color >= colors.length)
                                 {
                                    // link color
                                    color = 0;

                                    style++;
                                    if (style >= styles.length)
                                    {
                                       // link style
                                       style = 0;

                                       width++;
                                    }
                                 }
                              }

                              // Once the last button is gone, the placeholder label comes back, so
                              // the strip is never left empty.
                              if (linkComposite[0].getChildren().length == 0)
                              {
                                 // new empty label
                                 linkLabel[0] = new Label(linkComposite[0], SWT.NONE);
                                 linkLabel[0].setText(al.bundle.getString("info.txt1024") + "...");
                              }

                              // refresh maps image
                              if (returnedComposities1[1] != null && !returnedComposities1[1].isDisposed())
                                 returnedComposities1[1].redraw();
                              // Both overlays are redrawn because a removed pair may have had an
                              // end on either device, or both ends on one of them.
                              if (returnedComposities2[1] != null && !returnedComposities2[1].isDisposed())
                                 returnedComposities2[1].redraw();

                              // Relayout lets the wrapping strip shrink; then the scroll minimum
                              // is recomputed at the current client width.
                              elementsComposite.layout();
                              Rectangle r = scrolledComp.getClientArea();
                              scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));
                           }
                        });

                        // Restored cross-device pairs always start on device 1 and end on device
                        // 2, hence the tags "1" and "2". Image keys are kept so Apply can write
                        // them back; P1Image holds the replacement chosen for an "auto" key.
                        btLast.setData("P1", startPort);
                        btLast.setData("P2", endPort);
                        btLast.setData("P1Image", startImgKey);
                        btLast.setData("P2Image", endImgKey);
                        btLast.setData("P1Device", "1");
                        btLast.setData("P2Device", "2");

                        // link color
                        btLast.setData("color", colors[color]);

                        // link style
                        btLast.setData("style", styles[style]);

                        // link line width
                        btLast.setData("width", width);

                        // link blink
                        btLast.setData("blink", 0);

                        // Module and port are shown 1-based. Example: P1 {0, 3} and P2 {2, 0} read
                        // "Module no: 1, Port: 4 <-> Module no: 3, Port: 1", framed by the two
                        // device addresses.
                        String toolTipText = "Connection: [" + mapElement1DeviceObject.getDeviceAddress() + "] Module no: " + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[0] + 1 : "0") + ", Port: "
                              + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[1] + 1 : "null") + " <-> Module no: " + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[0] + 1 : "0") + ", Port: "
                              + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[1] + 1 : "null") + " [" + mapElement2DeviceObject.getDeviceAddress() + "]";

                        // When the device has SNMP port descriptions, the one for this port is
                        // appended to the tooltip under a P1 heading.
                        if (mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP() != null && mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                        {
                           // Description keys combine the 1-based module and port: module 0, port
                           // 3 gives "s1p4".
                           String port_desc = "s" + (btLast.getData("P1") != null ? (((Integer[]) btLast.getData("P1"))[0]) + 1 : "0") + "p" + (btLast.getData("P1") != null ? (((Integer[]) btLast.getData("P1"))[1]) + 1 : "null");
                           if (mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                              toolTipText += "\n\nP1:" + "\n" + mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                        }

                        // The end port's description is looked up on device 2 in the same way.
                        if (mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP() != null && mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                        {
                           String port_desc = "s" + (btLast.getData("P2") != null ? (((Integer[]) btLast.getData("P2"))[0]) + 1 : "0") + "p" + (btLast.getData("P2") != null ? (((Integer[]) btLast.getData("P2"))[1]) + 1 : "null");
                           if (mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                              toolTipText += "\n\nP2:" + "\n" + mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                        }

                        btLast.setToolTipText(toolTipText);

                        // Advances the shared counters only for buttons actually created, so
                        // skipped pairs leave no gap in the color sequence.
                        color++;
                        if (color >= colors.length)
                        {
                           // link color
                           color = 0;

                           style++;
                           if (style >= styles.length)
                           {
                              // link style
                              style = 0;

                              width++;
                           }
                        }
                     }
                     else
                        linkRemovedTest &= false;
                  }
               }
            }

            // One message covers every pair that could not be restored. It uses the same two
            // bundle texts as the type-change warning, but with an information icon.
            if (!linkRemovedTest)
            {
               MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION);
               mb.setText("NMP - " + al.bundle.getString("main.menu.tools.topology"));
               mb.setMessage(al.bundle.getString("info.txt1025") + ".\n" + al.bundle.getString("info.txt1026"));
               mb.open();
            }

            // set new minimum scrolled composite bounds
            elementsComposite.layout();
            // The strip may have grown by several rows, so the scroll minimum is recomputed.
            Rectangle r = scrolledComp.getClientArea();
            scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));
         }
      }

      // check inside chassis port connections
      if (typesMatch && ((mapLink.getInsideChassisPortConnections(1) != null && mapLink.getInsideChassisPortConnections(1).size() > 0) || (mapLink.getInsideChassisPortConnections(2) != null && mapLink.getInsideChassisPortConnections(2).size() > 0)))
      {
         // Pairs whose two ends lie on the same device are stored per device number (1 or 2),
         // apart from the cross-device pairs. They are restored only when the types match, and the
         // color counters continue from the cross-device buttons. The placeholder is disposed as
         // soon as either list is non-empty.
         if (linkLabel[0] != null && !linkLabel[0].isDisposed())
            linkLabel[0].dispose();

         // Computed as for cross-device pairs, but no message follows this section.
         boolean linkRemovedTest = true;

         // Device 1 uses modules1 and modulesNo1, device 2 its own maps; a device without an
         // overlay is skipped.
         for (int chassisNo = 1; chassisNo <= 2; chassisNo++)
         {
            HashMap<Rectangle, String> modules = (chassisNo == 1 ? modules1 : modules2);
            HashMap<Rectangle, Integer> modulesNo = (chassisNo == 1 ? modulesNo1 : modulesNo2);

            if (modules == null || modulesNo == null)
               continue;

            Object[] keySet = modules.keySet().toArray();

            // Each list item is a two-element list holding the start and end maps of one pair,
            // each map having one port-array key and its image key as value.
            ArrayList<ArrayList<HashMap<Integer[], String>>> insideChassisConnectionList = mapLink.getInsideChassisPortConnections(chassisNo);
            if (insideChassisConnectionList != null && insideChassisConnectionList.size() > 0)
            {
               for (int i = 0; i < insideChassisConnectionList.size(); i++)
               {
                  ArrayList<HashMap<Integer[], String>> insideChassisConnection = insideChassisConnectionList.get(i);

                  if (insideChassisConnection != null && insideChassisConnection.size() == 2)
                  {
                     HashMap<Integer[], String> startConnection = insideChassisConnection.get(0);
                     HashMap<Integer[], String> endConnection = insideChassisConnection.get(1);

                     if (startConnection != null && startConnection.size() == 1 && endConnection != null && endConnection.size() == 1)
                     {
                        Integer startPort[] = startConnection.keySet().iterator().next();
                        String startImgKey = startConnection.values().iterator().next();
                        Integer endPort[] = endConnection.keySet().iterator().next();
                        String endImgKey = endConnection.values().iterator().next();

                        if (startImgKey != null && endImgKey != null && startPort != null && (startPort.length == 2 || startPort.length == 4) && endPort != null && (endPort.length == 2 || endPort.length == 4))
                        {
                           // Only the module number and image key of each end are checked here.
                           // Unlike the cross-device restore, the port is not checked against a
                           // coordinate table and "auto" keys are not replaced.
                           boolean test1 = false;
                           for (Object keyTmp : keySet)
                           {
                              if (modulesNo.get(keyTmp).intValue() == startPort[0].intValue() && modules.get(keyTmp).equals(startImgKey))
                              {
                                 test1 = true;
                                 break;
                              }
                           }

                           boolean test2 = false;
                           for (Object keyTmp : keySet)
                           {
                              if (modulesNo.get(keyTmp).intValue() == endPort[0].intValue() && modules.get(keyTmp).equals(endImgKey))
                              {
                                 test2 = true;
                                 break;
                              }
                           }

                           if (test1 && test2)
                           {
                              // Same button and removal behaviour as for cross-device pairs.
                              final Button btLast = new Button(linkComposite[0], SWT.PUSH);
                              btLast.setImage(cancelImage[0]);
                              btLast.pack();
                              btLast.addSelectionListener(new SelectionAdapter()
                              {
                                 @Override
                                 public void widgetSelected(SelectionEvent e)
                                 {
                                    // remove clicked link button
                                    e.widget.dispose();

                                    int color = 0;
                                    int style = 0;
                                    int width = defaultLineWidth;

                                    Control[] linkButtons = linkComposite[0].getChildren();
                                    for (int i = 0; i < linkButtons.length; i++)
                                    {
                                       // link color
                                       linkButtons[i].setData("color", colors[color]);

                                       // link style
                                       linkButtons[i].setData("style", styles[style]);

                                       // link line width
                                       linkButtons[i].setData("width", width);

                                       color++;
                                       if (color >= colors.length)
                                       {
                                          // link color
                                          color = 0;

                                          style++;
                                          if (style >= styles.length)
                                          {
                                             // link style
                                             style = 0;

                                             width++;
                                          }
                                       }
                                    }

                                    if (linkComposite[0].getChildren().length == 0)
                                    {
                                       // new empty label
                                       linkLabel[0] = new Label(linkComposite[0], SWT.NONE);
                                       linkLabel[0].setText(al.bundle.getString("info.txt1024") + "...");
                                    }

                                    // refresh maps image
                                    if (returnedComposities1[1] != null && !returnedComposities1[1].isDisposed())
                                       returnedComposities1[1].redraw();
                                    if (returnedComposities2[1] != null && !returnedComposities2[1].isDisposed())
                                       returnedComposities2[1].redraw();

                                    elementsComposite.layout();
                                    Rectangle r = scrolledComp.getClientArea();
                                    scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));
                                 }
                              });

                              btLast.setData("P1", startPort);
                              btLast.setData("P2", endPort);
                              btLast.setData("P1Image", startImgKey);
                              btLast.setData("P2Image", endImgKey);
                              // Both ends carry the same device number. Apply recognises such
                              // buttons by their equal tags and writes them back as same-device
                              // pairs for that number.
                              btLast.setData("P1Device", "" + chassisNo);
                              btLast.setData("P2Device", "" + chassisNo);

                              // link color
                              btLast.setData("color", colors[color]);

                              // link style
                              btLast.setData("style", styles[style]);

                              // link line width
                              btLast.setData("width", width);

                              // link blink
                              btLast.setData("blink", 0);

                              // The tooltip address and the SNMP descriptions both come from the
                              // one device that holds both ends.
                              DeviceObject device = (chassisNo == 1 ? mapElement1DeviceObject : mapElement2DeviceObject);

                              String toolTipText = "Connection: [" + device.getDeviceAddress() + "] Module no: " + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[0] + 1 : "0") + ", Port: "
                                    + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[1] + 1 : "null") + " <-> Module no: " + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[0] + 1 : "0")
                                    + ", Port: " + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[1] + 1 : "null") + " [" + device.getDeviceAddress() + "]";

                              if (device.getDevicePortDescHashMapDataSNMP() != null && device.getDevicePortDescHashMapDataSNMP().size() > 0)
                              {
                                 String port_desc = "s" + (btLast.getData("P1") != null ? (((Integer[]) btLast.getData("P1"))[0]) + 1 : "0") + "p"
                                       + (btLast.getData("P1") != null ? (((Integer[]) btLast.getData("P1"))[1]) + 1 : "null");
                                 if (device.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                                    toolTipText += "\n\nP1:" + "\n" + device.getDevicePortDescHashMapDataSNMP().get(port_desc);

                                 port_desc = "s" + (btLast.getData("P2") != null ? (((Integer[]) btLast.getData("P2"))[0]) + 1 : "0") + "p" + (btLast.getData("P2") != null ? (((Integer[]) btLast.getData("P2"))[1]) + 1 : "null");
                                 if (device.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                                    toolTipText += "\n\nP2:" + "\n" + device.getDevicePortDescHashMapDataSNMP().get(port_desc);
                              }

                              btLast.setToolTipText(toolTipText);

                              color++;
                              if (color >= colors.length)
                              {
                                 // link color
                                 color = 0;

                                 style++;
                                 if (style >= styles.length)
                                 {
                                    // link style
                                    style = 0;

                                    width++;
                                 }
                              }
                           }
                           else
                              linkRemovedTest &= false;
                        }
                     }
                  }
               }
            }
         }

         // set new minimum scrolled composite bounds
         elementsComposite.layout();
         // Recomputed once, after both same-device lists are processed.
         Rectangle r = scrolledComp.getClientArea();
         scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));
      }

      // add mouse and paint listeners for links
      if (deviceMapComposite1 != null)
      {
         // Clicks on device 1's overlay pick a port. Each accepted click fills one end of the last
         // button in the strip, or starts a new button when the last one is complete.
         deviceMapComposite1.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseDown(MouseEvent e)
            {
               // create link button for port X
               Object[] keySet = modules1.keySet().toArray();

               // Hit-testing uses the module bounds from modules1, and the first rectangle that
               // contains the click wins. If none does, moduleRectangle stays null and the click
               // is ignored.
               Rectangle moduleRectangle = null;
               String imageKey = "";
               int moduleNo = 0;
               for (Object key : keySet)
               {
                  Rectangle rect = (Rectangle) key;
                  if (rect.contains(new Point(e.x, e.y)))
                  {
                     moduleRectangle = rect;
                     imageKey = modules1.get(rect);
                     moduleNo = modulesNo1.get(rect);

                     break;
                  }
               }

               // Stays -1 unless the click lands inside a module and on a port rectangle of that
               // module's image, or of the device-wide portCoordinates array. A -1 port ends the
               // handler with no visible effect.
               int startPort = -1;
               if (moduleRectangle != null)
               {
                  // Converts to module-local coordinates before any rotation.
                  Point mousePoint = new Point(e.x - moduleRectangle.x, e.y - moduleRectangle.y);

                  // Modules 60 pixels high are images rotated left, so the click is turned back
                  // into unrotated image coordinates with (59 - y, x): local (10, 5) becomes (54,
                  // 10). Modules 300 high are rotated right and use (y, width - 1 - x): with width
                  // 38, local (5, 100) becomes (100, 32). The paint listeners apply the inverse
                  // turn.
                  if (moduleRectangle != null && moduleRectangle.height == 60)
                     mousePoint = new Point(60 - 1 - mousePoint.y, mousePoint.x); // rotate
                                                                                  // coordinate 90
                                                                                  // degree
                  else if (moduleRectangle != null && moduleRectangle.height == 300)
                     mousePoint = new Point(mousePoint.y, moduleRectangle.width - 1 - mousePoint.x); // rotate
                                                                                                     // coordinate
                                                                                                     // 270
                                                                                                     // degree

                  startPort = getDeviceImagePortNumber(imageKey, (deviceComposite1.getData("portCoordinates") == null ? null : (Integer[][]) deviceComposite1.getData("portCoordinates")), (deviceComposite1.getData("portIndexes") == null ? null
                        : (Integer[]) deviceComposite1.getData("portIndexes")), mousePoint);
               }

               // if port is already used
               boolean used = false;

               // First rejects a port that an unapplied button already uses on device 1, on either
               // of its ends. This check shows no message.
               Control[] linkButtons = linkComposite[0].getChildren();
               for (int i = 0; i < linkButtons.length; i++)
               {
                  // A button end matches when its device tag is "1" and both its module and its
                  // port equal the clicked ones.
                  used = (linkButtons[i].getData("P1Device") != null && linkButtons[i].getData("P1Device").equals("1") && linkButtons[i].getData("P1") != null && ((Integer[]) linkButtons[i].getData("P1"))[1] == startPort
                        && ((Integer[]) linkButtons[i].getData("P1"))[0] == moduleNo)
                        || (linkButtons[i].getData("P2Device") != null
                              && linkButtons[i].getData("P2Device").equals("1") && linkButtons[i].getData("P2") != null && ((Integer[]) linkButtons[i].getData("P2"))[1] == startPort && ((Integer[]) linkButtons[i].getData("P2"))[0] == moduleNo);

                  if (used)
                     break;
               }

               // Then every link from getConnectedLinks of device 1's tree node is searched, using
               // the pairs as stored on those links rather than as edited in this dialog. A hit
               // shows an error box on parentShell.
               ArrayList<DevicesLogicTree.MapLink> startDevLinks = ((DevicesLogicTree.TreeNode) mapElement1DeviceObject.getTreeNode()).getConnectedLinks();
               for (DevicesLogicTree.MapLink devExistingLink : startDevLinks)
               {
                  // For each stored cross-device pair, both ends of the existing link are resolved
                  // to a DeviceObject, either directly from a device TreeNode or through the
                  // remote connection's linked local device.
                  for (int portConsNo = 0; portConsNo < devExistingLink.getPortConnectionsNumber(); portConsNo++)
                  {
                     DeviceObject startLinkDeviceObj = null;
                     if (devExistingLink.getStart() != null)
                     {
                        Object tmp = devExistingLink.getStart();
                        if (tmp instanceof DevicesLogicTree.TreeNode && ((DevicesLogicTree.TreeNode) tmp).isDevice() && ((DevicesLogicTree.TreeNode) tmp).getDeviceObject() != null)
                           startLinkDeviceObj = ((DevicesLogicTree.TreeNode) tmp).getDeviceObject();
                        else if (tmp instanceof DevicesLogicTree.OffMapConnection && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection() != null && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode() != null
                              && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode() instanceof DevicesLogicTree.TreeNode
                              && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode().isDevice() && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode().getDeviceObject() != null)
                           startLinkDeviceObj = ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode().getDeviceObject();
                     }

                     DeviceObject endLinkDeviceObj = null;
                     if (devExistingLink.getEnd() != null)
                     {
                        Object tmp = devExistingLink.getEnd();
                        if (tmp instanceof DevicesLogicTree.TreeNode && ((DevicesLogicTree.TreeNode) tmp).isDevice() && ((DevicesLogicTree.TreeNode) tmp).getDeviceObject() != null)
                           endLinkDeviceObj = ((DevicesLogicTree.TreeNode) tmp).getDeviceObject();
                        else if (tmp instanceof DevicesLogicTree.OffMapConnection && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection() != null && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode() != null
                              && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode() instanceof DevicesLogicTree.TreeNode && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode().isDevice())
                           endLinkDeviceObj = ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode().getDeviceObject();
                     }

                     DeviceObject remoteLinkDeviceObj = null;
                     HashMap<Integer[], String> connection = null;
                     // Whichever end of the existing link is device 1 decides which side's port is
                     // compared, and the device at the other end is named in the message.
                     if (mapElement1DeviceObject.equals(startLinkDeviceObj))
                     {
                        // start map composite
                        connection = devExistingLink.getStartPortConnection(portConsNo);
                        remoteLinkDeviceObj = endLinkDeviceObj;
                     }
                     else if (mapElement1DeviceObject.equals(endLinkDeviceObj))
                     {
                        // end map composite
                        connection = devExistingLink.getEndPortConnection(portConsNo);
                        remoteLinkDeviceObj = startLinkDeviceObj;
                     }

                     // Only module and port are compared, so the stack ids in elements 2 and 3 do
                     // not matter here.
                     if (connection != null && connection.size() == 1)
                     {
                        Integer connectionPort[] = connection.keySet().iterator().next();
                        if (connectionPort != null && connectionPort.length >= 2 && connectionPort[0] == moduleNo && connectionPort[1] == startPort)
                        {
                           String linkEndInfo = null;
                           if (remoteLinkDeviceObj != null)
                           {
                              String endName = remoteLinkDeviceObj.getDeviceName();
                              String endAddress = remoteLinkDeviceObj.getDeviceAddress();
                              linkEndInfo = "[link to " + endName + "@" + endAddress + "]";
                           }

                           used = true;

                           // The message names the device at the other end when it is known, as
                           // "[link to name@address]".
                           MsgBox.displayBox(parentShell, SWT.ICON_ERROR, parentShell.getText(), "Selected port is already used for other connection!" + (linkEndInfo != null ? "\n" + linkEndInfo : ""));

                           // This break only leaves the loop over one link's pairs. The search
                           // goes on with the same-device lists and with later links, so one click
                           // can raise several error boxes.
                           break;
                        }
                     }
                  }

                  // Same-device pairs of device number 1, and below of number 2, are checked on
                  // both of their ends against the clicked module and port.
                  ArrayList<ArrayList<HashMap<Integer[], String>>> insideChassisConnectionList = devExistingLink.getInsideChassisPortConnections(1);
                  if (insideChassisConnectionList != null && insideChassisConnectionList.size() > 0)
                  {
                     for (int i = 0; i < insideChassisConnectionList.size(); i++)
                     {
                        ArrayList<HashMap<Integer[], String>> insideChassisConnection = insideChassisConnectionList.get(i);

                        if (insideChassisConnection != null && insideChassisConnection.size() == 2)
                        {
                           HashMap<Integer[], String> startConnection = insideChassisConnection.get(0);
                           HashMap<Integer[], String> endConnection = insideChassisConnection.get(1);

                           if (startConnection != null && startConnection.size() == 1 && endConnection != null && endConnection.size() == 1)
                           {
                              Integer connectionPort[] = startConnection.keySet().iterator().next();
                              if (connectionPort != null && connectionPort.length >= 2 && connectionPort[0] == moduleNo && connectionPort[1] == startPort)
                              {
                                 used = true;

                                 MsgBox.displayBox(parentShell, SWT.ICON_ERROR, parentShell.getText(), "Selected port is already used for other connection!");

                                 break;
                              }

                              connectionPort = endConnection.keySet().iterator().next();
                              if (connectionPort != null && connectionPort.length >= 2 && connectionPort[0] == moduleNo && connectionPort[1] == startPort)
                              {
                                 used = true;

                                 MsgBox.displayBox(parentShell, SWT.ICON_ERROR, parentShell.getText(), "Selected port is already used for other connection!");

                                 break;
                              }
                           }
                        }
                     }
                  }

                  // The device-2 list of the same link is scanned the same way.
                  insideChassisConnectionList = devExistingLink.getInsideChassisPortConnections(2);
                  if (insideChassisConnectionList != null && insideChassisConnectionList.size() > 0)
                  {
                     for (int i = 0; i < insideChassisConnectionList.size(); i++)
                     {
                        ArrayList<HashMap<Integer[], String>> insideChassisConnection = insideChassisConnectionList.get(i);

                        if (insideChassisConnection != null && insideChassisConnection.size() == 2)
                        {
                           HashMap<Integer[], String> startConnection = insideChassisConnection.get(0);
                           HashMap<Integer[], String> endConnection = insideChassisConnection.get(1);

                           if (startConnection != null && startConnection.size() == 1 && endConnection != null && endConnection.size() == 1)
                           {
                              Integer connectionPort[] = startConnection.keySet().iterator().next();
                              if (connectionPort != null && connectionPort.length >= 2 && connectionPort[0] == moduleNo && connectionPort[1] == startPort)
                              {
                                 used = true;

                                 MsgBox.displayBox(parentShell, SWT.ICON_ERROR, parentShell.getText(), "Selected port is already used for other connection!");

                                 break;
                              }

                              connectionPort = endConnection.keySet().iterator().next();
                              if (connectionPort != null && connectionPort.length >= 2 && connectionPort[0] == moduleNo && connectionPort[1] == startPort)
                              {
                                 used = true;

                                 MsgBox.displayBox(parentShell, SWT.ICON_ERROR, parentShell.getText(), "Selected port is already used for other connection!");

                                 break;
                              }
                           }
                        }
                     }
                  }
               }

               // Only a port that was found on a module and is not yet used changes the strip.
               if (startPort != -1 && !used)
               {
                  if (linkLabel[0] != null && !linkLabel[0].isDisposed())
                     linkLabel[0].dispose();

                  // The strip holds only buttons at this point, because the placeholder was just
                  // disposed, so the cast of the last child is valid.
                  Button btLast = null;
                  if (linkComposite[0].getChildren().length != 0)
                     btLast = (Button) linkComposite[0].getChildren()[linkComposite[0].getChildren().length - 1];

                  // A missing or complete last button means this click starts a new pair;
                  // otherwise it completes the half-made last button.
                  if (btLast == null || (btLast != null && btLast.getData("P1") != null && btLast.getData("P2") != null))
                  {
                     btLast = new Button(linkComposite[0], SWT.PUSH);
                     btLast.setImage(cancelImage[0]);
                     btLast.pack();
                     // Removal listener for buttons made by clicks. It renumbers the remaining
                     // buttons, redraws both overlays and restores the placeholder the same way as
                     // for restored buttons.
                     btLast.addSelectionListener(new SelectionAdapter()
                     {
                        @Override
                        public void widgetSelected(SelectionEvent e)
                        {
                           // remove clicked link button
                           e.widget.dispose();

                           int color = 0;
                           int style = 0;
                           int width = defaultLineWidth;

                           Control[] linkButtons = linkComposite[0].getChildren();
                           for (int i = 0; i < linkButtons.length; i++)
                           {
                              // link color
                              linkButtons[i].setData("color", colors[color]);

                              // link style
                              linkButtons[i].setData("style", styles[style]);

                              // link line width
                              linkButtons[i].setData("width", width);

                              color++;
                              if (color >= colors.length)
                              {
                                 // link color
                                 color = 0;

                                 style++;
                                 if (style >= styles.length)
                                 {
                                    // link style
                                    style = 0;

                                    width++;
                                 }
                              }
                           }

                           if (returnedComposities1[1] != null && !returnedComposities1[1].isDisposed())
                              returnedComposities1[1].redraw();
                           if (returnedComposities2[1] != null && !returnedComposities2[1].isDisposed())
                              returnedComposities2[1].redraw();

                           if (linkComposite[0].getChildren().length == 0)
                           {
                              // new empty label
                              linkLabel[0] = new Label(linkComposite[0], SWT.NONE);
                              linkLabel[0].setText(al.bundle.getString("info.txt1024") + "...");
                           }

                           elementsComposite.layout();
                           Rectangle r = scrolledComp.getClientArea();
                           scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));

                        }
                     });

                     // The new button may open a new row of the strip, so layout and scroll
                     // minimum are refreshed right away.
                     elementsComposite.layout();
                     Rectangle r = scrolledComp.getClientArea();
                     scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));
                  }

                  // A device 1 click fills P1 when it is empty, else P2. Since device 2 clicks
                  // fill P2 first, every cross-device pair ends with P1 on device 1 and P2 on
                  // device 2, whichever device was clicked first. Two clicks on device 1 give a
                  // same-device pair with both tags "1".
                  if (btLast.getData("P1") == null)
                  {
                     // The stack node id and rack unit id travel in elements 2 and 3, so the
                     // link-status timer can query the right unit; both stay -1 for other devices.
                     int nodeId = -1;
                     int unitId = -1;
                     // For this device type with the "Y" data frame, the ids come from the single
                     // child node and its single child, read from mapElement1TreeNode, the
                     // map-side node.
                     if (mapElement1DeviceObject.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && mapElement1DeviceObject.checkDeviceUdpDataFrame("Y") && mapElement1TreeNode.getChildNodes() != null && mapElement1TreeNode.getChildNodes().size() == 1
                           && mapElement1TreeNode.getChildNodes().get(0) != null && mapElement1TreeNode.getChildNodes().get(0).getNodeId() != -1 && mapElement1TreeNode.getChildNodes().get(0).getChildNodes() != null
                           && mapElement1TreeNode.getChildNodes().get(0).getChildNodes().size() == 1 && mapElement1TreeNode.getChildNodes().get(0).getChildNodes().get(0) != null && mapElement1TreeNode.getChildNodes().get(0).getChildNodes().get(0).getRackUnitId() != -1)
                     {
                        nodeId = mapElement1TreeNode.getChildNodes().get(0).getNodeId();
                        unitId = mapElement1TreeNode.getChildNodes().get(0).getChildNodes().get(0).getRackUnitId();
                     }
                     else if (mapElement1TreeNode.isStackUnitDevice() && mapElement1TreeNode.getParentTreeNode() != null && mapElement1TreeNode.getParentTreeNode().isStackNodeDevice())
                     {
                        // For a stack unit inside a stack node, the node id comes from the parent
                        // and the rack unit id from the unit itself.
                        nodeId = mapElement1TreeNode.getParentTreeNode().getNodeId();
                        unitId = mapElement1TreeNode.getRackUnitId();
                     }

                     // Stored as {module, port, nodeId, unitId}, with module and port 0-based.
                     btLast.setData("P1", new Integer[] { moduleNo, startPort, nodeId, unitId });
                     btLast.setData("P1Image", imageKey);
                     btLast.setData("P1Device", "1");

                     // The far end shows as "0" and "null" until P2 is filled; once it is set,
                     // P2Device decides whose address appears.
                     String toolTipText = "Connection: [" + mapElement1DeviceObject.getDeviceAddress() + "] Module no: " + (moduleNo + 1) + ", Port: " + (startPort + 1) + " <-> Module no: "
                           + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[0] + 1 : "0") + ", Port: " + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[1] + 1 : "null") + " ["
                           + (btLast.getData("P2Device") != null && btLast.getData("P2Device").equals("1") ? mapElement1DeviceObject.getDeviceAddress() : mapElement2DeviceObject.getDeviceAddress()) + "]";

                     if (mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP() != null && mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P1") != null ? (((Integer[]) btLast.getData("P1"))[0]) + 1 : "0") + "p" + (btLast.getData("P1") != null ? (((Integer[]) btLast.getData("P1"))[1]) + 1 : "null");
                        if (mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP1:" + "\n" + mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     // The far end's description is looked up on whichever device P2Device names.
                     DeviceObject devObject = (btLast.getData("P2Device") != null && btLast.getData("P2Device").equals("1") ? mapElement1DeviceObject : mapElement2DeviceObject);
                     if (devObject.getDevicePortDescHashMapDataSNMP() != null && devObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P2") != null ? (((Integer[]) btLast.getData("P2"))[0]) + 1 : "0") + "p" + (btLast.getData("P2") != null ? (((Integer[]) btLast.getData("P2"))[1]) + 1 : "null");
                        if (devObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP2:" + "\n" + devObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     btLast.setToolTipText(toolTipText);
                  }
                  else if (btLast.getData("P2") == null)
                  {
                     // P1 can only have been set by an earlier device 1 click, so completing it
                     // here yields a same-device pair on device 1.
                     int nodeId = -1;
                     int unitId = -1;
                     if (mapElement1DeviceObject.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && mapElement1DeviceObject.checkDeviceUdpDataFrame("Y") && mapElement1TreeNode.getChildNodes() != null && mapElement1TreeNode.getChildNodes().size() == 1
                           && mapElement1TreeNode.getChildNodes().get(0) != null && mapElement1TreeNode.getChildNodes().get(0).getNodeId() != -1 && mapElement1TreeNode.getChildNodes().get(0).getChildNodes() != null
                           && mapElement1TreeNode.getChildNodes().get(0).getChildNodes().size() == 1 && mapElement1TreeNode.getChildNodes().get(0).getChildNodes().get(0) != null && mapElement1TreeNode.getChildNodes().get(0).getChildNodes().get(0).getRackUnitId() != -1)
                     {
                        nodeId = mapElement1TreeNode.getChildNodes().get(0).getNodeId();
                        unitId = mapElement1TreeNode.getChildNodes().get(0).getChildNodes().get(0).getRackUnitId();
                     }
                     else if (mapElement1TreeNode.isStackUnitDevice() && mapElement1TreeNode.getParentTreeNode() != null && mapElement1TreeNode.getParentTreeNode().isStackNodeDevice())
                     {
                        nodeId = mapElement1TreeNode.getParentTreeNode().getNodeId();
                        unitId = mapElement1TreeNode.getRackUnitId();
                     }

                     // With P1Device also "1", Apply files this button as a same-device pair of
                     // device 1.
                     btLast.setData("P2", new Integer[] { moduleNo, startPort, nodeId, unitId });
                     btLast.setData("P2Image", imageKey);
                     btLast.setData("P2Device", "1");

                     // The text lists this click first, then the earlier P1 end with its device's
                     // address.
                     String toolTipText = "Connection: [" + mapElement1DeviceObject.getDeviceAddress() + "] Module no: " + (moduleNo + 1) + ", Port: " + (startPort + 1) + " <-> Module no: "
                           + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[0] + 1 : "0") + ", Port: " + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[1] + 1 : "null") + " ["
                           + (btLast.getData("P1Device") != null && btLast.getData("P1Device").equals("1") ? mapElement1DeviceObject.getDeviceAddress() : mapElement2DeviceObject.getDeviceAddress()) + "]";

                     if (mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP() != null && mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P2") != null ? (((Integer[]) btLast.getData("P2"))[0]) + 1 : "0") + "p" + (btLast.getData("P1") != null ? (((Integer[]) btLast.getData("P2"))[1]) + 1 : "null");
                        if (mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP2:" + "\n" + mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     DeviceObject devObject = (btLast.getData("P1Device") != null && btLast.getData("P1Device").equals("1") ? mapElement1DeviceObject : mapElement2DeviceObject);
                     if (devObject.getDevicePortDescHashMapDataSNMP() != null && devObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P1") != null ? (((Integer[]) btLast.getData("P1"))[0]) + 1 : "0") + "p" + (btLast.getData("P1") != null ? (((Integer[]) btLast.getData("P1"))[1]) + 1 : "null");
                        if (devObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP1:" + "\n" + devObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     btLast.setToolTipText(toolTipText);
                     btLast.setToolTipText(toolTipText);
                  }

                  // The last button's style is recomputed from its position, stepping the counters
                  // once for each button before it. With three buttons, the last gets the third
                  // color, the first style and width 4.
                  int color = 0;
                  int style = 0;
                  int width = defaultLineWidth;

                  linkButtons = linkComposite[0].getChildren();
                  for (int i = 0; i < linkButtons.length - 1; i++)
                  {
                     color++;
                     if (color >= colors.length)
                     {
                        // link color
                        color = 0;

                        style++;
                        if (style >= styles.length)
                        {
                           // link style
                           style = 0;

                           width++;
                        }
                     }
                  }

                  // link color
                  btLast.setData("color", colors[color]);

                  // link style
                  btLast.setData("style", styles[style]);

                  // link line width
                  btLast.setData("width", width);

                  // link blink
                  btLast.setData("blink", 0);

                  // Both overlays are redrawn so the new half or full pair appears at once.
                  if (returnedComposities1[1] != null && !returnedComposities1[1].isDisposed())
                     returnedComposities1[1].redraw();
                  if (returnedComposities2[1] != null && !returnedComposities2[1].isDisposed())
                     returnedComposities2[1].redraw();
               }
            }
         });
         // Draws a dot at each device 1 port used by a strip button, and a line from it toward
         // that button.
         deviceMapComposite1.addPaintListener(new PaintListener()
         {
            @Override
            public void paintControl(PaintEvent e)
            {
               // Anti-aliasing smooths the thick, styled lines.
               e.gc.setAntialias(SWT.ON);

               // draw link lines for device composite 1
               Control[] linkButtons = linkComposite[0].getChildren();
               for (int i = 0; i < linkButtons.length; i++)
               {
                  Control linkButton = linkButtons[i];

                  // P1 ends on device 1 are drawn here; the next block draws P2 ends on device 1,
                  // which only occur in same-device pairs of device 1.
                  if (linkButton.getData("P1") != null && linkButton.getData("P1Device") != null && linkButton.getData("P1Device").equals("1"))
                  {
                     Integer[] connection = (Integer[]) linkButton.getData("P1");
                     Rectangle rect = new Rectangle(0, 0, 0, 0);
                     String imageKey = "";
                     Object keyArray[] = modulesNo1.keySet().toArray();
                     // Finds the first module with the stored module number. If none has it, rect
                     // stays empty and imageKey stays "", for which getDeviceImagePortMap returns
                     // null, so nothing is drawn unless a device-wide portCoordinates array
                     // exists.
                     for (Object temp : keyArray)
                     {
                        if (modulesNo1.get(temp) != null && modulesNo1.get(temp).intValue() == connection[0].intValue())
                        {
                           rect = (Rectangle) temp;
                           imageKey = modules1.get(temp);
                           break;
                        }
                     }

                     Integer[][] image_port_map = (deviceComposite1.getData("portCoordinates") == null ? getDeviceImagePortMap(imageKey) : (Integer[][]) deviceComposite1.getData("portCoordinates"));
                     // With portIndexes, the stored port is mapped back to its row by
                     // getDeviceImagePortTableIndex; when no entry matches, the port number itself
                     // is used as the row.
                     int portIndex = connection[1];
                     if (deviceComposite1.getData("portIndexes") != null && getDeviceImagePortTableIndex(connection[1], (Integer[]) deviceComposite1.getData("portIndexes")) != -1)
                        portIndex = getDeviceImagePortTableIndex(connection[1], (Integer[]) deviceComposite1.getData("portIndexes"));

                     // Skips ports beyond the table, such as row 6 in a six-row table.
                     if (image_port_map != null && image_port_map.length >= portIndex + 1)
                     {
                        // Color, style and width come from the button, so line and button always
                        // match; during blinking these are the values the blink timer swaps.
                        e.gc.setBackground(shell.getDisplay().getSystemColor((Integer) linkButton.getData("color")));
                        e.gc.setForeground(shell.getDisplay().getSystemColor((Integer) linkButton.getData("color")));
                        e.gc.setLineStyle((Integer) linkButton.getData("style"));
                        e.gc.setLineWidth((Integer) linkButton.getData("width"));

                        // Port center in unrotated image coordinates, x + w/2 and y + h/2: the row
                        // {175, 52, 65, 38} gives (207, 71).
                        Point port_point = new Point(image_port_map[portIndex][0] + image_port_map[portIndex][2] / 2, image_port_map[portIndex][1] + image_port_map[portIndex][3] / 2);
                        // Turns back to screen orientation, the inverse of the click turn. For
                        // height 60 the point becomes (y, 59 - x), so (54, 10) becomes (10, 5);
                        // for height 300 it becomes (width - 1 - y, x).
                        if (rect.height == 60)
                           port_point = new Point(port_point.y, 60 - 1 - port_point.x); // rotate
                                                                                        // coordinate
                        else if (rect.height == 300)
                           port_point = new Point(rect.width - 1 - port_point.y, port_point.x); // rotate
                                                                                                // coordinate
                        Point port_button_point = new Point(linkComposite[0].getLocation().x - deviceComposite1.getLocation().x + linkButton.getLocation().x + linkButton.getSize().x / 2, linkComposite[0].getLocation().y
                              - deviceComposite1.getLocation().y + linkButton.getLocation().y);

                        // The line target is the button's top center expressed in the picture's
                        // coordinates, which lies below device 1. The dot is a 10-pixel circle
                        // drawn from 2 pixels up and left of the port point, so its center sits 3
                        // pixels right of and below that point, where the line starts.
                        e.gc.fillOval(port_point.x - 2 + rect.x, port_point.y - 2 + rect.y, 10, 10);
                        // Drawing is clipped to the overlay, so only the stretch of line inside
                        // the picture is visible, running from the dot toward the button.
                        e.gc.drawLine(port_point.x + rect.x + 3, port_point.y + rect.y + 3, port_button_point.x, port_button_point.y);
                     }
                  }

                  // P2 ends tagged "1" belong to same-device pairs of device 1.
                  if (linkButton.getData("P2") != null && linkButton.getData("P2Device") != null && linkButton.getData("P2Device").equals("1"))
                  {
                     Integer[] connection = (Integer[]) linkButton.getData("P2");
                     Rectangle rect = new Rectangle(0, 0, 0, 0);
                     String imageKey = "";
                     Object keyArray[] = modulesNo1.keySet().toArray();
                     for (Object temp : keyArray)
                     {
                        if (modulesNo1.get(temp).intValue() == connection[0].intValue())
                        {
                           rect = (Rectangle) temp;
                           imageKey = modules1.get(temp);
                           break;
                        }
                     }

                     Integer[][] image_port_map = (deviceComposite1.getData("portCoordinates") == null ? getDeviceImagePortMap(imageKey) : (Integer[][]) deviceComposite1.getData("portCoordinates"));
                     int portIndex = connection[1];
                     if (deviceComposite1.getData("portIndexes") != null && getDeviceImagePortTableIndex(connection[1], (Integer[]) deviceComposite1.getData("portIndexes")) != -1)
                        portIndex = getDeviceImagePortTableIndex(connection[1], (Integer[]) deviceComposite1.getData("portIndexes"));

                     if (image_port_map != null && image_port_map.length >= portIndex + 1)
                     {
                        e.gc.setBackground(shell.getDisplay().getSystemColor((Integer) linkButton.getData("color")));
                        e.gc.setForeground(shell.getDisplay().getSystemColor((Integer) linkButton.getData("color")));
                        e.gc.setLineStyle((Integer) linkButton.getData("style"));
                        e.gc.setLineWidth((Integer) linkButton.getData("width"));

                        Point port_point = new Point(image_port_map[portIndex][0] + image_port_map[portIndex][2] / 2, image_port_map[portIndex][1] + image_port_map[portIndex][3] / 2);
                        if (rect.height == 60)
                           port_point = new Point(port_point.y, 60 - 1 - port_point.x); // rotate
                                                                                        // coordinate
                        else if (rect.height == 300)
                           port_point = new Point(rect.width - 1 - port_point.y, port_point.x); // rotate
                                                                                                // coordinate
                        Point port_button_point = new Point(linkComposite[0].getLocation().x - deviceComposite1.getLocation().x + linkButton.getLocation().x + linkButton.getSize().x / 2, linkComposite[0].getLocation().y
                              - deviceComposite1.getLocation().y + linkButton.getLocation().y);

                        e.gc.fillOval(port_point.x - 2 + rect.x, port_point.y - 2 + rect.y, 10, 10);
                        e.gc.drawLine(port_point.x + rect.x + 3, port_point.y + rect.y + 3, port_button_point.x, port_button_point.y);
                     }
                  }
               }
            }
         });
      }

      // add mouse and paint listeners for links
      if (deviceMapComposite2 != null)
      {
         // Device 2 counterpart of the device 1 click handler. It fills P2 first, then P1, and
         // tags its ends with "2".
         deviceMapComposite2.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseDown(MouseEvent e)
            {
               // create link button for port X
               Object[] keySet = modules2.keySet().toArray();

               Rectangle moduleRectangle = null;
               String imageKey = "";
               int moduleNo = 0;
               for (Object key : keySet)
               {
                  Rectangle rect = (Rectangle) key;
                  if (rect.contains(new Point(e.x, e.y)))
                  {
                     moduleRectangle = rect;
                     imageKey = modules2.get(rect);
                     moduleNo = modulesNo2.get(rect);

                     break;
                  }
               }

               int endPort = -1;
               if (moduleRectangle != null)
               {
                  // Module-local coordinates and the same two rotations as on device 1.
                  Point mousePoint = new Point(e.x - moduleRectangle.x, e.y - moduleRectangle.y);

                  if (moduleRectangle != null && moduleRectangle.height == 60)
                     mousePoint = new Point(60 - 1 - mousePoint.y, mousePoint.x); // rotate
                                                                                  // coordinate 90
                                                                                  // degree
                  else if (moduleRectangle != null && moduleRectangle.height == 300)
                     mousePoint = new Point(mousePoint.y, moduleRectangle.width - 1 - mousePoint.x); // rotate
                                                                                                     // coordinate
                                                                                                     // 270
                                                                                                     // degree

                  endPort = getDeviceImagePortNumber(imageKey, (deviceComposite2.getData("portCoordinates") == null ? null : (Integer[][]) deviceComposite2.getData("portCoordinates")), (deviceComposite2.getData("portIndexes") == null ? null
                        : (Integer[]) deviceComposite2.getData("portIndexes")), mousePoint);
               }

               // if port is already used
               boolean used = false;

               // Rejects a port already used by a device 2 end of any button in the strip, again
               // without a message.
               Control[] linkButtons = linkComposite[0].getChildren();
               for (int i = 0; i < linkButtons.length; i++)
               {
                  used = (linkButtons[i].getData("P1Device") != null && linkButtons[i].getData("P1Device").equals("2") && linkButtons[i].getData("P1") != null && ((Integer[]) linkButtons[i].getData("P1"))[1] == endPort
                        && ((Integer[]) linkButtons[i].getData("P1"))[0] == moduleNo)
                        || (linkButtons[i].getData("P2Device") != null
                              && linkButtons[i].getData("P2Device").equals("2") && linkButtons[i].getData("P2") != null && ((Integer[]) linkButtons[i].getData("P2"))[1] == endPort && ((Integer[]) linkButtons[i].getData("P2"))[0] == moduleNo);

                  if (used)
                     break;
               }

               // Searches every link connected to device 2's tree node, with the same per-pair and
               // same-device checks and messages as for device 1.
               ArrayList<DevicesLogicTree.MapLink> endDevLinks = ((DevicesLogicTree.TreeNode) mapElement2DeviceObject.getTreeNode()).getConnectedLinks();
               for (DevicesLogicTree.MapLink devExistingLink : endDevLinks)
               {
                  for (int portConsNo = 0; portConsNo < devExistingLink.getPortConnectionsNumber(); portConsNo++)
                  {
                     DeviceObject startLinkDeviceObj = null;
                     if (devExistingLink.getStart() != null)
                     {
                        Object tmp = devExistingLink.getStart();
                        if (tmp instanceof DevicesLogicTree.TreeNode && ((DevicesLogicTree.TreeNode) tmp).isDevice() && ((DevicesLogicTree.TreeNode) tmp).getDeviceObject() != null)
                           startLinkDeviceObj = ((DevicesLogicTree.TreeNode) tmp).getDeviceObject();
                        else if (tmp instanceof DevicesLogicTree.OffMapConnection && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection() != null && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode() != null
                              && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode() instanceof DevicesLogicTree.TreeNode
                              && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode().isDevice() && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode().getDeviceObject() != null)
                           startLinkDeviceObj = ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode().getDeviceObject();
                     }

                     DeviceObject endLinkDeviceObj = null;
                     if (devExistingLink.getEnd() != null)
                     {
                        Object tmp = devExistingLink.getEnd();
                        if (tmp instanceof DevicesLogicTree.TreeNode && ((DevicesLogicTree.TreeNode) tmp).isDevice() && ((DevicesLogicTree.TreeNode) tmp).getDeviceObject() != null)
                           endLinkDeviceObj = ((DevicesLogicTree.TreeNode) tmp).getDeviceObject();
                        else if (tmp instanceof DevicesLogicTree.OffMapConnection && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection() != null && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode() != null
                              && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode() instanceof DevicesLogicTree.TreeNode && ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode().isDevice())
                           endLinkDeviceObj = ((DevicesLogicTree.OffMapConnection) tmp).getRemoteOffMapConnection().getLinkedLocalDeviceTreeNode().getDeviceObject();
                     }

                     DeviceObject remoteLinkDeviceObj = null;
                     HashMap<Integer[], String> connection = null;
                     if (mapElement2DeviceObject.equals(startLinkDeviceObj))
                     {
                        // start map composite
                        connection = devExistingLink.getStartPortConnection(portConsNo);
                        remoteLinkDeviceObj = endLinkDeviceObj;
                     }
                     else if (mapElement2DeviceObject.equals(endLinkDeviceObj))
                     {
                        // end map composite
                        connection = devExistingLink.getEndPortConnection(portConsNo);
                        remoteLinkDeviceObj = startLinkDeviceObj;
                     }

                     if (connection != null && connection.size() == 1)
                     {
                        Integer connectionPort[] = connection.keySet().iterator().next();
                        if (connectionPort != null && connectionPort.length >= 2 && connectionPort[0] == moduleNo && connectionPort[1] == endPort)
                        {
                           String linkEndInfo = null;
                           if (remoteLinkDeviceObj != null)
                           {
                              String endName = remoteLinkDeviceObj.getDeviceName();
                              String endAddress = remoteLinkDeviceObj.getDeviceAddress();
                              linkEndInfo = "[link to " + endName + "@" + endAddress + "]";
                           }

                           used = true;

                           MsgBox.displayBox(parentShell, SWT.ICON_ERROR, parentShell.getText(), "Selected port is already used for other connection!" + (linkEndInfo != null ? "\n" + linkEndInfo : ""));

                           break;
                        }
                     }
                  }

                  ArrayList<ArrayList<HashMap<Integer[], String>>> insideChassisConnectionList = devExistingLink.getInsideChassisPortConnections(1);
                  if (insideChassisConnectionList != null && insideChassisConnectionList.size() > 0)
                  {
                     for (int i = 0; i < insideChassisConnectionList.size(); i++)
                     {
                        ArrayList<HashMap<Integer[], String>> insideChassisConnection = insideChassisConnectionList.get(i);

                        if (insideChassisConnection != null && insideChassisConnection.size() == 2)
                        {
                           HashMap<Integer[], String> startConnection = insideChassisConnection.get(0);
                           HashMap<Integer[], String> endConnection = insideChassisConnection.get(1);

                           if (startConnection != null && startConnection.size() == 1 && endConnection != null && endConnection.size() == 1)
                           {
                              Integer connectionPort[] = startConnection.keySet().iterator().next();
                              if (connectionPort != null && connectionPort.length >= 2 && connectionPort[0] == moduleNo && connectionPort[1] == endPort)
                              {
                                 used = true;

                                 MsgBox.displayBox(parentShell, SWT.ICON_ERROR, parentShell.getText(), "Selected port is already used for other connection!");

                                 break;
                              }

                              connectionPort = endConnection.keySet().iterator().next();
                              if (connectionPort != null && connectionPort.length >= 2 && connectionPort[0] == moduleNo && connectionPort[1] == endPort)
                              {
                                 used = true;

                                 MsgBox.displayBox(parentShell, SWT.ICON_ERROR, parentShell.getText(), "Selected port is already used for other connection!");

                                 break;
                              }
                           }
                        }
                     }
                  }

                  insideChassisConnectionList = devExistingLink.getInsideChassisPortConnections(2);
                  if (insideChassisConnectionList != null && insideChassisConnectionList.size() > 0)
                  {
                     for (int i = 0; i < insideChassisConnectionList.size(); i++)
                     {
                        ArrayList<HashMap<Integer[], String>> insideChassisConnection = insideChassisConnectionList.get(i);

                        if (insideChassisConnection != null && insideChassisConnection.size() == 2)
                        {
                           HashMap<Integer[], String> startConnection = insideChassisConnection.get(0);
                           HashMap<Integer[], String> endConnection = insideChassisConnection.get(1);

                           if (startConnection != null && startConnection.size() == 1 && endConnection != null && endConnection.size() == 1)
                           {
                              Integer connectionPort[] = startConnection.keySet().iterator().next();
                              if (connectionPort != null && connectionPort.length >= 2 && connectionPort[0] == moduleNo && connectionPort[1] == endPort)
                              {
                                 used = true;

                                 MsgBox.displayBox(parentShell, SWT.ICON_ERROR, parentShell.getText(), "Selected port is already used for other connection!");

                                 break;
                              }

                              connectionPort = endConnection.keySet().iterator().next();
                              if (connectionPort != null && connectionPort.length >= 2 && connectionPort[0] == moduleNo && connectionPort[1] == endPort)
                              {
                                 used = true;

                                 MsgBox.displayBox(parentShell, SWT.ICON_ERROR, parentShell.getText(), "Selected port is already used for other connection!");

                                 break;
                              }
                           }
                        }
                     }
                  }
               }

               // Same pairing logic as for device 1, with the roles of P1 and P2 swapped.
               if (endPort != -1 && !used)
               {
                  if (linkLabel[0] != null && !linkLabel[0].isDisposed())
                     linkLabel[0].dispose();

                  Button btLast = null;
                  if (linkComposite[0].getChildren().length != 0)
                     btLast = (Button) linkComposite[0].getChildren()[linkComposite[0].getChildren().length - 1];

                  // A missing or complete last button means a new pair; a half-made one is
                  // completed.
                  if (btLast == null || (btLast != null && btLast.getData("P1") != null && btLast.getData("P2") != null))
                  {
                     btLast = new Button(linkComposite[0], SWT.PUSH);
                     btLast.setImage(cancelImage[0]);
                     btLast.pack();
                     btLast.addSelectionListener(new SelectionAdapter()
                     {
                        @Override
                        public void widgetSelected(SelectionEvent e)
                        {
                           // remove clicked link button
                           e.widget.dispose();

                           int color = 0;
                           int style = 0;
                           int width = defaultLineWidth;

                           Control[] linkButtons = linkComposite[0].getChildren();
                           for (int i = 0; i < linkButtons.length; i++)
                           {
                              // link color
                              linkButtons[i].setData("color", colors[color]);

                              // link style
                              linkButtons[i].setData("style", styles[style]);

                              // link line width
                              linkButtons[i].setData("width", width);

                              color++;
                              if (color >= colors.length)
                              {
                                 // link color
                                 color = 0;

                                 style++;
                                 if (style >= styles.length)
                                 {
                                    // link style
                                    style = 0;

                                    width++;
                                 }
                              }
                           }

                           if (returnedComposities1[1] != null && !returnedComposities1[1].isDisposed())
                              returnedComposities1[1].redraw();
                           if (returnedComposities2[1] != null && !returnedComposities2[1].isDisposed())
                              returnedComposities2[1].redraw();

                           if (linkComposite[0].getChildren().length == 0)
                           {
                              // new empty label
                              linkLabel[0] = new Label(linkComposite[0], SWT.NONE);
                              linkLabel[0].setText(al.bundle.getString("info.txt1024") + "...");
                           }

                           elementsComposite.layout();
                           Rectangle r = scrolledComp.getClientArea();
                           scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));
                        }
                     });

                     elementsComposite.layout();
                     Rectangle r = scrolledComp.getClientArea();
                     scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));
                  }

                  // A device 2 click fills P2 when it is empty, else P1, which keeps P1 on device
                  // 1 for every cross-device pair.
                  if (btLast.getData("P2") == null)
                  {
                     int nodeId = -1;
                     int unitId = -1;
                     if (mapElement2DeviceObject.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && mapElement2DeviceObject.checkDeviceUdpDataFrame("Y") && mapElement2TreeNode.getChildNodes() != null && mapElement2TreeNode.getChildNodes().size() == 1
                           && mapElement2TreeNode.getChildNodes().get(0) != null && mapElement2TreeNode.getChildNodes().get(0).getNodeId() != -1 && mapElement2TreeNode.getChildNodes().get(0).getChildNodes() != null
                           && mapElement2TreeNode.getChildNodes().get(0).getChildNodes().size() == 1 && mapElement2TreeNode.getChildNodes().get(0).getChildNodes().get(0) != null && mapElement2TreeNode.getChildNodes().get(0).getChildNodes().get(0).getRackUnitId() != -1)
                     {
                        nodeId = mapElement2TreeNode.getChildNodes().get(0).getNodeId();
                        unitId = mapElement2TreeNode.getChildNodes().get(0).getChildNodes().get(0).getRackUnitId();
                     }
                     else if (mapElement2TreeNode.isStackUnitDevice() && mapElement2TreeNode.getParentTreeNode() != null && mapElement2TreeNode.getParentTreeNode().isStackNodeDevice())
                     {
                        nodeId = mapElement2TreeNode.getParentTreeNode().getNodeId();
                        unitId = mapElement2TreeNode.getRackUnitId();
                     }

                     // {module, port, nodeId, unitId}, with the ids taken from device 2's map-side
                     // node.
                     btLast.setData("P2", new Integer[] { moduleNo, endPort, nodeId, unitId });
                     btLast.setData("P2Image", imageKey);
                     btLast.setData("P2Device", "2");

                     // Device 2's address is shown first; the P1 end reads "null" until it is
                     // filled.
                     String toolTipText = "Connection: [" + mapElement2DeviceObject.getDeviceAddress() + "] Module no: " + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[0] + 1 : "null") + ", Port: "
                           + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[1] + 1 : "null") + " <-> Module no: " + (moduleNo + 1) + ", Port: " + (endPort + 1) + " ["
                           + (btLast.getData("P1Device") != null && btLast.getData("P1Device").equals("1") ? mapElement1DeviceObject.getDeviceAddress() : mapElement2DeviceObject.getDeviceAddress()) + "]";

                     if (mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP() != null && mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P2") != null ? (((Integer[]) btLast.getData("P2"))[0]) + 1 : "0") + "p" + (btLast.getData("P2") != null ? (((Integer[]) btLast.getData("P2"))[1]) + 1 : "null");
                        if (mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP2:" + "\n" + mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     DeviceObject devObject = (btLast.getData("P1Device") != null && btLast.getData("P1Device").equals("1") ? mapElement1DeviceObject : mapElement2DeviceObject);
                     if (devObject.getDevicePortDescHashMapDataSNMP() != null && devObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P1") != null ? (((Integer[]) btLast.getData("P1"))[0]) + 1 : "0") + "p" + (btLast.getData("P1") != null ? (((Integer[]) btLast.getData("P1"))[1]) + 1 : "null");
                        if (devObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP1:" + "\n" + devObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     btLast.setToolTipText(toolTipText);
                  }
                  else if (btLast.getData("P1") == null)
                  {
                     // P2 can only have been set by an earlier device 2 click, so this yields a
                     // same-device pair on device 2.
                     int nodeId = -1;
                     int unitId = -1;
                     if (mapElement2DeviceObject.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && mapElement2DeviceObject.checkDeviceUdpDataFrame("Y") && mapElement2TreeNode.getChildNodes() != null && mapElement2TreeNode.getChildNodes().size() == 1
                           && mapElement2TreeNode.getChildNodes().get(0) != null && mapElement2TreeNode.getChildNodes().get(0).getNodeId() != -1 && mapElement2TreeNode.getChildNodes().get(0).getChildNodes() != null
                           && mapElement2TreeNode.getChildNodes().get(0).getChildNodes().size() == 1 && mapElement2TreeNode.getChildNodes().get(0).getChildNodes().get(0) != null && mapElement2TreeNode.getChildNodes().get(0).getChildNodes().get(0).getRackUnitId() != -1)
                     {
                        nodeId = mapElement2TreeNode.getChildNodes().get(0).getNodeId();
                        unitId = mapElement2TreeNode.getChildNodes().get(0).getChildNodes().get(0).getRackUnitId();
                     }
                     else if (mapElement2TreeNode.isStackUnitDevice() && mapElement2TreeNode.getParentTreeNode() != null && mapElement2TreeNode.getParentTreeNode().isStackNodeDevice())
                     {
                        nodeId = mapElement2TreeNode.getParentTreeNode().getNodeId();
                        unitId = mapElement2TreeNode.getRackUnitId();
                     }

                     // With P2Device also "2", Apply files this button as a same-device pair of
                     // device 2.
                     btLast.setData("P1", new Integer[] { moduleNo, endPort, nodeId, unitId });
                     btLast.setData("P1Image", imageKey);
                     btLast.setData("P1Device", "2");

                     String toolTipText = "Connection: [" + mapElement2DeviceObject.getDeviceAddress() + "] Module no: " + (moduleNo + 1) + ", Port: " + (endPort + 1) + " <-> Module no: "
                           + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[0] + 1 : "0") + ", Port: " + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[1] + 1 : "null") + " ["
                           + (btLast.getData("P2Device") != null && btLast.getData("P2Device").equals("1") ? mapElement1DeviceObject.getDeviceAddress() : mapElement2DeviceObject.getDeviceAddress()) + "]";

                     if (mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP() != null && mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P1") != null ? (((Integer[]) btLast.getData("P1"))[0]) + 1 : "0") + "p" + (btLast.getData("P1") != null ? (((Integer[]) btLast.getData("P1"))[1]) + 1 : "null");
                        if (mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP1:" + "\n" + mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     DeviceObject devObject = (btLast.getData("P2Device") != null && btLast.getData("P2Device").equals("1") ? mapElement1DeviceObject : mapElement2DeviceObject);
                     if (devObject.getDevicePortDescHashMapDataSNMP() != null && devObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P2") != null ? (((Integer[]) btLast.getData("P2"))[0]) + 1 : "0") + "p" + (btLast.getData("P2") != null ? (((Integer[]) btLast.getData("P2"))[1]) + 1 : "null");
                        if (devObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP2:" + "\n" + devObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     btLast.setToolTipText(toolTipText);
                  }

                  // Position-based color, style and width, as for device 1.
                  int color = 0;
                  int style = 0;
                  int width = defaultLineWidth;

                  linkButtons = linkComposite[0].getChildren();
                  for (int i = 0; i < linkButtons.length - 1; i++)
                  {
                     color++;
                     if (color >= colors.length)
                     {
                        // link color
                        color = 0;

                        style++;
                        if (style >= styles.length)
                        {
                           // link style
                           style = 0;

                           width++;
                        }
                     }
                  }

                  // link color
                  btLast.setData("color", colors[color]);

                  // link style
                  btLast.setData("style", styles[style]);

                  // link line width
                  btLast.setData("width", width);

                  // link blink
                  btLast.setData("blink", 0);

                  if (returnedComposities1[1] != null && !returnedComposities1[1].isDisposed())
                     returnedComposities1[1].redraw();
                  if (returnedComposities2[1] != null && !returnedComposities2[1].isDisposed())
                     returnedComposities2[1].redraw();
               }
            }
         });
         // Draws device 2's ends, aiming the lines at the bottom edge of each button, because the
         // strip lies above device 2.
         deviceMapComposite2.addPaintListener(new PaintListener()
         {
            @Override
            public void paintControl(PaintEvent e)
            {
               e.gc.setAntialias(SWT.ON);

               // draw link lines for device composite 2
               Control[] linkButtons = linkComposite[0].getChildren();
               for (int i = 0; i < linkButtons.length; i++)
               {
                  Control linkButton = linkButtons[i];

                  // P2 ends on device 2 first, then P1 ends on device 2, which only belong to
                  // same-device pairs of device 2.
                  if (linkButton.getData("P2") != null && linkButton.getData("P2Device") != null && linkButton.getData("P2Device").equals("2"))
                  {
                     Integer[] connection = (Integer[]) linkButton.getData("P2");
                     Rectangle rect = new Rectangle(0, 0, 0, 0);
                     String imageKey = "";
                     Object keyArray[] = modulesNo2.keySet().toArray();
                     for (Object temp : keyArray)
                     {
                        if (modulesNo2.get(temp) != null && modulesNo2.get(temp).intValue() == connection[0].intValue())
                        {
                           rect = (Rectangle) temp;
                           imageKey = modules2.get(temp);
                           break;
                        }
                     }

                     Integer[][] image_port_map = (deviceComposite2.getData("portCoordinates") == null ? getDeviceImagePortMap(imageKey) : (Integer[][]) deviceComposite2.getData("portCoordinates"));
                     int portIndex = connection[1];
                     if (deviceComposite2.getData("portIndexes") != null && getDeviceImagePortTableIndex(connection[1], (Integer[]) deviceComposite2.getData("portIndexes")) != -1)
                        portIndex = getDeviceImagePortTableIndex(connection[1], (Integer[]) deviceComposite2.getData("portIndexes"));

                     if (image_port_map != null && image_port_map.length >= portIndex + 1)
                     {
                        e.gc.setBackground(shell.getDisplay().getSystemColor((Integer) linkButton.getData("color")));
                        e.gc.setForeground(shell.getDisplay().getSystemColor((Integer) linkButton.getData("color")));
                        e.gc.setLineStyle((Integer) linkButton.getData("style"));
                        e.gc.setLineWidth((Integer) linkButton.getData("width"));

                        Point port_point = new Point(image_port_map[portIndex][0] + image_port_map[portIndex][2] / 2, image_port_map[portIndex][1] + image_port_map[portIndex][3] / 2);
                        if (rect.height == 60)
                           port_point = new Point(port_point.y, 60 - 1 - port_point.x); // rotate
                                                                                        // coordinate
                        else if (rect.height == 300)
                           port_point = new Point(rect.width - 1 - port_point.y, port_point.x); // rotate
                                                                                                // coordinate

                        Point port_button_point = new Point(linkComposite[0].getLocation().x - deviceComposite2.getLocation().x + linkButton.getLocation().x + linkButton.getSize().x / 2, linkComposite[0].getLocation().y
                              + linkButton.getLocation().y + linkButton.getSize().y - deviceComposite2.getLocation().y);

                        // Relative to this picture the button point has a negative y, since the
                        // strip is above it; dot size and line offsets are the same as for device
                        // 1.
                        e.gc.fillOval(port_point.x - 2 + rect.x, port_point.y - 2 + rect.y, 10, 10);
                        e.gc.drawLine(port_point.x + rect.x + 3, port_point.y + rect.y + 3, port_button_point.x, port_button_point.y);
                     }
                  }

                  // P1 ends tagged "2" occur only in same-device pairs of device 2.
                  if (linkButton.getData("P1") != null && linkButton.getData("P1Device") != null && linkButton.getData("P1Device").equals("2"))
                  {
                     Integer[] connection = (Integer[]) linkButton.getData("P1");
                     Rectangle rect = new Rectangle(0, 0, 0, 0);
                     String imageKey = "";
                     Object keyArray[] = modulesNo2.keySet().toArray();
                     for (Object temp : keyArray)
                     {
                        if (modulesNo2.get(temp).intValue() == connection[0].intValue())
                        {
                           rect = (Rectangle) temp;
                           imageKey = modules2.get(temp);
                           break;
                        }
                     }

                     Integer[][] image_port_map = (deviceComposite2.getData("portCoordinates") == null ? getDeviceImagePortMap(imageKey) : (Integer[][]) deviceComposite2.getData("portCoordinates"));
                     int portIndex = connection[1];
                     if (deviceComposite2.getData("portIndexes") != null && getDeviceImagePortTableIndex(connection[1], (Integer[]) deviceComposite2.getData("portIndexes")) != -1)
                        portIndex = getDeviceImagePortTableIndex(connection[1], (Integer[]) deviceComposite2.getData("portIndexes"));

                     if (image_port_map != null && image_port_map.length >= portIndex + 1)
                     {
                        e.gc.setBackground(shell.getDisplay().getSystemColor((Integer) linkButton.getData("color")));
                        e.gc.setForeground(shell.getDisplay().getSystemColor((Integer) linkButton.getData("color")));
                        e.gc.setLineStyle((Integer) linkButton.getData("style"));
                        e.gc.setLineWidth((Integer) linkButton.getData("width"));

                        Point port_point = new Point(image_port_map[portIndex][0] + image_port_map[portIndex][2] / 2, image_port_map[portIndex][1] + image_port_map[portIndex][3] / 2);
                        if (rect.height == 60)
                           port_point = new Point(port_point.y, 60 - 1 - port_point.x); // rotate
                                                                                        // coordinate
                        else if (rect.height == 300)
                           port_point = new Point(rect.width - 1 - port_point.y, port_point.x); // rotate
                                                                                                // coordinate

                        Point port_button_point = new Point(linkComposite[0].getLocation().x - deviceComposite2.getLocation().x + linkButton.getLocation().x + linkButton.getSize().x / 2, linkComposite[0].getLocation().y
                              + linkButton.getLocation().y + linkButton.getSize().y - deviceComposite2.getLocation().y);

                        e.gc.fillOval(port_point.x - 2 + rect.x, port_point.y - 2 + rect.y, 10, 10);
                        e.gc.drawLine(port_point.x + rect.x + 3, port_point.y + rect.y + 3, port_button_point.x, port_button_point.y);
                     }
                  }
               }
            }
         });
      }

      // separator and action buttons
      grp.redraw();
      // The separator and the action row sit below the scrolled area and keep their natural
      // height.
      new Label(shell, SWT.SEPARATOR | SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));

      final Composite grpAction = new Composite(shell, SWT.NONE);
      grpAction.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false));
      grpGl = new GridLayout(2, false);
      grpGl.marginWidth = 0;
      grpGl.marginTop = 0;
      grpGl.marginRight = 0;
      grpGl.marginLeft = 0;
      grpGl.marginHeight = 0;
      grpGl.marginBottom = 0;
      grpAction.setLayout(grpGl);

      // Apply rebuilds the link from the strip: the old pairs on mapLink and on any mirrored
      // remote link are cleared, the current types are recorded, and every complete button is
      // written back.
      Button bt = new Button(grpAction, SWT.PUSH);
      bt.setText(al.bundle.getString("global.buttonApply"));
      bt.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
      bt.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            // try to get remote connection
            DevicesLogicTree.MapLink remoteMapLink = null;
            // The mirrored remote link is looked up again, in the same way as at open.
            if (mapLink.getStart() instanceof DevicesLogicTree.OffMapConnection)
               remoteMapLink = ((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapParentTreeNode()
                     .checkLinkPresence(((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapConnection(), ((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapParentTreeNode()
                           .getOffMapLinkedDevice(((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapConnection()));
            else if (mapLink.getEnd() instanceof DevicesLogicTree.OffMapConnection)
               remoteMapLink = ((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapParentTreeNode()
                     .checkLinkPresence(((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapParentTreeNode()
                           .getOffMapLinkedDevice(((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapConnection()), ((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapConnection());

            // Types are recorded and pairs cleared first, so afterwards the link holds exactly the
            // pairs visible in the strip.
            mapLink.setStartType(mapElement1DeviceObject.getDeviceType());
            mapLink.setEndType(mapElement2DeviceObject.getDeviceType());
            mapLink.clearPortConnections();
            if (remoteMapLink != null)
            {
               remoteMapLink.setStartType(mapElement1DeviceObject.getDeviceType());
               remoteMapLink.setEndType(mapElement2DeviceObject.getDeviceType());
               remoteMapLink.clearPortConnections();
            }

            // Buttons with only one end set are dropped.
            for (Control tmp : linkComposite[0].getChildren())
            {
               // add all links to current link
               if (tmp.getData("P1") != null && tmp.getData("P2") != null && tmp.getData("P1Image") != null && tmp.getData("P2Image") != null && tmp.getData("P1Device") != null && tmp.getData("P2Device") != null)
               {
                  // Different device tags mean a cross-device pair, which by construction has P1
                  // on device 1, so P1 is written as the start.
                  if (!((String) (tmp.getData("P1Device"))).equals((String) (tmp.getData("P2Device"))))
                  {
                     mapLink.addNewPortConnection((Integer[]) tmp.getData("P1"), (String) tmp.getData("P1Image"), (Integer[]) tmp.getData("P2"), (String) tmp.getData("P2Image"));

                     // The mirrored link receives identical pairs in the same orientation.
                     if (remoteMapLink != null)
                        remoteMapLink.addNewPortConnection((Integer[]) tmp.getData("P1"), (String) tmp.getData("P1Image"), (Integer[]) tmp.getData("P2"), (String) tmp.getData("P2Image"));
                  }
                  else
                  {
                     // Equal tags give a same-device pair filed under that device number; any tag
                     // other than "1" or "2" would pass -1.
                     int chassisNo = -1;
                     if (((String) tmp.getData("P1Device")).equals("1"))
                        chassisNo = 1;
                     else if (((String) tmp.getData("P1Device")).equals("2"))
                        chassisNo = 2;

                     mapLink.addNewInsideChassisPortConnection(chassisNo, (Integer[]) tmp.getData("P1"), (String) tmp.getData("P1Image"), (Integer[]) tmp.getData("P2"), (String) tmp.getData("P2Image"));

                     if (remoteMapLink != null)
                        remoteMapLink.addNewInsideChassisPortConnection(chassisNo, (Integer[]) tmp.getData("P1"), (String) tmp.getData("P1Image"), (Integer[]) tmp.getData("P2"), (String) tmp.getData("P2Image"));
                  }
               }
            }

            // Refreshes how both map nodes are drawn now that their pairs may have changed.
            mapElement1TreeNode.updateMapCompositeColor(true);
            mapElement2TreeNode.updateMapCompositeColor(true);

            // close dialog
            shell.close();
         }
      });

      // Cancel discards unapplied strip changes; a reset done at open because of a type change
      // remains.
      bt = new Button(grpAction, SWT.PUSH);
      bt.setText(al.bundle.getString("global.buttonCancel"));
      bt.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
      bt.addSelectionListener(new SelectionAdapter()
      {
         @Override
         public void widgetSelected(SelectionEvent e)
         {
            // close dialog
            shell.close();
         }
      });

      // Once a second, after a 100 ms delay, checks the link status of every complete pair; a pair
      // blinks when either end reports false.
      final Timer linkCheckTimer = new Timer();
      final TimerTask linkCheckTimerTask = new TimerTask()
      {
         @Override
         public void run()
         {
            // The task runs on the timer thread, so all widget access is handed to the display
            // thread with syncExec.
            if (elementsComposite != null && !elementsComposite.isDisposed())
               elementsComposite.getDisplay().syncExec(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     // The strip may already be gone if the shell closed after the check above.
                     if (linkComposite[0] == null || linkComposite[0].isDisposed())
                        return;

                     Control[] linkButtons = linkComposite[0].getChildren();
                     for (int i = 0; i < linkButtons.length; i++)
                     {
                        Control linkButton = linkButtons[i];

                        if (linkButton == null || linkButton.isDisposed())
                           continue;

                        if (!(linkButton instanceof Button))
                           continue;

                        // Half-made pairs are not checked.
                        if (linkButton.getData("P1") == null || linkButton.getData("P2") == null)
                           continue;

                        boolean startPort = false;
                        // Each end is queried on the device its tag names: P1 on device 1 unless
                        // tagged "2", P2 on device 2 unless tagged "1".
                        if (mapElement1DeviceObject != null && linkButton.getData("P1") instanceof Integer[] && (((Integer[]) (linkButton.getData("P1"))).length == 2 || ((Integer[]) (linkButton.getData("P1"))).length == 4))
                        {
                           DeviceObject devObject = (linkButton.getData("P1Device") != null && linkButton.getData("P1Device").equals("2") ? mapElement2DeviceObject : mapElement1DeviceObject);
                           // Four-element arrays supply the stack node and rack unit ids; the
                           // two-element form uses -1 for both.
                           int stackNodeId = (((Integer[]) (linkButton.getData("P1"))).length == 4 ? ((Integer[]) (linkButton.getData("P1")))[2] : -1);
                           int stackUnitId = (((Integer[]) (linkButton.getData("P1"))).length == 4 ? ((Integer[]) (linkButton.getData("P1")))[3] : -1);

                           startPort = devObject.checkDeviceLinkStatus(stackNodeId, stackUnitId, ((Integer[]) (linkButton.getData("P1")))[0], ((Integer[]) (linkButton.getData("P1")))[1]);
                        }

                        boolean endPort = false;
                        if (mapElement2DeviceObject != null && linkButton.getData("P2") instanceof Integer[] && (((Integer[]) (linkButton.getData("P2"))).length == 2 || ((Integer[]) (linkButton.getData("P2"))).length == 4))
                        {
                           DeviceObject devObject = (linkButton.getData("P2Device") != null && linkButton.getData("P2Device").equals("1") ? mapElement1DeviceObject : mapElement2DeviceObject);
                           int stackNodeId = (((Integer[]) (linkButton.getData("P2"))).length == 4 ? ((Integer[]) (linkButton.getData("P2")))[2] : -1);
                           int stackUnitId = (((Integer[]) (linkButton.getData("P2"))).length == 4 ? ((Integer[]) (linkButton.getData("P2")))[3] : -1);

                           endPort = devObject.checkDeviceLinkStatus(stackNodeId, stackUnitId, ((Integer[]) (linkButton.getData("P2")))[0], ((Integer[]) (linkButton.getData("P2")))[1]);
                        }

                        // Only the flag is set here; the blink timer makes the visible change.
                        if (startPort && endPort)
                           linkButton.setData("blink", 0);
                        else
                           linkButton.setData("blink", 1);
                     }
                  }
               });
         }
      };

      // Every 500 ms toggles blinking buttons between red and black, so one full blink takes one
      // second.
      final Timer timer = new Timer();
      final TimerTask timerTask = new TimerTask()
      {
         @Override
         public void run()
         {
            if (elementsComposite != null && !elementsComposite.isDisposed())
               elementsComposite.getDisplay().syncExec(new Runnable()
               {
                  @Override
                  public void run()
                  {
                     if (linkComposite[0] == null || linkComposite[0].isDisposed())
                        return;

                     for (Control linkButton : linkComposite[0].getChildren())
                     {
                        if (linkButton != null && !linkButton.isDisposed() && linkButton instanceof Button)
                        {
                           // Only buttons flagged by the status timer blink; flag 1 means at least
                           // one end's checkDeviceLinkStatus returned false.
                           if (linkButton.getData("blink") != null && (Integer) (linkButton.getData("blink")) == 1)
                           {
                              // On the first tick of a blink the real color is stashed in colorT
                              // and red is set, which the next check immediately turns to black,
                              // so the first visible phase is black with the dark icon.
                              if (linkButton.getData("colorT") == null)
                              {
                                 linkButton.setData("colorT", linkButton.getData("color"));
                                 linkButton.setData("color", SWT.COLOR_RED);
                              }

                              // The line color and the button icon alternate together.
                              if ((Integer) (linkButton.getData("color")) == SWT.COLOR_BLACK)
                              {
                                 linkButton.setData("color", SWT.COLOR_RED);
                                 ((Button) linkButton).setImage(cancelImage[0]);
                              }
                              else
                              {
                                 linkButton.setData("color", SWT.COLOR_BLACK);
                                 ((Button) linkButton).setImage(cancelImage[1]);
                              }

                              // Both overlays are redrawn on every toggle so the line colors
                              // follow the button.
                              if (deviceMapComposite1 != null && !deviceMapComposite1.isDisposed())
                                 deviceMapComposite1.redraw();

                              if (deviceMapComposite2 != null && !deviceComposite2.isDisposed())
                                 deviceMapComposite2.redraw();
                           }
                           else if (linkButton.getData("blink") != null && (Integer) (linkButton.getData("blink")) == 0 && linkButton.getData("colorT") != null)
                           {
                              ((Button) linkButton).setImage(cancelImage[0]);
                              // When the pair is healthy again, the stashed color and normal icon
                              // come back and colorT is cleared, so the next blink stashes afresh.
                              linkButton.setData("color", linkButton.getData("colorT"));
                              linkButton.setData("colorT", null);

                              if (deviceMapComposite1 != null && !deviceMapComposite1.isDisposed())
                                 deviceMapComposite1.redraw();

                              if (deviceMapComposite2 != null && !deviceComposite2.isDisposed())
                                 deviceMapComposite2.redraw();
                           }
                        }
                     }
                  }
               });
         }
      };

      // Packs to natural size, then caps the height at the primary monitor's client height minus
      // 50 pixels; the scrolled area absorbs the difference.
      shell.pack();
      if (shell.getSize().y > shell.getDisplay().getPrimaryMonitor().getClientArea().height - 50)
         shell.setSize(shell.getSize().x, shell.getDisplay().getPrimaryMonitor().getClientArea().height - 50);

      // Must follow pack, because the client width decides how the strip wraps.
      Rectangle r = scrolledComp.getClientArea();
      scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));

      // stop timers and dispose images
      shell.addDisposeListener(new DisposeListener()
      {
         @Override
         public void widgetDisposed(DisposeEvent e)
         {
            // Both tasks and both timers are cancelled when the shell goes away, since a
            // java.util.Timer thread keeps running until cancelled.
            linkCheckTimerTask.cancel();
            linkCheckTimer.cancel();
            timerTask.cancel();
            timer.cancel();

            // The picture images are freed by each picture composite's own dispose listener; only
            // the two remove icons belong to the dialog.
            for (Image img : cancelImage)
            {
               if (img != null)
                  img.dispose();
            }
         }
      });

      // open dialog
      shell.open();

      // Timers start only after the shell is open: the blink timer every 500 ms, the status check
      // every 1000 ms after 100 ms.
      timer.scheduleAtFixedRate(timerTask, 500, 500);
      linkCheckTimer.scheduleAtFixedRate(linkCheckTimerTask, 100, 1000);

      // Standard SWT event loop; this call returns only once the dialog closes.
      while (!shell.isDisposed())
      {
         if (!shell.getDisplay().readAndDispatch())
            shell.getDisplay().sleep();
      }
   }


	/**
	 * Builds one device's picture inside parentComposite and returns {picture, overlay}. The
	 * overlay is null when the device has none of the data sources checked below, in which case a
	 * message label is shown instead. Module composites get imageKey and moduleNo data, and at the
	 * end their bounds are collected into the modules and modulesNo maps stored on the picture.
	 * deviceMapTreeNode supplies the stack and rack ids for the unit-based branches.
	 */
	private Composite[] createDeviceVisualisation(Composite parentComposite, final DeviceObject device, DevicesLogicTree.TreeNode deviceMapTreeNode){
		// Images created here are registered by file name and freed when the picture composite is
		// disposed; putting the same name twice replaces the earlier entry in the map.
		final HashMap<String, Image> imageRegistry = new HashMap<String, Image>();
		
		
		//create main composite for modules or ports 
		
			GridData gridDataVis = new GridData();
			gridDataVis.grabExcessVerticalSpace = true;
			gridDataVis.grabExcessHorizontalSpace = true;
			gridDataVis.horizontalAlignment = GridData.CENTER;
			gridDataVis.verticalAlignment = GridData.CENTER;
			
			// Holds one child composite per module or fixed chassis part, placed with FormLayout
			// at fixed pixel positions, plus the overlay added last.
			final Composite deviceVisualisation = new Composite(parentComposite, SWT.NONE);
			
			// Frees every registered image when the picture goes away, which happens together with
			// the dialog shell that contains it.
			deviceVisualisation.addDisposeListener(new DisposeListener() {				
				@Override
				public void widgetDisposed(DisposeEvent arg0) {
					Object[] keySet = imageRegistry.keySet().toArray();
					for(int i=0 ; i < keySet.length; i++){
						if(imageRegistry.get(keySet[i])!= null)
							imageRegistry.get(keySet[i]).dispose();
					}
					imageRegistry.clear();
				}
			});
			
			
			
			// Stays null unless an overlay is built below.
			Composite transparentReturn = null;
			// With none of the checked data present, only a fixed-size message label is shown and
			// no overlay is made.
			if(device != null &&
			   (device.getDeviceHashMapDataSNMP() == null && 
				  device.getTeraMileDeviceData() == null && device.checkDeviceUdpDataFrame("M") == false && 
				  device.checkDeviceUdpDataFrame("C0") == false && device.checkDeviceUdpDataFrame("Y") == false)
					)
			{
				Label l =  new Label(deviceVisualisation, SWT.CENTER);
				l.setBounds(10, 10, 300, 20);
				l.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt1004"));
			}

			// Chooses a layout by device type. The first branches lay out chassis from module
			// images; the later ones hand the drawing to per-type visualisation classes.
			if(device != null && 
			   (device.getDeviceHashMapDataSNMP() != null || device.getTeraMileDeviceData() != null ||
			    device.checkDeviceUdpDataFrame("M") == true || device.checkDeviceUdpDataFrame("C0") == true || device.checkDeviceUdpDataFrame("Y") == true))
			{
				//14 or 28 slot chassis
				if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_14 || device.getDeviceType() == DeviceTypeAndStatus.SNMP_28){
					
					// Chassis with 14 slots per row: each slot is 60 pixels wide and each row 252
					// high, and modules are chained left to right by attaching each to the
					// previous composite.
					HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
					// The row count is the type code divided by 14.
					int rows = device.getDeviceType()/14;
					for(int i=1; i <= rows; i++){
						Composite beforeLast = null, last = null;
						// j runs over the slot numbers of row i (1 to 14, then 15 to 28) and is
						// advanced further when a module spans several slots.
						for(int j = 1+14*(i-1); j <= 14*i; j++){
					
							FormData moduleLayoutData = new FormData();
							
							// A module in slot j with that article number and "ower" in its
							// description is numbered as slot j - 1.
							int slotTemp = j;
							if(deviceData.get("artNo."+(j)) != null && deviceData.get("artNo."+(j)).equals("MS416440M")){
								if(deviceData.get("description."+(j)).indexOf("ower") != -1){
									slotTemp = j-1;
								}
								
							}
							// The module number stored on the composite is the 0-based slot,
							// slotNo - 1.
							final int slotNo = slotTemp;
							
							Composite module = new Composite(deviceVisualisation, SWT.NONE);
							Image moduleImage = null;
							String imageKey = null;
							if(deviceData != null){
								try{
									//get image for module
									imageKey = GuiLogicAndAdditionalWindows.getInstance().getModuleImage(deviceData.get("artNo."+(j)));
									// The tdm.jpg image is loaded whenever this image key comes
									// up, so the wide-module handling below can pass it to
									// addTdmModuleImage.
									if( imageKey.equals( "tdm_chassis.jpg" ) )
									{
										InputStream is = getClass().getResourceAsStream( "/images/modular_system/" + "tdm.jpg" );
										if(is != null){
											moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);										
											imageRegistry.put("tdm.jpg", moduleImage );
											is.close();
										}
									}
		
									// An unknown module followed by that article number with
									// "ower" in its description is attached after beforeLast
									// instead of last, so it takes the previous slot's place.
									if(imageKey.equals("unknown.jpg") && 
									   deviceData.get("artNo."+(j+1)) != null && deviceData.get("artNo."+(j+1)).equals("MS416440M") && 
									   ( deviceData.get("description."+(j+1)).indexOf("ower") != -1 )
									  )
										last = beforeLast;
									
									InputStream is = getClass().getResourceAsStream("/images/modular_system/"+imageKey);
									if(is != null){
										moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);										
										imageRegistry.put(imageKey, moduleImage);
										is.close();
									}
								}catch(IOException e){
								}
							}
							
							// A module with an image takes the image's width and carries its image
							// key and module number; a slot without one is a 60-pixel placeholder
							// with no data, so it never becomes clickable.
							if(moduleImage != null){
								// Row i occupies y from (i - 1) * 252 to (i - 1) * 252 + 252: the
								// second row spans 252 to 504.
								moduleLayoutData.top = new FormAttachment( 0, (i-1)*252 );
								moduleLayoutData.bottom = new FormAttachment( 0,(i-1)*252 + 252 );
								if(last == null)
									moduleLayoutData.left = new FormAttachment(0 );
								else
									moduleLayoutData.left = new FormAttachment(last);
								moduleLayoutData.width = moduleImage.getImageData().width;
								module.setBackgroundImage(moduleImage);
								
								module.setData("imageKey", imageKey);
								module.setData("moduleNo", slotNo-1);
								
								// Widths are multiples of the 60-pixel slot: 120 skips one more
								// slot and 180 two more. A 120-wide module in slot 3 moves j to 4,
								// and the loop step makes the next composite slot 5.
								if(moduleImage.getImageData().width == 120){
									j=j+1;
								}
								else if(moduleImage.getImageData().width == 180)
									j=j+2;
								else if(moduleImage.getImageData().width == 360){									
									// A 360-wide module covers six slots. When its own slot holds
									// that article number with "ower" it was already shifted back
									// one slot, so it advances four more instead of five. The
									// digit appended to the image key records which
									// addTdmModuleImage variant was applied.
									if(deviceData.get("artNo."+(j)) != null && deviceData.get("artNo."+(j)).equals("MS416440M") &&
									   deviceData.get("description."+(j)).indexOf("ower") != -1
									  )
									{
										GuiLogicAndAdditionalWindows.getInstance().addTdmModuleImage( module, 2, imageRegistry.get("tdm.jpg"), device, deviceData, j);
										j=j+4;
										module.setData("imageKey", imageKey+"2");
									}
									else
									{
										if(deviceData.get("artNo."+(j+1)) != null && deviceData.get("artNo."+(j+1)).equals("MS416440M")){
											GuiLogicAndAdditionalWindows.getInstance().addTdmModuleImage( module, 3, imageRegistry.get("tdm.jpg"), device, deviceData, j);
											module.setData("imageKey", imageKey+"3");
										}
										else{
											GuiLogicAndAdditionalWindows.getInstance().addTdmModuleImage( module, 1, imageRegistry.get("tdm.jpg"), device, deviceData, j);
											module.setData("imageKey", imageKey+"1");
										}
										j=j+5;										
									}
								}
							  }
							else{
								// Placeholder for a slot without an image, chained like the
								// others.
								moduleLayoutData.top = new FormAttachment( 0, (i-1)*252 );
								moduleLayoutData.bottom = new FormAttachment( 0,(i-1)*252 + 252 );
								moduleLayoutData.left = new FormAttachment( 0 );
								if(last == null)
									moduleLayoutData.left = new FormAttachment(0 );
								else{
									moduleLayoutData.left = new FormAttachment(last);
								}
								moduleLayoutData.width = 60;
							  }
							// Every slot gets a composite, with or without an image, so the chain
							// of left attachments never breaks.
							module.setLayoutData(moduleLayoutData);
							
							// beforeLast and last follow the chain so the next composite attaches
							// to the right neighbour.
							beforeLast = last;
							last = module;
						}
					}					
					// The FormLayout is set after all children carry their FormData, then applied
					// at once.
					deviceVisualisation.setLayout( deviceLayout );
					deviceVisualisation.layout();
				}
				else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_2){
										
					// Two-slot chassis: slot 2 is drawn on top and slot 1 below, each image
					// rotated left into a 60-pixel band with a 15-pixel gap. The 60-pixel height
					// is what the click and paint code recognise as a left-rotated module.
					HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
					int reverseCount = 2;
					for(int i=1; i <=2; i++){

						FormData moduleLayoutData = new FormData();

						final int slotNo = reverseCount;											

						Composite module = new Composite(deviceVisualisation, SWT.NONE);
						Image moduleImage = null;															
						String imageKey = null;
						if(deviceData != null){
							try{			
								//get image for module
								imageKey = GuiLogicAndAdditionalWindows.getInstance().getModuleImage(deviceData.get("artNo."+(slotNo)));
								// A missing image key falls back to the empty-slot image.
								if(imageKey == null)							
									imageKey = "empty.jpg";
								
								InputStream is = getClass().getResourceAsStream("/images/modular_system/"+imageKey);
								if(is != null){
									Image temp = new Image(GuiDisplay.getDisplayInstance(), is);
									
									ImageData sourceData = temp.getImageData();
									// The unrotated image is only needed to produce the rotated
									// copy and is disposed at once; the rotated copy is registered
									// for disposal.
									ImageData rotatedImageData = GuiLogicAndAdditionalWindows.getInstance().rotate(sourceData, SWT.LEFT);
									
									moduleImage = new Image(GuiDisplay.getDisplayInstance(), rotatedImageData);
									
									temp.dispose();

									imageRegistry.put(imageKey, moduleImage);
									is.close();
								}
							}catch(IOException e){
							}
						}
						
						if(moduleImage != null){
							// Band tops are 0 and 75 pixels.
							moduleLayoutData.top = new FormAttachment( 0, (i-1)*60 + (i-1)*15);
							moduleLayoutData.bottom = new FormAttachment(0, (i-1)*60 + 60 + (i-1)*15);
							moduleLayoutData.left = new FormAttachment( 0 );
							moduleLayoutData.width = moduleImage.getImageData().width;
							module.setBackgroundImage(moduleImage);
							
							module.setData("imageKey", imageKey);
							module.setData("moduleNo", slotNo-1);
							
						}
						else{
							// Without an image, a 252-pixel-wide placeholder with no data.
							moduleLayoutData.top = new FormAttachment( 0, (i-1)*60 );
							moduleLayoutData.bottom = new FormAttachment( 0,  (i-1)*60 + 60);
							moduleLayoutData.left = new FormAttachment( 0 );
							moduleLayoutData.left = new FormAttachment( 0 );
							moduleLayoutData.width = 252;
						  }
						module.setLayoutData(moduleLayoutData);
						
						reverseCount--;
					}					
					deviceVisualisation.setLayout( deviceLayout );
					deviceVisualisation.layout();
				}
				else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_3){
										

					
					// Three-slot chassis: rotated modules side by side at x = 0, 252 and 504, with
					// the height taken from the rotated image.
					HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					deviceLayout.marginBottom = 0;
					deviceLayout.marginTop = 0;

					for(int i=1; i <=3; i++){

						FormData moduleLayoutData = new FormData();
						
						final int slotNo = i;											

						Composite module = new Composite(deviceVisualisation, SWT.NONE);
						Image moduleImage = null;															
						String imageKey = null;
						if(deviceData != null){
							try{			
								//get image for module
								imageKey = GuiLogicAndAdditionalWindows.getInstance().getModuleImage(deviceData.get("artNo."+(slotNo)));
								if(imageKey == null)							
									imageKey = "empty.jpg";
								
								InputStream is = getClass().getResourceAsStream("/images/modular_system/"+imageKey);
								if(is != null){
									Image temp = new Image(GuiDisplay.getDisplayInstance(), is);
									
									ImageData sourceData = temp.getImageData();
									ImageData rotatedImageData = GuiLogicAndAdditionalWindows.getInstance().rotate(sourceData, SWT.LEFT);
									
									moduleImage = new Image(GuiDisplay.getDisplayInstance(), rotatedImageData);
									
									temp.dispose();

									imageRegistry.put(imageKey, moduleImage);
									is.close();
								}
							}catch(IOException e){
							}
						}
						
						if(moduleImage != null){
							moduleLayoutData.top = new FormAttachment( 0, 0 );
							moduleLayoutData.bottom = new FormAttachment( 0, moduleImage.getImageData().height );
							moduleLayoutData.left = new FormAttachment( 0, (i-1)*252 );
							moduleLayoutData.width = moduleImage.getImageData().width;
							module.setBackgroundImage(moduleImage);
							
							module.setData("imageKey", imageKey);
							// Slot i becomes module i - 1, so modules are numbered 0 to 2 from
							// left to right.
							module.setData("moduleNo", slotNo-1);
							
						}
						else{
							moduleLayoutData.top = new FormAttachment( 0, 0 );
							moduleLayoutData.bottom = new FormAttachment( 0, 60 );
							moduleLayoutData.left = new FormAttachment( 0, (i-1)*252 );
							moduleLayoutData.width = 252;
						  }
						module.setLayoutData(moduleLayoutData);
						
					}					
					deviceVisualisation.setLayout( deviceLayout );
					deviceVisualisation.layout();
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL){
					
					// Small 10G chassis: fixed power, fan, dust and power parts along the edges, a
					// management module in the top band, and slots 2 to 6 in three 38-pixel bands.
					HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
		
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
					// Builds modulesMap from slot number to {article number, entry} by scanning
					// the SNMP keys.
					Object[] keySet = deviceData.keySet().toArray();
					HashMap<String, String[]> modulesMap = new HashMap<String, String[]>();
					//fill modulesMap with the modules found in the device data
					for(int i=0 ; i < keySet.length; i++){
						// For every key with the first-column prefix, its value is used as the row
						// suffix for the matching entries of the .2, .3 and .1 columns. A row is
						// used only if all three exist; .3 gives the article number, as the inline
						// comment notes, and .2 the slot.
						if(keySet[i].toString().startsWith(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1.")){
							if(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i]))!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.3."+deviceData.get(keySet[i]))!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1."+deviceData.get(keySet[i])) != null){
								
								final String[] moduleData = new String[2];
								moduleData[0]=deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.3."+deviceData.get(keySet[i]));//Art. no 
								moduleData[1]=deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1."+deviceData.get(keySet[i]));
								
								if(moduleData[0].equals("PM-AC") || moduleData[0].equals("pmpassive") || moduleData[0].equals("msXTPAC") || moduleData[0].equals("MS430516M")){
									try{
										// For the listed article numbers the slot is remapped: 6
										// becomes 5, 4 becomes 3 and 5 becomes 2, others stay; a
										// non-numeric slot is stored as its raw text.
										int slot = Integer.parseInt(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])));
										if(slot == 6 || slot == 4)
											slot--;
										else if (slot ==5)
											slot=2;
										modulesMap.put(slot+"", moduleData);
									}catch(NumberFormatException e){
										modulesMap.put(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])), moduleData);
									}
								}
								else
									modulesMap.put(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])), moduleData);
							}
						}
					}
						
				
					// Fixed parts carry imageKey "" and moduleNo -1, so they join the module maps
					// but have no port table and ignore clicks.
					Image moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "power.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}					
						
					// Fixed parts occupy x 0 to 35, 35 to 115, 715 to 740 and 740 to 775, each at
					// the full 114-pixel height.
					FormData moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 114);
					moduleLayoutData.left = new FormAttachment(0 );
					moduleLayoutData.right = new FormAttachment(0 , 35);

					Composite module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "empty_fan.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 114);
					moduleLayoutData.left = new FormAttachment(0, 35 );
					moduleLayoutData.right = new FormAttachment(0 , 115);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "empty_dust.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 114);
					moduleLayoutData.left = new FormAttachment(0, 715 );
					moduleLayoutData.right = new FormAttachment(0 , 740);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){						
						try{												
							String imageKey = "power.jpg";
																		
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 114);
					moduleLayoutData.left = new FormAttachment(0, 740 );
					moduleLayoutData.right = new FormAttachment(0 , 775);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "mgnt.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					// The management module fills the top band from x 115 to 415 and is module 0.
					moduleLayoutData.bottom = new FormAttachment( 0, 38);
					moduleLayoutData.left = new FormAttachment(0, 115 );
					moduleLayoutData.right = new FormAttachment(0 , 415);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey", "mgnt.jpg");
						module.setData("moduleNo", 0);
					}
					module.setLayoutData(moduleLayoutData);
					
					// Slots whose module is 76 pixels high, two bands, and which therefore cover
					// the slot below.
					ArrayList<Integer> doubleModules = new ArrayList<Integer>();
					
					// Slot positions: 2 at (415, 0), 3 at (115, 38), 4 at (115, 76), 5 at (415,
					// 38), 6 at (415, 76), each 300 wide. Slot i is module i - 1, so slot 2 is
					// module 1.
					for(int i=2; i<=6; i++){
						final int slotNo = i;
						
						// Empty slots show empty10g.jpg; otherwise the image comes from the
						// module's article number.
						String imageKey = "empty10g.jpg";
						if(modulesMap.containsKey(i+""))
							imageKey = Modular10GSystemVisualisation.getModule10GImage(modulesMap.get(i+"")[0]);
													
						moduleImage = null;
						if(deviceData != null){
							try{												
								InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
								if(is != null){
									// An unreadable image leaves moduleImage null, giving a
									// 38-pixel band without data.
									try{
										moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
										imageRegistry.put(imageKey, moduleImage);
										is.close();
									}catch(SWTException e){
										//image data could not be read
									}
								}
							}catch(IOException e){
								
							}
						}

						int top = 0;
						if(i == 2)
							top = 0;
						if(i == 3 || i == 5)
							top = 38;
						if(i == 4 || i == 6)
							top = 76;
						
						int left = 0; 
						if(i==2 || i==5 || i==6)
							left = 415;
						if(i==3 || i==4)
							left = 115;
												
						moduleLayoutData = new FormData();						
						moduleLayoutData.top = new FormAttachment( 0, top);
						// Height follows the image, 38 without one.
						moduleLayoutData.bottom = new FormAttachment( 0, top+(moduleImage != null ? moduleImage.getImageData().height : 38));
						moduleLayoutData.left = new FormAttachment(0, left);
						moduleLayoutData.right = new FormAttachment(0 , left+300);
					
						// Only slots 2, 3 and 5 have a slot below them.
						if((i==2 || i==3 || i==5) && moduleImage != null && moduleImage.getImageData().height==76){
							doubleModules.add(i);
						}
						
						module = new Composite(deviceVisualisation, SWT.NONE);
						if(moduleImage!=null){
							module.setBackgroundImage(moduleImage);
							
							module.setData("imageKey",  imageKey);
							module.setData("moduleNo", slotNo-1);
						}
					
						module.setLayoutData(moduleLayoutData);
						
						//slot is covered by the double height module above it
						if((i == 5 && doubleModules.contains(2)) ||
						   (i == 4 && doubleModules.contains(3)) ||
						   (i == 6 && doubleModules.contains(5)))
						{
							// A slot under a double-height module is removed again, together with
							// its image, so it neither covers the module above nor appears in the
							// maps.
							module.dispose();
							if(moduleImage != null)
								moduleImage.dispose();
						}						
					}
					deviceVisualisation.setLayout( deviceLayout );
					deviceVisualisation.layout();
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.GIGA10_SMALL_8SLOT){
					
					// Eight-slot 10G chassis: fixed parts on the edges at 152-pixel height, an
					// empty band and the management band along the bottom, and slots 1 to 6 in two
					// columns of three bands.
					HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
					Object[] keySet = deviceData.keySet().toArray();
					HashMap<String, String[]> modulesMap = new HashMap<String, String[]>();
					//fill modulesMap with the modules found in the device data
					for(int i=0 ; i < keySet.length; i++){
						if(keySet[i].toString().startsWith(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1.")){
							if(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i]))!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.3."+deviceData.get(keySet[i]))!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1."+deviceData.get(keySet[i])) != null){
								
								final String[] moduleData = new String[2];
								moduleData[0]=deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.3."+deviceData.get(keySet[i]));//Art. no 
								moduleData[1]=deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1."+deviceData.get(keySet[i]));
								
								// Unlike the small chassis, slots are used as reported, with no
								// remapping.
								modulesMap.put(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])), moduleData);
							}
						}
					}
						
				
					Image moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "power_8slot.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}					
						
					FormData moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 152);
					moduleLayoutData.left = new FormAttachment(0 );
					moduleLayoutData.right = new FormAttachment(0 , 35);

					Composite module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "empty_fan_8slot.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 152);
					moduleLayoutData.left = new FormAttachment(0, 635 );
					moduleLayoutData.right = new FormAttachment(0 , 715);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "empty_dust_8slot.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 152);
					moduleLayoutData.left = new FormAttachment(0, 715 );
					moduleLayoutData.right = new FormAttachment(0 , 740);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){						
						try{												
							String imageKey = "power_8slot.jpg";
																		
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, 152);
					moduleLayoutData.left = new FormAttachment(0, 740 );
					moduleLayoutData.right = new FormAttachment(0 , 775);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					
					moduleImage = null;
					if(deviceData != null){
						
						try{			
							String imageKey = "empty10g.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					// The bottom band at x 35 to 335 always shows the empty image and is not
					// clickable.
					moduleLayoutData.top = new FormAttachment( 0, 114);
					moduleLayoutData.bottom = new FormAttachment( 0, 152);
					moduleLayoutData.left = new FormAttachment(0, 35 );
					moduleLayoutData.right = new FormAttachment(0 , 335);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					moduleImage = null;
					// The management image changes when the agent entry contains the literal
					// msXTPagent4; either way the management module is module 0.
					String imageKey = "mgnt.jpg";
					if(deviceData != null){
						
						try{			
							if(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.6.1.0")!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.6.1.0").indexOf("msXTPagent4") != -1)
								imageKey = "mgnt4.jpg";
							
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}										
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 114);
					moduleLayoutData.bottom = new FormAttachment( 0, 152);
					moduleLayoutData.left = new FormAttachment(0, 335 );
					moduleLayoutData.right = new FormAttachment(0 , 635);
					
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey", imageKey);
						module.setData("moduleNo", 0);
					}
					module.setLayoutData(moduleLayoutData);
					
					// The composite created in the previous iteration, which a double-height
					// module removes.
					Composite lastModule = null;
					for(int i=1; i<=6; i++){
						final int slotNo = i;
						
						imageKey = "empty10g.jpg";
						if(modulesMap.containsKey(i+""))
							imageKey = Modular10GSystemVisualisation.getModule10GImage(modulesMap.get(i+"")[0]);
													
						moduleImage = null;
						if(deviceData != null){
							try{												
								InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
								if(is != null){
									try{
										moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
										imageRegistry.put(imageKey, moduleImage);
										is.close();
									}catch(SWTException e){
										//image data could not be read
									}
								}
							}catch(IOException e){
								
							}
						}

						// Slot rows: 3 and 6 at top 0, 2 and 5 at 38, 1 and 4 at 76; slots 1 to 3
						// sit at x 335 and 4 to 6 at x 35.
						int top = 0;
						if(i == 3 || i == 6)
							top = 0;
						if(i == 2 || i == 5)
							top = 38;
						if(i == 1 || i == 4)
							top = 76;
						
						int left = 0; 
						if(i==1 || i==2 || i==3)
							left = 335;
						if(i==4 || i==5 || i==6)
							left = 35;
						
						// The crypto module starts one band higher and spans the next slot, which
						// is skipped: in slot 1 it is placed at top 38 and slot 2 is never drawn.
						// Any other 76-pixel-high module removes the composite from the previous
						// iteration instead.
						if(imageKey.equals("msxtpcrypto.jpg"))
							top = top -38;
						else if(moduleImage != null && moduleImage.getImageData().height == 76 && lastModule != null){
							lastModule.dispose();
							lastModule = null;
						}
						
												
						moduleLayoutData = new FormData();						
						moduleLayoutData.top = new FormAttachment( 0, top);
						moduleLayoutData.bottom = new FormAttachment( 0, top+(moduleImage != null ? moduleImage.getImageData().height : 38));
						moduleLayoutData.left = new FormAttachment(0, left);
						moduleLayoutData.right = new FormAttachment(0 , left+300);
							
						module = new Composite(deviceVisualisation, SWT.NONE);
						if(moduleImage!=null){
							module.setBackgroundImage(moduleImage);
							
							module.setData("imageKey",  imageKey);
							// Module numbers here equal the slot number, so they start at 1 and do
							// not clash with the management module's 0.
							module.setData("moduleNo", slotNo);
						}
						// Each new slot is raised to the top of the z-order.
						module.moveAbove(null);
						module.setLayoutData(moduleLayoutData);
						
						// Together with the loop step this skips the slot the crypto module
						// covers.
						if(imageKey.equals("msxtpcrypto.jpg"))
							i=i+1;
						
						lastModule = module;
					}
					deviceVisualisation.setLayout( deviceLayout );
					deviceVisualisation.layout();
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.GIGA100_1HU){
										
					// 100G 1HU unit: one image as module 0, with status dots painted over it.
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
						
					String imageKey = "1hu_100g.png";
					
					Image moduleImage = null;
					try{
						if(!imageKey.equals("")){
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}
					}catch(IOException e){

					}
				
					FormData moduleLayoutData = new FormData();						
					if(moduleImage!=null){
						Composite module = new Composite(deviceVisualisation, SWT.NONE);
						module.setBackgroundImage(moduleImage);
						module.setData("imageKey",  imageKey);
						module.setData("moduleNo", 0);						
						moduleLayoutData.top = new FormAttachment(0, 0 );
						moduleLayoutData.bottom = new FormAttachment(0, moduleImage.getImageData().height);
						moduleLayoutData.left = new FormAttachment(0, 0);
						moduleLayoutData.width = moduleImage.getImageData().width;
						module.setBackgroundImage(moduleImage);
					
						module.setLayoutData(moduleLayoutData);
											
						// Paints indicator dots at fixed pixel positions from SNMP values on each
						// repaint of the module; colors are chosen by fixed keys in the SNMP map
						// compared with "1" or "2". Dots appear only when their key is present,
						// except the power-supply dots, which turn red when their presence key is
						// missing or not "1".
						module.addPaintListener(new PaintListener() {
					        @Override
							public void paintControl(PaintEvent e) {
					        	
					        	//fan alert
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.1.3.0") &&
					        			device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.1.3.0").equals("2")	){
					        		e.gc.setBackground(GuiApplicationMain.cPastelLightRed);
					            	e.gc.fillOval( 522, 16, 18, 18 );
					        	}
					        	
					        	//temperatur alert
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.1.2.0") &&
					        			device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.1.2.0").equals("2")	){
					        		e.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
					            	e.gc.fillOval( 562, 16, 18, 18 );
					        	}
					        	
					        	//voltage alert
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.1.1.0") &&
					        			device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.1.1.0").equals("2")	){
					        		e.gc.setBackground(deviceVisualisation.getDisplay().getSystemColor( SWT.COLOR_YELLOW ));
					            	e.gc.fillOval( 603, 16, 18, 18 );
					        	}
					        	
					        	//ps alert
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.11.0") &&
					        			device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.11.0").equals("1")){
					        		if(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.15.0")){
						        		e.gc.setBackground(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.15.0").equals("2") ? 
						        						   GuiApplicationMain.cPastelLightRed : GuiApplicationMain.cPastelLightGreen );
						            	e.gc.fillOval( 656, 15, 6, 6);
					        		}
					        	}
					        	else{
					        		e.gc.setBackground(GuiApplicationMain.cPastelLightRed);
					            	e.gc.fillOval( 656, 15, 6, 6);
					        	}
					        	
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.12.0") &&
					        			device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.12.0").equals("1")	){
					        		if(device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.0.16.0")){
						        		e.gc.setBackground(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.0.16.0").equals("2") ?
						        						   GuiApplicationMain.cPastelLightRed : GuiApplicationMain.cPastelLightGreen );
						            	e.gc.fillOval( 656, 26, 6, 6);
					        		}
					        	}
					        	else{
					        		e.gc.setBackground(GuiApplicationMain.cPastelLightRed);
					            	e.gc.fillOval( 656, 26, 6, 6);
					        	}
					        	
					        	//multicast alert
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey(".1.3.6.1.4.1.20044.7.2.1.20.16.0")){
					        		e.gc.setBackground(device.getDeviceHashMapDataSNMP().get(".1.3.6.1.4.1.20044.7.2.1.20.16.0").equals("2") ? 
					        						   GuiApplicationMain.cPastelLightRed : GuiApplicationMain.cPastelLightGreen );
					            	e.gc.fillOval( 673, 15, 6, 6);
					        	}
					        	
					        	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey("slot1_.1.3.6.1.4.1.20044.54.2.1.3.0.2.0")){
					        		e.gc.setBackground(device.getDeviceHashMapDataSNMP().get("slot1_.1.3.6.1.4.1.20044.54.2.1.3.0.2.0").equals("2") ? 
					        						   GuiApplicationMain.cPastelLightRed : GuiApplicationMain.cPastelLightGreen );
					            	e.gc.fillOval( 673, 26, 6, 6);
					        	}
					        	
					        	//ptp
					        	e.gc.setBackground(GuiApplicationMain.cPastelLightGreen);
				            	// The dots under the ptp and serial comments are always green.
				            	e.gc.fillOval( 717, 15, 6, 6);
				            	e.gc.fillOval( 717, 26, 6, 6);
				            	
				            	//serial
				            	e.gc.setBackground(GuiApplicationMain.cPastelLightGreen);
				            	e.gc.fillOval( 234, 15, 6, 6);
				            	e.gc.fillOval( 234, 26, 6, 6);

				            	//pic
				            	if(device.getDeviceHashMapDataSNMP() != null &&
					        			device.getDeviceHashMapDataSNMP().containsKey("slot1_.1.3.6.1.4.1.20044.54.2.3.3.24.1.7.0") &&
					        			device.getDeviceHashMapDataSNMP().get("slot1_.1.3.6.1.4.1.20044.54.2.3.3.24.1.7.0").equals("1")	){					
					        		if(device.getDeviceHashMapDataSNMP() != null &&
						        			device.getDeviceHashMapDataSNMP().containsKey("slot1_.1.3.6.1.4.1.20044.54.2.3.2.152.1.2.0")){
					        			e.gc.setBackground(device.getDeviceHashMapDataSNMP().get("slot1_.1.3.6.1.4.1.20044.54.2.3.2.152.1.2.0").equals("2") ? 
		        						   GuiApplicationMain.cPastelLightRed : GuiApplicationMain.cPastelLightGreen );
					        			e.gc.fillOval( 448, 15, 6, 6);
					        		}
					        		
					        		if(device.getDeviceHashMapDataSNMP() != null &&
						        			device.getDeviceHashMapDataSNMP().containsKey("slot1_.1.3.6.1.4.1.20044.54.2.3.3.24.1.13.0")){
					        			e.gc.setBackground(device.getDeviceHashMapDataSNMP().get("slot1_.1.3.6.1.4.1.20044.54.2.3.3.24.1.13.0").equals("2") ? 
		        						   GuiApplicationMain.cPastelLightRed : GuiApplicationMain.cPastelLightGreen );
					        			e.gc.fillOval( 448, 26, 6, 6);
					        		}
					        	}
					           	            
					      }
				    });
					}
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}
				else if(device.getDeviceType() != -1 && ( device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_6HU ||  device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ) )
				{
					// 6HU and 7HU 10G chassis: a top band, a rotated management module at the
					// left, up to 20 vertical slots 38 pixels wide and 300 high, and a bottom
					// band. The 7HU variant moves everything below the top band down by 100 pixels
					// and uses a taller top image.
					HashMap<String, String> deviceData = device.getDeviceHashMapDataSNMP();
					
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
					Object[] keySet = deviceData.keySet().toArray();
					HashMap<String, String[]> modulesMap = new HashMap<String, String[]>();
					//fill modulesMap with the modules found in the device data
					for(int i=0 ; i < keySet.length; i++){
						if(keySet[i].toString().startsWith(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1.")){
							if(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i]))!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.3."+deviceData.get(keySet[i]))!= null &&
							   deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1."+deviceData.get(keySet[i])) != null){
								
								final String[] moduleData = new String[2];
								moduleData[0]=deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.3."+deviceData.get(keySet[i]));//Art. no 
								moduleData[1]=deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.1."+deviceData.get(keySet[i]));
								
								// Here the slot of the listed article numbers is only parsed, not
								// remapped.
								if(moduleData[0].equals("PM-AC") || moduleData[0].equals("pmpassive") || moduleData[0].equals("MS430516M") || moduleData[0].equals("msXTPAC")){
									try{
										int slot = Integer.parseInt(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])));
										modulesMap.put(slot+"", moduleData);
									}catch(NumberFormatException e){
										modulesMap.put(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])), moduleData);
									}
								}
								else
									modulesMap.put(deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.1.2.1.1.2."+deviceData.get(keySet[i])), moduleData);
							}
						}
					}
										
					//chassis top image
					Image moduleImage = null;
					String imageKey = device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? "6chu_10g_top.jpg" : "6hu_10g_top.jpg";
					if(deviceData != null){
						try{															
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					FormData moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, 0);
					moduleLayoutData.bottom = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 135 : 35);
					moduleLayoutData.left = new FormAttachment(0, 0 );
					moduleLayoutData.right = new FormAttachment(0 , 798);
					
					Composite module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
						
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData);
					
					//bring mgnt module
					moduleImage = null;
					if(deviceData != null){				
						try{											
							String mgntImageKey = "mgnt.jpg";
							if( deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.6.1.0") != null && 
								deviceData.get(".1.3.6.1.4.1."+Modular10GSystemAdditionlActions.entOid+".7.6.1.0").indexOf("msXTPagent4") != -1)
							{
								mgntImageKey = "mgnt4.jpg";
							}
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+mgntImageKey);
							if(is != null){
								Image temp = new Image(GuiDisplay.getDisplayInstance(), is);
									
								ImageData sourceData = temp.getImageData();
								// Images in this branch are rotated right, so slots are 300 pixels
								// high, the height the click and paint code treat as a
								// right-rotated module.
								ImageData rotatedImageData = GuiLogicAndAdditionalWindows.getInstance().rotate(sourceData, SWT.RIGHT);
									
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), rotatedImageData);
									
								temp.dispose();
		
								imageRegistry.put(mgntImageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
											
					moduleLayoutData = new FormData();						
					moduleLayoutData.top = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 135 : 35);
					moduleLayoutData.bottom = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 435 : 335);
					moduleLayoutData.left = new FormAttachment(0, 0 );
					moduleLayoutData.right = new FormAttachment(0 , 38);
						
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
							
						module.setData("imageKey", "mgnt.jpg");
						// On the 6HU chassis the management module is number 0 and slots start at
						// 2; on the 7HU it is -1 and slot 1 becomes module 0.
						module.setData("moduleNo", device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? -1 : 0);
					}
					module.setLayoutData(moduleLayoutData);
											
					moduleImage = null;
					imageKey = "empty10g.jpg";
					if(deviceData != null){		
						try{												
							InputStream is = getClass().getResourceAsStream( "/images/giga_system/" + imageKey );
							if(is != null){
								Image temp = new Image(GuiDisplay.getDisplayInstance(), is);
							
								ImageData sourceData = temp.getImageData();
								ImageData rotatedImageData = GuiLogicAndAdditionalWindows.getInstance().rotate(sourceData, SWT.RIGHT);
							
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), rotatedImageData);
							
								temp.dispose();

								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
											
					Composite lastModule = null;
					// The 7HU starts at slot 1, the 6HU at slot 2.
					for(int i=(device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 1 : 2); i<=20; i++){
						final int slotNo = i;
							
						imageKey = "empty10g.jpg";
						if(modulesMap.containsKey(i+""))
							imageKey = Modular10GSystemVisualisation.getModule10GImage(modulesMap.get(i+"")[0]);
													
						moduleImage = null;
						if(deviceData != null){
							try{												
								InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
								if(is != null){
									try{
										Image temp = new Image(GuiDisplay.getDisplayInstance(), is);
											
										ImageData sourceData = temp.getImageData();
										ImageData rotatedImageData = GuiLogicAndAdditionalWindows.getInstance().rotate(sourceData, SWT.RIGHT);
											
										moduleImage = new Image(GuiDisplay.getDisplayInstance(), rotatedImageData);
											
										temp.dispose();

										imageRegistry.put(imageKey, moduleImage);
										is.close();
									}catch(SWTException e){
										//image data could not be read
									}
								}
							}catch(IOException e){
								
							}
						}

						// Each slot's right edge is (i + 1) * 38 and its left edge that minus the
						// image width, or minus 38 without an image: slot 5 spans 190 to 228.
						int right = (i+1)*38;
						int left = 0;
						if(moduleImage != null)
							left = right - moduleImage.getImageData().width;
						else
							left = right - 38;
						// The named double and triple modules span two or three slots: a double
						// module in slot 5 spans 190 to 266, and the loop then skips slot 6.
						if(imageKey.equals("d10g.jpg") || imageKey.equals("x10g.jpg")){
							right=(i+2)*38;
							left = right - 76;
						}
						else if(imageKey.equals("y10g.jpg") || imageKey.equals("y_1_10g.jpg")){
							right=(i+3)*38;
							left = right - 114;
						}
						else if(moduleImage != null && moduleImage.getImageData().width == 76 && lastModule != null){
							// Any other 76-wide module reaches left over the previous slot, whose
							// composite is removed.
							lastModule.dispose();
							lastModule = null;
						}
												
						moduleLayoutData = new FormData();						
						moduleLayoutData.top = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 135 : 35);
						moduleLayoutData.bottom = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 435 : 335);
						moduleLayoutData.left = new FormAttachment(0, left);
						moduleLayoutData.right = new FormAttachment(0 , right);						
						
						module = new Composite(deviceVisualisation, SWT.NONE);
						if(moduleImage!=null){
							module.setBackgroundImage(moduleImage);						
							module.setData("imageKey",  imageKey);
							module.setData("moduleNo", slotNo-1);
						}
						// Raised to the top, so the most recent slot is topmost where composites
						// overlap.
						module.moveAbove(null);
						module.setLayoutData(moduleLayoutData);
							
						lastModule = module;
		
							
						if(imageKey.equals("d10g.jpg") || imageKey.equals("x10g.jpg"))
							i=i+1;
						else if(imageKey.equals("y10g.jpg") || imageKey.equals("y_1_10g.jpg"))
							i=i+2;
					}
															
					//6hu chassis bottom image
					moduleImage = null;
					if(deviceData != null){				
						try{											
							imageKey = "6hu_10g_bottom.jpg";
							InputStream is = getClass().getResourceAsStream("/images/giga_system/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								imageRegistry.put(imageKey, moduleImage);
								is.close();
							}
						}catch(IOException e){										
						}
					}
										
					moduleLayoutData = new FormData();						
					// The bottom band spans the full 798-pixel width.
					moduleLayoutData.top = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 435 : 335);
					moduleLayoutData.bottom = new FormAttachment( 0, device.getDeviceType()==DeviceTypeAndStatus.GIGA10_BIG_7HU ? 470 : 370);
					moduleLayoutData.left = new FormAttachment(0, 0 );
					moduleLayoutData.right = new FormAttachment(0 , 798);
						
					module = new Composite(deviceVisualisation, SWT.NONE);
					if(moduleImage!=null){
						module.setBackgroundImage(moduleImage);
							
						module.setData("imageKey",  "");
						module.setData("moduleNo", -1);
					}
					module.setLayoutData(moduleLayoutData); 
						
										
					deviceVisualisation.setLayout( deviceLayout );
					deviceVisualisation.layout();
				}
				//converters, switches and other devices with their own visualisation
				else if(device.getDeviceType() != DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX && 
						device.getDeviceType() != DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX && 
						device.getDeviceType() != DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD && 
						device.getDeviceType() != DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX){

					// The remaining non-expert types are drawn by their own visualisation classes
					// into the picture composite; what those classes add, including any module
					// data, is up to them.
					if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW){
						ConverterVisualisation converterNewSnmpVisualisation = new ConverterVisualisation();
						converterNewSnmpVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW){
						ConverterVisualisation converterNewSnmpVisualisation = new ConverterVisualisation();
						converterNewSnmpVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW)){
						ConverterVisualisation converterNewSnmpVisualisation = new ConverterVisualisation();
						converterNewSnmpVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW)){
						ConverterVisualisation  converterNewSnmpVisualisation = new ConverterVisualisation();
						converterNewSnmpVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M){
						SwitchDeskVisualisation switchDeskVisualisation = new SwitchDeskVisualisation();
						switchDeskVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453490M){
						SwitchDeskMS453490MVisualisation switchDeskMS453490MVisualisation = new SwitchDeskMS453490MVisualisation();
						switchDeskMS453490MVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS400834M){
						MS400834M_Visualization ms400834M_Visualization = new MS400834M_Visualization();
						ms400834M_Visualization.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP){  
						SwitchVisualisation switchVisualisation = new SwitchVisualisation();
						switchVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML){
						G6SwitchVisualisation g6SwitchVisualisation = new G6SwitchVisualisation();
						g6SwitchVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7){
						G7SwitchVisualisation G7SwitchVisualisation = new G7SwitchVisualisation();
						G7SwitchVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s){
						G6sSwitchVisualisation G6sSwitchVisualisation = new G6sSwitchVisualisation();
						G6sSwitchVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX ||
													    		 device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M ||
													    		 device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||
													    		 device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M)){
						UTEPOSwitchVisualisation UTEPOSwitchVisualisation = new UTEPOSwitchVisualisation();
						UTEPOSwitchVisualisation.displayVisualisation( device, deviceVisualisation );
					}
					else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE){ 				
						// This type is drawn per rack unit and needs a node id and a rack unit id,
						// taken either from a single child node with a single child, or from a
						// stack unit's parent and the unit itself; otherwise nothing is drawn.
						if(device.checkDeviceUdpDataFrame("Y") && deviceMapTreeNode.getChildNodes() != null && deviceMapTreeNode.getChildNodes().size() == 1 &&
						   deviceMapTreeNode.getChildNodes().get( 0 ) != null && deviceMapTreeNode.getChildNodes().get( 0 ).getNodeId() != -1 &&
						   deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes() != null && deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().size() == 1 &&
						   deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().get( 0 ) != null && deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().get( 0 ).getRackUnitId() != -1)
						{
							TeraMileSystemVisualisation teraMileSystemVisualisation = new TeraMileSystemVisualisation();
							teraMileSystemVisualisation.displayVisualisation( device, deviceMapTreeNode.getChildNodes().get( 0 ).getNodeId(), deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().get( 0 ).getRackUnitId(), deviceVisualisation );
						}
						
						else if(deviceMapTreeNode.isStackUnitDevice() && deviceMapTreeNode.getParentTreeNode() != null && deviceMapTreeNode.getParentTreeNode().isStackNodeDevice()){
							TeraMileSystemVisualisation teraMileSystemVisualisation = new TeraMileSystemVisualisation();
							teraMileSystemVisualisation.displayVisualisation( device, deviceMapTreeNode.getParentTreeNode().getNodeId(), deviceMapTreeNode.getRackUnitId(), deviceVisualisation );
						}
					}
					else if(device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.SNMP_NON_SELVEVIO || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX)){
						NonSelvevioDeviceVisualization nonSelvevioDeviceVisualization = new NonSelvevioDeviceVisualization();
						nonSelvevioDeviceVisualization.displayVisualisation( device, deviceVisualisation );
					}
				}
				//expert switches
				else{

					// Expert switches: one image chosen by type, shown as module 0 and freed by
					// the module's own dispose listener rather than through the registry.
					final Image[] tabImg = new Image[1];
					FormLayout deviceLayout = new FormLayout();
					deviceLayout.marginHeight = 0;
					deviceLayout.marginWidth = 0;
					
					String imageKey = "";
					
					if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_6TX)
						imageKey = "x3.jpg";
					else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX || device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_8TX_OLD)
						imageKey = "x1.jpg";
					else if(device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_EXPERT_16TX)
						imageKey = "x2.jpg";
					
					Image moduleImage = null;
					try{
						if(!imageKey.equals("")){
							InputStream is = getClass().getResourceAsStream("/images/switches/"+imageKey);
							if(is != null){
								moduleImage = new Image(GuiDisplay.getDisplayInstance(), is);
								tabImg[0] = moduleImage;
								is.close();
							}
						}
					}catch(IOException e){

					}
													
					final FormData moduleLayoutData = new FormData();						
					Composite module = null;
					if(moduleImage!=null){
						module = new Composite(deviceVisualisation, SWT.NONE);
						
						module.addDisposeListener(new DisposeListener() {						
							@Override
							public void widgetDisposed(DisposeEvent arg0) {
								tabImg[0].dispose();
							}
						});
											
						moduleLayoutData.top = new FormAttachment(0, 0 );
						moduleLayoutData.bottom = new FormAttachment(0, moduleImage.getImageData().height);
						moduleLayoutData.left = new FormAttachment(0, 0);
						moduleLayoutData.width = moduleImage.getImageData().width;
						module.setBackgroundImage(moduleImage);	                    
						module.setLayoutData(moduleLayoutData);
						
						module.setData("imageKey", imageKey);
						module.setData("moduleNo", 0);
					}
					deviceVisualisation.setLayout(deviceLayout);
					deviceVisualisation.layout();
				}		
				// Filled at the end with the clickable modules.
				final HashMap<Rectangle, String> modules = new HashMap<Rectangle, String>();
				final HashMap<Rectangle, Integer> modulesNo = new HashMap<Rectangle, Integer>();
				
				// Full-size overlay attached to all four edges; it receives the clicks and the
				// link drawing for the whole picture.
				final Composite transparent = new Composite(deviceVisualisation, SWT.NONE);
				final FormData moduleLayoutData = new FormData();
				moduleLayoutData.top = new FormAttachment(0, 0);
				moduleLayoutData.bottom = new FormAttachment(100, 0);
				moduleLayoutData.left = new FormAttachment(0, 0);
				moduleLayoutData.right = new FormAttachment(100, 0);
				transparent.setLayoutData(moduleLayoutData);
				
				// For several types the visualisation class also draws onto the overlay through
				// drawImage, using the overlay's layout data.
				if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_UDP){  
					SwitchVisualisation switchVisualisation = new SwitchVisualisation();
					switchVisualisation.drawImage( device, transparent, moduleLayoutData );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML){
					G6SwitchVisualisation g6SwitchVisualisation = new G6SwitchVisualisation();
					g6SwitchVisualisation.drawImage( device, transparent, moduleLayoutData );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G7){
					G7SwitchVisualisation G7SwitchVisualisation = new G7SwitchVisualisation();
					G7SwitchVisualisation.drawImage( device, transparent, moduleLayoutData );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_G6s){
					G6sSwitchVisualisation G6sSwitchVisualisation = new G6sSwitchVisualisation();
					G6sSwitchVisualisation.displayVisualisation( device, deviceVisualisation );
				}
				else if(device.getDeviceType() != -1 && (device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS657308PMX ||
											    		 device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400980M ||
											    		 device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400981M ||
											    		 device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_UTEPO_MS400990M)){
					UTEPOSwitchVisualisation UTEPOSwitchVisualisation = new UTEPOSwitchVisualisation();
					UTEPOSwitchVisualisation.displayVisualisation( device, deviceVisualisation );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE){ 				
					if(device.checkDeviceUdpDataFrame("Y") && deviceMapTreeNode.getChildNodes() != null && deviceMapTreeNode.getChildNodes().size() == 1 &&
					   deviceMapTreeNode.getChildNodes().get( 0 ) != null && deviceMapTreeNode.getChildNodes().get( 0 ).getNodeId() != -1 &&
					   deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes() != null && deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().size() == 1 &&
					   deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().get( 0 ) != null && deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().get( 0 ).getRackUnitId() != -1)
					{
						TeraMileSystemVisualisation teraMileSystemVisualisation = new TeraMileSystemVisualisation();
						teraMileSystemVisualisation.drawImage( device, transparent, moduleLayoutData, deviceMapTreeNode.getChildNodes().get( 0 ).getNodeId(), deviceMapTreeNode.getChildNodes().get( 0 ).getChildNodes().get( 0 ).getRackUnitId() );
					}
					
					else if(deviceMapTreeNode.isStackUnitDevice() && deviceMapTreeNode.getParentTreeNode() != null && deviceMapTreeNode.getParentTreeNode().isStackNodeDevice()){
						TeraMileSystemVisualisation teraMileSystemVisualisation = new TeraMileSystemVisualisation();
						teraMileSystemVisualisation.drawImage( device, transparent, moduleLayoutData, deviceMapTreeNode.getParentTreeNode().getNodeId(), deviceMapTreeNode.getRackUnitId() );
					}
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453522M){
					SwitchDeskVisualisation switchDeskVisualisation = new SwitchDeskVisualisation();
					switchDeskVisualisation.drawImage( device, transparent, moduleLayoutData );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS453490M){
					SwitchDeskMS453490MVisualisation switchDeskMS453490MVisualisation = new SwitchDeskMS453490MVisualisation();
					switchDeskMS453490MVisualisation.drawImage( device, transparent, moduleLayoutData );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS400834M){
					MS400834M_Visualization ms400834M_Visualization = new MS400834M_Visualization();
					ms400834M_Visualization.displayVisualisation( device, deviceVisualisation );
				}
				else if(device.getDeviceType() != -1 && device.getDeviceType() == DeviceTypeAndStatus.SNMP_SWITCH_MS653410MX){
					//nothing more to draw for this device type
				}
				
				
				// Draws every sibling's background image at the sibling's position, so the
				// pictures stay visible through the overlay. It is registered before the
				// link-drawing listener, so link lines are painted over the pictures.
				transparent.addPaintListener( new PaintListener() {
					public void paintControl(PaintEvent e) {
						for(Control control: deviceVisualisation.getChildren())
							if( control != transparent )
							{
								if(control.getBackgroundImage() != null)
									e.gc.drawImage(control.getBackgroundImage(), control.getLocation().x, control.getLocation().y);
							}
					};
				});
			    // Topmost in z-order, so it receives the mouse events.
			    transparent.moveAbove(null);
				transparentReturn = transparent;
				
				// Sizes the picture to its preferred size, so the module bounds read next are
				// final.
				Point pt = deviceVisualisation.computeSize(SWT.DEFAULT, SWT.DEFAULT);
				deviceVisualisation.setSize(pt);
				deviceVisualisation.layout();			
				
				// Stack units, and this type with the "Y" frame, take their clickable areas from
				// the moduleBounds and moduleNames data on the picture, keyed by module number; if
				// either is missing the maps stay empty.
				if(deviceMapTreeNode.isStackUnitDevice() || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")))
				{
					HashMap<Integer, Rectangle> rectangles = (HashMap<Integer, Rectangle>) deviceVisualisation.getData( "moduleBounds" );
					HashMap<Integer, String> names = (HashMap<Integer, String>) deviceVisualisation.getData( "moduleNames" );
					if(rectangles != null && names != null)
					{
						Object[] keySet = rectangles.keySet().toArray();
						for(Object moduleNo: keySet)
						{
							Rectangle rect = rectangles.get( moduleNo );
							String name = names.get( moduleNo );
							modules.put( rect, name );
							modulesNo.put( rect, (Integer)moduleNo );
						}
					}
				}
				else
				{
					// Otherwise every child except the overlay that carries imageKey and moduleNo
					// becomes clickable, keyed by its bounds. Fixed parts with moduleNo -1 and key
					// "" are included but have no port table.
					for(Control control: deviceVisualisation.getChildren())
					{
						if(control != transparent && control.getData("imageKey") != null && control.getData("moduleNo") != null)
						{
							modules.put( control.getBounds(), (String)control.getData("imageKey") );
							modulesNo.put( control.getBounds(), (Integer)control.getData("moduleNo") );
						}
					}
				}
				
				// Stored as data so the caller can read them with getData.
				deviceVisualisation.setData( "modules", modules);
				deviceVisualisation.setData( "modulesNo", modulesNo);
			}
		// Index 1 is null when no overlay was built.
		return new Composite[]{deviceVisualisation, transparentReturn};
	}
	/**
	 * Returns the port hit rectangles {x, y, width, height} for the given device image,
	 * or null if the image is not known.
	 */
	public static Integer[][] getDeviceImagePortMap(String deviceImage)
	{
		// Unknown keys leave ports null, and a null key throws at the first equals call. Each call
		// builds fresh arrays, so callers may change the result without affecting later calls.
		Integer[][] ports = null;
		
		// Row i is the hit area of port i, because getDeviceImagePortNumber returns the row index
		// as the port. Rows are in the image's unrotated coordinates; the click and paint code
		// turn them for rotated modules.
		if(deviceImage.equals("bg5324_1.gif") || deviceImage.equals("bg5331_1.gif"))
		{
			Integer[][] temp_ports = 
			{
				{175, 52, 65, 38},
				{263, 52, 65, 38},
				{175, 136, 65, 38},
				{263, 136, 65, 38},
				{0, 0, 146, 187},
				{544, 0, 146, 187}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5324_2.gif") || deviceImage.equals("bg5331_2.gif"))
		{
			Integer[][] temp_ports = 
			{
				{256, 18, 38, 65},
				{256, 106, 38, 65},
				{172, 18, 38, 65},
				{172, 106, 38, 65},
				{0, 0, 146, 187},
				{544, 0, 146, 187}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5324_3.gif"))
		{
			Integer[][] temp_ports = 
			{
				{519, 159, 65, 53},
				{454, 159, 65, 53},
				{389, 159, 65, 53},
				{324, 159, 65, 53},
				{239, 159, 65, 53},
				{139, 173, 65, 38}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5313_1.gif"))
		{
			Integer[][] temp_ports = 
			{
				{175, 121, 65, 38},
				{263, 121, 65, 38},
				{364, 121, 65, 38},
				{452, 121, 65, 38},
				{0, 0, 146, 187},
				{544, 0, 146, 187}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5313_2.gif"))
		{
			Integer[][] temp_ports = 
			{
				{376, 18, 38, 65},
				{376, 106, 38, 65},
				{187, 18, 38, 65},
				{187, 106, 38, 65},
				{0, 0, 146, 187},
				{544, 0, 146, 187}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5313_2.gif"))
		{
			Integer[][] temp_ports = 
			{
				{376, 18, 38, 65},
				{376, 106, 38, 65},
				{187, 18, 38, 65},
				{187, 106, 38, 65},
				{0, 0, 146, 187},
				{544, 0, 146, 187}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg1409_1.png"))
		{
			Integer[][] temp_ports = 
			{
				{406, 210, 65, 53},
				{341, 210, 65, 53},
				{276, 210, 65, 53},
				{211, 210, 65, 53},
				{131, 210, 65, 53},
				{61, 225, 65, 38}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg1409_2.png"))
		{
			Integer[][] temp_ports = 
			{
				{406, 240, 65, 53},
				{341, 240, 65, 53},
				{276, 240, 65, 53},
				{211, 240, 65, 53},
				{131, 240, 65, 53},
				{58, 255, 65, 38}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5335_1.png"))
		{
			Integer[][] temp_ports = 
			{
				{182, 138, 65, 38},
				{269, 138, 65, 38},
				{358, 138, 65, 38},
				{445, 138, 65, 38},
				{61, 6, 65, 38},
				{572, 6, 65, 38}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg5335_2.png"))
		{
			Integer[][] temp_ports = 
			{
				{214, 106, 38, 65},
				{214, 18, 38, 65},
				{482, 107, 38, 65},
				{482, 18, 38, 65},
				{56, 117, 38, 65},
				{578, 76, 38, 65}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("7032_1.png") || deviceImage.equals("7032_2.png"))
		{
			Integer[][] temp_ports = 
			{	
				{158, 188, 27, 31},
				{204, 28, 27, 31},
				{204, 59, 27, 31},
				{204, 90, 27, 31},
				{204, 121, 27, 31},
				{204, 157, 27, 31},
				{204, 188, 27, 31},
			};
			ports = temp_ports;
		}
		else if(deviceImage.indexOf("7027_1.png") != -1 || deviceImage.indexOf("7027_2.png") != -1)
		{
			Integer[][] temp_ports = 
			{
				{196, 188, 27, 31},
				{242, 28, 27, 31},
				{242, 59, 27, 31},
				{242, 90, 27, 31},
				{242, 121, 27, 31},
				{242, 157, 27, 31},
				{242, 188, 27, 31},
				{281, 28, 27, 31},
				{281, 59, 27, 31},
				{281, 90, 27, 31},
				{281, 121, 27, 31},
				{281, 157, 27, 31},
				{281, 188, 27, 31},
			};
			// For this family the key may list extra modules after the image name, separated by
			// "+"; each E6P or E12P token appends its ports after the 13 base rows.
			Integer[][] common_array=temp_ports;
			int[][] portCoordinates_E12P=
				{
					{22, 28},
					{22, 59},
					{22, 90},
					{22, 121},
					{22, 157},
					{22, 188},
					{61, 28},
					{61, 59},
					{61, 90},
					{61, 121},
					{61, 157},
					{61, 188},
				};
			int[][] portCoordinates_E6P=
					{
						{22, 28},
						{22, 59},
						{22, 90},
						{22, 121},
						{22, 157},
						{22, 188},
					};
			// Each E6P/E12P module named in the image string is placed to the right of the previous one
			int lastXPos=323;
			// lastXPos is where the next extra module's ports start; offset is the width of the
			// last recognised module and is reused for unknown tokens.
			int offset=0;
			try
			{
				// Example: "7027_1.png+E6P+E12P" splits into three tokens. The image name adds
				// nothing, with offset 0. E6P adds six rows at x 345 and moves lastXPos to 391;
				// E12P adds twelve rows at x 413 and 452. The table ends with 31 rows.
				String modules[] = deviceImage.split("\\+");
				if(modules!=null)
				{
					for(int i=0; i<modules.length; i++)
					{
						Integer[][] portCoordinates=null;
						if(modules[i].equals("E6P"))
						{
							offset=68;
							portCoordinates = new Integer[6][4]; 
							for(int p=0; p<portCoordinates_E6P.length; p++)
							{
								portCoordinates[p][0]=portCoordinates_E6P[p][0]+lastXPos;
								portCoordinates[p][1]=portCoordinates_E6P[p][1];
								portCoordinates[p][2]=27;
								portCoordinates[p][3]=31;
							}
						}
						else if(modules[i].equals("E12P"))
						{
							offset=103;
							portCoordinates = new Integer[12][4]; 
							for(int p=0; p<portCoordinates_E12P.length; p++)
							{
								portCoordinates[p][0]=portCoordinates_E12P[p][0]+lastXPos;
								portCoordinates[p][1]=portCoordinates_E12P[p][1];
								portCoordinates[p][2]=27;
								portCoordinates[p][3]=31;
							}
						}
						lastXPos=lastXPos+offset;
						// ArrayUtils.addAll returns a new array holding both inputs, or a copy of
						// the first when the second is null, so unknown tokens leave the rows
						// unchanged.
						common_array=(Integer[][])ArrayUtils.addAll(common_array, portCoordinates);
					}
				}
			}
			catch(Exception e)
			{
				// Any failure is logged and the rows gathered so far are returned.
				NmpLogManager.getLogManager().debugLog(e);
			}
			ports = common_array;
		}
		else if(deviceImage.equals("fg7018_1.gif") || deviceImage.equals("fg7018_3.gif"))
		{
			Integer[][] temp_ports = 
			{
				{217, 42, 53, 65},
				{217, 107, 53, 65},
				{217, 172, 53, 65},
				{217, 237, 53, 65},
				{423, 99, 42, 107}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fg7018_2.gif") || deviceImage.equals("fg7018_4.gif"))
		{
			Integer[][] temp_ports = 
			{
				{217, 42, 53, 65},
				{217, 107, 53, 65},
				{217, 172, 53, 65},
				{217, 237, 53, 65},
				{423, 99, 42, 107},
				{423, 206, 42, 107}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fg7014_1.gif"))
		{
			Integer[][] temp_ports = 
			{
				{220, 42, 53, 65},
				{273, 42, 53, 65},
				{220, 107, 53, 65},
				{273, 107, 53, 65},
				{220, 172, 53, 65},
				{273, 172, 53, 65},
				{220, 237, 53, 65},
				{273, 237, 53, 65},
				{474, 98, 42, 107}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fg7014_2.gif"))
		{
			Integer[][] temp_ports = 
			{
				{220, 42, 53, 65},
				{273, 42, 53, 65},
				{220, 107, 53, 65},
				{273, 107, 53, 65},
				{220, 172, 53, 65},
				{273, 172, 53, 65},
				{220, 237, 53, 65},
				{273, 237, 53, 65},
				{474, 98, 42, 107},
				{474, 206, 42, 107}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fg7014_3.gif"))
		{
			Integer[][] temp_ports = 
			{
				{220, 42, 53, 65},
				{273, 42, 53, 65},
				{220, 107, 53, 65},
				{273, 107, 53, 65},
				{220, 172, 53, 65},
				{273, 172, 53, 65},
				{220, 237, 53, 65},
				{273, 237, 53, 65},
				{474, 98, 42, 107},
				{474, 206, 42, 107},
				{413, 205, 42, 107}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fg7014_4.gif"))
		{
			Integer[][] temp_ports = 
			{
				{220, 42, 53, 65},
				{273, 42, 53, 65},
				{220, 107, 53, 65},
				{273, 107, 53, 65},
				{220, 172, 53, 65},
				{273, 172, 53, 65},
				{220, 237, 53, 65},
				{273, 237, 53, 65},
				{478, 116, 38, 65},
				{478, 225, 38, 65},
				{417, 225, 38, 65}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fg7014_5.gif"))
		{
			Integer[][] temp_ports = 
			{
				{220, 42, 53, 65},
				{273, 42, 53, 65},
				{220, 107, 53, 65},
				{273, 107, 53, 65},
				{220, 172, 53, 65},
				{273, 172, 53, 65},
				{220, 237, 53, 65},
				{273, 237, 53, 65},
				{478, 116, 38, 65}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bg7031_1.png"))
		{
			Integer[][] temp_ports = 
			{
				{282, 9, 31, 27},
				{332, 9, 31, 27},
				{363, 9, 31, 27},
				{394, 9, 31, 27},
				{425, 9, 31, 27},
				{462, 9, 31, 27},
				{493, 9, 31, 27},
				{332, 46, 31, 27},
				{363, 46, 31, 27},
				{394, 46, 31, 27},
				{425, 46, 31, 27},
				{462, 46, 31, 27},
				{493, 46, 31, 27},
				{612, 9, 31, 27},
				{643, 9, 31, 27},
				{674, 9, 31, 27},
				{705, 9, 31, 27},
				{742, 9, 31, 27},
				{773, 9, 31, 27},
				{612, 46, 31, 27},
				{643, 46, 31, 27},
				{674, 46, 31, 27},
				{705, 46, 31, 27},
				{742, 46, 31, 27},
				{773, 46, 31, 27}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bgMS453522M.gif"))
		{
			Integer[][] temp_ports = 
			{
				{250, 28, 45, 38},
				{250, 67, 45, 38},
				{295, 28, 45, 38},
				{295, 67, 45, 38},
				{340, 28, 45, 38},
				{340, 67, 45, 38},
				{385, 28, 45, 38},
				{385, 67, 45, 38}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bgMS453490M.gif"))
		{
			Integer[][] temp_ports = 
			{
				{148, 28, 45, 38},
				{148, 66, 45, 38},
				{193, 28, 45, 38},
				{193, 66, 45, 38},
				{238, 28, 45, 38},
				{238, 66, 45, 38},
				{283, 28, 45, 38},
				{283, 66, 45, 38},
				{330, 66, 45, 38},
				{438, 66, 45, 38}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bgMS400834M.png"))
		{
			Integer[][] temp_ports = 
			{
				{364, 11, 31, 27},
				{364, 41, 31, 27},
				{395, 11, 31, 27},
				{395, 41, 31, 27},
				{426, 11, 31, 27},
				{426, 41, 31, 27},
				{457, 11, 31, 27},
				{457, 41, 31, 27},
				{495, 11, 31, 27},
				{495, 41, 31, 27},
				{526, 11, 31, 27},
				{526, 41, 31, 27},
				{557, 11, 31, 27},
				{557, 41, 31, 27},
				{588, 11, 31, 27},
				{588, 41, 31, 27},
				{626, 11, 31, 27},
				{626, 41, 31, 27},
				{657, 11, 31, 27},
				{657, 41, 31, 27},
				{688, 11, 31, 27},
				{688, 41, 31, 27},
				{719, 11, 31, 27},
				{719, 41, 31, 27},
				{758, 18, 31, 20},
				{758, 41, 31, 20},
				{793, 18, 31, 20},
				{793, 41, 31, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("as.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{89, 175, 33, 27},
				{137, 175, 33, 27},
				{185, 175, 33, 27},
				{232, 175, 33, 27},
				{281, 175, 33, 27},
				{327, 175, 33, 27},
				{389, 25, 21, 68}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("bs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{149, 42, 27, 36},
				{189, 42, 27, 36},
				{149, 91, 27, 36},
				{189, 91, 27, 36},
				{149, 139, 27, 36},
				{189, 139, 27, 36},
				{149, 186, 27, 36},
				{189, 186, 27, 36},
				{289, 36, 30, 75},
				{289, 131, 30, 75}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("cs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{274, 176, 33, 26},
				{226, 176, 33, 26},
				{180, 176, 33, 26},
				{132, 176, 33, 26},
				{387, 24, 32, 70},
				{15, 24, 32, 70}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("c1s.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{183, 45, 23, 35},
				{183, 93, 23, 35},
				{183, 140, 23, 35},
				{183, 188, 23, 35},
				{293, 40, 28, 70},
				{293, 134, 28, 70}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ds.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{274, 176, 33, 26},
				{226, 176, 33, 26},
				{180, 176, 33, 26},
				{132, 176, 33, 26},
				{387, 24, 32, 70}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("es.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{45, 166, 37, 30},
				{93, 166, 36, 30},
				{180, 166, 36, 30},
				{231, 166, 36, 30},
				{336, 43, 32, 74}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("fs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{44, 166, 36, 30},
				{96, 166, 37, 30},
				{181, 166, 37, 30},
				{233, 166, 37, 30},
				{338, 44, 34, 74}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("gs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{44, 166, 37, 30},
				{96, 166, 37, 30},
				{181, 166, 37, 30},
				{233, 166, 37, 30},
				{341, 111, 37, 30}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("hs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{125, 165, 37, 30},
				{175, 166, 37, 30},
				{262, 166, 37, 30},
				{312, 166, 37, 30},
				{421, 100, 37, 30},
				{20, 100, 37, 30}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("is.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{125, 165, 37, 30},
				{175, 166, 37, 30},
				{262, 166, 37, 30},
				{312, 166, 37, 30},
				{414, 79, 32, 74},
				{21, 115, 37, 30}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ks.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{143, 61, 44, 23},
				{217, 61, 44, 23},
				{143, 135, 44, 23},
				{217, 135, 44, 23},
				{61, 50, 37, 88}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("k1s.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{143, 61, 44, 23},
				{217, 61, 44, 23},
				{143, 135, 44, 23},
				{217, 135, 44, 23},
				{70, 74, 23, 44}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("k2s.jpg"))
		{
			Integer[][] temp_ports = 
			{	
				{134, 51, 44, 23},
				{208, 51, 44, 23},
				{134, 125, 44, 23},
				{208, 125, 44, 23},
				{53, 40, 34, 88},
				{478, 62, 23, 44}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ls.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{150, 43, 27, 35},
				{189, 43, 27, 35},
				{150, 90, 27, 35},
				{189, 90, 27, 35},
				{150, 138, 27, 35},
				{189, 138, 27, 35},
				{150, 185, 27, 35},
				{189, 185, 27, 35},
				{348, 36, 30, 72},
				{348, 129, 30, 72}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ms.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{150, 43, 27, 35},
				{189, 43, 27, 35},
				{150, 90, 27, 35},
				{189, 90, 27, 35},
				{150, 138, 27, 35},
				{189, 138, 27, 35},
				{150, 185, 27, 35},
				{189, 185, 27, 35},
				{288, 36, 30, 72}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ns.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{89, 175, 33, 27},
				{137, 175, 33, 27},
				{185, 175, 33, 27},
				{232, 175, 33, 27},
				{281, 175, 33, 27},
				{327, 175, 33, 27},
				{389, 25, 21, 68},
				{16, 25, 21, 68}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("os.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{89, 175, 33, 27},
				{137, 175, 33, 27},
				{185, 175, 33, 27},
				{232, 175, 33, 27},
				{281, 175, 33, 27},
				{327, 175, 33, 27},
				{393, 57, 33, 27}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o1s.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{89, 175, 33, 27},
				{137, 175, 33, 27},
				{185, 175, 33, 27},
				{232, 175, 33, 27},
				{281, 175, 33, 27},
				{327, 175, 33, 27},
				{393, 57, 33, 27},
				{16, 25, 21, 68}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ps.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{66, 42, 27, 36},
				{66, 88, 27, 36},
				{66, 136, 27, 36},
				{66, 183, 27, 36},
				{185, 64, 30, 67}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("qs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{41, 31, 31, 41},
				{87, 31, 31, 41},
				{41, 86, 31, 41},
				{87, 86, 31, 41},
				{41, 141, 31, 41},
				{87, 141, 31, 41},
				{41, 197, 31, 41},
				{87, 197, 31, 41},
				{40, 255, 23, 36},
				{40, 307, 23, 36}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("rs.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{137, 176, 34, 27},
				{184, 176, 34, 27},
				{232, 176, 34, 27},
				{280, 176, 34, 27},
				{21, 24, 31, 68},
				{392, 44, 34, 27}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ss.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{137, 176, 34, 27},
				{184, 176, 34, 27},
				{232, 176, 34, 27},
				{280, 176, 34, 27},
				{21, 24, 31, 68},
				{388, 24, 31, 68}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("ts.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{137, 176, 34, 27},
				{184, 176, 34, 27},
				{232, 176, 34, 27},
				{280, 176, 34, 27},
				{392, 44, 34, 27}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("t1s.jpg"))
		{
			Integer[][] temp_ports =
			{
				{368, 26, 34, 21},
				{321, 26, 34, 21},
				{272, 26, 34, 21},
				{225, 26, 34, 21},
				{130, 26, 34, 21},
				{74, 26, 34, 21}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("a1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 97, 26, 33},
				{18, 144, 26, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("a2.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 97, 26, 33},
				{19, 147, 17, 23}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("a3.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 97, 26, 33},
				{18, 145, 22, 52}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("b.jpg"))
		{
			Integer[][] temp_ports =
			{
				{19, 25, 26, 33},
				{19, 60, 26, 33},
				{19, 95, 26, 33},
				{19, 130, 26, 33},
				{19, 167, 20, 44}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("d.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 70, 26, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("e.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 43, 24, 31},
				{17, 77, 20, 43},
				{18, 136, 24, 31},
				{17, 170, 20, 43}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("f.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 43, 24, 31},
				{19, 77, 20, 45},
				{18, 136, 24, 31},
				{19, 169, 20, 45}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("f1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 43, 24, 31},
				{19, 87, 17, 22},
				{18, 136, 24, 31},
				{19, 181, 17, 22}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("f2.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 43, 24, 31},
				{18, 86, 24, 33},
				{18, 136, 24, 31},
				{18, 179, 24, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("f3.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 43, 24, 31},
				{19, 76, 18, 23},
				{18, 136, 24, 31},
				{19, 169, 18, 23}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("f4.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 43, 24, 31},
				{19, 76, 18, 48},
				{18, 136, 24, 31},
				{19, 169, 18, 48}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("g.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 71, 26, 33},
				{18, 109, 26, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("j.jpg"))
		{
			Integer[][] temp_ports =
			{
				{17, 97, 26, 33},
				{17, 149, 19, 43}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("k.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 25, 22, 20},
				{18, 45, 22, 20},
				{18, 65, 22, 20},
				{18, 85, 22, 20},
				{18, 105, 22, 20},
				{18, 125, 22, 20},
				{18, 145, 22, 20},
				{18, 165, 22, 20},
				{18, 190, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("k1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 15, 22, 20},
				{18, 35, 22, 20},
				{18, 55, 22, 20},
				{18, 75, 22, 20},
				{18, 95, 22, 20},
				{18, 115, 22, 20},
				{18, 135, 22, 20},
				{18, 155, 22, 20},
				{18, 180, 22, 20},
				{18, 200, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("l.jpg"))
		{
			Integer[][] temp_ports =
			{
				{19, 74, 14, 19},
				{19, 109, 14, 19},
				{19, 144, 14, 19},
				{19, 179, 14, 19}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("m.jpg"))
		{
			Integer[][] temp_ports =
			{
				{20, 75, 20, 48},
				{20, 140, 20, 48}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("n.jpg") || deviceImage.equals("n1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 87, 22, 50},
				{20, 147, 22, 50}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 84, 22, 20},
				{18, 104, 22, 20},
				{18, 188, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 64, 22, 20},
				{18, 85, 22, 20},
				{18, 119, 22, 20},
				{18, 139, 22, 20},
				{18, 170, 22, 20},
				{18, 189, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o2.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 17, 22, 20},
				{18, 37, 22, 20},
				{18, 64, 22, 20},
				{18, 84, 22, 20},
				{18, 111, 22, 20},
				{18, 131, 22, 20},
				{18, 159, 22, 20},
				{18, 179, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o3.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 17, 21, 20},
				{18, 41, 22, 20},
				{18, 73, 22, 20},
				{18, 93, 22, 20},
				{18, 113, 22, 20},
				{18, 133, 22, 20},
				{18, 167, 22, 20},
				{18, 187, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o4.jpg"))
		{
			Integer[][] temp_ports =
			{
				{20, 16, 21, 20},
				{20, 36, 22, 20},
				{20, 56, 22, 20},
				{20, 76, 22, 20},
				{20, 96, 22, 20},
				{20, 115, 22, 20},
				{20, 135, 22, 20},
				{20, 155, 22, 20},
				{20, 186, 22, 20},
				{20, 206, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o5.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 27, 22, 20},
				{18, 47, 22, 20},
				{18, 68, 22, 20},
				{18, 88, 22, 20},
				{18, 149, 22, 20},
				{18, 169, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o6.jpg"))
		{
			Integer[][] temp_ports =
			{
				{19, 72, 22, 20},
				{19, 92, 22, 20},
				{19, 131, 22, 20},
				{19, 151, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o7.jpg"))
		{
			Integer[][] temp_ports =
			{
				{22, 22, 16, 18},
				{22, 42, 16, 18},
				{22, 62, 16, 18},
				{22, 82, 16, 18},
				{22, 100, 16, 18},
				{22, 120, 16, 18},
				{22, 139, 16, 18},
				{22, 159, 16, 18},
				{22, 178, 16, 18},
				{22, 198, 16, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o8.jpg"))
		{
			Integer[][] temp_ports =
			{
				{32, 37, 17, 18},
				{71, 37, 17, 18},
				{32, 57, 17, 18},
				{71, 57, 17, 18},
				{32, 77, 17, 18},
				{71, 77, 17, 18},
				{32, 96, 17, 18},
				{71, 96, 17, 18},
				{32, 135, 17, 18},
				{71, 135, 17, 18},
				{32, 173, 17, 18},
				{71, 173, 17, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o9.jpg"))
		{
			Integer[][] temp_ports =
			{
				{16, 80, 22, 20},
				{16, 100, 22, 20},
				{16, 120, 22, 20},
				{16, 140, 22, 20},
				{16, 160, 22, 20},
				{16, 180, 22, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o10.jpg"))
		{
			Integer[][] temp_ports =
			{
				{22, 22, 16, 18},
				{22, 42, 16, 18},
				{22, 62, 16, 18},
				{22, 82, 16, 18},
				{22, 139, 16, 18},
				{22, 159, 16, 18},
				{22, 178, 16, 18},
				{22, 198, 16, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("p.jpg"))
		{
			Integer[][] temp_ports =
			{
				{17, 86, 23, 27},
				{17, 150, 23, 27}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("q1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 90, 20, 50},
				{18, 170, 20, 35}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("q2.jpg"))
		{
			Integer[][] temp_ports =
			{
				{19, 97, 24, 33},
				{17, 165, 26, 26}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("q.jpg"))
		{
			Integer[][] temp_ports =
			{
				{19, 97, 24, 33},
				{19, 146, 20, 24}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("r.jpg"))
		{
			Integer[][] temp_ports =
			{
				{20, 26, 17, 20},
				{24, 57, 14, 23},
				{20, 93, 17, 20},
				{24, 125, 14, 23},
				{20, 160, 17, 20},
				{24, 192, 14, 23}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("s1.jpg"))
		{
			Integer[][] temp_ports =
			{
				{20, 85, 20, 48},
				{20, 150, 20, 48}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("s.jpg"))
		{
			Integer[][] temp_ports =
			{
				{17, 85, 20, 45},
				{17, 150, 20, 45}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("t.jpg"))
		{
			Integer[][] temp_ports =
			{
				{18, 44, 24, 31},
				{18, 76, 20, 49},
				{18, 168, 20, 49}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("a10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{110, 9, 32, 16},
				{215, 9, 32, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("b10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{155, 10, 22, 18},
				{220, 10, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("c10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{202, 12, 32, 16},
				{39, 44, 22, 18},
				{64, 44, 22, 18},
				{88, 44, 22, 18},
				{186, 44, 22, 18},
				{210, 44, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("e10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{202, 12, 32, 16},
				{39, 44, 22, 18},
				{64, 44, 22, 18},
				{88, 44, 22, 18},
				{113, 44, 22, 18},
				{137, 44, 22, 18},
				{162, 44, 22, 18},
				{186, 44, 22, 18},
				{210, 44, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("e10_2g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{202, 12, 32, 16},
				{110, 12, 32, 16},
				{39, 44, 22, 18},
				{64, 44, 22, 18},
				{88, 44, 22, 18},
				{113, 44, 22, 18},
				{137, 44, 22, 18},
				{162, 44, 22, 18},
				{186, 44, 22, 18},
				{210, 44, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("f10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{202, 12, 32, 16},
				{64, 44, 22, 18},
				{113, 44, 22, 18},
				{162, 44, 22, 18},
				{210, 44, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("g10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{120, 13, 22, 18},
				{144, 13, 22, 18},
				{169, 13, 22, 18},
				{193, 13, 22, 18},
				{218, 13, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("m10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{129, 11, 22, 18},
				{202, 13, 32, 14}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("h10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{53, 13, 22, 18},
				{78, 13, 22, 18},
				{103, 13, 22, 18},
				{127, 13, 22, 18},
				{151, 13, 22, 18},
				{175, 13, 22, 18},
				{200, 13, 22, 18},
				{225, 13, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("n10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{95, 14, 22, 18},
				{120, 14, 22, 18},
				{144, 14, 22, 18},
				{169, 14, 22, 18},
				{193, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("o10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{66, 12, 22, 18},
				{196, 12, 32, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("i10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{120, 12, 22, 18},
				{197, 12, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("j10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{40, 13, 22, 18},
				{213, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("u10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{40, 13, 22, 18},
				{213, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("w10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{94, 6, 32, 16},
				{124, 6, 32, 16},
				{179, 6, 32, 16},
				{208, 6, 32, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("l10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{72, 13, 22, 18},
				{121, 14, 22, 18},
				{146, 14, 22, 18},
				{171, 14, 22, 18},
				{196, 14, 22, 18},
				{220, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("l10g_lc.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{72, 13, 22, 18},
				{146, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("p10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{96, 13, 22, 18},
				{121, 14, 22, 18},
				{146, 14, 22, 18},
				{171, 14, 22, 18},
				{196, 14, 22, 18},
				{220, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("q10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{203, 16, 32, 16},
				{97, 16, 32, 16},
				{47, 92, 6, 6},
				{104, 92, 6, 6},
				{162, 92, 6, 6},
				{220, 92, 6, 6},
				{223, 51, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("x10g.jpg"))
		{
			// Both this image and d10g.jpg are treated as two slots wide on the 6HU and 7HU
			// chassis.
			Integer[][] temp_ports = 
			{
				{224, 24, 22, 18},
				{200, 24, 22, 18},
				{175, 24, 22, 18},
				{152, 24, 22, 18},
				{127, 24, 22, 18},
				{102, 24, 22, 18},
				{224, 47, 22, 18},
				{200, 47, 22, 18},
				{175, 47, 22, 18},
				{152, 47, 22, 18},
				{127, 47, 22, 18},
				{102, 47, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("y10g.jpg"))
		{
			// This image and y_1_10g.jpg span three slots on the 6HU and 7HU chassis; the two
			// tables hold the same rectangles in a different order, so the same spot maps to
			// different port numbers.
			Integer[][] temp_ports = 
			{
				{227, 83, 22, 18},
				{227, 55, 22, 18},
				{227, 27, 22, 18},
				{203, 83, 22, 18},
				{203, 55, 22, 18},
				{203, 27, 22, 18},
				{179, 83, 22, 18},
				{179, 55, 22, 18},
				{179, 27, 22, 18},
				{155, 83, 22, 18},
				{155, 55, 22, 18},
				{155, 27, 22, 18},
				{128, 83, 22, 18},
				{128, 55, 22, 18},
				{104, 83, 22, 18},
				{104, 55, 22, 18},
				{80, 83, 22, 18},
				{80, 55, 22, 18},
				{56, 83, 22, 18},
				{56, 55, 22, 18},
				{116, 28, 32, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("y_1_10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{227, 83, 22, 18},
				{203, 83, 22, 18},
				{179, 83, 22, 18},
				{155, 83, 22, 18},
				{227, 55, 22, 18},
				{203, 55, 22, 18},
				{179, 55, 22, 18},
				{155, 55, 22, 18},
				{227, 27, 22, 18},
				{203, 27, 22, 18},
				{179, 27, 22, 18},
				{155, 27, 22, 18},
				{128, 83, 22, 18},
				{104, 83, 22, 18},
				{80, 83, 22, 18},
				{56, 83, 22, 18},
				{128, 55, 22, 18},
				{104, 55, 22, 18},
				{80, 55, 22, 18},
				{56, 55, 22, 18},
				{116, 28, 32, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("z10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{62, 8, 22, 18},
				{87, 8, 22, 18},
				{112, 8, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("r10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{62, 8, 22, 18},
				{127, 8, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("s10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{202, 12, 32, 16},
				{100, 12, 32, 16},
				{161, 44, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("t10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{71, 13, 22, 18},
				{121, 14, 22, 18},
				{171, 14, 22, 18},
				{220, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("t_1_10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{54, 13, 22, 18},
				{104, 14, 22, 18},
				{153, 14, 22, 18},
				{202, 14, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("k10g.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{219, 12, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("msxtp100gagg.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{224, 46, 22, 18},
				{200, 46, 22, 18},
				{175, 46, 22, 18},
				{151, 46, 22, 18},
				{120, 46, 22, 18},
				{96, 46, 22, 18},
				{71, 46, 22, 18},
				{47, 46, 22, 18},
				{107, 17, 22, 18},
				{83, 17, 22, 18},
				{224, 17, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("msxtpcrypto.jpg"))
		{
			// The image that spans two bands on the eight-slot chassis; its rows equal those of
			// msxtp100gagg.jpg.
			Integer[][] temp_ports = 
			{
				{224, 46, 22, 18},
				{200, 46, 22, 18},
				{175, 46, 22, 18},
				{151, 46, 22, 18},
				{120, 46, 22, 18},
				{96, 46, 22, 18},
				{71, 46, 22, 18},
				{47, 46, 22, 18},
				{107, 17, 22, 18},
				{83, 17, 22, 18},
				{224, 17, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("msxtpotdr.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{56, 9, 22, 18},
				{97, 9, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("msxtp200frs02.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{120, 13, 22, 18},
				{145, 13, 22, 18},
				{218, 13, 22, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("mgnt.jpg"))
		{
			// The management module's image on the 10G chassis, making its two rows ports 0 and 1
			// of that module.
			Integer[][] temp_ports = 
			{
				{94, 8, 25, 22},
				{123, 8, 25, 22}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("x1.jpg"))
		{
			// The expert switch images x1, x2 and x3 are the single module 0 of those switches.
			Integer[][] temp_ports = 
			{
				{191, 20, 18, 30},
				{160, 20, 18, 30},
				{191, 61, 18, 30},
				{160, 61, 18, 30},
				{191, 102, 18, 30},
				{160, 102, 18, 30},
				{191, 143, 18, 30},
				{160, 143, 18, 30},
				{195, 188, 18, 30},
				{195, 338, 18, 30}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("x2.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{191, 20, 18, 30},
				{160, 20, 18, 30},
				{191, 61, 18, 30},
				{160, 61, 18, 30},
				{191, 102, 18, 30},
				{160, 102, 18, 30},
				{191, 143, 18, 30},
				{160, 143, 18, 30},
				{191, 196, 18, 30},
				{160, 196, 18, 30},
				{191, 237, 18, 30},
				{160, 237, 18, 30},
				{191, 278, 18, 30},
				{160, 278, 18, 30},
				{191, 319, 18, 30},
				{160, 319, 18, 30},
				{82, 20, 18, 30},
				{82, 170, 18, 30}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("x3.jpg"))
		{
			Integer[][] temp_ports = 
			{
				{191, 20, 18, 30},
				{160, 20, 18, 30},
				{191, 61, 18, 30},
				{160, 61, 18, 30},
				{191, 102, 18, 30},
				{160, 102, 18, 30},
				{195, 153, 18, 30},
				{195, 303, 18, 30}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("24_front_new.gif"))
		{
			Integer[][] temp_ports = 
			{
				{226, 20, 16, 16},
				{279, 20, 16, 16},
				{334, 20, 16, 16},
				{388, 20, 16, 16},
				{456, 20, 16, 16},
				{509, 20, 16, 16},
				{563, 20, 16, 16},
				{617, 20, 16, 16},
				{684, 20, 16, 16},
				{737, 20, 16, 16},
				{792, 20, 16, 16},
				{847, 20, 16, 16},
				//second row
				{226, 52, 16, 16},
				{279, 52, 16, 16},
				{334, 52, 16, 16},
				{388, 52, 16, 16},
				{456, 52, 16, 16},
				{509, 52, 16, 16},
				{563, 52, 16, 16},
				{617, 52, 16, 16},
				{684, 52, 16, 16},
				{737, 52, 16, 16},
				{792, 52, 16, 16},
				{847, 52, 16, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("24_back_new.gif"))
		{
			Integer[][] temp_ports = 
			{
				{699, 16, 24, 15},
				{672, 16, 24, 15},
				{644, 16, 24, 15},
				{617, 16, 24, 15},
				{585, 16, 24, 15},
				{558, 16, 24, 15},
				{531, 16, 24, 15},
				{504, 16, 24, 15},
				{471, 16, 24, 15},
				{444, 16, 24, 15},
				{416, 16, 24, 15},
				{389, 16, 24, 15},
				//second row
				{699, 44, 24, 15},
				{672, 44, 24, 15},
				{644, 44, 24, 15},
				{617, 44, 24, 15},
				{585, 44, 24, 15},
				{558, 44, 24, 15},
				{531, 44, 24, 15},
				{504, 44, 24, 15},
				{471, 44, 24, 15},
				{444, 44, 24, 15},
				{416, 44, 24, 15},
				{389, 44, 24, 15}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("12_front_new.gif"))
		{
			Integer[][] temp_ports = 
			{
				{226, 52, 16, 16},
				{280, 52, 16, 16},
				{334, 52, 16, 16},
				{389, 52, 16, 16},
				{456, 52, 16, 16},
				{509, 52, 16, 16},
				{564, 52, 16, 16},
				{619, 52, 16, 16},
				{686, 52, 16, 16},
				{739, 52, 16, 16},
				{794, 52, 16, 16},
				{848, 52, 16, 16}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("12_back_new.gif"))
		{
			Integer[][] temp_ports = 
			{
				{701, 51, 24, 15},
				{674, 51, 24, 15},
				{646, 51, 24, 15},
				{619, 51, 24, 15},
				{587, 51, 24, 15},
				{560, 51, 24, 15},
				{533, 51, 24, 15},
				{505, 51, 24, 15},
				{473, 51, 24, 15},
				{446, 51, 24, 15},
				{419, 51, 24, 15},
				{391, 51, 24, 15}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("NMS-3.png"))
		{
			Integer[][] temp_ports = 
			{
				{8, 162, 20, 33},
				{8, 197, 20, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("NMS-3_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{162, 20, 33, 20},
				{197, 20, 33, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("NMS-6.png"))
		{
			Integer[][] temp_ports = 
			{
				{4, 80, 29, 37},
				{4, 118, 29, 37},
				{7, 159, 23, 33},
				{7, 194, 23, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("NMS-6_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{80, 19, 29, 37},
				{118, 19, 29, 37},
				{159, 21, 23, 33},
				{194, 21, 23, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OFX-3.png") || deviceImage.equals("OFX-8.png") || deviceImage.equals("OFX-10.png") || deviceImage.equals("OFC-4.png") || deviceImage.equals("OFC-10.png") || deviceImage.equals("TDM-2.png"))
		{
			Integer[][] temp_ports = 
			{
				{9, 93, 20, 33},
				{9, 128, 20, 33},
				{9, 164, 20, 33},
				{9, 198, 20, 33}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OFX-3_h.png") || deviceImage.equals("OFX-8_h.png") || deviceImage.equals("OFX-10_h.png") || deviceImage.equals("OFC-4_h.png") || deviceImage.equals("OFC-10_h.png") || deviceImage.equals("TDM-2_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{93, 20, 33, 20},
				{128, 20, 33, 20},
				{164, 20, 33, 20},
				{198, 20, 33, 20}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("XCM-2.png") || deviceImage.equals("XCM-3.png"))
		{
			Integer[][] temp_ports = 
			{
				{10, 98, 18, 40},
				{9, 185, 18, 40},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("XCM-2_h.png") || deviceImage.equals("XCM-3_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{98, 22, 40, 18},
				{185, 22, 40, 18},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("FC8.png") || deviceImage.equals("FC8A.png") || deviceImage.equals("FC8X.png"))
		{
			Integer[][] temp_ports = 
			{
				{10, 200, 18, 25},
				{28, 200, 18, 25},
				{10, 151, 18, 25},
				{28, 151, 18, 25},
				{10, 126, 18, 25},
				{28, 126, 18, 25},
				{10, 77, 18, 25},
				{28, 77, 18, 25},
				{10, 51, 18, 25},
				{28, 51, 18, 25},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("FC8_h.png") || deviceImage.equals("FC8A_h.png") || deviceImage.equals("FC8X_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{200, 23, 25, 18},
				{200, 3, 25, 18},
				{151, 23, 25, 18},
				{151, 3, 25, 18},
				{126, 23, 25, 18},
				{126, 3, 25, 18},
				{77, 23, 25, 18},
				{77, 3, 25, 18},
				{51, 23, 25, 18},
				{51, 3, 25, 18},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("B4S.png") || deviceImage.equals("B8D.png") || deviceImage.equals("B8M.png") || deviceImage.equals("FD4.png"))
		{
			Integer[][] temp_ports = 
			{
				{20, 199, 18, 25},
				{20, 137, 18, 25},
				{20, 111, 18, 25},
				{20, 77, 18, 25},
				{20, 50, 18, 25},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("B4S_h.png") || deviceImage.equals("B8D_h.png") || deviceImage.equals("B8M_h.png") || deviceImage.equals("FD4_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{199, 13, 25, 18},
				{137, 13, 25, 18},
				{111, 13, 25, 18},
				{77, 13, 25, 18},
				{50, 13, 25, 18},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("B4X.png"))
		{
			Integer[][] temp_ports = 
			{
				{20, 199, 18, 25},
				{20, 173, 18, 25},
				{20, 137, 18, 25},
				{20, 111, 18, 25},
				{20, 77, 18, 25},
				{20, 50, 18, 25},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("B4X_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{199, 13, 25, 18},
				{173, 13, 25, 18},
				{137, 13, 25, 18},
				{111, 13, 25, 18},
				{77, 13, 25, 18},
				{50, 13, 25, 18},
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("DC1.png"))
		{
			Integer[][] temp_ports = 
			{
				{20, 50, 18, 25},
				{20, 77, 18, 25}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("DC1_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{50, 13, 25, 18},
				{77, 13, 25, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OAM-2.png") || deviceImage.equals("OAM-3.png"))
		{
			Integer[][] temp_ports = 
			{
				{10, 204, 18, 25},
				{29, 204, 18, 25}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OAM-2_h.png") || deviceImage.equals("OAM-3_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{204, 23, 25, 18},
				{204, 4, 25, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OPM-2.png"))
		{
			Integer[][] temp_ports = 
			{
				{20, 175, 18, 25},
				{20, 203, 18, 25}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OPM-2_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{175, 13, 25, 18},
				{203, 13, 25, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OSA-1.png"))
		{
			Integer[][] temp_ports = 
			{
				{20, 203, 18, 25}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OSA-1_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{203, 13, 25, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OSM-1.png"))
		{
			Integer[][] temp_ports = 
			{
				{20, 175, 18, 25},
				{20, 203, 18, 25},
				{20, 107, 18, 25},
				{20, 133, 18, 25}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("OSM-1_h.png"))
		{
			Integer[][] temp_ports = 
			{
				{175, 13, 25, 18},
				{203, 13, 25, 18},
				{107, 13, 25, 18},
				{133, 13, 25, 18}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("1hu_100g.png"))
		{
			// The whole 100G unit is module 0, so all 13 rows are ports of that one module.
			Integer[][] temp_ports = 
			{
				{406, 15, 26, 17},
				{287, 57, 26, 17},
				{325, 57, 26, 17},
				{362, 57, 26, 17},
				{399, 57, 26, 17},
				{437, 57, 26, 17},
				{474, 57, 26, 17},
				{511, 57, 26, 17},
				{549, 57, 26, 17},
				{586, 57, 26, 17},
				{623, 57, 26, 17},
				{661, 57, 26, 17},
				{698, 57, 26, 17}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("MS657308PMX_UTP7608GE.png"))
		{
			Integer[][] temp_ports = 
			{
				{229, 178, 14, 35},
				{229, 222, 14, 35},
				{229, 267, 14, 35},
				{229, 312, 14, 35},
				{229, 368, 14, 35},
				{229, 412, 14, 35},
				{229, 457, 14, 35},
				{229, 502, 14, 35},
				{91, 329, 14, 35},
				{91, 387, 14, 35},
				{91, 445, 14, 35},
				{91, 502, 14, 35}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("MS400980M.png") || deviceImage.equals("MS400981M.png"))
		{
			Integer[][] temp_ports = 
			{
				{248, 30, 21, 14},
				{248, 48, 21, 14},
				{273, 30, 21, 14},
				{273, 48, 21, 14},
				{297, 30, 21, 14},
				{297, 48, 21, 14},
				{320, 30, 21, 14},
				{320, 48, 21, 14},
				{356, 30, 21, 14},
				{356, 48, 21, 14},
				{380, 30, 21, 14},
				{380, 48, 21, 14},
				{404, 30, 21, 14},
				{404, 48, 21, 14},
				{428, 30, 21, 14},
				{428, 48, 21, 14},
				{463, 30, 21, 14},
				{463, 48, 21, 14},
				{487, 30, 21, 14},
				{487, 48, 21, 14},
				{511, 30, 21, 14},
				{511, 48, 21, 14},
				{535, 30, 21, 14},
				{535, 48, 21, 14},
				{583, 30, 20, 14},
				{583, 50, 20, 14},
				{618, 30, 20, 14},
				{618, 50, 20, 14}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("MS400990M.png"))
		{
			Integer[][] temp_ports = 
			{
				{141, 31, 21, 14},
				{141, 49, 21, 14},
				{165, 31, 21, 14},
				{165, 49, 21, 14},
				{189, 31, 21, 14},
				{189, 49, 21, 14},
				{213, 31, 21, 14},
				{213, 49, 21, 14},
				{357, 30, 20, 14},
				{357, 50, 20, 14},
				{381, 30, 20, 14},
				{381, 50, 20, 14},
				{405, 30, 20, 14},
				{405, 50, 20, 14},
				{429, 30, 20, 14},
				{429, 50, 20, 14},
				{466, 30, 20, 14},
				{466, 50, 20, 14},
				{489, 30, 20, 14},
				{489, 50, 20, 14},
				{513, 30, 20, 14},
				{513, 50, 20, 14},
				{537, 30, 20, 14},
				{537, 50, 20, 14},
				{583, 30, 20, 14},
				{583, 50, 20, 14},
				{618, 30, 20, 14},
				{618, 50, 20, 14}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("switch_g7.png"))
		{
			Integer[][] temp_ports = 
			{
				{277, 158, 50, 35},
				{341, 158, 50, 35},
				{406, 158, 50, 35},
				{470, 158, 50, 35},
				{76, 377, 43, 29},
				{125, 377, 43, 29},
				{606, 373, 50, 40}
			};
			ports = temp_ports;
		}
		else if(deviceImage.equals("switch_g6s.png"))
		{
			Integer[][] temp_ports = 
			{
				{201, 93, 48, 33},
				{262, 93, 48, 33},
				{323, 93, 48, 33},
				{384, 93, 48, 33},
				{505, 297, 48, 33},
				{555, 297, 48, 33}
			};
			ports = temp_ports;
		}

		// Still null when no branch matched.
		return ports;
	}

	/**
	 * Maps a click in unrotated image coordinates to a port number. The first table row containing
	 * the point gives the row index; with a portIfIndexes array of the same length, that row is
	 * translated to its entry minus 1. A hit on row 2 with portIfIndexes {1, 2, 5, 6} returns 4.
	 * Returns -1 when no row is hit or there is no table.
	 */
	private static int getDeviceImagePortNumber(String deviceImage, Integer[][] portCoordinates, Integer[] portIfIndexes, Point mousePosition)
	{
		int portNo = -1;
		
		// A device-wide coordinate table replaces the per-image lookup.
		Integer[][] ports = (portCoordinates==null ? getDeviceImagePortMap(deviceImage) : portCoordinates);

		if(ports != null)
		{
			for(int i=0; i<ports.length; i++)
			{
				// Rectangle.contains includes the left and top edges but not the right and bottom
				// ones, so the row {175, 52, 65, 38} is hit for x 175 to 239 and y 52 to 89.
				if(new Rectangle(ports[i][0], ports[i][1], ports[i][2], ports[i][3]).contains(mousePosition))
				{
					portNo = i;
					break;
				}
			}
		}
		
		// When the lengths differ, the raw row index is returned.
		if(portNo != -1 && portIfIndexes != null && portIfIndexes.length == ports.length)
		{
			portNo = portIfIndexes[portNo] - 1;
		}

		return portNo;
	}
	
	/**
	 * Inverse of the translation in getDeviceImagePortNumber: returns the row whose entry equals
	 * port + 1, or -1 when none does; port 4 with {1, 2, 5, 6} gives row 2. portIfIndexes must be
	 * non-null, and each entry is unboxed for the comparison, so a null entry throws.
	 */
	private static int getDeviceImagePortTableIndex(int ifIndex, Integer[] portIfIndexes)
	{
		int portIndex = -1;

		for(int i=0; i< portIfIndexes.length; i++)
		{
			if(portIfIndexes[i] == ifIndex+1)
			{
				portIndex = i;
				// The first matching row wins.
				break;
			}
		}
		return portIndex;		
	}

}
