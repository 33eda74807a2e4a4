package com.selvevio.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Class defining additional windows functionality
 */
public class GuiLogicAndAdditionalWindows {
	
	public ApplicationLogic al;
	
	
	/**
	* Method to display module port description window
	* @param sShell	--> parent shell
	* @param device	--> device object
	* @param slotNo	--> module slot number to be displayed
	* @param tdm 	--> true - this is TDM module
	* @param tdmModules 	--> upper slot==1, lower slot==2, upper+lower slot ==3
	*/
	protected void displayModulePortDescription(Shell sShell,DeviceObject device,int slotNo,boolean tdm,int tdmModules)
	{
		// These final copies let the anonymous Apply listener capture the device and slot.
		final DeviceObject deviceTmp=device;
		final int slotNoTmp=slotNo;
		// Both branches need this map and an artNo entry for the slot, and only the non-TDM branch
		// also rejects "unknown".
		HashMap<String,String> deviceData=device.getDeviceHashMapDataSNMP();
		//check if there was management communication
		//non TDM modules
		if(deviceData!=null && deviceData.get("artNo."+slotNo)!=null && !deviceData.get("artNo."+slotNo).equals("unknown") && tdm==false) 
		{
			//get number of ports of module to be displayed
			String[] keysPort={"tpPort1.","fbPort1.","tpPort2.","fbPort2."};
			String[] keysLink={"tpLink1.","fbLink1.","tpLink2.","fbLink2."};
			int portCounter=0;
			for(int i=0;i<keysPort.length;i++)
			{
				// A port counts only if both its link and port entries exist and neither is
				// "-255".
				if(deviceData.get(keysLink[i]+slotNo)==null || deviceData.get(keysLink[i]+slotNo).equals("-255"))
				{
					continue;
				}
				if(deviceData.get(keysPort[i]+slotNo)==null || deviceData.get(keysPort[i]+slotNo).equals("-255"))
				{
					continue;
				}
				portCounter++;
			}
			//module MS416195 always has 6 descriptions
			if(deviceData.get("artNo."+slotNo).indexOf("MS416195")!=-1)
			{
				portCounter=6;
			}
			// With no counted port, no window opens and the method returns without feedback.
			if(portCounter>0)
			{
				//display description window
				final Shell shellDesc=new Shell(sShell,SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
				// The window's left edge sits 150 px left of the parent's centre, e.g. a parent at
				// x 100 and 800 px wide gives 350, and it is placed 50 px from the top.
				shellDesc.setLocation((sShell.getLocation()).x+(sShell.getSize().x)/2-150, 50);
				shellDesc.setText(al.bundle.getString("info.txt72")+" - slot: "+slotNo);
				shellDesc.setImage(sShell.getImage());			
				GridLayout shellLaout=new GridLayout();
				shellLaout.numColumns=2;
				shellLaout.makeColumnsEqualWidth=true;
				shellLaout.marginHeight=5;
				shellLaout.marginWidth=5;
				shellDesc.setLayout(shellLaout);
				GridData gd=new GridData();
				gd.grabExcessHorizontalSpace=true;
				gd.horizontalAlignment=GridData.FILL;
				gd.grabExcessVerticalSpace=true;
				gd.verticalAlignment=GridData.FILL;
				gd.horizontalSpan=2;
				Group grp=new Group(shellDesc,0);
				grp.setText(al.bundle.getString("info.txt72"));
				grp.setLayoutData(gd);
				GridLayout grpLayout=new GridLayout();
				grpLayout.numColumns=1;
				grpLayout.makeColumnsEqualWidth=true;
				grpLayout.marginHeight=5;
				grpLayout.marginWidth=5;
				grp.setLayout(grpLayout);
				// Field i maps to description key "s<slot>p<i>", e.g. slot 3, field 2 gives
				// "s3p2".
				final Text []textTab=new Text[portCounter];
				//get device port description load hash map
				HashMap<String,String> portDesc=device.getDevicePortDescHashMapDataSNMP();			
				for(int i=1;i<=portCounter;i++)
				{
					GridData grpGd=new GridData();
					grpGd.grabExcessHorizontalSpace=true;
					grpGd.horizontalAlignment=GridData.FILL;
					grpGd.grabExcessVerticalSpace=false;
					grpGd.verticalAlignment=GridData.FILL;
					Label l=new Label(grp,0);
					l.setText(al.bundle.getString("info.txt72")+" "+i);
					l.setLayoutData(grpGd);
					grpGd=new GridData();
					grpGd.widthHint=250;
					grpGd.heightHint=50;
					textTab[i-1]=new Text(grp,SWT.MULTI | SWT.BORDER);
					textTab[i-1].setTextLimit(150);
					textTab[i-1].setLayoutData(grpGd);
					//check rights
					boolean boolTmp=false;
					// In client mode, edit rights come from the login manager, and otherwise from
					// the admin login status.
					if(al.nmpClientMode==true)
					{
						boolTmp=ClientLoginManager.getInstance().getDeviceListEditRights();
					}
					else
					{
						boolTmp=al.getAdminLoggedStatus();
					}
					textTab[i-1].setEnabled(boolTmp);
					//display current value
					if(portDesc!=null && portDesc.get("s"+slotNo+"p"+i)!=null) //get description form loaded map
					{
						textTab[i-1].setText(portDesc.get("s"+slotNo+"p"+i));
					}
				}
				gd=new GridData();
				gd.grabExcessHorizontalSpace=true;
				gd.horizontalAlignment=GridData.FILL;
				gd.grabExcessVerticalSpace=false;
				gd.verticalAlignment=GridData.FILL;
				Button btApply=new Button(shellDesc,SWT.PUSH);
				btApply.setText(al.bundle.getString("global.buttonApply"));
				btApply.setLayoutData(gd);
				btApply.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						//check rights
						boolean doIt=false;
						if(al.nmpClientMode==true)
						{
							// Rights are read again at click time, and in client mode the device
							// list must also be unlocked. The enabled state set when the window
							// opened does not cover the lock.
							doIt=ClientLoginManager.getInstance().getDeviceListEditRights()==true?
									!DevicesList.getDevicesListInstance().isDeviceListLocked():false;
						}
						else
						{
							doIt=al.getAdminLoggedStatus();
						}
						if(doIt==false)
						{
							String message="";
							// The warning text differs for users who hold device-list edit rights
							// and those who do not.
							if(ClientLoginManager.getInstance().getDeviceListEditRights()==true)
							{
								message=al.bundle.getString("info.txt1149");
							}
							else
							{
								message=al.bundle.getString("info.txt1148");
							}
							MsgBox.displayBox(shellDesc,(SWT.ICON_WARNING | SWT.OK),al.bundle.getString("info.txt1150"),message);
							return;
						}
						//apply changes
						//get description form loaded map,import the current values
						HashMap<String,String> portDesc=null;
						// If the device has no map, a new one is created. Otherwise the existing
						// map is changed in place and then set back.
						if(deviceTmp.getDevicePortDescHashMapDataSNMP()==null)
						{
							portDesc=new HashMap<String,String>();
						}
						else
						{
							portDesc=deviceTmp.getDevicePortDescHashMapDataSNMP();
						}
						//update the map with values from text fields
						for(int i=1;i<=textTab.length;i++)
						{
							// Text made only of spaces counts as empty and removes the key. Any
							// other text is stored as typed, spaces included.
							if(!textTab[i-1].getText().replaceAll(" ","").equals(""))
							{
								portDesc.put("s"+slotNoTmp+"p"+i,textTab[i-1].getText());
							}
							else
							{
								// Only this slot's keys are touched, so descriptions of other
								// slots survive.
								if(portDesc.containsKey("s"+slotNoTmp+"p"+i))
								{
									portDesc.remove("s"+slotNoTmp+"p"+i);
								}
							}
						}
						//set new map
						deviceTmp.setDevicePortDescHashMapDataSNMP(portDesc);
						//close shell
						shellDesc.close();
					}
				});
				//check rights and set button enabled or disabled
				boolean boolTmp=false;
				if(al.nmpClientMode==true)
				{
					boolTmp=ClientLoginManager.getInstance().getDeviceListEditRights();
				}
				else
				{
					boolTmp=al.getAdminLoggedStatus();
				}
				btApply.setEnabled(boolTmp);
				gd=new GridData();
				gd.grabExcessHorizontalSpace=true;
				gd.horizontalAlignment=GridData.FILL;
				gd.grabExcessVerticalSpace=false;
				gd.verticalAlignment=GridData.FILL;
				Button btClose=new Button(shellDesc,SWT.PUSH);
				btClose.setText(al.bundle.getString("global.buttonClose"));
				btClose.setLayoutData(gd);
				btClose.addSelectionListener(new SelectionAdapter(){
					public void widgetSelected(SelectionEvent e){
						shellDesc.close();
					}
				});
			//display shell
			shellDesc.pack();
			shellDesc.open();
			//run event loop until the shell is closed
			while(!shellDesc.isDisposed()){
				if(!GuiDisplay.getDisplayInstance().readAndDispatch()){
				GuiDisplay.getDisplayInstance().sleep();
				}
			}
			}
		}
		//tdm modules
		if(deviceData!=null && deviceData.get("artNo."+slotNo)!=null && tdm==true) 
		{
			//display description window
			final Shell shellDesc=new Shell(sShell,SWT.APPLICATION_MODAL | SWT.BORDER | SWT.CLOSE | SWT.TITLE);
			shellDesc.setLocation((sShell.getLocation()).x+(sShell.getSize().x)/2-150, 50);
			shellDesc.setText(al.bundle.getString("info.txt72")+" - slot: "+slotNo);
			shellDesc.setImage(sShell.getImage());			
			GridLayout shellLaout=new GridLayout();
			shellLaout.numColumns=2;
			shellLaout.makeColumnsEqualWidth=true;
			shellLaout.marginHeight=5;
			shellLaout.marginWidth=5;
			shellDesc.setLayout(shellLaout);
			GridData gd=new GridData();
			gd.grabExcessHorizontalSpace=true;
			gd.horizontalAlignment=GridData.FILL;
			gd.grabExcessVerticalSpace=true;
			gd.verticalAlignment=GridData.FILL;
			gd.horizontalSpan=2;
			Group grp=new Group(shellDesc,0);
			grp.setText(al.bundle.getString("info.txt72"));
			grp.setLayoutData(gd);
			GridLayout grpLayout=new GridLayout();
			grpLayout.numColumns=1;
			grpLayout.makeColumnsEqualWidth=true;
			grpLayout.marginHeight=5;
			grpLayout.marginWidth=5;
			grp.setLayout(grpLayout);
			// A TDM window always has six fields: 1 to 3 belong to the upper slot and 4 to 6 to
			// the lower slot.
			final Text []textTab=new Text[6];
			//get device port description load hash map
			HashMap<String,String> portDesc=device.getDevicePortDescHashMapDataSNMP();
			//display description texts and view
			for(int i=1;i<=6;i++)
			{
				GridData grpGd=new GridData();
				grpGd.grabExcessHorizontalSpace=true;
				grpGd.horizontalAlignment=GridData.FILL;
				grpGd.grabExcessVerticalSpace=false;
				grpGd.verticalAlignment=GridData.FILL;
				Label l=new Label(grp,0);
				if(i==1 || i==2 || i==3)
				{
					l.setText(al.bundle.getString("info.txt72")+" "+i+" (Upper slot)");
				}
				else
				{
					l.setText(al.bundle.getString("info.txt72")+" "+i+" (Lower slot)");
				}
				l.setLayoutData(grpGd);
				grpGd=new GridData();
				grpGd.widthHint=250;
				grpGd.heightHint=50;
				textTab[i-1]=new Text(grp,SWT.MULTI | SWT.BORDER);
				textTab[i-1].setTextLimit(150);
				textTab[i-1].setLayoutData(grpGd);
				//check rights
				boolean boolTmp=false;
				// With 1, only the upper fields follow the edit rights. With 2, only the lower
				// ones do. Any other value, 3 included, enables all six.
				if(tdmModules==1) //upper slot
				{
					if(i<=3) //upper slot descriptions
					{
						if(al.nmpClientMode==true)
						{
							boolTmp=ClientLoginManager.getInstance().getDeviceListEditRights();
						}
						else
						{
							boolTmp=al.getAdminLoggedStatus();
						}
						textTab[i-1].setEnabled(boolTmp);
					}
					else //lower slot descriptions
					{
						textTab[i-1].setEnabled(false);
					}
				}
				else if(tdmModules==2) //lower slot
				{
					if(i<=3) //upper slot descriptions
					{
						textTab[i-1].setEnabled(false);
					}
					else //lower slot descriptions
					{
						if(al.nmpClientMode==true)
						{
							boolTmp=ClientLoginManager.getInstance().getDeviceListEditRights();
						}
						else
						{
							boolTmp=al.getAdminLoggedStatus();
						}
						textTab[i-1].setEnabled(boolTmp);
					}
				}
				else //upper and lower slot
				{
					textTab[i-1].setEnabled(true);
				}
				//display current value
				if(portDesc!=null && portDesc.get("s"+slotNo+"p"+i)!=null) //get description form loaded map
				{
					textTab[i-1].setText(portDesc.get("s"+slotNo+"p"+i));
				}
			}
			gd=new GridData();
			gd.grabExcessHorizontalSpace=true;
			gd.horizontalAlignment=GridData.FILL;
			gd.grabExcessVerticalSpace=false;
			gd.verticalAlignment=GridData.FILL;
			Button btApply=new Button(shellDesc,SWT.PUSH);
			btApply.setText(al.bundle.getString("global.buttonApply"));
			btApply.setLayoutData(gd);
			btApply.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					//check rights
					boolean doIt=false;
					if(al.nmpClientMode==true)
					{
						doIt=ClientLoginManager.getInstance().getDeviceListEditRights()==true?
								!DevicesList.getDevicesListInstance().isDeviceListLocked():false;
					}
					else
					{
						doIt=al.getAdminLoggedStatus();
					}
					if(doIt==false)
					{
						String message="";
						if(ClientLoginManager.getInstance().getDeviceListEditRights()==true)
						{
							message=al.bundle.getString("info.txt1149");
						}
						else
						{
							message=al.bundle.getString("info.txt1148");
						}
						MsgBox.displayBox(shellDesc,(SWT.ICON_WARNING | SWT.OK),al.bundle.getString("info.txt1150"),message);
						return;
					}
					//apply changes
					//get description form loaded map,import the current values
					HashMap<String,String> portDesc=null;
					if(deviceTmp.getDevicePortDescHashMapDataSNMP()==null)
					{
						portDesc=new HashMap<String,String>();
					}
					else
					{
						portDesc=deviceTmp.getDevicePortDescHashMapDataSNMP();
					}
					//update the map with values from text fields
					for(int i=1;i<=textTab.length;i++)
					{
						if(!textTab[i-1].getText().replaceAll(" ","").equals(""))
						{
							portDesc.put("s"+slotNoTmp+"p"+i,textTab[i-1].getText());
						}
						else
						{
							if(portDesc.containsKey("s"+slotNoTmp+"p"+i))
							{
								portDesc.remove("s"+slotNoTmp+"p"+i);
							}
						}
					}
					//set new map
					deviceTmp.setDevicePortDescHashMapDataSNMP(portDesc);
					//close shell
					shellDesc.close();
				}
			});
			//check rights and set button enabled or disabled
			boolean boolTmp=false;
			if(al.nmpClientMode==true)
			{
				boolTmp=ClientLoginManager.getInstance().getDeviceListEditRights();
			}
			else
			{
				boolTmp=al.getAdminLoggedStatus();
			}
			btApply.setEnabled(boolTmp);
			gd=new GridData();
			gd.grabExcessHorizontalSpace=true;
			gd.horizontalAlignment=GridData.FILL;
			gd.grabExcessVerticalSpace=false;
			gd.verticalAlignment=GridData.FILL;
			Button btClose=new Button(shellDesc,SWT.PUSH);
			btClose.setText(al.bundle.getString("global.buttonClose"));
			btClose.setLayoutData(gd);
			btClose.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e){
					shellDesc.close();
				}
			});
		//display shell
		shellDesc.pack();
		shellDesc.open();
		//run event loop until the shell is closed
		while(!shellDesc.isDisposed()){
			if(!GuiDisplay.getDisplayInstance().readAndDispatch()){
			GuiDisplay.getDisplayInstance().sleep();
			}
		}
			
		}
	}
	
	
	
	/**
	* Method to rotate image 
	* @param srcData	--> image source
	* @param direction	--> rotation direction (SWT.DOWN or SWT.LEFT or SWT.RIGHT)
	* @return	--> rotated image 
	*/
	public ImageData rotate(ImageData srcData, int direction) {
	    // Bytes per pixel come from integer division of the line stride by the width, e.g. a 10 px
	    // wide image with 30 bytes per line gives 3.
	    int bytesPerPixel = srcData.bytesPerLine / srcData.width;
	    // A quarter turn makes destination rows as long as the source is high. For a 10x4 image at
	    // 3 bytes per pixel, DOWN gives 30 bytes per line and LEFT or RIGHT give 12.
	    int destBytesPerLine = (direction == SWT.DOWN) ? srcData.width * bytesPerPixel : srcData.height * bytesPerPixel;
	    byte[] newData = new byte[srcData.data.length];
	    // Width and height are set only inside the switch, so a direction other than the three
	    // listed leaves both 0.
	    int width = 0, height = 0;
	    for (int srcY = 0; srcY < srcData.height; srcY++) {
	        for (int srcX = 0; srcX < srcData.width; srcX++) {
	            int destX = 0, destY = 0, destIndex = 0, srcIndex = 0;
	            switch (direction) {
	                case SWT.DOWN:
	                    // This is a half turn: in a 10x4 image, pixel (0,0) lands at (9,3).
	                    destX = srcData.width - srcX - 1;
	                    destY = srcData.height - srcY - 1;
	                    width = srcData.width;
	                    height = srcData.height;
	                    break;
	                case SWT.LEFT:
	                    // Source column x becomes destination row width-1-x: in a 10x4 image,
	                    // pixel (0,0) lands at (0,9) of the 4x10 result.
	                    destX = srcY;
	                    destY = srcData.width - srcX - 1;
	                    width = srcData.height;
	                    height = srcData.width;
	                    break;
	                case SWT.RIGHT:
	                    // Source row y becomes destination column height-1-y: in a 10x4 image,
	                    // pixel (0,0) lands at (3,0) of the 4x10 result.
	                    destX = srcData.height - srcY - 1;
	                    destY = srcX;
	                    width = srcData.height;
	                    height = srcData.width;
	                    break;
	            }
	            // For example, RIGHT with destY 2, destX 3 and 12 bytes per line at 3 bytes per
	            // pixel gives 2*12+3*3 = 33.
	            destIndex = (destY * destBytesPerLine) + (destX * bytesPerPixel);
	            srcIndex = (srcY * srcData.bytesPerLine) + (srcX * bytesPerPixel);
	            System.arraycopy(srcData.data, srcIndex, newData, destIndex, bytesPerPixel);
	        }
	    }
		//	return the new image data
		return new ImageData(width, height, srcData.depth, srcData.palette, destBytesPerLine, newData);
	}
}
