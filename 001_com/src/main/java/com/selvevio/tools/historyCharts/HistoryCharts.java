/*
 * Shows a modal dialog with a step-line chart of one device's availability over time, read from
 * the device_stats table over a remote database connection, and can also delete that device's rows
 * from device_stats and port_stats. showHistory opens the window, which runs its own event loop
 * and returns only when the window is disposed; the database handles are closed only after that.
 * Each "show" button builds a query and calls startSingleDataLoadingOperation, which runs the
 * query on a worker thread while the UI thread keeps pumping events, then returns an AxisData that
 * the listener feeds into the chart series. dbConnection and dbStatement are shared by every load
 * and are opened on first use. The period combo carries the chosen span as widget data under the
 * keys FIELD, VALUE and DATE_FORMAT.
 */
package com.selvevio.tools.historyCharts;

import com.selvevio.applicationLogic.ApplicationLogic;
import com.selvevio.client_server.beans.ServerDevice;
import com.selvevio.client_server.client.ClientCommands;
import com.selvevio.client_server.dbConnection.DbConnector;
import com.selvevio.deviceDataBeans.DeviceObject;
import com.selvevio.gui.GuiDisplay;
import com.selvevio.gui.MsgBox;
import com.selvevio.log.NmpLogManager;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DateTime;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swtchart.Chart;
import org.eclipse.swtchart.IAxisTick;
import org.eclipse.swtchart.ILineSeries;
import org.eclipse.swtchart.ISeries;
import org.eclipse.swtchart.ISeriesSet;

/**
 * Each instance serves one device and one dialog. The database fields are reused across loads
 * within that dialog.
 */
public class HistoryCharts {
	//device
	private DeviceObject device;
	private Shell parentShell;
	/**
	 * Null in both database fields means no connection has been opened yet, and both load paths
	 * test for that. Closing the handles does not set the fields back to null.
	 */
	private Connection dbConnection = null;
	private Statement dbStatement = null;
	/**
	 * Loaded in showHistory and released by the dialog's dispose listener.
	 */
	private Image calendarImage = null;
	private ApplicationLogic al = null;
	/**
	 * The dialog shell also parents the message boxes, and its Display drives both nested event
	 * loops.
	 */
	private Shell toolShell;
	
	/**
	 * Only stores references. No widgets or connections are created until showHistory.
	 */
	public HistoryCharts(Shell parentShell, DeviceObject device) {
		al = ApplicationLogic.getApplicationLogicInstance();
		this.parentShell = parentShell;
		this.device = device;
	}
	
	/**
	 * Blocks the caller until the dialog is closed, because openHistoryChartsWindow does not
	 * return before then. Any connection opened by a chart load is closed only afterwards.
	 */
	public void showHistory() {
		try {
			// A missing resource gives a null stream, so the image stays null. An IOException from
			// closing the stream is ignored.
			InputStream is = getClass().getResourceAsStream("/images/app_img/cal.gif");
			if(is != null){
				calendarImage =  new Image(GuiDisplay.getDisplayInstance(), is);
				is.close();
			}
		} catch (IOException e) {}
		openHistoryChartsWindow();
		try {
			if(dbConnection != null) 
				dbConnection.close();
			if(dbStatement != null)
				dbStatement.close();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
	}
	/**
	 * Asks for confirmation first. The deletes run on a new thread so the UI thread is not held
	 * during the database round trips.
	 */
	public void clearDeviceHistory() {
		int response = MsgBox.displayBox(parentShell, SWT.ICON_QUESTION | SWT.OK | SWT.CANCEL, 
				al.bundle.getString("info.txt1150"), al.bundle.getString("message.clearDeviceHistory"));
		if(response == SWT.OK) {
			new Thread(new Runnable(){
				public void run() {
					try {
						boolean test = false;
						if(dbConnection == null && dbStatement == null)
							test = initDbConnection();
						if(test) {
							// Rows for this device are removed from both statistics tables, each
							// keyed by the device address bound as the IP parameter.
							PreparedStatement deleteStatement = dbConnection.prepareStatement("DELETE FROM "+ "device_stats" +" WHERE IP=?");
							deleteStatement.setString(1, device.getDeviceAddress());
							deleteStatement.executeUpdate();
							deleteStatement.close();
							deleteStatement = dbConnection.prepareStatement("DELETE FROM "+ "port_stats" +" WHERE IP=?");
							deleteStatement.setString(1, device.getDeviceAddress());
							deleteStatement.executeUpdate();
							deleteStatement.close();
						}
						if(dbConnection != null)
							dbConnection.close();
						if(dbStatement != null)
							dbStatement.close();
						// After a delete path has run, the server is asked to log fresh statistics
						// for the device. Errors from that request are ignored.
						if(test) {
							try {
								ServerDevice remoteDevice = ClientCommands.getClientCommands().getRemoteDevice();
								if(remoteDevice != null) 
									remoteDevice.logDeviceStatistics(device.getDeviceAddress());
							}catch (Exception e) {}
						}
					}catch (Exception e) {
						NmpLogManager.getLogManager().debugLog(e);
					}
				}
			}).start();
		}
	}
	
	/**
	 * The dialog is APPLICATION_MODAL, so other windows of the application cannot be used while it
	 * is open. The dispose listener frees the calendar image together with the shell.
	 */
	private void openHistoryChartsWindow() {		
		toolShell = new Shell (parentShell, SWT.DIALOG_TRIM | SWT.TOOL | SWT.APPLICATION_MODAL);
		toolShell.setText(al.bundle.getString("command.deviceHistory") + " - " + device.getDeviceAddress()+ " [" + device.getDeviceName() + "]");
		toolShell.setLayout(new GridLayout(1, true));
		toolShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				if(calendarImage!=null && !calendarImage.isDisposed())
					calendarImage.dispose();
			}
		});

		// Children of the one-column GridLayout stack in creation order, so the chart area sits
		// above the separator and the Close button.
		createMsSwitchCharts();
		
		//separator
		(new Label(toolShell, SWT.SEPARATOR | SWT.HORIZONTAL)).setLayoutData(new GridData(GridData.FILL, GridData.CENTER, true, false));

		Button btClose = new Button(toolShell, SWT.PUSH);
		btClose.setText(al.bundle.getString("global.buttonClose"));
		btClose.setLayoutData(new GridData(GridData.CENTER, GridData.CENTER, false, false));
		btClose.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				toolShell.close();
			}
		});
        
		toolShell.pack();
		// The width comes from pack, while the height is fixed at 380 pixels. The
		// ScrolledComposite provides scrollbars when the charts are taller than that.
		toolShell.setSize(toolShell.getSize().x, 380);
		toolShell.open();
        
        // Nested event loop. showHistory resumes only once the shell is disposed, for example by
        // the Close button.
        while (!toolShell.isDisposed()) {
                if (!toolShell.getDisplay().readAndDispatch()) toolShell.getDisplay().sleep();
        }
	}
	
	/**
	 * Before any query, the server is asked to log the device's current statistics, and failures
	 * are ignored. The ten-column grid holds one row of ten controls: label, combo, show button,
	 * "from", date, time, "to", date, time, show button. The chart below that row spans all ten
	 * columns.
	 */
	private void createMsSwitchCharts(){
		
		try {
			ServerDevice remoteDevice = ClientCommands.getClientCommands().getRemoteDevice();
			if(remoteDevice != null)
				remoteDevice.logDeviceStatistics(device.getDeviceAddress());
		}catch (Exception e1) {}

		// The array is indexed by the combo's DATE_FORMAT value. Index 0 shows clock time for
		// periods up to 24 hours, and 1 and 2 show the date for longer periods.
		final DateFormat[] dateFormat = new DateFormat[]{new SimpleDateFormat("HH:mm"),
																	 new SimpleDateFormat("dd.MM.yy"), 
																	 new SimpleDateFormat("dd.MM.yy")};
		final DateFormat longDateFomat = new SimpleDateFormat("dd.MM.yy - HH:mm");
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		ScrolledComposite sc = new ScrolledComposite(toolShell, SWT.H_SCROLL | SWT.V_SCROLL);
		sc.setLayoutData(gd);
		
		final Composite chartsComposite = new Composite(sc, SWT.NONE);
		chartsComposite.setLayout(new GridLayout(10, false));
		
		final Label chartName = new Label(chartsComposite, SWT.NONE);
		chartName.setText(al.bundle.getString("deviceStatus.availability"));
		chartName.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, true, false));
		final Combo avaPeriodSelector = initPeriodSelector(chartsComposite);
		avaPeriodSelector.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		final Button showPreselectedPeriod = new Button(chartsComposite, SWT.PUSH);
		showPreselectedPeriod.setText(al.bundle.getString("button.show"));
		showPreselectedPeriod.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		Label l = new Label(chartsComposite, SWT.NONE);
		l.setText("  from");
		l.setLayoutData(new GridData(GridData.END, GridData.CENTER, true, false));
		final DateTime dateFromAva = new DateTime(chartsComposite, SWT.DATE | SWT.MEDIUM | SWT.BORDER);
		dateFromAva.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		final DateTime timeFromAva = new DateTime(chartsComposite, SWT.TIME | SWT.SHORT | SWT.BORDER);
		timeFromAva.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		l = new Label(chartsComposite, SWT.NONE);
		l.setText("to");
		l.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		final DateTime dateToAva = new DateTime(chartsComposite, SWT.DATE | SWT.MEDIUM | SWT.BORDER);
		dateToAva.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		final DateTime timeToAva = new DateTime(chartsComposite, SWT.TIME | SWT.SHORT |  SWT.BORDER);
		timeToAva.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		final Button showPeriod = new Button(chartsComposite, SWT.PUSH);
		showPeriod.setText(al.bundle.getString("button.show"));
		showPeriod.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
			
		GridData chartGd = new GridData(GridData.FILL, GridData.FILL, true, true, 10, 1);
		chartGd.heightHint = 250;
		chartGd.widthHint = 850;
		
		final Chart availiabilityChart = new Chart(chartsComposite, SWT.BORDER);
		availiabilityChart.setLayoutData(chartGd);
	    availiabilityChart.getTitle().setVisible(false);
	    availiabilityChart.getLegend().setVisible(false);
	    availiabilityChart.getAxisSet().getXAxis(0).getTitle().setText(al.bundle.getString("info.txt1001"));
	    availiabilityChart.getAxisSet().getYAxis(0).getTitle().setText(al.bundle.getString("availability"));
	    IAxisTick yTick = availiabilityChart.getAxisSet().getYAxis(0).getTick();
	    // Y tick labels go through Formatter in availability mode, where 1 reads Online, -1 reads
	    // Offline and any other tick is blank.
	    yTick.setFormat(new Formatter(DEVICE_AVAILABILITY));
		final ISeriesSet availiabilitySeriesSet = availiabilityChart.getSeriesSet();
		final ILineSeries availiabilitySeries = (ILineSeries)availiabilitySeriesSet.createSeries(ISeries.SeriesType.LINE, "availability");
	    availiabilitySeries.setSymbolType(ILineSeries.PlotSymbolType.CIRCLE);
	    availiabilitySeries.enableArea(false);
	    // Step mode holds each availability value flat until the next sample instead of sloping
	    // between samples.
	    availiabilitySeries.enableStep(true);
	    availiabilitySeries.setLineWidth(2);
		
	    showPreselectedPeriod.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Calendar time = Calendar.getInstance();
				// The start time is now minus VALUE units of FIELD. With the default of
				// HOUR_OF_DAY and 24, the query keeps rows newer than this moment yesterday, and
				// the lower bound is exclusive.
				time.add((Integer)avaPeriodSelector.getData("FIELD"), -((Integer)avaPeriodSelector.getData("VALUE")));
				Timestamp timestamp = new Timestamp(time.getTimeInMillis());
				String query = "SELECT TIME, AVAILABILITY FROM "+ 
				"device_stats" +" WHERE IP=? AND TIME > ? ORDER BY TIME";
				// The timestamp is bound as a string through queryExecutor, in Timestamp.toString
				// form such as "2000-01-31 13:45:00.0". AVAILABILITY becomes y1, and no second
				// column is read.
				AxisData data = startSingleDataLoadingOperation(query, "AVAILABILITY", null,
						device.getDeviceAddress(), timestamp.toString());
				if(data != null) {
					IAxisTick xTick = availiabilityChart.getAxisSet().getXAxis(0).getTick();
					xTick.setFormat(dateFormat[(Integer)avaPeriodSelector.getData("DATE_FORMAT")]);
					// Date labels (format index 1 or 2) are tilted 45 degrees, and clock-time
					// labels stay flat.
					xTick.setTickLabelAngle(((Integer)avaPeriodSelector.getData("DATE_FORMAT") > 0) ? 45 : 0);
					if(data.getX() != null)
						availiabilitySeries.setXDateSeries(data.getX());
					if(data.getY1() != null)
						availiabilitySeries.setYSeries(data.getY1());
					availiabilityChart.getAxisSet().adjustRange();
					availiabilityChart.redraw();
				}else {
					if(e.data == null)
						MsgBox.displayBox(toolShell, SWT.ICON_WARNING, al.bundle.getString("info.txt1150"), "No data avilable!");
				}
			}
	    });
	    // Firing the listener once loads the default 24-hour view while the dialog is being built,
	    // before the shell is opened.
	    showPreselectedPeriod.notifyListeners(SWT.Selection, null);
		showPeriod.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				Calendar time = Calendar.getInstance();
				// DateTime.getMonth is zero-based like Calendar's month, so it is passed straight
				// through. Seconds and milliseconds are zeroed so both bounds fall on whole
				// minutes.
				time.set(dateFromAva.getYear(), dateFromAva.getMonth(), dateFromAva.getDay(), timeFromAva.getHours(), timeFromAva.getMinutes(), 0);
				time.set(Calendar.MILLISECOND, 0);
				Timestamp timestampFrom = new Timestamp(time.getTimeInMillis());
				
				time = Calendar.getInstance();
				time.set(dateToAva.getYear(), dateToAva.getMonth(), dateToAva.getDay(), timeToAva.getHours(), timeToAva.getMinutes(), 0);
				time.set(Calendar.MILLISECOND, 0);
				Timestamp timestampTo = new Timestamp(time.getTimeInMillis());
				
				// Both bounds are inclusive here. A "from" later than "to" matches no rows, so the
				// load returns null and the warning below is shown.
				String query = "SELECT TIME, AVAILABILITY FROM "+ 
				"device_stats" +" WHERE IP=?" + 
					" AND TIME >= ? AND TIME <= ?  ORDER BY TIME";
				AxisData data = startSingleDataLoadingOperation(query, "AVAILABILITY", null,
						device.getDeviceAddress(), timestampFrom.toString(), timestampTo.toString());
				if(data != null) {
					IAxisTick xTick = availiabilityChart.getAxisSet().getXAxis(0).getTick();
					xTick.setFormat(longDateFomat);
					xTick.setTickLabelAngle(45);
					if(data.getX() != null)
						availiabilitySeries.setXDateSeries(data.getX());
					if(data.getY1() != null)
						availiabilitySeries.setYSeries(data.getY1());
					availiabilityChart.getAxisSet().adjustRange();
					availiabilityChart.redraw();
				}else {
					MsgBox.displayBox(toolShell, SWT.ICON_WARNING, al.bundle.getString("info.txt1150"), "No data avilable!"); 
				}
			}
	    });
	    
		// The content is packed to its preferred size before setContent, because the
		// ScrolledComposite displays the content at the size it already has.
		chartsComposite.pack();
		sc.setContent(chartsComposite);

	}
	
	/**
	 * Nine fixed periods, each mapped in the listener to a Calendar field, an amount and a
	 * date-format index. The initial data is set by hand to match index 3 (24 hours), because
	 * select does not fire the selection listener.
	 */
	private Combo initPeriodSelector(Composite parentControl) {
		final Combo combo = new Combo(parentControl, SWT.READ_ONLY |  SWT.BORDER );
		combo.add("30 min");		
		combo.add("1 hour");
		combo.add("12 hours");
		combo.add("24 hours");
		combo.add("1 week");
		combo.add("1 month");
		combo.add("6 months");
		combo.add("1 year");
		combo.add("All");
		combo.select(3);
		combo.setData("FIELD", Calendar.HOUR_OF_DAY);
		combo.setData("VALUE", 24);
		combo.setData("DATE_FORMAT", 0);
		combo.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				int index = combo.getSelectionIndex();
				if(index == 0) {
					combo.setData("FIELD", Calendar.MINUTE);
					combo.setData("VALUE", 30);
					combo.setData("DATE_FORMAT", 0);
				} else if (index == 1) {
					combo.setData("FIELD", Calendar.HOUR_OF_DAY);
					combo.setData("VALUE", 1);
					combo.setData("DATE_FORMAT", 0);
				} else if (index == 2){		
					combo.setData("FIELD", Calendar.HOUR_OF_DAY);
					combo.setData("VALUE", 12);
					combo.setData("DATE_FORMAT", 0);
				} else if (index == 3){
					combo.setData("FIELD", Calendar.HOUR_OF_DAY);
					combo.setData("VALUE", 24);
					combo.setData("DATE_FORMAT", 0);
				} else if (index == 4){
					combo.setData("FIELD", Calendar.DAY_OF_MONTH);
					combo.setData("VALUE", 7);
					combo.setData("DATE_FORMAT", 1);
				} else if (index == 5){
					combo.setData("FIELD", Calendar.MONTH);
					combo.setData("VALUE", 1);
					combo.setData("DATE_FORMAT", 1);
				} else if (index == 6){
					combo.setData("FIELD", Calendar.MONTH);
					combo.setData("VALUE", 6);
					combo.setData("DATE_FORMAT", 2);
				} else if (index == 7){
					combo.setData("FIELD", Calendar.YEAR);
					combo.setData("VALUE", 1);
					combo.setData("DATE_FORMAT", 2);
				} else {
					combo.setData("FIELD", Calendar.YEAR);
					combo.setData("VALUE", 100);
					combo.setData("DATE_FORMAT", 2);
				}
			}
	    });
		return combo;
	}
	
	/**
	 * Returns true only when a connection was obtained and a statement created on it. The
	 * statement is not used by the queries in this class; it is only tested for null and closed.
	 */
	private boolean initDbConnection() {
		DbConnector conector = DbConnector.getDbConnectorInstance();
		if(conector != null)
			dbConnection = conector.getRemoteDbConnection();	
		if(dbConnection != null) {
			try {
				dbStatement = dbConnection.createStatement();
				return true;
			} catch (Exception e1) {
				NmpLogManager.getLogManager().debugLog(e1);
			}
		}
		return false;
	}
	
	/**
	 * Binds each parameter as a string to the placeholders in order. Returns null when there is no
	 * open connection or the query throws SQLException. The caller must close both the result set
	 * and its statement.
	 */
	private ResultSet queryExecutor(String query, String... parameters) { 
		ResultSet rs = null;
		try {
			if(dbConnection != null && !dbConnection.isClosed()) {
				PreparedStatement queryStatement = dbConnection.prepareStatement(query);
				for(int i = 0; i < parameters.length; i++)
					queryStatement.setString(i + 1, parameters[i]);
				rs = queryStatement.executeQuery();
			} else 
				return null;
		} catch (SQLException e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
		return rs;
	}
	
	/**
	 * Looks synchronous to the caller but keeps the UI live: BusyIndicator runs longJob on the UI
	 * thread, longJob starts a worker thread, then pumps events until the worker sets done. The
	 * one-element array lets the worker's inner class hand back the result. The method returns
	 * null when the query fails or yields no rows.
	 */
	private AxisData startSingleDataLoadingOperation(final String query, final String columnIdY1, final String columnIdY2, final String... parameters) {
		final AxisData[] axisData = new AxisData[1];
		final Runnable longJob =  new Runnable(){
			// Set by the worker and read by the pumping loop. The wake call after it breaks the UI
			// thread out of sleep so the flag is seen.
			boolean done = false;
			public void run() {
				//disable User Interaction
				Control[] controls = toolShell.getChildren();
				for(Control control : controls) {
					if(control instanceof Combo || control instanceof Button)
						control.setEnabled(false);
				}
				Thread thread = new Thread(new Runnable(){
					public void run(){
						if(toolShell.isDisposed()) 
							return;
						try {
							boolean test = false;
							// An existing connection is reused. A new one is opened only when
							// neither handle has been set.
							if(dbConnection == null && dbStatement == null)
								test = initDbConnection();
							else 
								test = true;
						 	
							ResultSet rs = queryExecutor(query, parameters);
							if(rs != null && test) {
								ArrayList<Date> timeList = new ArrayList<Date>();
								ArrayList<Float> y1List = new ArrayList<Float>();
								ArrayList<Float> y2List = new ArrayList<Float>();
								try {
									while(rs.next()) {
										// Every row adds one x value, and y1 and y2 are read only
										// when their column id is non-null. This keeps each filled
										// y list the same length as the time list.
										Timestamp time = rs.getTimestamp("TIME");	
										timeList.add(new Date(time.getTime()));
										if(columnIdY1 != null) {
											float temp = rs.getFloat(columnIdY1);
											y1List.add(new Float(temp));
										}
										if(columnIdY2 != null) {
											float temp = rs.getFloat(columnIdY2);
											y2List.add(new Float(temp));
										}
									}
									// With zero rows axisData stays null, which the listeners
									// treat as no data. A y array stays null when its column id is
									// null.
									if(timeList.size() > 0) {
										axisData[0] =  new AxisData();
										Date[] x = new Date[timeList.size()];
										for(int i = 0; i < timeList.size(); i++) 
											x[i] = timeList.get(i);
										axisData[0].setX(x);
										if(columnIdY1 != null) {
											double[] y1 = new double[y1List.size()];
											for(int i = 0; i < y1List.size(); i++) 
												y1[i] = y1List.get(i);
											axisData[0].setY1(y1);
										}
										if(columnIdY2 != null) {
											double[] y2 = new double[y2List.size()];
											for(int i = 0; i < y2List.size(); i++) 
												y2[i] = y2List.get(i);
											axisData[0].setY2(y2);
										}
									}
								} catch (SQLException e) {
									NmpLogManager.getLogManager().debugLog(e);
								}
								// The statement is fetched from the result set before it is
								// closed, because the PreparedStatement made in queryExecutor has
								// no other reference.
								Statement queryStatement = rs.getStatement();
								rs.close();
								queryStatement.close();
							} else {
								MsgBox.displayBox(toolShell, SWT.ICON_ERROR, al.bundle.getString("info.txt1150"), "NMP Client-Server connection error!");
							}
						}catch (Exception e) {
							NmpLogManager.getLogManager().debugLog(e);
						}
						done = true;
						toolShell.getDisplay().wake();
					}
				});
				thread.start();
				// Pumping events here keeps the dialog painting while the worker runs. If the
				// shell is disposed meanwhile, the loop ends and the method returns before
				// re-enabling controls.
				while (!done) {
	                if(toolShell.isDisposed())
	                  	break;
	                if (!toolShell.getDisplay().readAndDispatch())
	                    toolShell.getDisplay().sleep();
	            }
	            if(toolShell.isDisposed())
	            	return;
				//enable User Interaction
	            for (Control control : controls) {
					if(control instanceof Combo || control instanceof Button)
						control.setEnabled(true);
				}
			}
		};
		// Shows the busy cursor for the whole job. axisData is read only after longJob has
		// returned, which is after the worker signalled done or the shell was disposed.
		BusyIndicator.showWhile(toolShell.getDisplay(), longJob);
		return axisData[0];
	}
	
	/**
	 * Result holder for one load: x holds the sample times, and y1 and y2, when set, hold values
	 * at the same indexes as x.
	 */
	class AxisData {
		private Date[] x = null;
		private double[] y1 = null;
		private double[] y2 = null;
		
		public AxisData () {}

		public Date[] getX() {
			return x;
		}

		public void setX(Date[] x) {
			this.x = x;
		}

		public double[] getY1() {
			return y1;
		}

		public void setY1(double[] y1) {
			this.y1 = y1;
		}
		
		public double[] getY2() {
			return y2;
		}

		public void setY2(double[] y2) {
			this.y2 = y2;
		}
	}
	
    /**
     * Type codes selecting the Formatter mode. Only DEVICE_AVAILABILITY is used by the chart built
     * here.
     */
    public static int DEVICE_AVAILABILITY = 0;
    public static int TEMPERATURE_LEVEL = 1;
    public static int TX_POWER = 2;
    
    /**
     * Used as an axis tick format. format picks a label scheme by type, and any unknown type
     * appends the object as is.
     */
    class Formatter extends Format {
		private static final long serialVersionUID = 1L;
		
		int type = -1;
         public Formatter(int type) {
                 super();
                 this.type = type;
         }
         
         @Override
         public StringBuffer format(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
                 if(type == DEVICE_AVAILABILITY) {
                         return toAppendTo.append(formatDevAvailability(obj, new StringBuffer(), null));
                 } else if(type == TEMPERATURE_LEVEL) {
                         return toAppendTo.append(formatTmpLevel(obj, new StringBuffer(), null));
                 }else if(type == TX_POWER) {
                     return toAppendTo.append(formatTxPower(obj, new StringBuffer(), null));
                 } else {
                         return toAppendTo.append(obj); 
                 }
         }

         private StringBuffer formatTmpLevel(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
                 // obj is cast to Double, so any other type of tick value throws
                 // ClassCastException.
                 Double s = (Double)obj;
                 // The Double is unboxed and compared with whole numbers, so only exact integers
                 // match. For example, 2.5 falls through to "Unknown".
                 if(s == 1) {
                         return toAppendTo.append("Critical Low");
                 } else if(s == 2) {
                         return toAppendTo.append("Low");
                 } else if(s == 3) {
                         return toAppendTo.append("Normal");
                 } else if(s == 4) {
                         return toAppendTo.append("Increased");
                 } else if(s == 5) {
                         return toAppendTo.append("High");
                 } else if(s == 4) {
                         return toAppendTo.append("Critical High");
                 } else if(s == 5) {
                         return toAppendTo.append("Shutdown");
                 } else {
                         return toAppendTo.append("Unknown");
                 }
         }
         
         private StringBuffer formatDevAvailability(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
                 Double s = (Double)obj;
                 // Only ticks of exactly 1 and -1 get labels. Ticks such as 0 or 0.5 get an empty
                 // string, so the axis shows just the two states.
                 if(s == 1) {
                         return toAppendTo.append("Online");
                 } else if(s == -1) {
                         return toAppendTo.append("Offline");
                 } else {
                     	return toAppendTo.append("");                	 
                 	}     
         	}
         
         private StringBuffer formatTxPower(Object obj, StringBuffer toAppendTo, FieldPosition pos) {
             Double s = (Double)obj;
             // The decimal separator is forced to '.' so Double.valueOf can parse the formatted
             // text even where the default locale uses a comma. For example, 3.14159 becomes
             // "3.14" and then 3.14, and a parse failure appends 0.0.
             DecimalFormatSymbols unusualSymbols = new DecimalFormatSymbols(Locale.getDefault());
             unusualSymbols.setDecimalSeparator('.');
             DecimalFormat twoDForm = new DecimalFormat("#.##", unusualSymbols);
             try {
                     return toAppendTo.append (Double.valueOf (twoDForm.format(s)));
             } catch (Exception e) {
                     return toAppendTo.append(0.0);
             }
         }

         @Override
         public Object parseObject(String source, ParsePosition pos) {
             return source;
         }
     }


}
