/*
 * Reads and writes device templates in the common database. The read is a plain query with no
 * transaction. Each write opens a transaction on the entity manager, does its one change and
 * commits. A finally block then undoes whatever transaction is still open after an exception, and
 * the exception still reaches the caller.
 */
package com.selvevio.client_server.server.restApi.dao;

import com.selvevio.client_server.server.restApi.entities.DeviceTemplate;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;

import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

import org.springframework.stereotype.Repository;

/**
 * Stores device templates in the common database through the shared entity manager. Each write
 * runs in its own transaction, rolled back if it fails.
 */
@Repository
public class DeviceTemplateDao {

    /**
     * The factory is asked again at each call, so every method uses the common entity manager that
     * it hands out at that moment.
     */
    private EntityManager entityManager() {
        return SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory().getCommonEntityManager();
    }

    /**
     * Runs without a transaction and returns the templates in ascending id order.
     */
    public List<DeviceTemplate> getAllDeviceTemplates() {
        return entityManager().createQuery("SELECT t FROM DeviceTemplate t ORDER BY t.id", DeviceTemplate.class)
                .getResultList();
    }

    public DeviceTemplate addDeviceTemplate(DeviceTemplate deviceTemplate) {
        EntityManager em = entityManager();
        EntityTransaction tx = em.getTransaction();
        try {
            tx.begin();
            // The database assigns the id (IDENTITY strategy), and after commit the returned
            // object, which is the argument itself, carries it.
            em.persist(deviceTemplate);
            tx.commit();
            return deviceTemplate;
        } finally {
            // After a successful commit the transaction is no longer active, so this rolls back
            // only when begin, persist or commit threw.
            if (tx.isActive()) {
                tx.rollback();
            }
        }
    }

    /**
     * Replaces the stored template of the same id.
     */
    public DeviceTemplate updateDeviceTemplate(DeviceTemplate deviceTemplate) {
        EntityManager em = entityManager();
        EntityTransaction tx = em.getTransaction();
        try {
            tx.begin();
            // merge copies the argument's state onto a managed instance and returns that instance;
            // the argument stays unmanaged, so callers must keep the returned object.
            DeviceTemplate merged = em.merge(deviceTemplate);
            tx.commit();
            return merged;
        } finally {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
    }

    /**
     * Removes the template with the given id; an unknown id changes nothing.
     */
    public void removeDeviceTemplate(Long id) {
        EntityManager em = entityManager();
        EntityTransaction tx = em.getTransaction();
        try {
            tx.begin();
            // remove accepts only a managed entity, so the template is looked up first inside the
            // same transaction.
            DeviceTemplate stored = em.find(DeviceTemplate.class, id);
            if (stored != null) {
                em.remove(stored);
            }
            tx.commit();
        } finally {
            if (tx.isActive()) {
                tx.rollback();
            }
        }
    }
}
