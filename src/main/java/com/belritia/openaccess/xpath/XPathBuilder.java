package com.belritia.openaccess.xpath;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Iterables;
import com.belritia.openaccess.common.Severity;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The XPath builder class for use in forming complete XPath Strings for Geneos.
 *
 * Strings can be built in a flexible fashion as to what types of information
 * are requested from the Gateway.
 *
 */
public final class XPathBuilder
        implements SamplerXPathBuilder, EntityXPathBuilder {
    // Always-present 'root', probe, managed entity, sampler and dataview
    // elements for first step
    private final ImmutableMap<String, XPathStep> firstSteps = new ImmutableMap
            .Builder<String, XPathStep>()
            .put(XPath.DATAVIEW, new XPathStep())
            .put(XPath.SAMPLER, new XPathStep())
            .put(XPath.MANAGED_ENTITY, new XPathStep())
            .put(XPath.PROBE, new XPathStep())
            .put(XPath.DIRECTORY, new XPathStep(true))
            .put(XPath.GATEWAY, new XPathStep(true))
            .put(XPath.GENEOS, new XPathStep(true))
            .build();
    // Headlines and headline cell elements
    private final ImmutableMap<String, XPathStep> headlineSteps = new ImmutableMap
            .Builder<String, XPathStep>()
            .put(XPath.CELL, new XPathStep("name"))
            .put(XPath.HEADLINES, new XPathStep())
            .build();
    // Rows, row and table cell elements
    private final ImmutableMap<String, XPathStep> tableSteps = new ImmutableMap
            .Builder<String, XPathStep>()
            .put(XPath.CELL, new XPathStep("column"))
            .put(XPath.ROW, new XPathStep())
            .put(XPath.ROWS, new XPathStep())
            .build();
    // Dynamically-assigned headline/table step which fills out the first steps
    private ImmutableMap<String, XPathStep> secondSteps = tableSteps;

    // The current step to be modified
    private XPathStep currentStep = firstSteps.get(XPath.DIRECTORY);

    XPathBuilder() {
        // Force external non-static instantiation through xpath()
    }

    /**
     * The declared return type hides type() and attribute() until sampler() or entity() is called.
     */
    public static StandardXPathBuilder xpath() {
        return new XPathBuilder();
    }

    /**
     * Returns the complete XPath Object
     *
     * @return an XPath Object
     */
    @Override
    public XPath build() {
        // Convert input steps into array for XPath
        List<Map.Entry<String, XPathStep>> revFirstSteps
                = firstSteps.entrySet().asList().reverse();
        // Both tables are stored deepest step first, which up, down and
        // setCurrentAndPriorStepsDisplayable rely on. Reversing gives the root-first order XPath
        // writes, e.g.
        // /geneos/gateway/directory/probe/managedEntity/sampler/dataview/rows/row/cell.
        List<Map.Entry<String, XPathStep>> revSecondSteps
                = secondSteps.entrySet().asList().reverse();
        // The XPath holds the same XPathStep objects as this builder, so later calls on the
        // builder also change what an XPath built earlier prints.
        return new XPath(revFirstSteps, revSecondSteps);
    }

    /**
     * Returns the built XPath String. Alternative to build. Required to assist
     * with mapping XPath format
     *
     * @return an XPath String
     */
    @Override
    public String get() {
        // Builds a fresh XPath on every call.
        return build().toString();
    }

    /**
     * Returns this builder as a gateway step
     *
     * @return this String builder
     */
    @Override
    public StandardXPathBuilder gateway() {
        return step(XPath.GATEWAY);
    }

    /**
     * Returns this builder as a gateway step that has an attribute predicate
     *
     * @param name the name of gateway
     * @return this
     */
    @Override
    public StandardXPathBuilder gateway(final String name) {
        return step(XPath.GATEWAY, name, null);
    }

    /**
     * Returns this builder as a probe step
     *
     * @return this String builder
     */
    @Override
    public StandardXPathBuilder probe() {
        return step(XPath.PROBE);
    }

    /**
     * Returns this builder as a probe step that has an attribute predicate
     *
     * @param name the name of the probe
     * @return this
     */
    @Override
    public StandardXPathBuilder probe(final String name) {
        return step(XPath.PROBE, name, null);
    }

    /**
     * Returns this builder as a managedEntity step
     *
     * @return this String builder
     */
    @Override
    public EntityXPathBuilder entity() {
        // Returned as EntityXPathBuilder so attribute() can follow in the chain.
        step(XPath.MANAGED_ENTITY);
        return this;
    }

    /**
     * Returns this builder as a managedEntity step that has an attribute predicate
     *
     * @param name the name of the managedEntity
     * @return this
     */
    @Override
    public EntityXPathBuilder entity(final String name) {
        step(XPath.MANAGED_ENTITY, name, null);
        return this;
    }

    /**
     * Returns this builder as a sampler step
     *
     * @return this String builder
     */
    @Override
    public SamplerXPathBuilder sampler() {
        // Returned as SamplerXPathBuilder so type() can follow in the chain.
        step(XPath.SAMPLER);
        return this;
    }

    /**
     * Returns this builder as a sampler step that has an attribute predicate
     *
     * @param name the name of the sampler
     * @param type the type of the sampler
     * @return this
     */
    @Override
    public SamplerXPathBuilder sampler(final String name, final String type) {
        step(XPath.SAMPLER, name, type);
        return this;
    }

    /**
     * Returns this builder as a view step
     *
     * @return this String builder
     */
    @Override
    public StandardXPathBuilder view() {
        return step(XPath.DATAVIEW);
    }

    /**
     * Returns this builder as a view step that has an attribute predicate
     *
     * @param name the name of the view
     * @return this
     */
    @Override
    public StandardXPathBuilder view(final String name) {
        return step(XPath.DATAVIEW, name, null);
    }

    /**
     * Returns this builder as a rows and a row step
     *
     * @return this
     */
    @Override
    public StandardXPathBuilder row() {
        return step(XPath.ROW);
    }

    /**
     * Returns this builder as a rows and a row step that has an attribute predicate
     *
     * @param name the name of the row
     * @return this
     */
    @Override
    public StandardXPathBuilder row(final String name) {
        return step(XPath.ROW, name, null);
    }

    /**
     * Returns this builder as a cell step
     *
     * @return this
     */
    @Override
    public StandardXPathBuilder cell() {
        return step(XPath.CELL);
    }

    /**
     * Returns this builder as a cell step that has an attribute predicate
     *
     * @param name the name of the cell
     * @return this
     */
    @Override
    public StandardXPathBuilder cell(final String name) {
        return step(XPath.CELL, name, null);
    }

    /**
     * Returns this builder as a headlines step
     *
     * @return this
     */
    @Override
    public StandardXPathBuilder headline() {
        // Headlines must be selected first so the headline table, whose cell is keyed by "name",
        // is active before the cell becomes current.
        step(XPath.HEADLINES);
        return step(XPath.CELL);
    }

    /**
     * Returns this builder as a headlines step that has an attribute predicate
     *
     * @param name the name of the headline
     * @return this
     */
    @Override
    public StandardXPathBuilder headline(final String name) {
        step(XPath.HEADLINES);
        return step(XPath.CELL, name, null);
    }

    /**
     * Return this builder as the named step.
     *
     * Throws IllegalArgumentException if stepName is not a valid step.
     *
     * @param stepName the name of the step to add
     *
     * @return this
     */
    @Override
    public StandardXPathBuilder step(final String stepName) {
        // The empty name means the step's existing name is kept; only the step and its ancestors
        // become displayed.
        return step(stepName, "", null);
    }

    /**
     * Returns this builder as a step that has a severity predicate
     *
     * @param severity the severity to set on the current step
     *
     * @return this
     */
    @Override
    public StandardXPathBuilder severity(final Severity severity) {
        // These setters mark only the current step displayable; its ancestors keep their state.
        // severity(null) still shows the step but writes no severity predicate.
        currentStep.setSeverity(severity);
        return this;
    }

    /**
     * Return this builder applied to an {@link XPathStep} that will
     * request active View instances
     *
     * @return this
     */
    @Override
    public StandardXPathBuilder active() {
        currentStep.setActive(true);
        return this;
    }


    /**
     * Return this builder applied to an {@link XPathStep} that will
     * request active View instances
     *
     * @param active the active value to set on the current step
     *
     * @return this
     */
    @Override
    public StandardXPathBuilder active(final boolean active) {
        currentStep.setActive(active);
        return this;
    }

    /**
     * Return this builder applied to an {@link XPathStep} that will
     * request snoozed View instances
     *
     * @return this
     */
    @Override
    public StandardXPathBuilder snoozed() {
        currentStep.setSnoozed(true);
        return this;
    }


    /**
     * Return this builder applied to an {@link XPathStep} that will
     * request snoozed View instances
     *
     * @param snoozed the snoozed value to set on the current step
     *
     * @return this
     */
    @Override
    public StandardXPathBuilder snoozed(final boolean snoozed) {
        currentStep.setSnoozed(snoozed);
        return this;
    }

    /**
     * Able to set the type predicate of the current step
     *
     * @param type the type of the current step
     *
     * @return this
     *
     * @see XPathStep#type
     */
    @Override
    public SamplerXPathBuilder type(final String type) {
        // Applies to whichever step is current, not only a sampler.
        currentStep.setType(type);
        return this;
    }

    /**
     * Able to set the name predicate of the current step
     *
     * @param name the name of the current step
     *
     * @return this
     */
    @Override
    public StandardXPathBuilder name(final String name) {
        currentStep.setName(name);
        return this;
    }

    /**
     * Sets a raw attribute created using the passed name and value.
     * @param name
     * @param value
     * @return this String builder
     */
    @Override
    public EntityXPathBuilder attribute(final String name, final String value) {
        // Example: attribute("Region", "EU") adds [(attr("Region")="EU")] to the current step.
        predicate("attr(\"" + name + "\")=\"" + value + "\"");
        return this;
    }

    /**
     * Sets a raw attribute predicate on the current step
     *
     * @param predicate the string to wrap in an XPath predicate
     *
     * @return this String builder
     */
    @Override
    public StandardXPathBuilder predicate(final String predicate) {
        currentStep.addRawPredicate(predicate);
        return this;
    }

    /**
     * Move this 'pointer' to the next highest level in the XPath.
     *
     * Useful for constructing relative path references.
     *
     * @return this String builder
     */
    @Override
    public XPathBuilder up() {
        // The current step is found by reference, not by name.
        Map.Entry<String, XPathStep> entry = null;
        Iterator<Map.Entry<String, XPathStep>> it = Iterables
                .concat(firstSteps.entrySet(), secondSteps.entrySet())
                .iterator();
        while (it.hasNext()) {
            Map.Entry<String, XPathStep> currentEntry = it.next();
            if (currentEntry.getValue() == currentStep) {
                entry = currentEntry;
                break;
            }
        }
        if (entry != null) {
            // The parent of a row, rows or headlines step is the dataview; the rows step is passed
            // over.
            if (entry.getKey().equals(XPath.ROW) || entry.getKey().equals(XPath.ROWS)
                    || entry.getKey().equals(XPath.HEADLINES)) {
                currentStep = firstSteps.get(XPath.DATAVIEW);
            } else if (entry.getKey().equals(XPath.GATEWAY) || entry.getKey().equals(XPath.GENEOS)) {
                // Gateway is the top step and geneos the root, so up() from either throws; from
                // directory, where a new builder starts, it moves to gateway.
                throw new UnsupportedOperationException(
                        "Cannot move up from " + entry.getKey() + " step");
            } else if (entry.getKey().equals(XPath.PROBE)) {
                // Probe moves straight to gateway, passing over directory.
                currentStep = firstSteps.get(XPath.GATEWAY);
            } else {
                // Otherwise the parent is the next entry in deepest-first order, e.g. sampler to
                // managedEntity, or cell to row or headlines.
                currentStep = it.next().getValue();
            }
        }
        return this;
    }

    /**
     * Move this 'pointer' to the next lowest level in the XPath. Useful for
     * constructing relative path references.
     *
     * @return this String builder
     */

    @Override
    public XPathBuilder down() {
        // The walk runs deepest first across both tables, so prev holds the child of the current
        // step.
        Map.Entry<String, XPathStep> prev = null;
        Iterable<Map.Entry<String, XPathStep>> allSteps = Iterables
                .concat(secondSteps.entrySet(), firstSteps.entrySet());
        for (Map.Entry<String, XPathStep> entry : allSteps) {
            if (currentStep != entry.getValue()) {
                prev = entry;
            } else {
                // The cell is the deepest step in either table, so it has no child.
                if (prev == null) {
                    throw new UnsupportedOperationException(
                            "Cannot move down from " + entry.getKey() + " step");
                }
                // Going down from a dataview goes through row(), which also makes the table layout
                // active and marks the row and its ancestors displayed, unlike the plain move
                // below.
                if (entry.getKey().equals(XPath.DATAVIEW)) {
                    row();
                } else if (entry.getKey().equals(XPath.GATEWAY)) {
                    // Goes through probe(), passing over directory and marking probe displayed.
                    probe();
                } else {
                    // Only moves the pointer; the child's display state is left unchanged.
                    currentStep = prev.getValue();
                }
                break;
            }
        }
        return this;
    }

    @Override
    public String stepName() {
        // Stays empty if the current step is in neither active table.
        String ret = "";
        Iterable<Map.Entry<String, XPathStep>> allSteps = Iterables
                .concat(firstSteps.entrySet(), secondSteps.entrySet());
        for (Map.Entry<String, XPathStep> stepEntry : allSteps) {
            if (stepEntry.getValue() == currentStep) {
                ret = stepEntry.getKey();
            }
        }
        return ret;
    }

    /*
     * Set the name and/or type attribute of a step, set displayable to true and
     * set the current step. Throws IllegalArgumentException if stepName does not
     * map to a reserved word.
     */
    private XPathBuilder step(final String stepName,
                              final String name,
                              final String type) {
        // The name must match an entry in XPath.VALID_STEPS exactly, e.g. "managedEntity".
        if (!XPath.VALID_STEPS.contains(stepName)) {
            throw new IllegalArgumentException(stepName + " is not supported");
        }
        // Only row and headlines switch tables. Cell and rows stay in whichever table is active,
        // so cell() after headline() picks the headline cell.
        if (stepName.equals(XPath.ROW)) {
            useAsSecondTable(tableSteps);
        } else if (stepName.equals(XPath.HEADLINES)) {
            useAsSecondTable(headlineSteps);
        }
        // Cell exists in both tables and must resolve to the active second table; every other name
        // belongs to only one table.
        ImmutableMap<String, XPathStep> stepTable = secondSteps
                .containsKey(stepName) ? secondSteps : firstSteps;
        currentStep = stepTable.get(stepName);
        setCurrentAndPriorStepsDisplayable(stepName);
        // A null name throws NullPointerException here; an empty name keeps any name set earlier.
        if (!name.isEmpty()) {
            currentStep.setName(name);
        }
        // null keeps the earlier type, while "" sets an empty type.
        if (type != null) {
            currentStep.setType(type);
        }
        return this;
    }

    /**
     * The new table's cell takes over the old cell's name, type, state and raw predicates, so a
     * cell configured before the switch keeps its settings. Only the predicate attribute changes:
     * "name" for headlines and "column" for table cells.
     */
    private void useAsSecondTable(final ImmutableMap<String, XPathStep> table) {
        table.get(XPath.CELL).copyAllButNameAttribute(secondSteps.get(XPath.CELL));
        secondSteps = table;
        // Example: headline("cpu") followed by row() turns the cell predicate [(@name="cpu")] into
        // [(@column="cpu")].
        secondSteps.get(XPath.CELL).setNameAttribute(secondSteps == headlineSteps
                ? "name" : "column");
    }

    /**
     * The walk runs deepest first, so once stepName is reached, that step and every ancestor are
     * displayed. Nothing is ever hidden again. Example: sampler() shows sampler, managedEntity,
     * probe, directory, gateway and geneos, and leaves dataview hidden.
     */
    private void setCurrentAndPriorStepsDisplayable(final String stepName) {
        boolean isDisplayable = false;
        Iterable<Map.Entry<String, XPathStep>> allSteps = Iterables
                .concat(secondSteps.entrySet(), firstSteps.entrySet());
        for (Map.Entry<String, XPathStep> step : allSteps) {
            if (stepName.equals(step.getKey())) {
                isDisplayable = true;
            }
            if (isDisplayable) {
                step.getValue().setStepDisplayable(true);
            }
        }
    }
}
