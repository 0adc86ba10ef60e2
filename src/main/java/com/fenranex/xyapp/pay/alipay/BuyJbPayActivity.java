/*
 * Lets the user pay for a number of coins given by the "buy_amount" intent extra, through one of
 * several channels. onCreate fills the product labels and registers a local "GamePayOK" receiver.
 * It then starts three independent calls: a server request that decides which pay rows are visible
 * and which Alipay route to use, a server request for the amount due, and the JFPaySdk
 * initialisation. The Alipay row either passes a server-signed order string to the Alipay SDK on a
 * worker thread, whose result comes back through mHandler on the main thread, or fetches a
 * JFPaySdk sign and opens that SDK. The WeChat row opens a server-supplied H5 page in
 * RawPopupWebActivity.
 */
package com.fenranex.xyapp.pay.alipay;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zalrivel.pay.sdk.api.JFPaySdk;
import com.zalrivel.pay.sdk.app.common.contants.PayVariety;
import com.zalrivel.pay.sdk.app.listener.PaymentCallback;
import com.fenranex.xyapp.XyappApplication;
import com.fenranex.xyapp.BackBaseActivity;
import com.fenranex.xyapp.R;
import com.fenranex.xyapp.RawPopupWebActivity;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.CustomRequest;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.tools.PreferenceUtility;
import com.fenranex.xyapp.tools.VolleyLoadUtility;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyJbPayActivity extends BackBaseActivity {
    private int current_jubao_channel=1;
    /**
     * Amount due as reported by getShouldPay's response; it stays null until that response
     * arrives.
     */
    public String should_pay;
    public String buy_amount;
    /**
     * Signed Alipay order string from the server's "data" field; it is written on the main thread
     * before the pay thread that reads it starts.
     */
    public String payinfo;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it raises dialogs only between
     * those two points.
     */
    public PayCallbackReceiver myPayCallbackReceiver;
    public String set_product_subject,set_product_info,set_product_price;
    private TextView tv_product_price;
    private View tv_alipay,tv_jbpay,tv_jubao_wx_pay,tv_jubao_union_pay;
    /**
     * Taken from the "msg" field of a successful Alipay order response.
     */
    private String current_order_id;
    /**
     * Message.what tag that marks a posted Alipay result for mHandler.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Route taken when the Alipay row is clicked: "native" calls the Alipay SDK and "youyang" goes
     * through JFPaySdk. It starts as "native" and is replaced by the settings response, where a
     * missing field becomes an empty string. Any value other than these two routes shows an
     * initialisation error toast.
     */
    private String alipay_type="native";

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // msg.obj is the raw string that PayTask.pay returned on the pay thread.
                    PayResult payResult = new PayResult((String) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                    Log.i("XYAPPTAG",resultInfo);
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        new SweetAlertDialog(BuyJbPayActivity.this,SweetAlertDialog.SUCCESS_TYPE)
                                .setConfirmText("好的")
                                .setTitleText("支付成功！")
                                .setContentText("支付成功，请注意查收")
                                .show();
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(BuyJbPayActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(BuyJbPayActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Channel passed to jfPayment in openPay; this class never reassigns it.
     */
    private PayVariety variety = PayVariety.WeiXin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_main);
        func_close_this(R.id.back_btn);
        setTheTitle(R.id.page_title,"确认支付");

        // Registered through LocalBroadcastManager, so only "GamePayOK" broadcasts sent inside
        // this app's process reach the receiver; the matching unregister is in onDestroy.
        myPayCallbackReceiver=new PayCallbackReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("GamePayOK");
        LocalBroadcastManager.getInstance(this).registerReceiver(myPayCallbackReceiver,intentFilter1);


        Intent data_intent = this.getIntent();
        // getStringExtra returns null when the extra is absent, and the labels below would then
        // read "null个金币" and "null元".
        buy_amount = data_intent.getStringExtra("buy_amount");

        set_product_info =buy_amount+"个金币";
        set_product_subject = "金币";

        TextView tv_product_subject = (TextView) findViewById(R.id.product_subject);
        tv_product_subject.setText(set_product_subject);
        TextView tv_product_info = (TextView) findViewById(R.id.product_info);
        tv_product_info.setText(set_product_info);
        tv_product_price = (TextView) findViewById(R.id.product_price);
        // Placeholder price; getShouldPay replaces it with the server's pay_txt once its response
        // arrives.
        tv_product_price.setText(buy_amount+"元");


        // Hides rows this screen does not use; it must run after setContentView because it looks
        // the views up by id.
        hideUis();

        tv_jbpay = findViewById(R.id.jbpay);
        // hideUis already hid this row; this only keeps a reference to it in the field.
        tv_jbpay.setVisibility(View.GONE);

        tv_jubao_wx_pay = findViewById(R.id.jubao_wx_pay);
        tv_jubao_wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                wftpay_wx_h5();
            }
        });

        tv_alipay = findViewById(R.id.alipay);
        tv_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // alipay_type is read at click time, so a click before the settings response
                // arrives takes the "native" route.
                if(alipay_type.equals("native")){
                    payWithAlipay(v);
                }else if(alipay_type.equals("youyang")){
                    youyang_pay("youyang_alipay");
                }else{
                    Toast.makeText(BuyJbPayActivity.this,"支付方式初始化错误",Toast.LENGTH_SHORT).show();
                }
            }
        });

        tv_jubao_union_pay = findViewById(R.id.jubao_union_pay);
        tv_jubao_union_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The three calls below are asynchronous and their responses arrive in no fixed order; the
        // screen is interactive before any of them land.
        InitPaywaySettings();

        getShouldPay();

        initYouyangPay();

    }

    /**
     * Posts the gild id and shows the Alipay and WeChat rows only when the response says "yes" for
     * each. Any other value leaves that row's visibility as the layout set it. Finally stores the
     * Alipay route in alipay_type.
     */
    public void InitPaywaySettings(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("gild_id",getGildId());
        VolleyLoadUtility vlu;
        vlu = new VolleyLoadUtility(this.getApplicationContext());
        vlu.LoadPost(ServerApi.getJbpaySettings, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                // The response must carry a "data" object; optString below returns "" rather than
                // null for missing keys, so the equals checks need no null guard.
                JSONObject data = response.optJSONObject("data");
                String show_alipay = data.optString("show_alipay");
                String show_wxpay = data.optString("show_wxpay");
                String show_jbpay = data.optString("show_jbpay");
                if(show_alipay.equals("yes")){
                    LinearLayout alipay_item = (LinearLayout)findViewById(R.id.alipay);
                    alipay_item.setVisibility(View.VISIBLE);
                }
                if(show_wxpay.equals("yes")){
                    LinearLayout wxpay_item = (LinearLayout)findViewById(R.id.jubao_wx_pay);
                    wxpay_item.setVisibility(View.VISIBLE);
                }
                String alipay_txt = data.optString("alipay_txt");
                // An empty or missing alipay_txt keeps the label's layout text.
                if(!alipay_txt.equals("")){
                    TextView tv_alipay_extra = (TextView)findViewById(R.id.alipay_extra_info);
                    tv_alipay_extra.setText(alipay_txt);
                }
                String wxpay_txt = data.optString("wxpay_txt");
                String jbpay_txt = data.optString("jbpay_txt");
                alipay_type = data.optString("alipay_type");
            }
        });
    }

    /**
     * Initialises JFPaySdk with this activity; only a failure is reported, as a toast carrying the
     * SDK's message.
     */
    public void initYouyangPay(){
        //初始化
        JFPaySdk.getInstance().jfPayInit(this, new com.zalrivel.pay.sdk.app.listener.Callback() {
            @Override
            public void onSuccess(Bundle bundle) {
                //初始化成功后的回调
            }
            @Override
            public void onFail(int errorCode, String errorMessage) {
                //初始化失败后的回调
                Toast.makeText(BuyJbPayActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancel() {
                //取消操作的回调
            }
        });
    }

    /**
     * Asks the server to create a JFPaySdk order for buy_amount and the given payway. The sign
     * string in the response's "data" goes to youyang_pay_submit, while a server error shows its
     * "msg" in an error dialog.
     */
    public void youyang_pay(String payway){
        Map<String, String> params = new HashMap<String, String>();

        params.put("amount",buy_amount);
        params.put("payway",payway);

        VolleyLoadUtility vlu;
        vlu = new VolleyLoadUtility(this.getApplicationContext());

        vlu.LoadPost(ServerApi.BuyJBWithYouyang, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                // optString gives "" when data is missing, and youyang_pay_submit rejects that.
                String sign = response.optString("data");
                youyang_pay_submit(sign);
            }

            @Override
            public void onError(JSONObject response){
                String msg = response.opt("msg").toString();

                new SweetAlertDialog(BuyJbPayActivity.this,SweetAlertDialog.ERROR_TYPE)
                        .setConfirmText("知道了")
                        .setTitleText("支付失败")
                        .setContentText(msg)
                        .show();
            }
        });
    }

    /**
     * Guards the SDK call: a null or empty sign shows a sign-error toast instead of opening
     * payment.
     */
    public void youyang_pay_submit(String sign_str){
        if (TextUtils.isEmpty(sign_str)) {
            Toast.makeText(this, "签名错误", Toast.LENGTH_SHORT).show();

        } else {
            openPay(sign_str);
        }
    }

    /**
     * Starts a JFPaySdk payment with the server sign and the fixed variety. Cancel and failure
     * show toasts, and success shows the same dialog as the native Alipay path.
     */
    private void openPay(String orderSign) {
        JFPaySdk.getInstance().jfPayment(this, orderSign, variety, new PaymentCallback() {
            @Override
            public void onCancel() {
                //支付取消回调
                Log.d("JFPAY","取消支付");
                Toast.makeText(BuyJbPayActivity.this,"取消支付",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPaySuccess(String payCode) {
                Log.d("JFPAY","支付成功");
                new SweetAlertDialog(BuyJbPayActivity.this,SweetAlertDialog.SUCCESS_TYPE)
                        .setConfirmText("好的")
                        .setTitleText("支付成功！")
                        .setContentText("支付成功，请注意查收")
                        .show();
            }

            @Override
            public void onPayFail(com.zalrivel.pay.sdk.app.entity.PayResult result) {
                //支付失败回调
                Toast.makeText(BuyJbPayActivity.this,"支付失败",Toast.LENGTH_SHORT).show();
                Log.e("JFPAY","ErrodCode:" + result.errorCode + "   ,ErrorMessage:" + result.errorMessage );
            }
        });
    }
    /**
     * Hides the djq_pay, reduce_price_block, final_price_block and jbpay rows by id; each must
     * exist in pay_main, or findViewById returns null.
     */
    public void hideUis(){
        LinearLayout tv_djq_pay = (LinearLayout)findViewById(R.id.djq_pay);
        tv_djq_pay.setVisibility(View.GONE);

        LinearLayout tv_reduce_price_block = (LinearLayout)findViewById(R.id.reduce_price_block);
        tv_reduce_price_block.setVisibility(View.GONE);

        LinearLayout tv_final_price_block = (LinearLayout)findViewById(R.id.final_price_block);
        tv_final_price_block.setVisibility(View.GONE);

        LinearLayout tv_jbpay = (LinearLayout)findViewById(R.id.jbpay);
        tv_jbpay.setVisibility(View.GONE);
    }
    /**
     * Fetches the amount due for buy_amount, using the gild id from preferences; pay_txt replaces
     * the price label and pay is kept in should_pay.
     */
    public void getShouldPay(){
        PreferenceUtility pu = new PreferenceUtility(this.getApplicationContext());
        String gild_id = pu.getGildId();

        Map<String, String> params = new HashMap<String, String>();

        params.put("amount",buy_amount);
        params.put("gild_id",gild_id);

        VolleyLoadUtility vlu;
        vlu = new VolleyLoadUtility(this.getApplicationContext());

        vlu.LoadPost(ServerApi.getBuyJbShouldPay, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                JSONObject order_info = response.optJSONObject("data");
                String pay = order_info.optString("pay");
                String pay_txt = order_info.optString("pay_txt");
                tv_product_price.setText(pay_txt);
                should_pay = pay;
            }
        });
    }

    /**
     * Native Alipay path: posts the amount and payway to the server, then runs the returned order
     * string through PayTask on a new thread.
     */
    public void payWithAlipay(View v){
        Log.i("TAG","get charge sign prev");

        Map<String, String> params = new HashMap<String, String>();
        params.put("amount",buy_amount);
        params.put("payway","alipay");

        // Sets the process-wide default CookieHandler to one backed by PersistentCookieStore that
        // accepts all cookies; every later HttpURLConnection in the app uses it, not just this
        // request.
        CookieManager manager = new CookieManager(new PersistentCookieStore(this), CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);

        // The application's shared Volley queue; Volley delivers the listener calls below on the
        // main thread.
        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();

        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, ServerApi.BuyJbWithAlipay,
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("XYAPPTAG","get charge sign");

                        Log.i("XYAPPTAG",response.toString());
                        try {
                            // JSONObject.get throws JSONException when a key is missing; the empty
                            // catch below then ends the handler with no feedback to the user.
                            String status = response.get("status").toString();
                            if(status.equals("ok")){
                                // On "ok", "data" holds the Alipay order string and "msg" holds
                                // the order id.
                                payinfo = response.get("data").toString();
                                current_order_id = response.get("msg").toString();
                                Log.i("XYAPPTAG",payinfo);
                                Log.i("XYAPPTAG",current_order_id);

                                // PayTask.pay blocks until the Alipay flow ends, so it runs on a
                                // separate thread and posts its raw result to mHandler for the
                                // main thread.
                                Runnable payRunnable = new Runnable() {

                                    @Override
                                    public void run() {
                                        PayTask alipay = new PayTask(BuyJbPayActivity.this);
                                        //调用支付接口，获取支付结果
                                        String result = alipay.pay(payinfo, true);
                                        Message msg = new Message();
                                        msg.what = SDK_PAY_FLAG;
                                        msg.obj = result;
                                        mHandler.sendMessage(msg);
                                    }
                                };
                                //支付任务
                                Thread payThread = new Thread(payRunnable);
                                payThread.start();
                            }else{
                                // A non-"ok" status carries a readable reason in "msg", which is
                                // shown as a toast.
                                String msg = response.get("msg").toString();
                                Toast.makeText(BuyJbPayActivity.this,msg,Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and parse errors are only logged; the user sees nothing.
                        Log.e("TAG", error.getMessage(), error);
                    }
                });
        mrq.add(jsonObjectRequest);
    }
    /**
     * Requests a WeChat H5 charge for buy_amount. The pay_info URL from the response is opened in
     * a web page, and a server error shows its "msg" in an error dialog.
     */
    public void wftpay_wx_h5(){
        Map<String, String> params = new HashMap<String, String>();
        params.put("amount",buy_amount);
        params.put("payway","wftpay_wx_h5");
        String url = ServerApi.wftChargeJb;

        VolleyLoadUtility vlu;
        vlu = new VolleyLoadUtility(this);
        vlu.LoadPost(url, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                JSONObject order_info = response.optJSONObject("data");
                String payinfo = order_info.optString("pay_info");
                String app_id = order_info.optString("app_id");

                wft_h5_do_submit(payinfo,app_id);
            }
            @Override
            public void onError(JSONObject response){
                String msg = response.opt("msg").toString();
                new SweetAlertDialog(BuyJbPayActivity.this,SweetAlertDialog.ERROR_TYPE)
                        .setConfirmText("知道了")
                        .setTitleText("支付失败")
                        .setContentText(msg)
                        .show();
            }
        });
    }


    /**
     * Opens payinfo as the URL in RawPopupWebActivity, with a fixed title and a waiting text.
     */
    public void wft_h5_do_submit(String payinfo,String app_id){
        // 在网页窗口中打开H5支付地址
        Intent in = new Intent();
        in.setClass(this,RawPopupWebActivity.class);
        in.putExtra("title","微信支付");
        in.putExtra("url",payinfo);

        in.putExtra("text","支付中...\n\n请勿进行其他操作");
        startActivity(in);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver stops referring to this activity
        // once it is destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myPayCallbackReceiver);
    }

    /**
     * Shows a success dialog for "GamePayOK", and confirming it finishes the activity. The "title"
     * and "content" extras override the default texts; for example, a broadcast with no extras
     * shows "支付成功" and "请注意查收".
     */
    class PayCallbackReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            if (action != null) {
                Bundle bundle = intent.getExtras();
                // An intent without extras gets an empty Bundle so the defaults below still apply.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                String title = bundle.getString("title","支付成功");
                String content = bundle.getString("content","请注意查收");
                switch (action) {
                    case "GamePayOK":
                        new SweetAlertDialog(BuyJbPayActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setConfirmText("好的")
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sDialog) {
                                        finish();
                                    }
                                })
                                .setTitleText(title)
                                .setContentText(content)
                                .show();
                        break;
                    default:

                }
            }
        }
    }

}
