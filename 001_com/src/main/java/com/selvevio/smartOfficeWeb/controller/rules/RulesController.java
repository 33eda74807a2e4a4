package com.selvevio.smartOfficeWeb.controller.rules;

import ch.maxant.rules.Rule;

import com.selvevio.log.NmpLogManager;
import com.selvevio.smartOffice.controller.SmartOfficeModelJpaEntityManagerFactory;
import com.selvevio.smartOfficeWeb.model.rules.RuleEntity;

import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;

/**
 * Stores the event rules (RuleEntity) and hands them to the rules engine as engine rules.
 */
public class RulesController {

	/**
	 * Created on first call to getRulesController.
	 */
	private static RulesController rulesController = null;

	private final SmartOfficeModelJpaEntityManagerFactory jpaEntityManagerFactory;

	private RulesController() {
		jpaEntityManagerFactory = SmartOfficeModelJpaEntityManagerFactory.getSmartTopologyEntityManagerFactory();
	}

	public static RulesController getRulesController() {
		if (rulesController == null) {
			rulesController = new RulesController();
		}
		return rulesController;
	}

	public List<RuleEntity> getAllRules() {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		// All stored rules, read through the shared common entity manager, which stays open.
		return entitymanager.createNamedQuery("getRulesEntity", RuleEntity.class).getResultList();
	}

	/**
	 * The stored rules as engine rules; with onlyActive, just the rules switched active (a rule
	 * whose mode is unset counts as active). Null when the rules can't be read.
	 */
	public List<Rule> getAllRules(boolean onlyActive) {
		try {
			// Only name, expression, outcome, priority, namespace and description reach the
			// engine. The editor JSON and structure fields stay in storage.
			return getAllRules().stream()
					.filter(r -> !onlyActive || r.getRuleActiveMode() == null || r.getRuleActiveMode())
					.map(r -> new Rule(r.getName(), r.getExpression(), r.getOutcome(), r.getPriority(), r.getNamespace(),
							r.getDescription()))
					.collect(Collectors.toList());
		} catch (Exception e) {
			NmpLogManager.getLogManager().debugLog(e);
			return null;
		}
	}

	/**
	 * Null when no rule has the id.
	 */
	public RuleEntity getRuleEntity(long id) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		List<RuleEntity> found = entitymanager.createNamedQuery("getRuleEntity", RuleEntity.class).setParameter("id", id)
				.getResultList();
		// If several rows match, the first is returned.
		return found.isEmpty() ? null : found.get(0);
	}

	/**
	 * The name of the rule with the id among the given rules; empty when none has it.
	 */
	public String getRuleNameByRuleId(long id, List<RuleEntity> rules) {
		// Rules with a null id never match.
		return rules.stream().filter(r -> r.getRuleEntityID() != null && r.getRuleEntityID() == id).map(RuleEntity::getName)
				.findFirst().orElse("");
	}

	public void saveRuleEntity(RuleEntity ruleEntity) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		entitymanager.persist(ruleEntity);
		entitymanager.flush();
		entitymanager.getTransaction().commit();
	}

	public void updateRuleEntity(RuleEntity ruleEntity) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		// merge copies the state onto a managed instance. The object passed in stays detached.
		entitymanager.merge(ruleEntity);
		entitymanager.flush();
		entitymanager.getTransaction().commit();
	}

	public void deleteRuleEntity(RuleEntity ruleEntity) {
		EntityManager entitymanager = jpaEntityManagerFactory.getCommonEntityManager();
		entitymanager.getTransaction().begin();
		// remove needs a managed entity, so a detached one is merged first and its managed copy is
		// removed.
		entitymanager.remove(entitymanager.contains(ruleEntity) ? ruleEntity : entitymanager.merge(ruleEntity));
		entitymanager.flush();
		entitymanager.getTransaction().commit();
	}
}
