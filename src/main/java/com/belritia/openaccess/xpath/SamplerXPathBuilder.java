package com.belritia.openaccess.xpath;

/**
 * An XPath builder object specifically for generating XPath strings targeting
 * Geneos samplers
 *
 */
public interface SamplerXPathBuilder extends StandardXPathBuilder {
    /**
     * Sets the type for the current sampler XPath step
     *
     * @return this xpath builder
     */
    public SamplerXPathBuilder type(String type);
}
