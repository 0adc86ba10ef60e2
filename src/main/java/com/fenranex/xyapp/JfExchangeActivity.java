/*
 * Lets the player convert points into coins. onCreate binds the views, requests the balance and
 * attaches the listeners. The balance response fills the two balance views and sets the minimum
 * (jbjf_start) and the ratio (jbjf_ratio). The amount field's watcher uses those two values to
 * preview the result as the user types. The confirm button posts the entered amount with the
 * stored gild_id and shows a success or error dialog built from the server's msg. On success it
 * requests the balance again so the displayed figures refresh.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PreferenceUtility;
import com.fenranex.xyapp.tools.VolleyLoadUtility;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class JfExchangeActivity extends BackBaseActivity {

    private TextView tv_notice,tv_jb,tv_jf;
    private EditText te_amount;
    private Button btn_confirm,btn_view_order;
    /**
     * jbjf_start and jbjf_ratio stay 0 until a balance response sets them, and each later refresh
     * overwrites them.
     */
    private int jbjf_start,  jbjf_ratio,current_jf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jf_exchange);

        // 设置返回按钮
        func_close_this(R.id.back_btn);
        // 设置标题
        setTheTitle(R.id.page_title,"积分兑换");
        init();
        // This only queues the request, so the listeners attached next can fire before the
        // response has set the minimum and the ratio.
        getJbJfBalance();
        setActions();
    }

    public void init(){
        tv_notice = (TextView)findViewById(R.id.jfe_notice);
        tv_jb = (TextView)findViewById(R.id.jfe_jb);
        tv_jf = (TextView)findViewById(R.id.jfe_jf);
        te_amount = (EditText)findViewById(R.id.jfe_amount);
        btn_confirm = (Button)findViewById(R.id.jfe_confirm);
        btn_view_order = (Button)findViewById(R.id.jfe_orders);
    }

    public void setActions(){

        te_amount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input_amount = s.toString().trim();
                int jf=0;
                long round;
                try{
                    // An empty field counts as 0 points, so the minimum notice shows whenever
                    // jbjf_start is above 0.
                    if(!input_amount.equals("")) {
                        jf = Integer.parseInt(input_amount);
                    }
                    // Computes coins to two decimals: points times 100, divided by the ratio and
                    // rounded, then divided by 100 below. For example, 155 points at ratio 30 give
                    // 15500 / 30 = 516.67, which rounds to 517 and shows as 5.17 coins.
                    round= Math.round(jf*100*1.0/jbjf_ratio);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    return;
                }

                float jb = (float) round/100;
                // Below the minimum, the notice states only the minimum. Otherwise it echoes the
                // raw text s, not the parsed number, next to the coin amount.
                if(jf<jbjf_start){
                    tv_notice.setText(jbjf_start+"个积分起兑");
                }else{
                    tv_notice.setText("您将消耗"+s+"个积分，获得"+jb+"个金币");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exchange();
            }
        });

        // Opens the order detail screen without any extras.
        btn_view_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // intent to OrderDetail
                startActivity(new Intent(JfExchangeActivity.this, OrderDetailActivity.class));
            }
        });
    }

    public void getJbJfBalance(){
        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        // Posts with no parameters; the data object in the response supplies both balances and the
        // exchange settings.
        vlu.LoadPost(ServerApi.getMyBalance, null, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                //处理返回数据
                JSONObject data = response.optJSONObject("data");
                String jb = data.optString("jb");
                String jf = data.optString("jf");
                // optInt gives 0 for a missing or non-numeric field, and that 0 becomes the
                // minimum or the ratio.
                jbjf_start = data.optInt("jbjf_start");
                jbjf_ratio =  data.optInt("jbjf_ratio");
                // The balances are shown as the server's strings, and an empty value leaves the
                // current text in place.
                if(!jb.equals("")){
                    tv_jb.setText(jb);
                }
                if(!jf.equals("")){
                    tv_jf.setText(jf);
                }
            }
        });

    }

    public void exchange(){
        // The field's raw text is sent as typed, without trimming and without the minimum check
        // the preview applies.
        String amount = te_amount.getText().toString();
        // get gild_id
        PreferenceUtility pu = new PreferenceUtility(getApplicationContext());
        String gild_id = pu.getGildId();

        Map<String,String> params = new HashMap<String, String>();
        params.put("amount",amount);
        params.put("gild_id",gild_id);

        VolleyLoadUtility vlu = new VolleyLoadUtility(getApplicationContext());
        vlu.LoadPost(ServerApi.exchangeJf, params, new NetLoadedCallback() {
            @Override
            public void onOk(JSONObject response) {
                //处理返回数据
                String msg = response.optString("msg");
                // 显示对话框
                new SweetAlertDialog(JfExchangeActivity.this, SweetAlertDialog.SUCCESS_TYPE)
                        .setConfirmText("好的")
                        .setTitleText("兑换成功！")
                        .setContentText(msg)
                        .show();
                getJbJfBalance();   // 余额自动刷新
            }

            // Only this path shows a failure dialog, and the balance is not refreshed here.
            @Override
            public void onError(JSONObject response) {
                //处理错误数据
                String msg = response.optString("msg");
                // 显示对话框
                new SweetAlertDialog(JfExchangeActivity.this,  SweetAlertDialog.ERROR_TYPE)
                        .setConfirmText("知道了")
                        .setTitleText("兑换失败")
                        .setContentText(msg)
                        .show();
            }
        });

    }

}
