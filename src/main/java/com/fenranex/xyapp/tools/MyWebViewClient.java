package com.fenranex.xyapp.tools;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.KeyEvent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

/**
 * Passes weixin, alipays, mailto and tel links to other apps, loads every other link in the same
 * WebView, and shows inline HTML when a page fails to load.
 */
public class MyWebViewClient extends WebViewClient {

	private String errorHtml = "<div style='width:100%;float:left;text-align:center;padding-top:20px;'><span style='color:#aaa;'>网络错误</span></div>";
	private String loadingHtml = "<div style='width:100%;float:left;text-align:center;padding-top:20px;'><span style='color:#0;'>嘻游盒子正为您加载中...</span></div>";
	private Context mContext;

	public MyWebViewClient() {
	}

	public MyWebViewClient(Context arg_context)
	{
		this.mContext = arg_context;
	}

	/**
	 * mContext is used to start activities and show toasts; without one the WebView's own context
	 * is used.
	 */
	public void setContext(Context arg_context)
	{
		this.mContext = arg_context;
	}

	public void setHeight(int h) {
	}
	public boolean shouldOverrideKeyEvent (WebView view, KeyEvent event)
	{
		return super.shouldOverrideKeyEvent(view,event);
	}

	/**
	 * @description 出现错误时（断网）显示自定义错误信息
	 */
	@Override
	@TargetApi(Build.VERSION_CODES.M)
    public void onReceivedError(WebView view,WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view,request, error);
		// Only a failed page is replaced; a failed image or script leaves the loaded page alone.
		if (!request.isForMainFrame()) {
			return;
		}
		// The error page is passed as text with a UTF-8 charset so its Chinese text renders and
		// the '#' in its style is not read as the start of a URL fragment.
		view.getSettings().setDefaultTextEncodingName("UTF-8");
        view.loadDataWithBaseURL(null, errorHtml, "text/html", "UTF-8", null);
    }
    @Override
    public boolean shouldOverrideUrlLoading(WebView wv,String url)
	{
		boolean retval = false;
		if(this.mContext == null) this.mContext = wv.getContext();
		if(url != null)
		{
			String app = "";
			Boolean show_msg = false ;
			// Only these four prefixes leave the WebView. Any other non-null URL is loaded here
			// and reported as handled.
			if(url.startsWith("weixin://"))
			{
				app = "微信";
			}
			else if(url.startsWith("alipays://"))
			{
				app = "支付宝";
			}
			else if(url.startsWith("mailto:"))
			{
				app = "邮箱应用";
			}
			else if(url.startsWith("tel:"))
			{
				app = "拨号应用";
			}
			try {
				if(!app.equals(""))
				{
					if(show_msg)
					Toast.makeText(this.mContext,"即将打开外部scheme："+url,Toast.LENGTH_LONG).show();
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// NEW_TASK is needed because mContext may not be an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					this.mContext.startActivity(intent);
					retval = true;
				}
				else
				{
					if(show_msg)
					Toast.makeText(this.mContext,"即将打开外部url: "+url,Toast.LENGTH_LONG).show();
				}
			}
			catch (Exception e)
			{
				if(show_msg)
				Toast.makeText(this.mContext,"不是scheme："+url+" "+e.getMessage(),Toast.LENGTH_LONG).show();
				// startActivity throws when no app handles the scheme. Returning false lets the
				// WebView deal with the URL itself.
				Toast.makeText(this.mContext,"您的手机里似乎没有安装"+app,Toast.LENGTH_LONG).show();
				return false;
			}
			if(!retval) {
				if(show_msg)
				Toast.makeText(this.mContext,"即将打开url: "+url,Toast.LENGTH_LONG).show();
				wv.loadUrl(url);
				retval = true;
			}
		}
		// A null URL returns false.
		return retval;
	}

	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
	//5.0以上开放Https和http混合模式，https中使用http请求
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
			view.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		handler.cancel();// 证书无效时不继续加载
	}
}
