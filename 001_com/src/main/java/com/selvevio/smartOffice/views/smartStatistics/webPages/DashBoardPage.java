package com.selvevio.smartOffice.views.smartStatistics.webPages;

import com.selvevio.client_server.client.ServerConfigurations;
import com.selvevio.smartOffice.controller.smartStatistics.DashboardController;
import com.selvevio.smartOffice.helpers.StatisticHistoryHelper;
import com.selvevio.smartOffice.model.smartStatistics.HistoryDashboardDetail;
import com.selvevio.smartOffice.model.smartStatistics.configuration.BuildingConfig;

import java.time.LocalDateTime;
import java.time.Year;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import resources.Localization;

/**
 * This class create whole html dashboard page 
 *
 */
public class DashBoardPage {

	private static DashBoardPage instance = null;
	//preapare header for dashboard
	private final String pageHeader = ("<!DOCTYPE html><html><head><meta charset='utf-8'><meta http-equiv='X-UA-Compatible' content='IE=Edge'>" +
				"<meta name='viewport' content='width=device-width, initial-scale=1'><title>Selvevio - Smart Office History</title>" +
				"<link rel='SHORTCUT ICON' href='http://127.0.0.1/sbm/VAADIN/themes/darktheme/dc/img/favicon.ico'>" +
				"<link rel='stylesheet' type='text/css' href='http://127.0.0.1/sbm/VAADIN/themes/darktheme/dc/css/dc.min.css'>" +
				"<link rel='stylesheet' type='text/css'href='http://127.0.0.1/sbm/VAADIN/themes/darktheme/dc/css/bootstrap.min.css'>" +
				"<style type='text/css'>.table {border-top: 0.2em solid #FFF;margin-bottom: 0em;}" +
				".panel{border: .2em solid #EEE;}.panel:hover {border: .2em solid #104D8C;}" +
				".panel-heading, h1, .modal-header h2 {font-weight: bold;font-size:1.6em;}.panel-heading {padding: .2em;}" +
				".panel-body {padding-bottom: .4em;padding-top: 0;} .btn-lg {padding: .2em .4em;} " +
				"canvas.energyEfficient {margin-top: 2em;width: auto;height: 8em;}" +
				".smallChart {padding:0;}" +
				".smallChart > canvas{display: block;width: 100%;visibility: hidden;max-height: 16em;}" +
				"svg {position: absolute;top: .5em;left: 0;width: 100%;font: .8em Arial;max-height: 20em;}" +
				"path {stroke: steelblue;stroke-width: 1.6%;fill: none;}" +
				".axis path,.axis line {fill: none;stroke: grey;stroke-width: .4%;shape-rendering: crispEdges;}" +
				"svg .title{font-size: 1.2em;text-decoration: underline;}" +
				".tick line{opacity: 0.3;}" +
				".area {fill: lightsteelblue;stroke-width: 0;}" +
				".area2 {fill: #90CAF9;stroke-width: 0;}" +
				"</style></head><body><div class='container-fluid' id='containerOuter'>" +
				"<noscript>For full functionality of this site it is necessary to enable JavaScript." +
				"Here are the <a href='http://www.enable-javascript.com/' target='_blank'>" +
				"instructions how to enable JavaScript in your web browser</a>.</noscript>" +
				"").replaceAll("http://127.0.0.1/sbm/VAADIN/themes/darktheme/dc", 
						ServerConfigurations.webServerUrl+"/sbm/VAADIN/themes/darktheme/dc"); 
	
	/**
	 * Like the header, the asset base URL is replaced with ServerConfigurations.webServerUrl once,
	 * when the singleton is built. The script sits after the jQuery, Bootstrap and d3 includes it
	 * uses. greenClr and the other colors must stay declared before the final
	 * createEnergyEfficient() call. A click on .btn-java stores 'dashboard&' + chartName + '&' +
	 * the button's inner HTML in uri for getUri.
	 */
	private final String pageEnd = ("</div></div>" +
				"<script src='http://127.0.0.1/sbm/VAADIN/themes/darktheme/dc/js/jquery.min.js'></script>" +
				"<script src='http://127.0.0.1/sbm/VAADIN/themes/darktheme/dc/js/bootstrap.min.js'></script>" +
				"<script src='http://127.0.0.1/sbm/VAADIN/themes/darktheme/dc/js/d3.min.js'></script>" +
				"<script type='text/javascript'>'use strict';" +
				//used to control interaction between java and script
				"function getUri(){return uri}" +
				//js code used to draw the energy efficient canvas gauge
				"function createEnergyEfficient(){$('.energyEfficient').each(function(i){" +
				"function needle(a,b){a.beginPath(),a.lineTo(-.07*b,0),a.lineTo(-.01*b,-b)," +
				"a.lineTo(.01*b,-b),a.lineTo(.07*b,0),a.arc(0,0,.12*b,-Math.PI,Math.PI,!1)," +
				"a.fill()}" +
				"var canvas=this.getContext('2d'),canvasWidth=this.width," +
				"canvasHeight=(this.height,.36*canvasWidth),theTul=$(this)," +
				"mp=theTul.attr('data-max'),fs=theTul.attr('data-val'),mp2=theTul.attr('data-min'),forTitle=theTul.attr('data-unit')," +
				"valRotated=180*fs/mp;valRotated>180&&(valRotated=180);var pivotX=.46," +
				"pivotY=1," +
				"theNum=fs+forTitle;" +
				"canvas.lineWidth=.25*canvasHeight," +
				"canvas.translate(canvasWidth*pivotX,canvasHeight+canvas.lineWidth/2);" +
				"var grd=canvas.createLinearGradient(-canvasWidth/3,-canvasHeight,canvasWidth/3,0);" +
				"grd.addColorStop(0,greenClr),grd.addColorStop(.76,yellowClr),grd.addColorStop(.82,yellowClr)," +
				"grd.addColorStop(1,redClr),canvas.shadowColor='#CCC'," +
				"canvas.shadowBlur=canvas.shadowOffsetX=canvas.shadowOffsetY=.1*canvasHeight," +
				"canvas.beginPath(),canvas.strokeStyle=grd,canvas.arc(0,0,canvasHeight,-181*Math.PI/180,1*Math.PI/180,!1)," +
				"canvas.stroke();" +
				"var rot=Math.PI/180*valRotated;" +
				"canvas.font='bold 30pt Arial',canvas.textAlign='left';" +
				"var theTextWdt=canvas.measureText(theNum).width,a=30;" +
				"canvas.fillStyle='#333',canvas.fillRect(-8-theTextWdt/2,a+30+8,theTextWdt+16,-a-16)," +
				"canvas.fillStyle='white'," +
				"canvas.shadowBlur=canvas.shadowOffsetX=canvas.shadowOffsetY=0," +
				"canvas.fillText(theNum,-theTextWdt/2,a+30)," +
				"canvas.shadowBlur=canvas.shadowOffsetX=canvas.shadowOffsetY=.04*canvasHeight," +
				"canvas.fillStyle='black'," +
				"canvas.font='bold 16pt Arial',canvas.textAlign='center',canvas.fillText(mp+forTitle,canvasHeight,20)," +
				"canvas.fillText(mp2+forTitle,-canvasHeight,20)," +
				"canvas.fillStyle='black'," +
				"canvas.rotate(rot-Math.PI/2),needle(canvas,.99*canvasHeight)})}" +
				//js code used to convert rgb color components to a hex value
				"function rgbToHex(r,g,b){if(r>255||g>255||b>255){throw'Invalid color component'}return((r<<16)|(g<<8)|b).toString(16)}" +
				//js code used to make draw svg chart graph like small chart and field used to inject data value
				"function createCharts(){$('.smallChart').each(function(i){" +
				"var margin={top:20,right:15,bottom:20,left:50}," +
				"width=300-margin.left-margin.right,height=200-margin.top-margin.bottom," +
				"that=$(this)," +
				"titleChart=that.attr('titleChart'),theData=that.attr('chartData')," +
				"theUnit=that.attr('chartUnit'),bt=that.attr('beginXText'),et=that.attr('endXText'),interval=2,posA=theData.split(';'),data=[];" +
				"for(var ii=0,alength=posA.length;ii<alength;){data.push({t:parseInt(posA[ii]),x:parseFloat(posA[ii+1])});" +
				"ii+=interval}" +
				"var x=d3.scale.linear().range([0,width]).nice()," +
				"y=d3.scale.linear().range([height,0]).nice()," +
				"theLine=d3.svg.line().x(function(d){return x(d.t)}).y(function(d){return y(d.x)})," +
				"xAxis=d3.svg.axis().scale(x).orient('bottom').ticks(0)," +
				"yAxis=d3.svg.axis().scale(y).orient('left').ticks(6).innerTickSize(-width)" +
				".tickFormat(function(d){return d3.format('.3s')(d)+theUnit})," +
				"area=d3.svg.area().x(function(d){return x(d.t)})" +
				".y0(height)" +
				".y1(function(d){return y(d.x)});" +
				"d3.select(this).append('canvas').attr('width',300).attr('height',200);" +
				"var theSvg=d3.select(this).append('svg').attr('viewBox','0 0 300 200')" +
				".attr('preserveAspectRatio','xMidYMin meet').append('g').attr('transform','translate('+margin.left+','+margin.top+')'),minY=d3.min(data,function(d){return d.x})," +
				"maxY=d3.max(data,function(d){return d.x})," +
				"gMar=(((maxY-minY)===0)?1:((maxY-minY))*0.05);" +
				"x.domain([0,d3.max(data,function(d){return d.t})]);" +
				"y.domain([((minY-gMar)<=0?0:(minY-gMar)),d3.max(data,function(d){return d.x})+gMar]);" +
				"theSvg.append('path').attr('class','line').attr('d',theLine(data));" +
				"theSvg.append('path').datum(data).attr('class',theUnit.match('Wh')?'area':'area2').attr('d',area);" +
				"theSvg.append('g').attr('class','x axis').attr('transform','translate(0,'+height+')').call(xAxis).append('text').attr('x',0).attr('y',15).style('text-anchor','middle').text(bt);" +
				"theSvg.append('text').attr('x',width).attr('y',height+15).style('text-anchor','middle').text(et);" +
				"theSvg.append('g').attr('class','y axis').call(yAxis);" +
				"theSvg.append('text').attr('x',width/2).attr('y',-margin.top/2).attr('class','title').attr('text-anchor','middle').text(titleChart)" +
				"})}" +
				"var uri='';" +
				//add call to function when user click chart button
				"$('.btn-java').on('click',function(e){var that=$(this);uri='dashboard&'+that.attr('chartName')+'&'+that.html()});" +
				"if($(document).height()>$(window).height()){$(document.body).css('padding-right','1em')}" +
				//global defined colorPart
				"var greenClr='#8BC34A',redClr='#DD2C00',yellowClr='#FFEB3B',bgcolor='#CCC';" +
				//call the functions which create the gauges and SVG charts
				"createEnergyEfficient();createCharts();</script>" +
				"</body></html>").replaceAll("http://127.0.0.1/sbm/VAADIN/themes/darktheme/dc", 
						ServerConfigurations.webServerUrl+"/sbm/VAADIN/themes/darktheme/dc") ; 
	//image use as unit sign
	private final String imageMark="<img alt='Unit value picture' src='http://127.0.0.1/sbm/VAADIN/themes/darktheme/dc/img/%s'>"
			.replaceAll("http://127.0.0.1", ServerConfigurations.webServerUrl);
	/**
	 * %s receives a message that is already escaped. The close link relies on Bootstrap's
	 * dismissable alert.
	 */
	private final String errorMsg="<div class='alert alert-danger alert-dismissable'>" +
			"<a href='#' class='close' data-dismiss='alert' aria-label='close'>&times;</a> " +
			"<strong>Error! </strong>%s!!!</div>";
	//use in parsing values to HTML
	private StringBuilder sb=new StringBuilder(10000);
	
	//Singleton, created lazily in the synchronized getInstance
	protected DashBoardPage(){}
	
	/**
	 * Synchronized so concurrent first calls still produce a single instance.
	 */
	public static synchronized DashBoardPage getInstance() {
		if(instance == null){
			instance=new DashBoardPage();
		}
		return instance;
	}
	
	/**
	 * create new dashboard page with data from dashboardController
	 * @param dashboardController
	 * @param isRequestFromVaadin
	 * @param processButton
	 * @return
	 */
	public final synchronized String createDashBoard(DashboardController dashboardController, boolean isRequestFromVaadin,
			boolean processButton) {
		// The builder is an instance field shared by every call on the singleton. It is cleared
		// here, and toString copies the result out at the end.
		sb.setLength(0);
		// The header leaves div#containerOuter open and the next line opens div.row. The leading
		// "</div></div>" of pageEnd closes both, so every panel has to close its own tags.
		sb.append(pageHeader);
		//add first H1 header marker - which contain selected room/building name
		sb.append(String.format("<h1>%s</h1><div class='row'>", escapeHtml(dashboardController.getSelectedNode().getLabel())));
		LinkedList<HistoryDashboardDetail> dashboardList=dashboardController.getDashboardList();

		//loop for priority of display values
		if(!isRequestFromVaadin || (isRequestFromVaadin && processButton)){
			// Panels come out grouped by priority: power, then temperature, brightness and other,
			// keeping list order inside a group. Every detail is checked on each pass. This block
			// runs only when the request isn't from Vaadin or the button flag is set; otherwise
			// the page holds just the heading and an empty row.
			for(int priorityLev=1;priorityLev<=5 && dashboardController!=null;priorityLev++){
				for (HistoryDashboardDetail dashboardDetail : dashboardList) {
					//energy efficient panel
					if(priorityLev==1 && getPriority(dashboardDetail)==1){
						// Power details on a building dashboard get the gauge panel with
						// configured figures; elsewhere they get the plain consumption panel.
						if(dashboardController.isBuildingDashboard()){
							addConsumptionPanelBuldingExtended(sb,dashboardDetail,dashboardController);
						} else {
							addConsumptionPanel(sb,dashboardDetail);
						}
					} else if(priorityLev==getPriority(dashboardDetail)){
						// A power detail never reaches this branch, because at level 1 it takes
						// the branch above and at other levels its priority doesn't match.
						addDeafultPanel(sb,dashboardDetail,dashboardController.isBuildingDashboard());
					}
				}
			}
		}
		//we always add end marker
		sb.append(pageEnd);
		
		return sb.toString();
	}
	
	/**
	 * method used in case if we have error while getting data in default dashboard
	 * @param dashboardController
	 * @param message - message to display to user
	 * @param isRequestFromVaadin
	 * @param processButton
	 * @return
	 */
	public final String createDashboardWithMessage(DashboardController dashboardController, String message,
			boolean isRequestFromVaadin, boolean processButton){
		// The label is escaped the same way createDashBoard escapes it, so find matches the page
		// heading. The header holds no "</h1>", so the box lands right after the H1.
		String find = escapeHtml(dashboardController.getSelectedNode().getLabel()) + "</h1>";
		// The message is escaped here. errorMsg wraps it with "Error!" and "!!!".
		String msgBox = String.format(errorMsg, escapeHtml(message));
		//label and message are literal text, not regex
		String dashboardWithMessage = createDashBoard(dashboardController, isRequestFromVaadin, processButton)
				.replaceFirst(Pattern.quote(find), Matcher.quoteReplacement(find + msgBox));
		
		return dashboardWithMessage;
	}
 
	/**
	 * get history element priority in func of type value
	 * @param dashboardDetail
	 * @return
	 */
	private int getPriority(HistoryDashboardDetail dashboardDetail) {
		// This is an exact, case-sensitive match, so a unit like "kW" gets priority 4. "°C" needs
		// the degree sign.
		String unitValue = dashboardDetail.getFirstHistory().getUnitValue();
		//energy information have more priority
		if (unitValue.equals("W")) {
			return 1;
		}
		//temperature 
		if (unitValue.equals("°C")) {
			return 2;
		}
		//brightness
		if (unitValue.equals("bri")) {
			return 3;
		}
		//everything else
		return 4;
	}
	
	/**
	 * add each sensor logged history to html and build apropriate html elements
	 * stack them
	 * @param sb
	 * @param dashboardDetail
	 * @param isBuilding
	 */
	private void addDeafultPanel(StringBuilder sb, HistoryDashboardDetail dashboardDetail,
			boolean isBuilding) {
		// Column widths add up to 12 either way: table 6 (or spacer 2 plus table 4 on building
		// dashboards), chart 3, empty 3. This matches the consumption panels so rows line up.
		String unitValue = dashboardDetail.getFirstHistory().getUnitValue();
		//each modal has uniq id based on first history db id
		String modalId="modal"+dashboardDetail.getFirstHistory().getDbId();
		sb.append("<div class='col-sm-12'><div class='panel panel-default'><div class='panel-heading'>");
		addImage(sb,unitValue);
		sb.append(escapeHtml(dashboardDetail.getHistoryName()));
		sb.append(String.format("<a class='btn btn-lg btn-default btn-java pull-right' href='#' chartName='%s' data-toggle='tooltip' title='%s'>%s</a>",
				escapeHtml(dashboardDetail.getHistoryName()), Localization.SmartStatisticsDashboard_ChartsBtn,
				String.format(imageMark, "chart_area.png")));
		sb.append(String.format("<a type='button' class='btn btn-lg btn-default pull-right' data-toggle='modal' data-target='#%s' data-toggle='tooltip' title='%s'>%s</a>",
				modalId, Localization.SmartStatisticsDashboard_InfoBtn, String.format(imageMark, "information.png")));
		sb.append("</div><div class='panel-body'><div class='row'>");
		//we have three divs to display 
		if(isBuilding){
			//push content to center of screen
			sb.append("<div class='col-md-2 col-sm-3 hidden-xs'></div><div class='col-md-4 col-sm-9'>");
		} else {
			sb.append("<div class='col-md-6 col-sm-12'>");
		}
		//add table block with base info about history
		addTableDefault(sb,dashboardDetail);
		//add more information in modal per history displayed
		addMoreInformation(sb, dashboardDetail, modalId);
		// chartUnit below starts with a space so axis labels read like "21.5 °C". The consumption
		// panels pass their units without one.
		sb.append("</div>");
		//add SVG chart
		sb.append(String.format("<div class='col-md-3 hidden-sm hidden-xs smallChart' titleChart='%s' beginXText='%s' endXText='%s' chartUnit=' %s' %s></div>",
				Localization.SmartStatisticsDashboard_ChartAbsoluteValue,
				Localization.SmartStatisticsDashboard_ChartXBeginText,
				Localization.SmartStatisticsDashboard_ChartXEndText,
				dashboardDetail.getFirstHistory().getUnitValue(), prepareChartDataAbsolute(dashboardDetail)));
		// This empty 3-wide column takes the place of the relative energy chart in the consumption
		// panels.
		sb.append("<div class='col-md-3 hidden-sm hidden-xs'></div>");
		sb.append("</div></div></div></div>");
	}

	/**
	 * Here is add to html base table information about sensor history
	 * @param sb
	 * @param dashboardDetail
	 */
	private void addTableDefault(StringBuilder sb,
			HistoryDashboardDetail dashboardDetail) {
		String unitValue=dashboardDetail.getFirstHistory().getUnitValue();
		//create header
		sb.append(String.format("<h3 class='text-center'><b>%.1f%s</b></h3>", dashboardDetail.getCurrentV(), unitValue));
		//start new table
		sb.append("<table class='table table-user-information'><tbody>");
		//prepare avg value row
		addTableRow(sb, Localization.SmartStatisticsDashboard_ModalAvg+":",
				String.format("<b>%.1f%s</b>", dashboardDetail.getAvgV(), unitValue));
		//how many days lie between min and max time of the history
		long daysCount = dashboardDetail.getMinTime().until(dashboardDetail.getMaxTime(),
				ChronoUnit.DAYS);
		//per row display date when we starting logging
		addTableRow(sb, Localization.SmartStatisticsDashboard_StartedLogging+":", 
				String.format("<b>%s</b> (%d %s)",
				//this is format of localDateTime type
				dashboardDetail.getMinTime().toString().split("T")[0],daysCount,Localization.SmartStatisticsDashboard_DaysUnit));
		sb.append("</tbody></table>");
	}

	/**
	 * Add <div> part to html document which contains specific html table content
	 * in to page with apropriate panel info like cons, energy efficient, svg
	 * @param sb
	 * @param dashboardDetail
	 */
	private void addConsumptionPanel(StringBuilder sb, HistoryDashboardDetail dashboardDetail) {
		String unitValue = dashboardDetail.getFirstHistory().getUnitValue();
		// The info button's data-target='#id' must equal the id that addMoreInformation writes for
		// this detail.
		String modalId = "modal" + dashboardDetail.getFirstHistory().getDbId();
		sb.append("<div class='col-sm-12'><div class='panel panel-default'><div class='panel-heading'>");
		addImage(sb, unitValue);
		sb.append(escapeHtml(dashboardDetail.getHistoryName()));
		sb.append(String.format("<a class='btn btn-lg btn-default btn-java pull-right' href='#' chartName='%s' data-toggle='tooltip' title='%s'>%s</a>",
				escapeHtml(dashboardDetail.getHistoryName()), Localization.SmartStatisticsDashboard_ChartsBtn,
				String.format(imageMark, "chart_area.png")));
		sb.append(String.format("<a type='button' class='btn btn-lg btn-default pull-right' data-toggle='modal' data-target='#%s' data-toggle='tooltip' title='%s'>%s</a>",
				modalId, Localization.SmartStatisticsDashboard_InfoBtn, String.format(imageMark, "information.png")));
		sb.append("</div><div class='panel-body'><div class='row'>");
		sb.append("<div class='col-md-6 col-sm-12'>");
		addTableConsumption(sb, dashboardDetail);
		addMoreInformation(sb, dashboardDetail, modalId);
		sb.append("</div>");
		sb.append(String.format("<div class='col-md-3 hidden-sm hidden-xs smallChart' titleChart='%s' beginXText='%s' endXText='%s' chartUnit='%s' %s></div>",
				Localization.SmartStatisticsDashboard_ChartAbsoluteValue,
				Localization.SmartStatisticsDashboard_ChartXBeginText,
				Localization.SmartStatisticsDashboard_ChartXEndText,
				dashboardDetail.getFirstHistory().getUnitValue(), prepareChartDataAbsolute(dashboardDetail)));
		// Labeled Wh, so createCharts gives this chart the 'area' fill. Its points are the running
		// totals from prepareChartDataRelative.
		sb.append(String.format("<div class='col-md-3 hidden-sm hidden-xs smallChart' titleChart='%s' beginXText='%s' endXText='%s' chartUnit='Wh' %s></div>",
				Localization.SmartStatisticsDashboard_ChartRelativeEnergy,
				Localization.SmartStatisticsDashboard_ChartXBeginText,
				Localization.SmartStatisticsDashboard_ChartXEndText, prepareChartDataRelative(dashboardDetail)));
		sb.append("</div></div></div></div>");
	}

	/**
	 * add specific to history html table, consumed energy is shown with the
	 * unit value extended by "h"
	 * 
	 * @param sb
	 * @param dashboardDetail
	 */
	private void addTableConsumption(StringBuilder sb, HistoryDashboardDetail dashboardDetail) {
		String unitValue = dashboardDetail.getFirstHistory().getUnitValue();
		sb.append(String.format("<h3 class='text-center'><b>%.1f%s</b></h3>", dashboardDetail.getCurrentV(), unitValue));
		sb.append("<table class='table table-user-information'><tbody>");
		addTableRow(sb,
				Localization.SmartStatisticsDashboard_EnergyConsumed+":",
				String.format("<b>%s</b> (%s)",
						createSIValue(dashboardDetail.getSumVk()*1000f, unitValue+"h"),
						dashboardDetail.getMinTime().toString().split("T")[0]));
		// The ratio is a fraction shown as a percentage: 0.253 gives "25.3%". %% prints the
		// literal sign.
		addTableRow(sb, Localization.SmartStatisticsView_RatioLabel+":",
				String.format("%.1f%%", dashboardDetail.getRatio()*100));
		// ChronoUnit.DAYS counts only whole days, so 1 Jan 10:00 to 3 Jan 09:00 gives 1.
		long daysCount = dashboardDetail.getMinTime().until(dashboardDetail.getMaxTime(),
				ChronoUnit.DAYS);
		addTableRow(sb, Localization.SmartStatisticsDashboard_StartedLogging+":", 
				String.format("<b>%s</b> (%d days)",
				//this is format of localDateTime type
				dashboardDetail.getMinTime().toString().split("T")[0],daysCount));
		sb.append("</tbody></table>");
	}

	//same as addConsumptionPanel but with different widths for gauge and table
	private void addConsumptionPanelBuldingExtended(StringBuilder sb,
			HistoryDashboardDetail dashboardDetail, DashboardController dashboardController) {
		String unitValue = dashboardDetail.getFirstHistory().getUnitValue();
		String modalId = "modal" + dashboardDetail.getFirstHistory().getDbId();
		sb.append("<div class='col-sm-12'><div class='panel panel-default'><div class='panel-heading'>");
		addImage(sb, unitValue);
		sb.append(escapeHtml(dashboardDetail.getHistoryName()));
		sb.append(String.format("<a class='btn btn-lg btn-java btn-default pull-right' href='#' chartName='%s' data-toggle='tooltip' title='%s'>%s</a>",
				escapeHtml(dashboardDetail.getHistoryName()), Localization.SmartStatisticsDashboard_ChartsBtn,
				String.format(imageMark, "chart_area.png")));
		sb.append(String.format("<a type='button' class='btn btn-lg btn-default pull-right' data-toggle='modal' data-target='#%s' data-toggle='tooltip' title='%s'>%s</a>",
				modalId, Localization.SmartStatisticsDashboard_InfoBtn, String.format(imageMark, "information.png")));
		sb.append("</div><div class='panel-body'><div class='row'>");
		// The gauge fills the 2-wide column that building-dashboard default panels leave empty, so
		// tables line up across panels.
		sb.append("<div class='col-md-2 col-sm-3 hidden-xs text-center' align='center'>");
		createGauge(sb, dashboardDetail,dashboardController);
		sb.append("</div><div class='col-md-4 col-sm-9'>");
		addTableConsumptionBuldingExtended(sb, dashboardDetail, dashboardController);
		addMoreInformation(sb, dashboardDetail, modalId);
		sb.append("</div>");
		sb.append(String.format("<div class='col-md-3 hidden-sm hidden-xs smallChart' titleChart='%s' beginXText='%s' endXText='%s' chartUnit='%s' %s></div>",
				Localization.SmartStatisticsDashboard_ChartAbsoluteValue,
				Localization.SmartStatisticsDashboard_ChartXBeginText,
				Localization.SmartStatisticsDashboard_ChartXEndText,
				dashboardDetail.getFirstHistory().getUnitValue(), prepareChartDataAbsolute(dashboardDetail)));
		sb.append(String.format("<div class='col-md-3 hidden-sm hidden-xs smallChart' titleChart='%s' beginXText='%s' endXText='%s' chartUnit='Wh' %s></div>",
				Localization.SmartStatisticsDashboard_ChartRelativeEnergy,
				Localization.SmartStatisticsDashboard_ChartXBeginText,
				Localization.SmartStatisticsDashboard_ChartXEndText, prepareChartDataRelative(dashboardDetail)));
		sb.append("</div></div></div></div>");
	}

	/**
	 * create consumption table of the building panel in html
	 * 
	 * @param sb
	 * @param dashboardDetail
	 * @param dashboardController
	 */
	private void addTableConsumptionBuldingExtended(StringBuilder sb, HistoryDashboardDetail dashboardDetail,
			DashboardController dashboardController) {
		
		String unitValue = dashboardDetail.getFirstHistory().getUnitValue();
		// An empty parameter map leaves both configured rows at the no-data text. Otherwise the
		// annual figure is read as MWh and scaled by 1000000: "1.5" with unit W gives "1.5MWh".
		// The estimate is average × 24 × days of the current year (365 or 366), e.g. 100 W over
		// 365 days gives 876000, shown as "876.0kWh".
		BuildingConfig buldingConfig = dashboardController.getBuildingConfig();
		
		String annualConsumption = Localization.SmartStatisticsView_FilterNoData;
		String approxEnergyConsumption = Localization.SmartStatisticsView_FilterNoData;
		
		//do we fill building configuration data in smart statistics
		if(!buldingConfig.getParametersMap().isEmpty()){
			//annual consumption is count in MWh
			if(buldingConfig.getAnnualConsumption() != null){
				annualConsumption = createSIValue(
						Float.parseFloat(buldingConfig.getAnnualConsumption())*1000000f, unitValue + "h");
			}
			//get days count of current year
			float daysOfYear = Year.of(Year.now().getValue()).length();
			//average value * 24 hours * days of year
			approxEnergyConsumption=createSIValue(dashboardDetail.getAvgV()*daysOfYear*24f, unitValue + "h");
			
		}
		
		sb.append(String.format("<h3 class='text-center'><b>%.1f%s</b></h3>", dashboardDetail.getCurrentV(), unitValue));
		sb.append("<table class='table table-user-information'><tbody>");
		// The sum is scaled by 1000 before SI formatting, e.g. 12.5 with unit W gives "12.5kWh".
		// The date in brackets is the first logged day.
		addTableRow(sb,
				Localization.SmartStatisticsDashboard_EnergyConsumed+":",
				String.format("<b>%s</b> (%s)",
						createSIValue(dashboardDetail.getSumVk()*1000f, unitValue+"h"),
						dashboardDetail.getMinTime().toString().split("T")[0]));		
		//this is the configured annual consumption
		addTableRow(sb, Localization.SmartStatisticsDashboard_AssumedEnergyConsumption+":",
				String.format("<b>%s</b>", annualConsumption));
		//this is calculated value of average value * 24 hours * days of year
		addTableRow(sb, Localization.SmartStatisticsDashboard_ApproxEnergyConsumption+":",
				String.format("<b>%s</b>", approxEnergyConsumption));
		sb.append("</tbody></table>");
	}

	/**
	 * prepare html modal window with more information block
	 * @param sb
	 * @param dashboardDetail
	 * @param modalId
	 */
	private void addMoreInformation(StringBuilder sb, HistoryDashboardDetail dashboardDetail,
			String modalId) {
		String unitValue = dashboardDetail.getFirstHistory().getUnitValue();
		//start modal part of html
		sb.append(String.format("<div id='%s' class='modal fade' role='dialog'>",modalId));
		sb.append("<div class='modal-dialog'><div class='modal-content'>" +
				"<div class='modal-header'><button type='button' class='close' data-dismiss='modal'>&times;</button><h2>");
		addImage(sb,unitValue);
		sb.append(escapeHtml(dashboardDetail.getHistoryName()));
		sb.append("</h2></div><div class='modal-body'>" +
				"<h4>");
		sb.append(Localization.SmartStatisticsDashboard_SummaryFromBegin);
		sb.append(":</h4><div class='row'><table class='table table-user-information'><tbody>");
		addTableRow(sb, Localization.SmartStatisticsDashboard_ModalAvg+":",
				String.format("<b>%.1f%s</b>", dashboardDetail.getAvgV(), unitValue));
		addTableRow(sb, Localization.SmartStatisticsView_RatioLabel+":",
				String.format("%.1f%%", dashboardDetail.getRatio()*100));
		// Min and max share one row, split by <br> in both cells.
		addTableRow(sb, String.format("%s:<br>%s:",
				Localization.SmartStatisticsView_MinLabel, Localization.SmartStatisticsView_MaxLabel),
				String.format("<b>%.1f%s<br>%.1f%s</b>",
						dashboardDetail.getMinV(),unitValue,dashboardDetail.getMaxV(),unitValue));
		long daysCount = dashboardDetail.getMinTime().until(dashboardDetail.getMaxTime(),
				ChronoUnit.DAYS);
		addTableRow(sb, Localization.SmartStatisticsDashboard_ModalMeasurementStart+":", 
				String.format("<b>%s</b> (%d %s)",
				//this is format of localDateTime type
				dashboardDetail.getMinTime().toString().split("T")[0],daysCount,Localization.SmartStatisticsDashboard_DaysUnit));
		sb.append("</tbody></table></div></div><div class='modal-footer'>" +
				"<button type='button' class='btn btn-default' data-dismiss='modal'>");
		sb.append(Localization.SmartStatisticsView_CloseBtn);
		sb.append("</button></div></div></div></div>");
	}

	//add .png image of the unit from html ref location
	private void addImage(StringBuilder sb, String unitValue) {
		// The image name fills the %s of imageMark, under the theme img folder.
		sb.append(String.format(imageMark, StatisticHistoryHelper.getUnitImage(unitValue)));
	}

	//encode plain text for use in HTML content and attribute values
	private static String escapeHtml(Object value) {
		// String.valueOf turns null into "null". Both quote kinds are escaped because the
		// attributes here use single quotes.
		String text = String.valueOf(value);
		StringBuilder out = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	//part used to add table row to HTML
	private void addTableRow(StringBuilder sb, String col1, String col2) {
		// Both cells go in as raw HTML, so callers escape any text that isn't markup.
		sb.append("<tr><td>");
		sb.append(col1);
		sb.append("</td><td>");
		sb.append(col2);
		sb.append("</td></tr>");
	}

	/**
	 * method used to parse java HashMap data to string value used to import
	 * in HTML document in svg static part
	 * 
	 * @param dashboardDetail
	 * @return
	 */
	private String prepareChartDataAbsolute(HistoryDashboardDetail dashboardDetail) {
		// The result is an attribute chartData='i;v;i;v' that createCharts splits on ';' and reads
		// in pairs. For example, two samples give chartData='0;1.500000;1;2.000000'.
		StringBuilder sb = new StringBuilder("chartData='");
		int i = 0;

		// Each Float[] is plotted as element 0 divided by element 1. An element 1 below 1 plots 0,
		// so there is never a division by zero or by a fraction.
		HashMap<LocalDateTime, Float[]> valuesMap = dashboardDetail.getChartData();
		for (Map.Entry<LocalDateTime, Float[]> sample : valuesMap.entrySet()) {
			//value is zero when the divisor is below one
			sb.append(String.format(Locale.ROOT, "%d;%f;", i++, 
					(sample.getValue()[1] < 1f ? 0f : sample.getValue()[0] / sample.getValue()[1])));
		}
		//no value then we haven't any history
		if (i == 0) {
			// Closes the attribute as chartData='' so the tag stays well-formed when there are no
			// samples.
			sb.append("'");
		} else {
			//replace last ';' with closing apostrophe
			sb.setCharAt(sb.length() - 1, '\'');
		}
		return sb.toString();
	}

	/**
	 * method used to parse java HashMap data to string value used to import
	 * in HTML document in svg static part
	 * repeat of prepareChartDataAbsolute
	 * @param dashboardDetail
	 * @return
	 */
	private String prepareChartDataRelative(HistoryDashboardDetail dashboardDetail) {
		StringBuilder sb = new StringBuilder("chartData='");
		int i = 0;

		HashMap<LocalDateTime, Float[]> valuesMap = dashboardDetail.getChartData();
		
		// Start from the total, scaled by 1000 like the other energy figures, and subtract every
		// sample, so the running sum in the next loop ends exactly at the total. Example: total 10
		// gives 10000, and samples 2000 and 3000 give a start of 5000 and points 7000 and 10000.
		float startVal = dashboardDetail.getSumVk() *1000;
		//here we substract all value to have beginiing sum
		for (Map.Entry<LocalDateTime, Float[]> sample : valuesMap.entrySet()) {
			//value is zero when the divisor is below one
			startVal -= (sample.getValue()[1] < 1f ? 0f : sample.getValue()[0] / sample.getValue()[1]);
		}
		
		//then we add and get final sum inside html js
		for (Map.Entry<LocalDateTime, Float[]> sample : valuesMap.entrySet()) {
			//value is zero when the divisor is below one
			startVal += (sample.getValue()[1] < 1f ? 0f : sample.getValue()[0] / sample.getValue()[1]);
			// i is the position in map iteration order, not a value taken from the timestamp key.
			// Both loops walk the same unchanged map, so the running sum adds back exactly what
			// was subtracted.
			sb.append(String.format(Locale.ROOT, "%d;%f;", i++, startVal));
		}
		//no value then we haven't any history
		if (i == 0) {
			sb.append("'");
		} else {
			//replace last ';' with closing apostrophe
			sb.setCharAt(sb.length() - 1, '\'');
		}
		return sb.toString();
	}

	/**
	 * create part of html document there is encoded gauge html value used to display
	 * comsumption over specific period 
	 * @param sb
	 * @param dashboardDetail
	 * @param dashboardController
	 */
	public void createGauge(StringBuilder sb, HistoryDashboardDetail dashboardDetail, 
			DashboardController dashboardController) {
		BuildingConfig buildingConfig = dashboardController.getBuildingConfig();
		
		// data-max and data-val below feed createEnergyEfficient, which turns val/max into an
		// angle and clamps anything above 180 degrees.
		float currentConsumpted = dashboardDetail.getSumVk();
		// Without a configuration a positive total sits mid-gauge. For example, 50 gives a max of
		// 100, and the script turns that into 180*50/100 = 90 degrees. A zero total gets a max of
		// 1 instead of a zero divisor.
		float maxVal = (currentConsumpted <= 0 ? (currentConsumpted + 1) : (currentConsumpted * 2));
		//use building configuration when annual consumption is configured
		if(!buildingConfig.getParametersMap().isEmpty() && buildingConfig.getAnnualConsumption() != null){
			//annual consumption is count in MWh, we need to change it to same unit value as gauge
			float annualConsumption = Float.parseFloat(buildingConfig.getAnnualConsumption()) * 1000f;
			//configured offset added to the consumption
			float offsetConsumption =  Float.parseFloat(buildingConfig.getOffsetConsumption()) * 1000f;
			// Both configured strings are scaled by 1000 to match the gauge's kWh label. A
			// non-numeric string makes Float.parseFloat throw, and that aborts the whole page.
			currentConsumpted = dashboardDetail.getSumVk() + offsetConsumption;
			// The max is the larger of the offset-shifted consumption and the annual figure, so
			// the needle stays on the 180 degree arc. Example: annual "120" gives 120000, and a
			// consumption of 130000 gives a max of 130000 with the needle at the far end.
			maxVal = currentConsumpted > annualConsumption ? currentConsumpted : annualConsumption;
		}
		//write to html document
		sb.append(String.format(Locale.ROOT, "<canvas class='energyEfficient' width='300' height='200' data-min=0 data-max=%.1f data-unit='kWh' data-val=%.1f>",
				maxVal, currentConsumpted));
		sb.append("Your browser does not support the HTML5 canvas tag.</canvas>");
	}

	/**
	 * create formatted value and add SI prefix, dividing by 1000 for each prefix step
	 * 
	 * @param val
	 * @param unitVal
	 * @return
	 */
	private String createSIValue(Float val, String unitVal) {
		// Divide by 1000 per step until the value is under 1000, taking the matching prefix.
		// Example: 1500000 goes to 1500, then 1.5, giving "1.5M" plus the unit. Values below 1000,
		// negatives included, get no prefix.
		String[] preDefSI = new String[] { "", "k", "M", "G", "T" };
		int i = 0;
		for (; i < preDefSI.length; i++) {
			if (val < 1000f) {
				break;
			}
			val = val / 1000f;
		}
		return String.format("%.1f%s%s", val, preDefSI[i], unitVal);
	}
}
