package com.selvevio.gui;
import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.AclView;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.network.SnmpTrapReceiver;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Builds the add-device dialog. Each dialog's widgets are local to the call, so the only shared
 * state is the ApplicationLogic singleton held in al.
 */
public class GuiActions {

	private ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
	
	/**
	 * Dialog displayed to user, containing fields and buttons required to add 
	 * new device to list
	 * 
	 * @param parentShell parent of the dialog
	 */
	public void displayAddNewDeviceWindow(final Shell parentShell){
		String message="";
		// In client mode, adding needs device-list edit rights and an unlocked list. In standalone
		// mode there is no such gate.
		boolean doIt = al.nmpClientMode ? (ClientLoginManager.getInstance()).getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
		// If doIt is false while edit rights are present, the list must be locked, so the lock
		// message is chosen. Otherwise the missing-rights message is chosen.
		if (!doIt) message = (ClientLoginManager.getInstance()).getDeviceListEditRights() ? al.bundle.getString("info.txt1149") : al.bundle.getString("info.txt1148");
		// The per-node access check exists only in client mode, and only runs once the rights and
		// lock check has passed.
		if (doIt && al.nmpClientMode){			
			//------------------------------------------------------------------------------------------------------------------
			DevicesLogicTree.TreeNode parentDeviceNode = null; 
			// First case: exactly one item is selected, it is not nested under a device item (no
			// "parentDeviceNode" data), and its node is a group rather than a device. The new
			// device would go under that group.
			if (DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelectionCount()==1 &&
					DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("parentDeviceNode")==null &&
					DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node") != null &&
					!((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).isDevice()){
				parentDeviceNode = (DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node");
			}else if (DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelectionCount()==1 &&
					DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("parentDeviceNode")==null &&
					DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node") != null &&
					((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).isDevice() &&
					((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).getParentTreeNode()!=null &&
					((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).getParentTreeNode().getNodeTreeItem()!=null){
				parentDeviceNode = ((DevicesLogicTree.TreeNode)DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0].getData("node")).getParentTreeNode();
			}else if (DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList()!=null &&
					DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().size()>0 &&
					!((DevicesLogicTree.TreeNode)DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().get(0)).isDevice()){
				parentDeviceNode = (DevicesLogicTree.TreeNode)DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList().get(0);
			}
			// When no group node is found, no ACL check is made and doIt stays true.
			if (parentDeviceNode!=null){
				// Only read-write access on the group allows adding. Any other access mode refuses
				// with the fixed "[NO ACCESS]" text.
				doIt = parentDeviceNode.getAccessMode()==AclView.ACCESS_MODE_READ_WRITE;
				if (!doIt) message = "[NO ACCESS]";
			}
		}
		if (doIt){
			///--------------------------------------------------
			final Shell shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);
			shell.setText(al.bundle.getString("main.menu.add.addNew"));
			// The dialog's left edge is placed 300 px left of the parent's centre. For example, a
			// parent at x=100 that is 1000 wide gives x = 100 + 500 - 300 = 300.
			shell.setLocation(parentShell.getLocation().x+parentShell.getSize().x/2-300, parentShell.getLocation().y+20);
			shell.setImage(parentShell.getImage());
			//-----------
			GridLayout shellGl = new GridLayout();
			shellGl.numColumns=1;
			shellGl.makeColumnsEqualWidth=true;
			shellGl.marginHeight=5;
			shellGl.marginWidth=5;
			shellGl.horizontalSpacing=5;			
			shell.setLayout(shellGl);		

			GridData shellGd = new GridData();
			shellGd.grabExcessHorizontalSpace=true;
			shellGd.horizontalAlignment = SWT.FILL;
			shellGd.grabExcessVerticalSpace=true;
			shellGd.verticalAlignment = SWT.FILL;
			
			// The form is taller than many screens, so it sits in a scrolled composite while the
			// button row stays outside it.
			final ScrolledComposite sc = new ScrolledComposite(shell,SWT.H_SCROLL | SWT.V_SCROLL);
			sc.setLayoutData(shellGd);
			
			RowLayout rl = new RowLayout(SWT.VERTICAL);
			rl.fill=true;
			
			final Composite container = new Composite(sc,SWT.NONE);
			container.setLayout(rl);

			/**
			 * 
			 * GRUPA 1
			 * 
			 * 
			 */
			//Grupa 1 ----------------------------------------------------------
			Group grp = new Group(container, SWT.NONE);
			grp.setText(al.bundle.getString("ipReq.ip"));
			grp.setLayoutData(new RowData());
			GridLayout ipGl = new GridLayout(); 
			ipGl.marginHeight=5;
			ipGl.marginWidth=5;
			ipGl.makeColumnsEqualWidth=true;
			ipGl.numColumns=2;
			grp.setLayout(ipGl);
			
			//label
			GridData ipGd = new GridData();
			Label l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("ipReq.ip")+":");
			l.setLayoutData(ipGd);

			//textBox				
			ipGd = new GridData();
			ipGd.widthHint=150;
			final Text txtIp = new Text(grp,SWT.BORDER);
			// A sample address is preselected so that typing replaces it at once.
			txtIp.setText("1.1.1.1");						
			txtIp.setLayoutData(ipGd);
			txtIp.selectAll();
			
			/**
			 * 
			 * GRUPA 2
			 * 
			 * 
			 */
			//Grupa 2 ----------------------------------------------------------
			grp = new Group(container, SWT.NONE);
			grp.setText(al.bundle.getString("main.menu.allDev.auth"));
			grp.setLayoutData(new RowData());
			
			GridLayout autGl = new GridLayout();
			autGl.numColumns=2;
			autGl.makeColumnsEqualWidth=true;
			autGl.marginHeight=5;
			autGl.marginWidth=5;
			grp.setLayout(autGl);
			
			//USM Info Separator
			Label infoSeparator = new Label(grp, SWT.NONE);
			infoSeparator.setText("SNMPv3");
			infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			// Caption and separator rows span both columns. This keeps every later label/field
			// pair on its own row of the two-column grid.
			infoSeparator.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,2,1));
			infoSeparator = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			infoSeparator.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,2,1));
			
			//label
			GridData autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText("USM "+al.bundle.getString("info.txt788")); //user name
			l.setLayoutData(autGd);

			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtUsmUser = new Text(grp,SWT.BORDER);
			// Config values are cast to String and given to setText. SWT rejects a null text, so
			// each of these config keys must be present.
			txtUsmUser.setText((String)al.getApplicationConfigData().get("defSnmpUsmUser"));						
			txtUsmUser.setLayoutData(autGd);
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt927")); //auth algo
			l.setLayoutData(autGd);

			//Tekst Fields		
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Combo cbAuthAlg = new Combo(grp,SWT.BORDER);
			cbAuthAlg.add("NoAuth");
			cbAuthAlg.add("MD5");
			cbAuthAlg.add("SHA");
			// The configured algorithm name must match a list entry exactly. Otherwise the combo
			// falls back to index 0, "NoAuth".
			if(cbAuthAlg.indexOf((String)al.getApplicationConfigData().get("defSnmpAuthAlg"))!=-1) cbAuthAlg.select(cbAuthAlg.indexOf((String)al.getApplicationConfigData().get("defSnmpAuthAlg")));
			else cbAuthAlg.select(0);
			cbAuthAlg.setLayoutData(autGd);
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt928")); //Haslo uwierzytelniania
			l.setLayoutData(autGd);

			//Tekst Fields		
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtAuthPass = new Text(grp,SWT.BORDER);
			txtAuthPass.setEchoChar('*');
			txtAuthPass.addMouseListener(new MouseListener() {			
				@Override public void mouseUp(MouseEvent e) {}			
				@Override public void mouseDown(MouseEvent e) {}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					// Double-click toggles between masked and plain text. It is allowed only for
					// client rights below 2 or, in standalone mode, a logged-in admin. Echo char 0
					// shows plain text.
					boolean allow = al.nmpClientMode ? (ClientLoginManager.getInstance()).getRights()<2 : al.getAdminLoggedStatus();
					if (allow){
						if (((Text)e.widget).getEchoChar()=='*')((Text)e.widget).setEchoChar((char)0);
						else ((Text)e.widget).setEchoChar('*');
					}
				}
			});
			txtAuthPass.setText((String)al.getApplicationConfigData().get("defSnmpAuthPass"));						
			txtAuthPass.setLayoutData(autGd);
						
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt929")); //priv algo
			l.setLayoutData(autGd);

			//Tekst Fields		
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Combo cbPrivAlg = new Combo(grp,SWT.BORDER);
			cbPrivAlg.add("NoPriv");
			cbPrivAlg.add("DES");
			cbPrivAlg.add("AES");
			cbPrivAlg.add("AES192");
			cbPrivAlg.add("AES256");
			cbPrivAlg.add("3DES");
			if(cbPrivAlg.indexOf((String)al.getApplicationConfigData().get("defSnmpPrivAlg"))!=-1) cbPrivAlg.select(cbPrivAlg.indexOf((String)al.getApplicationConfigData().get("defSnmpPrivAlg")));
			else cbPrivAlg.select(0);
			cbPrivAlg.setLayoutData(autGd);
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt930")); //Haslo prywatne
			l.setLayoutData(autGd);

			//Tekst Fields		
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtPrivPass = new Text(grp,SWT.BORDER);
			txtPrivPass.setEchoChar('*');
			txtPrivPass.addMouseListener(new MouseListener() {			
				@Override public void mouseUp(MouseEvent e) {}			
				@Override public void mouseDown(MouseEvent e) {}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					boolean allow = al.nmpClientMode ? (ClientLoginManager.getInstance()).getRights()<2 : al.getAdminLoggedStatus();
					if (allow){
						if (((Text)e.widget).getEchoChar()=='*')((Text)e.widget).setEchoChar((char)0);
						else ((Text)e.widget).setEchoChar('*');
					}
				}
			});
			txtPrivPass.setText((String)al.getApplicationConfigData().get("defSnmpPrivPass"));						
			txtPrivPass.setLayoutData(autGd);
			
			// Listeners Enable/Disable Boxes
			cbAuthAlg.addSelectionListener(new SelectionAdapter(){				
				public void widgetSelected(SelectionEvent e) {					
					// Index 0 is NoAuth. Privacy cannot be used without authentication, so both
					// passwords are cleared and disabled and privacy is forced to NoPriv.
					if (cbAuthAlg.getSelectionIndex()==0){
						txtAuthPass.setText("");
						txtAuthPass.setEnabled(false);
						
						cbPrivAlg.select(0);
						cbPrivAlg.setEnabled(false);

						txtPrivPass.setText("");
						txtPrivPass.setEnabled(false);
					}else{
						// Enabling the privacy combo does not fire its listener. The privacy
						// password stays disabled until a privacy algorithm other than NoPriv is
						// picked.
						txtAuthPass.setEnabled(true);
						cbPrivAlg.setEnabled(true);
					}					
				}
			});
			cbPrivAlg.addSelectionListener(new SelectionAdapter(){				
				public void widgetSelected(SelectionEvent e) {					
					if (cbPrivAlg.getSelectionIndex()==0){
						txtPrivPass.setText("");
						txtPrivPass.setEnabled(false);						
					}else{
						txtPrivPass.setEnabled(true);
					}					
				}
			});
			
			// Fires both listeners once so the initial enabled state matches the config defaults.
			// This must come after the listeners are added and the password fields are filled,
			// because NoAuth/NoPriv clears them. Auth goes first because it can reset privacy to
			// index 0.
			cbAuthAlg.notifyListeners(SWT.Selection, null);
			cbPrivAlg.notifyListeners(SWT.Selection, null);
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("info.txt931")); //USM context
			l.setLayoutData(autGd);

			//Tekst Fields		
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			// Widgets are placed in the grid in creation order. Moving a label or field shifts
			// every later pair out of line.
			final Text txtContext = new Text(grp,SWT.BORDER);
			txtContext.setText((String)al.getApplicationConfigData().get("defSnmpContext"));						
			txtContext.setLayoutData(autGd);
			
			
			//SNMPv1/2 Info Separator
			infoSeparator = new Label(grp, SWT.NONE);
			infoSeparator.setText("SNMPv1 / SNMPv2c");
			infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			infoSeparator.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,2,1));
			infoSeparator = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			infoSeparator.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,2,1));
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("snmp.get")+":"); // "get"
			l.setLayoutData(autGd);
			//txtbox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtGetCom = new Text(grp,SWT.BORDER);
			txtGetCom.setText((String)al.getApplicationConfigData().get("defSnmpGet"));						
			txtGetCom.setLayoutData(autGd);
						
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("snmp.set")+":"); //set
			l.setLayoutData(autGd);							
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtSetCom = new Text(grp,SWT.BORDER);
			txtSetCom.setEchoChar('*');
			txtSetCom.addMouseListener(new MouseListener() {			
				@Override public void mouseUp(MouseEvent e) {}			
				@Override public void mouseDown(MouseEvent e) {}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					boolean allow = al.nmpClientMode ? (ClientLoginManager.getInstance()).getRights()<2 : al.getAdminLoggedStatus();
					if (allow){
						if (((Text)e.widget).getEchoChar()=='*')((Text)e.widget).setEchoChar((char)0);
						else ((Text)e.widget).setEchoChar('*');
					}
				}
			});
			txtSetCom.setText((String)al.getApplicationConfigData().get("defSnmpSet"));						
			txtSetCom.setLayoutData(autGd);
			
			//FTP Info Separator
			infoSeparator = new Label(grp, SWT.NONE);
			infoSeparator.setText("FTP (Access Management Module: MS416020-B)");
			infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			infoSeparator.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,2,1));
			infoSeparator = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			infoSeparator.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,2,1));
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText("FTP "+al.bundle.getString("ftp.login")+":");
			l.setLayoutData(autGd);

			//txtbox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtFtpLog = new Text(grp,SWT.BORDER);
			txtFtpLog.setText((String)al.getApplicationConfigData().get("defFtpLog"));						
			txtFtpLog.setLayoutData(autGd);
			
			//label
			autGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText("FTP "+al.bundle.getString("ftp.pass")+":");
			l.setLayoutData(autGd);
							
			//textBox
			autGd = new GridData();
			autGd.widthHint=150;
			final Text txtFtpPass = new Text(grp,SWT.BORDER);
			txtFtpPass.setEchoChar('*');
			txtFtpPass.addMouseListener(new MouseListener() {			
				@Override public void mouseUp(MouseEvent e) {}			
				@Override public void mouseDown(MouseEvent e) {}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					boolean allow = al.nmpClientMode ? (ClientLoginManager.getInstance()).getRights()<2 : al.getAdminLoggedStatus();
					if (allow){
						if (((Text)e.widget).getEchoChar()=='*')((Text)e.widget).setEchoChar((char)0);
						else ((Text)e.widget).setEchoChar('*');
					}
				}
			});
			txtFtpPass.setText((String)al.getApplicationConfigData().get("defFtpPass"));						
			txtFtpPass.setLayoutData(autGd);

			//UMAC G5 infoSeparator
			infoSeparator = new Label(grp, SWT.NONE);
			infoSeparator.setText(al.bundle.getString("deviceFamily.msG5Switches"));
			infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			infoSeparator.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,2,1));
			infoSeparator = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			infoSeparator.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,2,1));
			
			//label
			GridData umacGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("communicationParameters.securedSessionUserName"));
			l.setLayoutData(umacGd);

			//textBox
			umacGd = new GridData();
			umacGd.widthHint=150;
			
			final Text txtUmacUser = new Text(grp,SWT.BORDER);
			txtUmacUser.setText("local");
			// The G5 user name is fixed to "local" and cannot be edited. It is still read into the
			// device on Add.
			txtUmacUser.setEnabled(false);
			txtUmacUser.setLayoutData(umacGd);
			
			//label
			umacGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("communicationParameters.securedSessionUserPass"));
			l.setLayoutData(umacGd);
			
			//textBox
			umacGd = new GridData();
			umacGd.widthHint=150;
			
			final Text txtUmacPass = new Text(grp,SWT.BORDER);
			txtUmacPass.setEchoChar('*');
			txtUmacPass.addMouseListener(new MouseListener() {			
				@Override public void mouseUp(MouseEvent e) {}			
				@Override public void mouseDown(MouseEvent e) {}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					boolean allow = al.nmpClientMode ? (ClientLoginManager.getInstance()).getRights()<2 : al.getAdminLoggedStatus();
					if (allow){
						if (((Text)e.widget).getEchoChar()=='*')((Text)e.widget).setEchoChar((char)0);
						else ((Text)e.widget).setEchoChar('*');
					}
				}
			});
			txtUmacPass.setText((String)al.getApplicationConfigData().get("ssPass"));
			txtUmacPass.setLayoutData(umacGd);
			
			//UMAC G6 infoSeparator
			infoSeparator = new Label(grp, SWT.NONE);
			infoSeparator.setText(al.bundle.getString("deviceFamily.msG6Switches"));
			infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
			infoSeparator.setLayoutData(new GridData(SWT.BEGINNING,GridData.CENTER,false,false,2,1));
			infoSeparator = new Label(grp, SWT.SEPARATOR | SWT.HORIZONTAL);
			infoSeparator.setLayoutData(new GridData(SWT.FILL,GridData.CENTER,true,false,2,1));

			//label
			umacGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("communicationParameters.securedSessionUserName"));
			l.setLayoutData(umacGd);
			
			//textBox
			umacGd = new GridData();
			umacGd.widthHint=150;
			
			final Text txtUmacUserG6 = new Text(grp,SWT.BORDER);
			txtUmacUserG6.setText((String)al.getApplicationConfigData().get("ssUnameG6"));
			txtUmacUserG6.setLayoutData(umacGd);
			
			//label
			umacGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("communicationParameters.securedSessionUserPass"));
			l.setLayoutData(umacGd);
			
			//textBox
			umacGd = new GridData();
			umacGd.widthHint=150;
			
			final Text txtUmacPassG6 = new Text(grp,SWT.BORDER);
			txtUmacPassG6.setEchoChar('*');
			txtUmacPassG6.addMouseListener(new MouseListener() {			
				@Override public void mouseUp(MouseEvent e) {}			
				@Override public void mouseDown(MouseEvent e) {}
				
				@Override
				public void mouseDoubleClick(MouseEvent e) {
					boolean allow = al.nmpClientMode ? (ClientLoginManager.getInstance()).getRights()<2 : al.getAdminLoggedStatus();
					if (allow){
						if (((Text)e.widget).getEchoChar()=='*')((Text)e.widget).setEchoChar((char)0);
						else ((Text)e.widget).setEchoChar('*');
					}
				}
			});
			txtUmacPassG6.setText((String)al.getApplicationConfigData().get("ssPassG6"));
			txtUmacPassG6.setLayoutData(umacGd);
			
			 
			//Grupa 3---------------------------------------------------------------
			grp = new Group(container, SWT.NONE);
			grp.setText(al.bundle.getString("main.menu.allDev.comm"));
			grp.setLayoutData(new RowData());

			GridLayout netGl = new GridLayout();
			netGl.numColumns=2;
			netGl.makeColumnsEqualWidth=false;
			netGl.marginHeight=5;
			netGl.marginWidth=5;
			grp.setLayout(netGl);

			//timeout
			GridData netGd = new GridData();
			
			Label timeout = new Label(grp, SWT.NONE);
			timeout.setText(al.bundle.getString("config.txt7")+" [sec]:");
			timeout.setLayoutData(netGd);

			netGd = new GridData();
			
			// Read-only, so only the listed values 1 to 6 can be chosen.
			final Combo comboTimeOut = new Combo(grp,SWT.BORDER | SWT.READ_ONLY);
			comboTimeOut.add("1");
			comboTimeOut.add("2");
			comboTimeOut.add("3");
			comboTimeOut.add("4");
			comboTimeOut.add("5");
			comboTimeOut.add("6");
			// A configured value n selects index n-1, so "3" selects "3". A non-numeric value
			// throws here. An index outside 0 to 5 is ignored by Combo.select, which leaves
			// nothing selected.
			comboTimeOut.select(Integer.parseInt((String)al.getApplicationConfigData().get("defSnmpTO"))-1);			
			comboTimeOut.setLayoutData(netGd);
			
			//retries
			netGd = new GridData();
			Label ret = new Label(grp, SWT.NONE);
			ret.setText(al.bundle.getString("config.txt8")+":");
			ret.setLayoutData(netGd);
			
			//txtbox
			netGd = new GridData();
			
			final Combo comboRet = new Combo(grp,SWT.BORDER | SWT.READ_ONLY);
			comboRet.add("1");
			comboRet.add("2");
			comboRet.add("3");
			comboRet.add("4");
			comboRet.add("5");
			comboRet.add("6");
			comboRet.select(Integer.parseInt((String)al.getApplicationConfigData().get("defSnmpRet"))-1);						
			comboRet.setLayoutData(netGd);
						
			netGd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setText(al.bundle.getString("config.txt9")+":");		
			l.setLayoutData(netGd);
			//txtbox
			netGd = new GridData();
			
			final Button btEnAuto = new Button(grp, SWT.CHECK);
			btEnAuto.setText(al.bundle.getString("global.enable"));
			btEnAuto.setLayoutData(netGd);
			
			// Auto polling is enabled only when the config holds exactly "1".
			if (((String)al.getApplicationConfigData().get("poolAuto")).equals("1"))btEnAuto.setSelection(true);
			
			netGd = new GridData();
			
			Label inter = new Label(grp, SWT.NONE);
			inter.setText(al.bundle.getString("addNew.txt2")+" [min]:");		
			inter.setLayoutData(netGd);
		
			netGd = new GridData();
			
			// Parallel arrays: valuesTxt[i] is shown for valuesMin[i] minutes. For example, index
			// 7 is "1 h", which is 60. Both must keep the same length and order.
			String [] valuesTxt = {"1 min", "5 min", "10 min", "15 min", "20 min", "30 min", "45 min", "1 h", "2 h", "3 h", "4 h", "5 h", "6 h", "12 h", "24 h"};
			final int [] valuesMin = {1, 5, 10, 15, 20, 30, 45, 60, 120, 180, 240, 300, 360, 720, 1440};
			
			final Combo comboAuto = new Combo(grp,SWT.BORDER | SWT.READ_ONLY);
			for (int i=0;i<valuesTxt.length;i++)comboAuto.add(valuesTxt[i]);
			// Index 2 (10 min) is the default. It remains selected when poolAutoInt is missing,
			// non-numeric or not one of the listed minute values, since any exception is
			// swallowed.
			comboAuto.select(2);
			try{
				int currentValue = Integer.parseInt((String)al.getApplicationConfigData().get("poolAutoInt"));
				boolean test = ArrayUtils.contains(valuesMin, currentValue);
				if (test){
					int index = ArrayUtils.indexOf(valuesMin, currentValue);
					if (index!=-1)comboAuto.select(index);
				}				
			}catch (Exception e){/*pass*/}
						
			// The interval combo is only editable while auto polling is checked.
			if (!btEnAuto.getSelection())comboAuto.setEnabled(false);
			if (!btEnAuto.getSelection())comboAuto.setEnabled(false);					
			
			btEnAuto.addSelectionListener(new SelectionAdapter(){				
				public void widgetSelected(SelectionEvent e) {					
					if (btEnAuto.getSelection()){						
						comboAuto.setEnabled(true);
					}else{
						comboAuto.setEnabled(false);
					}					
				}
			});
			
			// The container is packed to its preferred size before it becomes the scrolled
			// content. The scrollbars are based on that size.
			container.pack();
			sc.setContent(container);
			
			//butt group .....................
			shellGd = new GridData();
			shellGd.grabExcessHorizontalSpace=true;
			shellGd.horizontalAlignment = SWT.FILL;		
			// The button group is a direct child of the shell, so Add and Close stay visible while
			// the form scrolls.
			grp = new Group(shell, SWT.NONE);
			grp.setLayoutData(shellGd);
			GridLayout acGl = new GridLayout();
			acGl.numColumns=2;
			acGl.makeColumnsEqualWidth=true;
			acGl.marginHeight=5;
			acGl.marginBottom=5;
			grp.setLayout(acGl);

			GridData acGd = new GridData();
			acGd.grabExcessHorizontalSpace=true;
			acGd.horizontalAlignment = SWT.FILL;
			Button btAdd = new Button(grp,SWT.PUSH);
			btAdd.setText(al.bundle.getString("addNew.button"));
			btAdd.setLayoutData(acGd);				
			btAdd.addSelectionListener(new SelectionAdapter(){				
				public void widgetSelected(SelectionEvent e) {
					// Rights and lock are checked again at click time because they can change
					// while the dialog is open. If the check fails, the dialog closes without
					// adding anything.
					boolean doIt = al.nmpClientMode ? (ClientLoginManager.getInstance()).getDeviceListEditRights() && !DevicesList.getDevicesListInstance().isDeviceListLocked() : true;
					if (!doIt){
						String message = (ClientLoginManager.getInstance()).getDeviceListEditRights() ? al.bundle.getString("info.txt1149") : al.bundle.getString("info.txt1148");
						MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
						shell.close();
						return;
					}
					int maxDevices = Nmpv2LicenseManager.getLicenseManager().getMaxPossibleNumberOfManagedDevices();
					// Checks run in this order: address format (IPv4 or IPv6), licence limit,
					// duplicate address, password length. Only the first failure is reported.
					// Every path, including an error, ends with the dialog closed at the bottom of
					// this handler.
					if (!al.isValidIPv4(txtIp.getText()) && !al.isValidIPv6(txtIp.getText())){
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error1"));
						mb.setMessage(al.bundle.getString("global.error2"));
						mb.open();
					}else if ((DevicesList.getDevicesListInstance().getDevicesListSize())>=maxDevices){
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt731")+" = "+(maxDevices));
						mb.open();
					}else if (DevicesList.getDevicesListInstance().containsDevice(txtIp.getText())){
						MessageBox mb = new MessageBox(shell, SWT.YES | SWT.NO | SWT.ICON_WARNING);
						mb.setText(al.bundle.getString("global.error4"));
						mb.setMessage(al.bundle.getString("addNew.error1")+"\n"+al.bundle.getString("addNewDevice.addDeviceCopy"));
						int answer = mb.open();
						if (answer==SWT.YES){
							DevicesGuiTree.getDevicesTreeInstance().createDeviceCopy(txtIp.getText());
						}						
					}else if ((txtAuthPass.isEnabled() && txtAuthPass.getText().length()<8) || txtPrivPass.isEnabled() && txtPrivPass.getText().length()<8 ){
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt932"));
						mb.open();											
					}else{
						// Retries are the selected index plus 1 (index 0 gives 1). The interval
						// passed here is a placeholder of 10 minutes, which the selection replaces
						// below.
						DeviceObject device = new DeviceObject(
								txtIp.getText(), 
								txtGetCom.getText(), txtSetCom.getText(), 
								comboRet.getSelectionIndex()+1, comboTimeOut.getSelectionIndex()+2, 
								txtFtpLog.getText(), txtFtpPass.getText(), "", "", 
								btEnAuto.getSelection(), valuesMin[2]);
						device.setSnmpUsmUser(txtUsmUser.getText());
						device.setSnmpAuthAlgorithm(cbAuthAlg.getText());
						device.setSnmpAuthPass(txtAuthPass.getText());
						device.setSnmpPrivAlgorithm(cbPrivAlg.getText());
						device.setSnmpPrivPass(txtPrivPass.getText());
						device.setSnmpContext(txtContext.getText());
						device.setSecuredSessionUserName(txtUmacUser.getText());
						device.setSecuredSessionUserPassword(txtUmacPass.getText());
						device.setSecuredSessionUserNameG6(txtUmacUserG6.getText());
						device.setSecuredSessionUserPasswordG6(txtUmacPassG6.getText());
						// The USM credentials are registered, keyed by the device address, only
						// when getTrapReceiverInstance(false) returns an instance.
						if (SnmpTrapReceiver.getTrapReceiverInstance(false)!=null){
							SnmpTrapReceiver.getTrapReceiverInstance(false).addUSMUser(device.getDeviceAddress(), device.getSnmpUsmUser(), device.getSnmpAuthPass(), device.getSnmpAuthAlgorithm(), device.getSnmpPrivPass(), device.getSnmpPrivAlgorithm());
						}
						try{
					    	// getSelectionIndex returns -1 when nothing is selected, which would
					    	// index out of range. The catch then uses 10 minutes.
					    	device.setAutoRefreshInterval(valuesMin[comboAuto.getSelectionIndex()]);
						}catch (Exception ex){	
					    	device.setAutoRefreshInterval(valuesMin[2]);						    	
					    }
						DevicesGuiTree.getDevicesTreeInstance().addTreeDevice(device);
					} 
					shell.close();
				}
			});
			
			acGd = new GridData();
			acGd.grabExcessHorizontalSpace=true;
			acGd.horizontalAlignment = SWT.FILL;
			Button btClose = new Button(grp,SWT.PUSH);
			btClose.setText(al.bundle.getString("global.buttonClose"));
			btClose.setLayoutData(acGd);			
			btClose.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					shell.close();
				}
			});
			
			//------------------
			shell.setDefaultButton(btAdd);
			//------------------
			Point windowSize = calculateWindowSize(shell);
		    if (windowSize==null){
		    	shell.pack();
		    }else{
		    	shell.setSize(windowSize);
		    }
		    shell.setMinimumSize(350, 300);		    
			shell.open();
			// A local event loop makes this method block until the dialog is disposed, through
			// Add, Close or the window frame.
			while (!shell.isDisposed()) {
				if (!shell.getDisplay().readAndDispatch()){
					shell.getDisplay().sleep();
				}
			}	
		}else		
		MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), message);
	}

}
