/*
 * Logs a player in with a phone number and an SMS code. onCreate binds the inputs and attaches
 * listeners. The send-code control posts the phone number, and on an ok status it starts a
 * 60-second countdown during which further sends are ignored. The login button checks the
 * agreement box and both fields, then posts the phone, the code and the stored gild_id. On an ok
 * status it saves the phone and the returned player_id to the default shared preferences and
 * closes the activity. Both requests install a process-wide cookie manager, then queue on the
 * application's shared Volley queue.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.CustomRequest;
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.tools.PreferenceUtility;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

// 登陆页面


public class LoginActivity extends FragmentActivity {

    private JSONObject req;

    private EditText phone_input,code_input ;
    private TextView send_code_btn;
    private Button do_login_btn;
    private CheckBox agree_check;

    /**
     * phone is read by the login response handler and by getSmsCode, so each click reads it again
     * from the input before its request is built.
     */
    private String phone,code;
    private SharedPreferences msp;
    /**
     * Replaced with a new Timer whenever a countdown ends, because a cancelled Timer cannot
     * schedule further tasks.
     */
    Timer timer = new Timer();
    /**
     * Seconds left in the countdown; it is reset to 60 before each schedule.
     */
    private int recLen = 60;
    /**
     * Gates the send-code click: false while a countdown runs, and set back to true by
     * setSendBtnStatus(true).
     */
    private boolean can_send_sms=true;;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        phone_input = (EditText)findViewById(R.id.login_page_phone);
        code_input = (EditText)findViewById(R.id.login_page_code);
        // send_code_btn is looked up here, before setContent runs, because setContent attaches its
        // listener; do_login_btn is looked up inside setContent instead.
        send_code_btn = (TextView)findViewById(R.id.login_send_code_btn);
        agree_check = (CheckBox)findViewById(R.id.login_agree_check);

        setContent();
        setLoginCancel();
    }

    public void setLoginCancel(){
        View lc = findViewById(R.id.login_cancel);
        lc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    finish();
            }
        });
    }

    public void back(){
        finish();
    }

    //  do login action
    public void setLoginProcess() throws JSONException {
        phone = phone_input.getText().toString();
        code = code_input.getText().toString();
        // The checks run in a fixed order and show only the first failure: the agreement box, then
        // the phone, then the code.
        if(!agree_check.isChecked()) {
            Toast.makeText(getApplicationContext(), "请认真阅读并同意《用户协议》", Toast.LENGTH_LONG).show();
        } else if(phone.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请填写手机号码", Toast.LENGTH_LONG).show();
        } else if(code.isEmpty()) {
            Toast.makeText(getApplicationContext(), "请填写验证码", Toast.LENGTH_LONG).show();
        } else {
            // msp is assigned here so that the response handler can write to it later.
            msp = PreferenceManager.getDefaultSharedPreferences(this);
            // get gild_id
            PreferenceUtility pu = new PreferenceUtility(getApplicationContext());
            String gild_id = pu.getGildId();

            // postString 设置请求的参数
            Map<String, String> params= new HashMap<String, String>();
            params.put("phone", phone);
            params.put("code", code);
            params.put("gild_id",gild_id);
            Log.i("XYAPPTAG","login gild_id is "+gild_id);

            // Cookie handling that goes through java.net's default CookieHandler now uses this
            // manager. It keeps cookies in a PersistentCookieStore and accepts them from any host.
            // A new manager is installed on every attempt.
            CookieManager manager = new CookieManager(new PersistentCookieStore(this),
                    CookiePolicy.ACCEPT_ALL);
            CookieHandler.setDefault(manager);

            RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();
            CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, ServerApi.player_login, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    Log.i("TAG", "get charge sign");
                    Log.i("TAG", response.toString());
                    try {

                        // status is compared as text with "ok"; any other value shows a toast with
                        // the server's msg.
                        if (response.get("status").toString().equals("ok")) {
                            // 本地存储 username 和 player_id

                            JSONObject data = response.getJSONObject("data");
                            String data_player_id = data.getString("player_id");

                            SharedPreferences.Editor msp_editor = msp.edit();
                            msp_editor.putString("username", phone);
                            msp_editor.putString("player_id", data_player_id);
                            // commit writes synchronously, so the username and player_id are
                            // stored before back() finishes the activity.
                            msp_editor.commit();

                            Log.i("TAG","登录成功 phone:"+phone+" player_id:"+data_player_id);
                            // 返回
                            back();

                        } else {
                            String msg = response.get("msg").toString();
                            Toast.makeText(LoginActivity.this, "登录失败 " + msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e) {
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures are only logged; the user sees no message on this path.
                    Log.e("TAG", error.getMessage(), error);
                }
            });
            mrq.add(jsonObjectRequest);        }
    }


    // 增加各种事件
    public void setContent(){
        // 使用协议
        TextView tv = (TextView)findViewById(R.id.login_page_agreement_btn);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent in = new Intent();
                in.setClass(LoginActivity.this, WebContentActivity.class);
                in.putExtra("url", "http://xyapp.example/access/core/agreement.html");
                in.putExtra("title", "用户协议");
                startActivity(in);
            }
        });

        // 登陆按钮
        do_login_btn = (Button)findViewById(R.id.login_page_do_login_btn);
        do_login_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The JSONException declared by setLoginProcess is caught and printed here, so
                    // a click never throws.
                    setLoginProcess();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });

        // 发送验证码
        send_code_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While a countdown runs, clicks do nothing and show no message.
                if(can_send_sms){
                    phone = phone_input.getText().toString();
                    code = code_input.getText().toString();

                    // Only an empty phone is rejected here; any other text is sent as it stands.
                    if(!phone.equals("")) {
                        getSmsCode();
                    } else{
                        Toast.makeText(getApplicationContext(),"请填写手机号码", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }
    public void getSmsCode(){

        // postString 设置请求的参数
        Map<String, String> params= new HashMap<String, String>();
        params.put("phone", phone);
        CookieManager manager = new CookieManager(new PersistentCookieStore(this),
                CookiePolicy.ACCEPT_ALL);
        CookieHandler.setDefault(manager);

        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, ServerApi.getSmsCode, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i("TAG", "get charge sign");
                Log.i("TAG", response.toString());
                try {

                    if (response.get("status").toString().equals("ok")) {
                        // 显示倒计时
                        send_code_btn.setText("已发送");
                        // 每次发送需重置计数并新建任务，已调度过的 TimerTask 不能再次调度
                        recLen = 60;
                        task = newCountdownTask();
                        // The first tick comes after one second and then repeats every second on
                        // the Timer's own thread.
                        timer.schedule(task, 1000, 1000);
                        setSendBtnStatus(false);
                        Toast.makeText(getApplicationContext(),"手机验证码发送成功，请及时输入",Toast.LENGTH_LONG).show();

                    } else {
                        String msg = response.get("msg").toString();
                        Toast.makeText(LoginActivity.this, "验证码发送失败 " + msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e("TAG", error.getMessage(), error);
            }
        });
        mrq.add(jsonObjectRequest);
    }

    /**
     * The initial task is never scheduled itself, because getSmsCode replaces it before every
     * schedule call.
     */
    TimerTask task = newCountdownTask();

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the Timer stops further countdown ticks once the activity is gone.
        timer.cancel();
    }

    // 验证码倒计时任务
    private TimerTask newCountdownTask() {
        return new TimerTask() {
            @Override
            public void run() {

                // Ticks run on the Timer thread, so the change to recLen and the button text are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {      // UI thread
                    @Override
                    public void run() {
                        // Starting from 60, the first tick shows 59. The tick that brings recLen
                        // to -1 shows -1 and then immediately restores the label, so sending is
                        // allowed again about 61 seconds after the code was sent.
                        recLen--;
                        send_code_btn.setText("已发送 (" + recLen + "秒)");
                        if (recLen < 0) {
                            // The Timer is cancelled from inside its own task and then replaced,
                            // so the next send schedules its task on a fresh Timer.
                            timer.cancel();
                            timer = new Timer();
                            send_code_btn.setText("发送验证码");
                            setSendBtnStatus(true);
                            Log.i("XYAPPTAG","timer sheduled");
                        }
                    }
                });
            }
        };
    }

    /**
     * The text color and can_send_sms change together, so the gray color always matches the
     * blocked state.
     */
    public void setSendBtnStatus(boolean allow_send){
        if(allow_send){
            send_code_btn.setTextColor(getResources().getColor(R.color.colorAccent));
            can_send_sms=true;
        }else{
            send_code_btn.setTextColor(getResources().getColor(R.color.GrayText));
            can_send_sms=false;
        }
    }
}
