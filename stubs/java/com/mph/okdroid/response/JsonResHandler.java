// Stand-in for the library com.mph.okdroid (JsonResHandler), written for this project from its
// callers.
package com.mph.okdroid.response;

import org.json.JSONObject;

/**
 * Receives the answer of a request whose body is a JSON object. Both methods are called on the
 * Android main thread.
 */
public abstract class JsonResHandler {

    /**
     * The server answered with a 2xx status and a body that parses as a JSON object.
     */
    public abstract void onSuccess(int statusCode, JSONObject response);

    /**
     * The request could not be sent, the status was not 2xx, or the body was not a JSON object.
     * statusCode is 0 when no HTTP answer was received.
     */
    public abstract void onFailed(int statusCode, String errMsg);
}
