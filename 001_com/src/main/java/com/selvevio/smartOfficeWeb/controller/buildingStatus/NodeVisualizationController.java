/*
 * Lazily created singleton that reads and writes NodeVisualizationTemplate entities through the
 * entity manager returned by the topology factory's getCommonEntityManager. The constructor stores
 * that factory in a static field, so the instance must be obtained through
 * getNodeVisualizationController before any method runs. Reads catch every exception and return
 * null. Persist, update and remove each run in their own transaction, roll back in a finally block
 * when commit was not reached, and let the exception propagate to the caller.
 */
package com.selvevio.smartOfficeWeb.controller.buildingStatus;

import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOffice.model.smartOfficeModel.SmartOfficeNode;
import com.selvevio.smartOfficeWeb.model.buildingStatus.nodeVisualization.NodeVisualizationTemplate;

import java.util.List;

import javax.persistence.EntityManager;

public class NodeVisualizationController {
  private static NodeVisualizationController nodeVisualizationController = null;

  private NodeVisualizationController() {
    // Writes the static factory field, which stays null until the first
    // getNodeVisualizationController call.
    jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
  }

  private static SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory = null;

  public static NodeVisualizationController getNodeVisualizationController() {
    if (nodeVisualizationController == null) {
      nodeVisualizationController = new NodeVisualizationController();
    }
    return nodeVisualizationController;
  }

  /**
   * Returns null when no template has the id, because getSingleResult throws NoResultException. It
   * also returns null on any other query failure, so callers cannot tell the two cases apart.
   */
  public NodeVisualizationTemplate getNodeVisualizationTemplateById(long id) {
    try {
      EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();
      NodeVisualizationTemplate template = (NodeVisualizationTemplate) entityManager
          .createQuery("SELECT e FROM NodeVisualizationTemplate e WHERE e.id = :id")
          .setParameter("id", id).getSingleResult();
      return template;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Returns null rather than an empty list when the query fails; an empty table gives an empty
   * list.
   */
  public List<NodeVisualizationTemplate> getNodeVisualizationTemplates() {
    try {
      EntityManager entityManager = jpaEntityManagerFactory.getCommonEntityManager();
      List<NodeVisualizationTemplate> templates = entityManager.createQuery("SELECT e FROM NodeVisualizationTemplate e",
          NodeVisualizationTemplate.class).getResultList();
      return templates;
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * The argument must be managed by this entity manager, since JPA remove rejects a detached
   * instance. Flushing before commit sends the delete while the finally block can still roll it
   * back.
   */
  public void removeNodeVisualizationTemplate(NodeVisualizationTemplate nodeVisualizationTemplate) {
    EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
    entitymanager.getTransaction().begin();
    try {
      entitymanager.remove(nodeVisualizationTemplate);
      entitymanager.flush();
      entitymanager.getTransaction().commit();
    } finally {
      if (entitymanager.getTransaction().isActive()) {
        entitymanager.getTransaction().rollback();
      }
    }
  }

  public void persistNodeVisualizationTemplate(NodeVisualizationTemplate nodeVisualizationTemplate) {
    EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
    entitymanager.getTransaction().begin();
    try {
      entitymanager.persist(nodeVisualizationTemplate);
      entitymanager.flush();
      entitymanager.getTransaction().commit();
    } finally {
      if (entitymanager.getTransaction().isActive()) {
        entitymanager.getTransaction().rollback();
      }
    }
  }
  
  /**
   * Returns the managed instance produced by merge, not the argument, so callers should continue
   * with the returned object.
   */
  public NodeVisualizationTemplate updateNodeVisualizationTemplate(NodeVisualizationTemplate nodeVisualizationTemplate) {
    EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
    entitymanager.getTransaction().begin();
    try {
      NodeVisualizationTemplate template = entitymanager.merge(nodeVisualizationTemplate);
      entitymanager.flush();
      entitymanager.getTransaction().commit();
      return template;
    } finally {
      if (entitymanager.getTransaction().isActive()) {
        entitymanager.getTransaction().rollback();
      }
    }
  }

  public void assignNodeVisualizationTemplateToFloorNodeType(NodeVisualizationTemplate template,
      SmartOfficeNode node) {
  }

  public void unassignNodeVisualizationTemplateFromFloorNodeType(NodeVisualizationTemplate template,
      SmartOfficeNode node) {
  }

}
