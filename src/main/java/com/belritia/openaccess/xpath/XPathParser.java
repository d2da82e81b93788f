package com.belritia.openaccess.xpath;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Utility class for parsing a string to build an XPath object. The hooks into
 * XPathParserInternal are made via reflection, so that the API fails
 * gracefully when geneos-openaccess-runtime is not on the classpath.
 */
public final class XPathParser {
    private static final String INVOKE_ERROR_MSG =
            "Unable to call XPathParserInternal.parse. " +
            "Verify geneos-openaccess-runtime on the classpath";
    /**
     * One shared instance; it holds only the reflected class and method.
     */
    private static final XPathParser INSTANCE =
            new XPathParser();

    /**
     * Both fields are looked up again on every parse rather than cached.
     */
    private Class<?> internalParserClass;
    private Method internalParserMethod;

    /**
     * Returns an XPath object, given a string.
     * @param xpath A string version of an XPath.
     * @return A constructed XPath
     */
    public static XPath parse(final String xpath) {
        return INSTANCE.parseFromString(xpath);
    }

    private XPath parseFromString(final String xpath) {
        // The lookup runs on every call, so a missing runtime fails each parse with
        // UnsupportedOperationException instead of failing when this class loads.
        ensureParserReflected();
        try {
            // The class object is passed as the receiver; Method.invoke ignores the receiver when
            // the method is static.
            return (XPath) internalParserMethod
                    .invoke(internalParserClass, xpath);
        }
        catch (InvocationTargetException e) {
            // A rejected xpath string still surfaces as IllegalArgumentException, with the
            // parser's message. Any other failure inside parse is reported as a missing or
            // incompatible runtime.
            if (e.getCause() instanceof IllegalArgumentException) {
                throw new IllegalArgumentException(e.getCause().getMessage(), e);
            }
            throw new UnsupportedOperationException(INVOKE_ERROR_MSG, e);
        }
        catch (IllegalAccessException e) {
            // Raised when parse exists but cannot be accessed from this class.
            throw new UnsupportedOperationException(INVOKE_ERROR_MSG, e);
        }
    }

    private void ensureParserReflected() {
        try {
            internalParserClass = Class.forName(
                    "com.belritia.openaccess.xpath.XPathParserInternal");

            internalParserMethod = internalParserClass
                    .getDeclaredMethod("parse", String.class);

        }
        catch (ClassNotFoundException e) {
            throw new UnsupportedOperationException("Unable to find " +
                    "XPathParserInternal. Ensure geneos-openaccess-runtime " +
                    "is on the classpath", e);
        }
        catch (NoSuchMethodException e) {
            throw new UnsupportedOperationException("XPathParserInternal " +
                    "missing parse method. Verify geneos-openaccess-runtime " +
                    "is on the classpath", e);
        }
    }
}
