package com.belritia.openaccess.xpath;

import com.belritia.openaccess.common.Severity;

/**
 * The XPath builder interface for use in forming complete XPath Strings for
 * Geneos.
 *
 */
public interface StandardXPathBuilder {

    /**
     * Returns the finished XPath object that can be used to query a Geneos
     * gateway via openaccess.
     *
     * @return an XPath object
     */
    public XPath build();


    /**
     * Returns the built XPath string. Alternative to build. Required to assist
     * with mapping XPath format
     *
     * @return an XPath String
     */
    public String get();

    /**
     * Returns this builder as a gateway step
     *
     * @return this String builder
     */
    public StandardXPathBuilder gateway();


    /**
     * Returns this builder as a gateway step that has an attribute predicate
     *
     * @param name the name of gateway
     * @return this
     */
    public StandardXPathBuilder gateway(String name);

    /**
     * Returns this builder as a probe step
     *
     * @return this String builder
     */
    public StandardXPathBuilder probe();

    /**
     * Returns this builder as a probe step that has an attribute predicate
     *
     * @param name the name of the probe
     * @return this
     */
    public StandardXPathBuilder probe(String name);

    /**
     * Returns this builder as a managedEntity step
     *
     * @return this String builder
     */
    public EntityXPathBuilder entity();

    /**
     * Returns this builder as a managedEntity step that has an attribute predicate
     *
     * @param name the name of the managedEntity
     * @return this
     */
    public EntityXPathBuilder entity(String name);

    /**
     * Returns this builder as a sampler step
     *
     * @return this String builder
     */
    public SamplerXPathBuilder sampler();

    /**
     * Returns this builder as a sampler step that has an attribute predicate
     *
     * @param name the name of the sampler
     * @param type the type of the sampler
     * @return this
     */
    public SamplerXPathBuilder sampler(String name, String type);

    /**
     * Returns this builder as a view step
     *
     * @return this String builder
     */
    public StandardXPathBuilder view();

    /**
     * Returns this builder as a view step that has an attribute predicate
     *
     * @param name the name of the view
     * @return this
     */
    public StandardXPathBuilder view(String name);

    /**
     * Returns this builder as a rows and a row step
     *
     * @return this
     */
    public StandardXPathBuilder row();

    /**
     * Returns this builder as a rows and a row step that has an attribute predicate
     *
     * @param name the name of the row
     * @return this
     */
    public StandardXPathBuilder row(String name);

    /**
     * Returns this builder as a cell step
     *
     * @return this
     */
    public StandardXPathBuilder cell();

    /**
     * Returns this builder as a cell step that has an attribute predicate
     *
     * @param name the name of the cell
     * @return this
     */
    public StandardXPathBuilder cell(String name);

    /**
     * Returns this builder as a headlines step
     *
     * @return this
     */
    public StandardXPathBuilder headline();

    /**
     * Returns this builder as a headlines step that has an attribute predicate
     *
     * @param name the name of the headline
     * @return this
     */
    public StandardXPathBuilder headline(String name);

    /**
     * Return this builder as the named step.
     *
     * Throws IllegalArgumentException if stepName is not a valid step.
     *
     * @param stepName the name of the step to add
     *
     * @return this
     */
    public StandardXPathBuilder step(String stepName);

    /**
     * Returns this builder as a step that has a severity predicate
     *
     * @param severity the severity to set on the current step
     *
     * @return this
     */
    public StandardXPathBuilder severity(Severity severity);

    /**
     * Return this builder applied to an {@link XPathStep} that will
     * request active View instances
     *
     * @return this
     */
    public StandardXPathBuilder active();

    /**
     * Return this builder applied to an {@link XPathStep} that will
     * request active View instances
     *
     * @param active the active value to set on the current step
     *
     * @return this
     */
    public StandardXPathBuilder active(boolean active);


    /**
     * Return this builder applied to an {@link XPathStep} that will
     * request snoozed View instances
     *
     * @return this
     */
    public StandardXPathBuilder snoozed();

    /**
     * Return this builder applied to an {@link XPathStep} that will
     * request snoozed View instances
     *
     * @param snoozed the snoozed value to set on the current step
     *
     * @return this
     */
    public StandardXPathBuilder snoozed(boolean snoozed);

    /**
     * Able to set the name predicate of the current step
     *
     * @param name the name of the current step
     *
     * @return this
     */
    public StandardXPathBuilder name(String name);

    /**
     * Sets a raw attribute predicate that will be added to the current step.
     *
     * @param predicate the string to wrap in an XPath predicate
     *
     * @return this String builder
     */
    public StandardXPathBuilder predicate(String predicate);

    /**
     * Move this 'pointer' to the next highest level in the XPath.
     *
     * Useful for constructing relative path references.
     *
     * @return this String builder
     */
    public StandardXPathBuilder up();


    /**
     * Move this 'pointer' to the next lowest level in the XPath. Useful for
     * constructing relative path references.
     *
     * @return this String builder
     */
    public StandardXPathBuilder down();

    /**
     * Get the name of the active XPath step
     *
     * Reference XPath.VALID_STEPS for reserved words
     *
     * @return the current XPath step as a string (camel case)
     */
    public String stepName();

}
