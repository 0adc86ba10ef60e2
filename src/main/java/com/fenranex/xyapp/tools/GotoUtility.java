/*
 * Opens the app's in-app web page screens by building an Intent with "url" and "title" extras and
 * starting it from the context given to the constructor. The customer-service and feedback methods
 * read the channel id and player name from PreferenceUtility and append them as query parameters
 * to server addresses. gotoActivityPage reads its title, url and share text from default shared
 * preferences and passes them to the V2 method. The session variants add FLAG_ACTIVITY_NEW_TASK so
 * they can start an activity from a non-Activity context.
 */
package com.fenranex.xyapp.tools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.fenranex.xyapp.BeautifyWebContentActivity;
import com.fenranex.xyapp.WebContentActivity;
import com.fenranex.xyapp.WebContentFloatBtnActivity;
import com.fenranex.xyapp.bean.ServerApi;

public class GotoUtility {
    private Context context;

    public GotoUtility (Context context){
        this.context = context;

    }

    public void gotoCustomerCenter(){
        PreferenceUtility pu = new PreferenceUtility(context);
        String gild_id = pu.getGildId();
        String player_name = pu.getPlayerName();

        Intent in = new Intent();
        in.setClass(context, WebContentFloatBtnActivity.class);
        // The appended parameters begin with "&", so ServerApi.getCsCenter must already contain a
        // query string. Only player_name is URL-encoded; gild_id is sent as stored.
        in.putExtra("url", ServerApi.getCsCenter + "&gild_id=" + gild_id + "&player_name=" + Uri.encode(player_name));
        in.putExtra("title","客服中心");
        context.startActivity(in);
    }

    public void gotoFeedback(){
        PreferenceUtility pu = new PreferenceUtility(context);
        String gild_id = pu.getGildId();
        String player_name = pu.getPlayerName();

        Intent in = new Intent();
        in.setClass(context, WebContentActivity.class);
        // Builds the same parameters as the customer-center URL, against the feedback address.
        in.putExtra("url", ServerApi.addFeedback + "&gild_id=" + gild_id + "&player_name=" + Uri.encode(player_name));
        in.putExtra("title","意见反馈");
        context.startActivity(in);
    }

    /**
     * Starts the activity without FLAG_ACTIVITY_NEW_TASK, so this method, gotoBeautifulWebContent
     * and the two methods above need an Activity context.
     */
    public void gotoWebContent(String title, String url){
        Intent in = new Intent();
        in.setClass(context, WebContentActivity.class);
        in.putExtra("url", url);
        in.putExtra("title", title);
        context.startActivity(in);
    }
    /**
     * Differs from gotoWebContent only in the activity it opens.
     */
    public void gotoBeautifulWebContent(String title, String url){
        Intent in = new Intent();
        in.setClass(context, BeautifyWebContentActivity.class);
        in.putExtra("url", url);
        in.putExtra("title", title);
        context.startActivity(in);
    }

    public void gotoSessionWebContentActivity(String title, String url){
        Intent in = new Intent();
        in.setClass(context, WebContentActivity.class);
        in.putExtra("url", url);
        in.putExtra("title", title);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必须要有这一行,否则会报错:android.util.AndroidRuntimeException:
        //Calling startActivity() from outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag.
        //Is this really what you want?

        context.startActivity(in);
    }

    public void gotoSessionWebContentActivityV2(String title, String url, String share_txt){
        Intent in = new Intent();
        in.setClass(context, WebContentActivity.class);
        in.putExtra("url", url);
        in.putExtra("title", title);
        // share_txt is the only extra beyond those of gotoSessionWebContentActivity.
        in.putExtra("share_txt", share_txt);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);//必须要有这一行,否则会报错:android.util.AndroidRuntimeException:
        //Calling startActivity() from outside of an Activity context requires the FLAG_ACTIVITY_NEW_TASK flag.
        //Is this really what you want?

        context.startActivity(in);
    }
    public void gotoActivityPage(){
        // Missing keys come back as empty strings, so the page opens with an empty url and title
        // if they were never saved.
        SharedPreferences msp = PreferenceManager.getDefaultSharedPreferences(context);
        String title = msp.getString("activity_page_title","");
        String url = msp.getString("activity_page_url","");
        String share_txt = msp.getString("activity_share_txt", "");
        gotoSessionWebContentActivityV2(title, url, share_txt);
    }
}
