package com.selvevio.tools;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.device.converter.ConverterAdditionalActions;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.deviceList.DevicesLogicTree;
import com.selvevio.deviceOperationLogic.DeviceTypeAndStatus;
import com.selvevio.gui.GuiApplicationMain;
import com.selvevio.gui.MsgBox;
import com.selvevio.tools.scheduler.ConfigurationBackupTask;
import com.selvevio.tools.scheduler.ScheduledTask;
import com.selvevio.tools.scheduler.ScheduledTaskEditor;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ConfigImportExportTool
{
	//application logic
	private ApplicationLogic al = null;
	
	//parent shell for tool and the related threads
	private Shell parentShell = null;
	//shell of the tool
	private Shell toolShell = null;

	//composite of the panel which depends on the import/export mode
	private Composite dependentPanel = null;

	//table which contains the results of import/export operation
	private Table statusTable = null;

	//progress bar for import/export operation
	private ProgressBar progressBar = null;

	//label which contains status of operation
	private Label statusLabel = null;

	//bar panel containing the general buttons
	private Composite buttonBar = null;

	//export/import filters, by status
	private Button showAllFilter = null;
	private Button showErrFilter = null;
	private Button showImpFilter = null;
	
	//table item list for all device nodes
	private HashMap<DevicesLogicTree.TreeNode, TableItem> tableItemList = null;
	//status item list for all device nodes
	private HashMap<DevicesLogicTree.TreeNode, Integer> statusItemList = null;
	//message item lists for all device nodes (short and detailed one)
	private HashMap<DevicesLogicTree.TreeNode, String> messageItemList = null;
	private HashMap<DevicesLogicTree.TreeNode, String> messageDetailedItemList = null;
	
	//list with all tree nodes which are devices
	private ArrayList<DevicesLogicTree.TreeNode> childDeviceNodesList = null;
	
	private Button selectPathButton = null;
	private Button closeButton = null;
	
	//file name type used for the exported files
	private int fNameType = 0;
	
	//user defined fName prefix
	private String userPrefix = null;

	//buttons for selection of file name type
	private Button nameIpBt = null;
	private Button nameIpDescBt = null;
	private Button nameDescIpBt = null;
	
	//exports the configuration files
	private void exportConfigurationFiles(String path, Shell parentShell)
	{
		//if the path is null, then a default one is selected
		//if the directory doesn't exist, then it is created
		
		statusItemList = new HashMap<DevicesLogicTree.TreeNode, Integer>();
		messageItemList = new HashMap<DevicesLogicTree.TreeNode, String>();
		messageDetailedItemList = new HashMap<DevicesLogicTree.TreeNode, String>();
		
		// A null path means the default folder under the application data path; a missing folder
		// is created below.
		if(path == null)
		{
			//set default directory as destination point
			path = al.getAppDataPath()+"/DeviceConfigurationFiles";
		}

		final String directoryPath = path;
		final File configDir = new File(directoryPath);

		//if the directory doesn't exists, then create it
		if(configDir.exists() == false)	
		{
			configDir.mkdirs();
		}
		
		//configure the progress bar too (set a maximum for it)
		if(progressBar != null && !progressBar.isDisposed())
		{
			// One step per device node, matching the j+1 selection set after each device.
			progressBar.setMaximum(childDeviceNodesList.size());
		}
		
		new Thread(new Runnable()
		{
			public void run()
			{
				//counters for all three categories - success/error/impossible
				int statusOkCounter[] = new int[1];
				int statusErrorCounter[] = new int[1];
				int statusImpossibleCounter[] = new int[1];
				
				FileNameFilter fileNameFilter = new FileNameFilter();
	
				// The loop reads childDeviceNodesList directly, so the list must not change while
				// the export thread runs.
				for(int i = 0; i < childDeviceNodesList.size(); i++)
				{
					//before starting, check if dialog was disposed or the export button became enabled again
					final boolean[] stopLoop = new boolean[1];
					
					if(exportButton != null && !exportButton.isDisposed())
					{
						exportButton.getDisplay().syncExec(new Runnable()
						{
							public void run()
							{
								if(exportButton.isDisposed() == true || (exportButton.isDisposed() == false && exportButton.isEnabled() == true))
								{
									stopLoop[0] = true;
								}
							}
						});
					}
					else
					{
						// A missing or disposed export button ends the export at once, before the
						// next device is handled.
						stopLoop[0] = true;
					}
						
					if(stopLoop[0] == true || parentShell == null)
					{
						break;
					}
					
					
					// Final copy of the index for the async runnable, which runs later on the UI
					// thread.
					final int j = i;
					
					//get reference to the device that will be exported
					DeviceObject device = childDeviceNodesList.get(i).getDeviceObject();
					
					// Status codes used here and by the table colors: 0 ok, 1 error, 2 not
					// possible. Each device starts as error with the error texts, so a missing
					// device or one with status 0 or 2 keeps that result without further
					// assignments.
					final int[] exportStatus = new int[]{1}; //used in the final run
					final String[] exportMessage = new String[]{al.bundle.getString("global.error")};
					final String[] exportDetailedMessage = new String[]{al.bundle.getString("cfgExpImp_detStatus_error")};
					
					//only devices with a status other than 0 and 2 are exported
					if(device != null && device.getDeviceStatus() != 2 && device.getDeviceStatus() != 0)
					{
						//device types which support configuration export
						if( (device.getDeviceType() == 100 && device.checkDeviceUdpDataFrame("M") == true) ||
							(device.getDeviceType() == 112) ||
							(device.getDeviceType() == 113) ||
							(device.getDeviceType() == 110 && device.checkDeviceUdpDataFrame("Y") == true) ||
							((device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW) && device.checkDeviceUdpDataFrame("C0") == true) ||
							(device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW || device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW) ||
							(device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE) )
						{
							//device address with ':' replaced, to get a valid file name
							String fileName = device.getDeviceAddress().replaceAll(":", "_");
							
							//search if files with such name already exist in the set directory; if they exist, then delete them
							fileNameFilter.setIpAddress(fileName);
							// The filter is set from the address with ':' replaced, before
							// fileName is rebuilt below, so old files are searched by address
							// whatever naming type was used for them.
							File[] filesList = configDir.listFiles(fileNameFilter);
							
							if(filesList != null && filesList.length > 0)
							{
								//delete old files for a specific IP
								for(File file : filesList)
								{
									file.delete();
								}
							}
							
							//file name depending on the user's option for name selection
							if(fNameType == 1)
							{
								fileName = device.getDeviceAddress().replaceAll(":", "_") + "_" + device.getDeviceName().replaceAll(" ", "_");
							}
							else if(fNameType == 2)
							{
								fileName = device.getDeviceName().replaceAll(" ", "_") + "_" + device.getDeviceAddress().replaceAll(":", "_");
							}
							else if(fNameType == 3) //custom
							{
								// Uses userPrefix as set by the custom name option; spaces become
								// '_' like in device names.
								fileName = userPrefix.replaceAll(" ", "_") + "_" + device.getDeviceAddress().replaceAll(":", "_");
							}
							
							boolean exportTest = false;
		
							//depending on the device type adapt the export algorithm
							if(device.getDeviceType() == 100 && device.checkDeviceUdpDataFrame("M") == true)
							{
								exportTest = exportBinaryUdpDeviceConfiguration(device, directoryPath + "/" + fileName + ".bmscf");
							}
							else if( (device.getDeviceType() == 110 && device.checkDeviceUdpDataFrame("Y") == true) || (device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE && device.checkDeviceUdpDataFrame("Y") == true) )
							{
								exportTest = exportXMLDeviceConfiguration(device, directoryPath + "/" + fileName + ".xml");
							}
							else if(device.getDeviceType() == 112)
							{
								exportTest = exportG7DeviceConfiguration(device, directoryPath + "/" + fileName + ".yml");
							}
							else if(device.getDeviceType() == 113)
							{
								exportTest = exportG6sDeviceConfiguration(device, directoryPath + "/" + fileName + ".g6s");
							}
							else if(device.getDeviceType() == DeviceTypeAndStatus.LMMP_DEVICE)
							{
								// Unlike the other exporters, this one takes the directory and the
								// file name separately.
								exportTest = exportLmmpDeviceConfiguration(device, directoryPath, fileName + ".bmapcf");
							}
							else if( ((device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_24_NEW) || (device.getDeviceType() == DeviceTypeAndStatus.UDP_CONV_12_NEW)) && device.checkDeviceUdpDataFrame("C0") == true )
							{
								exportTest = exportBinaryUdpDeviceConfiguration(device, directoryPath + "/" + fileName + ".bmpccf");
							}
							else if((device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_24_NEW) || (device.getDeviceType() == DeviceTypeAndStatus.SNMP_CONV_12_NEW))
							{
								ConverterAdditionalActions as = new ConverterAdditionalActions();

								// Converters of the newer SNMP types are exported through
								// ConverterAdditionalActions instead of a method of this tool.
								exportTest = as.exportConverterConfiguration(device, directoryPath + "/" + fileName + ".mpccf");
							}
							
							if(exportTest == true)
							{
								//no error, config files for device exported
								exportStatus[0] = 0;
								exportMessage[0] = "ok";
								exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_ok");

								statusOkCounter[0]++;
							}
							else
							{
								statusErrorCounter[0]++;
							}
						}
						else //the type of the device doesn't support export
						{
							//configuration backup NOT POSSIBLE; configure status to 2 and message from bundle
							exportStatus[0] = 2;
							// Not-possible results get their own counter and orange cell, separate
							// from errors.
							exportMessage[0] = al.bundle.getString("info.txt1110");
							exportDetailedMessage[0] = al.bundle.getString("cfgExpImp_detStatus_not_possible") ;
							
							//increment also the not possible counter
							statusImpossibleCounter[0]++;
						}
					}
					else//device missing or with status 0 or 2
					{
						statusErrorCounter[0]++;
					}
										
					//no matter above results, add them to the hash maps for this node
					statusItemList.put(childDeviceNodesList.get(i), exportStatus[0]);
					messageItemList.put(childDeviceNodesList.get(i), exportMessage[0]);
					messageDetailedItemList.put(childDeviceNodesList.get(i), exportDetailedMessage[0]);
					
					if(progressBar != null && !progressBar.isDisposed())
					{
						progressBar.getDisplay().asyncExec(new Runnable()
						{
							public void run()
							{
								if(progressBar.isDisposed() == false)
								{
									// Selection is one-based against the maximum set before the
									// thread started. Example: the third device (j = 2) of 10 sets
									// 3 of 10.
									progressBar.setSelection(j+1);
								}

								// Rows are matched by tree node, not by index; the item count
								// check only skips updates while the table has fewer rows than the
								// current index.
								if(statusTable.isDisposed() == false && statusTable.getItemCount() > j)
								{
									TableItem ti = tableItemList.get(childDeviceNodesList.get(j));
									
									//the table item may be missing or already disposed
									if(ti != null && !ti.isDisposed())
									{
										ti.setText(2, exportMessage[0]);
										ti.setText(3, exportDetailedMessage[0]);
										
										if(exportStatus[0] == 0)
										{
											ti.setBackground(2, GuiApplicationMain.cPastelLightGreen);
										}
														
										if(exportStatus[0] == 1)
										{
											ti.setBackground(2, GuiApplicationMain.cPastelLightRed);
										}
														
										if(exportStatus[0] == 2)
										{
											ti.setBackground(2, GuiApplicationMain.cPastelLightOrange);
										}
										
										if(statusTable.isDisposed() == false)
										{
											statusTable.showItem(ti);
										}
									}
								}
							}
						});
					}
				}

				//finally enable buttons again
				if(parentShell.isDisposed() == false)
				{
					// Posted after all per-device updates from this thread, so the summary and
					// re-enabled controls appear after the last row update. This also runs when
					// the loop stopped early.
					parentShell.getDisplay().asyncExec(new Runnable()
					{
						public void run()
						{
							if(selectPathButton.isDisposed() == false)
							{
								selectPathButton.setEnabled(true);
							}

							if(statusLabel.isDisposed() == false)
							{
								// The totals cover only devices handled before the loop ended; a
								// missing device or one with status 0 or 2 is counted as an error.
								statusLabel.setText(al.bundle.getString("global.status") + ": " + al.bundle.getString("global.error") + " -> " + statusErrorCounter[0] + ", " + al.bundle.getString("info.txt1110") + " -> " + statusImpossibleCounter[0] + ", ok -> " + statusOkCounter[0]);
							}

							if(exportButton.isDisposed() == false)
							{
								exportButton.setEnabled(true);
							}
							
							if(scheduleExportButton.isDisposed() == false)
							{
								scheduleExportButton.setEnabled(true);
							}

							if(showAllFilter.isDisposed() == false)
							{
								showAllFilter.setEnabled(true);
							}

							if(showErrFilter.isDisposed() == false)
							{
								showErrFilter.setEnabled(true);
							}

							if(showImpFilter.isDisposed() == false)
							{
								showImpFilter.setEnabled(true);
							}

							if(nameIpBt.isDisposed() == false)
							{
								nameIpBt.setEnabled(true);
							}

							if(nameIpDescBt.isDisposed() == false)
							{
								nameIpDescBt.setEnabled(true);
							}

							if(nameDescIpBt.isDisposed() == false)
							{
								nameDescIpBt.setEnabled(true);
							}
						}
					});
				}
			}
		}).start();
	}

	//overwrite DB configuration?
	private Button btOverwriteDbConfiguration = null;
	
	//configuration name, for scheduled task
	private Text txtConfigurationId = null;
	
	//creates the export configuration panel and fields when application runs in Server/Client mode
	private void createExportModeDependentPanel_ClientServer()
	{
		// Two columns: each label sits next to its control, and the closing info label spans both.
		GridLayout gl = new GridLayout(2, false);
		gl.marginBottom = 0;
		gl.marginTop = 0;
		gl.marginLeft = 0;
		gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		dependentPanel.setLayout(gl);

		Label l = new Label(dependentPanel, SWT.NONE);
		l.setText(al.bundle.getString("deviceConfigTool.overwriteExistingConfig"));
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		
		btOverwriteDbConfiguration = new Button(dependentPanel, SWT.CHECK);
		btOverwriteDbConfiguration.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		
		l = new Label(dependentPanel, SWT.NONE);
		l.setText(al.bundle.getString("deviceConfigTool.configName"));
		l.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));

		GridData gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = 150;
		txtConfigurationId = new Text(dependentPanel, SWT.BORDER);
		// Configuration names are limited to 255 characters.
		txtConfigurationId.setTextLimit(255);
		txtConfigurationId.setLayoutData(gd);

		l = new Label(dependentPanel, SWT.NONE);
		l.setForeground(l.getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		l.setText(al.bundle.getString("deviceConfigTool.scheduledTaskInfo"));
		// Spans both columns so the info text runs under the label/control pairs.
		l.setLayoutData(new GridData(SWT.FILL, SWT.BEGINNING, true, false, 2, 1));
	}
	
	//scheduled configuration backup task, null when none is scheduled
	private ConfigurationBackupTask[] cbt = new ConfigurationBackupTask[1];
	
	//export button
	private Button exportButton = null;
	
	//scheduled backup option
	private Button scheduleExportButton = null;
	
	//creates the button bar for the export configuration section of Import-Export Tool
	private void createExportModeButtonBar_ClientServer()
	{
		//local buttons are export, schedule backup and close
	    GridLayout gl = new GridLayout(3, true);
    	// Three equal columns give export, schedule and close the same width.
    	gl.marginBottom = 0;
	    gl.marginTop = 0;
	    gl.marginLeft = 0;
	    gl.marginRight = 0;
		gl.marginHeight = 0;
		gl.marginWidth = 0;
		buttonBar.setLayout(gl);
		
		//create the export button
	    exportButton = new Button(buttonBar, SWT.PUSH);
		exportButton.setText(al.bundle.getString("info.txt591"));
		exportButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		exportButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				//disable buttons and filters during export for client - server
				btOverwriteDbConfiguration.setEnabled(false);
				txtConfigurationId.setEnabled(false);
				
				exportButton.setEnabled(false);				
				scheduleExportButton.setEnabled(false);
								
				showAllFilter.setEnabled(false);
				showErrFilter.setEnabled(false);
				showImpFilter.setEnabled(false);
				
				exportConfigurationFiles_ClientServer(toolShell);
			}
		});

		//create the schedule export button (which will schedule automatically a backup of configurations)
		scheduleExportButton = new Button(buttonBar, SWT.PUSH);
		scheduleExportButton.setText(al.bundle.getString("deviceConfigTool.scheduleBackup"));
		scheduleExportButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
		scheduleExportButton.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				//used in editor creation for state of edit mode
				boolean editMode = false;
				
				if(cbt[0] == null)
				{
					cbt[0] = new ConfigurationBackupTask();
					cbt[0].setType(ScheduledTask.TASK_CONFIGURATION_BACKUP);
					
					//set now the list of IPs that device config will be exported
					ArrayList<String> ipList = new ArrayList<String>();
					
					// The IP list is built only when the task is created; editing an existing task
					// keeps the list it was created with.
					for(DevicesLogicTree.TreeNode devNode : childDeviceNodesList)
					{
						if(devNode != null && devNode.isDevice() && devNode.getDeviceObject() != null)
						{
							ipList.add(devNode.getDeviceObject().getDeviceAddress());
						}
					}
					
					cbt[0].setIpList(ipList);
					
					//edit mode now false, creation mode was triggered
					editMode = false;
				}
				else
				{
					editMode = true;
				}
				
				//scheduled backups always overwrite the stored configuration
				cbt[0].setOverWriteCfg(true);
				
				new ScheduledTaskEditor(parentShell, cbt[0], editMode);
				
				//in creation mode, the task is added to the server only if a start time was set
				if(!editMode)
				{
					// Without a start time the task is dropped, so the next click opens the editor
					// in creation mode with a fresh task.
					if(cbt[0].getStartTime() != null)
					{
						try
						{
							ClientCommands.getClientCommands().getServerScheduler().addNewScheduledTask(cbt[0]);
						}
						catch (Exception e1)
						{
							// A failure to reach the server leaves cbt[0] set, so the next click
							// opens that task in edit mode and does not send it again.
							MsgBox.displayBox(buttonBar.getShell(), 8, "NMP Client", "NMP Client-Server connection error.\nRestart NMP Client and check NMP Server status.");
						}
					}
					else
					{
						//set the backup config to null; there is no scheduled backup for the moment
						cbt[0] = null;
					}
				}
			}
		});

		//close button added at the end in order to be reached last by user
	    closeButton = new Button(buttonBar, SWT.PUSH);
	    // Created last so it takes the third column and comes last in tab order.
	    closeButton.setText(al.bundle.getString("global.buttonClose"));
	    closeButton.setLayoutData(new GridData(SWT.FILL, GridData.CENTER, true, false));
	    closeButton.addSelectionListener(new SelectionAdapter()
	    {
	    	public void widgetSelected(SelectionEvent e)
		    {
	    		//close tool shell
	    		toolShell.close();
		    }
	    });
	}
}
