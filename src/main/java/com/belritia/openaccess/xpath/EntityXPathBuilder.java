package com.belritia.openaccess.xpath;

/**
 * An XPath builder object specifically for generating XPath strings targeting
 * Geneos managed entities
 *
 */
public interface EntityXPathBuilder extends StandardXPathBuilder {
    /**
     * Set the attribute predicate for the managed entity
     *
     * @param name the name of the attribute predicate
     * @param value the value to set the attribute
     *
     * @return this String builder
     */
    public EntityXPathBuilder attribute(String name, String value);
}
