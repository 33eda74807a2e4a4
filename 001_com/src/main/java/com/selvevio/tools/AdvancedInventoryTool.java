/*
 * Shows a window that lists the chosen devices by address and name, and turns each non-blank line
 * typed into the text box (a dot string) into an extra result column. Each cell is filled with
 * values read by XPath from the device's stored XML documents. The constructor flattens the tree
 * nodes into device nodes, and openGui builds the window. The start button launches a submitter
 * thread that queues one task per device on a five-thread pool. Tasks write their results back on
 * the display thread through syncExec, and pendingTasks decides when the last one has finished so
 * stopProcedure can restore the buttons. The export button writes the table as semicolon-separated
 * text and spreads multi-value results over several lines.
 */
package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree.TreeNode;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiActions;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.log.NmpLogManager;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

import resources.Localization;

public class AdvancedInventoryTool {
	/**
	 * Application logic singleton; only its resource bundle is used here, for button and column
	 * labels.
	 */
	private ApplicationLogic al = null;
	/**
	 * Holds device nodes only, in selection order, and stays null when the constructor receives
	 * null.
	 */
	private ArrayList<TreeNode> nodesList = null;
	
	/**
	 * Takes a device node as it is, and for any other node lets getChildDeviceNodesList append
	 * that node's device descendants into the same list.
	 */
	public AdvancedInventoryTool(ArrayList<TreeNode> nodes) {
		al = ApplicationLogic.getApplicationLogicInstance();
		
		if (nodes != null) {
			nodesList = new ArrayList<TreeNode>();
			for (TreeNode node : nodes) {
				if (node.isDevice()) {
					nodesList.add(node);
				} else {
					node.getChildDeviceNodesList(nodesList);
				}
			}
		}
	}
	
	private Shell parentShell = null;
	/**
	 * False while a procedure runs; the shell listener reads it to veto closing the window.
	 */
	private boolean closeAllowed = true;
	
	/**
	 * Builds the window only when a parent is given, because the new shell is owned by the parent
	 * and takes its image.
	 */
	public void openGui(Shell parentShell) {
		this.parentShell = parentShell;
		if (parentShell != null) {
			createToolWindow();
		} else {
			// if no parent window is specified, nothing is done
		}
	}

	private Shell toolShell = null;
	private Table resultsTable = null;
	/**
	 * Maps a device address to its table row so worker tasks can find the row to write into; keys
	 * are added only while the table is filled.
	 */
	private HashMap<String, TableItem> tableItemMap;
	private ProgressBar progressBar = null;
	private Button btStartProcedure = null;
	private Button btExportResults = null;
	private Button btClose = null;
	
	private void createToolWindow() {
		toolShell = new Shell(parentShell, SWT.SHELL_TRIM | SWT.TOOL);
		toolShell.setImage(parentShell.getImage());
		toolShell.setText(Localization.AdvancedInventoryTool_0);
		toolShell.setLayout(new GridLayout(1, false));
		
		// Uses two equal-width columns without margins, so the start and export buttons share a
		// row evenly while the other widgets span both columns.
		GridLayout containterGl = new GridLayout(2, true);
		containterGl.marginWidth = 0;
		containterGl.marginTop = 0;
		containterGl.marginRight = 0;
		containterGl.marginLeft = 0;
		containterGl.marginHeight = 0;
		containterGl.marginBottom = 0;
		
		Composite container = new Composite(toolShell, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		container.setLayout(containterGl);
		
		Label dotStringLabel = new Label(container, SWT.NONE);
		dotStringLabel.setText(Localization.AdvancedInventoryTool_1);
		dotStringLabel.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		GridData gd = new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1);
		// Gives the multi-line dot string box room for several lines.
		gd.heightHint = 70;
		Text dotStringText = new Text(container, SWT.BORDER | SWT.MULTI);
		dotStringText.setLayoutData(gd);
		
		Label hSeparator = new Label(container, SWT.SEPARATOR | SWT.HORIZONTAL);
		hSeparator.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		
		gd = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
		// Columns 0 and 1 are fixed to address and name; every column from index 2 on belongs to
		// one dot string, in the order the lines were typed.
		resultsTable = new Table(container, SWT.BORDER | SWT.FULL_SELECTION | SWT.SINGLE);
		resultsTable.setHeaderVisible(true);
		resultsTable.setLinesVisible(true);
		resultsTable.setBackground(resultsTable.getDisplay().getSystemColor(SWT.COLOR_WHITE));
		resultsTable.setLayoutData(gd);
		
		TableColumn tc = new TableColumn(resultsTable, SWT.NONE);
		tc.setText(al.bundle.getString("info.txt1000")); //$NON-NLS-1$
		tc.setWidth(100);
		tc = new TableColumn(resultsTable, SWT.NONE);
		tc.setText(al.bundle.getString("info.txt708")); //$NON-NLS-1$
		tc.setWidth(120);
		
		// Draws the cells itself so that multi-line results, joined with line breaks, are measured
		// and shown in full instead of being cut to one line.
		Listener paintListener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.MeasureItem: {
					TableItem item = (TableItem) event.item;
					String text = getText(item, event.index);
					Point size = event.gc.textExtent(text);
					event.width = size.x;
					// Row height grows to the tallest text, so a three-line result makes the whole
					// row three lines high.
					event.height = Math.max(event.height, size.y);
					break;
				}
				case SWT.PaintItem: {
					TableItem item = (TableItem) event.item;
					String text = getText(item, event.index);
					Point size = event.gc.textExtent(text);
					// Centers only the address column vertically; for a row 48 pixels high with
					// text 16 high, the offset is (48-16)/2 = 16.
					int offset2 = event.index == 0 ? Math.max(0, (event.height - size.y) / 2) : 0;
					event.gc.drawText(text, event.x, event.y + offset2, true);
					break;
				}
				case SWT.EraseItem: {
					// Clears the foreground bit so the table does not draw the text natively as
					// well, which would overlap the custom drawing.
					event.detail &= ~SWT.FOREGROUND;
					break;
				}
				}
			}

			String getText(TableItem item, int column) {
				String text = item.getText(column);
				return text;
			}
		};
		resultsTable.addListener(SWT.MeasureItem, paintListener);
		resultsTable.addListener(SWT.PaintItem, paintListener);
		resultsTable.addListener(SWT.EraseItem, paintListener);
		
		// fill the table
		tableItemMap = new HashMap<String, TableItem>();
		// Stripes follow the list index i, not the number of rows added, so a skipped node shifts
		// the shading pattern.
		for (int i = 0; i < nodesList.size(); i++) {
			TreeNode deviceNode = nodesList.get(i);
			
			// check if the specified node is not null and is a valid device node
			if (deviceNode != null && deviceNode.isDevice()) {
				TableItem ti = new TableItem(resultsTable, SWT.NONE);
				ti.setText(0, deviceNode.getDeviceObject().getDeviceAddress());
				ti.setText(1, deviceNode.getDeviceObject().getDeviceName());
				ti.setData("node", deviceNode); //$NON-NLS-1$
				if (i % 2 == 1) {ti.setBackground(GuiApplicationMain.cPastelLightGray);}
				
				// Registers the row under the device address; the submitter later creates tasks
				// only for addresses found here.
				tableItemMap.put(deviceNode.getDeviceObject().getDeviceAddress(), ti);
			} else {
				// if specified node is null or not a valid device node, it will not be added to the table
			}
		}
		
		// Rebuilds the result columns on every edit so they always match the current lines.
		dotStringText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				String[] dotStrings = dotStringText.getText().split("\n"); //$NON-NLS-1$
				
				// Hides the table while columns are removed and added so each change is not shown
				// on its own.
				resultsTable.setVisible(false);
				TableColumn[] columns = resultsTable.getColumns();
				// Disposes index 2 repeatedly, because each disposal shifts the later columns
				// left; with five columns the loop runs three times and leaves address and name.
				if (columns.length > 2) {
					for (int i = 0; i < columns.length - 2; i++) {
						TableColumn col = resultsTable.getColumn(2);
						col.dispose();
					}
				}

				// add additional columns
				for (String line : dotStrings) {
					if (!line.isBlank() && !line.isEmpty()) {
						TableColumn col = new TableColumn(resultsTable, SWT.NONE);
						col.setText(line.replaceAll("\n", "").replaceAll("\r", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						col.setWidth(100);
					}
				}
				
				resultsTable.setVisible(true);
			}
		});
		
		progressBar = new ProgressBar(container, SWT.SMOOTH | SWT.BORDER);
		progressBar.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false, 2, 1));
		// One step per row, since each finished device task advances the bar by one.
		progressBar.setMaximum(resultsTable.getItemCount());
		
		btStartProcedure = new Button(container, SWT.PUSH);
		btStartProcedure.setText(al.bundle.getString("start")); //$NON-NLS-1$
		btStartProcedure.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btStartProcedure.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Works as a start/stop toggle: when idle it collects the cleaned lines and
				// starts; when running it only clears the flag and disables itself until
				// stopProcedure enables it again.
				if (nodesList.size() > 0) {
					if (!inProgress) {
						// Cleans the lines exactly as the modify listener does, so dot string i
						// lines up with table column i + 2.
						ArrayList<String> checkedDotStrings = new ArrayList<String>();
						
						String[] dotStrings = dotStringText.getText().split("\n"); //$NON-NLS-1$
						for (String line : dotStrings) {
							if (!line.isBlank() && !line.isEmpty()) {
								checkedDotStrings.add(line.replaceAll("\n", "").replaceAll("\r", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							}
						}
						
						dotStrings = new String[checkedDotStrings.size()];
						dotStrings = checkedDotStrings.toArray(dotStrings);
						
						startProcedure(dotStrings);
					} else {
						// Ends the submitter loop at its next check, and tasks that start
						// afterwards only count themselves down; the last one reaches zero and
						// calls stopProcedure.
						inProgress = false;
						btStartProcedure.setEnabled(false);
					}
				} else {
					// no nodes are specified
				}
			}
		});
		
		btExportResults = new Button(container, SWT.PUSH);
		btExportResults.setText(al.bundle.getString("exportResults.csvFormat")); //$NON-NLS-1$
		btExportResults.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		btExportResults.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog fd = new FileDialog(parentShell, SWT.SAVE);
				fd.setText(al.bundle.getString("exportResults.csvFormat")); //$NON-NLS-1$
				fd.setFileName("search_results.csv"); //$NON-NLS-1$
				fd.setFilterExtensions(new String[]{"*.csv"}); //$NON-NLS-1$
				String selected = fd.open();
				
				if (selected != null) {
					try {
						TableColumn[] tableColumns = resultsTable.getColumns();
						TableItem[] tableItems = resultsTable.getItems();
						
						// Writes a file only when the table has at least one column and one row.
						if (tableColumns != null && tableColumns.length > 0 &&
								tableItems != null && tableItems.length > 0) {
							BufferedWriter out = new BufferedWriter(new FileWriter(selected));
							
							String header = ""; //$NON-NLS-1$
							for (int i = 0; i < tableColumns.length; i++) {
								header += tableColumns[i].getText() + ";"; //$NON-NLS-1$
							}
							out.write(header + "\n"); //$NON-NLS-1$
							
							for (TableItem tableItem : tableItems) {
								// Every record starts with address and name, followed by the
								// arrays that displayMessage stored under result_array_ plus the
								// column index.
								String dataRow = tableItem.getText(0) + ";" + tableItem.getText(1) + ";"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
								
								// Columns without stored data are skipped, so later arrays move
								// one position left in the record; the longest array sets how many
								// lines the record spans.
								int result_array_max_length = 0;
								ArrayList<String[]> result_arrays = new ArrayList<String[]>();
								for (int k = 2; k < tableColumns.length; k++) {
									if (tableItem.getData("result_array_" + k) != null) { //$NON-NLS-1$
										result_array_max_length = Math.max(((String[]) tableItem.getData("result_array_" + k)).length, result_array_max_length); //$NON-NLS-1$
										
										result_arrays.add(((String[]) tableItem.getData("result_array_" + k))); //$NON-NLS-1$
									} else {
										// no data
									}
								}
								
								// For arrays ["a","b"] and ["c"], line one is "addr;name;a;c;" and
								// line two is ";;b;;": the leading ";;" leaves address and name
								// empty, and the missing value becomes an empty cell.
								for (int idx = 0; idx < result_array_max_length; idx++) {
									int array_id = 0;
									for (String[] result_array : result_arrays) {
										if (result_array.length > idx) {
											dataRow += (idx > 0 && array_id == 0 ? ";;" : "") + result_array[idx] + ";"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										} else {
											dataRow += (idx > 0 && array_id == 0 ? ";;" : "") + ";"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
										}
										array_id++;
									}
									dataRow += "\n"; //$NON-NLS-1$
								}
								
								// A row with no stored results has no line break yet, so one is
								// added here.
								out.write(dataRow + (result_array_max_length == 0 ? "\n" : "")); //$NON-NLS-1$ //$NON-NLS-2$
							}
							out.close();
						} else {
							// no table or no data
						}
					} catch (Exception ex) {
						// Any failure while writing is only logged, and the dialog gives no
						// feedback.
						NmpLogManager.getLogManager().debugLog(ex);
					}
				} else {
					// nothing selected
				}
			}
		});
		container.pack();
		
		Label hSeparator1 = new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL);
		hSeparator1.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		
		btClose = new Button(toolShell, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose")); //$NON-NLS-1$
		btClose.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				//
				// ProgressBar Stop
				//
				try {
					// Stops the submitter thread if a run was ever started; errors from the stop
					// call are ignored, and the window closes in any case.
					if (procedureThread != null) {
						procedureThread.stop();
					} else {
						// thread is null
					}
				} catch (Exception ex) {
					// failures while stopping the thread are ignored
				}
				toolShell.close();
			}
		});
		toolShell.pack();
		
		//
		// Fenster groesse
		//
		toolShell.setSize(650, 400);
		
		// do not allow shell to close if procedure is still running
		toolShell.addShellListener(new ShellAdapter() {
			@Override
			public void shellClosed(ShellEvent e) {
				// Cancels the close request while a procedure is running.
				if (closeAllowed) {
					e.doit = true;
				} else {
					e.doit = false;
				}
			}
		});
		
		//
		// Zentriert
		//
		Rectangle rect = GuiActions.calculateWindowSizeAndPosition(toolShell);
		toolShell.setBounds(rect);
		
		toolShell.open();
	}
	
	private Thread procedureThread = null;
	private ThreadPoolExecutor threadPool = null;
	private LinkedBlockingQueue<Runnable> queue = null;
	
	/**
	 * Volatile because the UI thread writes it while the submitter and pool threads read it.
	 */
	private volatile boolean inProgress = false;
	
	// Counts the submitter plus every submitted task that has not finished yet.
	private final AtomicInteger pendingTasks = new AtomicInteger();
	
	/**
	 * Runs on whichever submitter or pool thread brings the count to zero, and that thread alone
	 * calls stopProcedure.
	 */
	private void taskFinished() {
		if (pendingTasks.decrementAndGet() == 0) {
			stopProcedure();
		}
	}
	
	/**
	 * Creates a new unbounded queue and a fixed pool of five threads for each run, so execute
	 * never rejects a task and at most five devices are queried at once.
	 */
	private void startProcedure(String[] dotStrings) {
		int poolSize = 5;
		
		queue = new LinkedBlockingQueue<Runnable>();
		threadPool = new ThreadPoolExecutor(poolSize, poolSize, 0L, TimeUnit.SECONDS, queue);
		
		inProgress = true;
		btStartProcedure.setText(al.bundle.getString("info.txt205")); //$NON-NLS-1$
		btExportResults.setEnabled(false);
		btClose.setEnabled(false);
		closeAllowed = false;
		
		progressBar.setSelection(0);
		// If the first task finishes before the second is submitted, the count goes from 2 to 1,
		// not to 0, because the submitter still holds its share.
		pendingTasks.set(1);
		
		// Submits tasks off the UI thread and stops submitting as soon as inProgress is cleared.
		procedureThread = new Thread(new Runnable() {
			@Override
			public void run() {
				for(int i = 0; i < nodesList.size() && inProgress; i++) {
					TreeNode deviceNode = nodesList.get(i);
			
					// check if the specified node is not null and is a valid device node
					if (deviceNode != null && deviceNode.isDevice() && tableItemMap.containsKey(deviceNode.getDeviceObject().getDeviceAddress())) {
						DeviceObject device = deviceNode.getDeviceObject();
						
						// create a task for each device
						createTask(device, dotStrings);
					} else {
						// skip this device node and don't create a task for it
					}
				}
				// Drops the submitter's own share; if no task was created, this reaches zero and
				// ends the run at once.
				taskFinished();
			}
		});
		procedureThread.start();
	}
	
	/**
	 * Clears the flag, discards queued tasks, interrupts running ones, and then restores the
	 * buttons and close permission on the display thread.
	 */
	private void stopProcedure() {
		inProgress = false;
		
		if (queue != null) {
			queue.clear();
			queue = null;
		} else {
			// no queue
		}
		
		if (threadPool != null) {
			threadPool.shutdownNow();
			threadPool = null;
		} else {
			// no thread pool.
		}
		
		// Called from a worker or submitter thread, so widget changes must go through the display;
		// syncExec waits until they are done.
		resultsTable.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				btStartProcedure.setText(al.bundle.getString("start")); //$NON-NLS-1$
				btStartProcedure.setEnabled(true);
				btExportResults.setEnabled(true);
				btClose.setEnabled(true);
				closeAllowed = true;
			}
		});
	}
	
	/**
	 * Queries every dot string for one device in turn and writes dot string i into column i + 2,
	 * first with a placeholder message and then with the result.
	 */
	private void createTask(DeviceObject device, String[] dotStrings) {
		Runnable task = new Runnable() {
			@Override
			public void run() {
				if (inProgress) {
					for (int i = 0; i < dotStrings.length; i++) {
						String dotString = dotStrings[i];
						
						// check the device
						if (device.getDeviceStatus() != DeviceTypeAndStatus.STATUS_UNAVAILABLE &&
								(device.getDeviceType() == DeviceTypeAndStatus.SWITCH_SELVEVIO_XML || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y")))) { //$NON-NLS-1$
							displayMessage(tableItemMap.get(device.getDeviceAddress()), i + 2, SWT.COLOR_BLACK, Localization.AdvancedInventoryTool_2);
							
							String[] result = getByDotString(device, dotString);
							if (result != null) {
								displayMessage(tableItemMap.get(device.getDeviceAddress()), i + 2, SWT.COLOR_BLACK, result);
							} else {
								displayMessage(tableItemMap.get(device.getDeviceAddress()), i + 2, SWT.COLOR_RED, Localization.AdvancedInventoryTool_41);
							}							
						} else {
							// device status or type does not allow the query
							displayMessage(tableItemMap.get(device.getDeviceAddress()), i + 2, SWT.COLOR_RED, Localization.AdvancedInventoryTool_42);							
						}
					}
					
					// Advances the bar once per device task that ran to the end.
					resultsTable.getDisplay().syncExec(new Runnable() {
						@Override
						public void run() {
							progressBar.setSelection(progressBar.getSelection() + 1);
						}
				        });
					
					// the last running task finishes the procedure
					taskFinished();
				} else {
					// A task that starts after a stop still counts itself down, so the count can
					// reach zero.
					taskFinished();
					return;
				}
			}
		};
		
		// Counts the task before handing it over, so it cannot finish and count down before it has
		// been counted.
		pendingTasks.incrementAndGet();
		threadPool.execute(task);
	}

	/**
	 * Does nothing once the table is disposed, and stores the message as a one-element array so
	 * the export treats it like a single result.
	 */
	private void displayMessage(TableItem ti, int colIdx, int color, String message) {
		if (resultsTable != null && !resultsTable.isDisposed()) {
			resultsTable.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					ti.setText(colIdx, message);
					ti.setForeground(colIdx, resultsTable.getDisplay().getSystemColor(color));
					
					ti.setData("result_array_" + colIdx, new String[] {message}); //$NON-NLS-1$
				}
			});
		} else {
			// table is null
		}		
	}
	
	/**
	 * Joins several values with line breaks, so ["0 = a","1 = b"] shows as two lines; a single
	 * value only replaces the text and keeps the cell's earlier color.
	 */
	private void displayMessage(TableItem ti, int colIdx, int color, String[] result) {
		if (resultsTable != null && !resultsTable.isDisposed()) {
			resultsTable.getDisplay().syncExec(new Runnable() {
				@Override
				public void run() {
					if (result.length != 1) {
						String message = ""; //$NON-NLS-1$
						for (String line : result) {
							message += (message.equals("") ? "" : "\n") + line; //$NON-NLS-1$ //$NON-NLS-2$
						}
						
						ti.setText(colIdx, message);
						ti.setForeground(colIdx, resultsTable.getDisplay().getSystemColor(color));
						
						ti.setData("result_array_" + colIdx, result); //$NON-NLS-1$
					} else {
						ti.setText(colIdx, result[0]);
						ti.setData("result_array_" + colIdx, result); //$NON-NLS-1$
					}
				}
			});
		} else {
			// table is null
		}		
	}
	
	/**
	 * Needs at least three dot-separated parts; the second part, lowercased, selects the device
	 * XML documents whose keys start with it. The first document that yields any element decides
	 * the result: one element gives its value, several give numbered lines. No match gives {""},
	 * too few parts give a localized message, and an exception gives its message.
	 */
	private String[] getByDotString(DeviceObject device, String dotString) {
		String[] result = {""}; //$NON-NLS-1$
		try {
			String[] dotStringElements = dotString.split("\\."); //$NON-NLS-1$
			
			if (dotStringElements.length >= 3) {
				// get xml id
				String xml_id = dotStringElements[1].toLowerCase();
				
				HashMap<String, byte[]> xmlsMap = device.getDeviceXmlDataMap();
				Object[] xmlsKyes = xmlsMap.keySet().toArray();
				
				// create xpath builder, external entities are not resolved
				SAXBuilder builder = new SAXBuilder();
				builder.setFeature("http://xml.org/sax/features/external-general-entities", false); //$NON-NLS-1$
				builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false); //$NON-NLS-1$
				builder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false); //$NON-NLS-1$
				XPathFactory xpathfactory = XPathFactory.instance();
				
				// search for the specified xml and its sub parts
				for (Object key : xmlsKyes) {
					String xml_name = (String) key;
					if (xml_name.startsWith(xml_id)) {
						// get the xPath query from the dot string
						String xPath = dotStringToXpath(xml_name.replaceAll(xml_id + "_", ""), dotString); //$NON-NLS-1$ //$NON-NLS-2$
						
						// create a document from the xml file
						Document document_xml_status = builder.build(new ByteArrayInputStream(device.getDeviceXmlByteArray(xml_name)));
						
						XPathExpression<Element> xparthexpr = xpathfactory.compile(xPath, Filters.element());
						List<Element> elements = xparthexpr.evaluate(document_xml_status);
						
						if (elements != null && elements.size() >= 1) {
							if (elements.size() == 1) {
								result[0] = elements.get(0).getValue();
								return result;
							} else {
								// Numbers several matches from zero, for example {"0 = up", "1 =
								// down"}.
								result = new String[elements.size()];
								int idx = 0;
								for (Element element : elements) {
									result[idx] = idx + " = " + element.getValue(); //$NON-NLS-1$
									idx++;
								}
								return result;
							}
						} else {
							// no result
						}
					} else {
						// not this one
					}
				}
			} else {
				result[0] = Localization.AdvancedInventoryTool_55;
			}
		} catch (Exception e) {
			// The exception message becomes the cell text, so parse or XPath errors are shown in
			// the table.
			result[0] = e.getMessage();
		}
		
		return result;
	}
	
	/**
	 * Exactly three parts select case 1; any other count goes to case 2, which reads parts 1 to 3
	 * and ignores part 0 and any parts after the fourth.
	 */
	private String dotStringToXpath(String xml_type, String dotString) {
		String[] dotStringElements = dotString.split("\\."); //$NON-NLS-1$
		
		// case 1
		// <prefix>.<group>.<par>
		// xpath: //xml//<xml_type>//group[@name='<group>']//par[@name='<par>']//val
		
		if (dotStringElements.length == 3) {
			String group_name = dotStringElements[1].toLowerCase();
			String par_name = dotStringElements[2].toLowerCase();
			
			String xpath = "//xml//" + xml_type +  //$NON-NLS-1$
					"//group[@name='" + group_name + "']" + //$NON-NLS-1$ //$NON-NLS-2$
					"//par[@name='" + par_name + "']//val"; //$NON-NLS-1$ //$NON-NLS-2$

			return xpath;
		} else {
			// case 2
			// <prefix>.<group>.<struct>[idx].<par>[li], the indices are optional
			// xpath: //xml//<xml_type>//group[@name='<group>']//struct[@name='<struct>']//par[@name='<par>']//val
		
			// specify group name
			String group_name = dotStringElements[1].toLowerCase();
			
			// specify struct name
			String struct_name = dotStringElements[2].toLowerCase();
			
			// Text in brackets selects elements: empty or "*" keeps all, a number is normalized by
			// parsing so "07" becomes "7", and anything else becomes null, which drops the index
			// condition.
			boolean array = struct_name.indexOf("[") != -1 && struct_name.indexOf("]") != -1; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			String array_idx = null;
			if (array) {
				array_idx = struct_name.substring(struct_name.indexOf("[") + 1, struct_name.indexOf("]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (!array_idx.equals("") && !array_idx.equals("*")) { //$NON-NLS-1$ //$NON-NLS-2$
					try {
						array_idx = "" + Integer.parseInt(array_idx); //$NON-NLS-1$
					} catch (Exception ex) {
						// can not parse the value
						array_idx = null;
					}
				} else {
					// all array elements will be parsed
				}
				
				// Keeps only the name before the bracket for the name match.
				struct_name = struct_name.substring(0, struct_name.indexOf("[")); //$NON-NLS-1$
			} else {
				// struct is not part of an array
			}
			
			// specify par name
			String par_name = dotStringElements[3].toLowerCase();

			boolean par_array = par_name.indexOf("[") != -1 && par_name.indexOf("]") != -1; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			String par_array_idx = null;
			if (par_array) {
				par_array_idx = par_name.substring(par_name.indexOf("[") + 1, par_name.indexOf("]")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				if (!par_array_idx.equals("") && !par_array_idx.equals("*")) { //$NON-NLS-1$ //$NON-NLS-2$
					try {
						par_array_idx = "" + Integer.parseInt(par_array_idx); //$NON-NLS-1$
					} catch (Exception ex) {
						// can not parse the value
						par_array_idx = null;
					}
				} else {
					// all array elements will be parsed
				}
				
				par_name = par_name.substring(0, par_name.indexOf("[")); //$NON-NLS-1$
			} else {
				// par is not part of an array
			}
			
			// For "x.cfg.port[2].speed[1]" with type "t" this gives
			// //xml//t//group[@name='cfg']//array[@*]//struct[@name='port']//par[@name='speed']//val[@idx='2'][@li='1'];
			// both index conditions apply to the val element.
			String xpath = "//xml//" + xml_type + //$NON-NLS-1$
					"//group[@name='" + group_name + "']" + //$NON-NLS-1$ //$NON-NLS-2$
					(array ? "//array[@*]" : "") + //$NON-NLS-1$ //$NON-NLS-2$
					"//struct[@name='" + struct_name + "']" + //$NON-NLS-1$ //$NON-NLS-2$
					"//par[@name='" + par_name + "']//val" + //$NON-NLS-1$ //$NON-NLS-2$
					((array && array_idx != null && !array_idx.equals("*")) ? "[@idx='" + array_idx + "']" : "") + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
					((par_array && par_array_idx != null && !par_array_idx.equals("*")) ? "[@li='" + par_array_idx + "']" : ""); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

			return xpath;
		}
	}
}
