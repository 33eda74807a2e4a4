/*
 * Connects tree selections and menu actions to the one topology view: it finds the topology level
 * to build for a node, brings a map member into focus, manages the background image file, and
 * forwards zoom and transparency actions. One instance, created on first request, holds the view
 * and the node the view was last built for, and only initSmartTopology changes that node.
 * Background images are copied into a MapsBg folder under the application data path as files named
 * by their numeric id with a .bgimg extension, where -1 means no background.
 */
package com.selvevio.smartOffice.controller;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingRoomAutomationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RootNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.views.smartOfficeTopology.SmartTopologyView;

import java.io.File;
import java.util.List;

import brivano.view.smartOffice.SmartOfficePerspectiveController;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.MessageBox;

public class SmartOfficeTopologyController {
	
	public enum TopologyDataLayer {
		GENERAL_STATUS, TEMPERATURE_VALUE, HUMIDITY_VALUE, MOTION_DETECTION_TIME, LIGHT_ON_OFF, POE_POWER_CONSUMPTION, NO_LAYER
	};
	
	private static SmartOfficeTopologyController smartOfficeTopologyController=null;
	private SmartTopologyView smartTopologyView =null;
	/**
	 * Node the view was last built for, or null after the view was built for no node.
	 */
	private SmartOfficeNode currentTopologySmartOfficeNode = null;
	
	private SmartOfficeTopologyController( ) {
		smartTopologyView =SmartTopologyView.getSmartTopologyView();
	}
	
	public static SmartOfficeTopologyController getSmartOfficeTopologyController( ) {
		// The view is fetched once in the constructor and kept for the life of the instance.
		if (smartOfficeTopologyController==null) smartOfficeTopologyController=new SmartOfficeTopologyController();
		return smartOfficeTopologyController;
	}
	
	public void initSmartTopology(SmartOfficeNode smartNode) {
		if (smartNode!=null) {
			// Only root, location, building, folder and floor nodes are topology levels. Any other
			// node climbs its parents until one matches, so a room builds its floor. If the climb
			// reaches a null parent, the view is built for nothing and the current node becomes
			// null.
			if (smartNode instanceof RootNode || smartNode instanceof LocationNode || smartNode instanceof BuildingNode ||
				smartNode instanceof FolderBuildingRoomAutomationNode || smartNode instanceof FloorNode) {
				// a valid node to init smart topology
				smartTopologyView.initSmartTopologyForNode(smartNode, false);
				currentTopologySmartOfficeNode = smartNode;
			}
			else {
				// smart office node is not a topology level, need to init for smartOffice parent again !
				// The recursion sets the current node to the level the view is built for.
				initSmartTopology(smartNode.getParent());
			}
		} 
		else {
			smartTopologyView.initSmartTopologyForNode(null, false);
			currentTopologySmartOfficeNode = null;
		}
	}
	
	public SmartOfficeNode getCurrentTopologySmartOfficeNode() {
		return currentTopologySmartOfficeNode;
	}
	
	public void showOnTheTopology(SmartOfficeNode smartNode) {
		// Accepts a location, building, floor or room that is a map member, or a smart director
		// whose parent is a room that is a map member. Any other node does nothing.
		if (smartNode!=null && (((smartNode instanceof LocationNode || smartNode instanceof BuildingNode || smartNode instanceof FloorNode || smartNode instanceof RoomNode) && smartNode.isMapMember()) ||
			(smartNode instanceof SmartDirectorNode) && smartNode.getParent()!=null && (smartNode.getParent() instanceof RoomNode) &&
			smartNode.getParent().isMapMember())) {
			// Everything is keyed on the parent. For a director in a room on a floor, the tree
			// selects the room, the topology is built for the floor, and the room is highlighted.
			SmartOfficeTreeController.getSmartOfficeTreeController().selectTreeNode(smartNode.getParent());
			SmartOfficePerspectiveController.getSmartOfficePerspectiveController().selectPart(SmartTopologyView.partId);
			
			initSmartTopology(smartNode.getParent());
			
			// A director is shown through its room. Every other accepted node is shown itself.
			smartTopologyView.showOnTheTopology(((smartNode instanceof SmartDirectorNode) ? smartNode.getParent() : smartNode));
		}
	}
	
	public void updateTopology() {
		smartTopologyView.updateTopology();
	}
	
	public void setTopologyBackgroundImage() {
		FileDialog fd = new FileDialog(Display.getDefault().getActiveShell(), SWT.OPEN);
        fd.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt1041"));
        fd.setFilterExtensions(new String[] {"*.*", "*.png", "*.jpg", "*.bmp", "*.gif; *.jpeg; *.jpg; *.png; *.ico; *.bmp"});
        
        // Null when the dialog is cancelled, which leaves the background unchanged.
        String path=fd.open();
        
        if (path!=null) {        	
    		try {
    	        SmartOfficeNode selectedElement=SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedTreeNode();
    	        
    	        // With nothing selected in the tree, the root is used. The check below only stops
    	        // the work when there is no root either.
    	        if (selectedElement==null) selectedElement=SmartOfficeModelController.getSmartOfficeModelController().getRoot();
    	        
    			if (selectedElement!=null) {
    				/* delete latest img if it is present */
    				long bgId=smartTopologyView.getTopologyBackgroundId();
    				
    				// The old file is found through the id the view holds now, not the one on the
    				// selected node.
    				File oldImage = (bgId!=-1) ? new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/MapsBg/"+bgId+".bgimg") : null;
    				if (oldImage!=null && oldImage.exists()) oldImage.delete();
    				
    				// The new id is the current time in milliseconds, so an id of 123456 is stored
    				// as MapsBg/123456.bgimg.
    				bgId=System.currentTimeMillis();
    				
    				File imgFile=new File(path);
    				
    				File newFile=new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/MapsBg/"+bgId+".bgimg");
    	    		
    	    		// A false result shows the localized error text. An exception is logged and
    	    		// its own message is shown instead.
    	    		boolean fileTest=ApplicationLogic.getApplicationLogicInstance().copyFile(imgFile, newFile);
    	    		
    	    		if (fileTest) {    	    				
    	    			SmartTopologyView.getSmartTopologyView().setTopologyBackground(bgId);
    	    		}
    	    		else {
    	    			MessageBox mb=new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_ERROR);
    	    			mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"));
    	    			mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt1042"));
    	    			mb.open();
    	    		}
    			}
    		} 
    		catch (Exception e) {
    			NmpLogManager.getLogManager().debugLog(e);
    			MessageBox mb=new MessageBox(Display.getDefault().getActiveShell(), SWT.ICON_ERROR);
    			mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"));
    			mb.setMessage(e.getMessage());
    			mb.open();
    		}
        }
	}
	
	public void removeTopologyBackground() {
		SmartOfficeNode selectedElement=SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedTreeNode();
        
        if (selectedElement==null) selectedElement=SmartOfficeModelController.getSmartOfficeModelController().getRoot();
        
		if (selectedElement!=null) {
    		removeTopologyBackground(selectedElement, false);
		}
	}
	
	/**
	 * The file is found through the id stored on the node.
	 */
	public void removeTopologyBackground(SmartOfficeNode smartNode, boolean recursive) {
		/* delete latest img if it is present */
		long bgId=smartNode.getBackgroundId();
		
		File image = (bgId!=-1) ? new File(ApplicationLogic.getApplicationLogicInstance().getAppDataPath()+"/MapsBg/"+bgId+".bgimg") : null;
		
		if (image!=null && image.exists()) image.delete();
		
		// In recursive mode the files of the node and all its descendants are deleted, and the
		// view is left as it is. In non-recursive mode only this node's file goes, and the view's
		// background is cleared with -1.
		if (recursive) {
			List<SmartOfficeNode> children=smartNode.getChildren();
			for (SmartOfficeNode child:children) {
				removeTopologyBackground(child, recursive);
			}
		}
		else {
			SmartTopologyView.getSmartTopologyView().setTopologyBackground(-1);
		}
	}
	
	public void bgAlphaIn() {
		// Zoom and transparency requests go straight to the view. The null check skips them when
		// no view was obtained.
		if (smartTopologyView!=null) smartTopologyView.increaseTransparency();	
	}
	
	public void bgAlphaOut() {
		if (smartTopologyView!=null) smartTopologyView.decreaseTransparency();	
	}
	
	public void zoomIn() {
		if (smartTopologyView!=null) smartTopologyView.zoomIn();	
	}
	
	public void zoomOut() {
		if (smartTopologyView!=null) smartTopologyView.zoomOut();	
	}
}
