/*
 * Builds the signed-in user's "my" page as a fragment: it shows either a logged-in header (avatar,
 * name, coin table) or a login prompt based on the stored "username" preference, and wires each
 * menu row to an activity or web page. onActivityCreated does all the setup in order;
 * setIconEvents and setQQfunc store views in fields that later callbacks read, so getBalance must
 * run after setIconEvents. Balance and official contact details come from POST requests whose
 * callbacks fill those fields' views. Pull-to-refresh posts a delayed Handler message that reloads
 * the balance, and onDestroy removes any pending message. Logout and cache clearing each ask for
 * confirmation in a dialog first.
 */
package com.fenranex.xyapp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.tools.AppInfo;
import com.fenranex.xyapp.tools.CustomRequest;
import com.fenranex.xyapp.tools.GotoUtility;
import com.fenranex.xyapp.tools.NetLoadedCallback;
import com.fenranex.xyapp.tools.PersistentCookieStore;
import com.fenranex.xyapp.tools.VolleyLoadUtility;
import com.fenranex.xyapp.view.RoundImageView;
import com.tomergoldst.tooltips.ToolTip;
import com.tomergoldst.tooltips.ToolTipsManager;
import com.yuyh.library.BubblePopupWindow;

import java.io.File;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;

import org.json.JSONObject;

// 我的模块

public class UserCenterFragment extends BaseFragment {

    /**
     * Gold-coin count view, found in setIconEvents and written by the getBalance callback.
     */
    private TextView tv_gold;
    private TextView tv_invite_hint;
    /**
     * Points count view, filled by getBalance when the server returns a non-empty "jf".
     */
    private TextView tv_integral;
    private RelativeLayout mRootLayout;
    private View btn_my_game;
    /**
     * Message code that mHandler reacts to; it is also the code onDestroy removes.
     */
    private static final int REFRESH_COMPLETE = 1;
    private SwipeRefreshLayout msrl;
    private ImageView qq_float_btn;
    private ImageView phone_float_btn;
    private ImageView cs_float_btn;
    private LinearLayout user_center_cs_wrapper;
    /**
     * Log tag used by the menu-row click handlers.
     */
    private static final String A_TAG = "fragment5";
    /**
     * Toggle state for the customer-service button. It starts false, so the first tap hides the QQ
     * and phone buttons and the next tap shows them again.
     */
    private boolean show_cs_btns = false;

    public UserCenterFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflates without a parent view group; the fragment framework attaches the returned view
        // itself.
        return inflater.inflate(R.layout.fragment5, null);
    }

    /**
     * Switches the header to the logged-in look. It changes nothing when no username is stored, so
     * it cannot undo the logged-out look by itself.
     */
    public void updateTopLoginBlock() {
        // 顶部登录区域
        String username = getUsername();
        // An empty string is the "not logged in" value, because getUsername falls back to "" and
        // clearUsername writes "".
        if (!username.equals("")) {

            RoundImageView iv_user_head = (RoundImageView) getActivity().findViewById(R.id.profile_image);
            iv_user_head.setImageResource(R.drawable.ic_user_head);
            TextView tv_username = (TextView) getActivity().findViewById(R.id.tv_username);
            tv_username.setText(username);

            TableLayout tbl_coins = (TableLayout) getActivity().findViewById(R.id.user_center_coins);
            tbl_coins.setVisibility(View.VISIBLE);

            TextView tv_loginbtn = (TextView) getActivity().findViewById(R.id.user_center_login_btn);
            tv_loginbtn.setVisibility(View.GONE);


        }
    }

    /**
     * Mirror of updateTopLoginBlock: shows the placeholder avatar, the "please log in" text and
     * the login button, and hides the coin table. It acts only when the stored username is empty,
     * so logout must clear the username before calling it.
     */
    public void updateTopLoginBlockun() {
        String username = getUsername();
        if (username.equals("")) {

            RoundImageView iv_user_head = (RoundImageView) getActivity().findViewById(R.id.profile_image);
            iv_user_head.setImageResource(R.drawable.ic_user_head_un);
            TextView tv_username = (TextView) getActivity().findViewById(R.id.tv_username);
            tv_username.setText("请登录");

            TableLayout tbl_coins = (TableLayout) getActivity().findViewById(R.id.user_center_coins);
            tbl_coins.setVisibility(View.GONE);


            TextView tv_loginbtn = (TextView) getActivity().findViewById(R.id.user_center_login_btn);
            tv_loginbtn.setVisibility(View.VISIBLE);


        }
    }

    /**
     * Reads versionName from the package manager for this app's own package, returning "" if the
     * lookup throws.
     */
    private String getLocalVersionName() {
        String localVersion = "";
        try {
            PackageManager packageManager = getContext().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            localVersion = packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return localVersion;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Views are found through getActivity() from here on, so this setup needs the fragment's
        // layout to already be inside the activity's view tree.
        super.onActivityCreated(savedInstanceState);

        updateTopLoginBlock();

        // 我的推广
        String my_promot = getSharedPrefernceInfo("is_promoter");
        // The promotion row gets its visibility and click handler only when the "is_promoter"
        // preference is exactly "yes"; for any other value it keeps its state from the layout.
        if (my_promot.equals("yes")) {
            getActivity().findViewById(R.id.my_promot).setVisibility(View.VISIBLE);
            getActivity().findViewById(R.id.my_promot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    GotoUtility gtu = new GotoUtility(getContext());
                    gtu.gotoBeautifulWebContent(
                            "推广中心",
                            ServerApi.prefix + "g=Discount&m=Subpromot&a=mypage"
                    );
                }
            });
        }

        // 版本号
        TextView tv_version = (TextView) getActivity().findViewById(R.id.tv_version);
        tv_version.setText(getLocalVersionName());


        // 登录按钮
        TextView tv_loginbtn = (TextView) getActivity().findViewById(R.id.user_center_login_btn);
        tv_loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), LoginActivity.class));
            }
        });


        // 我的礼包
        View func_my_gift = getActivity().findViewById(R.id.ll_my_gift);
        func_my_gift.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(A_TAG, "starting new activity");

                // Builds the gift-list URL by appending the player name from the base fragment to
                // ServerApi.myGiftCodes, which must already contain a query string because the
                // appended part starts with "&".
                String url = ServerApi.myGiftCodes + "&player_name=" + getPlayerName();


                Intent in = new Intent();
                in.setClass(getActivity(), WebContentActivity.class);

                in.putExtra("url", url);
                in.putExtra("title", "我的礼包");

                Log.i("XYAPPTAG", url);

                startActivity(in);
            }
        });


        // 邀请码
        View func_invite_code = getActivity().findViewById(R.id.ll_invite_code);
        func_invite_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(A_TAG, "starting new activity");

                // Same pattern as the gift row: the invite-status page is opened in
                // WebContentActivity with the player name added as a query parameter.
                String url = ServerApi.myInviteStatus + "&player_name=" + getPlayerName();


                Intent in = new Intent();
                in.setClass(getActivity(), WebContentActivity.class);

                in.putExtra("url", url);
                in.putExtra("title", "邀请码");

                Log.i("XYAPPTAG", url);

                startActivity(in);
            }
        });


        // 积分兑换
        View func_jf_exchange = getActivity().findViewById(R.id.ll_jf_exchange);
        func_jf_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), JfExchangeActivity.class));
            }
        });

        // 买金币
        View buy_jb = getActivity().findViewById(R.id.buy_jb);
        buy_jb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(getActivity(), WalletActivity.class));
            }
        });

        // 客服中心
        View view_ll_kefu_center = getActivity().findViewById(R.id.ll_kefu_center);
        view_ll_kefu_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GotoUtility gu = new GotoUtility(getContext());
                gu.gotoCustomerCenter();
            }
        });


        // 充值详单
        View func_order_detail = getActivity().findViewById(R.id.ll_order_detail);
        func_order_detail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(A_TAG, "starting new activity");

                startActivity(new Intent(getActivity(), OrderDetailActivity.class));
            }
        });

        // 下载中心
        View func_download_center = getActivity().findViewById(R.id.ll_download_center);
        func_download_center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i(A_TAG, "starting new activity");

                startActivity(new Intent(getActivity(), DownloadActivity.class));
            }
        });

        // 检查更新
        View func_check_update = getActivity().findViewById(R.id.ll_check_update);
        func_check_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppInfo ai = new AppInfo();
                // Passes true to AppInfo.doit because the user asked for this check from the menu.
                ai.doit(getContext(), true);
            }
        });

        // 好友邀请
        View func_invite_friends = getActivity().findViewById(R.id.ll_invite_friends);
        func_invite_friends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), InviteFriendActivity.class));
            }
        });


        // 我的优惠券
        View func_my_djq = getActivity().findViewById(R.id.ll_my_djq);
        func_my_djq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GotoUtility gtu = new GotoUtility(getContext());

                gtu.gotoWebContent(
                        "我的优惠券",
                        ServerApi.getMyDjqList
                );
            }
        });


        // 两个圆形按钮
        setIconEvents();

        // 清除缓存
        clear_cache();
        // 退出登录
        func_logout();


        // 意见反馈
        View func_feedback = getActivity().findViewById(R.id.ll_feedback);
        func_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both values come from preferences or the base fragment and are added to the
                // feedback URL as "gild_id" and "player_name".
                String gild_id = getGildId();
                String player_name = getPlayerName();

                Intent in = new Intent();
                in.setClass(getContext(), WebContentActivity.class);

                in.putExtra(
                        "url",
                        ServerApi.addFeedback + "&gild_id=" + gild_id + "&player_name=" + player_name
                );

                in.putExtra("title", "意见反馈");
                startActivity(in);


            }
        });

        // 显示余额
        getBalance();

        // 下拉刷新
        msrl = (SwipeRefreshLayout) getActivity().findViewById(R.id.user_center_swipe);
        // The refresh spinner stays visible until mHandler handles REFRESH_COMPLETE about 2000 ms
        // later, reloads the balance and stops it.
        msrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 2秒后刷新余额
                mHandler.sendEmptyMessageDelayed(REFRESH_COMPLETE, 2000);
            }
        });


        // 两个qq按钮事件
        setQQfunc();
        // 设置顶部图片背景
        setTopBg();


    }

    /**
     * Stretches the header image to the full screen width with wrap-content height, capping the
     * height at five times the width (for example a 1080 px screen gives a cap of 5400 px). A
     * remote background is loaded with Glide only when the "user_center_bg" preference is
     * non-empty; otherwise the layout's own image stays.
     */
    public void setTopBg() {
        ImageView iv_topbg = (ImageView) getActivity().findViewById(R.id.user_center_top_bg);


        int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();

        ViewGroup.LayoutParams lp = iv_topbg.getLayoutParams();
        lp.width = screenWidth;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        iv_topbg.setLayoutParams(lp);
        iv_topbg.setMaxWidth(screenWidth);
        iv_topbg.setMaxHeight(screenWidth * 5);


        String bg_url = getSharedPrefernceInfo("user_center_bg");
        if (!bg_url.equals("")) {
            Glide.with(getActivity())
                    .load(bg_url)
                    .crossFade()
                    .into(iv_topbg);
        }
    }

    /**
     * Caches the balance views and root layout in fields, then sets up three taps: "my game"
     * switches the main activity's tab, and each coin icon shows its description in a bubble.
     */
    public void setIconEvents() {
        // 显示对话泡泡
        tv_gold = (TextView) getActivity().findViewById(R.id.tv_mb_count);
        tv_integral = (TextView) getActivity().findViewById(R.id.tv_jf_count);

        tv_invite_hint = (TextView) getActivity().findViewById(R.id.invite_hint);

        mRootLayout = (RelativeLayout) getActivity().findViewById(R.id.user_center_root);


        ImageView iv_gold = (ImageView) getActivity().findViewById(R.id.iv_gold);
        ImageView iv_integral = (ImageView) getActivity().findViewById(R.id.iv_integral);

        // 开始游戏
        btn_my_game = getActivity().findViewById(R.id.ll_my_game);
        // The cast requires this fragment to be hosted by MainActivity; index 2 is the tab
        // selected from outside the activity.
        btn_my_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setIndexSelectedOutside(2);
            }
        });


        iv_gold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPopupView(v,getResources().getString(R.string.gold_des));
            }
        });
        iv_integral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupView(v,getResources().getString(R.string.integral_des));

            }
        });

    }
    /**
     * Inflates a fresh bubble layout on every call, puts the text in its tvContent view and shows
     * it to the left of the tapped view with an offset of 0.
     */
    public void showPopupView(View view,String content)
    {


        BubblePopupWindow leftTopWindow = new BubblePopupWindow(getActivity());

        View bubbleView = getActivity().getLayoutInflater().inflate(
                R.layout.layout_popup_view, null);

        TextView tvContent = (TextView) bubbleView.findViewById(R.id.tvContent);
        tvContent.setText(content);

        leftTopWindow.setBubbleView(bubbleView);



        leftTopWindow.show(view, Gravity.LEFT, 0.0F);

    }
    /**
     * Sets up the customer-service float buttons in two steps. The cs button toggles the QQ and
     * phone buttons right away. The QQ and phone buttons get click handlers only later, if the
     * contact request succeeds and the server allows them, so until then, or if it fails, tapping
     * them does nothing.
     */
    public void setQQfunc() {
        user_center_cs_wrapper =(LinearLayout)getActivity().findViewById(R.id.user_center_cs_wrapper);
        qq_float_btn = (ImageView) getActivity().findViewById(R.id.user_center_qq);
        phone_float_btn = (ImageView) getActivity().findViewById(R.id.user_center_phone);
        cs_float_btn = (ImageView)getActivity().findViewById(R.id.user_center_cs);

        cs_float_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reads the wrapper's current params so the toggle can change its right margin and
                // apply them again below.
                RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)user_center_cs_wrapper.getLayoutParams();
                if(show_cs_btns)
                {
                    // Shows both contact buttons and sets a right margin of 10; the hide branch
                    // leaves the margin unchanged.
                    qq_float_btn.setVisibility(View.VISIBLE);
                    phone_float_btn.setVisibility(View.VISIBLE);
                    lp.rightMargin=10;
                }
                else
                {
                    qq_float_btn.setVisibility(View.GONE);
                    phone_float_btn.setVisibility(View.GONE);

                }
                user_center_cs_wrapper.setLayoutParams(lp);
                // The flag is flipped after the branch, so it tells what the next tap will do, not
                // what is on screen now.
                show_cs_btns=!show_cs_btns;
            }
        });
        VolleyLoadUtility vlu = new VolleyLoadUtility(getContext());
        vlu.LoadPost(
                ServerApi.getOfficialContact,
                null,
                new NetLoadedCallback() {
                    @Override
                    public void onOk(JSONObject response) {
                        // The "qq" and "phone" values come from the nested "data" object, but the
                        // show_qq and show_phone switches are read from the top-level response.
                        JSONObject data = response.optJSONObject("data");
                        final String qq = data.optString("qq");
                        final String phone = data.optString("phone");
                        String show_qq = response.optString("show_qq");
                        String show_phone = response.optString("show_phone");
                        // A button gets a handler only when its switch is the literal string
                        // "true" and its value is non-empty; optString returns "" for missing
                        // keys, so a missing field counts as off.
                        if (show_qq.equals("true")) {
                            if (qq != null && !qq.equals("")) {
                                setQQClickEvent(qq);
                            }
                        }
                        if (show_phone.equals("true")) {
                            if (phone != null && !phone.equals("")) {
                                setPhoneClickEvent(phone);
                            }
                        }

                    }

                    @Override
                    public void onError(JSONObject data) {

                    }
                }
        );


    }

    /**
     * Captures the QQ number in the listener, so a later call replaces the earlier handler and
     * number.
     */
    public void setQQClickEvent(final String qq) {
        qq_float_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQQChat(qq);
            }
        });
    }

    public void setPhoneClickEvent(final String phone) {
        phone_float_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL opens the dialer with the number filled in and does not place the
                // call itself.
                call(Intent.ACTION_DIAL, phone);

            }
        });
    }

    /**
     * Trims the number both for the empty check and for the tel: URI, so a number made only of
     * spaces shows the toast instead of opening the dialer.
     */
    private void call(String action, String phone) {
        if (phone != null && phone.trim().length() > 0) {
            Intent intent = new Intent(action, Uri.parse("tel:" + phone.trim()));
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), "电话号码不能为空", Toast.LENGTH_LONG).show();
        }
    }
    public void showQQChat(String qq)
    {
        // Opens a chat through the mqqwpa URI scheme with the number as the uin parameter; it
        // needs an installed app that handles that scheme.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin="+qq;
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }


    /**
     * Tooltip version of setIconEvents: it anchors below the count text rather than beside the
     * icon, and one ToolTipsManager is shared by both icons so that each tap first dismisses any
     * open tooltip and only one shows at a time.
     */
    public void setIconEventsWithTooltips() {
        // 显示对话泡泡
        tv_gold = (TextView) getActivity().findViewById(R.id.tv_mb_count);
        tv_integral = (TextView) getActivity().findViewById(R.id.tv_jf_count);

        mRootLayout = (RelativeLayout) getActivity().findViewById(R.id.user_center_root);

        final ToolTipsManager mToolTipsManager = new ToolTipsManager();

        ImageView iv_gold = (ImageView) getActivity().findViewById(R.id.iv_gold);
        ImageView iv_integral = (ImageView) getActivity().findViewById(R.id.iv_integral);

        iv_gold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToolTipsManager.findAndDismiss(tv_gold);
                mToolTipsManager.findAndDismiss(tv_integral);
                ToolTip.Builder builder = new ToolTip.Builder(
                        getActivity(),
                        tv_gold,
                        mRootLayout,
                        getResources().getString(R.string.gold_des),
                        ToolTip.POSITION_BELOW);
                builder.setAlign(ToolTip.ALIGN_RIGHT);

                builder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                builder.setTextColor(ContextCompat.getColor(getActivity(), R.color.GrayTextDark));
                builder.setGravity(ToolTip.GRAVITY_LEFT);
                builder.setTextSize(12);
                // Both tooltips use the same style (white background, dark gray 12 sp text,
                // right-aligned); only the anchor view and the text differ.
                mToolTipsManager.show(builder.build());
            }
        });
        iv_integral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mToolTipsManager.findAndDismiss(tv_gold);
                mToolTipsManager.findAndDismiss(tv_integral);

                ToolTip.Builder builder = new ToolTip.Builder(
                        getActivity(),
                        tv_integral,
                        mRootLayout,
                        getResources().getString(R.string.integral_des),
                        ToolTip.POSITION_BELOW);
                builder.setAlign(ToolTip.ALIGN_RIGHT);
                builder.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.colorWhite));
                builder.setTextColor(ContextCompat.getColor(getActivity(), R.color.GrayTextDark));
                builder.setGravity(ToolTip.GRAVITY_LEFT);
                builder.setTextSize(12);
                mToolTipsManager.show(builder.build());
            }
        });

        // 开始游戏
        btn_my_game = getActivity().findViewById(R.id.ll_my_game);
        btn_my_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setIndexSelectedOutside(2);
            }
        });


    }

    public void clearUsername() {

        // Logs out locally by writing "" instead of removing the key, which getUsername and both
        // header methods treat as logged out; commit writes synchronously before logout goes on.
        SharedPreferences msp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor msp_editor = msp.edit();
        msp_editor.putString("username", "");
        msp_editor.commit();

    }

    public String getUsername() {

        // Returns "" when no username was ever stored, so callers can compare with equals without
        // a null check.
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("username", "");
    }

    public String getGildId() {

        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("gild_id", "");
    }

    /**
     * Loads coin, points and invite-hint values from the server and writes them into the views
     * that setIconEvents stored. Empty "jb" or "jf" values leave the previous text, but
     * invite_hint is always written, so a missing hint clears the view. There is no error
     * callback, so a failed request leaves the views unchanged.
     */
    public void getBalance() {


        VolleyLoadUtility vlu = new VolleyLoadUtility(getContext());
        vlu.LoadPost(
                ServerApi.getMyBalance,
                null,
                new NetLoadedCallback() {
                    @Override
                    public void onOk(JSONObject response) {

                        JSONObject data = response.optJSONObject("data");

                        String jb = data.optString("jb");
                        String jf = data.optString("jf");
                        String invite_hint = data.optString("invite_hint");

                        if (!jb.equals("")) {
                            tv_gold.setText(jb);
                        }
                        if (!jf.equals("")) {
                            tv_integral.setText(jf);
                        }
                        tv_invite_hint.setText(invite_hint);
                    }
                }
        );

    }

    /**
     * Only the "not logged in" toast is shown when no username is stored; otherwise a confirmation
     * dialog with "OK" and "Back" buttons runs the logout.
     */
    public void func_logout() {

        View area = getActivity().findViewById(R.id.ll_exit_login);
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {



                if(getUsername().equals(""))
                {
                    Toast.makeText(getActivity(), "您还没有登录哦", Toast.LENGTH_LONG).show();
                }
                else{

                    new AlertDialog.Builder(getActivity()).setTitle("系统提示")
                            .setCancelable(false)
                            .setMessage("确定要退出登录吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Checks the username again because it can change between
                                    // opening the dialog and confirming it.
                                    if(!getUsername().equals(""))
                                    {
                                        clearUsername();
                                        // Sets a new default CookieHandler backed by
                                        // PersistentCookieStore with ACCEPT_ALL, just before
                                        // sending the logout request.
                                        CookieManager manager = new CookieManager(new PersistentCookieStore(getContext()),
                                                CookiePolicy.ACCEPT_ALL);
                                        CookieHandler.setDefault(manager);

                                        // The logout request goes on the application-wide Volley
                                        // queue; its callbacks only log, so nothing waits for the
                                        // server.
                                        RequestQueue mrq = XyappApplication.getInstance().getRequestQueue();
                                        CustomRequest jsonObjectRequest =
                                                new CustomRequest(
                                                        Request.Method.POST,
                                                        ServerApi.player_logout,
                                                        null,
                                                        new Response.Listener<JSONObject>() {
                                                            @Override
                                                            public void onResponse(JSONObject response) {
                                                                Log.i("TAG", "get charge sign");
                                                                Log.i("TAG", response.toString());

                                                            }
                                                        },
                                                        new Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                Log.e("TAG", error.getMessage(), error);
                                                            }
                                                        }

                                                );
                                        mrq.add(jsonObjectRequest);

                                        // The success toast, header reset and login status are all
                                        // updated right after the request is queued, without
                                        // waiting for the server's answer.
                                        Toast.makeText(getActivity(), "退出成功", Toast.LENGTH_LONG).show();
                                        // Needs clearUsername to have run already, because
                                        // updateTopLoginBlockun acts only when the stored username
                                        // is empty.
                                        updateTopLoginBlockun();
                                        setPlayerLoginStatus(false);


                                    }

                                }
                            }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
                }







            }
        });
    }

    /**
     * Wires the clear-cache row: after confirmation it deletes everything under the app's cache
     * directory and shows a toast; the directory itself is kept.
     */
    public void clear_cache() {

        View area = getActivity().findViewById(R.id.ll_clear_cache);
        area.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(getActivity()).setTitle("系统提示")
                        .setCancelable(false)
                        .setMessage("确定要删除缓存吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCacheFiles(getActivity().getCacheDir());
                                Toast.makeText(getActivity(), "缓存清理完毕", Toast.LENGTH_LONG).show();

                            }
                        }).setNegativeButton("返回", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();
            }
        });
    }

    // 删除缓存目录下的所有文件（图片、网页和请求缓存）
    private void deleteCacheFiles(File dir) {
        // listFiles returns null when the path is not a readable directory, which ends the
        // recursion for that path.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                // Children are deleted first because File.delete does not remove a directory that
                // still has entries.
                deleteCacheFiles(f);
            }
            // The result of delete is ignored, so files that cannot be removed are skipped
            // silently and the completion toast still shows.
            f.delete();
        }
    }

    public boolean UserIsLoggedin() {
        // Same empty-string rule as getUsername, but it reads preferences through the activity and
        // shows the stored username in a toast before answering.
        String username = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("username", "");
        Toast.makeText(getActivity(), "username is " + username, Toast.LENGTH_LONG).show();
        if (username.equals("")) {
            return false;
        }
        return true;

    }

    /**
     * Opens LoginActivity, the same screen the header's login button opens.
     */
    public void RedirectToLogin() {
        startActivity(new Intent(getActivity(), LoginActivity.class));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops a pending refresh so handleMessage does not run getBalance and the toast after the
        // fragment is destroyed.
        mHandler.removeMessages(REFRESH_COMPLETE);
    }

    // 下拉刷新完成后更新余额
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only REFRESH_COMPLETE is handled; messages with any other code are ignored.
            switch (msg.what) {
                case REFRESH_COMPLETE:
                    Log.i("XYAPPTAG","updating balance info");
                    getBalance();
                    Toast.makeText(getActivity(), "刷新成功", Toast.LENGTH_LONG).show();
                    // Stops the spinner right after the balance request is sent, without waiting
                    // for its response.
                    msrl.setRefreshing(false);
                    break;
            }
        }
    };
}
