package com.mivetro.utilities.net;

import org.json.JSONObject;

/**
 * Result of HTTPRequest.sendRequest: the HTTP code (-1 when the request failed) and the body as
 * JSON (null when it is not JSON).
 */
public class ResponceEntity {
    public int code;
    public JSONObject data;
}
