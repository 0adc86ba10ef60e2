/*
 * Shows a titled web page in a popup, taking the url and title from intent extras. The WebView
 * runs with JavaScript on and caching off. It exposes a bridge object to the page that lets the
 * page show toasts, open the dialer or a chat link, write the clipboard, open the share picker and
 * launch other screens of the app, including another popup.
 */
package com.fenranex.xyapp;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.fenranex.xyapp.tools.MyWebViewClient;

public class CommonPopupWebActivity extends BackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_common_popup_web);
        this.func_close_this(R.id.popup_web_close);
        Intent in = this.getIntent();
        String url = in.getStringExtra("url");
        String title = in.getStringExtra("title");
        this.setTheTitle(R.id.popup_web_title, title);
        this.setContent(url);
    }

    public void setContent(String url) {
        WebView wv = (WebView) this.findViewById(R.id.popup_web_content);
        // LOAD_NO_CACHE makes each visit fetch the page again rather than use a stored copy.
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        wv.getSettings().setJavaScriptEnabled(true);
        JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
        // Page script reaches the annotated methods below through the global name "xyapp", e.g.
        // xyapp.showToast("hi").
        wv.addJavascriptInterface(myJavaScriptInterface, "xyapp");
        MyWebViewClient mwv = new MyWebViewClient();
        mwv.setContext(this.getApplicationContext());
        wv.setWebViewClient(mwv);
        wv.loadUrl(url);
    }

    public class JavaScriptInterface {
        Context mContext;

        /**
         * Instantiate the interface and set the context
         */
        JavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void showToast(final String webMessage) {
            // Bridge calls arrive on a WebView worker thread, so the toast is posted to the main
            // looper.
            Handler handler = new Handler(Looper.getMainLooper());//获取主线程的handler
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, webMessage, Toast.LENGTH_LONG).show();
                }
            });
        }

        @JavascriptInterface
        public void showQQChat(String qq) {
            Log.i("XYAPPTAG", "about to show qq dialog " + qq);
            String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
            try {
                // When no installed app handles this scheme, startActivity throws and the catch
                // shows a toast instead.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (Exception e) {
                showToast("您的手机里好像没有安装QQ");

            }
        }

        @JavascriptInterface
        public void CallPhone(String phone) {
            // Null or blank numbers only get a toast; ACTION_DIAL opens the dialer prefilled, e.g.
            // " 1234 " becomes "tel:1234", without placing the call.
            if (phone != null && phone.trim().length() > 0) {
                try {
                    Intent intent = new Intent(Intent.ACTION_DIAL,
                            Uri.parse("tel:" + phone.trim()));
                    startActivity(intent);
                } catch (Exception e) {
                    Toast.makeText(CommonPopupWebActivity.this,
                            "您的手机拨号功能似乎有点问题", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(CommonPopupWebActivity.this,
                        "电话号码不能为空", Toast.LENGTH_LONG).show();
            }
        }

        @JavascriptInterface
        public void CopyToClipboard(String text) {
            ClipboardManager cm = (ClipboardManager) CommonPopupWebActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
            // Replaces the system clipboard's content with the given text.
            cm.setText(text);
        }

        @JavascriptInterface
        public void shareTextSys(String text) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, text);
            shareIntent.setType("text/plain");
            // createChooser shows an app picker titled "分享到" each time instead of using a default
            // target.
            startActivity(Intent.createChooser(shareIntent, "分享到"));

        }

        @JavascriptInterface
        public void OpenNewWindow(String title, String url) {
            Intent in = new Intent();
            in.setClass(mContext, WebContentActivity.class);
            in.putExtra("url", url);
            in.putExtra("title", title);
            // Every launch from the bridge sets FLAG_ACTIVITY_NEW_TASK on the intent before
            // starting it through mContext.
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
            // Opens another instance of this same activity, so popups can stack on top of each
            // other.
            in.setClass(mContext, CommonPopupWebActivity.class);
            in.putExtra("url", url);
            in.putExtra("title", title);
            in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(in);
        }

    }

}
