/*
 * A RecyclerView that, once removed from its window, swaps its adapter for null so the adapter and
 * its child views are no longer held by this view.
 */
package com.ixlerel.dev532338.app719647;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class DetachingRecyclerView extends RecyclerView {

    public DetachingRecyclerView(Context context) {
        super(context);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DetachingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onDetachedFromWindow() {
        // The superclass detach runs first; swapAdapter is then passed true, so existing child
        // views are removed and recycled along with the adapter.
        super.onDetachedFromWindow();
        // release the adapter once the view is detached
        swapAdapter(null, true);
    }
}
