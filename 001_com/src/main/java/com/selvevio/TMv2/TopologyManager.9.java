package com.selvevio.TMv2;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class TopologyManager {
 private ApplicationLogic al = null;
 
 //Variables used by the swt
 private DevicesLogicTree.TreeNode selectedTreeNode = null;
 
 private Composite topologyArea = null;
 private MapImageCanvas mapImageCanvas = null;
 private ToolBar tmToolBar = null;
 public ToolItem unallocatedElementsToolItem = null;
 
 private int current_icon_size = -255;

 //Images used at toolbar
 private Image updateMapImg = null;
 private Image loadBgImg = null;
 private Image removeBgImg = null;
 private Image removeBgImgDis = null;
 private Image hideBgImg = null;
 private Image hideBgImgDis = null;
 private Image grayBgImg = null;
 private Image grayBgImgDis = null;
 private Image hideLabels = null;
 private Image zoomInImg = null;
 private Image zoomOutImg = null;
 private Image zoom11Img = null;
 private Image zoomFitImg = null;
 private Image printImg = null;
 private Image screenImg = null;
 private Image unallocatedElementsImg = null;
 private Image unallocatedElementsImgDis = null;
 
 //Images used by diagram
 private static Image mapIcon;
 private static Image offMapNotLinkedIcon;
 private static Image offMapLinkedIcon;
 private static Image deviceIcon;
 private static Image deviceRmIcon;
 private Image deleteMap = null;
 
 /**
  * Create image from map
  */
	private Image createMapImage() {
		
		// Drawing goes onto a copy, so the background image itself is never changed. The caller
		// owns the returned image and must dispose it.
		Image printerImage = new Image(mapImageCanvas.getDisplay(), getMapBackgroundImage(), SWT.IMAGE_COPY);
		GC gcImage = new GC(printerImage);
		
		gcImage.setAntialias(SWT.ON);
		
		HashMap<Object[], DevicesLogicTree.MapLink> links = selectedTreeNode.getMapLinks();
		if (links != null){
			Object[] keySet = links.keySet().toArray();
			for (int i = 0; i < keySet.length; i++) {
				DevicesLogicTree.MapLink link = links.get(keySet[i]);
				Composite start = link.getStart()!=null ? link.getStart() instanceof DevicesLogicTree.TreeNode ? ((DevicesLogicTree.TreeNode)link.getStart()).getMapComposite() : link.getStart() instanceof DevicesLogicTree.OffMapConnection ? ((DevicesLogicTree.OffMapConnection)link.getStart()).getOffMapConnectionComposite() : null : null;
				Composite end = link.getEnd()!=null ? link.getEnd() instanceof DevicesLogicTree.TreeNode ? ((DevicesLogicTree.TreeNode)link.getEnd()).getMapComposite() : link.getEnd() instanceof DevicesLogicTree.OffMapConnection ? ((DevicesLogicTree.OffMapConnection)link.getEnd()).getOffMapConnectionComposite() : null : null;
				if (start != null && !start.isDisposed() && end != null && !end.isDisposed()) {
					gcImage.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(link.getColor()));
					gcImage.setLineWidth(link.getSize());
					gcImage.setLineStyle(link.getStyle());
					ArrayList<DevicesLogicTree.MapLinkAnchor> linkAnchors = link.getAnchorsList();
					// Segments are drawn only when a link has anchors. The path runs from the
					// start centre through each anchor in list order to the end centre.
					if (linkAnchors != null && linkAnchors.size() > 0){
						// A centre is location plus half the size: location (100,40) with size
						// 48x48 gives (124,64).
						gcImage.drawLine(((Point)start.getData("location")).x+start.getSize().x/2, ((Point)start.getData("location")).y+start.getSize().y/2, ((Point)linkAnchors.get(0).getAnchorComposite().getData("location")).x+linkAnchors.get(0).getAnchorComposite().getSize().x/2, ((Point)linkAnchors.get(0).getAnchorComposite().getData("location")).y+linkAnchors.get(0).getAnchorComposite().getSize().y/2);
						for (int j = 0; j < linkAnchors.size()-1; j++) {
							gcImage.drawLine(((Point)linkAnchors.get(j).getAnchorComposite().getData("location")).x+linkAnchors.get(j).getAnchorComposite().getSize().x/2, ((Point)linkAnchors.get(j).getAnchorComposite().getData("location")).y+linkAnchors.get(j).getAnchorComposite().getSize().y/2, ((Point)linkAnchors.get(j+1).getAnchorComposite().getData("location")).x+linkAnchors.get(j+1).getAnchorComposite().getSize().x/2, ((Point)linkAnchors.get(j+1).getAnchorComposite().getData("location")).y+linkAnchors.get(j+1).getAnchorComposite().getSize().y/2);
						}
						gcImage.drawLine(((Point)linkAnchors.get(linkAnchors.size()-1).getAnchorComposite().getData("location")).x+linkAnchors.get(linkAnchors.size()-1).getAnchorComposite().getSize().x/2, ((Point)linkAnchors.get(linkAnchors.size()-1).getAnchorComposite().getData("location")).y+linkAnchors.get(linkAnchors.size()-1).getAnchorComposite().getSize().y/2, ((Point)end.getData("location")).x+end.getSize().x/2, ((Point)end.getData("location")).y+end.getSize().y/2);
					}
				}
			}
		}
		
		// Elements are drawn after the links, so boxes and icons cover line ends. Every child
		// carrying "location" data is cast to Composite.
		Control[] controls = mapImageCanvas.getChildren();
		for (Control control : controls) {
			if (control.getData("location") != null) {
				Point ptLoc = (Point)control.getData("location");
				Rectangle rect = new Rectangle(ptLoc.x, ptLoc.y, control.getSize().x, control.getSize().y);
				gcImage.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLUE));
				gcImage.fillRectangle(rect);
				if (((Composite)control).getChildren() != null && ((Composite)control).getChildren().length == 1 && ((Composite)control).getChildren()[0] instanceof Canvas) {
					if (control.getData("treeNode") != null) {
						DevicesLogicTree.TreeNode treeNode = (DevicesLogicTree.TreeNode) control.getData("treeNode");
						// The removable-device icon is used only when the device has an "M" frame
						// and either RIM1 and RIC1 are both "1" or RIM2 and RIC2 are both "1". Map
						// nodes get mapIcon.
						Image elementImage = treeNode.isDevice() ? (treeNode.getDeviceObject() != null && treeNode.getDeviceObject().checkDeviceUdpDataFrame("M") && ((treeNode.getDeviceObject().getUdpData("M", "RIM1").equals("1") && treeNode.getDeviceObject().getUdpData("M", "RIC1").equals("1")) || (treeNode.getDeviceObject().getUdpData("M", "RIM2").equals("1") && treeNode.getDeviceObject().getUdpData("M", "RIC2").equals("1"))) ? deviceRmIcon : deviceIcon) : mapIcon;
						if (elementImage != null) {
							// The whole icon is scaled into the size of the single child canvas,
							// inset 2 px from the box corner.
							gcImage.drawImage(elementImage, 0, 0, elementImage.getImageData().width, elementImage.getImageData().height, rect.x+2, rect.y+2, ((Composite)control).getChildren()[0].getSize().x, ((Composite)control).getChildren()[0].getSize().y);
						}
					}
					else if (control.getData("offMap") != null) {
						// A connection with a remote end gets the linked icon.
						Image elementImage = ((DevicesLogicTree.OffMapConnection)control.getData("offMap")).getRemoteOffMapConnection() != null ? offMapLinkedIcon : offMapNotLinkedIcon;
						if (elementImage != null) {
							gcImage.drawImage(elementImage, 0, 0, elementImage.getImageData().width, elementImage.getImageData().height, rect.x+2, rect.y+2, ((Composite)control).getChildren()[0].getSize().x, ((Composite)control).getChildren()[0].getSize().y);
						}
					}
				}
				
				if (control.getData("label") != null) {
					String text = ((Label)control.getData("label")).getText();
					int sizeX = ((Label)control.getData("label")).getSize().x;
					gcImage.setForeground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLACK));
					gcImage.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_WHITE));
					// The label is centred under the box, 5 px below it. For box x 100, width 48
					// and label width 60, x = 100 + 24 - 30 = 94.
					gcImage.drawText(text, rect.x + rect.width/2 - sizeX/2, rect.y + rect.height + 5, SWT.DRAW_DELIMITER);
				}
				
			}
		}
		gcImage.dispose();
		return printerImage;
	}
	
	/*
	 * Saves the map as an image file
	 */
	private void mapImageSaver() {
		// Without a live canvas there is nothing to render, so only an error box is shown.
		if (mapImageCanvas == null || mapImageCanvas.isDisposed()) {
			MessageBox mb = new MessageBox(topologyArea.getShell(), SWT.ICON_ERROR);
			mb.setText(al.bundle.getString("global.error"));
			mb.setMessage(al.bundle.getString("info.txt1031"));
			mb.open();
		} else {
			
			FileDialog fd = new FileDialog(mapImageCanvas.getShell(), SWT.SAVE);
			fd.setFileName("NMP_TM_map.png");
			fd.setFilterExtensions(new String[]{"*.bmp", "*.png"});
			String path = fd.open();
			if(path != null){
				int type = SWT.IMAGE_BMP;
				// The format comes from a substring anywhere in the path, not from its ending. A
				// path with neither ".bmp" nor ".png" is written as BMP.
				if(path.indexOf(".bmp") != -1){
					type = SWT.IMAGE_BMP;
				}
				else if(path.indexOf(".png") != -1){
					type = SWT.IMAGE_PNG;
				}
				else{
					type = SWT.IMAGE_BMP;
				}
				
				Image mapImage = createMapImage();
				ImageData data = mapImage.getImageData();
				ImageLoader loader = new ImageLoader();
				loader.data = new ImageData[] {data};
				loader.save(path, type);
				data = null;
				// The image from createMapImage is disposed here after saving, as its caller must.
				mapImage.dispose();
			}
		}
	}
	
	private void deleteCurrentTopology() {
		// Elements are removed before the map view is rebuilt for the same node, so the rebuilt
		// view shows the emptied topology.
		selectedTreeNode.deleteTopologyElements();
    GuiApplicationMain.getGuiApplicationMainInstance().createMapInterface(selectedTreeNode);
	}
 
 /**
  * Initialization of ToolBar contents
  */
 private void initToolBarItems() {
  //Update Map Diagram
  ToolItem item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(updateMapImg);
  item.setToolTipText("Update topology");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    buildTopology(selectedTreeNode, false);
   }
  });
  
  //Separator
  item = new ToolItem(tmToolBar, SWT.SEPARATOR);
  
  //Image Chooser
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(loadBgImg);
  item.setToolTipText("Load map background image");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    imageChooser();
   }
  });

  //Remove map background image
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(removeBgImg);
  item.setDisabledImage(removeBgImgDis);
  item.setToolTipText("Remove map background image");
  // Created disabled; actualizeToolBarItems enables it when allowed.
  item.setEnabled(false);
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    removeMapBackgroundImage();
   }
  });
  
  //Hide map background image
  item = new ToolItem(tmToolBar, SWT.CHECK);
  item.setImage(hideBgImg);
  item.setDisabledImage(hideBgImgDis);
  item.setToolTipText("Hide map background image");
  item.setEnabled(false);
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    if (((ToolItem)e.widget).getSelection()) {
     // actualizeToolBarItems checks the hide toggle when getVisibleImage is 262144 and enables the
     // color toggle only at 8, so these values must match there.
     setMapBackgroundImageStyle(262144);
    }
    else {
     setMapBackgroundImageStyle(8);
    }
   }
  });
  
  //Change map background image color
  item = new ToolItem(tmToolBar, SWT.CHECK);
  item.setImage(grayBgImg);
  item.setDisabledImage(grayBgImgDis);
  item.setToolTipText("Change map background image color");
  item.setEnabled(false);
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    if (((ToolItem)e.widget).getSelection()) {
     // actualizeToolBarItems checks this toggle only when getBlackAndWhiteImage is 2.
     setMapBackgroundImageStyle(2);
    }
    else {
     setMapBackgroundImageStyle(-1);
    }
   }
  });
  
  item = new ToolItem(tmToolBar, SWT.SEPARATOR);
  item = new ToolItem(tmToolBar, SWT.CHECK);
  item.setImage(hideLabels);
  item.setToolTipText("Hide device labels");
  item.setEnabled(true);
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    if (((ToolItem)e.widget).getSelection()) {
     selectedTreeNode.setHideTopologyLabels(true);
     changeLabelVisibility(false);
     ((ToolItem)e.widget).setToolTipText("Show device labels");
    }
    else {
     selectedTreeNode.setHideTopologyLabels(false);
     changeLabelVisibility(true);
     ((ToolItem)e.widget).setToolTipText("Hide device labels");
    }
   }
  });
  
  item = new ToolItem(tmToolBar, SWT.SEPARATOR);
   
  //Zoom in map
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(zoomInImg);
  item.setToolTipText("Zoom in");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    zoomInMap(null);
   }
  });
  
  //Zoom out map
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(zoomOutImg);
  item.setToolTipText("Zoom out");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    zoomOutMap(null);
   }
  });
  
  //Zoom original map
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(zoom11Img);
  item.setToolTipText("Zoom 1:1");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    zoomOrginalMap();
   }
  });
  
  //Zoom fit map
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(zoomFitImg);
  item.setToolTipText("Zoom fit");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    zoomFitMap();
   }
  });
  
  //Separator
  item = new ToolItem(tmToolBar, SWT.SEPARATOR);
  
  //Print map
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(printImg);
  item.setToolTipText("Print map");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    mapPrinter();
   }
  });

  //Screen map
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(screenImg);
  item.setToolTipText("Save map as image file");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    mapImageSaver();
   }
  });
  
  item = new ToolItem(tmToolBar, SWT.SEPARATOR);
  item = new ToolItem(tmToolBar, SWT.NONE);
  item.setImage(deleteMap);
  item.setToolTipText("Delete current topology");
  item.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    deleteCurrentTopology();
   }
  });
  item = new ToolItem(tmToolBar, SWT.SEPARATOR);
  
   unallocatedElementsToolItem = new ToolItem(tmToolBar, SWT.NONE);
   unallocatedElementsToolItem.setToolTipText("Open window with unallocated map elements");
  unallocatedElementsToolItem.setImage(unallocatedElementsImg);
  unallocatedElementsToolItem.setDisabledImage(unallocatedElementsImgDis);
  unallocatedElementsToolItem.setEnabled(false);
  unallocatedElementsToolItem.addSelectionListener(new SelectionAdapter(){
   public void widgetSelected(SelectionEvent e){
    // The node flag is set before the window opens.
    selectedTreeNode.setOpenUnallocatedElementsWindow(true);
    nullMapElementLocationsWindow(tmToolBar.getShell());
   }
  });
 }
 
 /**
  * Updates the enabled and selection state of the toolbar items
  */
 public void actualizeToolBarItems(){
	 // Indices follow the creation order in initToolBarItems, separators included: 0 update, 2
	 // load, 3 remove, 4 hide, 5 color, 7 hide labels, 17 delete topology. Adding, removing or
	 // reordering a tool item there shifts these numbers.
	 int[] lockedItems = {0,2,3,4,5,17};
	 for(int itemIndex : lockedItems){
		 if(tmToolBar.getItem(itemIndex) != null){
			// In client mode these items need edit rights and an unlocked device list; outside
			// client mode they are always enabled.
			tmToolBar.getItem(itemIndex).setEnabled(al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() ) : true);
		 }
	 }
	 // The rebuilt toolbar starts unchecked, so the label toggle is restored from the node's
	 // stored flag.
	 if(tmToolBar.getItem(7) != null){
		 if(selectedTreeNode.isHideTolologyLabels()){
			 tmToolBar.getItem(7).setSelection(true);
		 }
		 else{
			 tmToolBar.getItem(7).setSelection(false); 
		 }
	 }
	 if(tmToolBar.getItem(5) != null){
		 // The color toggle is usable only while getLastImageSize is null and getVisibleImage is
		 // 8, the value the hide toggle sets when unchecked.
		 if(selectedTreeNode.getLastImageSize() == null && selectedTreeNode.getVisibleImage() == 8){
			 tmToolBar.getItem(5).setEnabled(al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() ) : true);
			 if(selectedTreeNode.getBlackAndWhiteImage() == 2){
				 tmToolBar.getItem(5).setSelection(true);
			 }
			 else{
				 tmToolBar.getItem(5).setSelection(false); 
			 }
		 }
		 else{
			 tmToolBar.getItem(5).setSelection(false); 
			 tmToolBar.getItem(5).setEnabled(false);
		 }
	 }
	 if(tmToolBar.getItem(4) != null){
		 if(selectedTreeNode.getLastImageSize() == null){
			 // Hide and remove are enabled only while getLastImageSize is null; otherwise they are
			 // disabled and unchecked.
			 tmToolBar.getItem(4).setEnabled(al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() ) : true);
			 if(selectedTreeNode.getVisibleImage() == 262144){
				 tmToolBar.getItem(4).setSelection(true);
			 }
			 else{
				 tmToolBar.getItem(4).setSelection(false); 
			 }
		 }
		 else{
			 tmToolBar.getItem(4).setSelection(false);
			 tmToolBar.getItem(4).setEnabled(false);
		 }
	 }
	 if(tmToolBar.getItem(3) != null){
		 if(selectedTreeNode.getLastImageSize() == null){
			 tmToolBar.getItem(3).setEnabled(al.nmpClientMode ? (ClientLoginManager.getInstance().getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() ) : true);
		 }
		 else{
			 tmToolBar.getItem(3).setEnabled(false); 
		 }
	 }
 }
 
 /**
  * Update and creates TollBar
  * @param size - Size of icon
  */
 public void updateToolBarIcons(int size) {
	 // The field starts at -255, so the first call with any real size rebuilds the toolbar.
	 if (current_icon_size == size) {
		 return;
	 }
	 
	 initTollbarIcons(size);
	 
  //Create new toolbar items
  if(tmToolBar != null && !tmToolBar.isDisposed()){
	  // The toolbar stays hidden during the rebuild and is shown again only after layout.
	  tmToolBar.setVisible(false);
	  
	  // Parent and layout data must be read before dispose, because the new toolbar reuses both.
	  Composite parent = tmToolBar.getParent();
	  GridData gd = (GridData)tmToolBar.getLayoutData();
	  tmToolBar.dispose();
	  
	  // A new control is appended as the parent's last child; moveAbove below puts it back in
	  // front of the topology area.
	  tmToolBar = new ToolBar(parent, SWT.FLAT | SWT.HORIZONTAL);
   initToolBarItems();
   // Must run after initToolBarItems, which creates several items disabled and unchecked; this
   // restores their state from the selected node.
   actualizeToolBarItems();
   
   //Set new size for toolbar
   tmToolBar.pack();
   tmToolBar.setLayoutData(gd);
   tmToolBar.moveAbove(topologyArea);
   tmToolBar.getParent().layout();
   
   tmToolBar.setVisible(true);
  }
 }
 
 private Timer timer = null;
 private TimerTask timerTask = null;
}
