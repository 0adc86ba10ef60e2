/*
 * Posts form parameters to a URL through the application's shared Volley queue and routes the JSON
 * answer to a NetLoadedCallback. Each call first installs a process-wide cookie manager backed by
 * PersistentCookieStore. A response whose status is "ok" goes to onOk. Any other status starts the
 * login screen when code is 101, and only a "fail" status then reaches onError. Network and HTTP
 * errors reach onError as a built fail object.
 */
package com.fenranex.xyapp.tools;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenranex.xyapp.XyappApplication;
import com.fenranex.xyapp.LoginActivity;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyLoadUtility {
    private Context context;
    public VolleyLoadUtility(Context ctx)
    {
        this.context = ctx;
    }

    public void LoadPost(String url, final Map<String, String> params
    , final NetLoadedCallback netLoadedCallback)
    {
        CookieManager manager = new CookieManager(new  PersistentCookieStore(this.context), CookiePolicy.ACCEPT_ALL);
        // setDefault replaces the JVM-wide handler on every call, so the most recently installed
        // manager serves every connection that consults the default cookie handler.
        CookieHandler.setDefault(manager);
        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, url, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                String data = response.toString();
                Log.i("XYAPPTAGVLU",data);
                try {
                    // A missing status key throws JSONException, which is printed, and no callback
                    // runs.
                    String status = response.get("status").toString();
                    if (status.equals("ok")) {
                     netLoadedCallback.onOk(response);
                    }
                    else {
                        // A non-ok answer must also carry msg, or the JSONException skips both the
                        // login check and the callback.
                        String msg = response.get("msg").toString();
                        Object code_obj = response.opt("code");
                        // 101: 需要重新登录
                        if(code_obj!= null&& code_obj.toString().equals("101"))
                        {
                            Intent in = new Intent();
                            in.setClass(VolleyLoadUtility.this.context, LoginActivity.class);
                            // NEW_TASK is needed because the stored context may not be an
                            // Activity.
                            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            VolleyLoadUtility.this.context.startActivity(in);
                        }
                        // A status other than "ok" or "fail" reaches neither callback.
                        if (status.equals("fail"))
                        {
                            netLoadedCallback.onError(response);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors reach the caller as a "fail" answer.
                Log.e("XYAPPTAG", error.getMessage(), error);
                try {
                    // The built object holds only status and msg, so onError handlers can't rely
                    // on a code field.
                    netLoadedCallback.onError(new JSONObject().put("status", "fail").put("msg", "网络错误"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mrq.add(jsonObjectRequest);
    }
}
