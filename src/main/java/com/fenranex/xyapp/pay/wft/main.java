/*
 * Starts a WeChat in-app payment through the pay plugin. req posts the order parameters to the
 * charge endpoint; on success it reads token_id and app_id from the response's "data" object and
 * hands them to do_submit, which builds a RequestMsg and calls PayPlugin.unifiedAppPay with the
 * stored activity. The context and activity fields are set only by the void method main(Context,
 * Activity), so that method has to run before req or do_submit. The public handler turns result
 * messages into UI: what 0 shows a success dialog that finishes the activity when confirmed, and
 * what -1 shows a failure toast.
 */
package com.fenranex.xyapp.pay.wft;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.VolleyLoadUtility;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.util.Map;

import org.json.JSONObject;

/**
 * Payment helper. main(Context, Activity) is an ordinary void method, not a constructor, so it
 * must be called after new main() before req() or the handler is used, or context and activity
 * stay null.
 */
public class main {

    public String TAG="wft_pay";
    private Context context;
    private Activity activity;
    /**
     * These keep the values from the last successful charge response, so they stay readable after
     * do_submit has run.
     */
    public String token_id;
    public String app_id;


    /**
     * 初始化，设置上下文
     * @param _c
     * @param _activity
     */
    public void main(Context _c,Activity _activity) {
        context=_c;
        activity=_activity;
    }


    /**
     * 请求后台，发起支付
     */
    public void req(Map<String,String> params)
    {
        String url = ServerApi.wftCharge;
        VolleyLoadUtility vlu = new VolleyLoadUtility(context);
        // The onOk branch goes straight on to do_submit with no further check of the response. The
        // onError branch shows the server's "msg" field in an error dialog.
        vlu.LoadPost(url, params,new NetLoadedCallback(){
            public void onOk(JSONObject response){
                JSONObject order_info = response.optJSONObject("data");
                token_id = order_info.optString("token_id");
                app_id = order_info.optString("app_id");
                do_submit(token_id,app_id);
            }
            public void onError(JSONObject response) {
                String msg = response.opt("msg").toString();
                new SweetAlertDialog(context, SweetAlertDialog.ERROR_TYPE)
                        .setConfirmText("知道了")
                        .setTitleText("支付失败")
                        .setContentText(msg)
                        .show();
            }
        });

    }

    public void do_submit(String token_id,String app_id){
        RequestMsg msg = new RequestMsg();

        msg.setTokenId(token_id);

        // The trade type is always the in-app WeChat constant from MainApplication; only the token
        // and the app id change from call to call.
        msg.setTradeType(MainApplication.WX_APP_TYPE);// 微信在app里
        msg.setAppId(app_id);
        PayPlugin.unifiedAppPay(activity, msg);
    }




    /**
     * The handler is created when main is instantiated, so it handles messages on the looper of
     * the thread that ran new main(). Both handled cases log msg.obj under TAG, and any other what
     * value is ignored.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    new SweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE)
                            .setConfirmText("好的")
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // The activity finishes only when the user confirms the
                                    // success dialog. It uses the activity stored by main(Context,
                                    // Activity).
                                    activity.finish();
                                }
                            })
                            .setTitleText("支付成功！")
                            .setContentText("支付成功，请注意查收")
                            .show();
                    Log.i(TAG,msg.obj+"");
                    break;
                case -1:
                    Toast.makeText(context, "支付失败", Toast.LENGTH_LONG).show();
                    Log.i(TAG,msg.obj+"");
                    break;
            }
        }
    };



}
