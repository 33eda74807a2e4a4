/*
 * Draws a brand logo on a small toolbar canvas and attaches a hidden popup menu to it. createGui
 * calls setLogoImage first, because that call sets the orientation flag and the Image, and the
 * canvas size, alignment and paint listener all read them. The Image is disposed together with the
 * canvas. A Ctrl+Shift mouse-down builds a menu with three actions: save the selected device to a
 * .dimg file, load a .dimg file as a new tree entry, or build a device from a .tar.gz snapshot. A
 * plain mouse-down removes that menu again.
 */
package brivano.view;

import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.gui.DevicesGuiTree;
import com.selvevio.log.NmpLogManager;

import java.net.URL;
import java.util.HashMap;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import brivano.NmpV2GuiController;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.e4.ui.model.application.ui.SideValue;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

import resources.Localization;

public class ToolBarLogo
{
	/**
	 * Has no body; all widget setup happens in createGui after injection.
	 */
	@Inject
	public ToolBarLogo() {}
	

	
    private Composite logoContainer = null;
    private Canvas logoCanvas = null;
    
    
	/**
	 * Called once with the toolbar parent; any exception is caught and logged, so the part may end
	 * up partly built.
	 */
	@PostConstruct
	public void createGui(final Composite parent)
	{
		try
		{
			//Bild bestimmen:
			this.setLogoImage();
			// Fallback canvas size when no Image was created; otherwise the canvas matches the
			// image exactly.
			int height = 16;
			int width = 16;
			if(logo != null)
			{
				height = logo.getImageData().height;
				width = logo.getImageData().width;
			}

		    //Container Layout Logo:
		    GridLayout gl = new GridLayout(1, true);
		    gl.marginBottom = 1;
		    gl.marginLeft = 1;
		    gl.marginRight = 1;
		    gl.marginTop = 1;
		    // With these set to zero, the margin comes only from the per-side values, so there is
		    // 1 pixel on each side of the canvas.
		    gl.marginHeight = 0;
		    gl.marginWidth = 0;
		    
		    //Container Logo:
		    this.logoContainer = new Composite(parent, SWT.NONE);
		    this.logoContainer.setLayout(gl);
		    
		    GridData gd = new GridData(width, height);
		    // A horizontal logo is pinned top-right; a vertical one (left or right toolbar) is
		    // pinned bottom-left.
		    gd.horizontalAlignment = this.horizontal_logo ? GridData.END : GridData.BEGINNING;
		    gd.verticalAlignment = this.horizontal_logo ? GridData.BEGINNING : GridData.END;
		    gd.grabExcessVerticalSpace = true;
		    gd.grabExcessHorizontalSpace = true;
		    
		    //Canvas Logo:
		    this.logoCanvas = new Canvas(logoContainer, SWT.DOUBLE_BUFFERED | SWT.NO_REDRAW_RESIZE);
		    this.logoCanvas.setLayoutData(gd);
		    this.logoCanvas.addPaintListener(new PaintListener()
		    {
				@Override
				public void paintControl(PaintEvent e)
				{
					//Logo malen:
					if(logo != null && !logo.isDisposed())
					{
						// Drawn at the origin without scaling, which fits because the canvas was
						// sized from the same image data.
						e.gc.drawImage(logo, 0, 0);
					}
				}
		    });
		    // The Image is an OS resource created by this class, so it is released when the canvas
		    // goes; the paint listener's isDisposed check covers late paints.
		    this.logoCanvas.addDisposeListener(new DisposeListener()
		    {
				@Override
				public void widgetDisposed(DisposeEvent e)
				{
					//Bild freigeben:
					if(logo != null && !logo.isDisposed())
					{
						logo.dispose();
					}
				}
		    });
		    
		    // Sizes the container to its preferred size, which is the image size plus the 1-pixel
		    // margins.
		    this.logoContainer.pack();
		    
		    // Must run after the canvas exists, since the method does nothing when the canvas is
		    // null or disposed.
		    this.setSupportHiddenMenu();
		}
		catch(Exception e)
		{
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	
	
	
	/**
	 * Read by createGui, by both canvas listeners and by setLogoImage; initialised when the object
	 * is constructed, before createGui runs.
	 */
	private Image logo = null;
	private boolean horizontal_logo = true;
	private int size_logo = 16;
	
	/**
	 * Builds the resource name from orientation and size, e.g. a LEFT toolbar with size 16 gives
	 * "MS_Brand_Logo_vertical_16.png".
	 */
	private void setLogoImage()
	{
		//Ausrichtung bestimmen
		SideValue side = NmpV2GuiController.getNmpV2GuiController().toolbarPositionSelected();
		// Any other side, or null, keeps the horizontal default.
		if(side == SideValue.LEFT || side == SideValue.RIGHT)
		{
			this.horizontal_logo = false;
		}

		//Image bestimmen:
		String imageName = "MS_Brand_Logo_" + (this.horizontal_logo ? "horizontal" : "vertical") + "_" + this.size_logo + ".png";
        Bundle bundle = FrameworkUtil.getBundle(ToolBarLogo.class);
        // Looks the file up under images/ inside the bundle that holds this class.
        URL url = FileLocator.find(bundle, new Path("images/" + imageName), null);
        ImageDescriptor imageDescriptor = ImageDescriptor.createFromURL(url);
        this.logo = imageDescriptor.createImage();		
	}	
	
	/**
	 * Registers the mouse listener that builds or removes the hidden menu.
	 */
	private void setSupportHiddenMenu()
	{
		if(this.logoCanvas != null && !this.logoCanvas.isDisposed())
		{
			this.logoCanvas.addMouseListener(new MouseListener()
			{
				// Holds the menu currently attached to the canvas, kept between mouse-downs of
				// this one listener.
				Menu menu = null;
				
				@Override
				public void mouseDown(MouseEvent event)
				{
					// Both Ctrl and Shift must be in the state mask; either key alone falls
					// through to the removal branch.
					if((event.stateMask & SWT.CTRL) != 0 && (event.stateMask & SWT.SHIFT) != 0)
					{
						//STRG + UMSCHALT wurde gedrückt
						this.menu = new Menu(logoCanvas.getShell(), SWT.POP_UP);
						
						
						MenuItem item1 = new MenuItem(menu, SWT.PUSH);
						item1.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt736"));
						item1.addSelectionListener(new SelectionAdapter()
						{
				            @Override
				            public void widgetSelected(SelectionEvent e)
				            {
				                // Export works only with exactly one selected tree item; anything
				                // else shows the warning further down.
				                TreeItem[] selection = DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection();
				                if(selection != null && selection.length == 1 && selection[0] != null)
				                {
				                	FileDialog fd = new FileDialog(logoCanvas.getShell(), SWT.SAVE);
				        		    // Suggests a name from the node, e.g. a device node named SW1
				        		    // gives "SW1_virtual_device_image.dimg"; non-device nodes get
				        		    // "image.dimg".
				        		    fd.setFileName(selection[0].getData("node") == null || !((TreeNode)selection[0].getData("node")).isDevice() ? "image.dimg" : ((TreeNode)selection[0].getData("node")).getTreeNodeName()+ "_virtual_device_image.dimg");
				        		    fd.setFilterExtensions(new String[] {"*.dimg"});
				        		    
				        		    // The dialog opens before the node is checked, so an
				        		    // unsuitable selection shows the warning after the dialog
				        		    // closes, even if it was cancelled.
				        		    String path = fd.open();
				        		    //Kein passendes Gerät ausgewählt:
				        		    if(selection[0].getData("node") == null || !((TreeNode)selection[0].getData("node")).isDevice()
				        		    || ((TreeNode)selection[0].getData("node")).getDeviceObject() == null 
				        		    || ((TreeNode)selection[0].getData("node")).getDeviceObject().getDeviceStatus() != DeviceTypeAndStatus.STATUS_OK)
				        		    {
				        		    	// Shown when the node is missing, is not a device, has no
				        		    	// device object, or its status is not STATUS_OK.
				        		    	MessageBox mb = new MessageBox(logoCanvas.getShell(), SWT.ICON_WARNING);
				        		    	mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt737"));
				        		    	mb.open();
				        		    }
				        		    //Speichern: 
				        		    else if(path != null)
				        		    {
				        		    	((TreeNode)selection[0].getData("node")).getDeviceObject().initVirtualDeviceLocalDataMaps();
				        		    	// The local data maps are filled just for the save and
				        		    	// cleared right after it, so they hold data only while the
				        		    	// file is written.
				        		    	ApplicationLogic.getApplicationLogicInstance().saveDeviceImage(path, ((TreeNode)selection[0].getData("node")).getDeviceObject());
				        		    	((TreeNode)selection[0].getData("node")).getDeviceObject().clearVirtualDeviceLocalDataMaps();
				        		    }
				        		     
				                }
				                
				                else
				                {
				                	// Reached when no item, several items or a null item is
				                	// selected.
				                	MessageBox mb = new MessageBox(logoCanvas.getShell(), SWT.ICON_WARNING);
				                	mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt738"));
				                	mb.open();
				                }
				            }
						});		
						
						
						MenuItem item2 = new MenuItem(menu, SWT.PUSH);
						item2.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt739"));
						item2.addSelectionListener(new SelectionAdapter()
						{
				            @Override
				            public void widgetSelected(SelectionEvent e)
				            {
		                	FileDialog fd = new FileDialog(logoCanvas.getShell(), SWT.OPEN);
		        		    fd.setFilterExtensions(new String[] {"*.dimg"});
		        		    
		        		    String path = fd.open();
		        		    //Nicht abgebrochen:
		        		    if(path != null)
		        		    {
		        		    	String address = "";
		        		    	for(int i = 1; i < 255; i++) {
		        		    		address = "191.167.0." + i;
		        		    		if(!DevicesList.getDevicesListInstance().containsDevice(address)) {
		        		    			break;
		        		    		}
		        		    	}
		        		    	
		        		    	// A null result means loading failed, which leads to the error box
		        		    	// below.
		        		    	DeviceObject img = ApplicationLogic.getApplicationLogicInstance().loadDeviceImage(path);
		        		    	if(img != null)
		        		    	{
		        		    		img.setDeviceAddress(address);
		        		    		// The loaded device is given the probed address, auto refresh
		        		    		// is turned off and its virtual storage is set up before it
		        		    		// goes into the list.
		        		    		img.setAutoRefresh(false);
		        		    		img.initVirtualDeviceDataStorage();
		        		    		
		        		    		Tree tree = DevicesGuiTree.getDevicesTreeInstance().getGuiTree();
		        		    		// The device is added only while the GUI tree exists;
		        		    		// otherwise it is loaded and then dropped.
		        		    		if(tree != null && !tree.isDisposed())
		        		    		{
		        		    			// A one-entry map keyed by the probed address, in the form
		        		    			// addScanResultsToList accepts.
		        		    			HashMap<String, DeviceObject> data = new HashMap<String, DeviceObject>();
		        		    			data.put(address, img);
		        		    			
		        		    			TreeNode scanResultsNode = DevicesList.getDevicesListInstance().addScanResultsToList(data, 5);
		        		    			
		        		    			// The node returned from the logic list is then shown in
		        		    			// the GUI tree.
		        		    			DevicesGuiTree.getDevicesTreeInstance().addImportedItems(scanResultsNode);
		        		    		}	        		    		
		        		    	}
		        		    	
		        		    	else
		        		    	{
		        		    		MessageBox mb = new MessageBox(logoCanvas.getShell(), SWT.ICON_ERROR);
		        		    		mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"));
		        		    		mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt740"));
		        		    		mb.open();
		        		    	}
		        		    }
					            }
						});	
						
						MenuItem item3 = new MenuItem(menu, SWT.PUSH);
						item3.setText(Localization.NmpV2Compatibility_20);
						item3.addSelectionListener(new SelectionAdapter()
						{
								@Override
								public void widgetSelected(SelectionEvent e)
								{
									FileDialog fd = new FileDialog(logoCanvas.getShell(), SWT.OPEN);
									// Snapshot import uses the same address probing and tree
									// insertion as the .dimg import.
									fd.setFilterExtensions(new String[] {"*.tar.gz"});
	
									String path = fd.open();
									// Nicht abgebrochen:
									if (path != null)
									{
										String address = "";
										for (int i = 1; i < 255; i++)
										{
											address = "191.167.0." + i;
											if (!DevicesList.getDevicesListInstance().containsDevice(address))
												break;
										}
	
										// Here the address is passed into creation rather than set
										// afterwards, and this path has no separate auto-refresh
										// or storage setup calls.
										DeviceObject img = ApplicationLogic.getApplicationLogicInstance().createG6DeviceImageFromSnapshot(address, path);
										if (img != null)
										{
	
											Tree tree = DevicesGuiTree.getDevicesTreeInstance().getGuiTree();
											if (tree != null && !tree.isDisposed())
											{
												HashMap<String, DeviceObject> data = new HashMap<String, DeviceObject>();
												data.put(address, img);
	
												TreeNode scanResultsNode = DevicesList.getDevicesListInstance().addScanResultsToList(data, 5);
	
												DevicesGuiTree.getDevicesTreeInstance().addImportedItems(scanResultsNode);
											}
										}
	
										else
										{
											MessageBox mb = new MessageBox(logoCanvas.getShell(), SWT.ICON_ERROR);
											mb.setText(ApplicationLogic.getApplicationLogicInstance().bundle.getString("global.error"));
											mb.setMessage(ApplicationLogic.getApplicationLogicInstance().bundle.getString("info.txt740"));
											mb.open();
										}
									}
								}
						});							
						
						// Makes the new menu the canvas context menu; it stays attached until the
						// next plain mouse-down.
						ToolBarLogo.this.logoCanvas.setMenu(this.menu);
						
					}
					//Vorherige Aktion beenden
					else if(this.menu != null)
					{
						// A mouse-down without both keys disposes the attached menu and detaches
						// it, which hides the actions again.
						this.menu.dispose();
						this.menu = null;
						
						ToolBarLogo.this.logoCanvas.setMenu(null);						
					}	
				}

				@Override
				public void mouseDoubleClick(MouseEvent event) { }

				@Override
				public void mouseUp(MouseEvent event) { }
			});
		}
	}
}
