// Stand-in for the library com.jwenfeng.library.pulltorefresh (BaseRefreshListener), written for
// this project from its callers.
package com.jwenfeng.library.pulltorefresh;

/**
 * Told when the user pulls a PullToRefreshLayout far enough and lets go.
 */
public interface BaseRefreshListener {

    /**
     * Pulled down at the top of the list. Call PullToRefreshLayout.finishRefresh() when done.
     */
    void refresh();

    /**
     * Pulled up at the bottom of the list. Call PullToRefreshLayout.finishLoadMore() when done.
     */
    void loadMore();
}
