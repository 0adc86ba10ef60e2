package com.fenranex.xyapp.bean;

public class Gift {

	public String gift_id; //礼包ID
	public String name; //礼包名称
	public String content; //礼包内容
	public int get_count; //已被领取的数量
	public int total_count; //礼包总量
	/**
	 * Starts as "" rather than null.
	 */
	public String player_ever_get = "";//礼包是否已经被领取过
}
