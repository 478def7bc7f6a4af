package com.zalvira.music.onlinesource.tidal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView that reports each scroll change to a single listener.
 */
public class SupportLowScrollview extends ScrollView {

    private OnScrollChangedListener scrollListener;
    public interface OnScrollChangedListener {
        /**
         * Is called when the scroll view has been scrolled.
         *
         * @param scrollView the scroll view
         * @param x the current x scroll position
         * @param y the current y scroll position
         * @param oldX the previous x scroll position
         * @param oldY the previous y scroll position
         */
        void onScrolled(View scrollView, int x, int y, int oldX, int oldY);
    }

    public SupportLowScrollview(Context context) {
        this(context, null);
    }

    public SupportLowScrollview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SupportLowScrollview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The super call runs first; the callback is skipped when no listener is set.
        super.onScrollChanged(x, y, oldX, oldY);
        if (scrollListener != null)
            scrollListener.onScrolled(this, x, y, oldX, oldY);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnScrollChanged(OnScrollChangedListener listener) {
        this.scrollListener = listener;
    }
}
