package com.zalvira.music.ui.JazzyViewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose pages turn with a transition: the leaving page shrinks and fades. */
public class JazzyViewPager extends ViewPager {

    private static final float MIN_SCALE = 0.85f;

    public JazzyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setPageTransformer(true, JazzyViewPager::transformPage);
    }

    /** position: 0 the page in view, -1 / 1 one page to the left / right. */
    private static void transformPage(View page, float position) {
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1f - (1f - MIN_SCALE) * offset;
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1f - offset / 2f);
    }
}
