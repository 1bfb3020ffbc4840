/*
 * In landscape, widens a grid to more columns so that each column stays close to the width it
 * would have in portrait. The base count given to setSpanCount is kept in spanCount.
 * computeSpanCount derives the effective count from that base and from the RecyclerView, which is
 * held weakly between attach and detach. If the view has not been measured yet, a one-shot layout
 * listener runs the computation again after layout.
 */
package com.talrivel.Lagu_judika_terbaru_offline;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

public class ColumnGridLayoutManager extends GridLayoutManager {

protected int spanCount;
protected WeakReference<RecyclerView> recyclerViewRef = new WeakReference<>(null);

    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

/**
 * Returns the base unchanged in portrait, when no view is attached, or before measurement.
 */
protected final int computeSpanCount(int baseSpanCount) {
    RecyclerView recyclerView = recyclerViewRef.get();
    if (recyclerView == null) {
        return baseSpanCount;
    }
    int spanCount = baseSpanCount; // Default if computing fails
    // A width of 0 means the view has not been laid out yet, so the listener repeats the
    // computation once it has.
    if (recyclerView.getWidth() == 0) {
        ViewTreeObserver viewTreeObserver = recyclerView.getViewTreeObserver();
        viewTreeObserver
            .addOnGlobalLayoutListener(new ColumnLayoutListener(recyclerView));
        return spanCount;
    }
    Context context = recyclerView.getContext();
    if (ScreenUtils.isLandscape(context)) {
        int gridViewWidth = recyclerView.getWidth();
        int columnWidth = ScreenUtils.getPortraitWidth(context) / baseSpanCount;
        int numColumns = baseSpanCount;
        
        // Pick the column count whose width comes closest to the reference column width
        int bestColStrech = Integer.MAX_VALUE;
        int prevColStrech = Integer.MAX_VALUE;
        // Tries base to base+8 columns and stops at the first count that gets worse. For example,
        // a portrait width of 1080 with base 2 gives a reference of 540; a landscape width of 1920
        // gives differences of 420, 100, 60 and then 156, so the result is 4 columns.
        for (int i = 0; i < 9; i++) {
            int col = baseSpanCount + i;
            int colWidth = gridViewWidth / col;
            int colStrech = Math.abs(colWidth - columnWidth); 
            if (colStrech < bestColStrech) {
                bestColStrech = colStrech;
                numColumns = col;
            } else if (colStrech > prevColStrech) {
                break;
            }
            prevColStrech = colStrech;
        }
        spanCount = numColumns;
    }
    return spanCount;
}

protected final class ColumnLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private RecyclerView view;
    public ColumnLayoutListener(RecyclerView v) {
        this.view = v;
    }
    @SuppressWarnings("deprecation")
    @Override 
    public final void onGlobalLayout() {
        // The listener is removed first, so the recomputation runs only once per registration.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        // Goes through super.setSpanCount so the base is not overwritten; otherwise each
        // recomputation would start from the widened count and keep adding columns.
        ColumnGridLayoutManager.super.setSpanCount(computeSpanCount(spanCount));
    }
}

   @Override
    public void onAttachedToWindow(RecyclerView recyclerView) {
        super.onAttachedToWindow(recyclerView);
        recyclerViewRef = new WeakReference<>(recyclerView);
        super.setSpanCount(computeSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView recyclerView, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(recyclerView, recycler);
        // Cleared so that computeSpanCount returns the base while detached.
        recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {
        super.setSpanCount(spanCount);
        // Keeps the span count given here, the base for later recomputation. A recomputed count
        // goes to super.setSpanCount and leaves the base as it is.
        this.spanCount = spanCount;
    }
}
