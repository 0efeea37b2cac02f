/*
 * Callback with no arguments, used to ask that more items be loaded.
 */
package com.renlerel.dpstatus;

public interface LoadMoreListener {
    void onLoadMore();
}
