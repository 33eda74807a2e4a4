/*
 * Lazily created singleton that builds the three preset room templates in memory and reads, stores
 * and deletes RoomTemplate entities through the factory's common entity manager. Each preset
 * builder names a new template and fills its panels and icons from RoomViewPanelController and
 * RoomPanelIconController, passing the template so the children point back to it. Add and update
 * run in their own transaction and, on a runtime exception, roll back and rethrow.
 * updatePreDefinedTemplates instead works inside an entity manager supplied by the caller.
 */
package com.selvevio.smartOfficeWeb.controller.buildingStatus;

import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOffice.model.smartOfficeModel.RoomType;
import com.selvevio.smartOfficeWeb.model.buildingStatus.RoomTemplate;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.TypedQuery;

public class RoomTemplateController {
  private static RoomTemplateController roomTemplateController = null;

  private RoomTemplateController() {
    jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
  }

  private static SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory = null;

  public static RoomTemplateController getRoomTemplateController() {
    if (roomTemplateController == null) {
      roomTemplateController = new RoomTemplateController();
    }
    return roomTemplateController;
  }

  /**
   * Returns the transaction of the entity manager from getCommonEntityManager, the same source the
   * other methods use.
   */
  public EntityTransaction getEntityTransaction() {
    EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
    return entitymanager.getTransaction();
  }

  /**
   * Builds an unsaved template named MVP1 whose seven icons come from the MVP1 icon builder.
   */
  public RoomTemplate getMVP1Template() {
    RoomTemplate template = new RoomTemplate();
    template.setName("MVP1");
    template.setPanels(
        RoomViewPanelController.getRoomTemplateController().getMVP1TypeRoomViewPanels(template));
    template.setIcons(
        RoomPanelIconController.getRoomTemplateController().getMVP1TypeRoomIconsPanel(template));
    return template;
  }

  public RoomTemplate getMVP2Template() {
    RoomTemplate template = new RoomTemplate();
    template.setName("MVP2");
    template.setPanels(
        RoomViewPanelController.getRoomTemplateController().getMVP2TypeRoomViewPanels(template));
    template.setIcons(
        RoomPanelIconController.getRoomTemplateController().getMVP2TypeRoomIconsPanel(template));
    return template;
  }

  public RoomTemplate getUndefinedTemplate() {
    RoomTemplate template = new RoomTemplate();
    template.setName("UNDEFINED");
    template.setIcons(RoomPanelIconController.getRoomTemplateController()
        .getUndefinedTypeRoomIconsPanel(template));
    template.setPanels(RoomViewPanelController.getRoomTemplateController()
        .getUndefinedTypeRoomViewPanels(template));
    return template;
  }

  /**
   * Loads every template and picks the one whose id equals the argument; if none matches, get
   * throws NoSuchElementException before any transaction begins. The icons are removed one by one
   * and then the template, and all of it is committed together.
   */
  public void deleteRoomTemplate(int id) {
    List<RoomTemplate> templates = getRoomTemplates();
    RoomTemplate rpt = templates.stream()
        .filter(template -> (template.getId().intValue() == id))
        .findFirst().get();
    EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
    entitymanager.getTransaction().begin();
    if (!rpt.getIcons().isEmpty()) {
      rpt.getIcons().stream().forEach(e -> entitymanager.remove(e));
    }
    entitymanager.remove(rpt);
    entitymanager.getTransaction().commit();
  }

  /**
   * Runs the named query RoomTemplate.findAll on the common entity manager and returns its list.
   */
  public List<RoomTemplate> getRoomTemplates() {
    EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
    TypedQuery<RoomTemplate> query = entitymanager
        .createNamedQuery("RoomTemplate.findAll", RoomTemplate.class);
    List<RoomTemplate> roomTemplates = query.getResultList();
    return roomTemplates;
  }

  /**
   * Merge copies the argument's state into a managed instance, but that instance is discarded, so
   * the caller keeps the object it passed in.
   */
  public void updateRoomTemplate(RoomTemplate roomTemplate) {
    EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
    entitymanager.getTransaction().begin();
    try {
      entitymanager.merge(roomTemplate);
      entitymanager.getTransaction().commit();
    } catch (RuntimeException e) {
      if (entitymanager.getTransaction().isActive()) {
        entitymanager.getTransaction().rollback();
      }
      throw e;
    }
  }

  /**
   * Returns the same object that was passed in, which is managed after persist. On a runtime
   * exception the transaction is rolled back and the exception rethrown.
   */
  public RoomTemplate addRoomTemplate(RoomTemplate roomTemplate) {
    EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
    entitymanager.getTransaction().begin();
    try {
      entitymanager.persist(roomTemplate);
      entitymanager.getTransaction().commit();
    } catch (RuntimeException e) {
      if (entitymanager.getTransaction().isActive()) {
        entitymanager.getTransaction().rollback();
      }
      throw e;
    }
    return roomTemplate;
  }

  /**
   * Rebuilds the icons and panels of every stored template named MVP1, MVP2 or UNDEFINED. It
   * neither begins nor commits a transaction, so the caller owns the transaction of the entity
   * manager it passes.
   */
  public void updatePreDefinedTemplates(EntityManager entitymanager, List<RoomType> roomTypes) {
    TypedQuery<RoomTemplate> query = entitymanager.createNamedQuery("RoomTemplate.findAll", RoomTemplate.class);
    List<RoomTemplate> roomTemplates = query.getResultList();
    List<RoomTemplate> predefined = roomTemplates.stream().
        filter(template -> template.getName().equals("MVP1") || template.getName().equals("MVP2") || template.getName().equals("UNDEFINED")).
        collect(Collectors.toList());
    predefined.forEach(template -> {
      // Old children are removed before the new lists replace them, so the stored template does
      // not keep the previous icons and panels next to the fresh ones.
      template.getIcons().forEach(icon -> entitymanager.remove(icon));
      template.getPanels().forEach(panel -> entitymanager.remove(panel));
      // The filter above admits only the three preset names, so one branch always sets copy. The
      // builders receive the stored template rather than copy, so the new children point back to
      // the entity being merged, and copy only carries the generated lists.
      RoomTemplate copy = null;
      if (template.getName().equals("MVP1")) {
        copy = new RoomTemplate();
        copy.setPanels(
            RoomViewPanelController.getRoomTemplateController().getMVP1TypeRoomViewPanels(template));
        copy.setIcons(
            RoomPanelIconController.getRoomTemplateController().getMVP1TypeRoomIconsPanel(template));
      } else if (template.getName().equals("MVP2")) {
        copy = new RoomTemplate();
        copy.setPanels(
            RoomViewPanelController.getRoomTemplateController().getMVP2TypeRoomViewPanels(template));
        copy.setIcons(
            RoomPanelIconController.getRoomTemplateController().getMVP2TypeRoomIconsPanel(template));
      } else if (template.getName().equals("UNDEFINED")) {
        copy = new RoomTemplate();
        copy.setIcons(RoomPanelIconController.getRoomTemplateController()
            .getUndefinedTypeRoomIconsPanel(template));
        copy.setPanels(RoomViewPanelController.getRoomTemplateController()
            .getUndefinedTypeRoomViewPanels(template));
      }
      template.setIcons(copy.getIcons());
      template.setPanels(copy.getPanels());
      entitymanager.merge(template);
    });
  }

}
