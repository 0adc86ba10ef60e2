/*
 * Base activity that bundles shared helpers: reading and writing default SharedPreferences keys
 * (username, is_login, gild_id and any string key), wiring a close button and a title, sending the
 * user to LoginActivity when no username is stored, and posting form requests through the
 * application's Volley queue. Every preference helper reloads msp from PreferenceManager before
 * use, so the field only holds the last instance fetched. volleyLoadPost hands a reply to the
 * caller's NetLoadedCallback only when its status is ok.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenranex.xyapp.tools.ApkUtility;
import com.fenranex.xyapp.tools.CustomRequest;
import com.fenranex.xyapp.tools.GildPackUtility;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PersistentCookieStore;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BackBaseActivity extends FragmentActivity {
    public SharedPreferences msp ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Starts a parameter map with gild_id already set, for callers to extend with their own keys.
     */
    public HashMap<String, String> getRequestParams() {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("gild_id", getGildId());
        return params;
    }

    /**
     * findViewById returns null when target_id is not in the current layout, so call this after
     * setContentView.
     */
    public void func_close_this(int target_id) {
        View btn = this.findViewById(target_id);
        btn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                finish();
            }
        });
    }
    public void setTheTitle(int target_id, String title) {
        TextView t = (TextView) findViewById(target_id);
        t.setText(title);
    }
    /**
     * Logged in means the stored username is non-empty; a missing key reads as "" and gives false.
     * The is_login flag is not consulted here.
     */
    public boolean UserIsLoggedin() {
        msp = PreferenceManager.getDefaultSharedPreferences(this);
        return !msp.getString("username", "").equals("");
    }
    public String getPlayerName() {
        msp = PreferenceManager.getDefaultSharedPreferences(this);
        return msp.getString("username", "");
    }

    /**
     * Reads the separate is_login flag, which defaults to false when never written.
     */
    public Boolean getPlayerLoginStatus() {
        msp = PreferenceManager.getDefaultSharedPreferences(this);
        return msp.getBoolean("is_login", false);
    }

    public void setPreferencePair(String name, String value) {
        msp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor msp_editor = msp.edit();
        msp_editor.putString(name, value);
        // commit writes synchronously, so a read right after sees the new value.
        msp_editor.commit();
    }
    public String getPreferencePair(String name) {
        msp = PreferenceManager.getDefaultSharedPreferences(this);
        return msp.getString(name, "");
    }
    public void setPlayerLoginStatus(Boolean v) {
        msp = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor msp_editor = msp.edit();
        msp_editor.putBoolean("is_login", v);
        msp_editor.commit();
    }
    /**
     * Falls back to "3" when gild_id has never been stored.
     */
    public String getGildId() {
        msp = PreferenceManager.getDefaultSharedPreferences(this);
        return msp.getString("gild_id", "3");
    }
    public void RedirectToLogin() {
        // redirect to the login page
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }
    public void checkLogin() {
        if(!this.UserIsLoggedin()) {
            this.RedirectToLogin();
        }
    }
    /**
     * Copies the id from GildPackUtility into preferences, using "3" for an empty result so it
     * matches the getGildId default.
     */
    public void setGildId() {
        msp = PreferenceManager.getDefaultSharedPreferences(this);
        String gild_id = GildPackUtility.getGildId(this);
        if(gild_id.equals("")) {
            gild_id = "3";
        }
        SharedPreferences.Editor msp_editor = msp.edit();
        msp_editor.putString("gild_id", gild_id);
        msp_editor.commit();
    }
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Static, so it builds ApkUtility from XyappApplication.CONTEXT instead of this activity.
     */
    public static void installApk_base(String absolute_path) {
        ApkUtility au = new ApkUtility(XyappApplication.CONTEXT);
        au.installApk(absolute_path);
    }
    /**
     * Only the ok path reaches netLoadedCallback: onError is never called from here, a non-ok
     * status just reads msg, and a network error is only logged.
     */
    public void volleyLoadPost(String url, Map<String, String> params, final NetLoadedCallback netLoadedCallback) {
        Log.i("XYAPPTAG", "loading data from "+url);
        // Installs a process-wide CookieManager over PersistentCookieStore that accepts all
        // cookies, on every call and before the request is queued.
        CookieManager manager = new CookieManager(new PersistentCookieStore(this), CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);

        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST,
                url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String data = response.toString();
                        Log.i("XYAPPTAG", data);
                        try {
                            if(response.get("status").toString().equals("ok"))  {
                                netLoadedCallback.onOk(response);
                            }
                            else {
                                String msg = response.get("msg").toString();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("XYAPPTAG", error.getMessage(), error);
                    }
                }
        );
        mrq.add(jsonObjectRequest);
    }
}
