/*
 * Wraps a rules engine compiled from the stored rules and keeps it in step with the persisted rule
 * entities. initRulesEngine loads the rules through RulesController and builds the engine. The
 * query methods evaluate a DataPoint against that engine and return null while none exists. Add,
 * update and remove write through RulesController and then rebuild, so the engine and the rules
 * list used for duplicate checks follow the store only after that rebuild. checkTemporaryRule runs
 * a caller-supplied list on its own engine without touching this state.
 */
package com.selvevio.smartOfficeWeb.controller.rules;

import ch.maxant.rules.CompileException;
import ch.maxant.rules.DuplicateNameException;
import ch.maxant.rules.Engine;
import ch.maxant.rules.NoActionFoundException;
import ch.maxant.rules.NoMatchingRuleFoundException;
import ch.maxant.rules.ParseException;
import ch.maxant.rules.Rule;

import com.selvevio.smartOffice.model.smartOfficeModel.DataPoint;
import com.selvevio.smartOfficeWeb.model.rules.RuleEntity;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RulesManager {
	/**
	 * Stays null until initRulesEngine gets a non-null rule list; a later rebuild that gets null
	 * leaves the previous engine in place.
	 */
	private Engine engine = null;
	/**
	 * Snapshot from the last initRulesEngine call that findDuplicates checks against, so no
	 * duplicate check happens until the engine has been initialised once.
	 */
	List<Rule> rules;

	public RulesManager() {
	}

	@SuppressWarnings("rawtypes")
	public void initRulesEngine() throws DuplicateNameException, CompileException, ParseException {

		// get all rules
		rules = RulesController.getRulesController().getAllRules(true);

		if (rules != null) {
			Logger log = Logger.getLogger(Engine.class.getName());
			// Raises the threshold of the logger named after Engine, so only warnings and more
			// severe messages from it are recorded.
			log.setLevel(Level.WARNING);
			this.engine = new Engine(rules, true);

		}
	}

	/**
	 * @return the engine
	 */
	public Engine getEngine() {
		return engine;
	}

	public String checkRules(DataPoint dp) throws NoMatchingRuleFoundException, NoActionFoundException, DuplicateNameException {

		// execut rules engine
		if (engine != null) {
			// A data point that matches no rule raises NoMatchingRuleFoundException; null comes
			// back only when no engine exists.
			String tarif = engine.getBestOutcome(dp);
			return tarif;
		}
		return null;
	}

	public List<Rule> findMatchingRules(DataPoint dp) {
		if (engine != null) {
			List<Rule> listRules = engine.getMatchingRules(dp);
			return listRules;
		}
		return null;
	}
	
	public RuleEntity findRuleWithHighestPriority(DataPoint dp) {
		if (engine != null) {
			List<Rule> listRules = engine.getMatchingRules(dp);
			// If no rule matches, the list is empty and null is returned.
			if (listRules.isEmpty()) {
				return null;
			}
			// Picks the matching rule with the largest priority, so priorities 1, 5 and 3 give the
			// rule with 5. It then resolves that rule to its stored entity by name, and the result
			// is null if no entity carries that name.
			Rule rule = Collections.max(listRules, Comparator.comparing(e -> e.getPriority()));
			String ruleName = rule.getName();
			List<RuleEntity> rules = RulesController.getRulesController().getAllRules();
			RuleEntity ruleEntity = rules.stream().filter(e -> e.getName().equals(ruleName)).findFirst().orElse(null);
			return ruleEntity;
		}
		return null;
	}
	
	public String checkTemporaryRule(List<Rule> rules, DataPoint dp) throws DuplicateNameException, CompileException, ParseException, NoMatchingRuleFoundException {
		
		// A fresh engine is built for each call, so the shared engine and rules field stay
		// unchanged, and compile or parse errors in the supplied rules surface as exceptions.
		Engine tempEngine = new Engine(rules, true);
		String tarif = tempEngine.getBestOutcome(dp);
		tempEngine = null;
		return tarif;
	}

	/**
	 * Signals duplicates by throwing DuplicateNameException. A name equal to an existing rule's
	 * name, or an expression found as a substring of an existing rule's expression, is rejected,
	 * so 'a > 1' fails if 'a > 10' is stored. Otherwise the result is false.
	 */
	private boolean findDuplicates(String name, String expression) throws DuplicateNameException {
		if (rules != null) {
			for (Rule rule : rules) {
				if (rule.getName().equals(name)) {
					throw new DuplicateNameException("The rule name already exists");
				}
				if (rule.getExpression().contains(expression)) {
					throw new DuplicateNameException("The expression already exists");
				}
			}
		}
		return false;
	}

	public RuleEntity addNewRule(String name, String expression, String outcome, int priority, String namespace,
			String description, String jsonStructure, String ruleEditorJSON, String eventEditorJSON,
			Boolean ruleActiveMode) throws DuplicateNameException, CompileException, ParseException {

		// Runs before anything is saved, so a rejected rule leaves the store untouched.
		findDuplicates(name, expression);

		RuleEntity ruleEntity = new RuleEntity();
		ruleEntity.setName(name);
		ruleEntity.setExpression(expression);
		ruleEntity.setOutcome(outcome);
		ruleEntity.setPriority(priority);
		ruleEntity.setNamespace(namespace);
		ruleEntity.setDescription(description);
		ruleEntity.setJsonStructure(jsonStructure);
		ruleEntity.setRuleEditorJSON(ruleEditorJSON);
		ruleEntity.setEventEditorJSON(eventEditorJSON);
		ruleEntity.setRuleActiveMode(ruleActiveMode);

		RulesController.getRulesController().saveRuleEntity(ruleEntity);

		// Rebuilds the engine so the new rule takes part in matching; a compile or parse failure
		// here propagates after the entity has already been saved.
		initRulesEngine();

		return ruleEntity;
	}

	public RuleEntity updateRule(long ruleEntityID, String name, String expression, String outcome, int priority,
			String namespace, String description, String jsonStructure, String ruleEditorJSON, String eventEditorJSON,
			Boolean ruleActiveMode) throws DuplicateNameException, CompileException, ParseException {
		RuleEntity ruleEntity = new RuleEntity();
		ruleEntity.setRuleEntityID(ruleEntityID);
		ruleEntity.setName(name);
		ruleEntity.setExpression(expression);
		ruleEntity.setOutcome(outcome);
		ruleEntity.setPriority(priority);
		ruleEntity.setNamespace(namespace);
		ruleEntity.setDescription(description);
		ruleEntity.setJsonStructure(jsonStructure);
		ruleEntity.setRuleEditorJSON(ruleEditorJSON);
		ruleEntity.setEventEditorJSON(eventEditorJSON);
		ruleEntity.setRuleActiveMode(ruleActiveMode);

		RulesController.getRulesController().updateRuleEntity(ruleEntity);

		initRulesEngine();

		return ruleEntity;
	}

	public boolean removeRule(long ruleID) throws DuplicateNameException, CompileException, ParseException {

		RuleEntity rule = RulesController.getRulesController().getRuleEntity(ruleID);
		RulesController.getRulesController().deleteRuleEntity(rule);

		initRulesEngine();

		return true;
	}

}
