package com.selvevio.client_server.server.restApi.controller.sbm.buildingStatus;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.selvevio.client_server.server.restApi.model.sbm.tree.FloorTypeWrapper;
import com.selvevio.client_server.server.restApi.model.sbm.tree.NodeTypeTemplateWrapper;
import com.selvevio.client_server.server.restApi.model.sbm.tree.TreeNodeType;
import com.selvevio.smartOfficeWeb.model.buildingStatus.nodeVisualization.NodeVisualizationTemplate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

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

import io.swagger.annotations.ApiOperation;

/**
 * Routes here join this prefix, so a client calls, for example, GET
 * /sbm/building-status/floor-types.
 */
@RestController
@RequestMapping(value = "/sbm/building-status/")
public class BuildingStatus {

	private ObjectMapper mapper;

	public BuildingStatus() {
		this.mapper = new ObjectMapper();
	}

	/**
	 * Spring requires id by default and binds it to a primitive long, so a missing or non-numeric
	 * value is rejected with 400 before this method runs.
	 */
	@GetMapping(value = "node-visualization-template", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Get node visualization template")
	public String getNodeVisualizationTemplate(HttpServletRequest request, HttpServletResponse response,
			@RequestParam long id) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}
	
	@GetMapping(value = "node-visualization-templates", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Get node visualization templates")
	public String getNodeVisualizationTemplates(HttpServletRequest request, HttpServletResponse response) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	/**
	 * This shares its path with the GET, PUT and DELETE template endpoints, and only the HTTP
	 * method tells them apart. The consumes clause rejects a request whose content type is not
	 * JSON.
	 */
	@PostMapping(value = "node-visualization-template", produces = "application/json;charset=UTF-8", consumes = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Add node visualization template")
	public String addNodeVisualizationTemplate(HttpServletRequest request, HttpServletResponse response,
			@RequestBody NodeVisualizationTemplate template) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	/**
	 * nodeId must parse as an int from the path. The template is bound from the JSON body.
	 */
	@PostMapping(value = "node-visualization-template-individual/{nodeId}", produces = "application/json;charset=UTF-8", consumes = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Add individual node visualization template")
	public String addIndividualNodeVisualizationTemplate(HttpServletRequest request, HttpServletResponse response,
			@PathVariable int nodeId, @RequestBody NodeVisualizationTemplate template) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	/**
	 * The two path segments bind in order, first nodeId and then oldNodeId, so a client that swaps
	 * them edits the wrong node.
	 */
	@PutMapping(value = "node-visualization-template-individual/{nodeId}/{oldNodeId}", produces = "application/json;charset=UTF-8", consumes = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Edit individual node visualization template")
	public String editIndividualNodeVisualizationTemplate(HttpServletRequest request, HttpServletResponse response,
			@PathVariable int nodeId, @PathVariable int oldNodeId, @RequestBody NodeVisualizationTemplate template) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	@DeleteMapping(value = "node-visualization-template", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Remove node visualization template")
	public void removeNodeVisualizationTemplate(HttpServletRequest request, HttpServletResponse response,
			@RequestParam Long id) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	@PutMapping(value = "node-visualization-template", produces = "application/json;charset=UTF-8", consumes = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Update node visualization template")
	public String updateNodeVisualizationTemplate(HttpServletRequest request, HttpServletResponse response,
			@RequestBody NodeVisualizationTemplate template) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	/**
	 * Here floorType is a query parameter, but the assign endpoints below take it as a path
	 * segment.
	 */
	@GetMapping(value = "floor-type", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Get floor type")
	public String getFloorType(HttpServletRequest request, HttpServletResponse response,
			@RequestParam String floorType) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	/**
	 * Binding goes by the name "label", not by where the parameter sits in the signature.
	 */
	@DeleteMapping(value = "floor-type", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Remove floor type")
	public void removeFloorType(@RequestParam("label") String label, HttpServletRequest request,
            HttpServletResponse response) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	/**
	 * With no consumes clause, any content type that Spring can convert to FloorTypeWrapper is
	 * accepted.
	 */
	@PostMapping(value = "floor-type", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Add floor type")
	public String addFloorType(@RequestBody FloorTypeWrapper wrapper, HttpServletRequest request,
			HttpServletResponse response) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	@GetMapping(value = "floor-types", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Get floor types")
	public String getFloorTypes(HttpServletRequest request, HttpServletResponse response) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	/**
	 * These assign paths use underscores, and a client must match them exactly as written.
	 */
	@PutMapping(value = "assign_floor_type_to_floor/{floorId}/{floorType}", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Assign floor type to floor")
	public String assignFloorTypeToFloor(@PathVariable int floorId, @PathVariable String floorType,
			HttpServletRequest request, HttpServletResponse response) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	/**
	 * floorIds arrive as a JSON array body such as [3, 7, 12], and floorType comes from the path.
	 */
	@PutMapping(value = "assign_floor_type_to_many_floors/{floorType}", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Assign floor type to many floors")
	public String assignFloorTypeToManyFloors(@RequestBody Long[] floorIds, @PathVariable String floorType,
			HttpServletRequest request, HttpServletResponse response) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	@GetMapping(value = "room-types", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Get room types")
	public String getRoomTypes(HttpServletRequest request, HttpServletResponse response) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}
	
	/**
	 * This path and the next take the same wrapper body and differ only by the trailing "s" in the
	 * path.
	 */
	@PutMapping(value = "assign-visualization-template-with-node-types", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Assign visualization template with node types")
	public void assignVisualizationTemplateWithNodeTypes(@RequestBody NodeTypeTemplateWrapper wrapper,
            HttpServletRequest request, HttpServletResponse response) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	@PutMapping(value = "assign-visualization-template-with-node-type", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Assign visualization template with node type")
	public void assignVisualizationTemplateWithNodeType(@RequestBody NodeTypeTemplateWrapper wrapper,
            HttpServletRequest request, HttpServletResponse response) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

	/**
	 * Spring converts nodeType from the query string to TreeNodeType. A value it cannot convert is
	 * rejected with 400.
	 */
	@PutMapping(value = "unnassign-visualization-template-from-node-type", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Unassign visualization template from node type")
	public void unassignVisualizationTemplateFromNodeType(@RequestParam("nodeType") TreeNodeType type,
            @RequestParam("id") int id, HttpServletRequest request, HttpServletResponse response) {
		throw new Error("Unresolved compilation problem: \n\tApiOperation cannot be resolved to a type\n");
	}

}
