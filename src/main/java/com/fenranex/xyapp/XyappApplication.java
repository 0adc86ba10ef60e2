/*
 * Runs once at process start to set up shared services: the static CONTEXT, FileDownloader with
 * its own connection settings, an OkDroid client with debug on, and one Volley queue. Other code
 * reaches these through getInstance and the getters, and all of them are null until onCreate has
 * run.
 */
package com.fenranex.xyapp;

import android.app.Application;
import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.connection.FileDownloadUrlConnection;
import com.liulishuo.filedownloader.services.DownloadMgrInitialParams;
import com.mph.okdroid.OkDroid;

import java.net.Proxy;

public class XyappApplication extends Application {
    private static final String TAG = "XyappApplication";
    public static Context CONTEXT;
    private static XyappApplication instance;
    private OkDroid okDroid;
    // One Volley queue for the whole app: its dispatcher threads live as long as the process.
    private RequestQueue requestQueue;
    @Override
    public void onCreate() {
        super.onCreate();
        CONTEXT = this;
        // Timeouts are in milliseconds, so 15_000 means 15 seconds for both connecting and
        // reading, and NO_PROXY makes downloads ignore any configured proxy.
        FileDownloader.init(getApplicationContext(),
                new DownloadMgrInitialParams.InitCustomMaker()
                        .connectionCreator(new FileDownloadUrlConnection.Creator(new FileDownloadUrlConnection.Configuration()
                                .connectTimeout(15_000) // set connection timeout.
                                .readTimeout(15_000) // set read timeout.
                                .proxy(Proxy.NO_PROXY) // set proxy
                        ))
        );


        instance = this;
        okDroid = new OkDroid();
        okDroid.setDebug(true);
        requestQueue = Volley.newRequestQueue(this);

    }
    public static synchronized XyappApplication getInstance() {
        return instance;
    }

    public OkDroid getOkDroid() {
        return okDroid;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }
}
