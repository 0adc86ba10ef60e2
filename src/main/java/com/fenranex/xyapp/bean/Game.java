/*
 * Holds one game's display and download data and fills it from a JSON object in one of two
 * layouts. getFromJsonObj reads the plain field names. getFromJsonObj_gpg also reads the id from
 * g_id and the category, and takes discounts from the my_-prefixed keys. Fields a layout does not
 * read keep their previous or default values.
 */
package com.fenranex.xyapp.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class Game {
	
	public String id;
	public String name;
	public String download_url;
	public String discount;
	public String discount_first;
    public String platform_name;
	public String category_name = "默认分类";
	public String rank;
	public String size;
	public String icon;
    public String one_des;
    public String preorder_num;
    public String benefit_txt = "";
    public String benefit_type = "";


    public String server_name;//只有某个服务器才有的

	public String is_mine; //用来判断是否是自己的游戏
	public String create_time;//游戏加入服务器时间
	public String up_time; //信息更新时间
	
	public boolean pre_order_status;//预约状态，已预约设置为true，未预约设置为false
	
	public String download_count;
	
	/**
	 * Keys are read in order with get, which throws on a missing key; the exception is only
	 * printed, so fields after the missing one stay unset while earlier ones are kept.
	 */
	public void getFromJsonObj(JSONObject json_obj){
		try {
			name = json_obj.get("name").toString();
			download_url = json_obj.get("download_url").toString();			
			discount = json_obj.get("discount").toString();
			discount_first = json_obj.get("discount_first").toString();
			platform_name = json_obj.get("platform_name").toString();			
			size = json_obj.get("size").toString();
			icon = json_obj.get("icon").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public void getFromJsonObj_gpg(JSONObject json_obj){
		try {
			id = json_obj.get("g_id").toString();
			name = json_obj.get("name").toString();			
			download_url = json_obj.get("download_url").toString();
			discount = json_obj.get("my_discount").toString();
			discount_first = json_obj.get("my_discount_first").toString();
			platform_name = json_obj.get("platform_name").toString();
			// optString gives an empty string when the key is absent, replacing the default
			// category instead of throwing.
			category_name = json_obj.optString("category_name");
			size = json_obj.get("size").toString();				
			icon = json_obj.get("icon").toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
