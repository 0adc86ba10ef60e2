/*
 * Runs a recharge form inside a host activity. It reads game, discount and benefit settings from
 * its arguments, then binds views and wires listeners in a fixed order in onActivityCreated.
 * Typing a buy amount recomputes the price locally. Typing or picking an account starts a delayed
 * server lookup of the discount and first-recharge status, which rewrites the discount and the
 * price. The charge button checks login, account, confirmation and amount, sends the first charge
 * to an explanation page recorded in default SharedPreferences, and then opens PayDemoActivity;
 * for platform "17" it first runs a server account check.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.fenranex.xyapp.bean.Game;
import com.fenranex.xyapp.bean.PlayerGame;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.pay.alipay.PayDemoActivity;
import com.fenranex.xyapp.tools.CustomRequest;
import com.fenranex.xyapp.tools.GotoUtility;
import com.fenranex.xyapp.tools.MyUtility;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.tools.PreferenceUtility;
import com.fenranex.xyapp.tools.VolleyLoadUtility;
import com.yuyh.library.BubblePopupWindow;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeFormFragment extends Fragment {
    public SharedPreferences msp;
    /**
     * Discount as text, for example "8.5". The price is the buy amount times this value divided by
     * 10, and an empty value means no price is computed. Each discount lookup replaces it.
     */
    public String discount="";
    private String game_name="";
    private Spinner mSpinner;
    private ArrayAdapter<String> spinner_adapter;
    /**
     * Backs the spinner directly. Index 0 holds the placeholder label, so spinner position 0 means
     * no account was picked.
     */
    private List<String> history_account_list =new ArrayList<>();
    private List<Map<String,Object>> current_game_list;
    private ListView lv;
    private String Current_game_id;
    private long input_time_prev;
    private List<Game> game_obj_list;
    private PlayerGame current_game_info;
    private TextView tv_account;
    private View view;
    /**
     * buy_amount stays null until a buy amount parses. pay_amount and save_amount are derived from
     * it and the discount, and goto_gamepay sends them on.
     */
    private Float buy_amount,save_amount,pay_amount;
    private EditText et_cfa_confirm;
    /**
     * Filled from the account field only when the charge button passes its first checks, and then
     * passed to the payment screen.
     */
    public String recharge_account;
    private TextView pay_amount_tv;
    private TextView save_amount_tv;
    private TextView buy_amount_tv;
    private TextView discount_tv;
    private TextView cf_a;
    private TextView tv_discount_type;
    private PreferenceUtility pu;
    private EditText confirm_et;
    private String charge_notice="";
    private View about_djq_btn;
    private boolean discount_is_first;
    /**
     * platform_id "17" selects the account-check path on charge. benefit_type "1" shows the
     * discount, and any other value shows my_rebate.
     */
    public String platform_id="";
    public String benefit_type="";
    public String my_rebate="";
    private EditText tv_recharge_account;
    /**
     * The delayed discount lookup. handler runs it on the looper of the thread that built the
     * fragment.
     */
    private Runnable delayRunnable;
    Handler handler = new Handler();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // Inflated with a null parent, so layout attributes on the XML root are not applied
         // against container.
         View view = inflater.inflate(R.layout.fragment_charge_form, null);
        this.view=view;
        // Missing keys default to "" or false, so the later equals calls on these strings have a
        // value to work on.
        Bundle bundle = getArguments();
        if (bundle != null) {
            discount = bundle.getString("current_discount","");
            game_name = bundle.getString("game_name","");
            Current_game_id = bundle.getString("game_id","");
            charge_notice = bundle.getString("charge_notice","");
            platform_id = bundle.getString("platform_id","");
            discount_is_first = bundle.getBoolean("discount_is_first",false);
            benefit_type = bundle.getString("benefit_type","");
            my_rebate = bundle.getString("my_rebate","");
        }
        return view;
    }
    /**
     * Must run after the activity's layout exists, because several lookups go through
     * getActivity(). tv_account and tv_recharge_account both resolve charge_form_account in the
     * fragment view, so they are the same widget.
     */
    public void initView(){
        buy_amount_tv = (TextView) view.findViewById(R.id.charge_form_ptb);
        confirm_et = getActivity().findViewById(R.id.cfa_confirm);
        discount_tv = (TextView)  view.findViewById(R.id.charge_form_discount);
        mSpinner = (Spinner) view.findViewById(R.id.charge_form_history_acount);
        pay_amount_tv = (TextView)  view.findViewById(R.id.charge_form_real_pay);
        save_amount_tv = (TextView)  view.findViewById(R.id.charge_form_save);
        tv_account = (TextView) view.findViewById(R.id.charge_form_account);
        tv_discount_type = (TextView)  view.findViewById(R.id.charge_form_discount_type);
        tv_recharge_account =  view.findViewById(R.id.charge_form_account);
        about_djq_btn = getActivity().findViewById(R.id.charge_form_djq);
        cf_a =  getActivity().findViewById(R.id.cf_account);
        pu = new PreferenceUtility(getContext());

    }
    /**
     * When the confirm field gains focus, the discount and price are refreshed for whatever
     * account is typed at that moment.
     */
    public void watchConfirm(){
        confirm_et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    updateDiscountInfo();
                }
            }
        });
    }

    public void setDiscount(String dis){
        setBenefitInfo(dis);
    }
    /**
     * true selects the first-recharge label and false the renewal label.
     */
    public void setDiscountType(boolean is_first_b){
        String discount_type="续充";
        if(is_first_b){
            discount_type="首充";
        }
       tv_discount_type.setText("优惠类型："+discount_type);
    }
    /**
     * The placeholder list is shown at once, because setHistoryAccount builds the adapter before
     * the request is sent. The server reply then fills it in place.
     */
    public void initHistoryAccount(){
        history_account_list.add("历史帐号");//显示给用户第一个
        setHistoryAccount();
        Map<String,String> params = new HashMap<>();
        params.put("game_id",Current_game_id);
        //设置一个全局cookie
        CookieManager cookieManager = new CookieManager(new PersistentCookieStore(getContext()), CookiePolicy.ACCEPT_ALL);
        // Installs a process-wide default cookie manager backed by PersistentCookieStore that
        // accepts every cookie. Connections that consult CookieHandler, this POST included, then
        // send and store cookies through it.
        CookieHandler.setDefault(cookieManager);
        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();
        // POSTs game_id. Volley delivers the listener on the main thread, so the adapter can be
        // refreshed directly.
        CustomRequest jsonObjectRequest = new CustomRequest(Request.Method.POST, ServerApi.getHistoryAcountList, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i("XYAPPTAG", "my game json data");
                        Log.i("XYAPPTAG", response.toString());
                        try {
                            if (response.get("status").toString().equals("ok")) {
                                // Clearing and re-adding the placeholder keeps the index-0 rule.
                                // The spinner is only refreshed when a data array came back.
                                history_account_list.clear();
                                history_account_list.add("历史帐号");//显示给用户第一个
                                JSONArray dataj = response.optJSONArray("data");
                                if(dataj!=null){
                                    for(int j=0;j<dataj.length();j++){
                                        history_account_list.add(dataj.get(j).toString());
                                    }
                                    //添加再刷新
                                    spinner_adapter.notifyDataSetChanged();//history_account_list 数据变更后刷新

                                }
                            } else {
                                String msg = response.get("msg").toString();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }


                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and server errors are only logged, and the list keeps just the
                // placeholder.
                Log.e("XYAPPTAG", error.getMessage(), error);
            }
        });
        mrq.add(jsonObjectRequest);
    }

    /**
     * ArrayAdapter keeps a reference to history_account_list, so later edits to that list appear
     * after notifyDataSetChanged without building a new adapter.
     */
    public void setHistoryAccount(){
        spinner_adapter = new ArrayAdapter<String>(getContext(), R.layout.item_history_account, history_account_list);
        spinner_adapter.setDropDownViewResource(R.layout.item_history_account_check);

        mSpinner.setAdapter(spinner_adapter);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Picking an entry writes it into the account field. The account TextWatcher then
                // schedules a discount lookup two seconds later, and picking the placeholder
                // clears the field.
                if(position!=0){
                    tv_account.setText(spinner_adapter.getItem(position));
                }else{
                    tv_account.setText("");
                }
                parent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                tv_account.setText("");
                parent.setVisibility(View.VISIBLE);
            }
        });
        mSpinner.setOnTouchListener(new View.OnTouchListener(){

            @Override
            public boolean onTouch(View view, MotionEvent arg1) {
                // Returning false leaves the touch to the spinner's own handling, so it still
                // opens.
                return false;
            }

        });
        mSpinner.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
            }
        });
    }

    /**
     * Recomputes price and savings on every change to the buy amount. Changes to the discount go
     * through setPayAmount instead.
     */
    public void setInputWatch(){
        TextWatcher buy_amount_watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String buy_amount_s = s.toString();
                // Nothing is recomputed while either the amount or the discount is empty, and the
                // last figures stay on screen.
                if(buy_amount_s.equals("") ||discount.equals("")){
                }else{
                    try{
                        // buy_amount keeps the last value that parsed; the charge check reads the
                        // field itself to refuse an empty amount.
                        buy_amount = Float.valueOf(buy_amount_s);
                        // A bad number in either string lands in the catch and leaves the previous
                        // amounts unchanged.
                        Float discount_f = Float.valueOf(discount);

                        // Example: amount "100" at discount "8.5" gives 100*8.5/10 = 85 to pay and
                        // 100-85 = 15 saved, each passed through MyUtility.getFloat2digits.
                        pay_amount = MyUtility.getFloat2digits((buy_amount*discount_f)/10);
                        save_amount=MyUtility.getFloat2digits((buy_amount-pay_amount));

                        pay_amount_tv.setText(pay_amount.toString());
                        save_amount_tv.setText("已优惠"+save_amount.toString()+"元");

                    }catch (NumberFormatException e){
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        buy_amount_tv.addTextChangedListener(buy_amount_watcher);
    }

    // 获取游戏优惠信息
    public void updateDiscountInfo(){
        // Called from onResume, from the delayed runnable and from confirm-field focus. It sends
        // the current account, the gild id from PreferenceUtility, and the game id as gpg_id.
        String account = tv_recharge_account.getText().toString();
        if(null!=account){
            String gild_id = pu.getGildId();
            Map<String, String> params = new HashMap<>();
            params.put("gild_id", gild_id);
            params.put("account", account);
            params.put("gpg_id", Current_game_id);
            // Only the success callback is handled here. On any other outcome the labels and the
            // price keep their previous values.
            VolleyLoadUtility vlu = new VolleyLoadUtility(XyappApplication.CONTEXT);
            vlu.LoadPost(ServerApi.getCurrentDiscountInfo, params, new NetLoadedCallback() {
                @Override
                public void onOk(JSONObject response) {
                    JSONObject data = response.optJSONObject("data");
                    String is_first = data.optString("is_first");
                    String c_discount = data.optString("discount");
                    Log.i("XYAPPTAG","updating discount info type="+is_first+" discount="+c_discount);
                    // 显示优惠类型
                    if(is_first.equals("yes")){
                        setDiscountType(true);
                    }else{
                        setDiscountType(false);
                    }
                    // 修改优惠比例
                    discount = c_discount;
                    setDiscount(discount);
                    setPayAmount();
                }
            });
        }
    }

    // 检测百度账号归属
    public void check_baidu_account(){
        // Posts the account, gild id and game id to check_baidu_account_belong. Payment opens only
        // when data.status is "ok"; otherwise the server's fail_reason is toasted.
        String account = tv_recharge_account.getText().toString();
        if(null!=account){
            String gild_id = pu.getGildId();
            Map<String, String> params = new HashMap<>();
            params.put("account", account);
            params.put("gild_id", gild_id);
            params.put("gpg_id", Current_game_id);
            VolleyLoadUtility vlu = new VolleyLoadUtility(XyappApplication.CONTEXT);
            vlu.LoadPost(ServerApi.check_baidu_account_belong, params, new NetLoadedCallback() {
                @Override
                public void onOk(JSONObject response) {
                    JSONObject data = response.optJSONObject("data");
                    String status = data.optString("status");
                    String fail_reason = data.optString("fail_reason");
                    if(status.equals("ok")){
                        goto_gamepay();
                    }else{
                        Toast.makeText(getContext(),fail_reason, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }
    /**
     * Same formula as the amount watcher, but it reads the amount field itself. It is needed after
     * a discount change, because the watcher only fires on edits to the amount.
     */
    public void setPayAmount(){
        String buy_amount_s = buy_amount_tv.getText().toString();
        if(buy_amount_s.equals("") ||discount.equals("") ||discount == null){
        }else{
            try{
                buy_amount = Float.valueOf(buy_amount_s);
                Float discount_f = Float.valueOf(discount);
                pay_amount = MyUtility.getFloat2digits((buy_amount*discount_f)/10);
                save_amount=MyUtility.getFloat2digits((buy_amount-pay_amount));
                pay_amount_tv.setText(pay_amount.toString());
                save_amount_tv.setText("已优惠"+save_amount.toString()+"元");

            }catch (NumberFormatException e){
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView comes first, because every later step here uses the fields it assigns.
        initView();

        String discount_type="续充";
        if(discount_is_first){
            discount_type="首充";
        }
        tv_discount_type.setText("当前优惠类型："+discount_type);

        // A single Runnable instance is kept so removeCallbacks can cancel exactly the pending
        // lookup.
        delayRunnable = new Runnable() {
            @Override
            public void run() {
                updateDiscountInfo();
            }
        };
        tv_recharge_account.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each edit cancels the lookup already waiting.
                if (delayRunnable != null) {
                    //每次editText有变化的时候，则移除上次发出的延迟线程
                    handler.removeCallbacks(delayRunnable);
                }
            }

            // Each edit first removes the pending lookup in onTextChanged and then posts a fresh
            // one here. Typing "abc" quickly therefore leaves one lookup, 2000 ms after the "c".
            @Override
            public void afterTextChanged(Editable s) {
                //延迟2000ms，如果不再输入字符，则执行该线程的run方法
                handler.postDelayed(delayRunnable, 2000);
            }
        });
        // setBenefitInfo shows the discount from the arguments. initHistoryAccount needs mSpinner,
        // and setFaqCharge needs the activity views.
        setBenefitInfo(discount);//// 设置优惠方式折扣信息/和返利信息
        setInputWatch();
        initHistoryAccount();
        setFaqCharge();
    }

    /**
     * Example: benefit_type "1" with discount "8.5" shows "8.5折", and any other type with
     * my_rebate "5" shows "返5%".
     */
    public void setBenefitInfo(String discount){
        String txt = "";
        if(benefit_type.equals("1")){
            txt = discount+"折";
        }else{
            txt = "返"+my_rebate+"%";
        }
        discount_tv.setText(txt);
    }
    public void showNotice(){
        showNoticePopup();
        Log.i("XYAPPTAG","charge notice is "+charge_notice);
    }
    public void showNoticePopup(){
        // An empty notice shows no popup. Otherwise it is anchored to the cf_account view.
        if(!charge_notice.equals("")){
            showPopupView(cf_a, charge_notice);
        }
    }


    /**
     * Inflates layout_popup_view, puts the text in tvContent, and shows the bubble against the
     * anchor view with Gravity.TOP and offset 0.
     */
    public void showPopupView(View view,String content) {
        BubblePopupWindow leftTopWindow = new BubblePopupWindow(getActivity());
        View bubbleView = getActivity().getLayoutInflater().inflate(R.layout.layout_popup_view, null);
        TextView tvContent = (TextView) bubbleView.findViewById(R.id.tvContent);
        tvContent.setText(content);
        leftTopWindow.setBubbleView(bubbleView);

        leftTopWindow.show(view, Gravity.TOP, 0);
    }

    /**
     * Wires the activity-level buttons and the account focus. It needs initView to have run, and
     * it reads views by id from the activity.
     */
    public void setFaqCharge(){
        about_djq_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent in = new Intent();
                in.setClass(getActivity(), CommonPopupWebActivity.class);
                in.putExtra("title", "代金券说明");
                in.putExtra("url", ServerApi.aboutDjq);
                startActivity(in);
            }
        });
        // Focusing the account field shows the charge notice each time it gains focus.
        tv_recharge_account.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                   showNotice();
                }
            }
        });
        //充值客服
        View faq = getActivity().findViewById(R.id.charge_faq_btn);
        // The faq button and charge_form_cs both open the same customer center through
        // GotoUtility.
        faq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GotoUtility gu = new GotoUtility(getContext());
                gu.gotoCustomerCenter();
            }
        });
        View cs_btn = getActivity().findViewById(R.id.charge_form_cs);
        cs_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GotoUtility gu = new GotoUtility(getContext());
                gu.gotoCustomerCenter();
            }
        });
        final Button charge_btn = (Button) getActivity().findViewById(R.id.charge_form_do_charge);
        charge_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EditText account_et = (EditText)getActivity().findViewById(R.id.charge_form_account);
                account_et.getText().toString();//充值账号
                EditText ptb_et = (EditText)getActivity().findViewById(R.id.charge_form_ptb);
                String ptb = ptb_et.getText().toString();
                String confirm = confirm_et.getText().toString();

                // Checks run in order and stop at the first failure: logged-in username, non-empty
                // account, non-empty confirmation, matching confirmation, then amount.
                if(getPlayerName().equals("")){
                    Toast.makeText(getActivity(),"登陆后才能充值",Toast.LENGTH_LONG).show();
                }else{
                    // 游戏账号格式
                    recharge_account = tv_recharge_account.getText().toString();
                    if(recharge_account.equals("")){
                        Toast.makeText(getActivity(),"请输入正确的帐号",Toast.LENGTH_LONG).show();
                    } else if(confirm.equals("")){
                        Toast.makeText(getActivity(),"请确认帐号",Toast.LENGTH_LONG).show();
                    }else if(!confirm.equals(recharge_account)){
                        Toast.makeText(getActivity(),"确认帐号不一致",Toast.LENGTH_LONG).show();
                    }else if(ptb.equals("") ||buy_amount==null ||buy_amount<1){
                        Toast.makeText(getActivity(),"请输入正确的充值金额",Toast.LENGTH_LONG).show();
                    } else{
                        // 如果是百度账号查询归属
                        if(platform_id.equals("17")){
                            // The first charge attempt on this path only sets the flag and opens
                            // the rebate page, so paying needs a second click. The flag is set
                            // before the page opens, so leaving the page still counts as read.
                            if(getPreferencePair("ever_charged_rebate").equals("true")){
                                // 检测百度账号归属
                                check_baidu_account();
                            }else{
                                //打开返利说明
                                setPreferencePair("ever_charged_rebate","true");
                                Toast.makeText(getContext(),"请先认真阅读返利说明", Toast.LENGTH_LONG).show();

                                Intent in = new Intent();
                                in.setClass(getActivity(), CommonPopupWebActivity.class);
                                in.putExtra("title", "返利说明");
                                in.putExtra("url", ServerApi.aboutRebate);
                                startActivity(in);
                            }

                        }else{
                            // Same one-time gate as above, with its own flag and the discount
                            // explanation page.
                            if(getPreferencePair("ever_charged").equals("true")){
                                // 直接充值
                                goto_gamepay();
                            }else{
                                //打开折扣说明
                                setPreferencePair("ever_charged","true");
                                Toast.makeText(getContext(),"请先认真阅读折扣说明", Toast.LENGTH_LONG).show();
                                Intent in = new Intent();
                                in.setClass(getActivity(), CommonPopupWebActivity.class);
                                in.putExtra("title", "折扣说明");
                                in.putExtra("url", ServerApi.aboutDiscount);
                                startActivity(in);
                            }
                        }
                    }
                }
            }
        });
    }
    /**
     * Extras are passed as strings. buy_amount and pay_amount must be non-null here, which holds
     * once an amount has parsed against a non-empty discount.
     */
    public void goto_gamepay(){
        Intent in = new Intent();
        in.setClass(getActivity(), com.fenranex.xyapp.pay.alipay.PayDemoActivity.class);
        in.putExtra("game_name",game_name);
        in.putExtra("ptb",buy_amount.toString());
        in.putExtra("discount","5.0");
        in.putExtra("account",recharge_account);
        in.putExtra("money",pay_amount.toString());
        in.putExtra("game_id",Current_game_id);
        startActivity(in);
    }
    /**
     * commit writes synchronously, so the flag is stored before the caller starts the explanation
     * activity.
     */
    public void setPreferencePair(String name,String value){
        msp= PreferenceManager.getDefaultSharedPreferences((getActivity()));
        SharedPreferences.Editor msp_editor = msp.edit();
        msp_editor.putString(name,value);
        msp_editor.commit();
    }

    /**
     * Returns "" for an unset key, so a first visit never equals "true".
     */
    public String getPreferencePair(String name){
        msp= PreferenceManager.getDefaultSharedPreferences((getActivity()));

        return msp.getString(name,"");
    }

    /**
     * An empty username is treated as not logged in by the charge check.
     */
    public String getPlayerName(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        return sp.getString("username","");

    }


    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the discount each time the fragment returns to the foreground, for the account
        // already in the field.
        updateDiscountInfo();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes a lookup still waiting, so it cannot run and touch views after the fragment is
        // destroyed.
        if (delayRunnable != null) {
            //销毁时移除尚未执行的延迟任务
            handler.removeCallbacks(delayRunnable);
        }
    }
}
