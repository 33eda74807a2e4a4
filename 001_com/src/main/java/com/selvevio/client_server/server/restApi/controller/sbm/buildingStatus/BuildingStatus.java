/*
 * Serves the REST endpoints under /sbm/building-status/ that manage node visualization templates,
 * floor types and room types, and that link templates and floor types to nodes of the building
 * tree. Template records go through the NodeVisualizationController singleton, and tree nodes go
 * through the SmartOfficeModelController singleton. Every path that saves a template calls stamp
 * first. Every change to a node's template goes through setTemplateOfNode, which persists that
 * node at once. Bulk changes walk the whole tree from the root with findNodes and collectNodes,
 * picking nodes by their floor type id or room type id. Handled failures are answered with a
 * status code and a null body instead of a thrown exception.
 */
package com.selvevio.client_server.server.restApi.controller.sbm.buildingStatus;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.selvevio.client_server.server.restApi.model.sbm.tree.FloorTypeWrapper;
import com.selvevio.client_server.server.restApi.model.sbm.tree.NodeTypeTemplateWrapper;
import com.selvevio.client_server.server.restApi.model.sbm.tree.TreeNodeType;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNode;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorNodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.FloorType;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNode;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomNodeProperties;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.controller.buildingStatus.NodeVisualizationController;
import com.selvevio.smartOfficeWeb.model.buildingStatus.nodeVisualization.NodeVisualizationTemplate;
import com.selvevio.smartOfficeWeb.model.buildingStatus.nodeVisualization.VisualizationTemplateType;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.http.HttpStatus;
import org.springframework.security.core.Authentication;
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

import io.swagger.annotations.ApiOperation;

@RestController
@RequestMapping(value = "/sbm/building-status/")
public class BuildingStatus {

	/**
	 * A single mapper belongs to each controller instance and is shared by every handler; it is
	 * used only to create JSON tree nodes, which are then turned into response strings.
	 */
	private ObjectMapper mapper;

	public BuildingStatus() {
		this.mapper = new ObjectMapper();
	}

	/**
	 * Looks the template up by id and serializes it with the shared mapper; an unknown id gives
	 * 404 and a null body.
	 */
	@GetMapping(value = "node-visualization-template", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Get node visualization template")
	public String getNodeVisualizationTemplate(HttpServletRequest request, HttpServletResponse response,
			@RequestParam long id) {
		NodeVisualizationTemplate template = NodeVisualizationController.getNodeVisualizationController()
				.getNodeVisualizationTemplateById(id);
		if (template == null) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return null;
		}
		return template.getAsJsonObjectNode(mapper).toString();
	}
	
	/**
	 * A null list from the controller gives 404, while an empty list is returned as []. Each
	 * template becomes one array element, in the order the controller returns them.
	 */
	@GetMapping(value = "node-visualization-templates", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Get node visualization templates")
	public String getNodeVisualizationTemplates(HttpServletRequest request, HttpServletResponse response) {
		List<NodeVisualizationTemplate> templates = NodeVisualizationController.getNodeVisualizationController()
				.getNodeVisualizationTemplates();
		if (templates == null) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return null;
		}
		ArrayNode array = mapper.createArrayNode();
		templates.forEach(template -> array.add(template.getAsJsonObjectNode(mapper)));
		return array.toString();
	}

	/**
	 * The posted template is stamped with the caller and the time, then persisted, and the same
	 * instance is serialized back. Any exception while stamping, persisting or serializing is
	 * logged and answered with 406 and a null body.
	 */
	@PostMapping(value = "node-visualization-template", produces = "application/json;charset=UTF-8", consumes = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Add node visualization template")
	public String addNodeVisualizationTemplate(HttpServletRequest request, HttpServletResponse response,
			@RequestBody NodeVisualizationTemplate template) {
		try {
			stamp(template);
			NodeVisualizationController.getNodeVisualizationController().persistNodeVisualizationTemplate(template);
			return template.getAsJsonObjectNode(mapper).toString();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			response.setStatus(HttpStatus.NOT_ACCEPTABLE.value());
			return null;
		}
	}

	/**
	 * The node must exist before anything is saved, otherwise 404. The template type is chosen
	 * from the node's class: a FloorNode gives INDIVIDUALFLOOR and any other node gives
	 * INDIVIDUALROOM. The template is persisted first, and only then linked to the node and the
	 * node persisted.
	 */
	@PostMapping(value = "node-visualization-template-individual/{nodeId}", produces = "application/json;charset=UTF-8", consumes = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Add individual node visualization template")
	public String addIndividualNodeVisualizationTemplate(HttpServletRequest request, HttpServletResponse response,
			@PathVariable int nodeId, @RequestBody NodeVisualizationTemplate template) {
		SmartOfficeNode node = SmartOfficeModelController.getSmartOfficeModelController().findNodeById(nodeId);
		if (node == null) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return null;
		}
		try {
			// an individual template belongs to the one floor or room it is made for
			template.setIndividualNodeId(nodeId);
			template.setTemplateType(node instanceof FloorNode ? VisualizationTemplateType.INDIVIDUALFLOOR
					: VisualizationTemplateType.INDIVIDUALROOM);
			stamp(template);
			NodeVisualizationController.getNodeVisualizationController().persistNodeVisualizationTemplate(template);
			setTemplateOfNode(node, template);
			return template.getAsJsonObjectNode(mapper).toString();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			response.setStatus(HttpStatus.NOT_ACCEPTABLE.value());
			return null;
		}
	}

	/**
	 * nodeId is the node the template should end on, and oldNodeId is the node it was on before.
	 * Unlike the add path, this one leaves the template type as sent. The update returns a merged
	 * instance, and that instance, not the request body, is linked to the node and returned.
	 * Example: nodeId 12 with oldNodeId 7 clears node 7's template and gives node 12 the merged
	 * one; with both set to 12, only node 12 is set again. A missing old node is skipped silently.
	 */
	@PutMapping(value = "node-visualization-template-individual/{nodeId}/{oldNodeId}", produces = "application/json;charset=UTF-8", consumes = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Edit individual node visualization template")
	public String editIndividualNodeVisualizationTemplate(HttpServletRequest request, HttpServletResponse response,
			@PathVariable int nodeId, @PathVariable int oldNodeId, @RequestBody NodeVisualizationTemplate template) {
		SmartOfficeModelController modelController = SmartOfficeModelController.getSmartOfficeModelController();
		SmartOfficeNode node = modelController.findNodeById(nodeId);
		if (node == null) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return null;
		}
		try {
			template.setIndividualNodeId(nodeId);
			stamp(template);
			NodeVisualizationTemplate merged = NodeVisualizationController.getNodeVisualizationController()
					.updateNodeVisualizationTemplate(template);
			// the template moves from the old node to the new one
			if (oldNodeId != nodeId) {
				SmartOfficeNode oldNode = modelController.findNodeById(oldNodeId);
				if (oldNode != null)
					setTemplateOfNode(oldNode, null);
			}
			setTemplateOfNode(node, merged);
			return merged.getAsJsonObjectNode(mapper).toString();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			response.setStatus(HttpStatus.NOT_ACCEPTABLE.value());
			return null;
		}
	}

	/**
	 * An unknown id gives 404, and in that case no node is touched.
	 */
	@DeleteMapping(value = "node-visualization-template", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Remove node visualization template")
	public void removeNodeVisualizationTemplate(HttpServletRequest request, HttpServletResponse response,
			@RequestParam Long id) {
		NodeVisualizationController controller = NodeVisualizationController.getNodeVisualizationController();
		NodeVisualizationTemplate template = controller.getNodeVisualizationTemplateById(id);
		if (template == null) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return;
		}
		// nodes showing the template lose it before it is removed
		for (SmartOfficeNode node : findNodes(null, null)) {
			// Matching is by id, not by instance, so a node holding a separately loaded copy of
			// the template is cleared too. The comparison is written as id.equals, so a node
			// template with a null id never matches.
			if (node.getVisualizationTemplate() != null && id.equals(node.getVisualizationTemplate().getId()))
				setTemplateOfNode(node, null);
		}
		controller.removeNodeVisualizationTemplate(template);
		response.setStatus(HttpStatus.OK.value());
	}

	/**
	 * Only an existing template can be updated: a null id, or an id the controller does not know,
	 * gives 404 before anything is stamped. The response is the merged instance the controller
	 * returns, not the request body.
	 */
	@PutMapping(value = "node-visualization-template", produces = "application/json;charset=UTF-8", consumes = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Update node visualization template")
	public String updateNodeVisualizationTemplate(HttpServletRequest request, HttpServletResponse response,
			@RequestBody NodeVisualizationTemplate template) {
		if (template.getId() == null || NodeVisualizationController.getNodeVisualizationController()
				.getNodeVisualizationTemplateById(template.getId()) == null) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return null;
		}
		try {
			stamp(template);
			return NodeVisualizationController.getNodeVisualizationController().updateNodeVisualizationTemplate(template)
					.getAsJsonObjectNode(mapper).toString();
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			response.setStatus(HttpStatus.NOT_ACCEPTABLE.value());
			return null;
		}
	}

	/**
	 * Looks the floor type up by its label string; an unknown label gives 404 and a null body.
	 */
	@GetMapping(value = "floor-type", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Get floor type")
	public String getFloorType(HttpServletRequest request, HttpServletResponse response,
			@RequestParam String floorType) {
		SmartOfficeModelController controller = SmartOfficeModelController.getSmartOfficeModelController();
		// getFloorType reads the cached list, so it is loaded first
		controller.getFloorTypes();
		FloorType type = controller.getFloorType(floorType);
		if (type == null) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return null;
		}
		return type.getAsJsonObjectNode(mapper).toString();
	}

	/**
	 * The status comes from the boolean returned by deleteFloorType: true gives 200 and false
	 * gives 404.
	 */
	@DeleteMapping(value = "floor-type", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Remove floor type")
	public void removeFloorType(@RequestParam("label") String label, HttpServletRequest request,
            HttpServletResponse response) {
		SmartOfficeModelController controller = SmartOfficeModelController.getSmartOfficeModelController();
		// Loads the list for the same reason as in getFloorType, before deleteFloorType runs.
		controller.getFloorTypes();
		// floors of the removed type fall back to UNDEFINED
		response.setStatus(controller.deleteFloorType(label) ? HttpStatus.OK.value() : HttpStatus.NOT_FOUND.value());
	}

	/**
	 * A missing body, a null label or a label of only whitespace gives 406, and a label that
	 * already exists gives 409. Example: "  " trims to empty and is refused, while " Office "
	 * passes the check and is stored as sent, untrimmed, because only the test trims. The response
	 * body is the string that addFloorType returns.
	 */
	@PostMapping(value = "floor-type", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Add floor type")
	public String addFloorType(@RequestBody FloorTypeWrapper wrapper, HttpServletRequest request,
			HttpServletResponse response) {
		if (wrapper == null || wrapper.getLabel() == null || wrapper.getLabel().trim().isEmpty()) {
			response.setStatus(HttpStatus.NOT_ACCEPTABLE.value());
			return null;
		}
		SmartOfficeModelController controller = SmartOfficeModelController.getSmartOfficeModelController();
		controller.getFloorTypes();
		if (controller.isFloorTypeExists(wrapper.getLabel())) {
			response.setStatus(HttpStatus.CONFLICT.value());
			return null;
		}
		return controller.addFloorType(wrapper.getLabel());
	}

	/**
	 * Serializes the floor types from getFloorTypes in their list order; an empty list gives []
	 * with no 404.
	 */
	@GetMapping(value = "floor-types", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Get floor types")
	public String getFloorTypes(HttpServletRequest request, HttpServletResponse response) {
		ArrayNode array = mapper.createArrayNode();
		SmartOfficeModelController.getSmartOfficeModelController().getFloorTypes()
				.forEach(type -> array.add(type.getAsJsonObjectNode(mapper)));
		return array.toString();
	}

	/**
	 * Widens the single int id into a one-element Long array so it runs the same path as the
	 * many-floors endpoint. With one id, the response is a single JSON object rather than an
	 * array.
	 */
	@PutMapping(value = "assign_floor_type_to_floor/{floorId}/{floorType}", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Assign floor type to floor")
	public String assignFloorTypeToFloor(@PathVariable int floorId, @PathVariable String floorType,
			HttpServletRequest request, HttpServletResponse response) {
		return assignFloorType(new Long[] { (long) floorId }, floorType, response);
	}

	/**
	 * The floor ids come from the request body as a JSON array; assignFloorType decides the result
	 * shape.
	 */
	@PutMapping(value = "assign_floor_type_to_many_floors/{floorType}", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Assign floor type to many floors")
	public String assignFloorTypeToManyFloors(@RequestBody Long[] floorIds, @PathVariable String floorType,
			HttpServletRequest request, HttpServletResponse response) {
		return assignFloorType(floorIds, floorType, response);
	}

	/**
	 * Built the same way as the floor type list, from getRoomTypes.
	 */
	@GetMapping(value = "room-types", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Get room types")
	public String getRoomTypes(HttpServletRequest request, HttpServletResponse response) {
		ArrayNode array = mapper.createArrayNode();
		SmartOfficeModelController.getSmartOfficeModelController().getRoomTypes()
				.forEach(type -> array.add(type.getAsJsonObjectNode(mapper)));
		return array.toString();
	}
	
	/**
	 * Applies the template to the nodes of each listed type id in turn, with a full tree walk for
	 * each id. An unknown template id or a missing id list gives 404; otherwise the answer is 200,
	 * even when no node matched.
	 */
	@PutMapping(value = "assign-visualization-template-with-node-types", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Assign visualization template with node types")
	public void assignVisualizationTemplateWithNodeTypes(@RequestBody NodeTypeTemplateWrapper wrapper,
            HttpServletRequest request, HttpServletResponse response) {
		NodeVisualizationTemplate template = NodeVisualizationController.getNodeVisualizationController()
				.getNodeVisualizationTemplateById(wrapper.getTemplateId());
		if (template == null || wrapper.getNodeTypesIds() == null) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return;
		}
		for (Integer nodeTypeId : wrapper.getNodeTypesIds())
			assignTemplateToNodesOfType(wrapper.getNodeType(), nodeTypeId, template);
		response.setStatus(HttpStatus.OK.value());
	}

	/**
	 * Single-id form of the endpoint above. Only an unknown template id gives 404, and 200 follows
	 * whether or not any node matched.
	 */
	@PutMapping(value = "assign-visualization-template-with-node-type", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Assign visualization template with node type")
	public void assignVisualizationTemplateWithNodeType(@RequestBody NodeTypeTemplateWrapper wrapper,
            HttpServletRequest request, HttpServletResponse response) {
		NodeVisualizationTemplate template = NodeVisualizationController.getNodeVisualizationController()
				.getNodeVisualizationTemplateById(wrapper.getTemplateId());
		if (template == null) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return;
		}
		assignTemplateToNodesOfType(wrapper.getNodeType(), wrapper.getNodeTypeId(), template);
		response.setStatus(HttpStatus.OK.value());
	}

	/**
	 * Runs the same walk with a null template. Matching nodes whose template has a null type or
	 * ROOMTEMPLATE lose it, while the others keep theirs. It always answers 200, also when no node
	 * has the type.
	 */
	@PutMapping(value = "unnassign-visualization-template-from-node-type", produces = "application/json;charset=UTF-8")
	@ResponseBody
	@ApiOperation("Unassign visualization template from node type")
	public void unassignVisualizationTemplateFromNodeType(@RequestParam("nodeType") TreeNodeType type,
            @RequestParam("id") int id, HttpServletRequest request, HttpServletResponse response) {
		assignTemplateToNodesOfType(type, id, null);
		response.setStatus(HttpStatus.OK.value());
	}

	/**
	 * The template is saved under the calling user's name and the current time.
	 */
	private void stamp(NodeVisualizationTemplate template) {
		Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
		// Without an authentication in the security context, the user name is left as it was sent.
		if (authentication != null)
			template.setUserName(authentication.getName());
		template.setLastUpdate(new Timestamp(System.currentTimeMillis()));
		// each SVG group links back to its template
		template.getSvgGroups().forEach(group -> group.setParentTemplate(template));
	}

	/**
	 * The node is persisted at once on every call, with no batching, so a walk over n nodes makes
	 * n separate persist calls.
	 */
	private void setTemplateOfNode(SmartOfficeNode node, NodeVisualizationTemplate template) {
		node.setVisualizationTemplate(template);
		SmartOfficeModelController.getSmartOfficeModelController().persistNode(node);
	}

	/**
	 * Nodes of the building tree, all of them when type is null, else the floors or rooms whose
	 * floor type or room type has the given id.
	 */
	private List<SmartOfficeNode> findNodes(TreeNodeType type, Integer nodeTypeId) {
		List<SmartOfficeNode> nodes = new ArrayList<>();
		// A null root yields an empty list, because collectNodes returns at once on null.
		collectNodes(SmartOfficeModelController.getSmartOfficeModelController().getRoot(), type, nodeTypeId, nodes);
		return nodes;
	}

	/**
	 * Walks depth first, adding a node before its children. With a null type every node is added.
	 * With FLOOR only FloorNodes are added, and with ROOM only RoomNodes, in each case when their
	 * properties and type are set and the type id equals nodeTypeId. nodeTypeId must be non-null
	 * when a type is given, because equals is called on it. Any other type value adds nothing,
	 * though the walk still descends.
	 */
	private void collectNodes(SmartOfficeNode node, TreeNodeType type, Integer nodeTypeId, List<SmartOfficeNode> nodes) {
		if (node == null)
			return;
		if (type == null) {
			nodes.add(node);
		} else if (type == TreeNodeType.FLOOR && node instanceof FloorNode) {
			FloorNodeProperties properties = ((FloorNode) node).getFloorNodeProperties();
			// Example: FLOOR with id 3 adds a floor whose floor type id is 3. A floor without
			// properties or without a type is passed over, but its children are still visited.
			if (properties != null && properties.getFloorType() != null
					&& nodeTypeId.equals(properties.getFloorType().getId()))
				nodes.add(node);
		} else if (type == TreeNodeType.ROOM && node instanceof RoomNode) {
			RoomNodeProperties properties = ((RoomNode) node).getRoomNodeProperties();
			if (properties != null && properties.getRoomType() != null
					&& nodeTypeId.equals(properties.getRoomType().getId()))
				nodes.add(node);
		}
		if (node.getChildren() != null)
			for (SmartOfficeNode child : node.getChildren())
				collectNodes(child, type, nodeTypeId, nodes);
	}

	/**
	 * Gives every floor or room of the node type the template; a null template takes it away.
	 * Nodes with an individual template keep theirs.
	 */
	private void assignTemplateToNodesOfType(TreeNodeType type, int nodeTypeId, NodeVisualizationTemplate template) {
		// A node keeps its current template when that template has a type other than ROOMTEMPLATE,
		// such as INDIVIDUALFLOOR or INDIVIDUALROOM. A node with no template, or with one whose
		// type is null or ROOMTEMPLATE, is given the new template.
		for (SmartOfficeNode node : findNodes(type, nodeTypeId)) {
			NodeVisualizationTemplate current = node.getVisualizationTemplate();
			if (current != null && current.getTemplateType() != null
					&& current.getTemplateType() != VisualizationTemplateType.ROOMTEMPLATE)
				continue;
			setTemplateOfNode(node, template);
		}
	}

	/**
	 * Resolves the floor type by label after loading the cached list; an unknown label or a null
	 * id array gives 404. Ids that are not found, or that are not floors, are skipped without
	 * error. A floor without properties gets a new FloorNodeProperties so the type can be set.
	 * Each changed floor is persisted and added to the response.
	 */
	private String assignFloorType(Long[] floorIds, String floorType, HttpServletResponse response) {
		SmartOfficeModelController controller = SmartOfficeModelController.getSmartOfficeModelController();
		controller.getFloorTypes();
		FloorType type = controller.getFloorType(floorType);
		if (type == null || floorIds == null) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return null;
		}
		ArrayNode array = mapper.createArrayNode();
		for (Long floorId : floorIds) {
			SmartOfficeNode node = controller.findNodeById(floorId);
			if (!(node instanceof FloorNode))
				continue;
			FloorNode floor = (FloorNode) node;
			if (floor.getFloorNodeProperties() == null)
				floor.setFloorNodeProperties(new FloorNodeProperties());
			floor.getFloorNodeProperties().setFloorType(type);
			controller.persistNode(floor);
			array.add(floor.getAsJsonNodeObject(mapper));
		}
		// If no id named a floor, nothing was changed and the answer is 404.
		if (array.size() == 0) {
			response.setStatus(HttpStatus.NOT_FOUND.value());
			return null;
		}
		// The shape follows the number of ids asked for, not the number found. For example, [4]
		// gives the single floor object, while [4, 9] gives an array even if only floor 4 exists.
		return floorIds.length == 1 ? array.get(0).toString() : array.toString();
	}

}
