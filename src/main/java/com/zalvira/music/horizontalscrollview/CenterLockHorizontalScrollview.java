package com.zalvira.music.horizontalscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/** A tab strip that scrolls a chosen tab to its middle. */
public class CenterLockHorizontalScrollview extends HorizontalScrollView {

    public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Scrolls so that the tab, a descendant of this strip, sits in the middle (as far as the ends allow). */
    public void setCenter(View tab) {
        int left = 0;
        for (View view = tab; view != this && view != null; view = (View) view.getParent()) {
            left += view.getLeft();
        }
        smoothScrollTo(left + tab.getWidth() / 2 - getWidth() / 2, 0);
    }
}
