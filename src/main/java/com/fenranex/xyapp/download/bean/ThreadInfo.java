package com.fenranex.xyapp.download.bean;

/**
 * One download thread's record for a file, as ThreadDAO stores it: the file url, the thread id and
 * how many bytes that thread has finished.
 */
public class ThreadInfo {
	public int thread_id;
	public String url;
	public long finished;
}
