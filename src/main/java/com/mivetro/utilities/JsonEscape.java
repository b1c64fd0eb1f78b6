/*
 * One static helper walks the text char by char into a StringBuilder, replacing only the
 * characters JSON forbids raw inside a string and copying the rest.
 */
package com.mivetro.utilities;

public class JsonEscape {

    /**
     * Escapes a text for use inside a JSON string (without the surrounding quotes). Null stays
     * null.
     */
    public static String escape(String value)
    {
        if(value == null)
            return null;

        // The capacity is only a starting size; each escape lengthens the output and the builder
        // grows as needed.
        StringBuilder builder = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '"':
                    builder.append("\\\"");
                    break;
                case '\\':
                    builder.append("\\\\");
                    break;
                case '\b':
                    builder.append("\\b");
                    break;
                case '\f':
                    builder.append("\\f");
                    break;
                case '\n':
                    builder.append("\\n");
                    break;
                case '\r':
                    builder.append("\\r");
                    break;
                case '\t':
                    builder.append("\\t");
                    break;
                default:
                    if (c < 0x20) {
                        builder.append(String.format("\\u%04x", (int) c));
                    } else {
                        // Characters at or above 0x20, including '/' and non-ASCII ones, are
                        // copied unchanged.
                        builder.append(c);
                    }
                    break;
            }
        }

        return builder.toString();
    }
}
