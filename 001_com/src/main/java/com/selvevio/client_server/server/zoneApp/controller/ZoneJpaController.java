/*
 * Stores, changes, deletes and reads zones, zone data, zone data value maps, zone components and
 * shapes through JPA, using the entity manager that the smart-topology factory returns from
 * getCommonEntityManager on each call. Each write method runs inside a transaction that it commits
 * itself, and its finally block rolls back any transaction that is still active, so an exception
 * from persist, merge, remove or a query leaves nothing committed from that call. Four methods
 * accept a caller's transaction, beginning it only when it is inactive. The read methods log any
 * failure and return null. Shape cleanup first clears zone references to a location's shapes and
 * then bulk-deletes those shapes.
 */
package com.selvevio.client_server.server.zoneApp.controller;

import com.selvevio.client_server.server.zoneApp.model.Zone;
import com.selvevio.client_server.server.zoneApp.model.ZoneData;
import com.selvevio.client_server.server.zoneApp.model.data.ZoneDataValueMap;
import com.selvevio.client_server.server.zoneApp.model.guiComponents.ZoneComponent;
import com.selvevio.client_server.server.zoneApp.shape.Shape;
import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;
import javax.persistence.Query;

public class ZoneJpaController {

    private SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory = null;
    /**
     * Holds the instance that getSbmJpaController hands out; it is created on the first call and
     * reused afterwards.
     */
    private static ZoneJpaController zoneJpaController = null;

    /**
     * The constructor is public, so callers can also build their own instances; each instance
     * looks up the factory once here.
     */
    public ZoneJpaController() {
        jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
    }

    public static ZoneJpaController getSbmJpaController() {
        if (zoneJpaController == null) {
            zoneJpaController = new ZoneJpaController();
        }
        return zoneJpaController;
    }

    /**
     * A transaction obtained here can be passed as tx to updateZoneObject and the delete methods
     * that accept one; those methods begin it only if it is inactive and always commit it
     * themselves.
     */
    public EntityTransaction getEntityTransaction() {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        return entitymanager.getTransaction();
    }

    public void saveZoneObject(Zone ob) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        try {
            entitymanager.getTransaction().begin();
            entitymanager.persist(ob);
            // Flushing before commit sends the insert to the database while the transaction is
            // still open, so a failing statement raises inside the try and is rolled back by the
            // finally block.
            entitymanager.flush();
            entitymanager.getTransaction().commit();
        } finally {
            // After a successful commit the transaction is no longer active, so this does nothing;
            // if persist or flush threw, the open transaction is rolled back and the exception
            // still propagates.
            rollbackIfActive(entitymanager.getTransaction());
        }
    }

    public void updateZoneObject(Zone ob, EntityTransaction tx) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        // A null tx falls back to the entity manager's own transaction.
        EntityTransaction entityTransaction = (tx == null) ? entitymanager.getTransaction() : tx;
        try {
            // A caller's transaction that is already active is reused, because JPA throws
            // IllegalStateException when begin is called on an active transaction.
            if (!entityTransaction.isActive()) {
                entityTransaction.begin();
            }
            entitymanager.merge(ob);
            entitymanager.flush();
            // This commits even a transaction the caller began, so the caller cannot add more work
            // to it after this call returns.
            entityTransaction.commit();
        } finally {
            rollbackIfActive(entityTransaction);
        }
    }

    public void deleteZoneObject(Zone ob) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        try {
            entitymanager.getTransaction().begin();
            // remove accepts only a managed entity; JPA rejects a detached Zone with
            // IllegalArgumentException, and the finally block then rolls back.
            entitymanager.remove(ob);
            entitymanager.getTransaction().commit();
        } finally {
            rollbackIfActive(entitymanager.getTransaction());
        }
    }

    public void deleteZoneDataObject(ZoneData ob, EntityTransaction tx) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        // Same transaction handling as updateZoneObject: use tx when given, begin only if
        // inactive, commit here, roll back on failure.
        EntityTransaction entityTransaction = (tx == null) ? entitymanager.getTransaction() : tx;
        try {
            if (!entityTransaction.isActive()) {
                entityTransaction.begin();
            }
            entitymanager.remove(ob);
            entityTransaction.commit();
        } finally {
            rollbackIfActive(entityTransaction);
        }
    }

    public void deleteZoneDataValueMap(ZoneDataValueMap ob, EntityTransaction tx) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        EntityTransaction entityTransaction = (tx == null) ? entitymanager.getTransaction() : tx;
        try {
            if (!entityTransaction.isActive()) {
                entityTransaction.begin();
            }
            entitymanager.remove(ob);
            entityTransaction.commit();
        } finally {
            rollbackIfActive(entityTransaction);
        }
    }

    public void deleteZoneComponent(ZoneComponent ob, EntityTransaction tx) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        EntityTransaction entityTransaction = (tx == null) ? entitymanager.getTransaction() : tx;
        try {
            if (!entityTransaction.isActive()) {
                entityTransaction.begin();
            }
            entitymanager.remove(ob);
            entityTransaction.commit();
        } finally {
            rollbackIfActive(entityTransaction);
        }
    }

    public List<Zone> getAllZoneObjects() {

        try {
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();

            // The named query is declared on the entity class. Any exception is logged and turned
            // into null, so callers must handle null as well as an empty list.
            List<Zone> listObjects = entitymanager.createNamedQuery("getZonesObject", Zone.class).getResultList();

            return listObjects;
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    public Zone getZoneObject(long id) {
        try {
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();

            // getSingleResult throws when no row, or more than one row, matches the id; both cases
            // are caught, so for example an unknown id yields null rather than an exception.
            Zone zone = entitymanager.createNamedQuery("getZoneObject", Zone.class).setParameter("id", id).getSingleResult();
            return zone;
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    public List<ZoneData> getAllZoneDataObjects() {
        try {
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();

            List<ZoneData> listObjects = entitymanager.createNamedQuery("getZoneDataObjects", ZoneData.class).getResultList();

            return listObjects;
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    public ZoneData getZoneDataObject(long id) {
        try {
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();

            ZoneData zoneData = entitymanager.createNamedQuery("getZoneDataObject", ZoneData.class).setParameter("id", id).getSingleResult();

            return zoneData;
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    public List<ZoneDataValueMap> getAllZoneDataValues() {
        try {
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();

            // Same null-on-failure behaviour as getAllZoneObjects.
            List<ZoneDataValueMap> listObjects = entitymanager.createNamedQuery("getZoneDataValues", ZoneDataValueMap.class).getResultList();

            return listObjects;
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    public ZoneDataValueMap getZoneDataValue(long id) {
        try {
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();

            ZoneDataValueMap zoneData = entitymanager.createNamedQuery("getZoneDataValue", ZoneDataValueMap.class).setParameter("id", id).getSingleResult();

            return zoneData;
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    public List<ZoneComponent> getZoneComponents() {
        try {
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();

            List<ZoneComponent> listObjects = entitymanager.createNamedQuery("getZoneComponents", ZoneComponent.class).getResultList();

            return listObjects;
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    public ZoneComponent getZoneComponent(long id) {
        try {
            EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();

            ZoneComponent zoneComponent = entitymanager.createNamedQuery("getZoneComponent", ZoneComponent.class).setParameter("id", id).getSingleResult();

            return zoneComponent;
        } catch (Exception e) {
            NmpLogManager.getLogManager().debugLog(e);
        }
        return null;
    }

    /**
     * Unlike the other readers, this method has no catch, so query failures reach the caller.
     */
    public List<Shape> getAllShapes() {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        List<Shape> listObjects = entitymanager.createNamedQuery("getShapes", Shape.class).getResultList();
        return listObjects;
    }

    public Shape getShapeById(int shapeId) {
        // A one-element array is used because the lambda may only capture effectively final
        // locals, yet it must record the match.
        Shape[] shape = new Shape[1];
        List<Shape> shapes = getAllShapes();
        // The scan does not stop at the first hit, so the last match wins: for ids 3, 5, 3 the
        // second shape with id 3 is returned. The result is null when nothing matches.
        shapes.forEach(e -> {
            if (e.getId().intValue() == shapeId) {
                shape[0] = e;
            }
        });
        return shape[0];
    }

    public void addNewShapes(List<Shape> shapes) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        try {
            entitymanager.getTransaction().begin();
            // All shapes are persisted in one transaction, so a failure on any shape rolls back
            // every earlier persist from this call.
            shapes.forEach(shape -> {
                entitymanager.persist(shape);
            });

            entitymanager.getTransaction().commit();
        } finally {
            rollbackIfActive(entitymanager.getTransaction());
        }
    }

    public void saveShapeObject(Shape ob) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        try {
            entitymanager.getTransaction().begin();
            entitymanager.persist(ob);
            entitymanager.getTransaction().commit();
        } finally {
            rollbackIfActive(entitymanager.getTransaction());
        }
    }

    public void clearShape(int shapeId, String location) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        try {
            entitymanager.getTransaction().begin();
            getAllZoneObjects().forEach(zone -> {
                // A zone is cleared only when both the shape id and the location match; with
                // shapeId 4 and location "A", a zone whose shape is id 4 at location "B" is left
                // unchanged.
                if(zone.getShape()!=null && zone.getShape().getId().intValue()==shapeId && zone.getShape().getLocation().equals(location)){
                    zone.setShape(null);
                    entitymanager.persist(zone);
                }
            });
            entitymanager.getTransaction().commit();
        } finally {
            rollbackIfActive(entitymanager.getTransaction());
        }
    }

    /**
     * Runs in its own transaction, committed before removeAllShapes starts the delete, so no zone
     * still points to a shape row that the delete removes.
     */
    private void clearShapesFromZones(EntityManager entitymanager, String location) {
        try {
            entitymanager.getTransaction().begin();
            getAllZoneObjects().forEach(z -> {
                if (z.getShape() != null && z.getShape().getLocation().equals(location)) {
                    z.setShape(null);
                    entitymanager.persist(z);
                }
            });
            entitymanager.getTransaction().commit();
        } finally {
            rollbackIfActive(entitymanager.getTransaction());
        }
    }

    public void removeAllShapes(String location) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        // Clearing and deleting are two separate transactions; if the delete fails, the zones stay
        // cleared.
        clearShapesFromZones(entitymanager, location);
        try {
            entitymanager.getTransaction().begin();
            // A bulk JPQL delete runs directly in the database and bypasses the persistence
            // context, so Shape instances loaded earlier stay in memory after their rows are gone.
            Query q1 = entitymanager.createQuery("DELETE FROM Shape s WHERE s.location = :location");
            q1.setParameter("location", location);
            q1.executeUpdate();
            entitymanager.getTransaction().commit();
        } finally {
            rollbackIfActive(entitymanager.getTransaction());
        }
    }

    public void removeOldShapes(List<Shape> oldShapes, String location) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        try {
            entitymanager.getTransaction().begin();
            oldShapes.forEach(shape -> {
                // Shapes in the list that belong to another location are skipped, not removed.
                if(shape.getLocation().equals(location)){
                    entitymanager.remove(shape);
                }
            });
            entitymanager.getTransaction().commit();
        } finally {
            rollbackIfActive(entitymanager.getTransaction());
        }
    }

    public void updateShapeObject(Shape shape) {
        EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
        try {
            entitymanager.getTransaction().begin();
            // merge copies the given shape's state onto a managed instance; the object passed in
            // is not itself made managed.
            entitymanager.merge(shape);
            entitymanager.flush();
            entitymanager.getTransaction().commit();
        } finally {
            rollbackIfActive(entitymanager.getTransaction());
        }
    }

    /**
     * Shared by every write method's finally block: it rolls back only a transaction left active
     * by an exception, and leaves one that was already committed alone.
     */
    private static void rollbackIfActive(EntityTransaction entityTransaction) {
        if (entityTransaction.isActive()) {
            entityTransaction.rollback();
        }
    }
}
