/*
 * Shows a designer panel for a smart director node. It has a read-only combo of web page names,
 * read from the node's device XML, and a square, scrollable canvas that draws a percent grid and
 * the chosen page's GUI elements as rounded boxes. setVisible or initDesignerPanel rebuild the
 * widgets under the parent given to setParentControl, so that parent must be set first. Choosing a
 * page fills selectedPageElements and selectedPageMaxSizePercent, which the paint, mouse-move and
 * resize listeners all read; the canvas is then redrawn. Element placement uses the same row rule
 * twice: once in percent to size the grid, and once in pixels while painting.
 */
package com.selvevio.smartOffice.views.smartNode.director;

import com.selvevio.device.xmlG6Switches.utilities.XmlHandler;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;

public class ControlPanelDesignerView {
	
	public static void main(String[] args) {

		
	}
	
	public static String partIdx = "brivano.part.smartOffice.smartOfficeControlPanelDesigner";
	
	/**
	 * Single shared instance, created on first call to getControlPanelDesignerView.
	 */
	private static ControlPanelDesignerView controlPanelDesignerView = null;
	private ControlPanelDesignerView(){
	}
	public static ControlPanelDesignerView getControlPanelDesignerView(){
		if(controlPanelDesignerView==null){
			controlPanelDesignerView = new ControlPanelDesignerView();
		}
		return controlPanelDesignerView;
	}
	
	private boolean isVisible = false;
	private SmartDirectorNode currentSmartDirectorNode = null;
	
	private Composite parentComposite = null;
	public void setParentControl(Composite parent){
		this.parentComposite = parent; 
	}
	/**
	 * Acts only when the state changes. Hiding disposes the widgets. Showing takes the tree's
	 * selected node if it is a SmartDirectorNode, otherwise it reuses the previous node; if that
	 * is still null, initDesignerPanel builds nothing.
	 */
	public void setVisible(boolean isVisible){
		
		if(this.isVisible && !isVisible){
			disposeCurrentView();
		}else if(!this.isVisible && isVisible){
			SmartOfficeNode selected = SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedTreeNode();
			if(selected != null && selected instanceof SmartDirectorNode){
				currentSmartDirectorNode = (SmartDirectorNode)selected;
			}
			initDesignerPanel(currentSmartDirectorNode);
		}
		
		this.isVisible = isVisible;
	}
	
	/**
	 * Maps from a field name such as "name", "page" or "width" to each entry's index and its text
	 * value, as returned by XmlHandler for the node's web_config.
	 */
	private HashMap<String,HashMap<Integer,String>> gui_page = null;
	private HashMap<String,HashMap<Integer,String>> gui_element = null;
	
	private void initXmlData(){
		gui_page = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(
				currentSmartDirectorNode.getDeviceObject(), "web_config", 
				XmlHandler.xpath_config_web_gui_page);
		
		gui_element = XmlHandler.getXmlHandlerInstance().getIndexStructureMap_stax(
				currentSmartDirectorNode.getDeviceObject(), "web_config", 
				XmlHandler.xpath_config_web_gui_element);
	}
	
	/**
	 * Old widgets and element state are cleared before the early return, so a null node or missing
	 * parent leaves an empty panel.
	 */
	public void initDesignerPanel(SmartDirectorNode smartDirectorNode){
		this.currentSmartDirectorNode = smartDirectorNode;
		disposeCurrentView();
		this.selectedPageElements = null;
		this.selectedPageMaxSizePercent = 100;

		if(parentComposite == null || parentComposite.isDisposed() || 
				currentSmartDirectorNode==null){
			return;
		}
		initXmlData();
		
		parentComposite.setLayout(new GridLayout(1,true));
		Composite pageListContainer = new Composite(parentComposite,SWT.BORDER);
		pageListContainer.setLayoutData(new GridData(SWT.FILL,SWT.BEGINNING,true,false));
		pageListContainer.setLayout(new GridLayout(2,false));
		Label pageLabel = new Label(pageListContainer,SWT.NONE);
		pageLabel.setText("SmartOffice Web Page:");
		final Combo guiPageList = new Combo(pageListContainer,SWT.BORDER|SWT.READ_ONLY);
		
		// Without page names the combo stays empty, and the later selection notification returns
		// at once because the selection index is -1.
		if(gui_page == null || !gui_page.containsKey("name") || gui_page.get("name")==null){
			
		}else{
			HashMap<Integer, String> gui_page_name = gui_page.get("name");
			Iterator<Integer> indexes = gui_page_name.keySet().iterator();
			while(indexes.hasNext()){
				int index = indexes.next();
				if(gui_page_name.get(index)==null){continue;}
				if(gui_page_name.get(index).equals("")){continue;}
				guiPageList.add(gui_page_name.get(index));
			}
			
			// Preselects the first added name; on an empty combo this has no effect.
			guiPageList.select(0);
		}
		
		
		final ScrolledComposite container = new ScrolledComposite(parentComposite, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		container.setLayoutData(new GridData(SWT.FILL,SWT.FILL,true,true));
		final Canvas canvas = new Canvas(container, SWT.DOUBLE_BUFFERED);
		canvas.setBackground(GuiApplicationMain.cPastellBackgroundYellow);
		canvas.addPaintListener(new PaintListener() {
			
			@Override
			public void paintControl(PaintEvent e) {
				e.gc.setAntialias(SWT.ON);
				Canvas canvas = (Canvas)e.widget;
				int width = canvas.getSize().x;
				// Pixels per percent, using integer division. The resize listener keeps the width
				// a multiple of selectedPageMaxSizePercent. For example, a width of 700 with an
				// extent of 100 gives a grid of 7.
				int grid = width/selectedPageMaxSizePercent;
				
				// grid lines per percent, stronger every 10 and every 100 percent
				for(int i=0;i<=selectedPageMaxSizePercent;i++){
					if(i != 0 && i % 100 == 0){
						e.gc.setLineWidth(2);
						e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_BLACK));
					}else if(i % 10 == 0){
						e.gc.setLineWidth(1);
						e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_DARK_GRAY));
					}else{
						e.gc.setLineWidth(1);
						e.gc.setForeground(e.display.getSystemColor(SWT.COLOR_GRAY));
					}
					int x = i*grid;
					int y = i*grid;
					int lWidth = width;
					// With an extent of 100 the line at 100 would sit at x equal to the width, one
					// past the last pixel column, so it is drawn one pixel earlier.
					if(i == 100){
						x--;
						y--;
					}
					e.gc.drawLine(x, 0, x, lWidth);
					e.gc.drawLine(0, y, lWidth, y);
				}
				
				if(selectedPageElements == null){return;}
				e.gc.setLineWidth(2);
				e.gc.setForeground(GuiApplicationMain.cPastelLightBlue);
				e.gc.setBackground(GuiApplicationMain.cPastelLightOrange);
				
				// elements are placed in rows, a new row starts when the element does not fit into 100 percent width
				int xStart = 0;
				int yStart = 0;
				int lastRowYmax = 0;
				for(int i=0;i<selectedPageElements.size();i++){
					GuiElement guiElement = selectedPageElements.get(i);
					// An element that does not fit in the rest of the row starts a new row below
					// the tallest element so far. For example, widths 60 then 50: 50 exceeds
					// 100-60=40, so the second box starts at x 0 with y set to the first box's
					// height.
					if(guiElement.getWidth()>(100-xStart)){
						xStart=0;
						yStart += lastRowYmax;
						lastRowYmax = 0;
					}
					e.gc.fillRoundRectangle(xStart*grid+4,yStart*grid+4,guiElement.getWidth()*grid-7,guiElement.getHeight()*grid-7, 20, 20);
					e.gc.drawRoundRectangle(xStart*grid+4,yStart*grid+4,guiElement.getWidth()*grid-7,guiElement.getHeight()*grid-7, 20, 20);
					guiElement.setRectangle(new Rectangle(xStart*grid+4,yStart*grid+4,guiElement.getWidth()*grid-7,guiElement.getHeight()*grid-7));
					xStart+=guiElement.getWidth();
					lastRowYmax = Math.max(lastRowYmax,guiElement.getHeight());
				}
				
			}
		});
		canvas.addMouseMoveListener(new MouseMoveListener() {
			
			@Override
			public void mouseMove(MouseEvent e) {
				// Cleared first so the tooltip disappears when the pointer leaves all elements;
				// the first element whose stored rectangle contains the pointer wins.
				canvas.setToolTipText(null);
				if(selectedPageElements == null){return;}
				for(GuiElement guiElement: selectedPageElements){
					if(guiElement.getRectangle()!=null && guiElement.getRectangle().contains(e.x, e.y)){
						canvas.setToolTipText(guiElement.getName()+" : "+guiElement.getOrder());
						break;
					}
				}
			}
		});
		
		container.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				Rectangle clientArea = container.getClientArea();
				// The canvas is at least 500 px and is rounded down to a multiple of the extent.
				// For example, a client width of 734 gives 700×700 with extent 100, or 600×600
				// with extent 150. It stays square because the paint listener draws lines of the
				// width in both directions.
				int maxSize = Math.max(500, clientArea.width);
				canvas.setSize(maxSize/selectedPageMaxSizePercent*selectedPageMaxSizePercent, maxSize/selectedPageMaxSizePercent*selectedPageMaxSizePercent);
			}
		});
		container.setMinSize(500, 500);
		
		container.setContent(canvas);
		
		parentComposite.layout();
		
		guiPageList.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if(guiPageList.getSelectionIndex() < 0){return;}
				listSelectedPageElements(guiPageList.getItem(guiPageList.getSelectionIndex()));
				canvas.redraw();
			}
		});
		// Fires the handler once by hand, so the preselected first page is listed and drawn
		// without user action.
		guiPageList.notifyListeners(SWT.Selection, null);
		
	}
	
	/**
	 * Disposes every child of the parent, not only the widgets created by initDesignerPanel.
	 */
	private void disposeCurrentView(){
		if(parentComposite == null || parentComposite.isDisposed()){
			return;
		}
		
		for (Control control : parentComposite.getChildren()) {
			control.dispose();
		}
	}
	

	/**
	 * Elements of the chosen page, sorted by order; null until a page is listed.
	 */
	private ArrayList<GuiElement> selectedPageElements=null;
	/**
	 * Extent of the grid in percent: the larger of the used width and height, never below 100.
	 */
	private int selectedPageMaxSizePercent = 100;
	private void listSelectedPageElements(String selectedPage) {
		// Without element data the previous list and extent are kept.
		if(gui_element == null){return;}

		this.selectedPageElements = new ArrayList<GuiElement>();
		
		HashMap<Integer, String> gui_element_page = gui_element.get("page");
		if(gui_element_page != null){
			Iterator<Integer> indexes = gui_element_page.keySet().iterator();
			while(indexes.hasNext()){
				int index = indexes.next();
				
				// The page field may list several pages separated by commas; spaces are removed
				// before the exact match with the page name.
				String [] pages = gui_element_page.get(index)!=null?gui_element_page.get(index).split(","):null;
				if(pages != null){
					for(int i=0; i<pages.length;i++){
						pages[i] = pages[i].replaceAll(" ", "");
					}
				}
				if(pages != null && ArrayUtils.contains(pages,selectedPage)){
					String name = gui_element.get("name")!=null && gui_element.get("name").containsKey(index) && 
							!gui_element.get("name").get(index).equals("")?gui_element.get("name").get(index):null; 
					// -1 marks a missing or unparsable value, and entries lacking any of the four
					// values are skipped. A stored value of -1 is treated the same way.
					int order = -1, height = -1, width = -1;
					if(gui_element.get("order")!=null && gui_element.get("order").containsKey(index)){
						try{
							order = Integer.parseInt(gui_element.get("order").get(index));
						}catch (Exception e) {}
					}
					if(gui_element.get("height")!=null && gui_element.get("height").containsKey(index)){
						try{
							height = Integer.parseInt(gui_element.get("height").get(index));
						}catch (Exception e) {}
					}
					if(gui_element.get("width")!=null && gui_element.get("width").containsKey(index)){
						try{
							width = Integer.parseInt(gui_element.get("width").get(index));
						}catch (Exception e) {}
					}
					
					if(name != null && order != -1 && height != -1 && width != -1){
						GuiElement guiElement = new GuiElement(index, name, order, height, width);
						
						// keep the list sorted by order
						int orderIdx = -1;
						for(int i=0;i<selectedPageElements.size();i++){
							orderIdx = selectedPageElements.size();
							if(guiElement.getOrder()<selectedPageElements.get(i).getOrder()){
								orderIdx = i;
								break;
							}
						}
						
						if(orderIdx == -1){
							selectedPageElements.add(0,guiElement);
						}else{
							selectedPageElements.add(orderIdx,guiElement);
						}
						
					}
					
				}
			}
		}
		
		// Repeats the paint listener's row rule in percent to find the extent. For example, two
		// full-width rows of heights 60 and 90 give maxHeight 150, so the grid spans 150 percent
		// and each cell gets smaller.
		int xStart = 0;
		int maxWidth = 0;
		int yStart = 0;
		int maxHeight = 0;
		int lastRowYmax = 0;
		for(int i=0;i<selectedPageElements.size();i++){
			GuiElement guiElement = selectedPageElements.get(i);
			if(guiElement.getWidth()>(100-xStart)){
				xStart=0;
				yStart += lastRowYmax;
				lastRowYmax = 0;
			}
			xStart+=guiElement.getWidth();
			lastRowYmax = Math.max(lastRowYmax,guiElement.getHeight());
			maxWidth = Math.max(xStart, maxWidth);
			maxHeight = Math.max(yStart+guiElement.getHeight(), maxHeight);
		}
		selectedPageMaxSizePercent = Math.max(100, Math.max(maxWidth, maxHeight));
		
	}
	
}
