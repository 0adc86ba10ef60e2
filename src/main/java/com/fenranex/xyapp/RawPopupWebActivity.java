/*
 * Popup screen that takes a hint text and a title from the starting Intent and loads the Intent's
 * "url" in a WebView with JavaScript on and caching off. A JavaScriptInterface object, reachable
 * from the page as xyapp, lets the page show toasts, open a chat app, copy or share text, and
 * report a payment result, after which the activity finishes. The result is either shown as a
 * dialog here or sent as a local "GamePayOK" broadcast carrying title and content for another
 * screen to receive.
 */
package com.fenranex.xyapp;

import android.content.ActivityNotFoundException;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenranex.xyapp.tools.MyWebViewClient;

public class RawPopupWebActivity extends BackBaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_popup_raw);
        func_close_this(R.id.popup_web_close);

        // The extras "url", "title" and "text" are read with no defaults, so a missing one comes
        // back as null.
        Intent in = getIntent();
        String url = in.getStringExtra("url");
        String title = in.getStringExtra("title");
        String text = in.getStringExtra("text");

        TextView th = (TextView)findViewById(R.id.hint_text);
        th.setText(text);

        setTheTitle(R.id.popup_web_title, title);
        setContent(url);
    }

    public void setContent(final String url) {
        WebView wv = (WebView)findViewById(R.id.popup_web_content);
        wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

        // JavaScript must be on for the page to call the xyapp bridge added below.
        wv.getSettings().setJavaScriptEnabled(true);

        JavaScriptInterface myJavaScriptInterface = new JavaScriptInterface(this);
        // Only methods marked @JavascriptInterface can be called from the page through the name
        // xyapp.
        wv.addJavascriptInterface(myJavaScriptInterface, "xyapp");
        MyWebViewClient mwv = new MyWebViewClient();
        mwv.setContext(getApplicationContext());
        wv.setWebViewClient(mwv);
        wv.loadUrl(url);
    }

    /**
     * A non-static inner class, so its methods call the enclosing activity's startActivity,
     * getSystemService and finish; mContext is that same activity.
     */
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
                public void run() {
                    Toast.makeText(mContext, webMessage, Toast.LENGTH_LONG).show();
                }
            });

        }

        @JavascriptInterface
        public void showQQChat(String qq) {
            Log.i("XYAPPTAG", "about to show qq dialog "+qq);
            // The argument is appended to the URI unchanged. If no installed app handles the
            // scheme, startActivity throws and the user gets a toast instead.
            String url="mqqwpa://im/chat?chat_type=wpa&uin="+qq;
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));///startActivity为Activity类的方法
            } catch (ActivityNotFoundException e) {
                showToast("您的手机里好像没有安装QQ");
            }

        }
        @JavascriptInterface
        public void CopyToClipboard(String str) {
            //得到剪贴板管理器
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            // Overwrites the current clipboard text with str.
            cm.setText(str);
        }
        @JavascriptInterface
        public void shareTextSys(String str) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, str);
            shareIntent.setType("text/plain");
            //设置分享列表的标题，并且每次都显示分享列表
            startActivity(Intent.createChooser(shareIntent, "分享到"));
        }

        @JavascriptInterface
        public void CloseWindowAndToast(String str) {
            Toast.makeText(mContext, str, Toast.LENGTH_LONG).show();
            // The activity is finished right after the dialog is shown, and the confirm button
            // also calls finish.
            final SweetAlertDialog sweetDiakog = new SweetAlertDialog(mContext, SweetAlertDialog.SUCCESS_TYPE);
            sweetDiakog.setConfirmText("好的").setTitleText("支付成功！").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    RawPopupWebActivity.this.finish();
                }
            }).setContentText("支付成功，请注意查收").show();

            RawPopupWebActivity.this.finish();

        }

        @JavascriptInterface
        public void ShowPayOk(String title, String content) {
            Toast.makeText(mContext, title, Toast.LENGTH_LONG).show();
            final SweetAlertDialog sweetDiakog = new SweetAlertDialog(mContext, SweetAlertDialog.SUCCESS_TYPE);
            // Here the activity stays open until the user confirms the dialog.
            sweetDiakog.setConfirmText("好的").setTitleText(title).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sDialog) {
                    RawPopupWebActivity.this.finish();
                }
            }).setContentText(content).show();
        }

        @JavascriptInterface
        public void ShowPayOkCallback(String title, String content) {
            Toast.makeText(mContext, title, Toast.LENGTH_LONG).show();

            // Screens registered with LocalBroadcastManager for the action "GamePayOK" receive
            // title and content as extras before this popup closes.
            Intent intent = new Intent();
            //设置Intent的Action属性
            intent.setAction("GamePayOK");
            intent.putExtra("title", title);
            intent.putExtra("content", content);
            // 只在本应用内广播，其他应用收不到也发不来
            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
            RawPopupWebActivity.this.finish();
        }
    }
}
