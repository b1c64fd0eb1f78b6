/*
 * Collects typed name/value pairs for one event and serializes them as numbered query parameters.
 * Each put stores a two-element array of type and value under the name in a LinkedHashMap, so
 * toString numbers the pairs in the order names were first put; putting a name again keeps its
 * first position.
 */
package play.war.backoffice;

import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Parameters of one event. A name put again replaces its earlier type and value. toString gives
 * the numbered form "p1name=<name>&p1type=<type>&p1value=<value>&p2name=..." with names and
 * values URL-encoded, which com.mivetro.profiling.utilities.ConvertSavedEventForSend parses.
 */
public class CustomParams {
    private LinkedHashMap<String, String[]> params = new LinkedHashMap<String, String[]>();

    public void putString(String name, String value) {
        put(name, Constants.PARAMETER_TYPE_STRING, value);
    }

    public void putInteger(String name, int value) {
        put(name, Constants.PARAMETER_TYPE_INTEGER, "" + value);
    }

    /**
     * Longs share the integer type tag, so the receiver cannot tell them from ints.
     */
    public void putLong(String name, long value) {
        put(name, Constants.PARAMETER_TYPE_INTEGER, "" + value);
    }

    public void putDouble(String name, double value) {
        put(name, Constants.PARAMETER_TYPE_DOUBLE, "" + value);
    }

    /**
     * Sent as Integer 1 or 0.
     */
    public void putBoolean(String name, boolean value) {
        put(name, Constants.PARAMETER_TYPE_INTEGER, value ? "1" : "0");
    }

    public boolean containsString(String name) {
        String[] param = params.get(name);
        // True only when the name exists with the string type; putting the same name later as an
        // integer makes this false.
        return param != null && param[0].equals(Constants.PARAMETER_TYPE_STRING);
    }

    public int size() {
        return params.size();
    }

    /**
     * A null value is kept as an empty string.
     */
    private void put(String name, String type, String value) {
        params.put(name, new String[]{type, value == null ? "" : value});
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        int number = 1;
        for (Map.Entry<String, String[]> param : params.entrySet()) {
            // The separator goes only between entries, so the result has no leading or trailing
            // '&', and an empty map gives "".
            if (number > 1) {
                builder.append('&');
            }
            // The number follows the prefix constant directly, so the second entry's keys all
            // start with that prefix followed by 2.
            String prefix = "" + Constants.PARAMETER_PREFIX + number;
            // Name and value are URL-encoded but the type is not, since it is always one of the
            // constant tags.
            builder.append(prefix).append(Constants.PARAMETER_NAME).append('=').append(encode(param.getKey()))
                    .append('&').append(prefix).append(Constants.PARAMETER_TYPE).append('=').append(param.getValue()[0])
                    .append('&').append(prefix).append(Constants.PARAMETER_VALUE).append('=').append(encode(param.getValue()[1]));
            number++;
        }
        return builder.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // On failure this placeholder text is sent in place of the real name or value.
            return "UnsupportedEncoding";
        }
    }
}
