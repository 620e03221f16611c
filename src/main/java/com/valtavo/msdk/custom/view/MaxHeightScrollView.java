/*
 * Caps a ScrollView at a fixed pixel height given at construction, so content taller than the cap
 * scrolls inside it.
 */
package com.valtavo.msdk.custom.view;

import android.content.Context;
import android.widget.ScrollView;

/**
 * 限制最大高度的 ScrollView，内容超出时滚动
 */
public class MaxHeightScrollView extends ScrollView {

    private int mMaxHeight;

    public MaxHeightScrollView(Context context, int maxHeight) {
        super(context);
        mMaxHeight = maxHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // An UNSPECIFIED parent spec becomes AT_MOST the cap. Any other spec keeps its mode and
        // has its size clamped, e.g. EXACTLY 900 with a 600 cap measures as EXACTLY 600.
        int mode = MeasureSpec.getMode(heightMeasureSpec);
        int size = MeasureSpec.getSize(heightMeasureSpec);
        if (mode == MeasureSpec.UNSPECIFIED) {
            mode = MeasureSpec.AT_MOST;
            size = mMaxHeight;
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Math.min(size, mMaxHeight), mode));
    }
}
