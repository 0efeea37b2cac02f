/*
 * Callback that receives a vertical scroll amount, dy.
 */
package com.renlerel.dpstatus;

public interface OnScrollPositionListener {
    void onScrolled(int dy);
}
