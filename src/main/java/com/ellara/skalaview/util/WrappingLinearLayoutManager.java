/*
 * Measures the list itself, with auto-measure off, as row count times itemHeight, clipped to the
 * parent's offered height unless that is unspecified.
 */
package com.ellara.skalaview.util;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A vertical list as high as its rows of the given height, within what its parent allows.
 */
public final class WrappingLinearLayoutManager extends LinearLayoutManager {
    private int itemHeight;

    public WrappingLinearLayoutManager(Context context) {
        super(context);
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return false;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        // Example: 5 rows of 48 px give 240; an AT_MOST or EXACTLY spec of 200 clips it to 200.
        // With itemHeight left at 0 the list measures 0 high.
        int height = itemHeight * state.getItemCount();
        if (View.MeasureSpec.getMode(heightSpec) != View.MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, View.MeasureSpec.getSize(heightSpec));
        }
        setMeasuredDimension(View.MeasureSpec.getSize(widthSpec), height);
    }
}
