package com.selvevio.gui;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientLoginManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.network.SnmpTrapReceiver;
import com.selvevio.tools.services.logic.deviceSupport.DeviceService;
import java.util.ArrayList;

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
 * Builds and runs the dialogs behind GUI menu actions, using the shared ApplicationLogic instance
 * for texts and login state.
 */
public class GuiActions{

	//	application logic (model)
	private ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();


	/**
	 * It handles communication parameters change, both local and in network.
	 * USM user will be added to SNMP receiver.
	 * @param parentShell
	 * @param treeNode
	 */
	public void displayDeviceCommunicationParametersWindow(final Shell parentShell, DevicesLogicTree.TreeNode treeNode){
		final Shell shell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.APPLICATION_MODAL);

		// Only a device node gives a single device to edit. A group node or a null node switches
		// the dialog to multi-device mode, where empty fields mean "leave unchanged".
		DeviceObject device = (treeNode != null && treeNode.isDevice()) ? treeNode.getDeviceObject() : null;
		if(device != null){
			shell.setText(al.bundle.getString("main.menu.allDev.comm") + " - " +
					device.getDeviceAddress());
		}
		else{
			if(treeNode == null){
				shell.setText(al.bundle.getString("main.menu.allDev.comm") + " - " +
						"all devices");	    	
			}
			else{
				shell.setText(al.bundle.getString("main.menu.allDev.comm") + " - " +
						treeNode.getTreeNodeName());
			}
		}

		// Places the dialog 300 px left of the parent's horizontal center and 20 px below its top.
		// Example: a parent at x=100 that is 1000 px wide puts the dialog at x=100+500-300=300.
		shell.setLocation(parentShell.getLocation().x + parentShell.getSize().x/2 - 300, parentShell.getLocation().y + 20);

		//	set the header image
		shell.setImage(parentShell.getImage());

		//	set one column layout
		GridLayout shellGl	= new GridLayout();
		shellGl.numColumns	= 1;
		shellGl.makeColumnsEqualWidth	= true;
		shellGl.marginHeight = 5;
		shellGl.marginWidth = 5;
		shellGl.horizontalSpacing = 5;
		shell.setLayout(shellGl);

		GridLayout snmpGl = new GridLayout();
		snmpGl.numColumns	= 1;
		snmpGl.makeColumnsEqualWidth	= false;
		snmpGl.marginHeight = 5;
		snmpGl.marginWidth = 5;
		Label l;

		//	set grid data
		GridData shellGd = new GridData();
		shellGd.grabExcessHorizontalSpace = true;
		shellGd.horizontalAlignment	= SWT.FILL;
		shellGd.grabExcessVerticalSpace = true;
		shellGd.verticalAlignment = SWT.FILL;

		//	create scrolled composite
		ScrolledComposite sc = new ScrolledComposite(shell, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(shellGd);

		RowLayout rl	= new RowLayout(SWT.VERTICAL);
		rl.fill		= true;

		Composite container = new Composite(sc, SWT.NONE);
		container.setLayout(rl);

		//	set layout		
		shellGd.horizontalAlignment	= SWT.FILL;

		Group group = new Group(container, SWT.NONE);
		group.setText(al.bundle.getString("main.menu.allDev.auth"));
		group.setLayoutData(new RowData());
		snmpGl	= new GridLayout();
		snmpGl.numColumns	= 2;
		snmpGl.makeColumnsEqualWidth	= true;
		snmpGl.marginHeight = 5;
		snmpGl.marginWidth = 5;
		snmpGl.horizontalSpacing = 10;
		group.setLayout(snmpGl);

		//	snmpv3 
		Label infoSeparator = new Label(group, SWT.NONE);
		infoSeparator.setText("SNMPv3");
		infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		// The header spans both grid columns so it sits above the label and field pair.
		infoSeparator.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));

		Label leftSeparator = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		leftSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		GridData snmpGd	= new GridData();

		//	USM user
		l = new Label(group, SWT.NONE);
		l.setText("USM " + al.bundle.getString("info.txt788"));
		l.setLayoutData(snmpGd);

		snmpGd	= new GridData();
		snmpGd.widthHint	= 150;
		//	usm user
		final Text txtUsmUser = new	Text(group, SWT.BORDER);
		if(device != null){
			txtUsmUser.setText(device.getSnmpUsmUser());
		}
		txtUsmUser.setLayoutData(snmpGd);

		//	Authentication Algorithm
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("info.txt927"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;
		final Combo cbAuthAlg = new Combo(group, SWT.BORDER	| SWT.READ_ONLY);
		cbAuthAlg.add("NoAuth");
		cbAuthAlg.add("MD5");
		cbAuthAlg.add("SHA");
		if(device != null){
			// An algorithm name the combo does not list falls back to index 0 (NoAuth). The
			// initial listener run then disables both password fields.
			if(cbAuthAlg.indexOf(device.getSnmpAuthAlgorithm()) != -1){
				cbAuthAlg.select(cbAuthAlg.indexOf(device.getSnmpAuthAlgorithm()));
			}
			else{
				cbAuthAlg.select(0);
			}
		}
		else{
			//	no device: empty entry leaves the value unchanged
			cbAuthAlg.add("");
			// Index 3 is the empty entry added just above. It exists only in multi-device mode,
			// and the auth listener treats it as "keep each device's value".
			cbAuthAlg.select(3);
		}
		cbAuthAlg.setLayoutData(snmpGd);

		//	Authentication Password
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("info.txt928"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;
		final Text txtAuthPass = new Text(group, SWT.BORDER);
		txtAuthPass.setEchoChar('*');
		if(device != null){
			txtAuthPass.setText(device.getSnmpAuthPass());
		}
		else{
			// Starts disabled because the empty algorithm entry is selected. The listener enables
			// it once a real algorithm is chosen.
			txtAuthPass.setEnabled(false);
		}
		txtAuthPass.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				//	toggle the password visibility
				if(!((al.nmpClientMode) 
						? ClientLoginManager.getInstance().getRights() < 2 
								: al.getAdminLoggedStatus())){
					return;
				}
				// An echo char of '\0' shows the text in plain form, so a double-click switches
				// between masked and visible.
				if (((Text) e.widget).getEchoChar() == '*') {
					((Text) e.widget).setEchoChar('\0');

				} else
					((Text) e.widget).setEchoChar('*');
			}
		});
		txtAuthPass.setLayoutData(snmpGd);

		//	Privacy Algorithm
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("info.txt929"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;
		final Combo cbPrivAlg = new	Combo(group, SWT.BORDER	| SWT.READ_ONLY);
		cbPrivAlg.add("NoPriv");
		cbPrivAlg.add("DES");
		cbPrivAlg.add("AES");
		cbPrivAlg.add("AES192");
		cbPrivAlg.add("AES256");
		cbPrivAlg.add("3DES");
		if(device != null){
			if(cbPrivAlg.indexOf(device.getSnmpPrivAlgorithm()) != -1){
				cbPrivAlg.select(cbPrivAlg.indexOf(device.getSnmpPrivAlgorithm()));
			}
			else{
				cbPrivAlg.select(0);
			}
		}
		else{
			//	no device: empty entry leaves the value unchanged
			cbPrivAlg.add("");
			// Index 6 is the empty entry, present only in multi-device mode. The privacy listener
			// treats it as "keep each device's value".
			cbPrivAlg.select(6);
		}
		cbPrivAlg.setLayoutData(snmpGd);

		//	Privacy Password
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("info.txt930"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;
		final Text txtPrivPass = new Text(group, SWT.BORDER);
		txtPrivPass.setEchoChar('*');
		if(device != null){
			txtPrivPass.setText(device.getSnmpPrivPass());
		}
		else{
			txtPrivPass.setEnabled(false);
		}
		txtPrivPass.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				//	toggle the password visibility
				if(!((al.nmpClientMode) 
						? ClientLoginManager.getInstance().getRights() < 2 
								: al.getAdminLoggedStatus())){
					return;
				}
				if (((Text) e.widget).getEchoChar() == '*') {
					((Text) e.widget).setEchoChar('\0');

				} else
					((Text) e.widget).setEchoChar('*');
			}
		});
		txtPrivPass.setLayoutData(snmpGd);	

		//	Context name
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("info.txt931"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;		
		final Text txtContext = new	Text(group, SWT.BORDER);
		if(device != null){
			txtContext.setText(device.getSnmpContext());
		}
		txtContext.setLayoutData(snmpGd);	

		//	Separator to SNMPv1/v2c
		infoSeparator = new Label(group, SWT.NONE);
		infoSeparator.setText("SNMPv1 / SNMPv2c");
		infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		infoSeparator.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));

		leftSeparator = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		leftSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		//	snmpv1 / snmpv2c
		//	SNMP get
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("snmp.get"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;
		final Text txtGetCom = new	Text(group, SWT.BORDER);
		if(device != null){
			txtGetCom.setText(device.getSnmpGetCommunityString());
		}
		txtGetCom.setLayoutData(snmpGd);

		//	SNMP set
		snmpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("snmp.set"));
		l.setLayoutData(snmpGd);

		snmpGd = new GridData();
		snmpGd.widthHint = 150;
		final Text txtSetCom = new	Text(group, SWT.BORDER);
		txtSetCom.setEchoChar('*');
		if(device != null){
			txtSetCom.setText(device.getSnmpSetCommunityString());
		}
		txtSetCom.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				//	toggle the community string visibility
				if(!((al.nmpClientMode) 
						? ClientLoginManager.getInstance().getRights() < 2 
								: al.getAdminLoggedStatus())){
					return;
				}
				if (((Text) e.widget).getEchoChar() == '*') {
					((Text) e.widget).setEchoChar('\0');

				} else
					((Text) e.widget).setEchoChar('*');
			}
		});
		txtSetCom.setLayoutData(snmpGd);

		cbAuthAlg.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				// NoAuth clears and disables the auth password and forces privacy to NoPriv,
				// because SNMPv3 has no privacy without authentication.
				if(cbAuthAlg.getSelectionIndex() == 0){
					txtAuthPass.setText("");
					txtAuthPass.setEnabled(false);
					cbPrivAlg.select(0);
					cbPrivAlg.setEnabled(false);
					txtPrivPass.setText("");
					txtPrivPass.setEnabled(false);
				}	
				else{ if(cbAuthAlg.getSelectionIndex() == 3){
					txtAuthPass.setText("");
					txtAuthPass.setEnabled(false);
				}
				else{    			
					txtAuthPass.setEnabled(true);
					cbPrivAlg.setEnabled(true);
					// Re-enables the privacy combo, which NoAuth may have disabled, and reruns its
					// listener so the privacy password follows the current privacy choice.
					cbPrivAlg.notifyListeners(SWT.Selection, null);
				}
				}					
			}		
		});

		cbPrivAlg.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {

				if(cbPrivAlg.getSelectionIndex() == 0){
					txtPrivPass.setText("");
					txtPrivPass.setEnabled(false);
				}
				else{
					if(cbPrivAlg.getSelectionIndex() == 6){
						txtPrivPass.setText("");
						txtPrivPass.setEnabled(false);
					}
					else{
						txtPrivPass.setEnabled(true);
					}
				}					
			}
		});

		// Fires both listeners once so the enabled state matches the preselected values. Auth must
		// run first because NoAuth resets the privacy combo.
		cbAuthAlg.notifyListeners(SWT.Selection, null);
		cbPrivAlg.notifyListeners(SWT.Selection, null);

		//	Separator to access management module ms416020b
		infoSeparator = new Label(group, SWT.NONE);
		infoSeparator.setText("FTP (Access Management Module: Ms416020-B)");
		infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		infoSeparator.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));

		leftSeparator = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		leftSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		//	FTP
		GridData ftpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText("FTP " + al.bundle.getString("ftp.login") + ":");
		l.setLayoutData(ftpGd);

		ftpGd = new GridData();
		ftpGd.widthHint = 150;
		Text txtFtpLogin = new Text(group, SWT.BORDER);
		if(device != null){
			txtFtpLogin.setText(device.getFtpLogin());
		}
		txtFtpLogin.setLayoutData(ftpGd);

		ftpGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText("FTP " + al.bundle.getString("ftp.pass") + ":");
		l.setLayoutData(ftpGd);

		ftpGd = new GridData();
		ftpGd.widthHint = 150;
		Text txtFtpPass = new Text(group, SWT.BORDER);
		txtFtpPass.setEchoChar('*');
		if(device != null){
			txtFtpPass.setText(device.getFtpPass());
		}
		txtFtpPass.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				//	toggle the password visibility
				if(!((al.nmpClientMode) 
						? ClientLoginManager.getInstance().getRights() < 2 
								: al.getAdminLoggedStatus())){
					return;
				}
				if (((Text) e.widget).getEchoChar() == '*') {
					((Text) e.widget).setEchoChar('\0');

				} else
					((Text) e.widget).setEchoChar('*');
			}
		});
		txtFtpPass.setLayoutData(ftpGd);

		if(device != null){
			// FTP credentials are editable only for the listed device types and for type -1. Every
			// other type gets them disabled.
			if( (device.getDeviceType() != DeviceTypeAndStatus.SNMP_2) && 
					(device.getDeviceType() != DeviceTypeAndStatus.SNMP_3) && 
					(device.getDeviceType() != DeviceTypeAndStatus.SNMP_14) && 
					(device.getDeviceType() != DeviceTypeAndStatus.SNMP_28) &&
					(device.getDeviceType() != DeviceTypeAndStatus.CWDM_8) &&                                           
					(device.getDeviceType() != -1))
			{
				txtFtpLogin.setEnabled(false);
				txtFtpPass.setEnabled(false);
			}
		}

		//	Separator to G5 switches
		infoSeparator = new Label(group, SWT.NONE);
		infoSeparator.setText(al.bundle.getString("deviceFamily.msG5Switches"));
		infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		infoSeparator.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));

		leftSeparator = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		leftSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		//	UMAC G5 Login
		GridData umacGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("accessLevel.user"));
		l.setLayoutData(umacGd);

		umacGd = new GridData();
		umacGd.widthHint = 150;
		Text txtUmacUser = new Text(group, SWT.BORDER);
		// The G5 user is fixed to "local" and not editable. Because the field is never empty,
		// apply writes "local" to every device, including in multi-device mode.
		txtUmacUser.setText("local");
		txtUmacUser.setEnabled(false);
		txtUmacUser.setLayoutData(umacGd);

		//	UMAC G5 Password
		umacGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("login.password"));
		l.setLayoutData(umacGd);

		umacGd = new GridData();
		umacGd.widthHint = 150;
		Text txtUmacPass = new Text(group, SWT.BORDER);
		txtUmacPass.setEchoChar('*');
		if(device != null){
			// Falls back to "admin" when the device holds no G5 password. In multi-device mode the
			// field stays empty, so it is not applied.
			txtUmacPass.setText(device.getSecuredSessionUserPassword() != null ? device.getSecuredSessionUserPassword() : "admin");
		}
		txtUmacPass.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				//	toggle the password visibility
				if(!((al.nmpClientMode) 
						? ClientLoginManager.getInstance().getRights() < 2 
								: al.getAdminLoggedStatus())){
					return;
				}
				if (((Text) e.widget).getEchoChar() == '*') {
					((Text) e.widget).setEchoChar('\0');

				} else
					((Text) e.widget).setEchoChar('*');
			}
		});
		txtUmacPass.setLayoutData(umacGd);

		//	Separator to G6 switches
		infoSeparator = new Label(group, SWT.NONE);
		infoSeparator.setText(al.bundle.getString("deviceFamily.msG6Switches"));
		infoSeparator.setForeground(infoSeparator.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		infoSeparator.setLayoutData(new GridData(SWT.BEGINNING, GridData.CENTER, false, false, 2, 1));

		leftSeparator = new Label(group, SWT.SEPARATOR | SWT.HORIZONTAL);
		leftSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));

		//	UMAC G6 Login
		umacGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("accessLevel.user"));
		l.setLayoutData(umacGd);

		umacGd = new GridData();
		umacGd.widthHint = 150;
		Text txtUmacUserG6 = new Text(group, SWT.BORDER);
		if(device != null){
			txtUmacUserG6.setText(device.getSecuredSessionUserNameG6() != null ? device.getSecuredSessionUserNameG6() : "admin");
		}
		txtUmacUserG6.setLayoutData(umacGd);

		//	UMAC G6 Password
		umacGd = new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("login.password"));
		l.setLayoutData(umacGd);

		umacGd = new GridData();
		umacGd.widthHint = 150;
		Text txtUmacPassG6 = new Text(group, SWT.BORDER);
		if(device != null){
			txtUmacPassG6.setText(device.getSecuredSessionUserPasswordG6() != null ? device.getSecuredSessionUserPasswordG6() : "administrator");
		}
		txtUmacPassG6.setEchoChar('*');
		txtUmacPassG6.addMouseListener(new MouseListener() {

			@Override
			public void mouseUp(MouseEvent e) {
			}
			@Override
			public void mouseDown(MouseEvent e) {
			}

			@Override
			public void mouseDoubleClick(MouseEvent e) {
				//	toggle the password visibility
				if(!((al.nmpClientMode) 
						? ClientLoginManager.getInstance().getRights() < 2 
								: al.getAdminLoggedStatus())){
					return;
				}
				if (((Text) e.widget).getEchoChar() == '*') {
					((Text) e.widget).setEchoChar('\0');

				} else
					((Text) e.widget).setEchoChar('*');
			}
		});
		txtUmacPassG6.setLayoutData(umacGd);



		group = new Group(container, SWT.NONE);
		group.setLayoutData(new RowData());
		group.setText(al.bundle.getString("main.menu.allDev.comm"));
		snmpGl	= new GridLayout();
		snmpGl.numColumns = 2;
		snmpGl.makeColumnsEqualWidth	= false;
		snmpGl.marginHeight = 5;
		snmpGl.marginWidth = 5;
		group.setLayout(snmpGl);

		//	timeout
		snmpGd	= new GridData();
		Label lTime = new Label(group, SWT.NONE);
		lTime.setText(al.bundle.getString("config.txt7")+" [sec]:");
		lTime.setLayoutData(snmpGd);

		snmpGd	= new GridData();
		snmpGd.grabExcessHorizontalSpace	= false;
		snmpGd.horizontalAlignment = SWT.BEGINNING;
		final Combo timeCombo = new Combo(group, SWT.BORDER	|	SWT.READ_ONLY);

		timeCombo.add("1");
		timeCombo.add("2");
		timeCombo.add("3");
		timeCombo.add("4");
		timeCombo.add("5");
		timeCombo.add("6");
		if(device != null){
			// The combo is read-only, so only a value matching one of the items "1" to "6" selects
			// it. Apply stores the selection index plus one, not this text.
			timeCombo.setText(device.getSnmpTimeoutSec()+"");
		}
		else{
			// In multi-device mode the empty entry (index 6) means "keep each device's timeout".
			// The retries and interval combos use the same pattern.
			timeCombo.add("");
			timeCombo.setText("");
		}
		timeCombo.setLayoutData(snmpGd);

		//	retry
		snmpGd	= new GridData();
		Label l1Time = new Label(group, SWT.NONE);
		l1Time.setText(al.bundle.getString("config.txt8")+":");
		l1Time.setLayoutData(snmpGd);

		snmpGd	= new GridData();
		snmpGd.grabExcessHorizontalSpace	= false;
		snmpGd.horizontalAlignment = SWT.BEGINNING;
		final Combo retCombo = new Combo(group, SWT.BORDER	|	SWT.READ_ONLY);
		retCombo.add("1");
		retCombo.add("2");
		retCombo.add("3");
		retCombo.add("4");
		retCombo.add("5");
		retCombo.add("6");
		if(device != null){
			retCombo.setText(device.getSnmpRetriesCount()+"");
		}
		else{
			retCombo.add("");
			retCombo.setText("");
		}
		retCombo.setLayoutData(snmpGd);

		//	auto refreshing
		snmpGd	= new GridData();
		Label autoRefLabel = new Label(group, SWT.NONE);
		autoRefLabel.setText(al.bundle.getString("autoRef.msg1")+":");
		autoRefLabel.setLayoutData(snmpGd);

		snmpGd	= new GridData();
		snmpGd.grabExcessHorizontalSpace	= false;
		snmpGd.horizontalAlignment = SWT.BEGINNING;
		final Button btEnable = new Button(group, SWT.CHECK);
		btEnable.setText(al.bundle.getString("global.enable"));
		btEnable.setLayoutData(snmpGd);
		if(device != null){
			if(device.getAutoRefresh()){
				btEnable.setSelection(true);
			}
		}
		else{
			btEnable.setSelection(false);
		}

		//	auto refreshing interval
		snmpGd	= new GridData();
		l = new Label(group, SWT.NONE);
		l.setText(al.bundle.getString("addNew.txt2") + ":");
		l.setLayoutData(snmpGd);

		snmpGd	= new GridData();
		snmpGd.grabExcessHorizontalSpace	= false;
		snmpGd.horizontalAlignment = SWT.BEGINNING;

		boolean isServiceDevice = DeviceService.isServiceDevice(device);		
		String valuesTxt[]	= 
			{"1 min", "5 min", "10 min", "15 min", "20 min", "30 min", "45 min", 
				"1 h", "2 h", "3 h", "4 h", "5 h", "6 h", "12 h", "24 h"};
		// Kept parallel to valuesTxt: the same index gives the interval in minutes. Example: index
		// 7 is "1 h" and 60.
		int valuesMin[] = {1, 5, 10, 15, 20, 30, 45, 60, 120, 180, 240, 300, 360, 720, 1440};

		final Combo comboAuto = new Combo(group, SWT.BORDER	|	SWT.READ_ONLY);

		// Service devices are offered only the first two intervals, 1 min and 5 min.
		for(int i=0; i<valuesTxt.length; i++){
			if(isServiceDevice && i > 1)
				break;
			comboAuto.add(valuesTxt[i]);
		}
		// Defaults to 5 min for service devices and 10 min otherwise. A stored interval found in
		// valuesMin overrides the default.
		if(device != null){
			if(isServiceDevice){
				comboAuto.select(1);
			}
			else{
				comboAuto.select(2);
			}
			try{
				int currentValue = device.getAutoRefreshInterval();
				boolean test = ArrayUtils.contains(valuesMin, currentValue);
				if(test){
					int index = ArrayUtils.indexOf(valuesMin, currentValue);
					if(index!=-1){
						// If a service device stores an interval beyond its two items, this index
						// is out of range. SWT ignores that, and the default selection stays.
						comboAuto.select(index);
					}
				}
			}
			catch(Exception ecx){
				//	keep the default selection
			}
		}
		else{
			comboAuto.add("");
			comboAuto.setText("");
		}		
		comboAuto.setLayoutData(snmpGd);
		// The interval is editable only while auto refresh is checked. In multi-device mode the
		// box starts unchecked, so the combo starts disabled.
		if(!btEnable.getSelection()){
			comboAuto.setEnabled(false);
		}

		// Service devices cannot switch auto refresh off. Apply always turns it on for them.
		if(isServiceDevice){
			btEnable.setEnabled(false);
		}
		btEnable.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				if(btEnable.getSelection()){
					comboAuto.setEnabled(true);
				}
				else{
					comboAuto.setEnabled(false);		    		
				}
			}
		});

		// The content must be packed before setContent so the scrolled composite gets its
		// preferred size and scroll range.
		group.pack();
		container.pack();
		sc.setContent(container);

		//	buttons
		shellGd	= new GridData();
		shellGd.grabExcessHorizontalSpace	= true;
		shellGd.horizontalAlignment	= SWT.FILL;

		group = new Group(shell,	SWT.NONE);
		group.setLayoutData(shellGd);
		snmpGl	= new GridLayout();
		snmpGl.numColumns	= 2;
		snmpGl.makeColumnsEqualWidth	= true;
		snmpGl.marginHeight = 5;
		snmpGl.marginWidth = 5;
		group.setLayout(snmpGl);
		snmpGd	= new GridData();
		snmpGd.grabExcessHorizontalSpace	= true;
		snmpGd.horizontalAlignment	= SWT.FILL;

		final Button appBt = new Button(group, SWT.PUSH);
		appBt.setText(al.bundle.getString("global.buttonApply"));	
		appBt.setLayoutData(snmpGd);
		appBt.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){ 
				// In standalone mode, apply is always allowed. In client mode it needs device-list
				// edit rights and an unlocked list. Otherwise a warning is shown, and it says
				// "locked" when rights exist and "no rights" when they do not. The dialog then
				// closes without changes.
				boolean doIt = !(al.nmpClientMode) ? true : 
					ClientLoginManager.getInstance().getDeviceListEditRights() && 
					!DevicesList.getDevicesListInstance().isDeviceListLocked();
					if(!doIt){
						String message = (ClientLoginManager.getInstance().getDeviceListEditRights()) ?
								al.bundle.getString("info.txt1149") : al.bundle.getString("info.txt1148");

								MsgBox.displayBox(parentShell, SWT.ICON_WARNING | SWT.OK, al.bundle.getString("info.txt1150"), 
										message);
								shell.close();
								return;
					}

					boolean test = true;
					// Any enabled SNMPv3 password must have at least 8 characters. A disabled
					// field is skipped, since NoAuth, NoPriv and the empty entries clear it.
					if(		(txtAuthPass.isEnabled() && txtAuthPass.getText().length() < 8) ||
							(txtPrivPass.isEnabled() && txtPrivPass.getText().length() < 8)){
						MessageBox mb = new MessageBox(shell, SWT.ICON_ERROR);
						mb.setText(al.bundle.getString("global.error"));
						mb.setMessage(al.bundle.getString("info.txt932"));
						mb.open();
						test = false;
					}
					if(test){
						if(device == null){
							// The targets are every device in the logic tree when no node was
							// given, otherwise the devices under the node. Entries without a
							// device object are skipped.
							ArrayList<DevicesLogicTree.TreeNode> childDeviceNodesList = new ArrayList<DevicesLogicTree.TreeNode>();
							if(treeNode == null){
								DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(childDeviceNodesList);
							}
							else{
								treeNode.getChildDeviceNodesList(childDeviceNodesList);
							}
							for(int i=0; i<childDeviceNodesList.size(); i++){
								DeviceObject tmpDev	= childDeviceNodesList.get(i).getDeviceObject();
								if(tmpDev	== null){
									continue;
								}
								if(!timeCombo.getText().equals("")){
									// Items "1" to "6" sit at indices 0 to 5, so index+1 is the
									// value. Example: "3" is index 2, which gives 3 seconds. The
									// empty entry is excluded by the text check.
									tmpDev.setSnmpTimeoutSec(timeCombo.getSelectionIndex()+1);
								}
								if(!retCombo.getText().equals("")){
									tmpDev.setSnmpRetriesCount(retCombo.getSelectionIndex()+1);
								}
								if(!txtFtpLogin.getText().equals("")){
									tmpDev.setFtpLogin(txtFtpLogin.getText());
								}
								if(!txtFtpPass.getText().equals("")){
									tmpDev.setFtpPass(txtFtpPass.getText());
								}
								if(!txtGetCom.getText().equals("")){
									tmpDev.setSnmpGetCommunityString(txtGetCom.getText());
								}
								if(!txtSetCom.getText().equals("")){
									tmpDev.setSnmpSetCommunityString(txtSetCom.getText());
								}
								if(!txtUmacUser.getText().equals("")){
									tmpDev.setSecuredSessionUserName(txtUmacUser.getText());
								}
								if(!txtUmacPass.getText().equals("")){
									tmpDev.setSecuredSessionUserPassword(txtUmacPass.getText());
								}
								if(!txtUmacUserG6.getText().equals("")){
									tmpDev.setSecuredSessionUserNameG6(txtUmacUserG6.getText());
								}
								if(!txtUmacPassG6.getText().equals("")){
									tmpDev.setSecuredSessionUserPasswordG6(txtUmacPassG6.getText());
								}
								if(!txtUsmUser.getText().equals("")){
									tmpDev.setSnmpUsmUser(txtUsmUser.getText());
								}
								if(!cbAuthAlg.getText().equals("")){
									tmpDev.setSnmpAuthAlgorithm(cbAuthAlg.getText());
								}
								if(!txtAuthPass.getText().equals("")){
									tmpDev.setSnmpAuthPass(txtAuthPass.getText());
								}
								if(!cbPrivAlg.getText().equals("")){
									tmpDev.setSnmpPrivAlgorithm(cbPrivAlg.getText());
								}
								if(!txtPrivPass.getText().equals("")){
									tmpDev.setSnmpPrivPass(txtPrivPass.getText());
								}
								if(!txtContext.getText().equals("")){
									tmpDev.setSnmpContext(txtContext.getText());
								}

								// The USM user is registered only when the trap receiver returns
								// an instance. This happens after the fields are set, so the
								// receiver gets the new credentials.
								if(SnmpTrapReceiver.getTrapReceiverInstance(false)!=null){
									SnmpTrapReceiver.getTrapReceiverInstance(false).addUSMUser(
											tmpDev.getDeviceAddress(),
											tmpDev.getSnmpUsmUser(),
											tmpDev.getSnmpAuthPass(),
											tmpDev.getSnmpAuthAlgorithm(),
											tmpDev.getSnmpPrivPass(),
											tmpDev.getSnmpPrivAlgorithm());
								}

								boolean isServiceDevice = DeviceService.isServiceDevice(tmpDev);

								if(isServiceDevice){
									// For service devices, only selection index 1 (5 min) is
									// written. Any other selection keeps the device's interval,
									// and auto refresh is turned on regardless of the check box.
									if(		(comboAuto.getSelectionIndex() < 2) && 
											(comboAuto.getSelectionIndex() > 0 )){
										tmpDev.setAutoRefreshInterval(valuesMin[comboAuto.getSelectionIndex()]);
									}								
									tmpDev.setAutoRefresh(true);
								}
								else{


									if(!comboAuto.getText().equals("")){
										try{
											// A selection index outside valuesMin falls back to
											// valuesMin[2], which is 10 min.
											tmpDev.setAutoRefreshInterval(valuesMin[comboAuto.getSelectionIndex()]);
										}
										catch(Exception ecx){
											tmpDev.setAutoRefreshInterval(valuesMin[2]);
										}
									}
									tmpDev.setAutoRefresh(btEnable.getSelection());
								}

								// Each device refreshes its tree nodes after its own update,
								// inside the loop.
								tmpDev.refreshTreeNodes(false, false);
							}
						}
						else{
							// In single-device mode every field is written as shown, including
							// empty ones. Unlike the multi-device branch, nothing is skipped.
							device.setSnmpTimeoutSec(timeCombo.getSelectionIndex()+1);
							device.setSnmpRetriesCount(retCombo.getSelectionIndex()+1);
							device.setFtpLogin(txtFtpLogin.getText());
							device.setFtpPass(txtFtpPass.getText());
							device.setSnmpGetCommunityString(txtGetCom.getText());
							device.setSnmpSetCommunityString(txtSetCom.getText());
							device.setSecuredSessionUserName(txtUmacUser.getText());
							device.setSecuredSessionUserPassword(txtUmacPass.getText());
							device.setSecuredSessionUserNameG6(txtUmacUserG6.getText());
							device.setSecuredSessionUserPasswordG6(txtUmacPassG6.getText());
							device.setSnmpUsmUser(txtUsmUser.getText());
							device.setSnmpAuthAlgorithm(cbAuthAlg.getText());
							device.setSnmpAuthPass(txtAuthPass.getText());
							device.setSnmpPrivAlgorithm(cbPrivAlg.getText());
							device.setSnmpPrivPass(txtPrivPass.getText());
							device.setSnmpContext(txtContext.getText());

							if(SnmpTrapReceiver.getTrapReceiverInstance(false)!=null){
								SnmpTrapReceiver.getTrapReceiverInstance(false).addUSMUser(
										device.getDeviceAddress(),
										device.getSnmpUsmUser(),
										device.getSnmpAuthPass(),
										device.getSnmpAuthAlgorithm(),
										device.getSnmpPrivPass(),
										device.getSnmpPrivAlgorithm());
							}

							try{
								// With no selection the index is -1 and the array access throws,
								// so the interval falls back to 10 min.
								device.setAutoRefreshInterval(valuesMin[comboAuto.getSelectionIndex()]);
							}
							catch(Exception ecx){
								device.setAutoRefreshInterval(valuesMin[2]);
							}
							device.setAutoRefresh(btEnable.getSelection());
							device.refreshTreeNodes(false, false);
						}

						shell.close();
					}
			}
		});

		//	close button
		snmpGd	= new GridData();
		snmpGd.grabExcessHorizontalSpace	= true;
		snmpGd.horizontalAlignment	= SWT.FILL;

		final Button closeBt = new Button(group, SWT.PUSH);
		closeBt.setText(al.bundle.getString("global.buttonClose"));	
		closeBt.setLayoutData(snmpGd);
		// Close gets the initial focus, while Apply stays the default button for the Enter key.
		closeBt.setFocus();
		closeBt.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e){
				shell.close();
			}
		});

		//	set default button
		shell.setDefaultButton(appBt);
		// When no size is calculated, the shell is packed to its preferred size instead.
		Point windowSize = calculateWindowSize(shell);
		if(windowSize == null){
			shell.pack();
		}
		else{
			shell.setSize(windowSize);
		}
		shell.setMinimumSize(400, 300);		
		shell.open();

		// Modal event loop: this method returns only after the dialog shell is disposed.
		while(!shell.isDisposed()){
			if(!parentShell.getDisplay().readAndDispatch()){
				parentShell.getDisplay().sleep();
			}
		}
	}
}
