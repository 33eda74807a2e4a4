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

/**
 * Modal dialog for editing the port-level connections of one map link between two devices. The
 * draft state lives only in the push buttons inside linkComposite[0], one button per connection.
 * Each button stores its two ends under the data keys "P1" and "P2" as Integer arrays {module,
 * port} or {module, port, nodeId, unitId}. It also stores the image key of each end under
 * "P1Image" and "P2Image", and which drawn device each end belongs to under "P1Device" and
 * "P2Device" ("1" or "2"). The drawing attributes sit under "color", "style" and "width", with
 * "blink" and "colorT" for the link status display. Apply writes this state back to the map link.
 */
public class PortToPortLinkConnectionWindow
{
   /**
    * Opens the dialog for mapLink and blocks in its own event loop until the dialog is disposed.
    * It returns without showing anything when the link's ends do not resolve to two devices. It
    * shows an error box instead of the dialog when a resolved end has no device object or has
    * device type -1.
    */
   public void connectTwoDevicesPortsWindow(Shell parentShell, DevicesLogicTree.MapLink mapLink)
   {
      ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();

      // Proceeds only when one end is a device node and the other end is either a device node or
      // an off-map connection. Such a connection must have a remote connection, a remote parent
      // node and a linked device. The second half of the test allows the same with the roles
      // swapped.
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
      Object tempOnj = null;

      // A stack unit keeps its own tree node for labels and port ids, but it uses the stack
      // parent's device object for device data.
      tempOnj = mapLink.getStart();
      if (tempOnj instanceof DevicesLogicTree.TreeNode)
      {
         mapElement1Known = (DevicesLogicTree.TreeNode) tempOnj;
         mapElement1DeviceObjectKnown = mapElement1Known.getDeviceObject();
         mapElement1DeviceTreeNodeKnown = mapElement1Known;

         if (mapElement1Known.isStackUnitDevice())
            mapElement1DeviceObjectKnown = mapElement1Known.getStackUnitParentDeviceObject();
      }
      else if (tempOnj instanceof DevicesLogicTree.OffMapConnection)
      {
         // For an off-map end, mapElement1Known is the remote parent node, while the device node
         // is the device linked behind the off-map connection. The parent node is the one
         // recolored on Apply and the one inspected for node and unit ids.
         mapElement1Known = ((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapParentTreeNode();
         DevicesLogicTree.TreeNode offMapTreeNode = ((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapParentTreeNode()
               .getOffMapLinkedDevice(((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapConnection());
         mapElement1DeviceObjectKnown = offMapTreeNode.getDeviceObject();
         mapElement1DeviceTreeNodeKnown = offMapTreeNode;

         if (offMapTreeNode.isStackUnitDevice())
            mapElement1DeviceObjectKnown = offMapTreeNode.getStackUnitParentDeviceObject();
      }

      // Final copies so that the anonymous listeners and timer tasks can capture them.
      final DevicesLogicTree.TreeNode mapElement1TreeNode = mapElement1Known;
      final DeviceObject mapElement1DeviceObject = mapElement1DeviceObjectKnown;
      final DevicesLogicTree.TreeNode mapElement1DeviceTreeNode = mapElement1DeviceTreeNodeKnown;

      // get specific end device variables
      DevicesLogicTree.TreeNode mapElement2Known = null;
      DeviceObject mapElement2DeviceObjectKnown = null;
      DevicesLogicTree.TreeNode mapElement2DeviceTreeNodeKnown = null;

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

      // A device type of -1 is rejected along with null nodes and objects, so every later step may
      // assume two resolved device objects.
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
      // A missing image resource leaves its slot null, and any exception while loading is ignored.
      // Slot 0 is the normal cancel image and slot 1 the black one used while blinking. Both are
      // disposed with the shell.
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

      // One-element arrays let the anonymous listeners replace the label or composite they share
      // with this method.
      final Composite[] linkComposite = new Composite[1];
      final Label[] linkLabel = new Label[1];

      // Application modal, so the rest of the program cannot change the link while it is being
      // edited.
      final Shell shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
      shell.setImage(parentShell.getImage());
      shell.setText(al.bundle.getString("info.txt1023"));
      shell.setLayout(new GridLayout(1, false));

      // new composite
      final Composite grp = new Composite(shell, SWT.NONE);
      grp.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
      grp.setLayout(new FillLayout());

      final ScrolledComposite scrolledComp = new ScrolledComposite(grp, SWT.V_SCROLL);
      final Composite elementsComposite = new Composite(scrolledComp, SWT.NONE);
      GridLayout grpGl = new GridLayout();
      grpGl.numColumns = 1;
      grpGl.makeColumnsEqualWidth = true;
      grpGl.verticalSpacing = 0;
      elementsComposite.setLayout(grpGl);

      // create first device visualization
      GridData grpGd = new GridData();
      grpGd.grabExcessHorizontalSpace = false;
      grpGd.horizontalAlignment = GridData.CENTER;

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
      // Element 0 carries the module maps and optional port tables as widget data. Element 1 is
      // the drawing that gets the click and paint listeners, and it may be null.
      final Composite deviceComposite1 = returnedComposities1[0];
      final Composite deviceMapComposite1 = returnedComposities1[1];
      // The module maps key each module rectangle to its image key and its module number. They may
      // be null, which disables rebuilding and clicking on that device.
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
      // No spacing or margins and a wrapping horizontal row. The lines are anchored at each
      // button's own location, so buttons may sit on several rows.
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

      linkLabel[0] = new Label(linkComposite[0], SWT.NONE);
      // Shown only while there are no link buttons; every path that adds a button disposes it
      // first.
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
      // The content is sized through setMinSize. It is recomputed for the current width after
      // every change in the buttons, so wrapped rows stay reachable by vertical scrolling.
      scrolledComp.setExpandHorizontal(true);
      scrolledComp.setExpandVertical(true);

      // stored connections are only shown when the device types are unchanged
      boolean typesMatch = mapLink.getStartType() == mapElement1DeviceObject.getDeviceType() && mapLink.getEndType() == mapElement2DeviceObject.getDeviceType();

      // Every button gets its look from its position n in linkComposite[0]: color index n % 11,
      // style index (n / 11) % 5, and line width 4 + n / 55. Example: the 12th button (n = 11)
      // wraps back to the first color with the second style and width 4. The 56th (n = 55) is the
      // first combination again, drawn with width 5. The counters here follow this rule while the
      // stored connections are rebuilt in order.
      int color = 0;
      int style = 0;
      int width = defaultLineWidth;

      // When either device type differs from the type stored with the link, the stored port
      // connections are discarded right away on this link and on the remote mirror link. The new
      // types are recorded at the same time. This happens before Apply, so Cancel does not bring
      // the old connections back.
      if (!typesMatch)
      {
         // The error box appears only when there were stored connections to discard; an empty link
         // is silently retyped.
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
         // An off-map end has a counterpart link on the remote side. It gets the same types and
         // the same cleared state so that both sides stay identical. Only one end is checked: the
         // start end is tried first, and the end side is used only when the start is not off-map.
         // The argument order of checkLinkPresence differs between the two branches.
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
         // The placeholder is removed first so that the rebuilt buttons are the only children. The
         // position-based colors and the click handlers rely on that.
         if (linkLabel[0] != null && !linkLabel[0].isDisposed())
            linkLabel[0].dispose();

         if (modules1 != null && modulesNo1 != null && modules2 != null && modulesNo2 != null)
         {
            // The keys of modulesNo1 are also used to look up modules1, so both maps are expected
            // to share the same rectangle keys.
            Object[] keySet1 = modulesNo1.keySet().toArray();
            Object[] keySet2 = modulesNo2.keySet().toArray();

            boolean linkRemovedTest = true;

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

                  // Only entries with exactly one port on each side and port arrays of length 2 or
                  // 4 are considered. Other entries are skipped and do not trigger the removal
                  // message.
                  if (startImgKey != null && endImgKey != null && startPort != null && (startPort.length == 2 || startPort.length == 4) && endPort != null && (endPort.length == 2 || endPort.length == 4))
                  {
                     boolean test1 = false;
                     for (Object keyTmp : keySet1)
                     {
                        // An "auto" image key takes the image of the first module visited. From
                        // then on, that image is compared against every module. The resolved key,
                        // not "auto", is what the button stores and what Apply writes back.
                        if (startImgKey.equals("auto"))
                           startImgKey = modules1.get(keyTmp);

                        // A stored end is accepted only when a module with the stored number shows
                        // the stored image. Coordinates come from the device composite's
                        // "portCoordinates" if set, otherwise from the image's own port map.
                        if (modulesNo1.get(keyTmp).intValue() == startPort[0].intValue() && modules1.get(keyTmp).equals(startImgKey))
                        {
                           test1 = true;

                           final Integer[][] portCoordinates1 = (deviceComposite1.getData("portCoordinates") == null ? getDeviceImagePortMap(startImgKey) : (Integer[][]) deviceComposite1.getData("portCoordinates"));
                           final Integer[] portIndexes1 = (deviceComposite1.getData("portIndexes") == null ? null : (Integer[]) deviceComposite1.getData("portIndexes"));

                           if (portCoordinates1 != null)
                           {
                              // With an index table the port number is looked up in "portIndexes",
                              // and the matching position must have a coordinate row. Without one,
                              // the port number itself must be a valid row. When no coordinates
                              // are found at all, the end is rejected.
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

                           break;
                        }
                     }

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

                     // Only connections whose two ends still exist in the current drawings get a
                     // button. Any rejected one clears linkRemovedTest, and the message box is
                     // then shown once.
                     if (test1 && test2)
                     {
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

                              // After the clicked button is disposed, getChildren no longer lists
                              // it. All remaining buttons are renumbered from 0, so every button
                              // after the removed one takes the look of its predecessor. Example:
                              // removing the first of three buttons gives the former second button
                              // the first color.
                              int color = 0;
                              int style = 0;
                              int width = defaultLineWidth;

                              // The removal handler recolors, restores the placeholder when the
                              // last button is gone and repaints both drawings. Every place that
                              // creates a button attaches the same behavior.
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

                              // The placeholder returns when no buttons are left, so the row keeps
                              // its text and a height.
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

                              // Layout and scroll range are refreshed because removing a button
                              // can shorten the wrapped rows.
                              elementsComposite.layout();
                              Rectangle r = scrolledComp.getClientArea();
                              scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));
                           }
                        });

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

                        // Module and port are shown 1-based. Example: module 0, port 3 is
                        // displayed as "Module no: 1, Port: 4".
                        String toolTipText = "Connection: [" + mapElement1DeviceObject.getDeviceAddress() + "] Module no: " + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[0] + 1 : "0") + ", Port: "
                              + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[1] + 1 : "null") + " <-> Module no: " + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[0] + 1 : "0") + ", Port: "
                              + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[1] + 1 : "null") + " [" + mapElement2DeviceObject.getDeviceAddress() + "]";

                        if (mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP() != null && mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                        {
                           // Port descriptions are looked up with a 1-based key. Example: module
                           // 0, port 3 gives "s1p4". A device without a description map, or
                           // without that key, adds nothing to the tooltip.
                           String port_desc = "s" + (btLast.getData("P1") != null ? (Integer) (((Integer[]) btLast.getData("P1"))[0]) + 1 : "0") + "p" + (btLast.getData("P1") != null ? (Integer) (((Integer[]) btLast.getData("P1"))[1]) + 1 : "null");
                           if (mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                              toolTipText += "\n\nP1:" + "\n" + (String) mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                        }

                        if (mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP() != null && mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                        {
                           String port_desc = "s" + (btLast.getData("P2") != null ? (Integer) (((Integer[]) btLast.getData("P2"))[0]) + 1 : "0") + "p" + (btLast.getData("P2") != null ? (Integer) (((Integer[]) btLast.getData("P2"))[1]) + 1 : "null");
                           if (mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                              toolTipText += "\n\nP2:" + "\n" + (String) mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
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

            // A single information box is shown however many stored connections were dropped while
            // rebuilding.
            if (!linkRemovedTest)
            {
               MessageBox mb = new MessageBox(shell, SWT.ICON_INFORMATION);
               mb.setText("NMP - " + al.bundle.getString("main.menu.tools.topology"));
               mb.setMessage(al.bundle.getString("info.txt1025") + ".\n" + al.bundle.getString("info.txt1026"));
               mb.open();
            }

            // set new minimum scrolled composite bounds
            elementsComposite.layout();
            Rectangle r = scrolledComp.getClientArea();
            scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));
         }
      }

      // check inside chassis port connections
      if (typesMatch && ((mapLink.getInsideChassisPortConnections(1) != null && mapLink.getInsideChassisPortConnections(1).size() > 0) || (mapLink.getInsideChassisPortConnections(2) != null && mapLink.getInsideChassisPortConnections(2).size() > 0)))
      {
         // The placeholder is disposed here as well, because rebuilding may start with no
         // cross-device buttons.
         if (linkLabel[0] != null && !linkLabel[0].isDisposed())
            linkLabel[0].dispose();

         boolean linkRemovedTest = true;

         // Inside-chassis connections join two ports of the same device, so both ends get that
         // chassis number as "P1Device" and "P2Device". Unlike the cross-device rebuild, only the
         // module number and image key are checked here, not the port row. A chassis whose module
         // maps are null is skipped.
         for (int chassisNo = 1; chassisNo <= 2; chassisNo++)
         {
            HashMap<Rectangle, String> modules = (chassisNo == 1 ? modules1 : modules2);
            HashMap<Rectangle, Integer> modulesNo = (chassisNo == 1 ? modulesNo1 : modulesNo2);

            if (modules == null || modulesNo == null)
               continue;

            Object[] keySet = modules.keySet().toArray();

            ArrayList<ArrayList<HashMap<Integer[], String>>> insideChassisConnectionList = mapLink.getInsideChassisPortConnections(chassisNo);
            if (insideChassisConnectionList != null && insideChassisConnectionList.size() > 0)
            {
               for (int i = 0; i < insideChassisConnectionList.size(); i++)
               {
                  ArrayList<HashMap<Integer[], String>> insideChassisConnection = insideChassisConnectionList.get(i);

                  // Each inside-chassis entry must be a pair of single-port maps. Other shapes are
                  // skipped without a message.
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
                              // The chassis number is turned into the same "1" or "2" strings that
                              // the click handlers store, so paint, status and Apply treat these
                              // buttons alike.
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

                              DeviceObject device = (chassisNo == 1 ? mapElement1DeviceObject : mapElement2DeviceObject);

                              String toolTipText = "Connection: [" + device.getDeviceAddress() + "] Module no: " + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[0] + 1 : "0") + ", Port: "
                                    + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[1] + 1 : "null") + " <-> Module no: " + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[0] + 1 : "0")
                                    + ", Port: " + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[1] + 1 : "null") + " [" + device.getDeviceAddress() + "]";

                              if (device.getDevicePortDescHashMapDataSNMP() != null && device.getDevicePortDescHashMapDataSNMP().size() > 0)
                              {
                                 String port_desc = "s" + (btLast.getData("P1") != null ? (Integer) (((Integer[]) btLast.getData("P1"))[0]) + 1 : "0") + "p"
                                       + (btLast.getData("P1") != null ? (Integer) (((Integer[]) btLast.getData("P1"))[1]) + 1 : "null");
                                 if (device.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                                    toolTipText += "\n\nP1:" + "\n" + (String) device.getDevicePortDescHashMapDataSNMP().get(port_desc);

                                 port_desc = "s" + (btLast.getData("P2") != null ? (Integer) (((Integer[]) btLast.getData("P2"))[0]) + 1 : "0") + "p" + (btLast.getData("P2") != null ? (Integer) (((Integer[]) btLast.getData("P2"))[1]) + 1 : "null");
                                 if (device.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                                    toolTipText += "\n\nP2:" + "\n" + (String) device.getDevicePortDescHashMapDataSNMP().get(port_desc);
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
         Rectangle r = scrolledComp.getClientArea();
         scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));
      }

      // add mouse and paint listeners for links
      if (deviceMapComposite1 != null)
      {
         deviceMapComposite1.addMouseListener(new MouseAdapter()
         {
            @Override
            public void mouseDown(MouseEvent e)
            {
               // create link button for port X
               Object[] keySet = modules1.keySet().toArray();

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

               // -1 means no port was hit: the click missed every module or missed every port of
               // the module it hit. The final check then adds nothing.
               int startPort = -1;
               if (moduleRectangle != null)
               {
                  Point mousePoint = new Point(e.x - moduleRectangle.x, e.y - moduleRectangle.y);

                  // Modules drawn with height 60 or 300 are shown rotated. The click point is
                  // turned back into the unrotated image frame before the port lookup. The paint
                  // listener applies the inverse turn, so the two must be changed together.
                  // Example for height 60: a click at module-local (10, 5) becomes (60 - 1 - 5,
                  // 10) = (54, 10).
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

               // A port already used by a button on this same drawing, on either end, is refused.
               Control[] linkButtons = linkComposite[0].getChildren();
               for (int i = 0; i < linkButtons.length; i++)
               {
                  used = (linkButtons[i].getData("P1Device") != null && linkButtons[i].getData("P1Device").equals("1") && linkButtons[i].getData("P1") != null && ((Integer[]) linkButtons[i].getData("P1"))[1] == startPort
                        && ((Integer[]) linkButtons[i].getData("P1"))[0] == moduleNo)
                        || (linkButtons[i].getData("P2Device") != null
                              && linkButtons[i].getData("P2Device").equals("1") && linkButtons[i].getData("P2") != null && ((Integer[]) linkButtons[i].getData("P2"))[1] == startPort && ((Integer[]) linkButtons[i].getData("P2"))[0] == moduleNo);

                  if (used)
                     break;
               }

               // Ports already stored in any link connected to this device are refused as well,
               // with an error box. The link being edited is checked against its stored state, not
               // against the current buttons.
               ArrayList<DevicesLogicTree.MapLink> startDevLinks = ((DevicesLogicTree.TreeNode) mapElement1DeviceObject.getTreeNode()).getConnectedLinks();
               for (DevicesLogicTree.MapLink devExistingLink : startDevLinks)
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
                     // The side of the existing link is picked by which end resolves to this
                     // device object. An off-map end resolves through its remote connection's
                     // linked local device node. If neither end matches, connection stays null and
                     // only the inside-chassis lists are checked.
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

                           MsgBox.displayBox(parentShell, SWT.ICON_ERROR, parentShell.getText(), "Selected port is already used for other connection!" + (linkEndInfo != null ? "\n" + linkEndInfo : ""));

                           // The break leaves only the port loop of this link. The inside-chassis
                           // lists and the remaining links are still scanned, and each hit shows
                           // its own box.
                           break;
                        }
                     }
                  }

                  // Inside-chassis lists of both chassis numbers are compared by module and port
                  // only, on both of their ends.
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

               if (startPort != -1 && !used)
               {
                  // The placeholder label has to go before a button is taken or added. Otherwise
                  // the last child could be the Label, and the cast to Button below would fail.
                  // The color loop also counts children on the assumption that they are all
                  // buttons.
                  if (linkLabel[0] != null && !linkLabel[0].isDisposed())
                     linkLabel[0].dispose();

                  Button btLast = null;
                  // The last child is the only candidate for completion; earlier incomplete
                  // buttons are never filled.
                  if (linkComposite[0].getChildren().length != 0)
                     btLast = (Button) linkComposite[0].getChildren()[linkComposite[0].getChildren().length - 1];

                  // A click either starts a new button or completes the last one. A new button is
                  // created only when there is none yet or the last one already has both ends. So
                  // a connection is made by two clicks, and the second click may land on either
                  // drawing. Two clicks on the same drawing give equal "P1Device" and "P2Device",
                  // which Apply stores as an inside-chassis connection.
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

                     // Lays the buttons out again and widens the scroll range, because a new
                     // button can wrap the row and make the content taller.
                     elementsComposite.layout();
                     Rectangle r = scrolledComp.getClientArea();
                     scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));
                  }

                  // A click on device 1 fills "P1" first and "P2" only when "P1" is already set.
                  // Together with the device 2 handler, which fills "P2" first, a connection
                  // between the two devices always ends up with device 1 in "P1" and device 2 in
                  // "P2", whichever side is clicked first.
                  if (btLast.getData("P1") == null)
                  {
                     // Node and unit ids stay -1 unless one of two tree shapes applies. The first
                     // is an LMMP device passing checkDeviceUdpDataFrame("Y"), with exactly one
                     // child that has a node id and exactly one grandchild that has a rack unit
                     // id. The second is a stack unit whose parent is a stack node. The status
                     // timer reads these values from the four-element port array.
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

                     // Stored as a four-element array so the status check can address a node and
                     // unit.
                     btLast.setData("P1", new Integer[] { moduleNo, startPort, nodeId, unitId });
                     btLast.setData("P1Image", imageKey);
                     btLast.setData("P1Device", "1");

                     String toolTipText = "Connection: [" + mapElement1DeviceObject.getDeviceAddress() + "] Module no: " + (moduleNo + 1) + ", Port: " + (startPort + 1) + " <-> Module no: "
                           + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[0] + 1 : "0") + ", Port: " + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[1] + 1 : "null") + " ["
                           + (btLast.getData("P2Device") != null && btLast.getData("P2Device").equals("1") ? mapElement1DeviceObject.getDeviceAddress() : mapElement2DeviceObject.getDeviceAddress()) + "]";

                     if (mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP() != null && mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P1") != null ? (Integer) (((Integer[]) btLast.getData("P1"))[0]) + 1 : "0") + "p" + (btLast.getData("P1") != null ? (Integer) (((Integer[]) btLast.getData("P1"))[1]) + 1 : "null");
                        if (mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP1:" + "\n" + (String) mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     // The tooltip's other end is looked up on the device its "P2Device" names,
                     // since that end may come from either drawing.
                     DeviceObject devObject = (btLast.getData("P2Device") != null && btLast.getData("P2Device").equals("1") ? mapElement1DeviceObject : mapElement2DeviceObject);
                     if (devObject.getDevicePortDescHashMapDataSNMP() != null && devObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P2") != null ? (Integer) (((Integer[]) btLast.getData("P2"))[0]) + 1 : "0") + "p" + (btLast.getData("P2") != null ? (Integer) (((Integer[]) btLast.getData("P2"))[1]) + 1 : "null");
                        if (devObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP2:" + "\n" + (String) devObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     btLast.setToolTipText(toolTipText);
                  }
                  else if (btLast.getData("P2") == null)
                  {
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

                     btLast.setData("P2", new Integer[] { moduleNo, startPort, nodeId, unitId });
                     btLast.setData("P2Image", imageKey);
                     btLast.setData("P2Device", "1");

                     String toolTipText = "Connection: [" + mapElement1DeviceObject.getDeviceAddress() + "] Module no: " + (moduleNo + 1) + ", Port: " + (startPort + 1) + " <-> Module no: "
                           + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[0] + 1 : "0") + ", Port: " + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[1] + 1 : "null") + " ["
                           + (btLast.getData("P1Device") != null && btLast.getData("P1Device").equals("1") ? mapElement1DeviceObject.getDeviceAddress() : mapElement2DeviceObject.getDeviceAddress()) + "]";

                     if (mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP() != null && mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P2") != null ? (Integer) (((Integer[]) btLast.getData("P2"))[0]) + 1 : "0") + "p" + (btLast.getData("P1") != null ? (Integer) (((Integer[]) btLast.getData("P2"))[1]) + 1 : "null");
                        if (mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP2:" + "\n" + (String) mapElement1DeviceObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     DeviceObject devObject = (btLast.getData("P1Device") != null && btLast.getData("P1Device").equals("1") ? mapElement1DeviceObject : mapElement2DeviceObject);
                     if (devObject.getDevicePortDescHashMapDataSNMP() != null && devObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P1") != null ? (Integer) (((Integer[]) btLast.getData("P1"))[0]) + 1 : "0") + "p" + (btLast.getData("P1") != null ? (Integer) (((Integer[]) btLast.getData("P1"))[1]) + 1 : "null");
                        if (devObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP1:" + "\n" + (String) devObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     btLast.setToolTipText(toolTipText);
                     btLast.setToolTipText(toolTipText);
                  }

                  // Recomputes the position-based look for btLast. The loop advances once for
                  // every child except the last, so the last child ends up at index children - 1.
                  // This is only correct because btLast is always the last child at this point.
                  // Example: with 3 buttons the counters advance twice, giving the third color,
                  // solid style and width 4.
                  int color = 0;
                  int style = 0;
                  int width = defaultLineWidth;

                  // Read after btLast was possibly added, so the count includes it.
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

                  // Both drawings are repainted because the new or completed line may end on
                  // either device.
                  if (returnedComposities1[1] != null && !returnedComposities1[1].isDisposed())
                     returnedComposities1[1].redraw();
                  if (returnedComposities2[1] != null && !returnedComposities2[1].isDisposed())
                     returnedComposities2[1].redraw();
               }
            }
         });
         deviceMapComposite1.addPaintListener(new PaintListener()
         {
            @Override
            public void paintControl(PaintEvent e)
            {
               // Antialiasing is switched on for every paint because the GC is new each time.
               e.gc.setAntialias(SWT.ON);

               // draw link lines for device composite 1
               Control[] linkButtons = linkComposite[0].getChildren();
               for (int i = 0; i < linkButtons.length; i++)
               {
                  Control linkButton = linkButtons[i];

                  // Device 1's drawing shows only ends tagged "1", on either side of a button, so
                  // inside-chassis connections of device 1 draw both of their lines here.
                  if (linkButton.getData("P1") != null && linkButton.getData("P1Device") != null && linkButton.getData("P1Device").equals("1"))
                  {
                     Integer[] connection = (Integer[]) linkButton.getData("P1");
                     Rectangle rect = new Rectangle(0, 0, 0, 0);
                     String imageKey = "";
                     Object keyArray[] = modulesNo1.keySet().toArray();
                     for (Object temp : keyArray)
                     {
                        if (modulesNo1.get(temp) != null && modulesNo1.get(temp).intValue() == connection[0].intValue())
                        {
                           rect = (Rectangle) temp;
                           imageKey = (String) modules1.get(temp);
                           break;
                        }
                     }

                     Integer[][] image_port_map = (deviceComposite1.getData("portCoordinates") == null ? getDeviceImagePortMap(imageKey) : (Integer[][]) deviceComposite1.getData("portCoordinates"));
                     int portIndex = connection[1];
                     // The port number is turned into a coordinate row through "portIndexes" when
                     // it appears there. Otherwise the port number itself is used as the row.
                     if (deviceComposite1.getData("portIndexes") != null && getDeviceImagePortTableIndex(connection[1], (Integer[]) deviceComposite1.getData("portIndexes")) != -1)
                        portIndex = getDeviceImagePortTableIndex(connection[1], (Integer[]) deviceComposite1.getData("portIndexes"));

                     // Nothing is drawn for a port without a coordinate row.
                     if (image_port_map != null && image_port_map.length >= portIndex + 1)
                     {
                        e.gc.setBackground(shell.getDisplay().getSystemColor((Integer) linkButton.getData("color")));
                        e.gc.setForeground(shell.getDisplay().getSystemColor((Integer) linkButton.getData("color")));
                        e.gc.setLineStyle((Integer) linkButton.getData("style"));
                        e.gc.setLineWidth((Integer) linkButton.getData("width"));

                        // Each coordinate row is {x, y, width, height} of a port in the module
                        // image, and the line is anchored at its centre. Example: row {20, 10, 8,
                        // 12} gives the point (24, 16).
                        Point port_point = new Point(image_port_map[portIndex][0] + image_port_map[portIndex][2] / 2, image_port_map[portIndex][1] + image_port_map[portIndex][3] / 2);
                        // Maps an unrotated image point onto a rotated module, the inverse of the
                        // click rotation in mouseDown. Example for height 60: a port centre at
                        // (24, 16) is drawn at (16, 60 - 1 - 24) = (16, 35). For height 300 the
                        // same centre becomes (width - 1 - 16, 24).
                        if (rect.height == 60)
                           port_point = new Point(port_point.y, 60 - 1 - port_point.x); // rotate
                                                                                        // coordinate
                        else if (rect.height == 300)
                           port_point = new Point(rect.width - 1 - port_point.y, port_point.x); // rotate
                                                                                                // coordinate
                        Point port_button_point = new Point(linkComposite[0].getLocation().x - deviceComposite1.getLocation().x + linkButton.getLocation().x + linkButton.getSize().x / 2, linkComposite[0].getLocation().y
                              - deviceComposite1.getLocation().y + linkButton.getLocation().y);

                        // The 10x10 dot is placed 2 px up and left of the port point, so its
                        // centre is 3 px right and down of it. The line below starts at that same
                        // +3 offset, so it leaves from the dot's centre. The button end of the
                        // line is the button's horizontal centre and top edge, taken relative to
                        // deviceComposite1.
                        e.gc.fillOval(port_point.x - 2 + rect.x, port_point.y - 2 + rect.y, 10, 10);
                        e.gc.drawLine(port_point.x + rect.x + 3, port_point.y + rect.y + 3, port_button_point.x, port_button_point.y);
                     }
                  }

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
                           imageKey = (String) modules1.get(temp);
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

               if (endPort != -1 && !used)
               {
                  if (linkLabel[0] != null && !linkLabel[0].isDisposed())
                     linkLabel[0].dispose();

                  Button btLast = null;
                  if (linkComposite[0].getChildren().length != 0)
                     btLast = (Button) linkComposite[0].getChildren()[linkComposite[0].getChildren().length - 1];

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

                  // Mirror of the device 1 handler: device 2 fills "P2" first and falls back to
                  // "P1". This keeps device 2 on the "P2" side of every cross-device connection,
                  // matching the order used when stored connections are rebuilt.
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

                     btLast.setData("P2", new Integer[] { moduleNo, endPort, nodeId, unitId });
                     btLast.setData("P2Image", imageKey);
                     btLast.setData("P2Device", "2");

                     // This tooltip shows the "P1" end first and the new device 2 end second.
                     String toolTipText = "Connection: [" + mapElement2DeviceObject.getDeviceAddress() + "] Module no: " + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[0] + 1 : "null") + ", Port: "
                           + (btLast.getData("P1") != null ? ((Integer[]) btLast.getData("P1"))[1] + 1 : "null") + " <-> Module no: " + (moduleNo + 1) + ", Port: " + (endPort + 1) + " ["
                           + (btLast.getData("P1Device") != null && btLast.getData("P1Device").equals("1") ? mapElement1DeviceObject.getDeviceAddress() : mapElement2DeviceObject.getDeviceAddress()) + "]";

                     if (mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP() != null && mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P2") != null ? (Integer) (((Integer[]) btLast.getData("P2"))[0]) + 1 : "0") + "p" + (btLast.getData("P2") != null ? (Integer) (((Integer[]) btLast.getData("P2"))[1]) + 1 : "null");
                        if (mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP2:" + "\n" + (String) mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     DeviceObject devObject = (btLast.getData("P1Device") != null && btLast.getData("P1Device").equals("1") ? mapElement1DeviceObject : mapElement2DeviceObject);
                     if (devObject.getDevicePortDescHashMapDataSNMP() != null && devObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P1") != null ? (Integer) (((Integer[]) btLast.getData("P1"))[0]) + 1 : "0") + "p" + (btLast.getData("P1") != null ? (Integer) (((Integer[]) btLast.getData("P1"))[1]) + 1 : "null");
                        if (devObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP1:" + "\n" + (String) devObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     btLast.setToolTipText(toolTipText);
                  }
                  else if (btLast.getData("P1") == null)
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

                     btLast.setData("P1", new Integer[] { moduleNo, endPort, nodeId, unitId });
                     btLast.setData("P1Image", imageKey);
                     btLast.setData("P1Device", "2");

                     String toolTipText = "Connection: [" + mapElement2DeviceObject.getDeviceAddress() + "] Module no: " + (moduleNo + 1) + ", Port: " + (endPort + 1) + " <-> Module no: "
                           + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[0] + 1 : "0") + ", Port: " + (btLast.getData("P2") != null ? ((Integer[]) btLast.getData("P2"))[1] + 1 : "null") + " ["
                           + (btLast.getData("P2Device") != null && btLast.getData("P2Device").equals("1") ? mapElement1DeviceObject.getDeviceAddress() : mapElement2DeviceObject.getDeviceAddress()) + "]";

                     if (mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP() != null && mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P1") != null ? (Integer) (((Integer[]) btLast.getData("P1"))[0]) + 1 : "0") + "p" + (btLast.getData("P1") != null ? (Integer) (((Integer[]) btLast.getData("P1"))[1]) + 1 : "null");
                        if (mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP1:" + "\n" + (String) mapElement2DeviceObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     DeviceObject devObject = (btLast.getData("P2Device") != null && btLast.getData("P2Device").equals("1") ? mapElement1DeviceObject : mapElement2DeviceObject);
                     if (devObject.getDevicePortDescHashMapDataSNMP() != null && devObject.getDevicePortDescHashMapDataSNMP().size() > 0)
                     {
                        String port_desc = "s" + (btLast.getData("P2") != null ? (Integer) (((Integer[]) btLast.getData("P2"))[0]) + 1 : "0") + "p" + (btLast.getData("P2") != null ? (Integer) (((Integer[]) btLast.getData("P2"))[1]) + 1 : "null");
                        if (devObject.getDevicePortDescHashMapDataSNMP().containsKey(port_desc))
                           toolTipText += "\n\nP2:" + "\n" + (String) devObject.getDevicePortDescHashMapDataSNMP().get(port_desc);
                     }

                     btLast.setToolTipText(toolTipText);
                  }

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

                  // Device 2's drawing shows only ends tagged "2", checked on both sides of each
                  // button.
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
                           imageKey = (String) modules2.get(temp);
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

                        // For device 2 the button end of the line is the button's bottom edge
                        // rather than its top, relative to deviceComposite2. The dot and the +3
                        // line offset follow the same rule as for device 1.
                        e.gc.fillOval(port_point.x - 2 + rect.x, port_point.y - 2 + rect.y, 10, 10);
                        e.gc.drawLine(port_point.x + rect.x + 3, port_point.y + rect.y + 3, port_button_point.x, port_button_point.y);
                     }
                  }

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
                           imageKey = (String) modules2.get(temp);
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
            if (mapLink.getStart() instanceof DevicesLogicTree.OffMapConnection)
               remoteMapLink = ((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapParentTreeNode()
                     .checkLinkPresence(((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapConnection(), ((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapParentTreeNode()
                           .getOffMapLinkedDevice(((DevicesLogicTree.OffMapConnection) mapLink.getStart()).getRemoteOffMapConnection()));
            else if (mapLink.getEnd() instanceof DevicesLogicTree.OffMapConnection)
               remoteMapLink = ((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapParentTreeNode()
                     .checkLinkPresence(((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapParentTreeNode()
                           .getOffMapLinkedDevice(((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapConnection()), ((DevicesLogicTree.OffMapConnection) mapLink.getEnd()).getRemoteOffMapConnection());

            // The stored state is cleared before it is rebuilt, so the buttons are the only
            // source. A connection whose button was removed is gone after Apply.
            mapLink.setStartType(mapElement1DeviceObject.getDeviceType());
            mapLink.setEndType(mapElement2DeviceObject.getDeviceType());
            mapLink.clearPortConnections();
            if (remoteMapLink != null)
            {
               remoteMapLink.setStartType(mapElement1DeviceObject.getDeviceType());
               remoteMapLink.setEndType(mapElement2DeviceObject.getDeviceType());
               remoteMapLink.clearPortConnections();
            }

            // Rebuilds the stored connections from the buttons in their child order. Buttons with
            // any end or image key unset (a first click without a second) are dropped. Different
            // device numbers give a port connection between the devices. Equal numbers give an
            // inside-chassis connection for that device. Every entry is added to the remote mirror
            // link as well.
            for (Control tmp : linkComposite[0].getChildren())
            {
               // add all links to current link
               if (tmp.getData("P1") != null && tmp.getData("P2") != null && tmp.getData("P1Image") != null && tmp.getData("P2Image") != null && tmp.getData("P1Device") != null && tmp.getData("P2Device") != null)
               {
                  if (!((String) (tmp.getData("P1Device"))).equals((String) (tmp.getData("P2Device"))))
                  {
                     mapLink.addNewPortConnection((Integer[]) tmp.getData("P1"), (String) tmp.getData("P1Image"), (Integer[]) tmp.getData("P2"), (String) tmp.getData("P2Image"));

                     if (remoteMapLink != null)
                        remoteMapLink.addNewPortConnection((Integer[]) tmp.getData("P1"), (String) tmp.getData("P1Image"), (Integer[]) tmp.getData("P2"), (String) tmp.getData("P2Image"));
                  }
                  else
                  {
                     // The chassis number comes from "P1Device". It stays -1 only if that value is
                     // neither "1" nor "2", which none of the button-creating code in this method
                     // produces.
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

            // Both map elements are told to update their color after the link was rewritten.
            // shell.close() then disposes the dialog, and the dispose listener stops the timers.
            mapElement1TreeNode.updateMapCompositeColor(true);
            mapElement2TreeNode.updateMapCompositeColor(true);

            // close dialog
            shell.close();
         }
      });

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

      // Status timer, first run after 100 ms and then every 1000 ms. It sets "blink" to 1 on every
      // complete button whose two ports are not both reported up by checkDeviceLinkStatus, and to
      // 0 otherwise. java.util.Timer runs tasks on its own thread. syncExec is needed because
      // widget data may only be touched on the display thread.
      final Timer linkCheckTimer = new Timer();
      final TimerTask linkCheckTimerTask = new TimerTask()
      {
         @Override
         public void run()
         {
            // A tick can arrive after the dialog was disposed. The check here and the one inside
            // the runnable keep the task from touching disposed widgets.
            if (elementsComposite != null && !elementsComposite.isDisposed())
               elementsComposite.getDisplay().syncExec(new Runnable()
               {
                  @Override
                  public void run()
                  {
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

                        if (linkButton.getData("P1") == null || linkButton.getData("P2") == null)
                           continue;

                        boolean startPort = false;
                        // Only port arrays of length 2 or 4 are checked. A length-2 array passes
                        // -1 as node and unit id. A port whose array fails the test counts as not
                        // up, which makes the button blink.
                        if (mapElement1DeviceObject != null && linkButton.getData("P1") instanceof Integer[] && (((Integer[]) (linkButton.getData("P1"))).length == 2 || ((Integer[]) (linkButton.getData("P1"))).length == 4))
                        {
                           // The device is chosen from "P1Device": "2" selects device 2, and
                           // anything else selects device 1. The "P2" side below uses the opposite
                           // default, so each end is checked on the device it was clicked on.
                           DeviceObject devObject = (linkButton.getData("P1Device") != null && linkButton.getData("P1Device").equals("2") ? mapElement2DeviceObject : mapElement1DeviceObject);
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

                        if (startPort && endPort)
                           linkButton.setData("blink", 0);
                        else
                           linkButton.setData("blink", 1);
                     }
                  }
               });
         }
      };

      // Blink timer, first run after 500 ms and then every 500 ms. For blinking buttons it
      // alternates the line color between red and black and swaps the button image between the two
      // cancel images. One full cycle takes 1 s.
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
                           if (linkButton.getData("blink") != null && (Integer) (linkButton.getData("blink")) == 1)
                           {
                              // On the first blinking tick the button's own color is parked in
                              // "colorT" and the color is set to red. The toggle below then turns
                              // it black at once. So the first visible state is black with the
                              // second image, and red follows 500 ms later.
                              if (linkButton.getData("colorT") == null)
                              {
                                 linkButton.setData("colorT", linkButton.getData("color"));
                                 linkButton.setData("color", SWT.COLOR_RED);
                              }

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

                              // Both drawings are repainted because a line of this button may end
                              // on either device.
                              if (deviceMapComposite1 != null && !deviceMapComposite1.isDisposed())
                                 deviceMapComposite1.redraw();

                              if (deviceMapComposite2 != null && !deviceComposite2.isDisposed())
                                 deviceMapComposite2.redraw();
                           }
                           else if (linkButton.getData("blink") != null && (Integer) (linkButton.getData("blink")) == 0 && linkButton.getData("colorT") != null)
                           {
                              ((Button) linkButton).setImage(cancelImage[0]);
                              // Once the status check clears "blink", the parked color is restored
                              // and "colorT" is emptied. The next blink then parks the current
                              // color again.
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

      shell.pack();
      // The dialog is capped at the primary monitor's client height minus 50 px. Example: a client
      // height of 1080 gives at most 1030, and the rest scrolls.
      if (shell.getSize().y > shell.getDisplay().getPrimaryMonitor().getClientArea().height - 50)
         shell.setSize(shell.getSize().x, shell.getDisplay().getPrimaryMonitor().getClientArea().height - 50);

      // Computed after packing and capping, so the scroll range matches the final client width.
      Rectangle r = scrolledComp.getClientArea();
      scrolledComp.setMinSize(elementsComposite.computeSize(r.width, SWT.DEFAULT));

      // stop timers and dispose images
      shell.addDisposeListener(new DisposeListener()
      {
         @Override
         public void widgetDisposed(DisposeEvent e)
         {
            // Both tasks and both timers are cancelled on dispose. A java.util.Timer created this
            // way keeps its non-daemon thread alive until cancelled.
            linkCheckTimerTask.cancel();
            linkCheckTimer.cancel();
            timerTask.cancel();
            timer.cancel();

            for (Image img : cancelImage)
            {
               if (img != null)
                  img.dispose();
            }
         }
      });

      // open dialog
      shell.open();

      // The timers start only after the shell is open. The tasks still return early if the widgets
      // are already disposed.
      timer.scheduleAtFixedRate(timerTask, 500, 500);
      linkCheckTimer.scheduleAtFixedRate(linkCheckTimerTask, 100, 1000);

      // Private event loop: the method returns only after the dialog has been closed by Apply,
      // Cancel or the window trim.
      while (!shell.isDisposed())
      {
         if (!shell.getDisplay().readAndDispatch())
            shell.getDisplay().sleep();
      }
   }
}
