/*
 * Requests recommended platforms from the fixed ServerApi.get_home_recommend_platform endpoint
 * with caller-supplied POST parameters. On a reply with code 0 it parses the entire reply into a
 * RecommendPlatformBean and passes it to the AfterRequest callback. Network failures show a long
 * toast on the stored Context, and null, empty or non-zero-code replies return without calling
 * back.
 */
package com.fenranex.xyapp.NetworkRequest;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fenranex.xyapp.bean.ServerApi;
import com.fenranex.xyapp.networkbeans.RecommendPlatformBean;
import com.mph.okdroid.response.JsonResHandler;

import java.util.HashMap;

import org.json.JSONObject;

public class HomeRecommendPlatformsRequest extends BaseRequest {


	public RecommendPlatformBean resultDataObjects = null;

	public HomeRecommendPlatformsRequest(Context context,AfterRequest mAfterRequest) {
		super.mContext=context;
		super.mAfterRequest=mAfterRequest;
	}

	/**
	 * mParams becomes the POST form parameters; the callback runs later, when the reply arrives,
	 * not before this method returns.
	 */
	public void do_request(HashMap<String, String> mParams){
		okDroid.post().url(ServerApi.get_home_recommend_platform).params(mParams).tag(this).enqueue(new JsonResHandler() {

			@Override
			public void onSuccess(int statusCode, JSONObject response) {
				if (response == null) {
					return;
				}
				String res_str = response.toString();
				if (TextUtils.isEmpty(res_str)) {
					return;
				}

				int response_code = response.optInt("code");
				if (response_code == 0) {
					response.optJSONArray("data");
					Gson gson = new Gson();
					resultDataObjects = gson.fromJson(res_str, RecommendPlatformBean.class);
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
