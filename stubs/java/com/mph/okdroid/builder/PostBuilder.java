// Stand-in for the library com.mph.okdroid (PostBuilder), written for this project from its
// callers. It hands the request on to OkHttp.
package com.mph.okdroid.builder;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mph.okdroid.OkDroid;
import com.mph.okdroid.response.JsonResHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Builds a POST request whose params are sent as an application/x-www-form-urlencoded body, and
 * delivers the JSON answer to a JsonResHandler on the main thread.
 */
public class PostBuilder {

    private static final String TAG = "OkDroid";

    private final OkDroid mOkDroid;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private String mUrl;
    private Object mTag;
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();

    public PostBuilder(OkDroid okDroid) {
        mOkDroid = okDroid;
    }

    public PostBuilder url(String url) {
        mUrl = url;
        return this;
    }

    /**
     * Adds the given form fields. A null map adds nothing; a null value is sent as "".
     */
    public PostBuilder params(Map<String, String> params) {
        if (params != null) {
            mParams.putAll(params);
        }
        return this;
    }

    public PostBuilder tag(Object tag) {
        mTag = tag;
        return this;
    }

    /**
     * Sends the request in the background. The handler is called once, on the main thread.
     */
    public void enqueue(final JsonResHandler handler) {
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, String> e : mParams.entrySet()) {
            if (e.getKey() == null) {
                continue;
            }
            form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
        }
        FormBody body = form.build();

        final Request request;
        try {
            Request.Builder rb = new Request.Builder().url(mUrl).post(body);
            if (mTag != null) {
                rb.tag(mTag);
            }
            request = rb.build();
        } catch (RuntimeException e) {
            // A null or malformed URL: report it like any other failed request.
            deliverFailure(handler, 0, "bad url: " + mUrl);
            return;
        }

        if (mOkDroid.isDebug()) {
            Log.d(TAG, "POST " + mUrl + " " + mParams);
        }

        mOkDroid.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mOkDroid.isDebug()) {
                    Log.d(TAG, "failed " + mUrl + ": " + e);
                }
                deliverFailure(handler, 0, String.valueOf(e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                int code = response.code();
                String text;
                try {
                    ResponseBody rbody = response.body();
                    text = rbody == null ? "" : rbody.string();
                } catch (IOException e) {
                    deliverFailure(handler, code, String.valueOf(e.getMessage()));
                    return;
                } finally {
                    response.close();
                }
                if (mOkDroid.isDebug()) {
                    Log.d(TAG, "answer " + code + " " + mUrl + ": " + text);
                }
                if (!response.isSuccessful()) {
                    deliverFailure(handler, code, text.length() > 0 ? text : response.message());
                    return;
                }
                final JSONObject json;
                try {
                    json = new JSONObject(text);
                } catch (JSONException e) {
                    deliverFailure(handler, code, "not a JSON object: " + e.getMessage());
                    return;
                }
                final int statusCode = code;
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onSuccess(statusCode, json);
                    }
                });
            }
        });
    }

    private void deliverFailure(final JsonResHandler handler, final int statusCode, final String errMsg) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onFailed(statusCode, errMsg);
            }
        });
    }
}
