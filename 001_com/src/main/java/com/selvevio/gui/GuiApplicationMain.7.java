package com.selvevio.gui;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus.DeviceType;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class GuiApplicationMain
{
	public GuiLogicAndAdditionalWindows glanw=null;
	
	//Colors ///////////////////
	public static Color cPastelLightRed=null;
	
	private StyledText statisticsLabel=null;
	public Table statisticsTable=null;
	
	private ArrayList<String> statsTableHeaders=new ArrayList<String>();
	
	// Timer-Zeug
	private boolean statsUpdated=false;
	private Timer statisticsTableSortTimer=null;
	private TimerTask statisticsTableSortTimerTask=null;
	
	//Functions for generic table population **************************************************************
	public void fillStatsTable(TreeNode selectedTreeNode, boolean force)
	{
		if(statisticsTable==null || statisticsTable.isDisposed()) return;
		
		
		// Rebuild the table only if the selected group changed or a refresh is forced
		TreeNode prevSelectedNode=(TreeNode)statisticsTable.getData("selectedNode");
		TreeNode finalTreeNode=null;
		// A selected device stands for its parent group, so the table always lists a group's
		// devices; a null selection means the whole tree.
		if(selectedTreeNode!=null) finalTreeNode=selectedTreeNode.isDevice()?selectedTreeNode.getParentTreeNode():selectedTreeNode;
		// Reference comparison: the table is rebuilt only when the resolved group differs from the
		// one stored on the table, or when force is true. Otherwise only the sort at the end runs.
		if(prevSelectedNode!=finalTreeNode || force==true)
		{
			statisticsTable.setData("selectedNode",finalTreeNode);
			// removeAll disposes every earlier row, so TableItem references kept by tree nodes go
			// stale here; the update methods check isDisposed for this reason.
			statisticsTable.removeAll();
			
			ArrayList<TreeNode> childDeviceNodesList=new ArrayList<TreeNode>();
			
			String statText="";
			
			// -1 marks a range as unset. Both branches below set every range, so all three styles
			// are applied.
			int part1Length=-1, part1Start=-1;
			int part2Length=-1, part2Start=-1;
			int part3Length=-1, part3Start=-1;
			
			if(finalTreeNode!=null)
			{	
				finalTreeNode.getChildDeviceNodesList(childDeviceNodesList);
				statText="["+finalTreeNode.getTreeNodeName()+"] "+childDeviceNodesList.size()+" "+glanw.al.bundle.getString("scaner.dev")+", "+finalTreeNode.alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".";
				
				// The style ranges are measured from the same pieces that build statText. For
				// example, a group "A" gives "[A] " with length 4, so part 2 starts at 4 and part
				// 3 starts at 4 plus part 2's length. If the text layout changes, change these
				// lengths with it, or the ranges will not match the text.
				part1Length=("["+finalTreeNode.getTreeNodeName()+"] ").length();
				part1Start=0;
				part2Length=(childDeviceNodesList.size()+" "+glanw.al.bundle.getString("scaner.dev")+", ").length();
				part2Start=part1Length;
				
				part3Length=(finalTreeNode.alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".").length();
				part3Start=part1Length+part2Length;
			}
			else
			{
				//No group selected: collect all devices of the tree
				DevicesList.getDevicesListInstance().getLogicTree().getChildDeviceNodesList(childDeviceNodesList);
				
				ArrayList <TreeNode> roots=DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList();
				int alarmCounter=0;
				if(roots!=null)
				{
					for(TreeNode treeNode : roots) alarmCounter+=treeNode.alarmCounter;
				}
				statText="["+glanw.al.bundle.getString("info.txt994")+"] "+childDeviceNodesList.size()+" "+glanw.al.bundle.getString("scaner.dev")+", "+alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".";
			
				
				part1Length=("["+glanw.al.bundle.getString("info.txt994")+"] ").length();
				part1Start=0;
				part2Length=(childDeviceNodesList.size()+" "+glanw.al.bundle.getString("scaner.dev")+", ").length();
				part2Start=part1Length;
				
				part3Length=(alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".").length();
				part3Start=part1Length+part2Length;
			}
		
			
			statisticsLabel.setText(statText);
			
			if(part1Start!=-1 && part1Length!=-1)
			{
				StyleRange styleRange = new StyleRange();
				styleRange.start = part1Start;
				styleRange.length = part1Length;
				styleRange.fontStyle = SWT.BOLD;
				statisticsLabel.setStyleRange(styleRange);
			}
			
			if(part2Start!=-1 && part2Length!=-1)
			{
				StyleRange styleRange = new StyleRange();
				styleRange.start = part2Start;
				styleRange.length = part2Length;
				styleRange.fontStyle = SWT.BOLD;
				styleRange.foreground = statisticsLabel.getDisplay().getSystemColor(SWT.COLOR_BLUE);
				statisticsLabel.setStyleRange(styleRange);
			}
			
			if(part2Start!=-1 && part2Length!=-1)
			{
				StyleRange styleRange = new StyleRange();
				styleRange.start = part3Start;
				styleRange.length = part3Length;
				styleRange.fontStyle = SWT.BOLD;
				styleRange.foreground = GuiApplicationMain.cPastelLightRed;
				statisticsLabel.setStyleRange(styleRange);
			}
			
			
			statisticsLabel.pack();
			// Stored so updateStatsLabel can redraw the label without collecting the device list
			// again. Only the alarm count is read fresh.
			statisticsLabel.setData("grpSize",childDeviceNodesList.size());
			statisticsLabel.setData("grpTreeNode",finalTreeNode);
			
			for(TreeNode treeDeviceNode : childDeviceNodesList)
			{
				DeviceObject device = treeDeviceNode.getDeviceObject();
				if(device!=null)
				{
					TableItem ti=new TableItem(statisticsTable,SWT.NONE);
					ti.setData("node",treeDeviceNode);
					
					ti.setImage(0,DevicesGuiTree.getDevicesTreeInstance().getTreeItemImage(treeDeviceNode));
					
					for(int i=1;i<statisticsTable.getColumnCount();i++)
					{
						// Columns are matched to data by header text, not by position, so columns
						// can be reordered. A header not found in statsTableHeaders leaves its
						// cell empty. Column 0 holds only the status image.
						int dataIndex=statsTableHeaders.indexOf(statisticsTable.getColumn(i).getText());
						if(dataIndex!=-1)
						{
							String data="";
							if(dataIndex==0) data=device.getDeviceAddressx();
							else if(dataIndex==1) data=device.getDeviceSubnetMask();
							else if(dataIndex==2) data=device.getDeviceGatewayAddress();
							else if(dataIndex==3) data=device.getDeviceMac();
							else if(dataIndex==4) data=device.getDeviceDhcpMode();
							else if(dataIndex==5) data=device.getDeviceName();
							else if(dataIndex==6) data=treeDeviceNode.getParentTreeNode()!=null?treeDeviceNode.getParentTreeNode().getTreeNodeName():"";
							else if(dataIndex==7) data=device.getDeviceLocation();
							else if(dataIndex==8) data=device.getDeviceContact();
							else if(dataIndex==9) data=device.getDeviceArticleNo();
							else if(dataIndex==10) data=device.getDeviceSerialNo();
							else if(dataIndex==11) data=device.getDeviceFirmwareVersion();
							else if(dataIndex==12) data=device.getDeviceHardwareVersion();
							else if(dataIndex==13) data=device.getDeviceInventoryString();
							else if(dataIndex==14) data=device.lastPollTime!=null?device.lastPollTime:"";
							else if(dataIndex==15) data=device.lastResponseTime!=null?device.lastResponseTime:"";
							else if(dataIndex==16)
							{
								data = device.getDeviceUptime();
							}
							else if(dataIndex==17) data=device.getDeviceHostname();
							else if(dataIndex==18) data=device.getDevicePoePoweredDeviceStatus();
							else if(dataIndex==19) data=device.getDeviceTemperature();
							else if(dataIndex==20)
							{
								// The two arrays are parallel, so keep the same length and order.
								// Negative entries are seconds and positive entries are minutes:
								// -5 maps to "5 sec" and 60 maps to "1 h". The device's interval
								// must be one of these values, because indexOf returns -1
								// otherwise and -1 cannot index valuesTxt.
								final String[] valuesTxt=new String[]{"5 sec","15 sec","30 sec","1 min","5 min","10 min","15 min","20 min","30 min","45 min","1 h","2 h","3 h","4 h","5 h","6 h","12 h","24 h"};
								final int[] valuesMin=new int[]{-5,-15,-30,1,5,10,15,20,30,45,60,120,180,240,300,360,720,1440};
								data=device.getAutoRefresh()?(valuesTxt[ArrayUtils.indexOf(valuesMin,device.getAutoRefreshInterval())]):"OFF";
							}
							else if(dataIndex==21) data=DeviceType.valueOf(device.getDeviceType()).getTypeName();
							
							// Getters may return null; the cell shows an empty string instead.
							if(data==null) data="";
							ti.setText(i,data);
						}
					}
					
					// The node keeps its row so later per-device updates can refresh that row in
					// place.
					treeDeviceNode.setNodeTableItem(ti);
				}
			}
			
			// Pack all the columns
			TableColumn[] tc=statisticsTable.getColumns();
			if(tc!=null)
			{
				for(TableColumn tableColumn : tc)
				{
					if(tableColumn!=null && !tableColumn.isDisposed()) tableColumn.pack();
				}
			}
			
			// Cancel the previous sort task, if any
			if(statisticsTableSortTimerTask!=null) statisticsTableSortTimerTask.cancel();
			
			// Schedule new timer-task
			statisticsTableSortTimerTask=new TimerTask()
			{
				@Override
				public void run()
				{
					// The task sorts only if a row changed since the last run. It clears the flag
					// first, so changes made during the sort trigger another sort on the next
					// tick.
					if(statsUpdated) 
					{
						statsUpdated=false;
						fireStatisticsTableSort();
					}
				}
			};
			
			// First run after 10 s, then every 5 s for up to 200 devices and every 60 s above
			// that, which limits how often large tables are sorted. statisticsTableSortTimer must
			// already exist here.
			int period=60000;
			if(childDeviceNodesList.size()<=200) period=5000;
			statisticsTableSortTimer.schedule(statisticsTableSortTimerTask,10000,period);
		}
		
		// Runs on every call, including when the table was not rebuilt.
		fireStatisticsTableSort();
	}
	
	/**
	 * Redraws the summary label from the group and size stored by fillStatsTable, using the
	 * current alarm counts. It must run on the SWT UI thread.
	 */
	private void updateStatsLabel()
	{
		String statText="";
		
		int part1Length=-1, part1Start=-1;
		int part2Length=-1, part2Start=-1;
		int part3Length=-1, part3Start=-1;
		
		TreeNode finalTreeNode=(TreeNode)statisticsLabel.getData("grpTreeNode");
		if(finalTreeNode!=null)
		{	
			statText="["+finalTreeNode.getTreeNodeName()+"] "+statisticsLabel.getData("grpSize")+" "+glanw.al.bundle.getString("scaner.dev")+", "+finalTreeNode.alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".";
					
			part1Length=("["+finalTreeNode.getTreeNodeName()+"] ").length();
			part1Start=0;
			part2Length=(statisticsLabel.getData("grpSize")+" "+glanw.al.bundle.getString("scaner.dev")+", ").length();
			part2Start=part1Length;
			
			part3Length=(finalTreeNode.alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".").length();
			part3Start=part1Length+part2Length;
		}
		else
		{
			//Sum the alarms of all root nodes
			TreeNode treeNode=null;
			
			ArrayList <TreeNode> roots=DevicesList.getDevicesListInstance().getLogicTree().getTreeRootNodesList();
			int alarmCounter=0;
			if(roots!=null)
			{
				// The loop walks a copy, not the live root list.
				ArrayList <TreeNode> localRoots=new ArrayList<TreeNode>(roots);
				Iterator<TreeNode> itr = localRoots.iterator();
				while(itr.hasNext())
				{
					treeNode=itr.next();
					alarmCounter+=treeNode.alarmCounter;
				}
			}
			statText="["+glanw.al.bundle.getString("info.txt994")+"] "+statisticsLabel.getData("grpSize")+" "+glanw.al.bundle.getString("scaner.dev")+", "+alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".";
		
			part1Length=("["+glanw.al.bundle.getString("info.txt994")+"] ").length();
			part1Start=0;
			part2Length=(statisticsLabel.getData("grpSize")+" "+glanw.al.bundle.getString("scaner.dev")+", ").length();
			part2Start=part1Length;
			
			part3Length=(alarmCounter+" "+glanw.al.bundle.getString("info.txt995")+".").length();
			part3Start=part1Length+part2Length;
					
		}
		statisticsLabel.setText(statText);
		
		if(part1Start!=-1 && part1Length!=-1)
		{
			StyleRange styleRange = new StyleRange();
			styleRange.start = part1Start;
			styleRange.length = part1Length;
			styleRange.fontStyle = SWT.BOLD;
			statisticsLabel.setStyleRange(styleRange);
		}
		
		if(part2Start!=-1 && part2Length!=-1)
		{
			StyleRange styleRange = new StyleRange();
			styleRange.start = part2Start;
			styleRange.length = part2Length;
			styleRange.fontStyle = SWT.BOLD;
			styleRange.foreground = statisticsLabel.getDisplay().getSystemColor(SWT.COLOR_BLUE);
			statisticsLabel.setStyleRange(styleRange);
		}
		
		if(part2Start!=-1 && part2Length!=-1)
		{
			StyleRange styleRange = new StyleRange();
			styleRange.start = part3Start;
			styleRange.length = part3Length;
			styleRange.fontStyle = SWT.BOLD;
			styleRange.foreground = GuiApplicationMain.cPastelLightRed;
			statisticsLabel.setStyleRange(styleRange);
		}
		
		statisticsLabel.pack();
	}
	
	/**
	 * Refreshes one row and the summary label on the UI thread through asyncExec, so it can be
	 * called from any thread. treeDeviceNode must not be null because it is dereferenced before
	 * any check.
	 */
	public void updateStatsTableItem(final TableItem ti,final TreeNode treeDeviceNode)
	{
		if(statisticsTable==null || statisticsTable.isDisposed()) return;
		
		final DeviceObject device=treeDeviceNode.getDeviceObject();
		
		if(device==null || ti==null || ti.isDisposed())	return;
		
		GuiDisplay.getDisplayInstance().asyncExec(new Runnable()
		{
			@Override
			public void run()
			{
				// Checked again because the row can be disposed, for example by a table rebuild,
				// between scheduling and running.
				if(ti==null || ti.isDisposed())	return;
				
				ti.setImage(0,DevicesGuiTree.getDevicesTreeInstance().getTreeItemImage(treeDeviceNode));
				
				// Null restores the default background.
				ti.setBackground(null);
				   	
				for(int i=1;i<statisticsTable.getColumnCount();i++)
				{
					int dataIndex=statsTableHeaders.indexOf(statisticsTable.getColumn(i).getText());
					if(dataIndex!=-1)
					{
						String data="";
						if(dataIndex==0) data=device.getDeviceAddressx();
						else if(dataIndex==1) data=device.getDeviceSubnetMask();
						else if(dataIndex==2) data=device.getDeviceGatewayAddress();
						else if(dataIndex==3) data=device.getDeviceMac();
						else if(dataIndex==4) data=device.getDeviceDhcpMode();
						else if(dataIndex==5) data=device.getDeviceName();
						else if(dataIndex==6) data=treeDeviceNode.getParentTreeNode()!=null?treeDeviceNode.getParentTreeNode().getTreeNodeName():"";
						else if(dataIndex==7) data=device.getDeviceLocation();
						else if(dataIndex==8) data=device.getDeviceContact();
						else if(dataIndex==9) data=device.getDeviceArticleNo();
						else if(dataIndex==10) data=device.getDeviceSerialNo();
						else if(dataIndex==11) data=device.getDeviceFirmwareVersion();
						else if(dataIndex==12) data=device.getDeviceHardwareVersion();
						else if(dataIndex==13) data=device.getDeviceInventoryString();
						else if(dataIndex==14) data=device.lastPollTime!=null?device.lastPollTime:"";
						else if(dataIndex==15) data=device.lastResponseTime!=null?device.lastResponseTime:"";
						else if(dataIndex==16)
						{
							data = device.getDeviceUptime();
						}
						else if(dataIndex==17) data=device.getDeviceHostname();
						else if(dataIndex==18) data=device.getDevicePoePoweredDeviceStatus();
						else if(dataIndex==19) data=device.getDeviceTemperature();
						else if(dataIndex==20)
						{
							final String[] valuesTxt=new String[]{"5 sec","15 sec","30 sec","1 min","5 min","10 min","15 min","20 min","30 min","45 min","1 h","2 h","3 h","4 h","5 h","6 h","12 h","24 h"};
							final int[] valuesMin=new int[]{-5,-15,-30,1,5,10,15,20,30,45,60,120,180,240,300,360,720,1440};
							data=device.getAutoRefresh()?(valuesTxt[ArrayUtils.indexOf(valuesMin,device.getAutoRefreshInterval())]):"OFF";
						}
						else if(dataIndex==21) data=DeviceType.valueOf(device.getDeviceType()).getTypeName();
						ti.setText(i,data!=null?data:"");
					}
				}
				   	
			    updateStatsLabel();
				
				// Marks the table for re-sorting on the next timer tick instead of sorting after
				// every single update.
				statsUpdated=true;
			}
		});
	}
	
	/**
	 * Same as updateStatsTableItem but runs directly on the caller's thread, so the caller must
	 * already be on the SWT UI thread.
	 */
	public void updateStatsTableItem_noSync(final TableItem ti,final TreeNode treeDeviceNode)
	{
		if(statisticsTable==null || statisticsTable.isDisposed()) return;
		
		final DeviceObject device=treeDeviceNode.getDeviceObject();
		
		if(device==null || ti==null || ti.isDisposed())	return;
				
		ti.setImage(0,DevicesGuiTree.getDevicesTreeInstance().getTreeItemImage(treeDeviceNode));
		
		ti.setBackground(null);
		   	
		for(int i=1;i<statisticsTable.getColumnCount();i++)
		{
			int dataIndex=statsTableHeaders.indexOf(statisticsTable.getColumn(i).getText());
			if(dataIndex!=-1)
			{
				String data="";
				if(dataIndex==0) data=device.getDeviceAddressx();
				else if(dataIndex==1) data=device.getDeviceSubnetMask();
				else if(dataIndex==2) data=device.getDeviceGatewayAddress();
				else if(dataIndex==3) data=device.getDeviceMac();
				else if(dataIndex==4) data=device.getDeviceDhcpMode();
				else if(dataIndex==5) data=device.getDeviceName();
				else if(dataIndex==6) data=treeDeviceNode.getParentTreeNode()!=null?treeDeviceNode.getParentTreeNode().getTreeNodeName():"";
				else if(dataIndex==7) data=device.getDeviceLocation();
				else if(dataIndex==8) data=device.getDeviceContact();
				else if(dataIndex==9) data=device.getDeviceArticleNo();
				else if(dataIndex==10) data=device.getDeviceSerialNo();
				else if(dataIndex==11) data=device.getDeviceFirmwareVersion();
				else if(dataIndex==12) data=device.getDeviceHardwareVersion();
				else if(dataIndex==13) data=device.getDeviceInventoryString();
				else if(dataIndex==14) data=device.lastPollTime!=null?device.lastPollTime:"";
				else if(dataIndex==15) data=device.lastResponseTime!=null?device.lastResponseTime:"";
				else if(dataIndex==16)
				{
					data = device.getDeviceUptime();
				}
				else if(dataIndex==17) data=device.getDeviceHostname();
				else if(dataIndex==18) data=device.getDevicePoePoweredDeviceStatus();
				else if(dataIndex==19) data=device.getDeviceTemperature();
				else if(dataIndex==20)
				{
					final String[] valuesTxt=new String[]{"5 sec","15 sec","30 sec","1 min","5 min","10 min","15 min","20 min","30 min","45 min","1 h","2 h","3 h","4 h","5 h","6 h","12 h","24 h"};
					final int[] valuesMin=new int[]{-5,-15,-30,1,5,10,15,20,30,45,60,120,180,240,300,360,720,1440};
					data=device.getAutoRefresh()?(valuesTxt[ArrayUtils.indexOf(valuesMin,device.getAutoRefreshInterval())]):"OFF";
				}
				else if(dataIndex==21) data=DeviceType.valueOf(device.getDeviceType()).getTypeName();
				
				ti.setText(i,data!=null?data:"");
			}
		}
		   	
	    updateStatsLabel();
		
		// Sorting is deferred to the timer task, as in updateStatsTableItem.
		statsUpdated=true;
	}
	
	}
