/*
 * Declares storage for per-thread download progress records, keyed by URL plus thread id, so
 * progress can be recorded, updated, queried, checked for existence and deleted.
 */
package com.fenranex.xyapp.download.db;

import com.fenranex.xyapp.download.bean.ThreadInfo;

import java.util.List;

public interface ThreadDAO {
	// 插入线程信息
	public void insertThread(ThreadInfo threadInfo);
	// 删除线程信息
	public void deleteThread(String url, int thread_id);
	// 更新线程信息
	public void updateThread(String url, int thread_id, long finished);
	// 查询文件的线程信息
	public List<ThreadInfo> getThread(String url);
	// 判断线程是否已经存在
	public boolean isExists(String url, int thread_id);
}
