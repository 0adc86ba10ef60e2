/*
 * Base fragment that inflates fragment_base by default, reads default SharedPreferences strings
 * and writes the is_login flag, mirroring the activity helpers. The helpers call getContext(), so
 * they need the fragment to be attached; missing keys read as an empty string.
 */
package com.fenranex.xyapp;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class BaseFragment extends Fragment {

    public SharedPreferences msp ;
    public BaseFragment() {
        // Required empty public constructor
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_base, container, false);
    }
    public String getPlayerName() {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString("username", "");
    }

    public String getSharedPrefernceInfo(String key) {
        return PreferenceManager.getDefaultSharedPreferences(getContext()).getString(key, "");
    }

    public void setPlayerLoginStatus(Boolean v) {
        msp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor msp_editor = msp.edit();
        msp_editor.putBoolean("is_login", v);
        msp_editor.commit();
    }
}
