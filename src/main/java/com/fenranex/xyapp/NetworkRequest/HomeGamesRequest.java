/*
 * Posts the given parameters to a caller-supplied URL and logs the raw JSON reply. On code 0 it
 * maps the whole reply onto a HomeGamesBean and hands that to the AfterRequest callback. It reuses
 * the parent's shared client and failure toast.
 */
package com.fenranex.xyapp.NetworkRequest;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenranex.xyapp.networkbeans.HomeGamesBean;
import com.mph.okdroid.response.JsonResHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class HomeGamesRequest extends BaseRequest {


	public HomeGamesBean resultDataObjects = null;

	/**
	 * The implicit call to the parent's no-argument constructor still initialises okDroid from the
	 * application before these fields are set.
	 */
	public HomeGamesRequest(Context context,AfterRequest mAfterRequest) {
		super.mContext=context;
		super.mAfterRequest=mAfterRequest;
	}

	public void do_request(String url,HashMap<String, String> mParams){
		okDroid.post().url(url).params(mParams).tag(this).enqueue(new JsonResHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (response == null) {
					return;
				}
				String res_str = response.toString();
				// Logs the full reply under the XYAPPREQUEST tag before the empty check, so every
				// non-null reply is logged.
				Log.i("XYAPPREQUEST", res_str);
				if (TextUtils.isEmpty(res_str)) {
					return;
				}

				// A missing or non-numeric "code" reads as 0 and is treated as success.
				int response_code = response.optInt("code");
				if (response_code == 0) {
					Gson gson = new Gson();
					resultDataObjects = gson.fromJson(res_str, HomeGamesBean.class);
					mAfterRequest.action(resultDataObjects);
				}
			}

			@Override
			public void onFailed(int statusCode, String errMsg) {
				Toast.makeText(mContext, "请求失败", Toast.LENGTH_LONG).show();
			}

		});
	}
}
