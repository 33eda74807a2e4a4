package com.selvevio.gui;
import com.selvevio.TMv2.TopologyManager;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesList;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.licenseManager.v2.Nmpv2LicenseManager;
import com.selvevio.log.NmpLogManager;
import com.selvevio.tools.services.ServicesLogicHandler;
import com.selvevio.tools.services.view.ServicesMainTab;
import java.text.Collator;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.ArrayUtils;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;

public class GuiApplicationMain {
	public GuiLogicAndAdditionalWindows glanw = null;
	
	private Shell sShell = null;
	private SashForm sashForm = null;
	private int treeSashPrcA = 20;
	private int treeSashPrcB = 80;
	
	private SashForm dataSashForm;
	private SashForm selectedTreeItemSashForm;

	private int sashLogPrcA = 80;
	private int sashLogPrcB = 20;
	
	private int sashVisPrcA = 50;
	private int sashVisPrcB = 50;
	public boolean tabbedLog = false;
	
	public CTabFolder dataTabFolder = null;
	public CTabItem statsTabItem = null;
	public CTabItem dataTabItem = null;
	public CTabItem mapTabItem = null;
	public CTabItem endToEndProvTabItem = null;
	public CTabItem servicesTabItem = null;
	
	public Table statisticsTable = null;
	public Composite backTextComposite = null;
	public Composite backVisComposite = null;
	public Composite mapArea = null;
	public Composite endToEndProvComposite = null;
	public Composite servicesComposite = null;
	
	public TopologyManager tm = null;
	
	/**
	 * This method creates the main sash form holding the device tree and the data area
	 */
	private void createSashForm() {
		GridData gridData1 = new GridData();
		gridData1.horizontalAlignment = GridData.FILL;
		gridData1.grabExcessHorizontalSpace = true;
		gridData1.grabExcessVerticalSpace = true;
		gridData1.verticalAlignment = GridData.FILL;
		gridData1.horizontalSpan = 2;
	    sashForm = new SashForm(sShell, SWT.NONE);
	    sashForm.setLayout(new FillLayout());
	    sashForm.setLayoutData(gridData1);
	    sashForm.setSashWidth(2);
	    
	    createTree();
	    createDataArea();
	    // The roots can only be expanded after createTree has attached the logic tree.
	    DevicesGuiTree.getDevicesTreeInstance().expandRootItems();
	    // The weights are applied only after createTree and createDataArea have added both
	    // children: 20 % tree, 80 % data.
	    sashForm.setWeights(new int[] {treeSashPrcA, treeSashPrcB});
	}

	private void createTree() {
		DevicesGuiTree guiTreeInstance = DevicesGuiTree.initDevicesGuiTreeInstance(sashForm);
		DevicesList devList = DevicesList.getDevicesListInstance();
		// The devices timer starts only when a device list exists; otherwise the tree stays
		// without data.
		if(devList != null) {
			guiTreeInstance.setTreeData(devList.getLogicTree());
			GuiActions.getGuiActionsInstance().startDevicesTimer();
		}
	}
	
	private void createDataArea() {
		dataSashForm = new SashForm(sashForm, SWT.VERTICAL);
		dataSashForm.setLayout(new FillLayout());
		dataSashForm.setSashWidth(2);
		
		dataTabFolder = new CTabFolder(dataSashForm, SWT.NONE);
		dataTabFolder.setBackground(dataTabFolder.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		dataTabFolder.setBackgroundMode(SWT.INHERIT_FORCE);
		
		statsTabItem = new CTabItem(dataTabFolder, SWT.NONE);
		// glanw must be set before the data area is built, because every tab title is read from
		// its bundle.
		statsTabItem.setText(glanw.al.bundle.getString("info.txt741"));
		
		Composite c = new Composite(dataTabFolder, SWT.BORDER);
		createStatsTab(c);
		statsTabItem.setControl(c);
		
		dataTabItem = new CTabItem(dataTabFolder, SWT.NONE);
		dataTabItem.setText(glanw.al.bundle.getString("global.status"));

		selectedTreeItemSashForm = new SashForm(dataTabFolder, SWT.VERTICAL);
		selectedTreeItemSashForm.setLayout(new FillLayout());
		selectedTreeItemSashForm.setSashWidth(2);

		dataTabItem.setControl(selectedTreeItemSashForm);
	
		backTextComposite = new Composite(selectedTreeItemSashForm, SWT.NONE);
		backTextComposite.setLayout(new FillLayout());
		createTextTabs(null,-1,-1,-1,-1);
		
		GridLayout gridLayoutVis = new GridLayout();
		gridLayoutVis.numColumns = 1;
		backVisComposite = new Composite(selectedTreeItemSashForm, SWT.BORDER);
		backVisComposite.setLayout(gridLayoutVis);
		backVisComposite.setBackground(GuiDisplay.getDisplayInstance().getSystemColor(SWT.COLOR_WHITE));
		createDeviceVisualisation(null, -1, -1);
		
		// setWeights needs exactly one weight per child, so it runs only after both composites
		// exist.
		selectedTreeItemSashForm.setWeights(new int[] {sashVisPrcA, sashVisPrcB});

		if(Nmpv2LicenseManager.getLicenseManager().isProfessionalVariant()) {
			mapTabItem = new CTabItem(dataTabFolder, SWT.NONE);
			mapTabItem.setText(glanw.al.bundle.getString("info.txt1007"));
			mapTabItem.setData("tab", "topology");
			mapArea = new Composite(dataTabFolder, SWT.BORDER);
			mapTabItem.setControl(mapArea);
			createMapInterface(null);
			if(mapTabItem != null) {
				dataTabFolder.addSelectionListener(new SelectionAdapter() {
					@Override
					public void widgetSelected(SelectionEvent e) {
						// tm can still be null when a tab is selected, so nothing happens until it
						// is set.
						if(tm != null) {
							// The window is only shown while the map tab is selected and is
							// destroyed when any other tab is selected.
							if(e.item != mapTabItem) {
								tm.destroyNullMapElementLocationsWindow();
							} else {
								tm.nullMapElementLocationsWindow(GuiApplicationMain.this.sShell);
							}
						}
					}
				});
			}
			endToEndProvTabItem = new CTabItem(dataTabFolder, SWT.NONE);
			endToEndProvTabItem.setText("End-To-End Monitoring");
			endToEndProvComposite = new Composite(dataTabFolder, SWT.NONE);
			createEndToEndProvisioningInteface();
			endToEndProvTabItem.setControl(endToEndProvComposite);
			
			if(ServicesLogicHandler.getInstance().getServicesActiveFlag()) {
				servicesTabItem = new CTabItem(dataTabFolder, SWT.NONE);
				servicesTabItem.setText("Services");
				servicesComposite = new Composite(dataTabFolder, SWT.NONE);
				new ServicesMainTab(servicesComposite);
				servicesTabItem.setControl(servicesComposite);
			}
		}
		
		createLogInfo(null);
		
		// In tabbed-log mode the tab folder fills the whole sash instead of sharing it with the
		// log area.
		if(tabbedLog) {
			dataSashForm.setMaximizedControl(dataTabFolder);
		} else {
			// The weights array must match the number of children of dataSashForm at this point.
			dataSashForm.setWeights(new int[] {sashLogPrcA, sashLogPrcB});
		}
		// Index 0 is the statistics tab, always the first one created.
		dataTabFolder.setSelection(0);
	}
	
	private ArrayList<String> statsTableHeaders = new ArrayList<String>();
	
	/**
	 * This method creates a listener to sort the statisticTable in ascending / descending case
	 * After that all items are compared with all items and sorted with a comparator
	 */
	final class StatsSortListenerFactory implements Listener {

	    private Collator col = Collator.getInstance(Locale.getDefault());

	    private StatsSortListenerFactory() {}

	    public Listener getListener() {
	        // Each instance keeps its own colIndex and updown, so a new listener starts with no
	        // sort state.
	        return new StatsSortListenerFactory();
	    }

	    @Override
		public void handleEvent(Event e) {
	        TableColumn currentColumn = (TableColumn)e.widget;
	        Table table = currentColumn.getParent();
	        TableItem selected[] = table.getSelection();
	        if (e.detail == 0) {
	            int sortDirection = table.getSortDirection();
	            int newSortDirection;
	            if (sortDirection == SWT.UP) {
	                newSortDirection = SWT.DOWN;
	            } else {
	                newSortDirection = SWT.UP;
	            }
	            // Only a second click on the same column flips the direction and updown; a newly
	            // chosen column keeps the current direction.
	            if (currentColumn == table.getSortColumn()) {
	                updown = (updown == 1) ? -1 : 1;
	                table.setSortDirection(newSortDirection);
	            } else {
	                table.setSortDirection(sortDirection);
	            }
	            table.setSortColumn(currentColumn);
	        }
	        // colIndex is shared by all comparators and must be set before Arrays.sort runs.
	        colIndex = searchColumnIndex(currentColumn);
	        table.setRedraw(false);
	        TableItem items[] = table.getItems();
	        if (table.getColumn(colIndex).getText().equals(glanw.al.bundle.getString("ipReq.ip")) ||
	        		table.getColumn(colIndex).getText().equals(glanw.al.bundle.getString("ipReq.mask")) ||
	        		table.getColumn(colIndex).getText().equals(glanw.al.bundle.getString("ipReq.gate"))) {
	        	Arrays.sort(items, cIp);
	        } else if (table.getColumn(colIndex).getText().equals(glanw.al.bundle.getString("info.txt11"))) { // Only uptime column
	        	Arrays.sort(items, uptimeComparator);
            } else if (colIndex == 0) { // Status column (numerical)
            	Arrays.sort(items, statusComparator);
	        } else {
	            Arrays.sort(items, strComparator);
	        }
	        // SWT items cannot be reordered, so each item is re-created at index i in sorted order
	        // and the old one disposed, which keeps the item count constant throughout the loop.
	        table.setItemCount(items.length);
	        ArrayList<TableItem> select = new ArrayList<TableItem>();
	        for (int i = 0; i < items.length; i++) {
	            TableItem item = new TableItem(table, SWT.NONE, i);
	            // Only the image of column 0 is carried over to the new item; images in other
	            // columns are dropped.
	            item.setImage(0, items[i].getImage(0));
	            item.setText(getData(items[i]));
	            item.setData("node", items[i].getData("node"));
	            ((DevicesLogicTree.TreeNode)items[i].getData("node")).setNodeTableItem(item);
	            // The selection is rebuilt from the new items, because the previously selected
	            // items are disposed.
	            if(selected != null && selected.length > 0 && ArrayUtils.contains(selected, items[i])){
	            	select.add(item);
	            }
	            items[i].dispose();
	        }
	        if(select != null && select.size() > 0) {
	        	selected = new TableItem[select.size()];
	        	table.setSelection(select.toArray(selected));
	        }
	        table.setRedraw(true);
	    }

	    /**
	     * Returns the texts of all columns of the given item.
	     */
	    private String[] getData(TableItem t) {
			 	Table table = t.getParent();
			 	int colCount = table.getColumnCount();
			 	String[] s = new String[colCount];
	            for (int i = 0; i < colCount; i++) {
	                s[i] = t.getText(i);
	            }
	            return s;
	    }

	    /**
	     * Returns the index of the given column in its table.
	     *
	     * @param currentColumn the column to look up
	     * @return the column index, 0 if not found
	     */
	    private int searchColumnIndex(TableColumn currentColumn) {
	    	// Returns 0 when the column is not found, which sends the sort to the status
	    	// comparator.
	    	int in = 0;
	        Table table = currentColumn.getParent();
	        for (int i = 0; i < table.getColumnCount(); i++) {
	            if (table.getColumn(i) == currentColumn) {
	                in = i;
	            }
	        }
	        return in;
	    }

	    /**
	     * Spaltenindex
	     */
	    private int colIndex = 0;
	    private int updown = -1;
	    
	    private Comparator<TableItem> strComparator = new Comparator<TableItem>() {
	    		@Override
				public int compare(TableItem t1,TableItem t2) {
		       
	    			// Case 1 -> Parse the date string to a long as the column contains date and time 
	    			// Case 2 -> Compare the two strings with each other
	    			if(statisticsTable.getColumn(colIndex).getText().equals(glanw.al.bundle.getString("info.txt1006")) ||
	    					statisticsTable.getColumn(colIndex).getText().equals(glanw.al.bundle.getString("info.txt1005"))) 
	    			{
	    				String v1 = t1.getText(colIndex);
	    				String v2 = t2.getText(colIndex);
			            try {
			                DateFormat formatter = new SimpleDateFormat("dd.MM.yyyy - HH:mm:ss");
			            	
			  				// Dates become epoch milliseconds, which are then compared as text by
			  				// the collator; if parsing fails, the value not yet converted keeps
			  				// its displayed text.
			  				v1 = "" +formatter.parse(v1).getTime();
							v2 = "" +formatter.parse(v2).getTime();
							
			            } catch (ParseException e) {
			            }
	    				return col.compare(v1, v2) * updown;
	    			} else { 
	    				String v1 = t1.getText(colIndex);
	    				String v2 = t2.getText(colIndex);
		    			return col.compare(v1, v2) * updown;
	    			}
	            			    
	    		}
		};
		
		private Comparator<TableItem> statusComparator = new Comparator<TableItem>() {
    		@Override
			public int compare(TableItem t1,TableItem t2) {
    			// Compare the numerical device status of the nodes
    			DeviceObject d1 = t1.getData("node") != null ? ((DevicesLogicTree.TreeNode) t1.getData("node")).getDeviceObject() : null;
    			DeviceObject d2 = t2.getData("node") != null ? ((DevicesLogicTree.TreeNode) t2.getData("node")).getDeviceObject() : null;

    			try {
    				// Rows without a node or device object count as status 0.
    				int d1S = (d1 == null ? 0 : d1.getDeviceStatus());
					int d2S = (d2 == null ? 0 : d2.getDeviceStatus());
					if(d1S > d2S) return 1 * updown;
					else if (d1S < d2S) return -1 * updown;
					else return 0 * updown;
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
    			return -1 * updown;
    		}
		};

		private Comparator<TableItem> uptimeComparator = new Comparator<TableItem>() {
    		@Override
			public int compare(TableItem t1,TableItem t2) {
    			// Compare the uptime by parsing its digits as a long
    			String v1 = t1.getText(colIndex);
    			String v2 = t2.getText(colIndex);
    			try {
    				// All non-digits are stripped before parsing, e.g. "1d 02:03:04" becomes
    				// 1020304; an empty cell counts as 0, and a digit run too long for a long
    				// fails parsing and falls through to -1.
    				long v1L = (v1.equals("") ? 0 : Long.parseLong(v1.replaceAll("[\\D]", "")));
					long v2L = (v2.equals("") ? 0 : Long.parseLong(v2.replaceAll("[\\D]", "")));
					if(v1L > v2L) return 1 * updown;
					else if (v1L < v2L) return -1 * updown;
					else return 0 * updown;
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
    			return -1 * updown;
    		}
		};
		
	    private Comparator<TableItem> cIp = new Comparator<TableItem>() {
			@Override
			public int compare(TableItem t1,TableItem t2) {
				// Converts the IP strings into long values to compare the IPs

				// Side effect: the modulo 256 may give wrong results if an IP is not a standard IPv4 address.
				
				// Case 1 Valid IPs will be compared and result will be returned
				if(glanw.al.isValidIPv4(t1.getText(colIndex)) 
						&& glanw.al.isValidIPv4(t2.getText(colIndex))) {
					try {	
						String[] ipBytesA = t1.getText(colIndex).split("\\.");
						String[] ipBytesB = t2.getText(colIndex).split("\\.");
	
						long aa = 0;
						long bb = 0;
						for (int i = 3; i >= 0; i--) {
							aa += (Integer.parseInt(ipBytesA[i]) % 256 * Math.pow(256, 3-i));
							bb += (Integer.parseInt(ipBytesB[i]) % 256 * Math.pow(256, 3-i));
						}
						
						if (aa > bb) return (1 * updown);
						else if (aa < bb) return (-1 * updown);
						else return (0 * updown);
					} catch(NumberFormatException e) { return (-1 * updown); }
				} else if (glanw.al.isValidIPv4(t1.getText(colIndex)) 
						&& !glanw.al.isValidIPv4(t2.getText(colIndex))) { // Case 2 Any value is greater than no valid value 
					// A valid address sorts above any invalid text in ascending order.
					return (1 * updown);
				} else if (!glanw.al.isValidIPv4(t1.getText(colIndex)) 
						&& glanw.al.isValidIPv4(t2.getText(colIndex))) {
					return (-1 * updown);
				} else { // Case 3 Both values are not valid
					return (-1 * updown);
				}
			}
		};
	}
	
	private boolean statsUpdated = false;
	private Timer statisticsTableSortTimer = null;
	private TimerTask statisticsTableSortTimerTask = null;
	/**
	 * Re-applies the current sort of the stats table by invoking the sort column's selection listener
	 */
	private void fireStatisticsTableSort() {
		if(statisticsTable != null && !statisticsTable.isDisposed()) {
			// asyncExec runs the sort on the UI thread, so this may be called from the timer
			// thread; the disposal check is repeated inside because the table can be disposed
			// before the runnable runs.
			statisticsTable.getDisplay().asyncExec(new Runnable() {
				@Override
				public void run() {
					try {
						if(statisticsTable != null && !statisticsTable.isDisposed()) {
							if(statisticsTable.getSortColumn() != null) {
								// 13 is SWT.Selection, so this calls the sort listener registered
								// on the current sort column directly, reusing its direction and
								// comparator choice.
								if(statisticsTable.getSortColumn().getListeners(13) != null 
										&& statisticsTable.getSortColumn().getListeners(13).length > 0) {
									Event e = new Event();
									e.widget = statisticsTable.getSortColumn();
									// A nonzero detail tells handleEvent to re-sort without
									// toggling the direction or changing the sort column; a real
									// header click arrives with detail 0.
									e.detail = 1; // Not zero so that the sort method is applied without changing the sort direction
									statisticsTable.getSortColumn().getListeners(13)[0].handleEvent(e);
								}
							}
						}
					} catch (Exception e) {}
				}
			});
		}
	}
}
