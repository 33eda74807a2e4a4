/*
 * JPA entity, stored with discriminator BUILDING, for a building in the SmartOfficeNode tree. A
 * building holds at most the two folder kinds as direct children. Floors sit under the room
 * automation folder, and technics entries under the technics folder. Floor lookup, floor counts
 * and the JSON views all go through these folders and fall back to empty results when a folder is
 * absent. Before the entity is removed, a pre-remove hook clears device properties whose span of
 * control points at this building.
 */
package com.selvevio.smartOffice.model.smartOfficeModel;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelController;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArray;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.PreRemove;

@Entity
@DiscriminatorValue("BUILDING")
public class BuildingNode extends SmartOfficeNode
{  
  /****************************************************************************
   *****************************************************************************
   * Class specific methods inherited from the super class SmartOfficeNode
   *****************************************************************************
   ****************************************************************************/
  @Override
  public SmartOfficeNode findChildById(long id)
  {
    // Only floors under the room automation folder are searched, not the folders themselves or
    // technics entries; null means no match.
    Iterator<SmartOfficeNode> iterator = getFloorChildren().iterator();
    while(iterator.hasNext())
    {
      SmartOfficeNode smartOfficeNode = iterator.next();
      if(smartOfficeNode.getId() == id)
      {
        return smartOfficeNode;
      }
    }
    return null;
  }
  
  @Override
  public boolean elementCanBeAdd(Object obj)
  {
    // Uses the runtime class of obj, so the exact-class test in canBeChild rejects subclasses of
    // the two folders, and a null obj throws.
    return canBeChild(obj.getClass());
  }
  
  @Override
  public boolean canBeChild(Class<? extends Object> contentClass)
  {
    // Only the room automation and technics folders can be children of a building
    if(contentClass == FolderBuildingRoomAutomationNode.class || contentClass == FolderBuildingTechnicsNode.class)
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  /****************************************************************************
   *****************************************************************************
   * Class specific methods for local usage
   *****************************************************************************
   ****************************************************************************/
  public FolderBuildingRoomAutomationNode getRoomAutomationNode()
  {
    // Returns the first child of the folder type; a later second folder of the same kind is
    // ignored.
    List<SmartOfficeNode> tmp = getChildren();
    if(tmp != null)
    {
      for(SmartOfficeNode smartOfficeNode : tmp)
      {
        if(smartOfficeNode instanceof FolderBuildingRoomAutomationNode)
        {
          return (FolderBuildingRoomAutomationNode)smartOfficeNode;
        }
      }
    }
    return null;
  }

  public List<SmartOfficeNode> getFloorChildren()
  {
    FolderBuildingRoomAutomationNode folderRoomAutomationNode = getRoomAutomationNode();
    if(folderRoomAutomationNode != null)
    {
      return folderRoomAutomationNode.getChildren();
    }
    else
    {
      // A fresh empty list is returned when there is no folder, so adding to it has no effect on
      // the model.
      return new LinkedList<SmartOfficeNode>();
    }
  }
  
  public FolderBuildingTechnicsNode getTechnicsNode()
  {
    List<SmartOfficeNode> tmp = getChildren();
    if(tmp != null)
    {
      for(SmartOfficeNode smartOfficeNode : tmp)
      {
        if(smartOfficeNode instanceof FolderBuildingTechnicsNode)
        {
          return (FolderBuildingTechnicsNode)smartOfficeNode;
        }
      }
    }
    return null;
  }

  @Override
  public ObjectNode getAsJsonNodeObject(ObjectMapper mapper)
  {
    // Extends the parent class's node with the class name and the floor count, which is 0 when
    // there is no room automation folder.
    ObjectNode jsonObjectBuilder = super.getAsJsonNodeObject(mapper);
    jsonObjectBuilder.put("object", this.getClass().getSimpleName());
    jsonObjectBuilder.put("no_of_floors", getFloorChildren().size());
    return jsonObjectBuilder;
  }

  @Override
  public JsonObject getAsJsonObject()
  {
    try
    {
      JsonObjectBuilder jsonObjectBuilder = Json.createObjectBuilder();
      jsonObjectBuilder.add("id", getId());
      // A null custom id is written as "unknown". A null label makes add throw, so the method logs
      // the error and returns null.
      jsonObjectBuilder.add("custom_id", getCustom_id() != null ? getCustom_id() : "unknown");
      jsonObjectBuilder.add("object", this.getClass().getSimpleName());
      jsonObjectBuilder.add("label", getLabel());
      jsonObjectBuilder.add("no_of_floors", getFloorChildren().size());
      return jsonObjectBuilder.build();
    }
    catch(Exception ex)
    {
      NmpLogManager.getLogManager().debugLog(ex);
    }
    return null;
  }

  @Override
  public JsonArray getChildrenAsJsonObject()
  {
    JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
    // Serializes the direct children, that is the folders, and skips any whose own serialization
    // returned null.
    for(SmartOfficeNode smartOfficeNode : children)
    {
      JsonObject jsonObject = smartOfficeNode.getAsJsonObject();
      if(jsonObject != null)
      {
        jsonArrayBuilder.add(jsonObject);
      }
    }
    return jsonArrayBuilder.build();
  }
  
  public JsonArray getFloorChildrenAsJsonObject()
  {
    JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
    for(SmartOfficeNode smartOfficeNode : getFloorChildren())
    {
      JsonObject jsonObject = smartOfficeNode.getAsJsonObject();
      if(jsonObject != null)
      {
        jsonArrayBuilder.add(jsonObject);
      }
    }
    return jsonArrayBuilder.build();
  }
  
  public JsonArray getTechnicsChildrenAsJsonObject()
  {
    JsonArrayBuilder jsonArrayBuilder = Json.createArrayBuilder();
    FolderBuildingTechnicsNode technicsNode = getTechnicsNode();
    // A missing technics folder and a folder with a null child list both produce an empty JSON
    // array.
    List<SmartOfficeNode> technicsChildren = technicsNode != null ? technicsNode.getChildren() : null;
    if(technicsChildren == null)
    {
      technicsChildren = new LinkedList<SmartOfficeNode>();
    }
    for(SmartOfficeNode smartOfficeNode : technicsChildren)
    {
      JsonObject jsonObject = smartOfficeNode.getAsJsonObject();
      if(jsonObject != null)
      {
        jsonArrayBuilder.add(jsonObject);
      }
    }
    return jsonArrayBuilder.build();
  }

  @Override
  protected String getRestApiNodeUrlPath()
  {
    // Example: a parent path "/site/2" and id 4 give "/site/2/building/4", while getRestApiNodeUrl
    // below gives "/site/2/building?id=4". Both need a non-null parent.
    return getParent().getRestApiNodeUrlPath() + "/building/" + getId();
  }

  @Override
  public String getRestApiNodeUrl()
  {
    return getParent().getRestApiNodeUrlPath() + "/building" + "?id=" + getId();
  }

  @PreRemove
  void onPreRemove()
  {
    // The controller is asked for properties by span of control, and the equality check below
    // clears only those that really point at this node, so none keep a reference to the removed
    // building.
    List<DeviceNodeProperties> properties = SmartOfficeModelController.getSmartOfficeModelController()
        .getDeviceNodePropertiesBySpanOfControl(this);
    for(DeviceNodeProperties deviceNodeProperty : properties)
    {
      if(deviceNodeProperty.getSpan_of_control_node() != null && deviceNodeProperty.getSpan_of_control_node().equals(this))
      {
        deviceNodeProperty.setSpan_of_control_node(null);
      }
    }
  }
}
