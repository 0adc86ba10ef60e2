/*
 * Defines string constants used as action names. Each value equals its constant's name, except
 * ANDROID_INSTALL_APP_COMPLETED, which takes its value from Intent.ACTION_PACKAGE_ADDED.
 */
package com.fenranex.xyapp.bean;

import android.content.Intent;

public class MyActions {

	public static final String OPEN_APP = "OPEN_APP";
	
	public static final String GAME_DOWNLOAD_ADD = "GAME_DOWNLOAD_ADD";
	
	public static final String GAME_DOWNLOAD_PAUSE = "GAME_DOWNLOAD_PAUSE";
	
	/**
	 * The value keeps the same spelling as the name, so senders and receivers must use this
	 * constant rather than a retyped string.
	 */
	public static final String GAME_DOWNLOAD_SET_PASUED = "GAME_DOWNLOAD_SET_PASUED";
	public static final String GAME_DOWNLOAD_SET_COMPLETED = "GAME_DOWNLOAD_SET_COMPLETED";//完成后
	
	public static final String GAME_DOWNLOAD_SET_ERROR = "GAME_DOWNLOAD_SET_ERROR";
	public static final String GAME_DOWNLOAD_SET_PENDING = "GAME_DOWNLOAD_SET_PENDING";//开始前
	public static final String GAME_DOWNLOAD_SET_STARTED = "GAME_DOWNLOAD_SET_STARTED";//开始后
	public static final String GAME_DOWNLOAD_SET_CONNECTED = "GAME_DOWNLOAD_SET_CONNECTED";
	
	public static final String GAME_DOWNLOAD_UPDATE_PROGRESS = "GAME_DOWNLOAD_UPDATE_PROGRESS";
	public static final String ANDROID_INSTALL_APP_COMPLETED = Intent.ACTION_PACKAGE_ADDED;
	public static final String START_TASK_ID_DOWNLOAD = "START_TASK_ID_DOWNLOAD";
	public static final String PAUSE_TASK_ID_DOWNLOAD = "PAUSE_TASK_ID_DOWNLOAD";
	public static final String INSTALL_TASK_ID_DOWNLOAD = "INSTALL_TASK_ID_DOWNLOAD";
	public static final String DELETE_DOWNLOAD = "DELETE_DOWNLOAD";
	
	public static final String showAppAddedDialog = "showAppAddedDialog";
	public static final String GamePayOK = "GamePayOK";
	public static final String CloseGamePay = "CloseGamePay";
	
	
}
