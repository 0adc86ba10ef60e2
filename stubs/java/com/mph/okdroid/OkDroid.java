// Stand-in for the library com.mph.okdroid (OkDroid), written for this project from its callers.
// It hands every request on to OkHttp.
package com.mph.okdroid;

import com.mph.okdroid.builder.PostBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * Entry point of the HTTP helper. One instance is kept by the application and shares a single
 * OkHttpClient between all requests.
 */
public class OkDroid {

    private final OkHttpClient mClient;
    private boolean mDebug = false;

    public OkDroid() {
        mClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .build();
    }

    /**
     * When true, every request and its answer are written to the log.
     */
    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    public boolean isDebug() {
        return mDebug;
    }

    public OkHttpClient getOkHttpClient() {
        return mClient;
    }

    /**
     * Starts a form-encoded POST request.
     */
    public PostBuilder post() {
        return new PostBuilder(this);
    }
}
