/*
 * Wraps a JSON string and turns it into a DemoSign on demand, copying resultCode, message and
 * Data.paramStr when those keys exist. Absent keys are left at their defaults: 0 or null.
 */
package com.fenranex.xyapp.pay.alipay;

import org.json.JSONObject;

public class DemoSignProxy {

    private String mJson;
    private DemoSign mBean;

    public DemoSignProxy(String mJson){
        this.mJson = mJson;
    }

    /**
     * Parses again on each call. Any parse error returns null. A null mJson returns whatever mBean
     * already held, which is null at first.
     */
    public DemoSign getBean() {
        try {
            if (mJson != null){
                JSONObject obj = new JSONObject(mJson);
                mBean = new DemoSign();
                if (obj.has("resultCode")) {
                    mBean.resultCode = obj.optInt("resultCode");
                }
                if (obj.has("message")){
                    mBean.message = obj.optString("message");
                }
                if (obj.has("Data")){
                    mBean.Data = mBean.new SignInfo();
                    JSONObject objData = new JSONObject(obj.getString("Data"));
                    if (objData.has("paramStr")){
                        mBean.Data.paramStr = objData.optString("paramStr");
                    }
                }
            }
        } catch (Exception e) {
            if (mBean != null){
                mBean = null;
            }
            e.printStackTrace();
        }
        return mBean;
    }
}
