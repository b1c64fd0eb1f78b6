/*
 * Posts saved profiling events to a server and reports the outcome to an optional
 * ResponseListener. The raw saved string is first rebuilt by ConvertSavedEventForSend, then
 * written as a form-encoded POST body. A 200 reply is read in full and checked against an expected
 * acceptance body; a mismatch is only logged, and the reply is still passed on. Outcome codes are
 * -1 for empty or unparsable input, the HTTP status for any non-200 reply, and -2 for an
 * exception. The private helpers below append a client time and an MD5 hash using the same p<n>
 * triplet layout.
 */
package com.mivetro.profiling.net;

import com.mivetro.constants.Constants;
import com.mivetro.profiling.utilities.ConvertSavedEventForSend;
import com.mivetro.profiling.utilities.LogProfiling;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class HTTPRequest {
    private static final String CONTENT_VALUE = "application/x-www-form-urlencoded";
    /**
     * The reply is compared with all spaces removed, so {"Status": "Accepted"} also matches.
     */
    private static final String VALID_RESPONSE = "{\"Status\":\"Accepted\"}";

    public static void sendPost(String savedEvents, ResponseListener listener) {
        // Constants.ProfilingUrl is read at call time, so reassigning it changes the target of
        // later sends.
        sendPost(Constants.ProfilingUrl, savedEvents, listener);
    }

    public static void sendPost(String urlString, String savedEvents, ResponseListener listener) {

        HttpURLConnection con = null;
        try {
            // Empty or null input is reported as -1 before any connection is opened.
            if (savedEvents == null || savedEvents.isEmpty()) {
                if (listener != null) {
                    listener.response(null, -1);
                }
                return;
            }
            // The converter builds the final AppId=...&Params=...&md5=... body. It flags an error
            // when the saved string lacks a bo_AppId parameter or a complete p<n> triplet.
            ConvertSavedEventForSend converter = new ConvertSavedEventForSend(savedEvents);
            if (converter.isError()) {
                LogProfiling.log("[HTTPRequest][sendPost] error = Can't parse saved event.");
                if (listener != null) {
                    listener.response(null, -1);
                }
                return;
            }
            String addAdditionParams = converter.getEvent();

            if (LogProfiling.enableLogs) {
                LogProfiling.log("[HTTPRequest]  send post url = " + urlString + " Content = " + addAdditionParams);
            }

            URL obj = new URL(urlString);
            con = (HttpURLConnection) obj.openConnection();
            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", CONTENT_VALUE);

            // getBytes uses the platform default charset, and Content-Length is set from this byte
            // count, not from the string's length.
            byte[] postData = addAdditionParams.getBytes();

            con.setRequestProperty("Content-Length", "" + postData.length);
            con.setDoOutput(true);

            DataOutputStream wr = new DataOutputStream(con.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();

            int responseCode = con.getResponseCode();

            // Any status other than 200, including other 2xx codes, is reported with that status
            // and a null body.
            if (responseCode != 200) {
                LogProfiling.log("Something wrong, Responce code = " + responseCode);
                if (listener != null) {
                    listener.response(null, responseCode);
                }
                return;
            }

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            // readLine drops line breaks, so a reply spread over several lines is joined into one
            // string.
            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            // Validation only logs a warning, so the listener still gets the body and 200 even
            // when the server did not report Accepted.
            validateResponse(response.toString());

            if (listener != null) {
                listener.response(response.toString(), responseCode);
            }
        } catch (Exception e) {
            // -2 covers any exception, such as a malformed URL or an I/O failure. The message is
            // logged after the listener has been notified.
            if (listener != null) {
                listener.response(null, -2);
            }
            LogProfiling.log("[HTTPRequest][sendGet] error = " + e.getMessage());
        } finally {
            if (con != null) {
                con.disconnect();
            }
        }
    }

    private static void validateResponse(String response) {
        if (response == null || response.isEmpty()) {
            LogProfiling.warning("[HTTPRequest][validateResponse] Warning! Response is null or empty.");
            return;
        }

        if (!response.replace(" ", "").contains(VALID_RESPONSE)) {
            LogProfiling.warning("[HTTPRequest][validateResponse] Warning! Fail save event on the server, response = " + response);
        }

    }

    /**
     * Scans backwards from the last "name=" to the nearest 'p' to read the highest parameter
     * number n. It then appends bo_ClientTime as parameter n+1 and an MD5 of the result as n+2.
     * For example, "...&p3name=x..." gives n=3, and p4 (time) and p5 (hash) are added. If no
     * positive number is read, the input is returned unchanged.
     */
    private static String addAdditionParams(String events) {
        int nameIndex = events.lastIndexOf("name=");
        if (nameIndex > 0) {
            StringBuilder builderNum = new StringBuilder();
            for (int i = nameIndex - 1; i >= 0; i--) {
                char selectChar = events.charAt(i);
                if (selectChar != 'p') {
                    builderNum.insert(0, selectChar);
                } else {
                    int num = 0;
                    try {
                        num = Integer.parseInt(builderNum.toString());
                    } catch (Exception e) {

                    }
                    if (num > 0) {
                        int paramCount = num + 1;
                        // Seconds since the epoch, truncated to int.
                        int time = (int) (System.currentTimeMillis() / 1000);
                        String newEvent = concatenateParam(events, "bo_ClientTime", "Integer", paramCount, "" + time);
                        paramCount++;
                        // The hash covers the event with the time parameter included, but not the
                        // hash parameter itself.
                        String hashSum = getMD5(newEvent);
                        newEvent = concatenateParam(newEvent, "bo_HashSum", "String", paramCount, hashSum);
                        return  newEvent;
                    }
                }
            }
        }
        return events;
    }

    /**
     * Appends &p<n>name=, &p<n>type= and &p<n>value= in the same triplet layout the saved events
     * use. The value is appended without URL encoding.
     */
    private static String concatenateParam(String oldEvent, String paramName, String paramType, int paramCount, String paramValue) {

        StringBuilder builder = new StringBuilder(oldEvent);

        // Name of parameter
        builder.append("&").append('p').append(paramCount).append("name").append("=").append(paramName);

        // Type of parameter
        builder.append("&").append('p').append(paramCount).append("type").append("=").append(paramType);

        //Value of parameter
        builder.append("&").append('p').append(paramCount).append("value").append("=").append(paramValue);

        return builder.toString();
    }

    /**
     * Returns the lowercase hex MD5 of the string's default-charset bytes. If hashing throws, it
     * returns the literal "NoSuchAlgorithm".
     */
    private static String getMD5(String str) {
        String hashValue = "NoSuchAlgorithm";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] array = md.digest(str.getBytes());

            StringBuffer sb = new StringBuffer();

            for (int i = 0; i < array.length; ++i) {
                // OR-ing with 0x100 always gives three hex digits, so substring(1, 3) keeps two
                // digits with any leading zero. Byte 0x0A gives "10a", which becomes "0a".
                sb.append(Integer.toHexString((array[i] & 0xFF) | 0x100).substring(1, 3));
            }
            hashValue = sb.toString();

        } catch (NoSuchAlgorithmException e) {
        } catch (Exception e) {
        }

        return hashValue;
    }

}
