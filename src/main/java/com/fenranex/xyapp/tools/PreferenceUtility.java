/*
 * Reads the player name and gild id from the app's default shared preferences, which are opened
 * once in the constructor.
 */
package com.fenranex.xyapp.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtility {
    public Context context;
    public SharedPreferences msp;
    public PreferenceUtility(Context ctx)
    {
        this.context = ctx;
        msp= PreferenceManager.getDefaultSharedPreferences(this.context);
    }
    public String getPlayerName()
    {
        return msp.getString("username","");
    }
    public String getGildId()
    {
        String gild_id = msp.getString("gild_id","");
        if(gild_id.equals(""))
        {
            // A missing or empty stored value falls back to "3", so callers never get an empty
            // string.
            gild_id = "3";
        }
        return gild_id;
    }
}
