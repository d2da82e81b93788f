/*
 * Checks that strings made by XPathBuilder come back unchanged from XPathParser.parse with each
 * step's name, predicates, sampler type and cell state intact. It also checks that parse throws
 * IllegalArgumentException on malformed input, and that up() climbs a builder one step at a time
 * until it throws UnsupportedOperationException at the top.
 */
package com.belritia.openaccess.xpath;

import com.google.common.collect.ImmutableList;
import com.belritia.openaccess.common.Severity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Builds, parses and walks XPaths.
 */
public class XPathTest {

    @Test
    public void parseReadsBackWhatTheBuilderWrites() {
        // The row name holds a slash, a parenthesis and a bracket, so the check on it below shows
        // the parser does not treat these as delimiters inside a quoted name.
        String table = XPathBuilder.xpath().gateway("GW1").probe("p").entity("e").attribute("Region", "EU")
                .sampler("s", "t").view("v").row("/a)]b").cell("c").severity(Severity.WARNING).active()
                .snoozed(false).get();
        XPath parsed = XPathParser.parse(table);
        assertEquals(table, parsed.str());
        assertEquals("GW1", parsed.gateway().name());
        assertEquals("p", parsed.probe().name());
        // Attribute predicates come back as raw text, not split into name and value.
        assertEquals(ImmutableList.of("attr(\"Region\")=\"EU\""), parsed.entity().rawPredicates());
        assertEquals("t", parsed.sampler().type());
        assertEquals("v", parsed.view().name());
        assertEquals("/a)]b", parsed.row().name());
        assertEquals("c", parsed.cell().name());
        assertEquals(Severity.WARNING, parsed.cell().severity());
        assertTrue(parsed.cell().active());
        assertFalse(parsed.cell().snoozed());

        String headline = XPathBuilder.xpath().gateway("GW1").view("v").headline("samplingStatus").get();
        XPath parsedHeadline = XPathParser.parse(headline);
        assertEquals(headline, parsedHeadline.str());
        assertEquals("samplingStatus", parsedHeadline.headline().name());
    }

    @Test
    public void parseRejectsMalformedStrings() {
        // The cases are an empty string, no leading slash, an unknown step, an unclosed bracket
        // and an unclosed quote.
        for (String malformed : new String[] {"", "gateway", "/gateway/bogus", "/gateway[(@name=\"g\")",
            "/gateway[(@name=\"g)]"}) {
            try {
                XPathParser.parse(malformed);
                // The message names the input that parsed without error.
                fail(malformed);
            }
            catch (IllegalArgumentException expected) {
                // rejected
            }
        }
    }

    @Test
    public void upWalksFromTheCellToTheGateway() {
        StandardXPathBuilder builder = XPathBuilder.xpath().gateway("g").probe("p").entity("e")
                .sampler("s", "t").view("v").row("r").cell("c");
        // Calling up() again on the same builder gives the next step, so up() changes the builder
        // in place rather than returning a copy.
        for (String step : new String[] {"row", "dataview", "sampler", "managedEntity", "probe", "gateway"}) {
            assertEquals(step, builder.up().stepName());
        }
        try {
            builder.up();
            fail();
        }
        catch (UnsupportedOperationException expected) {
            // gateway is the top step
        }
        // A headline needs two up() calls to reach dataview, so one step sits between them.
        assertEquals("dataview", XPathBuilder.xpath().view("v").headline("h").up().up().stepName());
        assertEquals("dataview", XPathBuilder.xpath().view("v").step("rows").up().stepName());
        try {
            // A path made of only the geneos step has nothing above it.
            XPathBuilder.xpath().step("geneos").up();
            fail();
        }
        catch (UnsupportedOperationException expected) {
            // geneos is the root
        }
    }
}
