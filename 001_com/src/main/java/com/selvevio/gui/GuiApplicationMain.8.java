package com.selvevio.gui;

import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.log.NmpLogManager;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Iterator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Holds the statistics table and the column-selection dialog and CSV export that act on it.
 */
public class GuiApplicationMain {
	public GuiLogicAndAdditionalWindows glanw = null;
	public Table statisticsTable = null;

	private ArrayList<String> statsTableHeaders = new ArrayList<String>();


	/**
	 * Opens a dialog to choose which columns the statistics table shows and in which order.
	 * The choice is stored in the application config data and the table is rebuilt on apply.
	 * 
	 * @param statisticTable
	 */
	private void statisticTableColumnSelect(Table statisticTable){
		final Shell sh = new Shell(statisticTable.getShell(), SWT.DIALOG_TRIM | SWT.TOOL);
		sh.setText(glanw.al.bundle.getString("info.txt741")+" - "+glanw.al.bundle.getString("info.txt1188"));
		// Four grid columns: available list, add/remove arrows, selected list, up/down arrows;
		// each label and button spans two, the separator all four.
		sh.setLayout(new GridLayout(4,false));
		GridData gd = new GridData();
		gd.horizontalSpan = 2;
		Label l = new Label(sh, SWT.NONE);
		l.setText(glanw.al.bundle.getString("info.txt1189"));
		l.setLayoutData(gd);
		gd = new GridData();
		gd.horizontalSpan = 2;
		l = new Label(sh, SWT.NONE);
		l.setText(glanw.al.bundle.getString("info.txt1190"));
		l.setLayoutData(gd);
		
		gd = new GridData();
		gd.widthHint = 150;
		gd.heightHint = 250;
		final List availableColumnsList = new List(sh, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		// Every header starts out as available; the ones the table already shows are moved to the
		// right-hand list just before the dialog opens.
		Iterator<String> it = statsTableHeaders.iterator();
		while(it.hasNext()){
			String item = (String) it.next();
			availableColumnsList.add(item);
		}
		availableColumnsList.setLayoutData(gd);
		Composite c = new Composite(sh, SWT.NONE);
		c.setLayout(new GridLayout(1, true));
		c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		final Button selectOne = new Button(c, SWT.ARROW | SWT.RIGHT);
		selectOne.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		final Button unselectOne = new Button(c, SWT.ARROW | SWT.LEFT);
		unselectOne.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		gd = new GridData();
		gd.widthHint = 150;
		gd.heightHint = 250;
		final List selectedColumnsList = new List(sh, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		selectedColumnsList.setLayoutData(gd);
		c = new Composite(sh, SWT.NONE);
		c.setLayout(new GridLayout(1, true));
		c.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		final Button moveUp = new Button(c, SWT.ARROW);
		moveUp.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		final Button moveDown = new Button(c, SWT.ARROW | SWT.DOWN);
		moveDown.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		selectOne.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] selection = availableColumnsList.getSelection();
				if(selection != null && selection.length>0){
					for(String item : selection){
						availableColumnsList.remove(item);
						selectedColumnsList.add(item);
					}
				}
			}
		});
		
		unselectOne.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] selection = selectedColumnsList.getSelection();
				if(selection != null && selection.length>0){
					for(String item : selection){
						selectedColumnsList.remove(item);
						availableColumnsList.add(item);
					}
				}
			}
		});
		
		moveUp.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] selection = selectedColumnsList.getSelection();
				// Only a single selected item is moved; a multi-selection is ignored.
				if(selection != null && selection.length==1){
					String item = selection[0];
					int index = selectedColumnsList.indexOf(item);
					if(index >= 1){
						selectedColumnsList.remove(index);
						selectedColumnsList.add(item, index-1);
						// Reselecting the moved item lets repeated clicks keep moving the same
						// entry.
						selectedColumnsList.deselectAll();
						selectedColumnsList.select(index-1);
					}
				}
			}
		});
		
		moveDown.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] selection = selectedColumnsList.getSelection();
				if(selection != null && selection.length==1){
					String item = selection[0];
					int index = selectedColumnsList.indexOf(item);
					if(index < selectedColumnsList.getItemCount()-1){
						selectedColumnsList.remove(index);
						selectedColumnsList.add(item, index+1);
						selectedColumnsList.deselectAll();
						selectedColumnsList.select(index+1);
					}
				}
			}
		});
		
		new Label(sh, SWT.SEPARATOR|SWT.HORIZONTAL).setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 4, 1));
		
		final Button btApply = new Button(sh, SWT.PUSH);
		btApply.setText(glanw.al.bundle.getString("global.buttonApply"));
		btApply.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		btApply.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {

				String [] selectedItems = selectedColumnsList.getItems();
				// With an empty selected list nothing is changed; the config and table stay as
				// they were and the dialog just closes.
				if(selectedItems!=null && selectedItems.length>0){
					// remove old config data
					Object [] keys = glanw.al.getApplicationConfigData().keySet().toArray();
					for(Object key : keys){
						if(((String)key).startsWith("statsColumn")){
							glanw.al.getApplicationConfigData().remove(key);
						}
					}
					// add new config
					for(int i=0; i<selectedItems.length; i++){
						String key="statsColumn"+(i+1);
						glanw.al.getApplicationConfigData().put(key, ""+statsTableHeaders.indexOf(selectedItems[i]));
					}
					// remove old statistic table
					statisticTable.removeAll();
					for(TableColumn tc : statisticTable.getColumns()){
						tc.dispose();
					}
					// This untitled column stays at index 0 ahead of the chosen ones; the export
					// loop starts at 1 to leave it out.
					TableColumn tc = new TableColumn(statisticsTable, SWT.NONE);
					// generate new statistic table
					for(int i = 0; i< statsTableHeaders.size(); i++){
						if(glanw.al.getApplicationConfigData().containsKey("statsColumn"+(i+1))){
							try{
								tc = new TableColumn(statisticsTable, SWT.NONE);
								tc.setText(statsTableHeaders.get(Integer.parseInt(((String)glanw.al.getApplicationConfigData().get("statsColumn"+(i+1))))));
								tc.addListener(SWT.Selection, new StatsSortListenerFactory().getListener());
								tc.pack();
							}catch(Exception ex){
							}
						}
					}
					//update table data
					if(DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelectionCount() == 1 && DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0]!=null){
						TreeItem selection = DevicesGuiTree.getDevicesTreeInstance().getGuiTree().getSelection()[0];
						fillStatsTable((DevicesLogicTree.TreeNode) selection.getData("node"),true);
					}else{
						fillStatsTable(null,true);
					}
				}
				sh.close();
			}
		});
		
		final Button btCancel = new Button(sh, SWT.PUSH);
		btCancel.setText(glanw.al.bundle.getString("global.buttonCancel"));
		btCancel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		btCancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				sh.close();
			}
		});

		// Columns whose text isn't a header, such as the untitled first one, stay out of the
		// selected list.
		TableColumn[] currentColumns = statisticTable.getColumns();
		if(currentColumns!=null && currentColumns.length>0){
			for(TableColumn tableColumn : currentColumns){
				String item = tableColumn.getText();
				int index = availableColumnsList.indexOf(item);
				if(index != -1){
					selectedColumnsList.add(item);
					availableColumnsList.remove(item);
				}
			}
		}
		
		sh.pack();
		sh.open();
		// Blocks the caller until the dialog is disposed by Apply, Cancel or closing the window.
		while (!sh.isDisposed()) {
			if (!sh.getDisplay().readAndDispatch()) sh.getDisplay().sleep();
		}
	}

	private void exportStatisticsTable(String exportPath, Table statisticTable){
		if(statisticTable!=null && !statisticTable.isDisposed()){
			try {
				TableColumn[] tableColumns = statisticTable.getColumns();
				TableItem[] tableItems = statisticTable.getItems();
				// No file is created when the table has no columns or no rows.
				if(tableColumns!=null && tableColumns.length>0 && tableItems!=null && tableItems.length>0){
					BufferedWriter out = new BufferedWriter(new FileWriter(exportPath));
					
					String header = "";
					// Starts at 1 to skip the untitled first column; every field ends with ';' and
					// every line with '\n'.
					for(int i=1; i<tableColumns.length; i++){
						header+=tableColumns[i].getText()+";";
					}
					out.write(header+"\n");
					for(TableItem tableItem : tableItems){
						String dataRow = "";
						for(int i=1; i<tableColumns.length; i++){
							dataRow+=tableItem.getText(i)+";";
						}
						out.write(dataRow+"\n");
					}
					out.close();
				}
			} catch (Exception e3) {
				// Write failures are only logged; the caller gets no error.
				NmpLogManager.getLogManager().debugLog(e3);
			}
		}
	}
}
