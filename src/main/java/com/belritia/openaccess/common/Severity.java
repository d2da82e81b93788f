/*
 * Ranks the severity of gateway items; XPathParserInternal turns the digits 0 to 3 into these by
 * declaration order.
 */
package com.belritia.openaccess.common;

/**
 * The severity of a gateway item. The ordinal is the value written into XPath severity predicates.
 */
public enum Severity {
    UNDEFINED, OK, WARNING, CRITICAL
}
