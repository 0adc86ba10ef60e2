/*
 * Runs the checkout screen for buying game currency. It takes the game, account, currency amount,
 * discount and money from the launching Intent and asks the server which pay methods to show. It
 * then re-fetches the priced order each time the coupon, points or pay-method choice changes.
 * Those choices live in shared string fields (use_coupon, use_jifen, current_off_method,
 * current_payway) that each pricing and order request sends, so the price shown and the order
 * submitted use the same selection. The pay button dispatches on current_payway to a wallet
 * request, an Alipay order run through PayTask on a worker thread, a JFPaySdk payment, or a
 * payment web page. Successes come back through mHandler, the SDK callback, the wallet response or
 * a local "GamePayOK" broadcast, and each shows a dialog whose confirm button finishes the
 * activity.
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
import android.support.annotation.IdRes;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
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
import com.fenranex.xyapp.BuyJbActivity;
import com.fenranex.xyapp.CommonPopupWebActivity;
import com.fenranex.xyapp.R;
import com.fenranex.xyapp.RawPopupWebActivity;
import com.fenranex.xyapp.ViewHolder.GamePayVH;
import com.fenranex.xyapp.bean.GamePayVO;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.CustomRequest;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.tools.VolleyLoadUtility;
import com.switfpass.pay.MainApplication;
import com.switfpass.pay.activity.PayPlugin;
import com.switfpass.pay.bean.RequestMsg;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;

import me.shihao.library.XRadioGroup;

import org.json.JSONException;
import org.json.JSONObject;

public class PayDemoActivity extends BackBaseActivity {
    /**
     * Message.what tag that the Alipay worker thread sets on its result; mHandler's only case
     * matches it to pick that result out.
     */
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Registered in onCreate and unregistered in onDestroy, so the same instance must stay in this
     * field for the unregister call to match.
     */
    public PayCallbackReceiver myPayCallbackReceiver;
    private TextView tv_jb_extra_info;
    private TextView tv_jifen_get_more;
    private TextView tv_jifen_rule;
    /**
     * Click-side memory of whether each discount button was on before the click. The click
     * listeners use it to let a second click turn a discount off and to keep coupon and points
     * from both being on.
     */
    private boolean use_coupon_checked = false;
    private boolean use_jifen_checked = false;
    /**
     * Sent as "yes"/"no" request parameters. Checking one discount sets the other to "no", so
     * after any check event at most one of the two is "yes".
     */
    private String use_coupon = "no";
    private String use_jifen = "no";
    /**
     * Stays empty until the user picks a method in rg_payway_select; while empty the pay button
     * only shows a toast. Set values are "alipay", "jubao_wx", "jubao_union" and "jb".
     */
    private String current_payway = "";
    private Button btn_do_pay;
    private View tv_jbpay;
    private TextView tv_jbpay_txt;
    private View tv_jubao_wx_pay;
    private View tv_alipay;
    private View tv_jubao_union_pay;
    /**
     * Passed to JFPaySdk.jfPayment in openPay; it is not reassigned in this class, so each payment
     * there requests the WeiXin variety.
     */
    private PayVariety variety = PayVariety.WeiXin;
    /**
     * Starts as an empty GamePayVO so setTopBlock and the zero-price check have an object before
     * the first pricing response; each successful getCouponPriceInfo replaces it.
     */
    private GamePayVO mGamePayVo = new GamePayVO();
    private GamePayVH mGamePayVH;
    private XRadioGroup rg_payway_select;
    public String input_money;
    public String input_account;
    public String input_ptb;
    public String input_discount;
    public String input_game_name;
    /**
     * Holds "none", "coupon" or "jifen" and names the discount most recently turned on. Unchecking
     * a discount does not reset it, so it can still say "coupon" while both use flags are "no".
     */
    public String current_off_method = "none";
    /**
     * Kept in a field because the Alipay worker Runnable reads it after the response callback has
     * returned.
     */
    public String payinfo;
    private String current_order_id;
    private String game_id;
    /**
     * Defaults to "native" and is overwritten by InitPaywaySettings. The pay button calls
     * payWithAlipay for "native", youyang_pay for "youyang", and shows an init-error toast for
     * anything else.
     */
    private String alipay_type = "native";
    private String wxpay_type = "youyang";
    private String wft_type = "wx_native";

    /**
     * A Handler built with no Looper argument binds to the thread that creates it, here the main
     * thread, so the worker thread's Alipay result is handled where dialogs and toasts can be
     * shown.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Splits the raw string returned by PayTask.pay into the result text (logged)
                    // and the status code that picks the branch below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultInfo = payResult.getResult();
                    Log.i("XYAPPTAG", resultInfo);
                    String resultStatus = payResult.getResultStatus();

                    // Only status "9000" counts as success. Any status other than "9000" and
                    // "8000" falls through to the failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        new SweetAlertDialog(PayDemoActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setConfirmText("好的").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                        @Override
                                        public void onClick(SweetAlertDialog sDialog) {
                                            finish();
                                        }
                                    }).setTitleText("支付成功！").setContentText("支付成功，请注意查收").show();
                        // Re-prices after success so the top block is refreshed while the dialog
                        // is showing; finish() runs only when the user confirms.
                        getCouponPriceInfo();
                    } else {
                        // “8000”代表支付结果确认中
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Toast.makeText(PayDemoActivity.this, "支付结果确认中",
                                    Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值视为支付失败
                            Toast.makeText(PayDemoActivity.this, "支付失败",
                                    Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
            }
        }

    };

    /**
     * Keys on what -1 for failure (toast) and 0 for success (dialog that finishes on confirm);
     * msg.obj is only logged in both cases.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1: {
                    Toast.makeText(PayDemoActivity.this, "支付失败", Toast.LENGTH_LONG).show();
                    Log.i("WFTPAY", "" + msg.obj);
                    break;
                }
                case 0: {
                    new SweetAlertDialog(PayDemoActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                            .setConfirmText("好的").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    finish();
                                }
                            }).setTitleText("支付成功！").setContentText("支付成功，请注意查收").show();
                    Log.i("WFTPAY", "" + msg.obj);
                    break;
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before any findViewById call below, or those lookups return null.
        setContentView(R.layout.pay_game);
        func_close_this(R.id.back_btn);
        setTheTitle(R.id.page_title, "确认支付");

        //定义接受器监听本应用内的支付完成消息
        myPayCallbackReceiver = new PayCallbackReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("GamePayOK");
        // LocalBroadcastManager delivers only broadcasts sent inside this app process, and the
        // filter admits only the "GamePayOK" action that PayCallbackReceiver handles.
        LocalBroadcastManager.getInstance(this).registerReceiver(myPayCallbackReceiver, intentFilter1);

        // Each extra is read as a String. A missing extra gives null, and that null then goes into
        // every parameter map built below.
        Intent in = getIntent();
        input_game_name = in.getStringExtra("game_name");
        input_ptb = in.getStringExtra("ptb");
        input_account = in.getStringExtra("account");
        input_discount = in.getStringExtra("discount");
        input_money = in.getStringExtra("money");
        game_id = in.getStringExtra("game_id");

        tv_jbpay_txt = (TextView) findViewById(R.id.jbpay_txt);

        View rootView = getWindow().getDecorView();
        // The view holder searches the decor view for the top-block views and the two discount
        // buttons, which the listeners below need.
        mGamePayVH = new GamePayVH(getApplicationContext(),rootView);

        // Asynchronous: pay items become visible and alipay_type, wxpay_type and wft_type change
        // only when the response arrives. A pay press before then uses the field defaults.
        InitPaywaySettings();

        // Renders the empty placeholder GamePayVO until the first pricing response replaces it.
        setTopBlock();

        tv_jbpay = findViewById(R.id.jbpay);
        tv_jbpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tv_jubao_wx_pay = findViewById(R.id.jubao_wx_pay);
        tv_jubao_wx_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tv_alipay = findViewById(R.id.alipay);
        tv_alipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tv_jubao_union_pay = findViewById(R.id.jubao_union_pay);
        tv_jubao_union_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tv_jb_extra_info = (TextView) findViewById(R.id.jb_extra_info);
        // Fetched once here with the initial "no" discount flags; later discount changes do not
        // call it again, so the wallet info text is not refreshed.
        setJbPay();

        tv_jifen_get_more = (TextView) findViewById(R.id.jifen_get_more);
        tv_jifen_get_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(PayDemoActivity.this,CommonPopupWebActivity.class);
                in.putExtra("title","如何获取更多积分");
                in.putExtra("url", ServerApi.how_to_get_more_jifen);
                startActivity(in);
            }
        });

        tv_jifen_rule = (TextView) findViewById(R.id.jifen_rule);
        tv_jifen_rule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(PayDemoActivity.this,CommonPopupWebActivity.class);
                in.putExtra("title","积分抵扣规则");
                in.putExtra("url",ServerApi.jifen_rule);
                startActivity(in);
            }
        });

        // Checking coupon forces use_jifen to "no" and records "coupon"; unchecking only clears
        // use_coupon. Every change, including an uncheck, sends a new pricing request.
        mGamePayVH.rb_pay_use_coupon.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    use_coupon = "yes";
                    use_jifen = "no";
                    current_off_method = "coupon";
                } else {
                    use_coupon = "no";
                }
                getCouponPriceInfo();
            }
        });

        // Makes the coupon button deselectable and exclusive with points. Example: with points on
        // (use_jifen_checked true), clicking coupon finds use_coupon_checked false, so the points
        // button is unchecked and its flag flipped to false, and the coupon flag becomes true. A
        // second click on coupon finds its flag true and unchecks it.
        mGamePayVH.rb_pay_use_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (use_coupon_checked) {
                    // setChecked(false) fires the checked-change listener above, which sets
                    // use_coupon to "no" and re-prices.
                    mGamePayVH.rb_pay_use_coupon.setChecked(false);
                }
                if (!use_coupon_checked) {
                    if (use_jifen_checked) {
                        // This uncheck fires the points checked-change listener, so one click here
                        // can send two pricing requests.
                        mGamePayVH.rb_pay_use_jifen.setChecked(false);
                        use_jifen_checked = !use_jifen_checked;
                    }
                }
                use_coupon_checked = (use_coupon_checked)? false : true;
            }
        });

        // Mirror of the coupon listener: checking points forces use_coupon to "no" and records
        // "jifen"; every change re-prices.
        mGamePayVH.rb_pay_use_jifen.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    use_jifen = "yes";
                    use_coupon = "no";
                    current_off_method = "jifen";
                } else {
                    use_jifen = "no";
                }
                getCouponPriceInfo();
            }
        });
        // Mirror of the coupon click logic, with the roles of the two buttons and flags swapped.
        mGamePayVH.rb_pay_use_jifen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (use_jifen_checked) {
                    mGamePayVH.rb_pay_use_jifen.setChecked(false);
                }
                if (!use_jifen_checked) {
                    if (use_coupon_checked) {
                        mGamePayVH.rb_pay_use_coupon.setChecked(false);
                        use_coupon_checked = !use_coupon_checked;
                    }
                }
                use_jifen_checked = (use_jifen_checked)? false : true;
            }
        });

        btn_do_pay = (Button) findViewById(R.id.do_pay);
        btn_do_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("XYAPPTAG","current payway is "+current_payway);
                // An empty current_payway means no method has been chosen in the radio group yet.
                if (current_payway.equals("")) {
                    Toast.makeText(PayDemoActivity.this,"请选择支付方式",Toast.LENGTH_SHORT).show();
                } else {
                    // A zero final price is accepted only for wallet payment. The check reads
                    // whichever GamePayVO the latest pricing response left in mGamePayVo.
                    if (mGamePayVo.final_price==0 && !current_payway.equals("jb")) {
                        Toast.makeText(PayDemoActivity.this,"支付金额为0时，请选择钱包支付",Toast.LENGTH_SHORT).show();
                    } else {
                        // The Alipay route depends on alipay_type from the server settings, not on
                        // the radio choice alone.
                        if (current_payway.equals("alipay")) {
                            if (alipay_type.equals("native")) {
                                payWithAlipay();
                            } else {
                                if (alipay_type.equals("youyang")) {
                                    youyang_pay("alipay");
                                } else {
                                    Toast.makeText(PayDemoActivity.this,"支付方式初始化错误",Toast.LENGTH_SHORT).show();
                                }
                            }
                        } else if (current_payway.equals("jubao_wx")) {
                            // The "jubao_wx" choice uses the H5 page flow (wftpay_wx_h5), not the
                            // app-payment flow of wftpay_wx.
                            wftpay_wx_h5();
                        } else if (current_payway.equals("jubao_union")) {

                        } else if (current_payway.equals("jb")) {
                            // The label stays in its in-progress state until payWithJb's response
                            // restores it on both success and error.
                            tv_jbpay_txt.setText("使用钱包支付中...");
                            payWithJb();
                        }
                    }
                }
            }
        });

        rg_payway_select = (XRadioGroup) findViewById(R.id.payway_select);
        // Maps the four radio ids to payway strings; an id outside those four leaves
        // current_payway unchanged. It re-prices on each change because payway is part of the
        // pricing request.
        rg_payway_select.setOnCheckedChangeListener(new XRadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(XRadioGroup xRadioGroup, @IdRes int i) {
                if (i==R.id.payway_alipay) {
                    current_payway = "alipay";
                } else if (i==R.id.payway_wx) {
                    current_payway = "jubao_wx";
                } else if (i==R.id.payway_union) {
                    current_payway = "jubao_union";
                } else if (i==R.id.payway_jb) {
                    current_payway = "jb";
                }
                getCouponPriceInfo();
                Log.i("XYAPPTAG","current payway is " + current_payway);
            }
        });

        // First pricing request, with payway "" and both discounts "no".
        getCouponPriceInfo();

        // Initialises JFPaySdk with this activity before openPay can use it; only a failure is
        // shown to the user, while success and cancel do nothing.
        JFPaySdk.getInstance().jfPayInit(this, new com.zalrivel.pay.sdk.app.listener.Callback() {
            @Override
            public void onSuccess(Bundle bundle) {

            }

            @Override
            public void onFail(int errorCode, String errorMessage) {
                Toast.makeText(PayDemoActivity.this,errorMessage,Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel() {

            }
        });


    }

    /**
     * type "wx" or "alipay" picks both the payway parameter and the endpoint; any other type
     * leaves both as empty strings. On success the response's "data" string is the order sign
     * handed to the SDK.
     */
    public void youyang_pay(String type) {
        String payway = "";
        String url = "";
        if (type.equals("wx")) {
            payway = "youyang_wx";
            url = ServerApi.youyangCharge;
        } else if (type.equals("alipay")) {
            payway = "youyang_alipay";
            url = ServerApi.youyangChargeAlipay;
        }

        final Map<String, String> params = new HashMap<>();
        params.put("game_id", game_id);
        params.put("ptb", input_ptb);
        params.put("recharge_account", input_account);
        params.put("payway", payway);
        params.put("use_coupon",use_coupon);
        params.put("use_jifen",use_jifen);
        params.put("current_off_method",current_off_method);

        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(url, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                // optString gives "" when "data" is absent, and youyang_pay_submit rejects that
                // before calling the SDK.
                String sign = response.optString("data");
                youyang_pay_submit(sign);
            }

            @Override
            public void onError(JSONObject response) {
                String msg = response.opt("msg").toString();
                SweetAlertDialog sDialog = new SweetAlertDialog(PayDemoActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setConfirmText("知道了")
                        .setTitleText("支付失败")
                        .setContentText(msg);
                sDialog.show();
            }
        });
    }

    public void youyang_pay_submit(String sign_str) {

        // TextUtils.isEmpty is true for both null and "", so neither reaches openPay.
        if(TextUtils.isEmpty(sign_str)){
            Toast.makeText(this, "签名错误",Toast.LENGTH_SHORT).show();
            return;
        }

        openPay(sign_str);
    }

    /**
     * Success re-prices and shows a dialog that finishes on confirm; cancel and failure only
     * toast, and failure also logs the SDK error code and message.
     */
    private void openPay(String orderSign) {
        JFPaySdk.getInstance().jfPayment(this, orderSign, variety, new PaymentCallback() {
            @Override
            public void onCancel() {
                Log.d("JFPAY", "取消支付");
                Toast.makeText(PayDemoActivity.this, "取消支付", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onPaySuccess(String payCode) {
                Log.d("JFPAY", "支付成功");
                getCouponPriceInfo();
                new SweetAlertDialog(PayDemoActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setConfirmText("好的")
                        .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                finish();
                            }
                        })
                        .setTitleText("支付成功！").setContentText("支付成功，请注意查收")
                        .show();
            }

            @Override
            public void onPayFail(com.zalrivel.pay.sdk.app.entity.PayResult result) {
                Toast.makeText(PayDemoActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                Log.e("JFPAY", "ErrodCode:" + result.errorCode + "   ,ErrorMessage:" + result.errorMessage);
            }
        });
    }



    /**
     * Renders whatever mGamePayVo holds; callers replace mGamePayVo first so the view shows the
     * newest order.
     */
    public void setTopBlock() {
        mGamePayVH.render(mGamePayVo);
    }

   /**
    * Posts the current selection under the key "gpg_id", while the pay requests send the same
    * game_id under "game_id". On success the order is rebuilt from "data" and rendered. On error
    * nothing changes, so the previous price stays on screen.
    */
   public void getCouponPriceInfo() {
        final Map<String, String> params = new HashMap<>();
        params.put("gpg_id", game_id);
        params.put("ptb", input_ptb);
        params.put("recharge_account", input_account);
        params.put("use_coupon", use_coupon);
        params.put("use_jifen", use_jifen);
        params.put("payway", current_payway);
        params.put("current_off_method", current_off_method);

        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(ServerApi.getGamePayInfoV5, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                JSONObject order_info = response.optJSONObject("data");
                // A fresh object per response keeps fields from an earlier response from carrying
                // over if the new JSON omits them.
                mGamePayVo = new GamePayVO();
                mGamePayVo.getFromJsonObj(order_info);
                setTopBlock();
            }

            @Override
            public void onError(JSONObject response) {

            }
        });

    }

    /**
     * Only onOk is handled; the "text" value from "data" replaces the wallet info line.
     */
    public void setJbPay() {
        final Map<String, String> params = new HashMap<>();
        params.put("gpg_id", game_id);
        params.put("ptb", input_ptb);
        params.put("recharge_account", input_account);
        params.put("use_coupon", use_coupon);
        params.put("use_jifen", use_jifen);
        params.put("current_off_method", current_off_method);

        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(ServerApi.getJbPayInfo, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                // optString returns "" rather than null for a missing key, so a missing "text"
                // blanks the wallet info line.
                String text = data.optString("text");
                if (text != null) {
                    tv_jb_extra_info.setText(text);
                }
            }
        });
    }

    /**
     * Asks the server which pay items to show and which provider each method uses. An item is only
     * ever made visible here, never hidden, so items without a "yes" keep their visibility from
     * the layout.
     */
    public void InitPaywaySettings() {
        final Map<String, String> params = new HashMap<>();
        params.put("gild_id", getGildId());
        params.put("gpg_id", game_id);
        params.put("ptb", input_ptb);
        params.put("recharge_account", input_account);

        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(ServerApi.getGamepaySettings, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                JSONObject data = response.optJSONObject("data");
                String show_alipay = data.optString("show_alipay");
                String show_wxpay = data.optString("show_wxpay");
                String show_jbpay = data.optString("show_jbpay");

                // optString gives "" for a missing flag, so equals is called on a non-null string
                // and a missing flag counts as not "yes".
                if (show_alipay.equals("yes")) {
                    LinearLayout alipay_item = (LinearLayout) findViewById(R.id.alipay);
                    alipay_item.setVisibility(View.VISIBLE);
                }
                if (show_wxpay.equals("yes")) {
                    LinearLayout wxpay_item = (LinearLayout) findViewById(R.id.jubao_wx_pay);
                    wxpay_item.setVisibility(View.VISIBLE);
                }
                if (show_jbpay.equals("yes")) {
                    LinearLayout jbpay_item = (LinearLayout) findViewById(R.id.jbpay);
                    jbpay_item.setVisibility(View.VISIBLE);
                }

                String alipay_txt = data.optString("alipay_txt");
                // An empty or missing text leaves the layout's own Alipay info text in place.
                if (!alipay_txt.equals("")) {
                    TextView tv_alipay_extra = (TextView) findViewById(R.id.alipay_extra_info);
                    tv_alipay_extra.setText(alipay_txt);
                }

                String wxpay_txt = data.optString("wxpay_txt");
                String jbpay_txt = data.optString("jbpay_txt");
                // These overwrite the defaults even when the keys are missing; a missing
                // alipay_type becomes "", which the pay button treats as neither "native" nor
                // "youyang".
                alipay_type = data.optString("alipay_type");
                wxpay_type = data.optString("wxpay_type");
                wft_type = data.optString("wft_type");

            }
        });
    }

    /**
     * Charges the order to the user's wallet. On success it shows the server's msg and re-prices;
     * on error an "out_of_coin" error_type gets a warning dialog whose confirm opens
     * BuyJbActivity, and any other error gets a plain error dialog.
     */
    public void payWithJb() {
        final Map<String, String> params = new HashMap<>();
        params.put("game_id", game_id);
        params.put("ptb", input_ptb);
        params.put("recharge_account", input_account);
        params.put("payway", "alipay");
        params.put("use_coupon",use_coupon);
        params.put("use_jifen",use_jifen);
        params.put("current_off_method",current_off_method);


        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(ServerApi.payWithJb, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                // Restores the button label set to the in-progress text by the pay button handler.
                tv_jbpay_txt.setText("钱包支付");
                String msg = response.optString("msg");
                SweetAlertDialog sDialog = new SweetAlertDialog(PayDemoActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setConfirmText("好的").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                finish();
                            }
                        })
                        .setTitleText("支付成功！").setContentText(msg);
                sDialog.show();
                getCouponPriceInfo();
            }

            @Override
            public void onError(JSONObject response) {
                // Restored before branching so the label resets on every error path.
                tv_jbpay_txt.setText("钱包支付");
                String msg = response.optString("msg");
                String error_type = response.optString("error_type");
                if (error_type.equals("out_of_coin")) {
                    SweetAlertDialog sDialog1 = new SweetAlertDialog(PayDemoActivity.this, SweetAlertDialog.WARNING_TYPE)
                            .setCancelText("知道了")
                            .setTitleText("支付失败")
                            .setContentText(msg)
                            .setConfirmText("钱包充值")
                            .showCancelButton(true)
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    startActivity(new Intent(PayDemoActivity.this,BuyJbActivity.class));
                                }
                            });
                    sDialog1.show();
                } else {
                    SweetAlertDialog sDialog = new SweetAlertDialog(PayDemoActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setConfirmText("知道了")
                            .setTitleText("支付失败")
                            .setContentText(msg);
                    sDialog.show();
                }

            }
        });

    }

    /**
     * Requests a signed Alipay order from the server and, on status "ok", passes the order string
     * to PayTask on a new thread. Any other status toasts the server's msg, and a JSONException
     * from a missing key toasts a failure.
     */
    public void payWithAlipay() {
        Log.i("TAG","get charge sign prev");
        final Map<String, String> params = new HashMap<>();
        params.put("game_id", game_id);
        params.put("ptb", input_ptb);
        params.put("recharge_account", input_account);
        params.put("payway", "alipay");
        params.put("use_coupon",use_coupon);
        params.put("use_jifen",use_jifen);
        params.put("current_off_method",current_off_method);

        // Sets the process-wide default CookieHandler, which HttpURLConnection-based requests
        // consult, so this request carries the cookies kept in PersistentCookieStore.
        final CookieManager manager = new CookieManager(new PersistentCookieStore(this), CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);

        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, ServerApi.buy_djq_with_alipay, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //加载成功后的回调
                        Log.i("XYAPPTAG", "get charge sign");
                        Log.i("XYAPPTAG", response.toString());
                        try {

                            if (response.get("status").toString().equals("ok")) {
                            // "data" carries the signed order string for the SDK and "msg" the
                            // order id; response.get throws JSONException if either is missing,
                            // which the catch turns into a failure toast.
                            payinfo = response.get("data").toString();
                            current_order_id = response.get("msg").toString();
                            Log.i("XYAPPTAG", payinfo);
                            Log.i("XYAPPTAG", current_order_id);
                            // 在子线程中调起支付宝支付，结果交给 mHandler 处理
                            Runnable payRunnable = new Runnable() {

                                @Override
                                public void run() {
                                    // PayTask.pay blocks until the payment flow returns, so it
                                    // runs on its own thread and reports back through mHandler
                                    // instead of touching views.
                                    PayTask alipay = new PayTask(PayDemoActivity.this);
                                    String result = alipay.pay(payinfo, true);
                                    Message msg = new Message();
                                    msg.what = SDK_PAY_FLAG;
                                    msg.obj = result;
                                    mHandler.sendMessage(msg);
                                }
                            };
                            // A new thread is started for each successful order response.
                            Thread payThread = new Thread(payRunnable);
                            payThread.start();
                        } else {
                            String msg = response.get("msg").toString();
                            Toast.makeText(PayDemoActivity.this, msg, Toast.LENGTH_SHORT).show();
                        }
                        } catch (JSONException e) {
                            Toast.makeText(PayDemoActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
                        }



                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //加载失败后的回调
                        Log.e("TAG", error.getMessage(), error);
                    }
                });
        //使用队列执行任务
        mrq.add(jsonObjectRequest);
    }

    /**
     * App-payment variant: the server's token_id and app_id are handed to do_submit for the
     * PayPlugin call.
     */
    public void wftpay_wx() {
        final Map<String, String> params = new HashMap<>();
        params.put("game_id", game_id);
        params.put("ptb", input_ptb);
        params.put("recharge_account", input_account);
        params.put("payway", "wftpay_wx");
        params.put("use_coupon",use_coupon);
        params.put("use_jifen",use_jifen);
        params.put("current_off_method",current_off_method);

        String url = ServerApi.wftCharge;


        VolleyLoadUtility vlu = new VolleyLoadUtility(this);
        vlu.LoadPost(url, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                JSONObject order_info = response.optJSONObject("data");
                String token_id = order_info.optString("token_id");
                String app_id = order_info.optString("app_id");
                do_submit(token_id, app_id);
            }

            @Override
            public void onError(JSONObject response) {
                String msg = response.opt("msg").toString();
                SweetAlertDialog sDialog = new SweetAlertDialog(PayDemoActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setConfirmText("知道了")
                        .setTitleText("支付失败")
                        .setContentText(msg);
                sDialog.show();
            }
        });
    }

    /**
     * Same endpoint as wftpay_wx, but payway "wftpay_wx_h5" makes the response carry a pay_info
     * page address instead of a token.
     */
    public void wftpay_wx_h5() {
        final Map<String, String> params = new HashMap<>();
        params.put("game_id", game_id);
        params.put("ptb", input_ptb);
        params.put("recharge_account", input_account);
        params.put("payway", "wftpay_wx_h5");
        params.put("use_coupon",use_coupon);
        params.put("use_jifen",use_jifen);
        params.put("current_off_method",current_off_method);

        String url = ServerApi.wftCharge;


        VolleyLoadUtility vlu = new VolleyLoadUtility(this);
        vlu.LoadPost(url, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                JSONObject order_info = response.optJSONObject("data");
                // This local payinfo shadows the field, so the Alipay worker's payinfo is left
                // untouched.
                String payinfo = order_info.optString("pay_info");
                String app_id = order_info.optString("app_id");
                wft_h5_do_submit(payinfo, app_id);
            }

            @Override
            public void onError(JSONObject response) {
                String msg = response.opt("msg").toString();
                SweetAlertDialog sDialog = new SweetAlertDialog(PayDemoActivity.this, SweetAlertDialog.ERROR_TYPE)
                        .setConfirmText("知道了")
                        .setTitleText("支付失败")
                        .setContentText(msg);
                sDialog.show();
            }
        });
    }

    /**
     * Builds the plugin request with the WX_APP_TYPE trade type and the server-issued token and
     * app id, then hands control to PayPlugin.unifiedAppPay.
     */
    public void do_submit(String token_id, String app_id) {
        RequestMsg msg = new RequestMsg();
        msg.setTokenId(token_id);
        msg.setTradeType(MainApplication.WX_APP_TYPE);
        msg.setAppId(app_id);
        PayPlugin.unifiedAppPay(this, msg);
    }

    /**
     * Opens pay_info as the "url" extra of RawPopupWebActivity, with a title and a please-wait
     * text.
     */
    public void wft_h5_do_submit(String payinfo, String app_id) {
                Intent in = new Intent();
                in.setClass(this,RawPopupWebActivity.class);
                in.putExtra("title","微信支付");
                in.putExtra("url",payinfo);
                in.putExtra("text","支付中...\n\n请勿进行其他操作");
                startActivity(in);

    }

    /**
     * 支付完成广播接收器，监听 "GamePayOK" 消息
     */
    class PayCallbackReceiver extends BroadcastReceiver {
        /**
         * Sets the title and content of the success dialog from the broadcast's extras and
         * finishes the activity when the user confirms.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                Bundle bundle = intent.getExtras();
                // With no extras a fresh Bundle is used, so the getString defaults supply the
                // dialog title and content.
                if (bundle == null) {
                    bundle = new Bundle();
                }
                String title = bundle.getString("title","支付成功");
                String content = bundle.getString("content", "请注意查收");
                switch (action) {
                    // The filter admits only "GamePayOK", so this is the only action handled.
                    case "GamePayOK":
                        new SweetAlertDialog(PayDemoActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                                .setConfirmText("好的").setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sDialog) {
                                finish();
                            }
                        }).setTitleText(title).setContentText(content).show();
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Runs the base teardown first, then removes the receiver registered in onCreate using the
        // same instance.
        super.onDestroy();
        //销毁在onCreate()中注册的广播消息
        LocalBroadcastManager.getInstance(this).unregisterReceiver(myPayCallbackReceiver);
    }



}
