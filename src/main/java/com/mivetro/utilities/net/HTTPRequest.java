/*
 * Posts one form-encoded request to the configured server URL and returns a ResponceEntity holding
 * the HTTP status and the body parsed as JSON. The body carries the given data under Params
 * together with an MD5 of its URL-decoded form, and a reply containing the invalid-MD5 marker is
 * reported through Profiling. Any exception leaves code at -1, so a caller such as EventController
 * only has to compare code with HTTP_OK to decide whether to retry.
 */
package com.mivetro.utilities.net;

import android.os.Build;

import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.Hash;
import com.mivetro.utilities.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

/**
 * Class for send and receive requests to server.
 */
public class HTTPRequest  {
    /**
     * Marker searched for as a substring of the server's reply body.
     */
    private static String InvalidMD5Substring = "Invalid MD5.Server MD5:";

    /**
     * Send data from sdk to server.
     */
    public static ResponceEntity sendRequest(String data) {
        ResponceEntity result = new ResponceEntity();
        HttpURLConnection con = null;
        try {
            // The hash covers the URL-decoded text while Params carries the data as given, so for
            // data "a%20b" the MD5 is taken over "a b".
            String decodeData = URLDecoder.decode(data, "UTF-8");
            String params = "Params=" + data + "&md5=" + Hash.hashMD5(decodeData);
            // On API levels 16 to 19 this replaces the process-wide default factory for
            // HttpsURLConnection, so it also affects every later HTTPS connection in the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                HttpsURLConnection.setDefaultSSLSocketFactory(new TLSSocketFactory());
            }

            byte[] postData       = params.getBytes();

            URL obj = new URL(Configuration.getInstance().getServerURL());
            con = (HttpURLConnection)obj.openConnection();

            con.setRequestMethod("POST");
            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length", Integer.toString(postData.length));
            con.setDoOutput(true);
            con.setUseCaches(false);

            DataOutputStream wr = new DataOutputStream( con.getOutputStream());
            wr.write(postData);
            wr.flush();
            wr.close();

            // getResponseCode sends the request and blocks until the status line arrives.
            result.code = con.getResponseCode();

            if ( result.code == HttpURLConnection.HTTP_OK) {
                Log.log("[HTTPRequest][sendRequest] content: " + params);
            }

            // For a status of 400 or above getInputStream throws, so the catch below replaces that
            // status with -1.
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(con.getInputStream()));
            String inputLine;
            StringBuffer response = new StringBuffer();

            while ((inputLine = in.readLine()) != null) {
                response.append(inputLine);
            }
            in.close();

            String respoceData = response.toString();
            if (respoceData.contains(InvalidMD5Substring)) {
                Profiling.sendEvent("Error", "HTTPRequest", "sendRequest", "Invalid md5 from sdk and on the server." );
            }

            // A body that is not JSON leaves data null while code keeps the server status.
            try {
                result.data = new JSONObject(respoceData);
            }
            catch (Exception ex) {
                result.data = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            result.code = -1;
        }
        finally {
            // Runs on both success and failure, so the connection is released even when code is
            // -1.
            if (con != null)
                con.disconnect();
        }

        return result;
    }

}
