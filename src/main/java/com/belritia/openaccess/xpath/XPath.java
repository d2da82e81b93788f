package com.belritia.openaccess.xpath;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;

import java.util.List;
import java.util.Map;

/**
 * The class for the Geneos openaccess XPath strings.
 *
 * Use an {@link XPathBuilder} to build an XPath query string
 *
 * @see XPathBuilder
 *
 * @see XPathStep
 *
 */
public final class XPath {
    /**
     * Step names as they appear in the XPath string; lookups and comparisons against them are case
     * sensitive, so "managedEntity" must keep its exact spelling.
     */
    static final String GENEOS = "geneos";
    static final String GATEWAY = "gateway";
    static final String DIRECTORY = "directory";
    static final String PROBE = "probe";
    static final String MANAGED_ENTITY = "managedEntity";
    static final String SAMPLER = "sampler";
    static final String DATAVIEW = "dataview";
    static final String ROWS = "rows";
    static final String ROW = "row";
    static final String CELL = "cell";
    static final String HEADLINES = "headlines";

    /**
     * Every step name XPathBuilder.step accepts; any other name is rejected there with
     * IllegalArgumentException.
     */
    static final ImmutableList<String> VALID_STEPS = ImmutableList.of(GENEOS,
            GATEWAY, DIRECTORY, PROBE, MANAGED_ENTITY, SAMPLER, DATAVIEW, ROWS,
            ROW, CELL, HEADLINES);

    /**
     * Steps that never carry a name, so isID ignores them even when they are displayed.
     */
    static final ImmutableList<String> PLAIN_STEPS = ImmutableList.of(GENEOS,
            DIRECTORY, ROWS, HEADLINES);

    /**
     * Iteration follows insertion order, and str() writes steps in that order, so constructors
     * must receive the steps root first.
     */
    private final ImmutableMap<String, XPathStep> steps;

    // Constructor for XPath with only 'full' steps
    XPath(final List<Map.Entry<String, XPathStep>> stepsParam) {
        ImmutableMap.Builder<String, XPathStep> builder
                = new ImmutableMap.Builder<>();
        for (Map.Entry<String, XPathStep> step : stepsParam) {
            builder.put(step.getKey(), step.getValue());
        }
        steps = builder.build();
    }

    // Constructor for XPath with 'full' first steps and 'special' second steps
    XPath(final List<Map.Entry<String, XPathStep>> firstSteps,
          final List<Map.Entry<String, XPathStep>> secondSteps) {
        // ImmutableMap.Builder fails on build if a key occurs twice, so the first and second step
        // lists must not share a step name.
        ImmutableMap.Builder<String, XPathStep> builder
                = new ImmutableMap.Builder<>();
        for (Map.Entry<String, XPathStep> step : firstSteps) {
            builder.put(step.getKey(), step.getValue());
        }
        for (Map.Entry<String, XPathStep> step : secondSteps) {
            builder.put(step.getKey(), step.getValue());
        }
        steps = builder.build();
    }

    /**
     * Get an {@link XPathStep} instance that matches the stepName param
     *
     * @param stepName a string name for a step in the XPath to get, e.g.
     * 'gateway'
     *
     * @return an {@link XPathStep} instance, null if stepName is not in the XPath
     */
    public XPathStep step(final String stepName) {
        // Returns a copy, so changes to the result do not reach this XPath. A step that exists but
        // is not displayable is reported as null, the same as an absent one.
        XPathStep ret = null;
        if (steps.containsKey(stepName)) {
            XPathStep data = steps.get(stepName);
            if (data.displayable()) {
                ret = new XPathStep(data);
            }
        }
        return ret;
    }

    /**
     * Indicate if this XPath instance is targeted to a single view
     *
     * @return true if this XPath would return a single dataview or headline
     */
    public boolean isID() {
        // Starts true, so an XPath holding only plain or hidden steps counts as an ID. Every other
        // displayed step needs a name, and a sampler also needs a type; an empty type is enough.
        // Example:
        // /geneos/gateway[(@name="g")]/directory/probe[(@name="p")]/managedEntity[(@name="e")]/sampler[(@name="s")][(@type="")]/dataview[(@name="v")]
        // is an ID, but the same path with an unnamed gateway is not.
        boolean ret = true;
        for (Map.Entry<String, XPathStep> step : steps.entrySet()) {
            String stepName = step.getKey();
            XPathStep stepData = step.getValue();
            boolean plainStep = PLAIN_STEPS.contains(stepName);
            if (plainStep || !stepData.displayable()) {
                continue;
            }
            if (stepData.name() == null) {
                ret = false;
                break;
            } else if (SAMPLER.equals(stepName) && stepData.type() == null) {
                ret = false;
                break;
            }
        }
        return ret;
    }

    /**
     * Get an {@link XPathStep} instance that matches the GATEWAY field
     *
     * @return an {@link XPathStep} instance, null if stepName is not in the XPath
     */
    public XPathStep gateway() {
        return step(GATEWAY);
    }

    /**
     * Get an {@link XPathStep} instance that matches the PROBE field
     *
     * @return an {@link XPathStep} instance, null if stepName is not in the XPath
     */
    public XPathStep probe() {
        return step(PROBE);
    }

    /**
     * Get an {@link XPathStep} instance that matches the MANAGED_ENTITY field
     *
     * @return an {@link XPathStep} instance, null if stepName is not in the XPath
     */
    public XPathStep entity() {
        return step(MANAGED_ENTITY);
    }

    /**
     * Get an {@link XPathStep} instance that matches the SAMPLER field
     *
     * @return an {@link XPathStep} instance, null if stepName is not in the XPath
     */
    public XPathStep sampler() {
        return step(SAMPLER);
    }

    /**
     * Get an {@link XPathStep} instance that matches the DATAVIEW field
     *
     * @return an {@link XPathStep} instance, null if stepName is not in the XPath
     */
    public XPathStep view() {
        return step(DATAVIEW);
    }

    /**
     * Get the headline cell {@link XPathStep} instance
     *
     * @return an {@link XPathStep} instance, null if the XPath has a row step
     * or no cell step
     */
    public XPathStep headline() {
        // In a table path the cell belongs to a row, so a displayed row hides it here. A headline
        // path has no row step at all, so step(ROW) is null and the cell is returned.
        XPathStep ret = null;
        // Only return cell if no row is displayable
        if (step(ROW) == null) {
            ret = step(CELL);
        }
        return ret;
    }

    /**
     * Get an {@link XPathStep} instance that matches the ROW field
     *
     * @return an {@link XPathStep} instance, null if stepName is not in the XPath
     */
    public XPathStep row() {
        return step(ROW);
    }

    /**
     * Get an {@link XPathStep} instance that matches the CELL field
     *
     * @return an {@link XPathStep} instance, null if stepName is not in the XPath
     */
    public XPathStep cell() {
        return step(CELL);
    }

    /**
     * Get the String representation of this XPath, including all
     * {@link XPathStep}s contained in the XPath
     *
     * @return the XPath string
     */
    public String str() {
        StringBuilder ret = new StringBuilder();
        // Only use steps known to be displayable
        for (Map.Entry<String, XPathStep> step : steps.entrySet()) {
            XPathStep stepData = step.getValue();
            // Hidden steps are left out entirely, so a probe that was never selected or given a
            // predicate leaves no "/probe" in the output.
            if (stepData.displayable()) {
                ret.append("/" + step.getKey() + stepData);
            }
        }
        return ret.toString();
    }

    @Override
    public String toString() {
        return str();
    }
}
