/*
 * Serves chart data and chart definitions as JSON under /sbm/v1.0, in three groups: datapoint
 * charts (filtered by building structure, picked by ID or definition, or previewed from history),
 * custom charts with their groups (create, read, update, delete and filtered rendering), and
 * global summary charts (create, read, update and delete kept in step with GlobalDataScheduler,
 * plus filtered rendering and a preview). Model and persistence work goes through static accessors
 * on SmartOfficeModelController and ChartsEntityController. Each request builds its own
 * ChartCreator, ObjectMapper or ChartsController to turn the result into JSON text. Most handlers
 * catch any exception, log it through NmpLogManager, set status 404 and return a null body.
 */
package com.selvevio.client_server.server.restApi.controller;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.client_server.server.restApi.model.sbm.charts.ChartAggregateOptions;
import com.selvevio.client_server.server.restApi.model.sbm.charts.WrapperChartMultiData;
import com.selvevio.client_server.server.restApi.model.sbm.tree.RoomAutomationPallett;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointDefinition;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointFilterModel;
import com.selvevio.smartOffice.model.smartOfficeModel.DataPointFilterParams;
import com.selvevio.smartOffice.model.smartOfficeModel.dataPointClass.DataPointClass;
import com.selvevio.smartOfficeWeb.controller.chart.ChartsController;
import com.selvevio.smartOfficeWeb.controller.chart.ChartsEntityController;
import com.selvevio.smartOfficeWeb.controller.chart.DPHistoryDBController;
import com.selvevio.smartOfficeWeb.controller.chart.creator.ChartCreator;
import com.selvevio.smartOfficeWeb.controller.common.DataPointPalletFilter;
import com.selvevio.smartOfficeWeb.model.chart.Chart;
import com.selvevio.smartOfficeWeb.model.chart.ChartDataConfig;
import com.selvevio.smartOfficeWeb.model.chart.ChartGroup;
import com.selvevio.smartOfficeWeb.model.chart.ChartHistoryModel;
import com.selvevio.smartOfficeWeb.model.chart.ChartOptionsParams;
import com.selvevio.smartOfficeWeb.model.chart.CustomChartFilterModel;
import com.selvevio.smartOfficeWeb.model.chart.CustomChartFilterParams;
import com.selvevio.smartOfficeWeb.model.chart.SingleChart;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalChartFilterModel;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChart;
import com.selvevio.smartOfficeWeb.model.chart.global.GlobalSummaryChartFilterParams;
import com.selvevio.taskExecutorService.globalData.GlobalDataScheduler;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObjectBuilder;
import javax.persistence.EntityTransaction;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.security.core.context.SecurityContextHolder;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * Holds no fields, so the only state shared between requests is what sits behind the static
 * controller accessors and the scheduler instance. Handlers return JSON as a plain String, built
 * with either Jackson nodes or javax.json builders depending on the method.
 */
@RestController
@RequestMapping("/sbm/v1.0")
public class SbmChartsApiRestController {

	/**
	 * Renders charts for a page of datapoints chosen by building structure, class names, group
	 * flag, history flag, search text, sort and a single dpID. The text filters default to "-1" or
	 * empty, and paging defaults to page 1 with 10 rows. The time range and interval are bundled
	 * into ChartOptionsParams and handed to ChartCreator once the datapoints are found.
	 */
	@GetMapping(value="/charts/find_filtered_building_charts",
			produces="application/json;charset=UTF-8")
    public String getFilteredBuildingCharts(@RequestParam(name="page",
                                                required=false,defaultValue="1") int page,
								    @RequestParam(name="buildingStructureID",
								            	required=false,defaultValue="-1") String buildingStructureID,
								    @RequestParam(name="rows",
											    required=false,defaultValue="10") int rows,
		                            @RequestParam(name="search",required=false)
		                              String search,
		                            @RequestParam(name="sort",
		                            	required=false,defaultValue="") String sort,
		                            @RequestParam(name="isSaveHistory",
		            					required=false,defaultValue="true")boolean isSaveHistory,
		            				@RequestParam(name="isGroupOnly",
		        					    required=false,defaultValue="false")boolean isGroupOnly,
		        				@RequestParam(name="dpClassName",
		            					required=false) List<String> 	dpClassName,
		            				@RequestParam(name="dpID",
		        					    required=false,defaultValue="-1") String dpID,
		            				@RequestParam(name="dateStart",
		        					    required=false,defaultValue="-1") long dateStart,
		        					 @RequestParam(name="dateEnd",
		        					    required=false,defaultValue="-1") long dateEnd,
		        					 @RequestParam(name="interval",
		        					    required=false,defaultValue="-1") int interval,
		        					@RequestParam(name="showAllCharts",
		        					    required=false,defaultValue="false") boolean showAllCharts,
		                            HttpServletRequest req, HttpServletResponse res) {
           
            try {
    			
    			// The default of -1 is not turned into null; it becomes a Date one millisecond
    			// before the epoch, and that Date is what reaches ChartCreator.
    			Date ds = new Date(dateStart);
    			Date de = new Date(dateEnd);
    			
            	ChartOptionsParams optionsParams = new ChartOptionsParams();
            			optionsParams.setDateStart(ds);
            			optionsParams.setDateEnd(de);
            			optionsParams.setInterval(interval);
            			optionsParams.setShowAllCharts(showAllCharts);
            
            	// Every request parameter is copied into the filter object, so
            	// SmartOfficeModelController sees defaults such as buildingStructureID "-1"
            	// exactly as they were received.
            	DataPointFilterParams dpFilterParams = new DataPointFilterParams();
            		// by Classes
            			dpFilterParams.setDpClassName(dpClassName);
            		// by Building Structure
            			dpFilterParams.setBuildingStructureID(buildingStructureID);
            			dpFilterParams.setIsGroupOnly(isGroupOnly);
        			dpFilterParams.setIsSaveHistory(isSaveHistory);
            			dpFilterParams.setPage(page);
            			dpFilterParams.setRows(rows);
            			dpFilterParams.setSearch(search);
            			dpFilterParams.setSort(sort);
            			dpFilterParams.setDpID(dpID);
        			
        		// Filtering runs in two steps. First the device IDs under the building structure
        		// are resolved. Then the datapoint filter is applied with that device list, so the
        		// datapoint query depends on the first result.
        		List<Integer> devices = SmartOfficeModelController.getSmartOfficeModelController()
        				.findDevicesIdsByBuildingStructure(dpFilterParams);
		
            	DataPointFilterModel dpfm = SmartOfficeModelController.getSmartOfficeModelController()
            			.findFilteredDataPoints(dpFilterParams, devices);
            	
            	// A null model, a null list or an empty list all give 404 with a null body, so a
            	// client can't tell "nothing matched" apart from a failure.
            	if(dpfm == null || dpfm.getFilteredDps() == null 
            			|| dpfm.getFilteredDps().isEmpty())
					{
					res.setStatus(404);
					return null;
					}

            	// The count comes from the filter model rather than from the number of chart
            	// entries built below, so it is reported as the model computed it.
            	long filteredAmount = dpfm.getFilteredAmount();
            	ChartCreator cc = new ChartCreator();
            	
            	// ChartCreator receives the filtered datapoints plus the unpacked range, interval
            	// and showAllCharts flag, and returns one array node of chart data.
            	ArrayNode cArray = cc.createMultipleRestChartData(
            			optionsParams.getDateStart(), optionsParams.getDateEnd(), 
            			optionsParams.getInterval(), dpfm.getFilteredDps(),
            			optionsParams.isShowAllCharts());
            	
            	// Response shape: {"filteredAmount": <long>, "chartData": [...]}.
            	ObjectMapper mapper = new ObjectMapper();
                ObjectNode jsonObjectBuilder = mapper.createObjectNode();
	            jsonObjectBuilder.put("filteredAmount", filteredAmount);
	            jsonObjectBuilder.set("chartData", cArray);

        		return jsonObjectBuilder.toString();

            } catch (Exception e) {
                   // Any exception from filtering or chart building, including a bad Date or a
                   // controller failure, is logged and then answered with 404 and no body.
                   NmpLogManager.getLogManager().debugLog(e);
                   res.setStatus(404);
                   return null;
            }
    }
	
	/**
	 * Builds one multi-line chart from datapoints collected two ways, by explicit ID and by
	 * datapoint definitions. The date range and interval come from the options nested in the
	 * posted wrapper.
	 */
	@PostMapping(value="/charts/find_chart_data",
			produces="application/json;charset=UTF-8")
    public String findChartData(@RequestBody 
								        WrapperChartMultiData wrapperChart,  
								        HttpServletRequest req, 
								        HttpServletResponse res) {
        
        try {
		
        	ChartCreator cc = new ChartCreator();
        	
        	List<DataPoint> dataPoints = new ArrayList<>();
        	
        		// A null ID list is skipped. IDs the model root can't resolve are dropped
        		// silently, so a request with only unknown IDs still produces a chart with no
        		// series from this branch.
        		if(wrapperChart.getIds() != null) {
        			
        			wrapperChart.getIds().forEach( id -> {
        				
        				DataPoint dp = SmartOfficeModelController.getSmartOfficeModelController().getRoot()
                				.getDataPointById(id);
        				
        				if(dp != null) dataPoints.add(dp);
        				
        			});
        		}
        	
        		// Definitions are matched against every datapoint in the model, not against the
        		// IDs listed above, so the two sources are independent.
        		if(wrapperChart.getDpsDefs() != null) {
    				
        			// we need to filter chart's datapoints by definitionsDps
        			
    				ArrayList<DataPoint> allDps = SmartOfficeModelController.getSmartOfficeModelController()
    		        		.getDataPointsAll();
    		   
    		         List<DataPoint> foundByDpsDefs = SmartOfficeModelController.getSmartOfficeModelController()
    		        		 .findMatchedDps(allDps, wrapperChart.getDpsDefs());
    		         
    		         // The lists are joined with addAll and never de-duplicated. A datapoint named
    		         // by ID and also matched by a definition therefore goes into the chart twice.
    		         dataPoints.addAll(foundByDpsDefs);
        		}
        	
        	// Unlike the filtered endpoints, the result is a single ObjectNode for one chart
        	// holding all collected datapoints, wrapped as {"chartData": {...}}.
        	ObjectNode cArray = cc.createMultiLineSingleChart(
        			wrapperChart.getChartOptionsParams().getDateStart(), 
        			wrapperChart.getChartOptionsParams().getDateEnd(), 
        			wrapperChart.getChartOptionsParams().getInterval(), 
        			dataPoints);
        	
        	ObjectMapper mapper = new ObjectMapper();
            ObjectNode jsonObjectBuilder = 
		               mapper.createObjectNode();
            jsonObjectBuilder.set("chartData", cArray);

		return jsonObjectBuilder.toString();
        
            } catch (Exception e) {
               NmpLogManager.getLogManager().debugLog(e);
               res.setStatus(404);
               return null;
            }
    }
	
	
	/**
	 * Returns every stored global summary chart as a JSON array, each element produced by the
	 * chart's own getAsJsonObject.
	 */
	@GetMapping(value="/chart/get_global_summary_charts",
			produces="application/json;charset=UTF-8")
    public String getGlobalSummaryCharts(HttpServletResponse res) {
        
        try {
        
        	JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
        	
       
        	List<GlobalSummaryChart> charts = ChartsEntityController
        			
					.getChartsController().getAllGlobalSummaryChartModels();
        	
        	// A null list gives 404, while an empty list passes through and is returned as "[]".
        	if(charts == null) {
        		res.setStatus(404);
        		return null;
        	}

        	for (GlobalSummaryChart chart : charts) {
				jsonArrayBuilder.add(chart.getAsJsonObject());
			}

        	return jsonArrayBuilder.build().toString();

        } catch (Exception e) {
           // This catch sets 404 without logging the exception, so failures here leave no debug
           // log entry.
           res.setStatus(404);
           return null;
        }
    }
	
	/**
	 * Stores a posted global summary chart for the logged-in user and registers it with the
	 * scheduler.
	 */
	@PostMapping(value="/chart/add_global_summary_chart",
			produces="application/json;charset=UTF-8")
	public String addGlobalSummaryChart(
			@RequestBody GlobalSummaryChart chart,
			HttpServletRequest req, 
    	    HttpServletResponse res) {
		
		try {
		
		       // The authenticated principal's name replaces whatever user name arrived in the
		       // request body.
		       String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
			
			 chart.setUserName(contextUser);
			 
		   // The chart is persisted before its job is scheduled. If scheduling throws, the chart
		   // stays stored and the client still gets 404.
		   ChartsEntityController.getChartsController()
				.addGlobalSummaryChartModel(chart);
		   
		   
		   // add Global Summary Chart to Scheduling just inserted
       		GlobalDataScheduler.getScheduleInstance(
       				).addGlobalChartJob(chart);
		   
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(404);
	    	return null;
		}
		
		// On success the body is null and the status is left at its default.
		return null;
	}
	
	
	/**
	 * Copies selected fields from the posted chart onto the stored one, saves it with the
	 * controller's transaction and refreshes its scheduled task.
	 */
	@PutMapping(value="/chart/update_global_summary_chart",
			produces="application/json;charset=UTF-8")
	public String updateGlobalSummaryChart(
			
			@RequestParam("global_summary_chart_id") long globalSummaryChartID,
			@RequestBody GlobalSummaryChart newChart,
			
			HttpServletRequest req, 
    	    HttpServletResponse res) {
		
		
		try {
		
			// The chart's user name is overwritten with the caller's principal name, as in
			// addGlobalSummaryChart.
			String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
			
		GlobalSummaryChart chart = 
				ChartsEntityController.getChartsController()
				.getGlobalSummaryChartModel(globalSummaryChartID);
		
		// The transaction is fetched before any field changes and is then handed to
		// updateGlobalSummaryChartModel, which applies the modified entity inside it.
		EntityTransaction entityTransaction = ChartsEntityController.getChartsController()
				.getEntityTransaction();
		
		if(chart != null) {
			
			// Only name, folder category, pallet, pallet data ID, chart class, user, chart type
			// and datapoint definitions are copied. Any other field in the request body is
			// ignored, and the stored chart's ID is kept.
			chart.setName(
					
					newChart.getName()
					);
			chart.setFolderCategory(
					newChart.getFolderCategory()
					);
			
			
    		chart.setPallett(newChart.getPallett());
    		chart.setPallettDataId(newChart.getPallettDataId());
    		
			chart.setChartClass(
					
					newChart.getChartClass()
					);
			
			chart.setUserName(contextUser);
			
			
	    	// update chart type
	    	
	    	chart.setChartType(newChart.getChartType());
	    	chart.setDefinitionsDps(newChart.getDefinitionsDps());
	    	
		}
    		
    		// The database update comes first and the scheduler update second, so the scheduled
    		// task is rebuilt from the chart as just saved.
    		ChartsEntityController.getChartsController()
    		.updateGlobalSummaryChartModel(
    		chart, entityTransaction);
    		
    		
    		// update Scheduling Task:
    		        GlobalDataScheduler.getScheduleInstance(
                   		).updateScheduleTaskJob(chart);
    		
		// The response echoes the stored chart after the update, not the request body.
		return chart.getAsJsonObject().toString();
		
		} catch (Exception e) {
			// This catch logs the error but leaves the status unchanged, so a failed update
			// returns a null body with the default status.
			NmpLogManager.getLogManager().debugLog(e);
	    	return null;
		}
	}
	
	
	
	/**
	 * Deletes a global summary chart by ID and cancels its scheduled task.
	 */
	@DeleteMapping(value="/chart/remove_global_summary_chart",
			produces="application/json;charset=UTF-8")
	public String removeGlobalSummaryChart(
			
			@RequestParam("global_summary_chart_id") long globalSummaryChartID,
			HttpServletRequest req, 
    	    HttpServletResponse res) {
		
		try {
		
		GlobalSummaryChart chart = 
				ChartsEntityController.getChartsController()
				.getGlobalSummaryChartModel(globalSummaryChartID);
		// An unknown ID does nothing and returns a null body with the default status. For a found
		// chart, the database row is removed before the scheduler task is deleted.
		if(chart != null) {
			
			ChartsEntityController.getChartsController()
			.removeGlobalSummaryChartModel(chart);
			
			
			// remove Scheduling Task:
	        GlobalDataScheduler.getScheduleInstance(
	        		).deleteGlobalChartTask(chart);
		}
		
		return null;
		
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(404);
	    	return null;
		}
	}
	
	/**
	 * Persists a new custom chart together with its data configs and returns the stored chart as
	 * JSON.
	 */
	@PostMapping(value = "/chart/add_chart",
	             produces = "application/json;charset=UTF-8")
	public @ResponseBody String addCustomChart(@RequestBody Chart chart, 
											   HttpServletRequest req, 
									    	   HttpServletResponse res) {

	    try {

		    // Each config gets a back-reference to its chart before addChartModel runs, so every
		    // config is linked to its owning chart when it is persisted.
		    for (ChartDataConfig zd : chart.getChartDataConfig()) {
		        zd.setParentChart(chart);
		    }
		
			ChartsEntityController.getChartsController().addChartModel(chart);
			// The JSON comes from the chart object after addChartModel has handled it, so it shows
			// whatever that call set on it.
			return chart.getAsJsonObject().toString();
			
	    } catch (Exception e) {
	        NmpLogManager.getLogManager().debugLog(e);
	        res.setStatus(404);
	        return null;
	    }
	}

	
	/**
	 * Returns every stored custom chart as a JSON array. A null list gives 404, and the catch sets
	 * 404 without logging.
	 */
	@GetMapping(value="/chart/get_charts",
			produces="application/json;charset=UTF-8")
    public String getCharts(HttpServletResponse res) {
        
        try {
        
        	JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
        	
       
        	List<Chart> charts = ChartsEntityController
        			
					.getChartsController().getAllChartModels();
        	
        	if(charts == null) {
        		res.setStatus(404);
        		return null;
        	}

        	for (Chart chart : charts) {
				jsonArrayBuilder.add(chart.getAsJsonObject());
			}

        	return jsonArrayBuilder.build().toString();

        } catch (Exception e) {
           res.setStatus(404);
           return null;
        }
    }
	
	
	/**
	 * Merges a posted chart into the stored one. It copies the scalar fields, then makes the
	 * stored config list match the posted list. For example, stored configs with IDs 5, 6 and 7
	 * and a posted list [ID 5, no ID, ID 9] end as [5 updated, one new config]. Configs 6 and 7
	 * are deleted, and 9 is ignored because it matches nothing stored.
	 */
	@PutMapping(value = "/chart/update_chart",
	            produces = "application/json;charset=UTF-8")
	public String updateCustomChart(@RequestParam("chart_id") long chartID, 
									@RequestBody Chart newChart, 
									HttpServletRequest req, 
									HttpServletResponse res) {

	    try {
	
	        // Both the chart and the transaction come from the same controller. The transaction is
	        // reused for config deletes and for the final chart update.
	        Chart chart = ChartsEntityController.getChartsController().getChartModel(chartID);
	        EntityTransaction entityTransaction = ChartsEntityController.getChartsController().getEntityTransaction();
	
	        List<ChartDataConfig> newListChartDataConfigs = new ArrayList<>();
	        List<Long> listExistingIds = new ArrayList<>();
	
	        // An unknown chartID skips the whole merge and returns a null body without changing
	        // the status.
	        if (chart != null) {
	            chart.setGroupAxisByAttribute(newChart.getGroupAxisByAttribute());
	            chart.setGroupID(newChart.getGroupID());
	            chart.setName(newChart.getName());
	            chart.setChartType(newChart.getChartType());
	            chart.setUseDefaultChartOptions(newChart.getUseDefaultChartOptions());
	
	            // Get new list of ChartDataConfig objects and store in a separate ArrayList, newListChartDataConfigs
	            for (ChartDataConfig newChartDataConfig : newChart.getChartDataConfig()) {
	
	                // if the ChartDataConfig does not exist in the database, add it to newListChartDataConfigs
	                if (newChartDataConfig.getChartDataConfigID() == null) {
	
	                    // A posted config without a database ID is rebuilt as a fresh
	                    // ChartDataConfig. Only the display fields and the parent link are copied,
	                    // so its database ID stays unset until it is persisted.
	                    ChartDataConfig cdc = new ChartDataConfig();
	                    cdc.setId(newChartDataConfig.getId());
	                    cdc.setChartType(newChartDataConfig.getChartType());
	                    cdc.setLineType(newChartDataConfig.getLineType());
	                    cdc.setColor(newChartDataConfig.getColor());
	                    cdc.setInterpolation(newChartDataConfig.getInterpolation());
	                    cdc.setName(newChartDataConfig.getName());
	                    cdc.setParentChart(chart);
	
	                    newListChartDataConfigs.add(cdc);
	                    continue;
	                }
	
	                // if the ChartDataConfig exists in the database, update it and record its chartDataConfigID in listExistingIds
	                ChartDataConfig oldChartData = chart.getChartDataConfig().stream()
	                                                                         .filter(cdce -> newChartDataConfig.getChartDataConfigID().equals(cdce.getChartDataConfigID()))
	                                                                         .findAny().orElse(null);
	
	                // A posted config whose ID matches a stored one overwrites that stored config
	                // in place, and its ID is recorded as kept. A posted ID that matches no stored
	                // config falls through and is dropped.
	                if (oldChartData != null) {
	                    oldChartData.setId(newChartDataConfig.getId());
	                    oldChartData.setChartType(newChartDataConfig.getChartType());
	                    oldChartData.setLineType(newChartDataConfig.getLineType());
	                    oldChartData.setColor(newChartDataConfig.getColor());
	                    oldChartData.setInterpolation(newChartDataConfig.getInterpolation());
	                    oldChartData.setName(newChartDataConfig.getName());
	                    oldChartData.setParentChart(chart);
	
	                    listExistingIds.add(oldChartData.getChartDataConfigID());
	                }
	            }
	
	            // Configs to delete are gathered first and removed in a later loop, so the stored
	            // list is not changed while it is being iterated.
	            ArrayList<ChartDataConfig> chartConfigsToDelete = new ArrayList<>();
	
	            // Loop through chartconfigs that currently exist in chart from database
	            for (ChartDataConfig cdcToCheck : chart.getChartDataConfig()) {
	
	                // Delete chartconfig if the current chartconfig does NOT exist in listExistingIds
	                if (!listExistingIds.contains(cdcToCheck.getChartDataConfigID())) {
	                    // Any stored config whose ID was not recorded as kept is marked for
	                    // deletion, which is how configs left out of the posted list get removed.
	                    chartConfigsToDelete.add(cdcToCheck);
	                }
	            }
	
	            // Marked configs with a null ID are skipped, so only configs that already exist in
	            // the database are removed from the chart and deleted through the transaction.
	            for (ChartDataConfig cdcToDelete : chartConfigsToDelete) {
	
	                // Only delete chartconfigs if it exists in the database
	                if (cdcToDelete.getChartDataConfigID() != null) {
	
	                    // Delete chartconfig both from database and chart
	                    chart.getChartDataConfig().remove(cdcToDelete);
	                    ChartsEntityController.getChartsController().deleteChartDataConfigObject(cdcToDelete, entityTransaction);
	                }
	            }
	
	            // Add the new list of ChartDataConfig objects from newListChartDataConfigs to chart
	            for (ChartDataConfig cdcToUpdate : newListChartDataConfigs) {
	                // New configs are appended only after the deletion pass. Because their IDs are
	                // null, they could never have been recorded as kept, and adding them earlier
	                // would have put them on the delete list.
	                chart.getChartDataConfig().add(cdcToUpdate);
	            }
	            
	            // One update call saves the chart's scalar fields, the edited configs and the
	            // appended new configs.
	            ChartsEntityController.getChartsController().updateChartModel(chart, entityTransaction);
	
	            // A successful update also returns a null body.
	            return null;
	        }
	    } catch (Exception e) {
	        NmpLogManager.getLogManager().debugLog(e);
	        res.setStatus(404);
	    }
	
	    return null;
	}

	/**
	 * Deletes a custom chart by ID. An unknown ID is a no-op, and errors are logged with status
	 * 404.
	 */
	@DeleteMapping(value="/chart/remove_chart",produces="application/json;charset=UTF-8")
	public String removeCustomChart(
	@RequestParam("chart_id") long chartID,
	HttpServletRequest req, 
	HttpServletResponse res) {
	
	try {
		
	Chart chart = ChartsEntityController.getChartsController().getChartModel(chartID);
	if(chart != null) {
		
		ChartsEntityController.getChartsController().removeChartModel(chart);
		
		}
		
		return null;
		
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(404);
			
		}
		
		return null;
	}
	
	
	/**
	 * Lists every chart group as a JSON array. A null list gives 404, and an empty list returns
	 * "[]".
	 */
	@GetMapping(value = "/chart/get_chart_groups",
            produces = "application/json;charset=UTF-8")
public String getChartGroups(HttpServletResponse res) {

 try {

		 JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();

		 List<ChartGroup> groups = ChartsEntityController.getChartsController().getAllChartGroups();

		 if(groups == null) {
			 res.setStatus(404);
			 return null;
		 }

		 for (ChartGroup chart : groups) {
		     	jsonArrayBuilder.add(chart.getAsJsonObject());
		 }

		 return jsonArrayBuilder.build().toString();

	} catch (Exception e) {
	NmpLogManager.getLogManager().debugLog(e);
	res.setStatus(404);
	return null;
	}
}

	/**
	 * Stores a posted chart group and echoes it as JSON, taken after addChartGroup has handled it.
	 */
	@PostMapping(value = "/chart/add_chart_group",
	            produces = "application/json;charset=UTF-8")
	public String addChartGroup(@RequestBody ChartGroup group, 
									          HttpServletRequest req, 
									          HttpServletResponse res) {
	
		try {
	
			ChartsEntityController.getChartsController().addChartGroup(group);
		
			return group.getAsJsonObject().toString();
		
		} catch (Exception e) {
		    NmpLogManager.getLogManager().debugLog(e);
		    res.setStatus(404);
		}
	
		return null;
	}
	
	/**
	 * Removes the chart group with the given ID and, on success, returns that ID as plain text
	 * rather than a JSON object.
	 */
	@DeleteMapping(value = "/chart/remove_chart_group",
			produces = "application/json;charset=UTF-8")
	public String removeChartGroup(@RequestParam("groupID") Long groupID,
												 HttpServletRequest req,
												 HttpServletResponse res) {
		try {

			ChartGroup cg = ChartsEntityController.getChartsController().getChartGroup(groupID);
			ChartsEntityController.getChartsController().removeChartGroup(cg);

			return groupID.toString();

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(404);
		}

		return null;
	}

	/**
	 * Only the group name is copied from the body onto the stored group. The group to change is
	 * chosen by the groupID parameter, not by any ID in the body.
	 */
	@PutMapping(value = "/chart/update_chart_group",
			produces = "application/json;charset=UTF-8")
	public String updateChartGroup(@RequestBody ChartGroup group,
												 @RequestParam("groupID") Long groupID,
												 HttpServletRequest req,
												 HttpServletResponse res) {

		try {

			ChartGroup cg = ChartsEntityController.getChartsController().getChartGroup(groupID);
			cg.setGroupName(group.getGroupName());

			ChartsEntityController.getChartsController().updateChartGroup(cg);

			return cg.getAsJsonObject().toString();

		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			res.setStatus(404);
		}

		return null;
	}
	
	/**
	 * Returns recent history for the posted datapoint IDs, going back timestart days from now.
	 * This handler has no try/catch, so exceptions reach Spring's own error handling instead of
	 * being turned into 404.
	 */
	@PostMapping(value = "/chart/dp_preview_history_chart",
            produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getPreviewHistoryChart(
							        @RequestParam("timestart") int daysBefore,
							        @RequestBody 
							        List<Integer> ids,
							        HttpServletRequest req, HttpServletResponse res) {
	
		ArrayList<DataPoint> dpList = new ArrayList<>();
		
		
		// IDs that don't resolve in the model root are skipped, so only known datapoints get a
		// history entry.
		for (Integer integer : ids) {
			
		    DataPoint dp = SmartOfficeModelController
		    		.getSmartOfficeModelController().getRoot().getDataPointById
		    		(
					integer);
		    if(dp != null && dp instanceof DataPoint) {
			   dpList.add(dp);
		    }
		}

		if(dpList != null && !dpList.isEmpty()) {
			// The start point is the current time moved back by whole calendar days. For example,
			// timestart=7 on the 10th at 14:00 gives the 3rd at 14:00, and a negative value moves
			// the start into the future.
			Calendar cal = Calendar.getInstance();
		    cal.add(Calendar.DATE, -daysBefore);
		    
			ChartCreator chartCreator = new ChartCreator();
			
			ObjectMapper mapper = new ObjectMapper();
            ArrayNode chartDataBuilderArray = mapper.createArrayNode();
			
		    for (DataPoint dataPoint : dpList) {
		        // Each datapoint becomes {"name", "dpID", "data"}, with data built by ChartCreator
		        // from that datapoint and the start Calendar.
		        ArrayNode chartArray = chartCreator.createRestChartData(dataPoint, cal);
		        ObjectNode jsonMapObject = mapper.createObjectNode();
		        jsonMapObject.put("name", dataPoint.getName())
		                     .put("dpID",dataPoint.getId())
		                     .set("data", chartArray);
		                chartDataBuilderArray.add(jsonMapObject);
		    }
		    
		    if(chartDataBuilderArray == null) {
			   return null;
		    }
		    
		    ObjectNode jsonObjectBuilder = mapper.createObjectNode();
            jsonObjectBuilder.set("history", chartDataBuilderArray);
			return 
					jsonObjectBuilder.toString();
		}
		else {
			// When no requested ID resolved, the response is 404 with no body.
			res.setStatus(404);
			return null;
		}
	}
	
	
	/**
	 * Renders a page of custom charts filtered by group, chart ID, chart type, search and sort.
	 * Defaults are page 1, 10 rows, groupID and customChartID -1, and chart type "All".
	 */
	@GetMapping(value="/charts/get_filtered_custom_charts",
			produces="application/json;charset=UTF-8")
    public String getFilteredCustomCharts(@RequestParam(name="page", required=false,defaultValue="1") int page,
								    @RequestParam(name="rows", required=false,defaultValue="10") int rows,
		                            @RequestParam(name="search",required=false) String search,
		                            @RequestParam(name="sort",required=false,defaultValue="") String sort,
		                            @RequestParam(name="groupID",required=false,defaultValue="-1") long groupID,
		                            @RequestParam(name="customChartID",required=false,defaultValue="-1") long customChartID,
		                            @RequestParam(name="chartType",required=false,defaultValue="All") String chartType,
		        				@RequestParam(name="dateStart",
		        					    required=false,defaultValue="-1") long dateStart,
		        					 @RequestParam(name="dateEnd",
		        					    required=false,defaultValue="-1") long dateEnd,
		        					 @RequestParam(name="interval",
		        					    required=false,defaultValue="-1") int interval,
		        				@RequestParam(name="showAllCharts",
		        					    required=false,defaultValue="true") boolean showAllCharts,
		                            HttpServletRequest req, HttpServletResponse res) {
 
        try {
		
			// As in the building endpoint, the -1 defaults become Dates one millisecond before the
			// epoch instead of null.
			Date ds = new Date(dateStart);
			Date de = new Date(dateEnd);
			
			ChartOptionsParams optionsParams = new ChartOptionsParams();
			optionsParams.setDateStart(ds);
			optionsParams.setDateEnd(de);
			optionsParams.setInterval(interval);
			optionsParams.setShowAllCharts(showAllCharts);
			
			CustomChartFilterParams chartFilterParams = new CustomChartFilterParams();
			chartFilterParams.setPage(page);
			chartFilterParams.setRows(rows);
			chartFilterParams.setSearch(search);
			chartFilterParams.setSort(sort);
			chartFilterParams.setGroupID(groupID);
			chartFilterParams.setCustomChartID(customChartID);
			chartFilterParams.setChartType(chartType);
			
			
			// A new ChartsController is created for each request, unlike the entity controller,
			// which is reached through its static accessor.
			ChartsController cc = new ChartsController();
    		CustomChartFilterModel cfm = cc.findFilteredCustomCharts(chartFilterParams);
    		
			// A null model, a null list or an empty list all give 404 with no body.
			if(cfm == null || cfm.getFilteredCharts() == null || cfm.getFilteredCharts().isEmpty())
			{
				res.setStatus(404);
				return null;
			}
			
			long filteredAmount = cfm.getFilteredAmount();
			ChartCreator cCreator = new ChartCreator();
			
			ObjectMapper mapper = new ObjectMapper();
			
			// Only the range, the interval and the filtered charts are passed to ChartCreator, and
			// the response uses the same {"filteredAmount", "chartData"} shape as the building
			// endpoint.
			ArrayNode 
			
			cArray = cCreator.createMultipleRestCustomChartData(
											optionsParams.getDateStart(), 
											optionsParams.getDateEnd(), 
											optionsParams.getInterval(),
											cfm.getFilteredCharts());
			
			ObjectNode jsonObjectBuilder = 
		               mapper.createObjectNode();
		        jsonObjectBuilder.put("filteredAmount", filteredAmount);
		        jsonObjectBuilder.set("chartData", cArray);

		return jsonObjectBuilder.toString();

	    	} catch (Exception e) {
	           NmpLogManager.getLogManager().debugLog(e);
	           res.setStatus(404);
	           return null;
	    	}
}
	
	
	/**
	 * Finds the datapoints in a pallet that match the posted definitions. Spring converts the
	 * pallet path segment into a RoomAutomationPallett, and palletID is read from the path as an
	 * int.
	 */
	@PostMapping(value = "/chart/find_dps_by_definition/{pallet}/{palletID}",
            produces = "application/json;charset=UTF-8")
    public String findDataPointsByDefinition(
    		@PathVariable RoomAutomationPallett pallet,
    		@PathVariable int palletID,
			@RequestBody List<DataPointDefinition> definitionsDps,
            HttpServletResponse res) {
    	
    	try {
    		
    		// The pallet lookup is scoped by the authenticated user's name, which is passed to
    		// DataPointPalletFilter.
    		String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
    		
    		DataPointPalletFilter dppf = new DataPointPalletFilter(
					pallet, palletID, contextUser);
    		
    		// A null or empty pallet gives 404 before any definition matching is attempted.
    		List<DataPoint> palletDps = dppf.findPalletDps();
    		if(palletDps == null || palletDps.isEmpty()) {
    			res.setStatus(404);
       		    return null;
    		}
    		
    		// Matching works only on the pallet's datapoints, never on the whole model, unlike
    		// findChartData.
    		List<DataPoint> matchedDps = 
    				 SmartOfficeModelController.getSmartOfficeModelController()
    				 .findMatchedDps(palletDps, definitionsDps);
    		
    		JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();

	        matchedDps.forEach( dp -> {
	    	jsonArrayBuilder.add(
					dp.getAsJsonObjectBuilder());
	        });

	        JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
	        // Here filteredAmount is the number of matched datapoints returned, built with
	        // javax.json rather than Jackson. Response: {"filteredAmount": n, "datapoints":
	        // [...]}.
	        jsonObjectBuilder.add("filteredAmount", matchedDps.size());
	        jsonObjectBuilder.add("datapoints", jsonArrayBuilder);

	        return jsonObjectBuilder.build().toString();
    	} 
    	
    	catch (Exception e) {
    		NmpLogManager.getLogManager().debugLog(e);
    		res.setStatus(404);
    		return null;
        }
    	
    }

	/**
	 * Renders a page of global summary charts filtered by chart ID, pallet data ID, chart class,
	 * search and sort, then aggregates each chart's data with the requested ChartAggregateOptions.
	 * Because aggregate has a defaultValue, Spring treats it as optional despite required=true and
	 * falls back to AVG_VALUE.
	 */
	@GetMapping(value="/charts/get_filtered_global_summary_charts",
			produces="application/json;charset=UTF-8")
    public String getFilteredGlobalSummaryCharts(@RequestParam(name="page", 
					                            	required=false,defaultValue="1") int page,
								    @RequestParam(name="rows", 
                                                    required=false,defaultValue="10") int rows,
		                            @RequestParam(name="search",required=false) String search,
		                            @RequestParam(name="sort",required=false,defaultValue="") String sort,
		                            @RequestParam(name="globalSummaryChartID",required=false,
		                  defaultValue="-1") long globalSummaryChartID,
		        				@RequestParam(name="dateStart",
		        					    required=false,defaultValue="-1") long dateStart,
		        					 @RequestParam(name="dateEnd",
		        					    required=false,defaultValue="-1") long dateEnd,
		        				@RequestParam(name="aggregate",required=true,
		        					defaultValue="AVG_VALUE") ChartAggregateOptions aggregate,
		        				@RequestParam(name="showAllCharts",
		        					    required=false,defaultValue="true") boolean showAllCharts,
		        		@RequestParam(name="palletDataId",required=false,defaultValue="-1") int palletDataId,
		        		@RequestParam(name="chartClass",required=false,defaultValue="") String chartClass,
		                            HttpServletRequest req, HttpServletResponse res) {
 
        try {
		
			Date ds = new Date(dateStart);
			Date de = new Date(dateEnd);
			
			// This endpoint has no interval parameter, so ChartOptionsParams carries only the
			// range and the showAllCharts flag.
			ChartOptionsParams optionsParams = new ChartOptionsParams();
			optionsParams.setDateStart(ds);
			optionsParams.setDateEnd(de);
			optionsParams.setShowAllCharts(showAllCharts);
			
			// Pallet data ID -1 and an empty chart class are forwarded unchanged to
			// findFilteredGlobalSummaryCharts.
			GlobalSummaryChartFilterParams chartFilterParams = new GlobalSummaryChartFilterParams();
			chartFilterParams.setPage(page);
			chartFilterParams.setRows(rows);
			chartFilterParams.setSearch(search);
			chartFilterParams.setSort(sort);
			chartFilterParams.setGlobalSummaryChartID(globalSummaryChartID);
			chartFilterParams.setPalletDataId(palletDataId);
			chartFilterParams.setChartClass(chartClass);
			
    		ChartsController cc = new ChartsController();
    		GlobalChartFilterModel cfm = cc.findFilteredGlobalSummaryCharts(
											chartFilterParams
    											);
    		
			// A null model, a null list or an empty list all give 404 with no body.
			if(cfm == null || cfm.getFilteredCharts() == null || 
					cfm.getFilteredCharts().isEmpty())
			{
				res.setStatus(404);
				return null;
			}
			
			long filteredAmount = cfm.getFilteredAmount();
			ChartCreator cCreator = new ChartCreator();
			
			ObjectMapper mapper = new ObjectMapper();
			
			// The aggregate option chosen by the client is passed straight to ChartCreator
			// together with the range and the filtered charts.
			ArrayNode cArray = cCreator.createRestGlobalSummaryChartData(
											optionsParams.getDateStart(), 
											optionsParams.getDateEnd(), 
											cfm.getFilteredCharts(),
											aggregate);
			
			ObjectNode jsonObjectBuilder = 
					mapper.createObjectNode();
		       jsonObjectBuilder.put("filteredAmount", filteredAmount);
		       jsonObjectBuilder.set("chartData", cArray);

		return jsonObjectBuilder.toString();

	    	} catch (Exception e) {
	           NmpLogManager.getLogManager().debugLog(e);
	           res.setStatus(404);
	           return null;
	    	}
}
	
	/**
	 * Previews a global summary chart without storing it. It resolves the user's pallet
	 * datapoints, keeps those matching the posted definitions, loads their history over the range
	 * and interval, and wraps the points in a SingleChart whose style comes from dpClassName.
	 */
	@PostMapping(value = "/chart/preview_global_chart",
            produces = "application/json;charset=UTF-8")
    public @ResponseBody
    String getPreviewGlobalChart(
    							        @RequestParam(name="dateStart",
								    		        required=false,defaultValue="-1") long dateStart,
								        	@RequestParam(name="dateEnd",
								        required=false,defaultValue="-1") long dateEnd,
								        @RequestParam(name="interval",
							    		        required=false,defaultValue="-1") int interval,
								        @RequestParam(name="pallet",
								            required=false,defaultValue="") RoomAutomationPallett pallet,
								    	@RequestParam(name="palletID",
								    	required=false,defaultValue="-1") int palletID,
								        @RequestParam(name="dpClassName",
									        required=false,defaultValue="") String dpClassName,
							        @RequestBody 
							        List<DataPointDefinition> definitionsDps,
							    HttpServletRequest req, HttpServletResponse res) {
	    
		try {
			
			String contextUser = SecurityContextHolder.getContext().getAuthentication().getName();
			
	    	// The pallet and its ID come from query parameters here, and the lookup is again
	    	// scoped by the authenticated user.
	    	DataPointPalletFilter dppf = new DataPointPalletFilter(
					pallet, palletID, contextUser);
	    	
	    	List<DataPoint> palletDps = dppf.findPalletDps();
			// A null or empty pallet returns a null body and leaves the status unchanged.
			if(palletDps == null || palletDps.isEmpty()) {
				return null;
			}
			
			Date ds = new Date(dateStart);
			Date de = new Date(dateEnd);
			
			// The range is handed to DPHistoryDBController as a map under the keys "start" and
			// "end", holding the Dates built from the request.
			HashMap<String,Date> rangeMap = new HashMap<>();
			rangeMap.put("start", ds);
			rangeMap.put("end", de);
			
			List<DataPoint> dpList = 
					 SmartOfficeModelController.getSmartOfficeModelController()
					 .findMatchedDps(palletDps, definitionsDps);
			
			DPHistoryDBController dphdbc = new DPHistoryDBController(dpList, rangeMap, interval);
			
			// The history controller is built from the matched datapoints, range and interval. Its
			// global-data call returns one ChartHistoryModel per point.
			ArrayList<ChartHistoryModel> chartDataMap = dphdbc.buildChartGlobalData(
					1L);
	         
	        ObjectMapper mapper = new ObjectMapper();
	        ArrayNode chartDataBuilderArray = mapper.createArrayNode();
	         
	        // A null result leaves the data array empty instead of failing. Each point becomes
	        // {"x": date, "y": value}.
	        if(chartDataMap != null) {
		        
		        for (ChartHistoryModel dpChartMap 
		        		
		        : chartDataMap) {

		        	ObjectNode jsonMapObject = mapper.createObjectNode();
		                jsonMapObject.put("x", dpChartMap.getDate())
		                             .put("y",dpChartMap.getValue());
		                
		                chartDataBuilderArray.add(jsonMapObject);
		        }
		    
	        }
	         
	        ChartCreator cc = new ChartCreator();
	        
	        // The preview gets fixed metadata: ID "1", chart type "CUSTOM" and an empty location.
	        // Line type, interpolation and color are looked up from dpClassName through
	        // ChartCreator.
	        String id = "1";
	        // With dpClassName "Temperature", the chart name is "Preview [Temperature]". An empty
	        // class name gives "Preview []".
	        String name = new StringBuilder("Preview [")
	        				.append(dpClassName).append("]").toString();
	        String location = "";
	        String chartType = "CUSTOM";
	        String lineType = cc.getChartLineType(dpClassName);
	        String interpolation =  cc.getChartInterpolationType(dpClassName);
			String color = cc.getColorByDPClassName(dpClassName);
			
			List<DataPointClass> dpClasses = SmartOfficeModelController.getSmartOfficeModelController()
					.getDataPointClasses();
			
			List<DataPointClass> dpClassFoundList = dpClasses.stream().filter(dpc -> dpc.getClassNameString().equals(dpClassName)).collect(Collectors.toList());
			
			// The unit is taken from the first DataPointClass whose class name equals dpClassName
			// exactly. When nothing matches, the unit is an empty string.
			String unit = (dpClassFoundList != null && !dpClassFoundList.isEmpty()) ? dpClassFoundList.get(0).getUnit() : "";
			
			// The fixed ID, the same 1L passed to buildChartGlobalData and the collected points
			// are combined into the SingleChart that is returned.
			SingleChart sc = new SingleChart(id, name, location, dpClassName, chartType, lineType, interpolation, unit,
					color, 1L, chartDataBuilderArray);

			return sc.getAsJsonObjectBuilder().toString(); 

		}
		
		catch (Exception e) {
 	    	// Any failure in pallet lookup, matching, history loading or chart assembly is logged
 	    	// and answered with 404 and no body.
 	    	NmpLogManager.getLogManager().debugLog(e);
	        res.setStatus(404);
	        return null;
	    }
	}
}
