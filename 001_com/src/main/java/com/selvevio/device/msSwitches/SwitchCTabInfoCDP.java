/*
 * Builds a CDP neighbour tab: a refresh button above a table with one row per entry of the
 * device's "H" UDP data, each row ending in a link that opens a details dialog for that entry.
 * fillTable creates the rows and records every link and its TableEditor in the editors and links
 * lists. The refresh button disposes these before it re-reads the CDP settings from the device
 * over a secured session and rebuilds the table. The details dialog fetches one entry by its row
 * number and reads each field out of the returned frame. articleNumber, set when the tab is
 * created, decides whether the dialog reverses the IP address.
 */
package com.selvevio.device.msSwitches;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceOperationLogic.DeviceSelvevioUdpGetSetData;

import java.util.ArrayList;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.TableEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class SwitchCTabInfoCDP
{
	/**
	 * One TableEditor per table row, added by fillTable and disposed by the refresh button; the
	 * list grows with every fill until it is cleared.
	 */
	private ArrayList<TableEditor> editors = new ArrayList<TableEditor>();
	/**
	 * The Link controls placed in the last column; they are children of the table itself, so
	 * removing the table items does not remove them, and the refresh button disposes them from
	 * this list.
	 */
	private ArrayList<Link> links = new ArrayList<Link>();
	/**
	 * Article number from the device's "M" data, set in createTextInfo; the details dialog checks
	 * it for the "MS450" prefix.
	 */
	private String articleNumber = "";

	//------------------------------------------------------------------------------------------------------------------
	public void createTextInfo(DeviceObject device, CTabFolder cTabFolder, CTabItem cTabFolderItem, Font textInfoFont)
	{
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		//---
		articleNumber = device.getUdpData("M", "ARTNO");
		//---
		Composite c = new Composite(cTabFolder, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		gl.marginHeight = 5;
		gl.marginWidth = 5;
		gl.marginLeft =0;
		gl.marginRight =0;
		c.setLayout(gl);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.CENTER;
		// Refresh button; its handler is attached below, once the table it refills exists.
		Button bt = new Button(c, SWT.PUSH);
		bt.setText(al.bundle.getString("info.txt959"));
        bt.setLayoutData(gd);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.grabExcessVerticalSpace = true;
		gd.verticalAlignment = GridData.FILL;
		final Table portTable = new Table(c, SWT.SINGLE | SWT.FULL_SELECTION);
		portTable.setLayoutData(gd);
		portTable.setLinesVisible(true);
		portTable.setHeaderVisible(true);
		portTable.setBackground(cTabFolder.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		if(textInfoFont != null)
		{
			portTable.setFont(textInfoFont);
		}
		//---
		String[] headers = {"No",
							al.bundle.getString("info.txt954"),
							al.bundle.getString("info.txt69"),
							al.bundle.getString("info.txt955"),
							al.bundle.getString("info.txt956"),
							al.bundle.getString("info.txt957") + " (sec.)",
							al.bundle.getString("info.txt958")};
		// Seven columns: six text cells plus the link cell at index 6 that fillTable fills for
		// each row.
		for(int i=0;i<headers.length;i++)
		{
			TableColumn column = new TableColumn(portTable, SWT.LEFT);
			column.setText(headers[i]);
			column.setResizable(false);
		}
		bt.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Old editors and links are disposed first, since removeAll on the table does not
				// dispose them, and both lists are cleared so the next fill starts from empty.
				for(int i=0;i<editors.size();i++)
				{
					editors.get(i).dispose();
				}
				for(int i=0;i<links.size();i++)
				{
					links.get(i).dispose();
				}
				editors.clear();
				links.clear();
				portTable.clearAll();
				portTable.removeAll();

				// Reads the CDP settings over a secured session started with the argument 1000;
				// the session is closed before the table is rebuilt.
				DeviceSelvevioUdpGetSetData getData = new DeviceSelvevioUdpGetSetData(device);
				getData.startSecuredSession(1000, false);
				byte[] buforIn = getData.getCdpSettingsInfo();
				getData.closeSecuredSession();
				// On a failed read the stored "H" data is left as it was, so the table below is
				// refilled with the previous values.
				if(buforIn != null)
				{
					device.setDeviceUdpDataFrame("H", buforIn, false);
				}

				fillTable(al, device, portTable);
			}
		});
		// The first fill uses whatever "H" data the device already holds, without contacting it.
		fillTable(al, device, portTable);
		//---
		c.pack();
		cTabFolderItem.setControl(c);
	}
	//------------------------------------------------------------------------------------------------------------------
	private void fillTable(ApplicationLogic al, final DeviceObject device, final Table portTable)
	{
		// The row count is START_SET + USED_SETS + LEFT_SETS. If any of the three is missing or
		// not a number, the sum is never assigned and the table stays empty; for example "2", "3",
		// "x" gives 0 rows.
		int dataSize = 0;
		try
		{
			dataSize = Integer.parseInt(device.getUdpData("H", "START_SET")) +
					   Integer.parseInt(device.getUdpData("H", "USED_SETS")) +
					   Integer.parseInt(device.getUdpData("H", "LEFT_SETS"));
		}
		catch (Exception e1)
		{
		}

		for(int j=0;j<dataSize;j++)
		{
			// Copy of the row number captured by the link listener, so each link asks for its own
			// entry.
			final int x = j;
			TableItem ti = new TableItem(portTable, SWT.NONE);
			// Each cell reads its key plus the row number, e.g. INDEX_ENTRY0 for the first row.
			ti.setText(0, device.getUdpData("H", "INDEX_ENTRY" + j));
			ti.setText(1, device.getUdpData("H", "DEVICE_ID_STRING_ENTRY" + j));
			ti.setText(2, device.getUdpData("H", "PORT_NUMBER_ENTRY" + j));

			String capab = "";
			try
			{
				String[] names = {"Router", "Transparent bridge", "Source route bridge", "Switch", "Host", "IGMP capable", "Repeater", "IP Phone"};
				int value = Integer.parseInt(device.getUdpData("H", "CAPABILITIES_ENTRY" + j));
				// Each set bit i of CAPABILITIES_ENTRY adds names[i], joined with ", "; for
				// example 9 (bits 0 and 3) gives "Router, Switch". Only the low eight bits are
				// looked at, and a value that fails to parse leaves the cell empty.
				for(int i=0;i<8;i++)
				{
					if(((int)Math.pow(2, i) & value) != 0)
					{
						if(!capab.isEmpty())
							capab += ", ";
						if(i<names.length)
							capab += names[i];
					}
				}
			}
			catch (Exception e1)
			{
			}

			ti.setText(3, capab);
			ti.setText(4, device.getUdpData("H", "PLATFORM_STRING_ENTRY" + j));
			ti.setText(5, device.getUdpData("H", "HOLD_TIME_ENTRY" + j));

			//---
			final TableEditor editor = new TableEditor(portTable);
			// The link sits in column 6 through a TableEditor; its size is taken after pack, so
			// the editor is at least as wide as the link text.
			final Link l = new Link(portTable, SWT.NONE);
			l.setText("<a>" + al.bundle.getString("info.txt958") + "</a>");
			l.pack();
			l.addSelectionListener(new SelectionAdapter()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// Opens a session for each click, fetches entry x and shows its dialog only
					// when data came back. The session is closed after the dialog is built,
					// because the dialog reads its fields through the same getData object.
					DeviceSelvevioUdpGetSetData getData = new DeviceSelvevioUdpGetSetData(device);
					getData.startSecuredSession(1000, false);
					byte[] buforIn = getData.getCdpSwitchEntryInfo(x);
					if(buforIn != null)
					{
						showEntryDetailsWindow(portTable.getShell(), getData, x, buforIn);
					}
					getData.closeSecuredSession();
				}
			});
			editor.minimumWidth = l.getSize().x;
			editor.horizontalAlignment = SWT.CENTER;
			editor.setEditor(l, ti, 6);

			editors.add(editor);
			links.add(l);
		}

		//---
		for(int i=0;i<portTable.getColumnCount();i++)
		{
			portTable.getColumn(i).pack();
		}
	}
	//------------------------------------------------------------------------------------------------------------------
	private void showEntryDetailsWindow(Shell parentShell, DeviceSelvevioUdpGetSetData getData, int entryNo, byte[] buforIn)
	{
		ApplicationLogic al = ApplicationLogic.getApplicationLogicInstance();
		// Non-modal dialog parented to the table's shell, titled with a bundle text followed by
		// the entry number.
		final Shell sh = new Shell(parentShell, SWT.DIALOG_TRIM);
		sh.setImage(parentShell.getImage());
		sh.setText(al.bundle.getString("info.txt1064") + " " + entryNo);
		GridLayout gl = new GridLayout();
		gl.numColumns = 1;
		sh.setLayout(gl);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		gd.verticalAlignment = GridData.FILL;
		Group grp = new Group(sh, SWT.NONE);
		grp.setLayoutData(gd);
		GridLayout glGrp = new GridLayout();
		// Two columns: each key adds a caption label and a blue value label, so each field takes
		// one row.
		glGrp.numColumns = 2;
		grp.setLayout(glGrp);
		String[] lables = {al.bundle.getString("info.txt954"),
						   al.bundle.getString("ipReq.ip"),
						   al.bundle.getString("info.txt151") + " [ID]",
						   al.bundle.getString("info.txt955"),
						   al.bundle.getString("info.txt949"),
						   al.bundle.getString("info.txt956"),
						   "IP Prefix",
						   "VTP Domain",
						   "Native VLAN",
						   "Duplex",
						   "VoIP VLAN Reply",
						   "VoIP VLAN Query",
						   "Power Consumption (mW)"};
		// Parallel to lables: keys[i] is the frame field shown next to lables[i], so both arrays
		// need the same length and order.
		String[] keys = {"DEVICE_ID", "IP_ADDRESS", "PORT_ID", "CAPABILITY_FLAG", "VERSION", "PLATFORM", "IP_PREFIX", "VTP_DOMAIN", "NATIVE_VLAN", "DUPLEX", "VOIP_VLAN_REPLY", "VOIP_VLAN_QUERY","POWER_CONS"}; //zamiasnik CAPABILITY_FLAG0-7 CDP_ENTRY_I - entry info
		for(int i=0;i<keys.length;i++)
		{
			gd = new GridData();
			Label l = new Label(grp, SWT.NONE);
			l.setText(lables[i]);
			l.setLayoutData(gd);
			gd = new GridData();
			l = new Label(grp, SWT.NONE);
			l.setForeground(sh.getDisplay().getSystemColor(SWT.COLOR_BLUE));
			l.setLayoutData(gd);
			// The capabilities come as eight separate fields, CAPABILITY_FLAG0 to
			// CAPABILITY_FLAG7, rather than one number; each one equal to "1" adds names[x].
			if(keys[i].equals("CAPABILITY_FLAG"))
			{
				String[] names = {"Router", "Transparent bridge", "Source route bridge", "Switch", "Host", "IGMP capable", "Repeater", "IP Phone"};
				ArrayList<Integer> indexes = new ArrayList<Integer>();
				for(int x=0;x<names.length;x++)
				{
					if(getData.getDataFrom_CDP_ENTRY_I_frame("CAPABILITY_FLAG" + x, buforIn).equals("1"))
					{
						indexes.add(x);
					}
				}
				String capab = "";
				// With flags 0 and 3 set this gives "Router, Switch"; the separator is added after
				// every name but the last.
				for(int x=0;x<indexes.size();x++)
				{
					if(indexes.get(x)<names.length)
						capab += names[indexes.get(x)];
					if(x != indexes.size()-1)
						capab += ", ";
				}
				l.setText(capab);
			}
			else
			{
				String data = getData.getDataFrom_CDP_ENTRY_I_frame(keys[i], buforIn);
				//---
				// MS450 devices deliver the IP address bytes in reverse order
				if(articleNumber.startsWith("MS450") && keys[i].equals("IP_ADDRESS"))
				{
					try
					{
						String newIp = "";
						String[] ipAddressBytes = data.split("\\.");
						if(ipAddressBytes != null && ipAddressBytes.length == 4)
						{
							for(int x=3;x>=0;x--)
							{
								newIp += ipAddressBytes[x];
								if(x != 0)
									newIp += ".";
							}
							if(al.isValidIPv4(newIp))
								data = newIp;
						}
					}
					catch (Exception e1)
					{
					}
				}
				l.setText(data);
			}
		}
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		Button bt = new Button(sh, SWT.PUSH);
		bt.setText(al.bundle.getString("global.buttonClose"));
        bt.setLayoutData(gd);
		bt.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				sh.close();
			}
		});
		// pack sizes the dialog to its labels before it is shown.
		sh.pack();
		sh.open();
	}
	//------------------------------------------------------------------------------------------------------------------
}
