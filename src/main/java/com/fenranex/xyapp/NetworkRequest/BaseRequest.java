/*
 * Sends a POST through the application's shared OkDroid client and, when the JSON reply carries
 * code 0, parses the whole reply with Gson and passes it to the stored AfterRequest callback.
 * Network failures show a long toast on the stored Context. Null, empty or non-zero-code replies
 * end silently, with no callback. Subclasses reuse the client, context and callback fields and add
 * their own request methods.
 */
package com.fenranex.xyapp.NetworkRequest;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenranex.xyapp.XyappApplication;
import com.fenranex.xyapp.bean.ServerApi;
import com.mph.okdroid.OkDroid;
import com.mph.okdroid.response.JsonResHandler;

import org.json.JSONObject;

public class BaseRequest {

	public OkDroid okDroid = XyappApplication.getInstance().getOkDroid();
	public AfterRequest mAfterRequest = null;
	public Context mContext = null;
	public Object resultDataObjects = null;

	public BaseRequest(Context context,AfterRequest mAfterRequest) {
		this.mContext  = context;
		this.mAfterRequest = mAfterRequest;
	}
	
	BaseRequest(){}
	
	public void do_request(){
		okDroid.post().url(ServerApi.getGamepaySettings).tag(this).enqueue(new JsonResHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (response == null) {
					return;
				}
				String res_str = response.toString();
				if (TextUtils.isEmpty(res_str)) {
					return;
				}

				// optInt yields 0 when "code" is missing or not numeric, so such replies also take
				// the success path.
				int response_code = response.optInt("code");
				if (response_code == 0) {
					response.optJSONArray("data");
					Gson gson = new Gson();
					// The full reply, not only "data", is parsed; with Object.class Gson builds
					// maps and lists, and mAfterRequest must be non-null here or the next call
					// throws.
					resultDataObjects = gson.fromJson(res_str, Object.class);
					mAfterRequest.action(resultDataObjects);
				}
			}

			@Override
			public void onFailed(int statusCode, String errMsg) {
				Toast.makeText(mContext, "请求失败", Toast.LENGTH_LONG).show();
			}

		});
	}



	public Object getResult(){
		return resultDataObjects;
	}

}
