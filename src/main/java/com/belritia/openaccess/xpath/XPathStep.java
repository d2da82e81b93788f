package com.belritia.openaccess.xpath;

import com.google.common.collect.Lists;
import com.belritia.openaccess.common.Severity;

import java.util.Collections;
import java.util.List;

/**
 * Partition of an {@link XPath}; holds one or more predicates, depending on the
 * {@link XPath} step that is represented by this XPathStep instance
 *
 */
public final class XPathStep {
    /** An initial size for a new String builder. */
    private static final int SB_INIT_SIZE = 200;
    /** The string beginning a predicate. */
    private static final String PRED_START = "[(";
    /** The string ending a predicate. */
    private static final String PRED_END = ")]";
    /** State to indicate if this step should be displayed as part of the
     * XPath. */
    private boolean displayStep = false;
    /** The name portion of this step of the XPath. */
    private String stepName;
    /** The type portion of this step of the XPath. */
    private String stepType;
    /** The step severity based enum for this stage of the XPath. */
    private Severity stepSeverity;
    /** The boolean portion of the step active state.  Can be null.*/
    private Boolean stepIsActive;
    /** The boolean portion of the step snoozed state. Can be null.*/
    private Boolean stepIsSnoozed;
    /** The attribute name used when adding a name predicate. */
    private String stepNameAttribute = "name";
    /** The list of step predicates that are not automatically handled. */
    private final List<String> stepRawPredicates = Lists.newArrayList();

    /**
     * Creates a non-displayable XPathStep instance.
     *
     * Use{@link XPathStep#setStepDisplayable(boolean)} if this step should be
     * displayed
     */
    XPathStep() {
    }

    /**
     * Creates an XPathStep instance with the given display state.
     *
     * Use{@link XPathStep#setStepDisplayable(boolean)} to change the display
     * state later
     *
     * @param displayStepParam true if the step should be displayed, false, otherwise
     */
    XPathStep(final boolean displayStepParam) {
        // XPathBuilder uses this for geneos, gateway and directory, which are shown even with no
        // predicates.
        displayStep = displayStepParam;
    }

    /**
     * Sets the name attribute for this step. Used for cell steps.
     *
     * @param nameAttributeParam the name attribute to set for this step
     */
    XPathStep(final String nameAttributeParam) {
        // XPathBuilder passes "name" for headline cells and "column" for table cells. The display
        // state starts hidden.
        stepNameAttribute = nameAttributeParam;
    }

    /**
     * Copy constructor for XPathStep instances
     *
     * @param data The object to copy data from
     */
    XPathStep(final XPathStep data) {
        // The new step's raw predicate list starts empty, so afterwards it holds exactly the
        // source's predicates.
        copyAllButNameAttribute(data);
        stepNameAttribute = data.nameAttribute();
    }

    /**
     * Raw predicates are appended rather than replaced, so any predicates the target already holds
     * are kept.
     */
    void copyAllButNameAttribute(final XPathStep copyFrom) {
        displayStep = copyFrom.displayStep;
        stepName = copyFrom.stepName;
        stepType = copyFrom.stepType;
        stepSeverity = copyFrom.stepSeverity;
        stepIsActive = copyFrom.stepIsActive;
        stepIsSnoozed = copyFrom.stepIsSnoozed;
        stepRawPredicates.addAll(copyFrom.rawPredicates());
    }


    /**
     * Return if this XPathStep is a displayable instance
     *
     * @return true if this instance is displayable
     */
    boolean displayable() {
        return displayStep;
    }

    /**
     * Set the display state for this XPathStep to indicate that it should (not)
     * be displayed in {@link XPath#str()}
     *
     * @param displayStepParam true if this XPathStep should be displayed, false, otherwise
     */
    void setStepDisplayable(final boolean displayStepParam) {
        displayStep = displayStepParam;
    }

    /**
     * Get the name for this XPathStep
     *
     * @return null if no name is set
     */
    public String name() {
        return stepName;
    }

    /**
     * Set the name for this XPathStep
     *
     * @param nameParam the name to set
     */
    void setName(final String nameParam) {
        // Every setter here also marks the step displayable, so setting any predicate makes the
        // step appear in XPath.str() even if it was never selected.
        displayStep = true;
        stepName = nameParam;
    }

    /**
     * Get the type for this XPathStep
     *
     * @return null if no type is set
     */
    public String type() {
        return stepType;
    }

    /**
     * Set the type for this XPathStep
     *
     * @param typeParam the type to set
     */
    void setType(final String typeParam) {
        displayStep = true;
        stepType = typeParam;
    }

    /**
     * Get the severity for this XPathStep
     *
     * @return null if no severity is set
     */
    public Severity severity() {
        return stepSeverity;
    }

    /**
     * Set the severity for this XPathStep
     *
     * @param severityParam the severity to set
     */
    void setSeverity(final Severity severityParam) {
        displayStep = true;
        stepSeverity = severityParam;
    }

    /**
     * Returns the active state for this XPathStep
     *
     * @return true if active is true
     */
    public boolean active() {
        // null means unset. Unset and false both return false, but toString writes only an
        // explicitly set value.
        return stepIsActive == null ? false : stepIsActive;
    }

    /**
     * Set the active state for this XPathStep
     *
     * @param activeParam the active state to set
     */
    void setActive(final boolean activeParam) {
        displayStep = true;
        stepIsActive = activeParam;
    }

    /**
     * Returns the snoozed state for this XPathStep
     *
     * @return true if snoozed is true
     */
    public boolean snoozed() {
        return stepIsSnoozed == null ? false : stepIsSnoozed;
    }

    /**
     * Set the snoozed state for this XPathStep
     *
     * @param snoozedParam the snoozed state to set
     */
    void setSnoozed(final boolean snoozedParam) {
        displayStep = true;
        stepIsSnoozed = snoozedParam;
    }

    /**
     * Get all the raw predicates that have been added to this step
     *
     * @return a List of String predicates added to the step
     */
    public List<String> rawPredicates() {
        // Read-only view over the live list, so later additions show through.
        return Collections.unmodifiableList(stepRawPredicates);
    }

    /**
     * Add a new predicate to this XPathStep
     *
     * @param rawPredicate a String representation of a predicate to be added to
     * this step
     *
     * The predicate should <em>not</em> contain the predicate boundaries of '['
     * and ']' - these are added automatically.
     */
    void addRawPredicate(final String rawPredicate) {
        // Raw predicates are written in insertion order after all built-in predicates; duplicates
        // are kept.
        displayStep = true;
        stepRawPredicates.add(rawPredicate);
    }

    /**
     * The currently set name attribute for this row/cell step
     * @return the current name attribute
     */
    public String nameAttribute() {
        return stepNameAttribute;
    }

    /**
     * Sets the attribute to use when creating a name predicate
     *
     * @param nameAttributeParam the attribute to use with the name predicate
     */
    void setNameAttribute(final String nameAttributeParam) {
        stepNameAttribute = nameAttributeParam;
    }

    /**
     * Gets the formatted step, as is required to be appended to an XPath
     * String.
     */
    @Override
    public String toString() {
        // The predicate order is fixed: name, type, severity, active, snoozed, then raw
        // predicates. Example: name "cpu", active true and raw "x>1" give
        // [(@name="cpu")][(state("active")="1")][(x>1)].
        StringBuilder ret = new StringBuilder(SB_INIT_SIZE);

        // Format name for string builder
        nameToString(ret);

        // Add type to the string builder
        typeToString(ret);

        // Format severity for string builder
        severityToString(ret);

        // Add step state predicates to string builder
        activeToString(ret);
        snoozedToString(ret);

        // Format raw predicates for string builder
        rawPredicatesToString(ret);

        return ret.toString();
    }

    /*
     * Adds an alternative predicate instance to the supplied StringBuilder
     * instance if a name has been set.
     */
    private void nameToString(final StringBuilder ret) {
        if (name() != null) {
            ret.append(attrPredicate(nameAttribute(), name()));
        }
    }

    /*
     * Adds an alternative predicate instance to the supplied String builder
     * instance if a type has been set.
     */
    private void typeToString(final StringBuilder ret) {
        if (type() != null) {
            ret.append(attrPredicate("type",
                            type()));
        }
    }

    /*
     * Adds a severity state predicate to the supplied string builder instance if
     * a severity has been set for this XPath instance.
     */
    private void severityToString(final StringBuilder ret) {
        if (severity() != null) {
            // The enum ordinal is written, so reordering the Severity constants changes the
            // generated XPaths. Example: ordinal 2 writes [(state("severity")="2")].
            String severityOrdinal = String.valueOf(severity().ordinal());
            ret.append(statePredicate("severity",
                            severityOrdinal));
        }
    }

    /*
     * Adds an active state predicate to the supplied string builder instance if
     * a state has been set for this XPath instance.
     */
    private void activeToString(final StringBuilder ret) {
        if (stepIsActive != null) {
            // Written only when explicitly set, as "1" or "0".
            ret.append(statePredicate("active",
                    active() ? "1" : "0"));
        }
    }

    /*
     * Adds a snoozed state predicate to the supplied string builder instance if
     * a state has been set for this XPath instance.
     */
    private void snoozedToString(final StringBuilder ret) {
        if (stepIsSnoozed != null) {
            ret.append(statePredicate("snoozed",
                    snoozed() ? "1" : "0"));
        }
    }

    /*
     * Adds all the raw predicates added to this XPath instance to the supplied
     * string builder instance.
     */
    private void rawPredicatesToString(final StringBuilder ret) {
        for (String predicate : rawPredicates()) {
            // Each predicate is wrapped as [(...)], so callers supply no brackets.
            ret.append(PRED_START + predicate + PRED_END);
        }
    }

    /*
     * Format and return an attribute predicate:
     * [(@name="value")]
     */
    private static String attrPredicate(final String attr, final String value) {
        // The value goes in verbatim between double quotes. Example: attrPredicate("type", "disk")
        // gives [(@type="disk")].
        return new StringBuilder()
                .append("[(@")
                .append(attr)
                .append("=\"")
                .append(value)
                .append("\"")
                .append(PRED_END)
                .toString();
    }

    /*
     * Format and return an state predicate:
     * [(state("name")="value")]
     */
    private static String statePredicate(final String name,
                                         final String value) {
        return new StringBuilder()
                .append("[(state(\"")
                .append(name)
                .append("\")=\"")
                .append(value)
                .append("\"")
                .append(PRED_END)
                .toString();
    }

}
