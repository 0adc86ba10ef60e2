/*
 * Carries the texts and price shown in the game payment view, read from an order_info JSON object;
 * all strings start empty so a view can render before parsing.
 */
package com.fenranex.xyapp.bean;

import org.json.JSONObject;

public class GamePayVO {
	public double final_price = 0; // 最终支付价格
	public String text_product = ""; //消费商品主体名(比如：传奇)
	public String text_des = "";     //消费描述（比如：1元购买20点游戏币）
	public String text_origin_price = ""; //订单原始金额
	public String text_reduce = ""; //立减了多少钱
	public String text_final_price = ""; //最终价格
	public String text_djq_info = ""; // 代金券信息
	public String text_jifen_info = ""; // 积分信息
	public String text_can_use_yhq = ""; //能否使用代金券
	public String text_can_use_jifen = ""; //能否使用积分
	
	public GamePayVO(){
		
	}
	
	public void getFromJsonObj(JSONObject order_info){
		// optDouble yields NaN when final_price is missing or not numeric; each optString call
		// yields an empty string for a missing key, so no field here becomes null.
		final_price = order_info.optDouble("final_price");
		text_product = order_info.optString("text_product");
		text_des = order_info.optString("text_des");
		text_origin_price = order_info.optString("text_origin_price");
		text_reduce = order_info.optString("text_reduce");
		text_final_price = order_info.optString("text_final_price");
		text_djq_info = order_info.optString("text_djq_info");
		text_jifen_info = order_info.optString("text_jifen_info");
		text_can_use_yhq = order_info.optString("text_can_use_yhq");
		text_can_use_jifen = order_info.optString("text_can_use_jifen");
		
	}
	

}
