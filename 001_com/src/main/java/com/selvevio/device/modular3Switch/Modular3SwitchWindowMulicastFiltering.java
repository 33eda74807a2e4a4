/*
 * Shows a modal SWT dialog for one device's multicast filtering table, built from the device's
 * cached SNMP map, and lets the user delete an entry or add or overwrite one. Rows are read from
 * cache keys macMgtMulticastFilterAddr.N, macMgtMulticastFilterVid.N and
 * macMgtMulticastFilterMembers.N, with N scanned from 1 to 999. Delete and Add build SNMP set maps
 * on the UI thread and send them on a background thread. On success that thread updates the shared
 * cache, then uses syncExec to log the outcome and update the list on the UI thread. The method
 * runs its own event loop and returns only after the dialog is disposed.
 */
package com.selvevio.device.modular3Switch;

import com.selvevio.eventManager.EventsConfig;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceGetSetDataSNMP;
import com.selvevio.eventManager.EventManager;
import com.selvevio.gui.GuiDisplay;

import java.util.ArrayList;
import java.util.HashMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class Modular3SwitchWindowMulicastFiltering {
	
/**
 * Builds every widget and listener, then blocks in a nested event loop until the shell is closed,
 * so the caller's code after this call runs only after the dialog ends.
 */
public void displayExpertSwitchWindow(final Shell parentShell, final DeviceObject device){
	final ApplicationLogic appLogic = ApplicationLogic.getApplicationLogicInstance();
	// APPLICATION_MODAL blocks input to the other windows of the application while this dialog is
	// open.
	final Shell sh= new Shell(parentShell,SWT.APPLICATION_MODAL | SWT.BORDER 
			| SWT.CLOSE |SWT.TITLE);
	sh.setText("Multicast filtering" + " - "+device.getDeviceAddress());
	sh.setLocation( 30 , parentShell.getLocation().y + 20);
	sh.setImage(parentShell.getImage());
	GridLayout shGl= new GridLayout();
	shGl.numColumns = 2;
    shGl.makeColumnsEqualWidth = false;
    shGl.marginHeight = 5;
    shGl.marginWidth=5;	
    // This single GridData instance is given to both top-level groups, the list and the form, so
    // they fill and grow alike; it is replaced at 420 for the close row.
    GridData shGd = new GridData();
    shGd.grabExcessHorizontalSpace = true;
    shGd.horizontalAlignment = SWT.FILL;
    shGd.grabExcessVerticalSpace = true;
    shGd.verticalAlignment = SWT.FILL;
    
    GridLayout grpGl;
    GridData grpGd;
    Group grp;
    Label l;
    
    grp= new Group(sh,SWT.NONE);
    grp.setText("Multicast filtering");
    grp.setLayoutData(shGd);
    grpGl= new GridLayout();
    grpGl.numColumns = 1;
    grpGl.makeColumnsEqualWidth = true;
    grpGl.marginHeight = 5;
    grpGl.marginWidth=5;
    grpGd = new GridData();
    grpGd.grabExcessHorizontalSpace = true;
    grpGd.horizontalAlignment = SWT.FILL;
    grpGd.heightHint = 200;
    grpGd.widthHint = 100;
    // SINGLE selection lets the Delete handler act on exactly one row.
    final List listStatic = new List(grp,SWT.BORDER | SWT.V_SCROLL | SWT.SINGLE | SWT.READ_ONLY);
    listStatic.setLayoutData(grpGd);
    
    // Records the table row number of each list item, in list order.
    ArrayList<String> index = new ArrayList<String>();
	// A row is listed only when all three cache keys exist for that N; gaps in N are skipped, so
	// list position and row number can differ.
	for(int i=1;i<1000;i++){
		if(device.getDeviceHashMapDataSNMP().containsKey("macMgtMulticastFilterAddr."+i)
		&& device.getDeviceHashMapDataSNMP().containsKey("macMgtMulticastFilterVid."+i)
		&& device.getDeviceHashMapDataSNMP().containsKey("macMgtMulticastFilterMembers."+i)){
			
			// The member mask is expected as five hex octets separated by colons; any other count
			// leaves pMembers empty, and the row is still listed.
			String members[]=device.getDeviceHashMapDataSNMP().get("macMgtMulticastFilterMembers."+i).split(":");
			String pMembers="";
			if(members.length==5){
				try{
			      	for(int k=0;k<5;k++){
			      		// toBinaryString drops leading zeros, so the inner loop stops at the
			      		// highest set bit of the octet; "00" gives "0" and adds no ports.
			      		String data=Integer.toBinaryString(Integer.parseInt(members[k], 16));
			      		int startPort=1;
			      		// startPort is 8*k+1, the first global port number covered by octet k.
			      		if(k==0){
			      			startPort=1;
			      		}else if(k==1){
			      			startPort=9;
			      		}else if(k==2){
			      			startPort=17;
			      		}else if(k==3){
			      			startPort=25;
			      		}else if(k==4){
			      			startPort=33;
			      		}
			      		for(int j=startPort;j<(startPort+data.length());j++){
				      		// Bits are read from least significant upward. Example: octet 0 "05"
				      		// gives data "101"; j=1 reads index 2 ('1') giving port 1-1, j=3 reads
				      		// index 0 giving 1-3, so pMembers becomes "1-1,1-3,".
				      		if(data.charAt((data.length()-1-(j-startPort)))=='1'){
				      			String port= ((j-1)/8 +1)+"-"+((j-1)%8 +1);
				      			pMembers+=port+",";
				      		}
				      	}
			      	}
				}catch(NumberFormatException ex){
					
				}
			}

			// Item text is "addr -> VID= v -> PMemb.= ports"; Delete recovers the address from the
			// text before the first " -> ".
			listStatic.add(device.getDeviceHashMapDataSNMP().get("macMgtMulticastFilterAddr."+i) 
					+ " -> VID= "
					+device.getDeviceHashMapDataSNMP().get("macMgtMulticastFilterVid."+i)
			        + " -> PMemb.= "
					+pMembers
			        );
			index.add(""+i);
		}
	}
	grpGd = new GridData();
	grpGd.grabExcessHorizontalSpace = true;
    grpGd.horizontalAlignment = SWT.FILL;
    Button btDelete= new Button(grp,SWT.PUSH);
    btDelete.setText("Delete");
    btDelete.setLayoutData(grpGd);
    btDelete.addSelectionListener(new SelectionAdapter() {
		@Override
		public void widgetSelected(SelectionEvent e) {
			if(listStatic.getSelection()!=null && listStatic.getSelection().length==1){
				final int selectionIndex=listStatic.getSelectionIndex();
				final String selection=listStatic.getSelection()[0];
				// The address is matched against the cache, not a stored row number, so the first
				// row holding that address is the one deleted.
				final String ipAddr=selection.substring(0, selection.indexOf(" -> "));
				// A one-element array lets the anonymous Runnable read the row found here, because
				// captured locals must be effectively final. If no row matches, it keeps its
				// default 0.
				final int[] firstFree = new int[1];
				for(int i=1;i<1000;i++){
					if(device.getDeviceHashMapDataSNMP().containsKey("macMgtMulticastFilterAddr."+i)){
						if(device.getDeviceHashMapDataSNMP().get("macMgtMulticastFilterAddr."+i).equals(ipAddr)){
							firstFree[0]=i;
							break;
						}
					}
				}
				final HashMap<String,String> data1= new HashMap<String,String>();
				// Only the status column (.5) of the row is written, with "i4".
				data1.put(".1.3.6.1.4.1.3181.16.1.4.2.5.1.5."+firstFree[0], "i4");
				
				// The SNMP set blocks, so it runs off the UI thread; all widget and event log work
				// goes back through syncExec.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// syncExec waits until the UI thread has logged the send, so this entry
						// comes before the result entry.
						if(!GuiDisplay.getDisplayInstance().isDisposed()){
							GuiDisplay.getDisplayInstance().syncExec(new Runnable(){
								@Override
								public void run() {
									EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, appLogic.bundle.getString("msg.txt36") + " [Delete Multicast Filtering Entry]", false);
								}
							});
						}
						DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
						boolean test=sender.setSELVEVIODeviceData(data1, 1);
						// Cache rows are dropped only when the device accepts the set; on failure
						// the cache and list stay as they were.
						if(test){
							device.getDeviceHashMapDataSNMP().remove("macMgtMulticastFilterAddr."+firstFree[0]);
							device.getDeviceHashMapDataSNMP().remove("macMgtMulticastFilterVid."+firstFree[0]);
							device.getDeviceHashMapDataSNMP().remove("macMgtMulticastFilterMembers."+firstFree[0]);
						}
						final boolean testFin=test;
						if(!GuiDisplay.getDisplayInstance().isDisposed()){
							GuiDisplay.getDisplayInstance().syncExec(new Runnable(){
								@Override
								public void run() {
									if(testFin){
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, appLogic.bundle.getString("msg.txt37") + " " +  appLogic.bundle.getString("msg.txt40") + " [Delete Multicast Filtering Entry]", false);
										// Uses the index captured at click time, not the current
										// selection, which may have changed while the set ran.
										listStatic.remove(selectionIndex);
									}else{
										EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, appLogic.bundle.getString("msg.txt37") + " " +  appLogic.bundle.getString("msg.txt41") + " [Delete Multicast Filtering Entry]", false);
									}
								}
							});
						}
					}
				}).start();	
			}
		}
	});
    grp.setLayout(grpGl);
    
    // Form group with 8 columns: each label takes one cell and its text field spans the other 7.
    grp= new Group(sh,SWT.NONE);
    grp.setLayoutData(shGd);	
    grpGl= new GridLayout();
    grpGl.numColumns = 8;
    grpGl.makeColumnsEqualWidth = true;
    grpGl.marginHeight = 5;
    grpGl.marginWidth=5;
    grpGd = new GridData();
    l= new Label(grp,SWT.NONE);
    l.setText("IP address");
    l.setLayoutData(grpGd);
    grpGd = new GridData();
    grpGd.widthHint=100;
    grpGd.horizontalSpan=7;
    final Text txtStaticAddress= new Text(grp,SWT.BORDER);
    txtStaticAddress.setLayoutData(grpGd);
    grpGd = new GridData();
    l= new Label(grp,SWT.NONE);
    l.setText("VLAN ID");
    l.setLayoutData(grpGd);
    grpGd = new GridData();
    grpGd.widthHint=100;
    grpGd.horizontalSpan=7;
    final Text txtVlanId= new Text(grp,SWT.BORDER);
    txtVlanId.setLayoutData(grpGd);
    grpGd = new GridData();
    grpGd.grabExcessHorizontalSpace = true;
	grpGd.horizontalAlignment = SWT.FILL;
	grpGd.horizontalSpan=8;
	l= new Label(grp,SWT.NONE);
    l.setLayoutData(grpGd);
    l.setText("Member ports");
    // Each port adds a label and a checkbox, two cells, so four ports fit per row. The 26 boxes
    // are labelled Port.1-1 to Port.4-2 (i=25 gives 25/8+1=4 and 25%8+1=2).
    final Button btMember[]= new Button[26];
    for(int i=0;i<btMember.length;i++){
    	grpGd = new GridData();
    	l= new Label(grp,SWT.NONE);
    	l.setText("Port."+((i/8)+1)+"-"+((i%8)+1) );
    	l.setLayoutData(grpGd);
	    grpGd = new GridData();
	    btMember[i]= new Button(grp,SWT.CHECK);
	    btMember[i].setLayoutData(grpGd);
    }
	grpGd = new GridData();
	grpGd.grabExcessHorizontalSpace = true;
	grpGd.horizontalAlignment = SWT.FILL;
	grpGd.horizontalSpan=8;
	l= new Label(grp,SWT.SEPARATOR | SWT.HORIZONTAL);
	l.setLayoutData(grpGd);
	grpGd = new GridData();
	grpGd.grabExcessHorizontalSpace = true;
	grpGd.horizontalAlignment = SWT.FILL;
	grpGd.horizontalSpan=8;
	Button btAdd= new Button(grp,SWT.PUSH);
	btAdd.setText("Add");
	btAdd.setLayoutData(grpGd);
	btAdd.addSelectionListener(new SelectionAdapter(){
		@Override
		public void widgetSelected(SelectionEvent e) {
			// The entered text must pass the application's IPv4 check before any lookup or SNMP
			// work.
			if(appLogic.isValidIPv4(txtStaticAddress.getText())){
				//Check if such address already exists in the multicast filtering table
				boolean test=true;
				// founded holds the first row whose address equals the entered text, so the add
				// reuses and overwrites that row instead of creating a second one.
				int founded=-1;
				for(int i=1;i<1000;i++){
					if(device.getDeviceHashMapDataSNMP().containsKey("macMgtMulticastFilterAddr."+i)){
						if(device.getDeviceHashMapDataSNMP().get("macMgtMulticastFilterAddr."+i).equals(txtStaticAddress.getText())){
							test=false;
							founded=i;
							break;
						}
					}
				}
				if(test || founded!=-1){
					final int[] firstFree = new int[1];
					firstFree[0]=1;
					if(founded==-1){
						// Picks the smallest N from 1 up with no Addr key. Example: rows 1, 2 and
						// 4 exist, so N becomes 3.
						while(device.getDeviceHashMapDataSNMP().containsKey("macMgtMulticastFilterAddr."+firstFree[0])){
							firstFree[0]=firstFree[0]+1;
						}
					}else{
						firstFree[0]=founded;
					}
					final HashMap<String,String> data1= new HashMap<String,String>();
					// The row is written in three sets: status .5 to "i2", then the data columns
					// .2 address, .3 VLAN and .4 member mask, then status .5 to "i1". Each set is
					// sent only if the one before it succeeded.
					data1.put(".1.3.6.1.4.1.3181.16.1.4.2.5.1.5."+firstFree[0], "i2");
					final HashMap<String,String> data2= new HashMap<String,String>();
					data2.put(".1.3.6.1.4.1.3181.16.1.4.2.5.1.2."+firstFree[0], "a"+txtStaticAddress.getText());
					data2.put(".1.3.6.1.4.1.3181.16.1.4.2.5.1.3."+firstFree[0], "i"+txtVlanId.getText());
					
					// One 8-character bit string per mask octet, index 0 being the most
					// significant bit.
					char octet1[] ={'0','0','0','0','0','0','0','0'};
					char octet2[] ={'0','0','0','0','0','0','0','0'};
					char octet3[] ={'0','0','0','0','0','0','0','0'};
					char octet4[] ={'0','0','0','0','0','0','0','0'};
					char octet5[] ={'0','0','0','0','0','0','0','0'};
					for(int i=0;i<btMember.length;i++){
						char octet[] = null;
						if(((i/8)+1)==1){
							octet=octet1;
						}
						if(((i/8)+1)==2){
							octet=octet2;
						}
						if(((i/8)+1)==3){
							octet=octet3;
						}
						if(((i/8)+1)==4){
							octet=octet4;
						}
						if(((i/8)+1)==5){
							octet=octet5;
						}
						// k is 7 - i%8, so port x-1 sets the last character, the least significant
						// bit. Example: checking 1-1 and 1-3 gives octet1 "00000101", hex "5",
						// padded to "05", and a mask of "h05:00:00:00:00". Octet5 stays zero
						// because the 26 boxes reach only octet4.
						int k=8-((i%8)+1);
						if(btMember[i].getSelection()){
							octet[k]='1';
						}
					}
					try{
						String x1=Integer.toHexString(Integer.parseInt(String.copyValueOf(octet1), 2));
						String x2=Integer.toHexString(Integer.parseInt(String.copyValueOf(octet2), 2));
						String x3=Integer.toHexString(Integer.parseInt(String.copyValueOf(octet3), 2));
						String x4=Integer.toHexString(Integer.parseInt(String.copyValueOf(octet4), 2));
						String x5=Integer.toHexString(Integer.parseInt(String.copyValueOf(octet5), 2));
						// toHexString gives no leading zero, so one-digit values are padded to
						// keep two digits per octet.
						x1=(x1.length()==1?"0"+x1:x1);
						x2=(x2.length()==1?"0"+x2:x2);
						x3=(x3.length()==1?"0"+x3:x3);
						x4=(x4.length()==1?"0"+x4:x4);
						x5=(x5.length()==1?"0"+x5:x5);
						data2.put(".1.3.6.1.4.1.3181.16.1.4.2.5.1.4."+firstFree[0], "h"+x1+":"+x2+":"+x3+":"+x4+":"+x5);
					}catch(Exception ex){
						// If parsing fails, an all-zero mask is sent instead, so the add still
						// goes ahead with no member ports.
						data2.put(".1.3.6.1.4.1.3181.16.1.4.2.5.1.4."+firstFree[0],"h"+"00:00:00:00:00");
					}
					
					final HashMap<String,String> data3= new HashMap<String,String>();
					data3.put(".1.3.6.1.4.1.3181.16.1.4.2.5.1.5."+firstFree[0], "i1");
					
					new Thread(new Runnable() {
						@Override
						public void run() {
							if(!GuiDisplay.getDisplayInstance().isDisposed()){
								GuiDisplay.getDisplayInstance().syncExec(new Runnable(){
									@Override
									public void run() {
										EventManager.getEventManager().userDeviceEvent(EventManager.getCurrentUserName(), device, EventsConfig.TYPE_DEVICE_CONFIG_SEND, appLogic.bundle.getString("msg.txt36") + " [Add Static MAC Address]", false);
									}
								});
							}
							DeviceGetSetDataSNMP sender = new DeviceGetSetDataSNMP(device);
							boolean test=sender.setSELVEVIODeviceData(data1, 1);
							if(test){
								test=sender.setSELVEVIODeviceData(data2, 1);
							}
							if(test){
								test=sender.setSELVEVIODeviceData(data3, 1);
							}
							if(test){
								// substring(1) removes the leading letter of each sent value, so
								// the cache holds the bare address, VLAN and colon-separated mask,
								// the same form the list decoder reads.
								device.getDeviceHashMapDataSNMP().put("macMgtMulticastFilterAddr."+firstFree[0],data2.get(".1.3.6.1.4.1.3181.16.1.4.2.5.1.2."+firstFree[0]).substring(1));
								device.getDeviceHashMapDataSNMP().put("macMgtMulticastFilterVid."+firstFree[0],data2.get(".1.3.6.1.4.1.3181.16.1.4.2.5.1.3."+firstFree[0]).substring(1));
								device.getDeviceHashMapDataSNMP().put("macMgtMulticastFilterMembers."+firstFree[0],data2.get(".1.3.6.1.4.1.3181.16.1.4.2.5.1.4."+firstFree[0]).substring(1));
							}else if(!device.getDeviceHashMapDataSNMP().containsKey("macMgtMulticastFilterAddr."+firstFree[0])){
								data3.clear();
								data3.put(".1.3.6.1.4.1.3181.16.1.4.2.5.1.5."+firstFree[0], "i4");
								sender.setSELVEVIODeviceData(data3, 1);
							}
							final boolean testFin=test;
							if(!GuiDisplay.getDisplayInstance().isDisposed()){
								GuiDisplay.getDisplayInstance().syncExec(new Runnable(){
									@Override
									public void run() {
										if(testFin){
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ACCEPTED, appLogic.bundle.getString("msg.txt37") + " " +  appLogic.bundle.getString("msg.txt40") + " [Add Static MAC Address]", false);
											// On success the whole list is rebuilt from the cache
											// with the same decoding as the first build, so an
											// overwritten row shows its new VLAN and ports.
											if(listStatic!=null && !listStatic.isDisposed()){
												listStatic.removeAll();
											    for(int i=1;i<1000;i++){
													if(device.getDeviceHashMapDataSNMP().containsKey("macMgtMulticastFilterAddr."+i)
													&& device.getDeviceHashMapDataSNMP().containsKey("macMgtMulticastFilterVid."+i)
													&& device.getDeviceHashMapDataSNMP().containsKey("macMgtMulticastFilterMembers."+i)){
														
														String members[]=device.getDeviceHashMapDataSNMP().get("macMgtMulticastFilterMembers."+i).split(":");
														String pMembers="";
														if(members.length==5){
															try{
														      	for(int k=0;k<5;k++){
														      		String data=Integer.toBinaryString(Integer.parseInt(members[k], 16));
														      		int startPort=1;
														      		if(k==0){
														      			startPort=1;
														      		}else if(k==1){
														      			startPort=9;
														      		}else if(k==2){
														      			startPort=17;
														      		}else if(k==3){
														      			startPort=25;
														      		}else if(k==4){
														      			startPort=33;
														      		}
														      		for(int j=startPort;j<(startPort+data.length());j++){
															      		if(data.charAt((data.length()-1-(j-startPort)))=='1'){
															      			String port= ((j-1)/8 +1)+"-"+((j-1)%8 +1);
															      			pMembers+=port+",";
															      		}
															      	}
														      	}
															}catch(NumberFormatException ex){
																
															}
														}
														
														listStatic.add(device.getDeviceHashMapDataSNMP().get("macMgtMulticastFilterAddr."+i) 
																+ " -> VID= "
																+device.getDeviceHashMapDataSNMP().get("macMgtMulticastFilterVid."+i)
																+ " -> PMemb.= "
																+pMembers
														        );
													}
												}
											}
										}else{
											EventManager.getEventManager().deviceEvent(device, EventsConfig.TYPE_DEVICE_CONFIG_ERROR, appLogic.bundle.getString("msg.txt37") + " " +  appLogic.bundle.getString("msg.txt41") + " [Add Static MAC Address]", false);
										}
										// The form is cleared after both success and failure.
										txtStaticAddress.setText("");
										txtVlanId.setText("");
										for(Button button:btMember){
											button.setSelection(false);
										}
									}
								});
							}
						}
					}).start();
				}else{
					// Shown only when the Add handler takes neither the new-row path nor the
					// overwrite path.
					MessageBox mb = new MessageBox(txtStaticAddress.getShell(), SWT.ICON_ERROR);
					mb.setMessage("Such MAC address already exist at the MAC Filtering table");
					mb.setText("Error");
					mb.open();
				}
			}else{
				// Shown when the entered text fails the IPv4 check; no SNMP set is sent.
				MessageBox mb = new MessageBox(txtStaticAddress.getShell(), SWT.ICON_ERROR);
				mb.setMessage("Wrong MAC address format (xx-xx-xx-xx-xx-xx)");
				mb.setText("Error");
				mb.open();
			}
		}
	});
    grp.setLayout(grpGl);

	// New GridData spanning both shell columns, so the close group sits under the two groups above
	// it.
	shGd = new GridData();
	shGd.horizontalSpan = 2;
    shGd.grabExcessHorizontalSpace = true;
    shGd.horizontalAlignment = SWT.FILL;
    grp= new Group(sh,SWT.NONE);
    grp.setLayoutData(shGd);
    grpGl= new GridLayout();
    grpGl.numColumns = 1;
    grpGl.makeColumnsEqualWidth = true;
    grpGl.marginHeight = 5;
    grpGl.marginWidth=5;
    grp.setLayout(grpGl);	    
	grpGd = new GridData();
	grpGd.grabExcessHorizontalSpace = true;
    grpGd.horizontalAlignment = SWT.FILL;
    Button btClose= new Button(grp,SWT.PUSH);
    btClose.setText(appLogic.bundle.getString("global.buttonClose"));
    btClose.setLayoutData(grpGd);
    btClose.addSelectionListener(new SelectionAdapter(){
		@Override
		public void widgetSelected(SelectionEvent e) {
			// Closing disposes the shell, which ends the event loop at 448.
			sh.close();
		}
	});
    
    // The layout is set after all children exist, and pack sizes the shell to the widgets'
    // preferred sizes.
    sh.setLayout(shGl);
    sh.pack();
    sh.open();
    // Nested event loop: it dispatches UI events, including the syncExec calls from the worker
    // threads, until the dialog is disposed.
    while (!sh.isDisposed()) {
		if (!GuiDisplay.getDisplayInstance().readAndDispatch())
			GuiDisplay.getDisplayInstance().sleep();
    }
}
}
