package com.selvevio.TMv2;
import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.deviceList.DevicesLogicTree.MapLink;
import com.selvevio.deviceList.DevicesLogicTree.OffMapConnection;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.log.NmpLogManager;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;

public class TopologyManager {
	
	// Selected tree node
	private TreeNode selectedTreeNode = null;
	
	// The topology composite
	private Composite topologyArea = null;
	
	// The image canvas of the map
	private MapImageCanvas mapImageCanvas = null;

	// Timer objects for the blinking
	private Timer timer = null;
	private TimerTask timerTask = null;
	
	/**
	 * Starts or stops the map blink cycle; passing false before a restart makes sure only one
	 * timer runs. The task runs on the Timer's own thread, so every widget access goes through
	 * syncExec on the display thread.
	 */
	private void setupBlinkTimer(boolean start){
		if(start){
			final int delay = 500, period = 500;
			timer = new Timer();
	        timerTask = new TimerTask(){
	            public void run() {
	            	if(mapImageCanvas != null && !mapImageCanvas.isDisposed()){
	    	            // syncExec blocks the timer thread until the UI pass ends, so runs never
	    	            // overlap.
	    	            mapImageCanvas.getDisplay().syncExec(new Runnable() {
	            			public void run() {
	            				if(topologyArea != null && !topologyArea.isDisposed()){
		            				ArrayList<TreeNode> childNodes = selectedTreeNode.getMapChildNodes(true);
		            				if(childNodes != null && childNodes.size() > 0){
		            					for(int i = 0; i < childNodes.size(); i++){
		            						TreeNode childNode = childNodes.get(i);
		            						if(childNode.getBlinkIndicator() && childNode.getMapComposite() != null && !childNode.getMapComposite().isDisposed()){
				            						Composite device_comosite = childNode.getMapComposite();
				            						// Alternates between red and black on each tick. Any
				            						// other current color goes to red first.
				            						if(!device_comosite.getBackground().equals(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED))){
				        		            			device_comosite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_RED));
				        		            		}
				        		            		else{
				        		            			device_comosite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_BLACK));
				        		            		}
				            					}
				            					else if(childNode.getBlinkIndicator() == false && childNode.getMapComposite() != null && !childNode.getMapComposite().isDisposed() && !childNode.isDevice()){
				            						Composite device_comosite = childNode.getMapComposite();
				            		            	// Non-blinking children that are not devices are
				            		            	// reset to green on every tick.
				            		            	device_comosite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GREEN));
				            					}
		            						}
		            				}
		            				if(selectedTreeNode.getMapLinks() != null){
		            					boolean mapRedraw = false;
		            					for(Object link: selectedTreeNode.getMapLinks().values().toArray()){
		            						if(((MapLink)link).getBlinkIndicator()){
			            						// Links store an SWT color constant, not a Color, so
			            						// the canvas redraw below paints them with the new
			            						// value.
			            						if(((MapLink)link).getDisplayColor() != SWT.COLOR_RED){
				        		            		((MapLink)link).setDisplayColor(SWT.COLOR_RED);
				        		            	}
				        		            	else{
				        		            		((MapLink)link).setDisplayColor(SWT.COLOR_BLACK);
				        		            	}
		            						}
		            						mapRedraw = true;
		            					}
		            					if(mapRedraw && mapImageCanvas != null && !mapImageCanvas.isDisposed()){
		            						mapImageCanvas.redraw();
		            					}
		            				}
	            				}
							}
	            		});
	            	}
	            }
	        };
	        // After an initial 500 ms delay, runs every 500 ms, so each red/black toggle lasts
	        // half a second. Being fixed-rate, late runs are caught up in quick succession.
	        timer.scheduleAtFixedRate(timerTask, delay, period);
		}
		else{
			// A cancelled TimerTask or Timer cannot be scheduled again. Nulling them forces the
			// next start to create fresh ones.
			if(timerTask != null){
				timerTask.cancel();
				timerTask = null;
			}
			if(timer != null){
				timer.cancel();
				timer = null;
			}
		}
	}

	/**
	 * Switches to the map tab, raises the element, and runs a marker around its border 5 times (12
	 * squares × 75 ms, at least 4.5 s). The "marker" data entry marks a running animation and is
	 * cleared at the end.
	 */
	public void setAnimatedMark(final TreeNode mapElementNode){
		if(GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder != null && !GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.isDisposed() && GuiApplicationMain.getGuiApplicationMainInstance().mapTabItem != null && !GuiApplicationMain.getGuiApplicationMainInstance().mapTabItem.isDisposed()){
			GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.setSelection(GuiApplicationMain.getGuiApplicationMainInstance().mapTabItem);
		}
		
		final Composite mapElement = mapElementNode.getMapComposite();
		if(mapElement != null && !mapElement.isDisposed() && mapElement.getData("marker") == null){
			// moveAbove(null) puts the element on top of its siblings so the marker is not hidden.
			mapElement.moveAbove(null);
			zoomFitMap();
			// Splits the width into four squares. For example, width 42 gives rectSize 10, and the
			// +5 on the right and bottom squares reaches 45, covering the 2 px left over by the
			// division.
			final int rectSize = mapElement.getSize().x/4;
			// 12 squares go clockwise around the border: 4 on top, 3 on the right, 3 on the
			// bottom, 2 on the left.
			final Rectangle[] rectangles = new Rectangle[]{
					//Placements in the top row
			        new Rectangle(0, 0, rectSize, rectSize),
			        new Rectangle(rectSize, 0, rectSize, rectSize),
			        new Rectangle(rectSize * 2, 0, rectSize, rectSize),
			        new Rectangle(rectSize * 3, 0, rectSize+5, rectSize), //plus 5 for filling the small gaps between the markers
			        //Placements in the right column (top to down) 
			        new Rectangle(rectSize * 3, rectSize, rectSize+5, rectSize),
			        new Rectangle(rectSize * 3, rectSize * 2, rectSize+5, rectSize),
			        new Rectangle(rectSize * 3, rectSize * 3, rectSize + 5, rectSize + 5),
			        //Placements in the bottom row (right to left)
			        new Rectangle(rectSize * 2, rectSize * 3, rectSize, rectSize + 5),
			        new Rectangle(rectSize, rectSize * 3, rectSize, rectSize + 5),
			        new Rectangle(0, rectSize * 3, rectSize, rectSize + 5),
			        //Placements in the left column (bottom to top)
			        new Rectangle(0, rectSize * 2, rectSize, rectSize),
			        new Rectangle(0, rectSize, rectSize, rectSize)
				};
			// Created here on the UI thread and only used or disposed inside syncExec, since SWT
			// allows graphics calls only on that thread.
			final GC gc = new GC(mapElement);
			
			final Thread markerThread[] = new Thread[1]; //Declare a one-element array, so it can be used during the run() method
			markerThread[0] = new Thread(){
				public void run() {
					try{
						for(int x = 0; x < 5; x++){
							for(int j = 0; j < rectangles.length; j++){
								final int i = j;
								mapElement.getDisplay().syncExec(new Runnable() {
									public void run() {
										if(mapElement != null && !mapElement.isDisposed()){
											//Set the thread handle for checking if the marker is already running (in setAnimatedMark(...) method)
											mapElement.setData("marker", markerThread[0]);
											
											//Paint the trail of the three previous markers
											if(i >= 3){
												// Trail from oldest to newest is yellow, red, green,
												// then blue for the current square. At the start of
												// each lap (i < 3) the trail does not wrap back from
												// the previous lap.
												gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
												gc.fillRectangle(rectangles[i - 3]);
											}
	
											if(i >= 2){
												gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_RED));
												gc.fillRectangle(rectangles[i - 2]);
											}
											if(i >= 1){
												gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_GREEN));
												gc.fillRectangle(rectangles[i - 1]);
											}
											gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_BLUE));
											gc.fillRectangle(rectangles[i]);
											
											mapElement.update(); //better only for that composite and not for whole canvas
										}
									}
								});
								try {
									Thread.sleep(75);
								} catch (InterruptedException e1) {
									NmpLogManager.getLogManager().debugLog(e1);
								}
								// redraw queues a repaint that paints over the GC drawing, so each
								// frame stays visible for about the 75 ms sleep.
								mapElement.getDisplay().syncExec(new Runnable() {
									public void run() {
										mapElementNode.updateMapCompositeColor(true);
										mapElement.redraw();
									}
								});
							}
						}
						// Final pass frees the GC, restores the node's own color and clears
						// "marker" so a new animation can start.
						mapElement.getDisplay().syncExec(new Runnable() {
							public void run() {
								gc.dispose();
								mapElementNode.updateMapCompositeColor(true);
								mapElement.redraw();
								mapElement.setData("marker", null);
							}
						});
					}
					catch(SWTException e){
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			};
			markerThread[0].start();
		}
	}
	
	/**
	 * Same animation for a bare composite. With no TreeNode to restore colors from, it resets the
	 * background to gray and records "gray" under "bgcolor".
	 */
	public void setAnimatedMark(Composite mapElementCompsite){
		if(GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder != null && !GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.isDisposed() && GuiApplicationMain.getGuiApplicationMainInstance().mapTabItem != null && !GuiApplicationMain.getGuiApplicationMainInstance().mapTabItem.isDisposed()){
			GuiApplicationMain.getGuiApplicationMainInstance().dataTabFolder.setSelection(GuiApplicationMain.getGuiApplicationMainInstance().mapTabItem);
		}
		
		final Composite mapElement = mapElementCompsite;
		if(mapElement != null && !mapElement.isDisposed() && mapElement.getData("marker") == null){
			mapElement.moveAbove(null);
			zoomFitMap();
			final int rectSize = mapElement.getSize().x/4;
			final Rectangle[] rectangles = new Rectangle[]{
					//Placements in the top row
			        new Rectangle(0, 0, rectSize, rectSize),
			        new Rectangle(rectSize, 0, rectSize, rectSize),
			        new Rectangle(rectSize * 2, 0, rectSize, rectSize),
			        new Rectangle(rectSize * 3, 0, rectSize+5, rectSize), //plus 5 for filling the small gaps between the markers
			        //Placements in the right column (top to down)
			        new Rectangle(rectSize * 3, rectSize, rectSize+5, rectSize),
			        new Rectangle(rectSize * 3, rectSize * 2, rectSize+5, rectSize),
			        new Rectangle(rectSize * 3, rectSize * 3, rectSize + 5, rectSize + 5),
			        //Placements in the bottom row (right to left)
			        new Rectangle(rectSize * 2, rectSize * 3, rectSize, rectSize + 5),
			        new Rectangle(rectSize, rectSize * 3, rectSize, rectSize + 5),
			        new Rectangle(0, rectSize * 3, rectSize, rectSize + 5),
			        //Placements in the left column (bottom to top)
			        new Rectangle(0, rectSize * 2, rectSize, rectSize),
			        new Rectangle(0, rectSize, rectSize, rectSize)
				};
			final GC gc = new GC(mapElement);
			
			final Thread markerThread[] = new Thread[1]; //Declare a one-element array, so it can be used during the run() method
			markerThread[0] = new Thread(){
				public void run() {
					try{
						for(int x = 0; x < 5; x++){
							for(int j = 0; j < rectangles.length; j++){
								final int i = j;
								// The element can be disposed while the thread sleeps, so it is
								// checked before each syncExec and again inside it.
								if(mapElement != null && !mapElement.isDisposed()){
									mapElement.getDisplay().syncExec(new Runnable() {
										public void run() {
											if(mapElement != null && !mapElement.isDisposed()){
												//Set the thread handle for checking if the marker is already running (in setAnimatedMark(...) method)
												mapElement.setData("marker", markerThread[0]);
												
												//Paint the trail of the three previous markers
												if(i >= 3){
													gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_YELLOW));
													gc.fillRectangle(rectangles[i - 3]);
												}
								
												if(i >= 2){
													gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_RED));
													gc.fillRectangle(rectangles[i - 2]);
												}
												if(i >= 1){
													gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_GREEN));
													gc.fillRectangle(rectangles[i - 1]);
												}
												gc.setBackground(mapElement.getDisplay().getSystemColor(SWT.COLOR_BLUE));
												gc.fillRectangle(rectangles[i]);
												
												mapElement.update(); //better only for that composite and not for whole canvas
											}
										}
									});
								}
								try {
									Thread.sleep(75);
								} catch (InterruptedException e1) {
									NmpLogManager.getLogManager().debugLog(e1);
								}
								if(mapElement != null && !mapElement.isDisposed()){
									mapElement.getDisplay().syncExec(new Runnable() {
										public void run() {
											if(mapElement != null && !mapElement.isDisposed()){
												mapElementCompsite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
												mapElementCompsite.setData("bgcolor", "gray");
												mapElement.redraw();
											}
										}
									});
								}
							}
						}
						if(mapElement != null && !mapElement.isDisposed()){
							mapElement.getDisplay().syncExec(new Runnable() {
								public void run() {
									if(mapElement != null && !mapElement.isDisposed()){
										gc.dispose();
										mapElementCompsite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_GRAY));
										mapElementCompsite.setData("bgcolor", "gray");
										mapElement.redraw();
										mapElement.setData("marker", null);
									}
								}
							});
						}
					}
					catch(SWTException e){
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			};
			markerThread[0].start();
		}
	}
	
	/**
	 * Screen y grows downward. Adding 90° makes 0° point straight up and angles grow clockwise.
	 * For a target directly above, atan2 gives -90° and the result is 0°. For a target to the
	 * right, the result is 90°. The result lies in [0, 360).
	 */
	private float calcRotationAngleInDegrees(Point centerPt, Point targetPt){
		// calculate the angle theta from the deltaY and deltaX values
		// be careful... the arctan returns radians and not degrees...
		float theta = (float) Math.atan2(targetPt.y - centerPt.y, targetPt.x - centerPt.x);

		// rotate the theta angle clockwise by 90 degrees (PI/2)
		theta += Math.PI/2.0;
		
		// convert from radians to degrees
		float angle = (float) Math.toDegrees(theta);
		
		// constrain the angle so  0° <= angle < 360°
		if (angle < 0) {
			angle += 360.0f;
		}
		
		return angle;
	}
	
	/**
	 * Builds a port label. For device type 110, on the node itself or on the remote node linked by
	 * an off-map connection, the number comes from XmlHandler.getPortIndex. Otherwise the
	 * zero-based index is shown one-based, so index 0 becomes "P 1".
	 */
	private String getPortString(Object connectionObject, int portIndex){
		if(connectionObject != null){
			if(connectionObject instanceof TreeNode){
				if(((TreeNode)connectionObject).isDevice() && ((TreeNode)connectionObject).getDeviceObject() != null && ((TreeNode)connectionObject).getDeviceObject().getDeviceType() == 110){
					int swPhysIndex = XmlHandler.getXmlHandlerInstance().getPortIndex(((TreeNode)connectionObject).getDeviceObject(), Integer.toString(portIndex));
					return "P " + swPhysIndex;
				}
			}
			if(connectionObject instanceof OffMapConnection){
				if(((OffMapConnection)connectionObject).getLinkedRemoteDeviceTreeNode() != null && ((OffMapConnection)connectionObject).getLinkedRemoteDeviceTreeNode().isDevice() && ((OffMapConnection)connectionObject).getLinkedRemoteDeviceTreeNode().getDeviceObject() != null && ((OffMapConnection)connectionObject).getLinkedRemoteDeviceTreeNode().getDeviceObject().getDeviceType() == 110){
					int swPhysIndex = XmlHandler.getXmlHandlerInstance().getPortIndex(((OffMapConnection)connectionObject).getLinkedRemoteDeviceTreeNode().getDeviceObject(), Integer.toString(portIndex));
					return "P " + swPhysIndex;
				}
			}
			return "P " + (portIndex+1);
		}
		// A null connection still gets a one-based label instead of failing.
		return "P " + (portIndex+1);
	}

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

	/**
	 * Static, so these icons are shared by every TopologyManager instance.
	 */
	private static Image mapIcon;
	private static Image mapIconGray;
	
	private static Image offMapNotLinkedIcon;
	private static Image offMapLinkedIcon;
	
	private static Image deviceIcon;
	private static Image deviceRmIcon;
	
	private static Image openUpIcon;

	private Image deleteMap = null;
	
}
