/*
 * A `HorizontalScrollView` that always answers true to `canScrollHorizontally` in both directions,
 * whatever the width of its content. Any view that asks whether it can scroll will therefore
 * always treat it as scrollable.
 */
package com.zalvira.music.onlinesource.tidal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class TidalHomeScrollview extends HorizontalScrollView {
    public TidalHomeScrollview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public TidalHomeScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TidalHomeScrollview(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return true;
    }

    private float startX=0;
    private float startY=0;

}
