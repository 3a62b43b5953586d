package com.ixlerel.dev532338.app719647;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * A {@link GridLayoutManager} that adapts its span count to the width of its
 * RecyclerView on larger screens.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    protected WeakReference<RecyclerView> recyclerView = new WeakReference<>(null);
    /**
     * This field must stay without an initializer. The super constructor calls setSpanCount, and
     * an initializer would run afterward and overwrite the value.
     */
    protected int spanCount;
    private final int initialSpanCount;

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
        this.initialSpanCount = spanCount;
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        this.spanCount = spanCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        recyclerView = new WeakReference<>(view);
        // Starts from the constructor argument, so repeated attaches do not compound the count.
        setSpanCount(calculateSpanCount(this.initialSpanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        recyclerView = new WeakReference<>(null);
    }

    /**
     * Calculates the new span count based on the initial span count and the width of the RecyclerView.
     * @param initialSpanCount the original span count set for this GridLayoutManager
     * @return  the corrected span count for this GridLayoutManager
     */
    protected final int calculateSpanCount(int initialSpanCount) {
        // Only the view that is currently attached is used. Once it is detached, the count is
        // returned unchanged.
        RecyclerView view = recyclerView.get();
        if (view == null) {
            return initialSpanCount;
        }

        int spanCount = initialSpanCount;

        int currentWidth = view.getWidth();
        if (currentWidth == 0) {
            // the view has not been laid out yet; recalculate once it has
            view.getViewTreeObserver().addOnGlobalLayoutListener(new SpanCountListener(view));
            return spanCount;
        }

        Context context = view.getContext();
        final boolean isTablet = ThemeUtils.isTablet(context);
        if (isTablet) {
            // initialSpanCount must be at least 1.
            int desiredColumnWidth = ThemeUtils.getPreferredGridWidth(context) / initialSpanCount;

            int min = Integer.MAX_VALUE;
            int prev_min = Integer.MAX_VALUE;
            int idx = initialSpanCount;

            // try growing span counts and keep the one whose column width is closest to the desired one;
            // stop as soon as the difference starts growing again
            final int THRESHOLD = 9;
            // Tries counts from initial to initial + 8. On a tie, the smaller count is kept.
            // Example: width 1200, preferred grid width 600 and initial 2 give a desired width of
            // 300. Counts 2, 3, 4 and 5 give differences of 300, 100, 0 and 60, so 4 is returned
            // at count 5.
            for (int i = 0; i < THRESHOLD; i++) {
                int count = initialSpanCount + i;

                int w = currentWidth / count;
                int diff = Math.abs(w - desiredColumnWidth);
                if (diff < min) {
                    min = diff;
                    idx = count;
                } else if (diff > prev_min) {
                    return idx;
                }
                prev_min = diff;
            }
            return idx;
        }

        return spanCount;
    }

    protected final class SpanCountListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public SpanCountListener(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public final void onGlobalLayout() {
            final View target = recyclerView;
            // The listener removes itself first so it fires only once. Before API 16, only the
            // older method name exists.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                target.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            } else {
                target.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
            // The cast fails if the view's layout manager has been replaced by one that is not a
            // GridLayoutManager.
            GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            layoutManager.setSpanCount(calculateSpanCount(initialSpanCount));
        }
    }

}
