package com.fenranex.xyapp.bean;

/**
 * The field is static but not final, so switch case labels cannot use it.
 */
public class MyMessage {

	/* Message ID 标识号，用于消息处理时的消息分类*/
	public static int CHECK_VERSION_MATCH = 1;
}
