/*
 * Shows smart office statistics in an embedded SWT browser for the node picked in the tree. When
 * the selection changes, initPanel disposes the old content and builds a browser. If the web
 * server setting is on, the view collects the rooms with directors under the node, loads their
 * history details over a pooled database connection and renders a dashboard. Loaded pages report
 * user actions through a progress listener that reads getUri() from the page and passes it to
 * pagePushedButton, which draws charts using the period and chart-type lists from
 * fillConfiguration. One shared instance serves the part, and setPartVisibility shows or hides
 * that part and builds or tears down its content.
 */
package com.selvevio.smartOffice.views.smartStatistics;

import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.client_server.dbConnection.DbConnectionPool_NmpClient;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeStructureController;
import com.selvevio.smartOffice.controller.SmartOfficeTreeController;
import com.selvevio.smartOffice.controller.smartStatistics.DashboardController;
import com.selvevio.smartOffice.controller.smartStatistics.DirectorHistoryController;
import com.selvevio.smartOffice.helpers.Debugger;
import com.selvevio.smartOffice.helpers.StatisticDataPageGenerator;
import com.selvevio.smartOffice.helpers.StatisticHistoryHelper;
import com.selvevio.smartOffice.model.smartOfficeModel.BuildingNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FolderBuildingRoomAutomationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.LocationNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartDirectorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDetail;
import com.selvevio.smartOffice.views.smartStatistics.webPages.DashBoardPage;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.sql.DataSource;

import org.eclipse.e4.ui.model.application.ui.advanced.MPlaceholder;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MWindow;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.e4.ui.workbench.modeling.EPartService;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.ProgressAdapter;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

import resources.Localization;

public class SmartStatisticsView {
	/**
	 * Pages refer to periods and chart types by list index, and fillConfiguration adds them in
	 * declaration order, so period index 2 is L30D.
	 */
	public enum Period {L24H,L7D,L30D,L90D,LYEAR,ALL,OWN};
	public enum DataOperation {SUM,AVG};
	public enum ChartType {SUMMARY,CF_PERIODS, CF_WITH_OTHER,CF_PER_ROOMS,CF_PER_FLOORS,CF_PER_BUILDINGS};
	
	public static String paceholderPartId_admnistration = "brivano.placeholder.smartOfficeAdministration.statistics";
	public static String partId = "brivano.part.smartOffice.statistics";
	/**
	 * Single shared view, created lazily by getInstance and reused for every show and hide of the
	 * part.
	 */
	private static SmartStatisticsView instance=null;
	/**
	 * The browser's data slot holds a Boolean that is set true once a page finishes loading or the
	 * listener is attached, and false just before new content is written.
	 */
	private Browser browser;
	private StatisticDataPageGenerator statisticPageGenerator;
	private Composite parentComposite=null;
	/**
	 * Name of the history last opened from the dashboard; later "chart&change" requests redraw
	 * this same history.
	 */
	private String choosenHistory=null;
	private SmartOfficeNode currentSelectedNode=null;
	/**
	 * If the pool setup throws, the exception is only logged and dataSource stays null.
	 */
	protected SmartStatisticsView(){
		
		statisticPageGenerator=StatisticDataPageGenerator.getInstance();
		dbConnectionPool=new DbConnectionPool_NmpClient();
		try {
			dataSource= dbConnectionPool.setUp();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
		}
		
		listChartType=new LinkedList<>();
		listPeriod=new LinkedList<>();
	}
		
	/**
	 * Both lists stay empty until fillConfiguration runs after a dashboard loads successfully, and
	 * pagePushedButton indexes into them.
	 */
	private LinkedList<ChartType> listChartType=null;
	private LinkedList<Period> listPeriod=null;
	public static synchronized SmartStatisticsView getInstance(){
		if(instance==null)
			instance= new SmartStatisticsView();
		return instance;					
	}
	
/**
 * This composite must be set and not disposed, or initPanel builds nothing.
 */
public void setParentControl(Composite parent){
	this.parentComposite= parent;
}
	
	/**
	 * Zero spacing and margins, together with the grab-and-fill GridData, let the browser cover
	 * the whole part.
	 */
	private void createPartControl(SmartOfficeNode selectedNode) {	
		
		GridLayout gl=new GridLayout(1, false);
		gl.verticalSpacing=0;
		gl.marginWidth=0;
		gl.marginTop=0;
		gl.marginRight=0;
		gl.marginLeft=0;
		gl.marginHeight=0;
		gl.marginBottom=0;
		this.parentComposite.setLayout(gl);
		
		browser= new Browser(parentComposite, SWT.NONE);
		browser.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 1));
		// An item-less Menu replaces the browser's default context menu.
		browser.setMenu(new Menu(browser));

		if (ServerConfigurations.webServerEnabled) {
			// Runs after every page load and asks the page's script for a pending action; an empty
			// string means nothing to do.
			browser.addProgressListener(new ProgressAdapter() {
				public void completed(ProgressEvent event) {
					browser.setData(true);
					try {
						String uri = (String) browser.evaluate("return getUri();");
						if (!uri.isEmpty()) {
							pagePushedButton(uri);
						}
					} catch (Exception e) {
						
					}
				}
			});
					
			browser.setData(true);
			
		} else {
			// With the web server off, only this message is shown and the selected node is never
			// processed.
			setBrowserText(statisticPageGenerator.getMessagePage(Localization.SmartStatisticsView_TurnOnWeb));
		}
		parentComposite.layout();
		if(ServerConfigurations.webServerEnabled)
			proccessSelectedNode(selectedNode);
	}
	
	// uri from the page: "dashboard&<history>" or "chart&back" / "chart&change&<period>&radio<chartType>"
	protected void pagePushedButton(String uri) {
		
		String[] parameters=uri.split("&");
		if(parameters==null || parameters.length<=0) return;
		
		
		// For "dashboard&Heating", the Heating history is drawn with the first period and chart
		// type, which are L24H and SUMMARY after fillConfiguration.
		if(parameters[0].equals("dashboard") &&parameters.length>=2){
			String historyName = parameters[1];	
			HashMap<SmartOfficeNode, HistoryDetail> roomsHistory=dashBoard.getHistoryNodes(historyName);
			Period period=listPeriod.get(0);
			ChartType chartType=listChartType.get(0);
			if (Debugger.isEnabled())
				Debugger.log(String.format("%s, Period: %s\t, Chart type: %s", historyName,period.name(),chartType.toString()));
			try {
				Connection conn=dataSource.getConnection();
				browser.setData(false);	
				// A missing history or a failed generation redraws the dashboard with a "no data"
				// message. Only a successful draw records the history for later chart changes.
				if(roomsHistory==null || !StatisticHistoryHelper.generateDBData(conn, browser, historyName, roomsHistory,period, chartType,currentSelectedNode,listPeriod,listChartType)){
					setBrowserText(DashBoardPage.getInstance().createDashboardWithMessage(dashBoard,String.format(Localization.SmartStatisticsView_FNoDataIn, historyName),
								false,false));
				}else{
					choosenHistory=historyName;
				}
				
				conn.close();
			} catch (SQLException e) {
				NmpLogManager.getLogManager().debugLog(e);
			}
		}else if(parameters[0].equals("chart")){
			if(parameters[1].equals("back")){
				// Goes back to the cached dashboard without another database query.
				setBrowserText(DashBoardPage.getInstance().createDashBoard(dashBoard,false,false));
			}else if(parameters[1].equals("change") && parameters.length>=4){
				
				try {
					// For "chart&change&1&radio3", index 1 picks L7D and substring(5) turns
					// "radio3" into 3. Index 3 exists only for floor, building or location nodes,
					// where it is CF_PER_ROOMS. Bad numbers or indices are caught below and
					// logged.
					Period period=listPeriod.get(Integer.parseInt(parameters[2]));
					// A fourth parameter that does not start with "radio" leaves the page
					// unchanged.
					if(parameters[3].startsWith("radio")){
						ChartType chartType=listChartType.get(Integer.parseInt(parameters[3].substring(5)));
						HashMap<SmartOfficeNode, HistoryDetail> roomsHistory=dashBoard.getHistoryNodes(choosenHistory);
						Connection conn=dataSource.getConnection();
						browser.setData(false);	
						if(roomsHistory==null || !StatisticHistoryHelper.generateDBData(conn, browser, choosenHistory, roomsHistory,period, chartType,currentSelectedNode,listPeriod,listChartType)){
							setBrowserText(DashBoardPage.getInstance().createDashboardWithMessage(dashBoard,
									String.format(Localization.SmartStatisticsView_FNoDataIn, choosenHistory),
									false,false));
						}
						conn.close();
					}
				} catch (Exception e) {
					NmpLogManager.getLogManager().debugLog(e);
				}
			}
		}
	}

	/**
	 * There are always seven periods. A room gets the three base chart types, and each wider level
	 * (floor, building, location) adds one more per-level comparison. Any other node type gets
	 * only the three base types.
	 */
	private void fillConfiguration(){
		listPeriod.clear();
		listPeriod.add(Period.L24H);
		listPeriod.add(Period.L7D);
		listPeriod.add(Period.L30D);
		listPeriod.add(Period.L90D);
		listPeriod.add(Period.LYEAR);
		listPeriod.add(Period.ALL);
		listPeriod.add(Period.OWN);
		
		listChartType.clear();
		listChartType.add(ChartType.SUMMARY);
		listChartType.add(ChartType.CF_PERIODS);
		listChartType.add(ChartType.CF_WITH_OTHER);
	
		if(currentSelectedNode instanceof RoomNode){
		}else if(currentSelectedNode instanceof FloorNode){
			listChartType.add(ChartType.CF_PER_ROOMS);
		}else if(currentSelectedNode instanceof BuildingNode){
			listChartType.add(ChartType.CF_PER_ROOMS);
			listChartType.add(ChartType.CF_PER_FLOORS);
		}else if(currentSelectedNode instanceof LocationNode){
			listChartType.add(ChartType.CF_PER_ROOMS);
			listChartType.add(ChartType.CF_PER_FLOORS);
			listChartType.add(ChartType.CF_PER_BUILDINGS);
		}
	}
	
	/**
	 * Called only when the web server is enabled, after the browser exists.
	 */
	private void proccessSelectedNode(SmartOfficeNode selectedNode) {
				
		if(selectedNode==null){
			setBrowserText(statisticPageGenerator.getMessagePage(	Localization.SmartStatisticsView_NoDirectors));
			return;
		}
		
		SmartOfficeNode startNode=selectedNode;
		
		// A director node is replaced by its parent, and the rooms are gathered from there.
		if (selectedNode instanceof SmartDirectorNode){
			startNode=((SmartDirectorNode) selectedNode).getParent();
		}
		
		LinkedList<SmartOfficeNode> selectedList=new LinkedList<>();
		selectedList.add(startNode);
		
		// The list is filled in place with the rooms that have directors; an empty result means
		// there is nothing to chart.
		SmartOfficeStructureController.getRoomsListWithDirectors(selectedList);
		if(selectedList.isEmpty()){
			setBrowserText(statisticPageGenerator.getMessagePage(	Localization.SmartStatisticsView_NoDirectors));
		}else{
			// Set before getDataProcessDB because both DashboardController and fillConfiguration
			// read it.
			currentSelectedNode=startNode;
			getDataProcessDB(selectedList);
		}
	}
	
	private DashboardController dashBoard;
	private DbConnectionPool_NmpClient dbConnectionPool;
	private DataSource dataSource;
	/**
	 * getHistoriesDetailsForRooms fills historyNames and roomsHistoryDetails. On success, the
	 * dashboard controller is built on the still-open connection, and only then is the connection
	 * closed and the configuration filled. A false result or an SQLException falls through to the
	 * "no data" page.
	 */
	private void getDataProcessDB(LinkedList<SmartOfficeNode> selectedList) {
		List<String> historyNames=new LinkedList<>();
		HashMap<SmartOfficeNode,List<HistoryDetail>> roomsHistoryDetails= new HashMap<>(selectedList.size());
		
		try {
			Connection conn=dataSource.getConnection();
			if(DirectorHistoryController.getHistoriesDetailsForRooms(conn,  historyNames, selectedList, roomsHistoryDetails)){
				dashBoard=new DashboardController(conn, currentSelectedNode);
				this.setBrowserText(dashBoard.createDashboard( historyNames, roomsHistoryDetails, false));
				conn.close();
				fillConfiguration();
				return;
			}
			conn.close();
			
					
		} catch (SQLException e) {
			
		}
		this.setBrowserText(statisticPageGenerator.getMessagePage(Localization.SmartStatisticsView_NoData));
		
	}
	
	/**
	 * Clears the loaded flag before swapping content, so the flag turns true again only when the
	 * new page completes.
	 */
	private void setBrowserText(String html){
		browser.setData(false);
		browser.setText(html);
	}
	
	/**
	 * Rebuilds only when a node is selected and it differs from the one shown. Folder nodes are
	 * shown through their parent.
	 */
	public void initPanel(){
		SmartOfficeNode selected=SmartOfficeTreeController.getSmartOfficeTreeController().getSelectedSmartOfficeNode();
		if(selected!=null && (currentSelectedNode==null || !currentSelectedNode.equals(selected))){
			// disposeCurrentView also clears currentSelectedNode, which is why the node is
			// assigned again just after.
			this.disposeCurrentView();
			currentSelectedNode = selected instanceof FolderBuildingRoomAutomationNode? selected.getParent(): selected;
			if(parentComposite!=null && !parentComposite.isDisposed() && currentSelectedNode!=null){
				this.createPartControl(currentSelectedNode);
			}
		}
	}
	
	/**
	 * Resetting the node means the next initPanel rebuilds even if the same node is still
	 * selected.
	 */
	private void disposeCurrentView(){
		if(parentComposite!=null && !parentComposite.isDisposed()){
			for(Control control : parentComposite.getChildren()){
				if(!control.isDisposed())
					control.dispose();
			}
		}
		currentSelectedNode=null;
	}
	
	/**
	 * Does nothing when there is no part service or the part cannot be found.
	 */
	public static void setPartVisibility(EModelService eModelService, EPartService ePartService, MWindow mWindow, boolean visible, List<String> selectedParts,SmartOfficeNode selectedNode) {
		if(ePartService!=null){
			MPart part = ePartService.findPart(partId);
			if(part!=null){
				MPlaceholder placeholder=eModelService.findPlaceholderFor(mWindow, part);
				if(visible){
					placeholder.setToBeRendered(true);
					placeholder.setVisible(true);
					part.setToBeRendered(true);
					part.setVisible(true);
					// The part is created before initPanel so that the parent composite can exist
					// for the build.
					ePartService.showPart(part, EPartService.PartState.CREATE);
					
					SmartStatisticsView.getInstance().initPanel();
				}else{
					placeholder.setToBeRendered(false);
					placeholder.setVisible(false);
					part.setToBeRendered(false);
					part.setVisible(false);
					SmartStatisticsView.getInstance().disposeCurrentView();
					
				}
			}
				
		}
	}
}
