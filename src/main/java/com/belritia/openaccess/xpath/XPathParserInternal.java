/*
 * Turns an xpath string back into an XPath by walking it step by step. Each "/" starts a step name
 * that must be in XPath.VALID_STEPS, and each following "[(...)]" predicate is matched against the
 * known forms, with a raw predicate as the fallback. Errors name the problem and its position.
 */
package com.belritia.openaccess.xpath;

import com.belritia.openaccess.common.Severity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses the strings that XPath.str() writes, building the XPath through XPathBuilder. XPathParser
 * calls it by reflection.
 */
final class XPathParserInternal {

    private static final Pattern NAME = Pattern.compile("@(?:name|column)=\"([^\"]*)\"");
    private static final Pattern TYPE = Pattern.compile("@type=\"([^\"]*)\"");
    /**
     * Only the digits 0 to 3 match, so the ordinal lookup below always stays within Severity's
     * four values.
     */
    private static final Pattern SEVERITY = Pattern.compile("state\\(\"severity\"\\)=\"([0-3])\"");
    private static final Pattern STATE = Pattern.compile("state\\(\"(active|snoozed)\"\\)=\"([01])\"");

    private XPathParserInternal() {
    }

    static XPath parse(final String xpath) {
        XPathBuilder builder = new XPathBuilder();
        if (!xpath.startsWith("/")) {
            // The empty string also fails here, at position 0.
            throw error("expected \"/\"", 0, xpath);
        }
        int pos = 0;
        while (pos < xpath.length()) {
            // Reached after a predicate when the next text is neither "/" nor "[(", for example a
            // "[" that is not followed by "(".
            if (xpath.charAt(pos) != '/') {
                throw error("expected \"/\" or \"[(\"", pos, xpath);
            }
            int end = pos + 1;
            // A step ends at the next "/" or "[", or at the end of the string.
            while (end < xpath.length() && "/[".indexOf(xpath.charAt(end)) < 0) {
                end++;
            }
            String step = xpath.substring(pos + 1, end);
            if (!XPath.VALID_STEPS.contains(step)) {
                throw error("unknown step \"" + step + "\"", pos + 1, xpath);
            }
            builder.step(step);
            pos = end;
            // For /s[(@type="t")]: step "s" ends at index 2, predicateEnd from 4 returns 13, the
            // predicate is @type="t", and pos becomes 15, the length, which ends the loop.
            while (xpath.startsWith("[(", pos)) {
                int close = predicateEnd(xpath, pos + 2);
                applyPredicate(builder, xpath.substring(pos + 2, close));
                pos = close + 2;
            }
        }
        return builder.build();
    }

    /**
     * @return The index of the ")]" that closes the predicate begun before start, outside quotes.
     */
    private static int predicateEnd(final String xpath, final int start) {
        // Quotes toggle, so a ")]" inside quotes, as in @name="a)]b", does not end the predicate.
        boolean quoted = false;
        for (int i = start; i < xpath.length(); i++) {
            if (xpath.charAt(i) == '"') {
                quoted = !quoted;
            } else if (!quoted && xpath.startsWith(")]", i)) {
                return i;
            }
        }
        // The position points back at the "[(" that opened the predicate.
        throw error(quoted ? "unclosed quote" : "unclosed predicate", start - 2, xpath);
    }

    private static void applyPredicate(final XPathBuilder builder, final String predicate) {
        Matcher matcher;
        // Patterns are tried in order and the first full match wins; anything unmatched goes to
        // builder.predicate as raw text.
        if ((matcher = NAME.matcher(predicate)).matches()) {
            builder.name(matcher.group(1));
        } else if ((matcher = TYPE.matcher(predicate)).matches()) {
            builder.type(matcher.group(1));
        } else if ((matcher = SEVERITY.matcher(predicate)).matches()) {
            builder.severity(Severity.values()[Integer.parseInt(matcher.group(1))]);
        } else if ((matcher = STATE.matcher(predicate)).matches()) {
            // "1" gives true and "0" gives false; the regex allows nothing else.
            boolean value = "1".equals(matcher.group(2));
            if ("active".equals(matcher.group(1))) {
                builder.active(value);
            } else {
                builder.snoozed(value);
            }
        } else {
            builder.predicate(predicate);
        }
    }

    /**
     * Returns rather than throws, so callers can write throw error(...), which the compiler treats
     * as ending the path.
     */
    private static IllegalArgumentException error(final String what, final int pos, final String xpath) {
        return new IllegalArgumentException(what + " at position " + pos + " of \"" + xpath + "\"");
    }
}
