package com.mivetro.profiling.net;

/**
 * Outcome of HTTPRequest.sendPost: the response text (null unless the status is 200) and the
 * status code, or -1 / -2 as HTTPRequest describes.
 */
public interface ResponseListener {
    void response(String response, int code);
}
