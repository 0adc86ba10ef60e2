/*
 * Serializable holder of a download's URL, name, icon and platform name.
 */
package com.fenranex.xyapp.bean;

import java.io.Serializable;

public class MyDownloadFileInfo implements Serializable {
	public String url;
	public String name;
	public String icon;
	public String platform_name;
}
