/*
 * Contact screen with two buttons that look up the official phone number and chat number via
 * getPreferencePair and pass them to the dialer or a chat link. The handling matches the web
 * bridge in CommonPopupWebActivity: an empty number or a missing handler ends in a toast, not a
 * crash.
 */
package com.fenranex.xyapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

public class ContactCsActivity extends BackBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_contact_us);
        this.func_close_this(R.id.popup_web_close);
        ImageView phone_bt = (ImageView) this.findViewById(R.id.btn_phone);
        phone_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The phone number is looked up when the button is tapped, so a value stored later
                // is still picked up.
                CallPhone(getPreferencePair("official_contact_phone"));
            }
        });
        ImageView qq_bt = (ImageView) this.findViewById(R.id.btn_qq);
        qq_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showQQChat(getPreferencePair("official_contact_qq"));
            }
        });

    }

    public void showQQChat(String qq) {
        Log.i("XYAPPTAG", "about to show qq dialog " + qq);
        // The number goes into the URI unencoded; if no app handles the scheme, the catch below
        // shows a toast.
        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + qq;
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            Toast.makeText(this,
                    "您的手机里好像没有安装QQ", Toast.LENGTH_LONG).show();

        }
    }

    public void CallPhone(String phone) {
        // Null or blank input stops here with a toast; otherwise the trimmed number opens the
        // dialer without placing a call.
        if (phone != null && phone.trim().length() > 0) {
            try {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + phone.trim()));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(this,
                        "您的手机拨号功能似乎有点问题", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this,
                    "电话号码不能为空", Toast.LENGTH_LONG).show();
        }
    }
}
