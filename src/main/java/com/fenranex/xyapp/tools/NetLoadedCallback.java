package com.fenranex.xyapp.tools;

import org.json.JSONObject;

/**
 * Base callback for network results; both hooks do nothing unless overridden.
 */
public class NetLoadedCallback {
	public void onOk(JSONObject data){}
	public void onError(JSONObject data){}
}
