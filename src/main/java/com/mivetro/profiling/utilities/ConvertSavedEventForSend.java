/*
 * Rewrites a saved profiling event from its flat form (p1name=..&p1type=..&p1value=..&p2name=..)
 * into the request body AppId=<id>&Params=<json>&md5=<hash>. Parameters are read in numeric order
 * and sorted by type into String, Integer and Double maps. bo_AppId is pulled out as the app id,
 * and bo_ClientTime is added as the current time. The JSON groups entries under "s", "d" and "i"
 * arrays, and the hash is taken over the URL-decoded JSON. Callers check isError before getEvent,
 * because event stays null whenever parsing fails.
 */
package com.mivetro.profiling.utilities;

import com.mivetro.utilities.JsonEscape;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ConvertSavedEventForSend {
    private String event;
    private boolean error;

    /**
     * Each map is keyed by the escaped parameter name, so a duplicate name within one type keeps
     * the last value. HashMap iteration order decides the order of entries in the JSON arrays.
     */
    private HashMap<String, String> mapDouble = new HashMap<String, String>();
    private HashMap<String, String> mapString = new HashMap<String, String>();
    private HashMap<String, String> mapLong = new HashMap<String, String>();

    /**
     * All the work happens here. A null value throws inside parse, where the exception is caught
     * and error is set.
     */
    public ConvertSavedEventForSend(String value) {
        parse(value);
    }

    public String getEvent() {
        return event;
    }

    public boolean isError() {
        return error;
    }

    private void parse(String value) {

        String appId = null;

        try {
            int nexParameterIndex = 0;
            int numberOfParam = 1;

            // Each pass reads one p<n> triplet. The loop stops at the end of the string or after
            // parameter 9,999.
            while (nexParameterIndex < value.length() && numberOfParam < 10000) {
                String name = "p" + numberOfParam + "name" + "=";
                String type = "&p" + numberOfParam + "type" + "=";
                String valueParam = "&p" + numberOfParam + "value" + "=";

                // The name marker has no leading '&', so the first parameter may start the string,
                // while later ones match inside "&p<n>name=". If any of the three markers is
                // missing at or after the current position, the whole event fails.
                int nameIndex = value.indexOf(name, nexParameterIndex);

                if (nameIndex < 0) {
                    error = true;
                    return;
                }

                int typeIndex = value.indexOf(type, nexParameterIndex);

                if (typeIndex < 0) {
                    error = true;
                    return;
                }

                int valueIndex = value.indexOf(valueParam, nexParameterIndex);

                if (valueIndex < 0) {
                    error = true;
                    return;
                }

                // The next parameter's start is searched from the beginning of the string, not
                // from the current position. When it is absent, this value runs to the end of the
                // string.
                nexParameterIndex = value.indexOf("&p" + (numberOfParam + 1) + "name=");

                if (nexParameterIndex == -1) {
                    nexParameterIndex = value.length();
                }

                // For "p1name=bo_AppId&p1type=String&p1value=42", nameString is bo_AppId,
                // typeString is String and valueString is 42.
                String nameString = value.substring((nameIndex + name.length()), typeIndex);
                String typeString = value.substring((typeIndex + type.length()), valueIndex);
                String valueString = value.substring((valueIndex + valueParam.length()), nexParameterIndex);

                numberOfParam++;

                // The app id is kept as it was read, without escaping, and it goes only into the
                // AppId field, never into the JSON.
                if (nameString.equals("bo_AppId")) {
                    appId = valueString;
                } else {
                    nameString = convertForJson(nameString);
                    if (typeString.equals("String")) {
                        valueString = convertForJson(valueString);
                        mapString.put(nameString, valueString);
                    } else if (typeString.equals("Integer")) {
                        // Integer and Double values are written into the JSON unquoted and
                        // unescaped, as they were read. Parameters of any other type are dropped.
                        mapLong.put(nameString, valueString);
                    } else if (typeString.equals("Double")) {
                        mapDouble.put(nameString, valueString);
                    }
                }
            }
            // bo_ClientTime is added after the loop, so it replaces any saved Integer parameter of
            // that name. It also makes sure the "i" array is present whenever parsing reaches this
            // point.
            int time = (int) (System.currentTimeMillis() / 1000);
            mapLong.put("bo_ClientTime", "" + time);

            if (appId == null) {
                error = true;
                return;
            }

            StringBuilder builder = new StringBuilder();

            builder.append("{");
            // Each array entry is a one-key object, as in {"s":[{"name":"value"}],"i":[...]}. The
            // trailing comma after the last entry is removed before the array is closed.
            if (mapString.size() > 0) {
                final String sType = "s";
                builder.append("\"").append(sType).append("\":[");
                Iterator it = mapString.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    String key = (String) pair.getKey();
                    String entryValue = (String) pair.getValue();
                    if ((key != null) && (entryValue != null)) {
                        builder.append("{\"")
                                .append(key).append("\":")
                                .append("\"").append(entryValue).append("\"")
                                .append("},");
                    }
                }
                //remove last ","
                builder.deleteCharAt(builder.length() - 1);

                builder.append("],");
            }
            if (mapDouble.size() > 0) {
                final String dType = "d";
                builder.append("\"").append(dType).append("\":[");
                Iterator it = mapDouble.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    String key = (String) pair.getKey();
                    String entryValue = (String) pair.getValue();
                    if ((key != null) && (entryValue != null)) {
                        builder.append("{\"")
                                .append(key).append("\":")
                                .append(entryValue)
                                .append("},");
                    }
                }
                //remove last ","
                builder.deleteCharAt(builder.length() - 1);

                builder.append("],");
            }
            if (mapLong.size() > 0) {
                final String lType = "i";
                builder.append("\"").append(lType).append("\":[");
                Iterator it = mapLong.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    String key = (String) pair.getKey();
                    String entryValue = (String) pair.getValue();
                    if ((key != null) && (entryValue != null)) {
                        builder.append("{\"")
                                .append(key).append("\":")
                                .append(entryValue)
                                .append("},");
                    }
                }
                //remove last ","
                builder.deleteCharAt(builder.length() - 1);

                builder.append("],");
            }
            //remove last ","
            builder.deleteCharAt(builder.length() - 1);

            // The deletion just before this removes the comma after the last array. That comma is
            // always there, because mapLong is never empty at this point.
            builder.append("}");


            // The hash is taken over the URL-decoded JSON, while the body carries the strings
            // still encoded. Decoding turns '+' into a space and %xx sequences back into
            // characters.
            String params = URLDecoder.decode(builder.toString(), "UTF-8");
            String md5 = getMD5(params);
            // With appId 7, the result is AppId=7&Params={...}&md5=<hash>.
            builder.insert(0, "Params=");
            builder.append("&");
            builder.insert(0, "AppId=" + appId + "&");
            builder.append("md5=").append(md5);
            event = builder.toString();
        } catch (Exception e) {
            error = true;
            LogProfiling.log("[ConvertSavedEventForSend][parse] Can't parse saved string. Error = " + e.getMessage());
        }
    }

    /**
     * URL-decodes the value using the platform default charset, applies JsonEscape, then
     * URL-encodes it again as UTF-8. On any failure it returns the literal "UnsupportedEncoding".
     */
    private String convertForJson(String value) {
        String result = "UnsupportedEncoding";
        try {
            result = java.net.URLDecoder.decode(value);
            result = JsonEscape.escape(result);
            result = URLEncoder.encode(result, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            result = "UnsupportedEncoding";
        }
        return result;
    }

    /**
     * Formats the MD5 the same way as HTTPRequest.getMD5, and returns "NoSuchAlgorithm" if hashing
     * throws.
     */
    private String getMD5(String str) {
        String hashValue = "NoSuchAlgorithm";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] array = md.digest(str.getBytes());

            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < array.length; ++i) {
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            hashValue = sb.toString();

        } catch (NoSuchAlgorithmException e) {
        } catch (Exception e) {
        }

        return hashValue;
    }
}
