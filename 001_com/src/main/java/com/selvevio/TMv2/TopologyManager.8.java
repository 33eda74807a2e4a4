package com.selvevio.TMv2;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.MapLink;
import com.selvevio.deviceList.DevicesLogicTree.MapLinkAnchor;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.PaletteData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.PrintDialog;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.printing.PrinterData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;

public class TopologyManager {

	private ApplicationLogic al = null;
	private TreeNode selectedTreeNode = null;
	private Composite topologyArea = null;
	private MapImageCanvas mapImageCanvas = null;
	
	private static Image offMapNotLinkedIcon;
	private static Image offMapLinkedIcon;
	private static Image deviceIcon;
	private static Image deviceRmIcon;
	
	public void deleteMapElement(TreeNode treeNode, boolean onlyFromTopology){
		int response = SWT.YES;
		if(onlyFromTopology) {
			response = MsgBox.displayBox(topologyArea.getShell(), SWT.ICON_QUESTION | SWT.YES | SWT.NO,
					"NMP - " + al.bundle.getString("main.menu.tools.topology"),
					al.bundle.getString("message.deleteFromTopologyWarning"));
		}
		if(response == SWT.YES) {
			Composite devComposite = treeNode.getMapComposite();
			// Links belong to the currently selected map and are keyed by a two-element array
			// {start, end}. Arrays use identity equality, so lookups must use the key instances
			// taken from the map itself.
			HashMap<Object[], MapLink> links = selectedTreeNode.getMapLinks();
			if(links != null){
				// The keys are copied first so the map can change while links are deleted inside
				// the loop.
				Object[] keySet = links.keySet().toArray();
				for (Object key : keySet) {
					Object[] start_end = (Object[])key;
					// When the element has no composite, it was never placed on the map and no
					// link is removed.
					if(devComposite != null &&
							(start_end[0].equals(treeNode) ||
							start_end[1].equals(treeNode))){
						MapLink mapLink = links.get(key);
						if(mapLink.getAnchorsList() != null) {
							for (int anchorIndex = 0; anchorIndex < mapLink.getAnchorsList().size(); anchorIndex++) {
								if(((MapLinkAnchor) mapLink.getAnchorsList().get(anchorIndex)).getAnchorComposite() != null &&
								   !((MapLinkAnchor) mapLink.getAnchorsList().get(anchorIndex)).getAnchorComposite().isDisposed()){
									((MapLinkAnchor) mapLink.getAnchorsList().get(anchorIndex)).getAnchorComposite().dispose();
								}
							}
						}
						// At most one off-map connection is deleted per link, and the start end
						// takes precedence.
						if(start_end[0] instanceof OffMapConnection){
							deleteOffMapConnectionElement((OffMapConnection) start_end[0]);
						}else if(start_end[1] instanceof OffMapConnection){
							deleteOffMapConnectionElement((OffMapConnection) start_end[1]);
						}
						selectedTreeNode.deleteMapLink(mapLink);
						
					}
				}
			}
			treeNode.removeConnectedLinks();
			// The info label is stored under the "label" data key and is disposed on its own
			// before its composite.
			if(devComposite.getData("label") != null && !((Label) devComposite.getData("label")).isDisposed()){
				((Label) devComposite.getData("label")).dispose();
			}
			devComposite.dispose();
			// Only non-device elements carry a background file in MapsBg, and that file is removed
			// together with the element.
			if(!treeNode.isDevice() && treeNode.getMapBackgroundFieName() != null){
				File f = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/MapsBg/" + treeNode.getMapBackgroundFieName());
				if (f.exists()){
					f.delete();
				}
			}
			treeNode.deleteTopologyElements();
			mapImageCanvas.redraw();
			// The unallocated-elements window is refreshed only when the element leaves the
			// topology alone.
			if(onlyFromTopology){
				updateUnallocatedElementsWindow();
			}
		}
	}
	
	private void setElementImageIcon(final Composite element, final Image elementImage){
		if(elementImage != null &&
		   !elementImage.isDisposed()){
			// The listener paints white, then stretches the whole image to the first child's
			// current size. The image must stay undisposed while the element is shown, because
			// drawing a disposed image throws.
			element.getChildren()[0].addPaintListener(new PaintListener() {
				
				@Override
				public void paintControl(PaintEvent e) {
					 e.gc.setBackground(element.getDisplay().getSystemColor(SWT.COLOR_WHITE));
					 e.gc.fillRectangle(0, 0, ((Canvas)e.widget).getSize().x, ((Canvas)e.widget).getSize().y);
					 e.gc.drawImage(elementImage, 0, 0, elementImage.getImageData().width, elementImage.getImageData().height,
																 0, 0, ((Canvas)e.widget).getSize().x, ((Canvas)e.widget).getSize().y);
				}
			});
			element.getChildren()[0].redraw();
		}
	}
	
	public void updateDeviceElementImageIcon(Composite mapComposite, DeviceObject devObj){
		// Without an "M" data frame the icon is left unchanged.
		if(devObj != null && 
			      devObj.checkDeviceUdpDataFrame("M") &&
			      mapComposite != null &&
			      !mapComposite.isDisposed()){	
			        // The RM icon is chosen when RIM1 and RIC1 are both "1", or when RIM2 and RIC2
			        // are both "1". The && operators bind before the ||.
			        Image devIcon = (devObj.checkDeviceUdpDataFrame("M") &&
			        				(devObj.getUdpData("M", "RIM1").equals("1") && 
			        				 devObj.getUdpData("M", "RIC1").equals("1") ||
			        				 devObj.getUdpData("M", "RIM2").equals("1") && 
			        				 devObj.getUdpData("M", "RIC2").equals("1")))? 
			        						deviceRmIcon : deviceIcon;
       				setElementImageIcon(mapComposite, devIcon);
		}
	}
	
	public void updateOffMapElementImageIcon(Composite mapComposite, OffMapConnection offMap){
		// The linked icon is used only when a remote off-map connection is set.
		setElementImageIcon(mapComposite, offMap.getRemoteOffMapConnection() != null ? offMapLinkedIcon : offMapNotLinkedIcon);
	}
	
	private void setDeviceMenu(Canvas device){
		try {
			if(device.getMenu() != null){
				// The old menu is disposed before it is replaced so its native resources are
				// released.
				device.getMenu().dispose();
			}
			device.setMenu(null);
			// A stack unit gets the menu of its stack parent, and the unit itself is passed as the
			// map element.
			TreeNode mapElementTreeNode = ((TreeNode)device.getParent().getData("treeNode"));
			TreeNode parentTreeNode = mapElementTreeNode;
			if(mapElementTreeNode != null &&
				mapElementTreeNode.isStackUnitDevice()){
				parentTreeNode = mapElementTreeNode.getStackUnitParentDeviceTreeNode(); 
			}
			device.setMenu(DevicesGuiTree.getDevicesTreeInstance().addTreeMenu(true, false, 8, parentTreeNode, mapElementTreeNode));
		} catch(Exception e){
		}
	}

	private void changeLabelVisibility(boolean showLabel){
		ArrayList<TreeNode> childNodes = selectedTreeNode.getMapChildNodes(false);
		if(childNodes != null){
			for (int i = 0; i < childNodes.size(); i++) {
				Composite mapComposite = childNodes.get(i).getMapComposite();
				// Only elements that have a map location are toggled.
				if(childNodes.get(i).getMapElementLocation() != null &&
						mapComposite != null &&
						!mapComposite.isDisposed()){
					Label infoLabel = (Label) mapComposite.getData("label"); 
					if(infoLabel != null && !infoLabel.isDisposed()){ 
						infoLabel.setVisible(showLabel);
					}
				}
			}
		}
		ArrayList<OffMapConnection> offMapConnections = selectedTreeNode.getOffMapConnections();
		if(offMapConnections != null){
			for (int i = 0; i < offMapConnections.size(); i++) {
				Composite mapComposite = offMapConnections.get(i).getOffMapConnectionComposite();
				if(offMapConnections.get(i).getPosition() != null &&
						mapComposite != null &&
						!mapComposite.isDisposed()){
					Label infoLabel = (Label) mapComposite.getData("label"); 
					if(infoLabel != null && !infoLabel.isDisposed()){ 
						infoLabel.setVisible(showLabel);
					}
				}
			}
		}
	}
	
	private void zoomInMap(Point pt){
		if(mapImageCanvas != null &&
				!mapImageCanvas.isDisposed()){
			mapImageCanvas.zoomIn(pt);
			// Every zoom change is written back to the selected node so the view settings are kept
			// with the map.
			selectedTreeNode.setMapSettings(mapImageCanvas.getMapSettings());
		}
	}
	
	private void zoomOutMap(Point pt){
		if(mapImageCanvas != null &&
				!mapImageCanvas.isDisposed()){
			mapImageCanvas.zoomOut(pt);
			selectedTreeNode.setMapSettings(mapImageCanvas.getMapSettings());
		}
	}
	
	private void zoomFitMap(){
		if(mapImageCanvas != null &&
				!mapImageCanvas.isDisposed()){
			mapImageCanvas.fitCanvas();
			selectedTreeNode.setMapSettings(mapImageCanvas.getMapSettings());
		}
	}
	
	private void zoomOrginalMap(){
		if(mapImageCanvas != null &&
				!mapImageCanvas.isDisposed()){
			mapImageCanvas.showOriginal();
			selectedTreeNode.setMapSettings(mapImageCanvas.getMapSettings());
		}
	}

	private void imageChooser(){
		if(mapImageCanvas != null &&
				!mapImageCanvas.isDisposed()){
			FileDialog fd = new FileDialog(topologyArea.getShell(), SWT.OPEN);
			fd.setText(al.bundle.getString("info.txt1041"));
			fd.setFilterExtensions(new String[] { "*.*", "*.png", "*.jpg", "*.bmp", "*.gif; *.jpeg; *.jpg; *.png; *.ico; *.bmp"});
			fd.setFilterNames(new String[] { "All Files", "PNG Images", "JPG Files", "BMP Files", "Image File (gif, jpg, png, ico, bmp)" });
			String path = fd.open();
			if(path != null){
				try {
					// Loading the image first means an unreadable file throws and is reported in
					// the catch before anything is copied.
					Image img = new Image(GuiDisplay.getDisplayInstance(), path);
					// An existing background name is reused so the new file overwrites the old
					// one. Otherwise a timestamp-based name is created.
					String fileName = (selectedTreeNode.getMapBackgroundFieName() != null)? 
										selectedTreeNode.getMapBackgroundFieName() : String.valueOf(System.currentTimeMillis()) + ".bgimg";
					File imgFile = new File(path);
					File newFile = new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath() + "/MapsBg/" + fileName);
					boolean fileTest = ApplicationLogic.getApplicationLogicInstance().copyFile(imgFile, newFile);
					if(fileTest){
						selectedTreeNode.setMapBackgroundFieName(fileName);
						replaceCurrentBackgroundImage(img);
					}else{
						MessageBox mb = new MessageBox(topologyArea.getShell(), SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt1042"));
						mb.open();
					}
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
					MessageBox mb = new MessageBox(topologyArea.getShell(), SWT.ICON_ERROR);
					mb.setText(al.bundle.getString("global.error"));
					mb.setMessage(e.getLocalizedMessage());
					mb.open();
				}
			}
		}else {
			MessageBox mb = new MessageBox(topologyArea.getShell(), SWT.ICON_ERROR);
			mb.setText(al.bundle.getString("global.error"));
			mb.setMessage(al.bundle.getString("topologyManager.backgroudSetUp"));
			mb.open();
		}
	}
	
	private void mapPrinter(){
		if(mapImageCanvas != null &&
				!mapImageCanvas.isDisposed()){
			final PrintDialog dialog = new PrintDialog(mapImageCanvas.getShell(), SWT.NONE);
			final PrinterData printerData = dialog.open();
			
			if (printerData != null) {
				final Printer printer = new Printer(printerData);
				// An SWT Image is bound to the device that created it, so the screen rendering of
				// the map is turned into ImageData and rebuilt on the printer. The screen copy is
				// disposed straight away.
				final Image[] printerImage = new Image[]{ createMapImage() };
				ImageData imgData = printerImage[0].getImageData();
				printerImage[0].dispose();
				printerImage[0] = new Image(printer, imgData);
				imgData = null;
				
				final Shell shell = new Shell(mapImageCanvas.getShell(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
				shell.setText(al.bundle.getString("info.txt1043"));
				shell.setImage(mapImageCanvas.getShell().getImage());
				shell.setLayout(new GridLayout(2, false));
				
				Button btRotate = new Button(shell, SWT.PUSH);
				btRotate.setText(al.bundle.getString("info.txt1044"));
				
				Button btPrint = new Button(shell, SWT.PUSH);
				btPrint.setText(al.bundle.getString("info.txt1045"));
				
				final Canvas canvas = new Canvas(shell, SWT.BORDER);
				GridData gridData = new GridData(GridData.FILL_BOTH);
				gridData.horizontalSpan = 2;
				canvas.setLayoutData(gridData);
				
				// The first press rotates with SWT.LEFT, and later presses alternate. The two
				// pixel mappings undo each other, so the preview switches between the original
				// orientation and one rotated orientation.
				final int [] lastRotation = new int[]{ SWT.RIGHT };
				btRotate.addSelectionListener(new SelectionAdapter() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						// Each rotation starts from the current printer image, which is disposed
						// and replaced by a new image on the same printer.
						ImageData imgData = printerImage[0].getImageData();
						printerImage[0].dispose();
						if(lastRotation[0] == SWT.RIGHT){
							printerImage[0] = new Image(printer, rotateImage(imgData, SWT.LEFT));
							lastRotation[0] = SWT.LEFT;
						}else{
							printerImage[0] = new Image(printer, rotateImage(imgData, SWT.RIGHT));
							lastRotation[0] = SWT.RIGHT;
						}
						canvas.redraw();
						imgData = null;
					}
				});
				
				btPrint.addSelectionListener(new SelectionAdapter() {
					
					@Override
					public void widgetSelected(SelectionEvent e) {
						int imageWidth = printerImage[0].getBounds().width;
						int imageHeight = printerImage[0].getBounds().height;
						Rectangle trim = printer.computeTrim(0, 0, 0, 0);
						
						// This fits the image into the printer client area and keeps its aspect
						// ratio. For example, with a client area of 4800x6600 and an image of
						// 1200x800, the factors are 4.0 and 8.25. The smaller one, 4.0, gives a
						// printed size of 4800x3200.
						double imgScaleFactorX = printer.getClientArea().width * 1.0 / imageWidth;
						double imgScaleFactorY = printer.getClientArea().height * 1.0 / imageHeight;
						double imgScaleFactor = Math.min(imgScaleFactorX, imgScaleFactorY);
						
						if(printer.startJob("NMP map printing")) {
							if(printer.startPage()) {
								GC gc = new GC(printer);
								gc.drawImage(printerImage[0], 0, 0, imageWidth, imageHeight,
										-trim.x, -trim.y, (int) (imgScaleFactor * imageWidth), (int) (imgScaleFactor * imageHeight));
								gc.dispose();
								printer.endPage();
							}
						}
						// endJob and dispose run even when startJob or startPage fails. Closing
						// the shell fires the dispose listener, and its isDisposed checks stop a
						// second dispose.
						printer.endJob();
						printer.dispose();
						printerImage[0].dispose();
						shell.close();
					}
				});
				
				canvas.addPaintListener(new PaintListener() {
	
					@Override
					public void paintControl(PaintEvent e) {
						Rectangle rectangle = printer.getBounds();
						Point canvasSize = canvas.getSize();
						Rectangle trim = printer.computeTrim(0, 0, 0, 0);
	
						// The whole printer page is fitted into the canvas and centred. For
						// example, a 400x360 canvas and a 5100x6600 page give factors 0.078 and
						// 0.0545. The page is drawn at 278x360 with offsetX 61.
						double viewScaleFactor = canvasSize.x*1.0 / rectangle.width;
						viewScaleFactor = Math.min(viewScaleFactor, canvasSize.y*1.0 / rectangle.height);
	
						int offsetX = (canvasSize.x - (int) (viewScaleFactor * rectangle.width)) / 2;
						int offsetY = (canvasSize.y - (int) (viewScaleFactor * rectangle.height)) / 2;
	
						Rectangle pageRectangle = new Rectangle(offsetX, offsetY,
								(int) (viewScaleFactor * rectangle.width),
								(int) (viewScaleFactor * rectangle.height));
	
						e.gc.setBackground(canvas.getDisplay().getSystemColor(SWT.COLOR_WHITE));
						e.gc.fillRectangle(pageRectangle);
	
						// The dashed rectangle marks a half-inch margin, 0.5 * DPI, corrected by
						// the printer trim. The preview image is scaled into that rectangle.
						int marginLeft = (int) (0.5 * printer.getDPI().x) - trim.x;
						int marginTop = (int) (0.5 * printer.getDPI().y) - trim.y;
						int marginRight = printer.getClientArea().width + trim.width - (int) (0.5 * printer.getDPI().x) - trim.x;
						int marginBottom = printer.getClientArea().height + trim.height - (int) (0.5 * printer.getDPI().x) - trim.y;
						
						int marginOffsetX = offsetX + (int) (viewScaleFactor * marginLeft);
						int marginOffsetY = offsetY + (int) (viewScaleFactor * marginTop);
						Rectangle printArea = new Rectangle(marginOffsetX, marginOffsetY,
								(int) (viewScaleFactor * (marginRight - marginLeft)),
								(int) (viewScaleFactor * (marginBottom - marginTop)));
						e.gc.setLineStyle(SWT.LINE_DASH);
						e.gc.setForeground(shell.getDisplay().getSystemColor(SWT.COLOR_BLACK));
						e.gc.drawRectangle(printArea);
						e.gc.setAntialias(SWT.ON);
						if (printerImage[0] != null) {
	
							int imageWidth = printerImage[0].getImageData().width;
							int imageHeight = printerImage[0].getImageData().height;
	
							double imageScaleFactorX = printArea.width*1.0 / imageWidth;
							double imageScaleFactorY = printArea.height*1.0 / imageHeight;
							double imageScaleFactor = Math.min(imageScaleFactorX, imageScaleFactorY);
	
							e.gc.drawImage(printerImage[0], 0, 0, imageWidth, imageHeight,
									marginOffsetX, marginOffsetY,
									(int) (imageScaleFactor * imageWidth), (int) (imageScaleFactor * imageHeight));
						}
					}
				});
				
				// Closing the dialog without printing still frees the printer and the printer
				// image.
				shell.addDisposeListener(new DisposeListener() {
					
					@Override
					public void widgetDisposed(DisposeEvent e) {
						if(!printerImage[0].isDisposed()){
							printerImage[0].dispose();
						}
						if(!printer.isDisposed()){
							printer.dispose();
						}
					}
				});
				
				shell.setSize(400, 400);
				shell.open();
				
				// This local event loop keeps mapPrinter from returning until the preview shell is
				// disposed.
				while(!shell.isDisposed()) {
					if(!shell.getDisplay().readAndDispatch())
						shell.getDisplay().sleep();
				}
				
			}
		}else {
			MessageBox mb = new MessageBox(topologyArea.getShell(), SWT.ICON_ERROR);
			mb.setText(al.bundle.getString("global.error"));
			mb.setMessage(al.bundle.getString("info.txt1031"));
			mb.open();
		}
	}

	private ImageData rotateImage(final ImageData src, int direction){
		if (src == null)
			return null;
		final PaletteData srcPal = src.palette;
		PaletteData destPal;
		if (srcPal.isDirect) {
			destPal = new PaletteData(srcPal.redMask, srcPal.greenMask, srcPal.blueMask);
		} else {
			destPal = new PaletteData(srcPal.getRGBs());
		}

		// Width and height are swapped, and the palette is copied so the pixel values keep their
		// meaning.
		final ImageData dest = new ImageData(src.height, src.width, src.depth, destPal);
		for (int i = 0; i < src.width; i++) {
			for (int j = 0; j < src.height; j++) {
				int pixel = src.getPixel(i, j);

				// For a 3x2 source, SWT.RIGHT moves pixel (0,0) to (0,2), and the other direction
				// moves it to (1,0).
				if (direction == SWT.RIGHT) {
					dest.setPixel(j, src.width - 1 - i, pixel);
				} else {
					dest.setPixel(src.height - 1 - j, i, pixel);
				}
			}
		}
		return dest;
	}
	
}
