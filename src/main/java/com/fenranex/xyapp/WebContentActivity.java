/*
 * Displays one web page inside the app and lets that page call back into native code. getData
 * reads the url, title and share_txt extras, shows a share button only when share text is given,
 * and passes the url to setContent. setContent enables JavaScript, registers a JavaScriptInterface
 * under the name xyapp, copies the stored cookies for the page's host into the WebView cookie
 * store and only then loads the url. An upload request from the page opens an image picker, and
 * onActivityResult delivers the picker's result to whichever pending callback field is set.
 */
package com.fenranex.xyapp;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenranex.xyapp.tools.MyWebViewClient;
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.view.CustomDatePicker;

import java.net.HttpCookie;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/*
    代表网页视图的Activity。实现了日期选择器 和 时间选择器 的dialog显示，和处理网页回调事件，
    通过名为"xyapp"的 js bridge 来执行。传入的是标题，超链接地址，可分享的内容。
 */
public class WebContentActivity extends BackBaseActivity {
    public WebView wv;
    public CookieManager mCookieManager;

    /**
     * Pending upload callbacks: uploadMessage holds the single-Uri form from the openFileChooser
     * overloads, and uploadMessageAboveL holds the array form from onShowFileChooser. Each is set
     * back to null once it has received a value.
     */
    private ValueCallback<Uri> uploadMessage;
    private ValueCallback<Uri[]> uploadMessageAboveL;
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    private Calendar calendar;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_content);
        // Captured once at creation, so the date dialog opens on this day rather than on the day
        // it is shown.
        calendar = Calendar.getInstance();
        getData();
    }

    public void getData() {
        Intent in = getIntent();
        final String url = in.getStringExtra("url");
        final String title = in.getStringExtra("title");
        final String share_txt = in.getStringExtra("share_txt");

        // A null or empty share_txt leaves the share button in its layout state, and pages opened
        // through OpenNewWindow pass no share_txt.
        if (share_txt != null && !share_txt.equals("")) {
            LinearLayout bar_right_btn = (LinearLayout) findViewById(R.id.bar_right_btn);
            bar_right_btn.setVisibility(View.VISIBLE);
            bar_right_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.putExtra(Intent.EXTRA_TEXT, share_txt);
                    shareIntent.setType("text/plain");
                    startActivity(Intent.createChooser(shareIntent, "分享到"));
                }
            });
        }


        func_close_this(R.id.back_btn);
        setTheTitle(R.id.page_title, title);
        setContent(url);
    }

    public void synCookies(String url) {

        // createInstance has to precede CookieSyncManager.getInstance at the end of this method,
        // which throws IllegalStateException if no instance exists.
        CookieSyncManager.createInstance(this);
        mCookieManager = CookieManager.getInstance();
        mCookieManager.setAcceptCookie(true);
        // The full cookie string is built here only so that its length can be logged.
        String cfs = getCookieFullStr();
        Log.i("XYAPPTAGCOOKIE", "getCookieFullStr length = " + cfs.length());

        //逐个导入属于该页面主机的cookie（setCookie 一次只认一个cookie）
        PersistentCookieStore pcs = new PersistentCookieStore(getApplicationContext());
        Uri page = Uri.parse(url);
        // The lookup URI keeps only the scheme and host of the page, dropping port, path and
        // query. Each matching cookie is written with its own setCookie call against the full url.
        for (HttpCookie cookie : pcs.get(URI.create(page.getScheme() + "://" + page.getHost()))) {
            mCookieManager.setCookie(url, cookie.toString());
        }
        // This sync runs before setContent reaches wv.loadUrl.
        CookieSyncManager.getInstance().sync();
    }

    /**
     * 返回完适合于webview的cookie
     */
    public String getCookieFullStr() {
        PersistentCookieStore pcs = new PersistentCookieStore(getApplicationContext());
        List<HttpCookie> cl = pcs.getCookies();
        // Each cookie is followed by a semicolon, so cookies whose toString is a=1 and b=2 give
        // a=1;b=2; and an empty store gives an empty string.
        String cookie_str = "";
        for (int i = 0; i < cl.size(); i++) { //简单的拼接起来cookie字符串，就如同服务器返回Set-Cookie的value段
            cookie_str += cl.get(i).toString() + ";";
        }
        return cookie_str;
    }

    /**
     * 同步一下 cookie
     */
    public boolean syncCookie(String url, String cookie) {
        // Before Lollipop, CookieManager needs a CookieSyncManager instance to exist, and from
        // Lollipop on this step is skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(getApplicationContext());
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setCookie(url, cookie);
        String newCookie = cookieManager.getCookie(url);
        // True when the url has any cookie after the write, not necessarily the one just set.
        return !TextUtils.isEmpty(newCookie);
    }


    public void setContent(String url) {

        wv = (WebView)findViewById(R.id.web_content_div);
        WebSettings webSettings = wv.getSettings();
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setJavaScriptEnabled(true);
        JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
        // Registered before loadUrl, so the page's scripts can reach each @JavascriptInterface
        // method as a member of xyapp.
        wv.addJavascriptInterface(myJavaScriptInterface, "xyapp");

        // Cookies are copied before the client is set and before loading, so the first request can
        // already carry them.
        synCookies(url);
        wv.setWebViewClient(new MyWebViewClient());
        wv.setWebChromeClient(new WebChromeClient() {
            // The three openFileChooser overloads each store a single-Uri callback in
            // uploadMessage, while onShowFileChooser below stores the array form.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                openImageChooserActivity();
            }

            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                // Returning true tells WebView that this activity will answer filePathCallback.
                // onActivityResultAboveL does so, passing null when the pick is cancelled.
                return true;
            }
        });


        wv.loadUrl(url);

    }

    private void openImageChooserActivity() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return;
            // result is null when the user cancels or no intent comes back. The array callback
            // wins when both are set; otherwise the single-Uri callback gets this result and is
            // cleared, so it is never answered twice.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (uploadMessage != null) {
                uploadMessage.onReceiveValue(result);
                uploadMessage = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        // Any result other than RESULT_OK leaves results null, and that null still reaches the
        // callback so the page sees the pick end.
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // Multiple picks arrive in ClipData and fill one slot each. A non-null data string
                // then replaces that array with a one-element array, so three clip items plus a
                // data string give the page a single Uri.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }


    public class JavaScriptInterface {
        Context mContext;

        /** Instantiate the interface and set the context */
        JavaScriptInterface(Context c) {
            mContext = c;
        }


        @JavascriptInterface
        public void showToast(final String webMessage) {
            // js bridge 线程没有 Looper，投递到主线程显示
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                public void run()
                {
                    Toast.makeText(mContext, webMessage, Toast.LENGTH_LONG).show();
                }
            });

        }

        @JavascriptInterface
        public void showQQChat(String qq) {
            Log.i("XYAPPTAG", "about to show qq dialog " + qq);
            // The number is appended unchanged to the mqqwpa scheme. If no installed app handles
            // that scheme, startActivity throws ActivityNotFoundException and a toast is shown
            // instead.
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                showToast("您的手机里好像没有安装QQ");
            }
        }

        @JavascriptInterface
        public void CopyToClipboard(String str) {
            ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(str);
        }

        @JavascriptInterface
        public void shareTextSys(String str) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, str);
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, "分享到"));
        }

        @JavascriptInterface
        public void OpenNewWindow(String title, String url) {
            Intent in = new Intent();
            // Starts another instance of this screen, with the url and title chosen by the calling
            // page.
            in.setClass(mContext, WebContentActivity.class);
            in.putExtra("url", url);
            in.putExtra("title", title);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(in);
        }

        @JavascriptInterface
        public void GotoWallet() {
            Intent in = new Intent();
            in.setClass(mContext, WalletActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(in);
        }

        @JavascriptInterface
        public void GotoWalletCharge() {
            Intent in = new Intent();
            in.setClass(mContext, BuyJbActivity.class);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(in);
        }

        @JavascriptInterface
        public void OpenNewPopupWindow(String title, String url) {
            Intent in = new Intent();
            // Takes the same extras as OpenNewWindow, but the page opens in
            // CommonPopupWebActivity.
            in.setClass(mContext, CommonPopupWebActivity.class);
            in.putExtra("url", url);
            in.putExtra("title", title);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(in);
        }

        @JavascriptInterface
        public void showDatePickerDialog() {
            // js bridge 线程没有 Looper，对话框要在主线程里创建和显示
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DatePickerDialog dialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, final int year, final int monthOfYear, final int dayOfMonth) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // DatePicker months are zero-based, so adding 1 gives the
                                    // calendar month. The parts are joined without zero padding,
                                    // so month index 0 and day 5 in year Y become Y-1-5.
                                    int m = monthOfYear + 1;
                                    if (m > 12)
                                        m = 12;

                                    String time = year + "-" + m + "-" + dayOfMonth;
                                    // The page needs a global setDateCallback that takes one
                                    // string. Both pickers report through it, so the callback
                                    // alone does not tell the page which picker was used.
                                    wv.loadUrl("javascript:setDateCallback('" + time + "')");
                                }
                            });

                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                    dialog.show();
                }
            });
        }

        @JavascriptInterface
        public void showDateTimePicker() {
            // js bridge 线程没有 Looper，选择器要在主线程里创建和显示
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The current minute, in the same format as the picker's fixed lower bound,
                    // serves both as the upper bound and as the value first shown.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                    String now = sdf.format(new Date());
                    CustomDatePicker customDatePicker = new CustomDatePicker(WebContentActivity.this, new CustomDatePicker.ResultHandler() {
                        @Override
                        public void handle(final String time) {
                            // 回调接口，获得选中的时间
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                        // The picker's time string is passed on unchanged, unlike
                                        // showDatePickerDialog, which builds its own.
                                        wv.loadUrl("javascript:setDateCallback('" + time + "')");
                                    }
                            });
                            }
                    }, "2010-01-01 00:00", now);
                    customDatePicker.showSpecificTime(true);
                    customDatePicker.setIsLoop(true);
                    customDatePicker.show(now);
                }
            });
        }
    }
}
