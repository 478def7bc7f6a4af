/*
 * An ImageView that holds back layout requests while its image or visibility changes, and tells an
 * optional listener after each image change. A flag, layoutSuppressed, is set around the
 * superclass calls in the setters, and requestLayout() checks it. As a result, a change made
 * inside those calls redraws the view without asking the parents to lay out again. The listener is
 * called only after the flag is cleared.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BlockingImageView extends ImageView {

    /**
     * Callback run once an image setter has finished. setImageBitmap, setImageDrawable,
     * setImageResource and setImageURI call it whenever a listener is set.
     */
    public interface OnActionListener {
        void onImageChanged();
    }

    // While set, requestLayout() calls are swallowed.
    private boolean layoutSuppressed;
    /**
     * Public, so it can be assigned directly as well as through setOnActionListener; null means no
     * callback.
     */
    public OnActionListener listener;

    public BlockingImageView(Context context) {
        super(context);
    }

    public BlockingImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public BlockingImageView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Any exception thrown while drawing is printed and dropped, so the rest of this view's
        // drawing for that frame is skipped instead of crashing.
        try {
            super.onDraw(canvas);
        } catch (Exception e) {
            System.out.println("tag-n debug 4-8 onDraw error ############################################################");
            e.printStackTrace();
        }
    }

    @Override
    public void requestLayout() {
        if (!this.layoutSuppressed) {
            super.requestLayout();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // The listener is detached during the superclass call, so a nested image setter such as
        // the overridden setImageDrawable does not notify. The finally block restores it even if
        // the call throws, and the listener then fires once.
        OnActionListener pending = this.listener;
        this.listener = null;
        try {
            super.setImageBitmap(bitmap);
        } finally {
            this.listener = pending;
        }
        if (this.listener != null) {
            this.listener.onImageChanged();
        }
    }

    public void setImageBitmapNoRequestLayout(Bitmap bm) {
        this.layoutSuppressed = true;
        setImageBitmap(bm);
        this.layoutSuppressed = false;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        this.layoutSuppressed = true;
        super.setImageDrawable(drawable);
        this.layoutSuppressed = false;
        if (this.listener != null) {
            this.listener.onImageChanged();
        }
    }

    @Override
    public void setImageResource(int resId) {
        this.layoutSuppressed = true;
        super.setImageResource(resId);
        this.layoutSuppressed = false;
        if (this.listener != null) {
            this.listener.onImageChanged();
        }
    }

    @Override
    public void setImageURI(Uri uri) {
        this.layoutSuppressed = true;
        super.setImageURI(uri);
        this.layoutSuppressed = false;
        if (this.listener != null) {
            this.listener.onImageChanged();
        }
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void setVisibility(int visibility) {
        this.layoutSuppressed = true;
        // Any requestLayout() call made on this view while its visibility changes is dropped.
        super.setVisibility(visibility);
        this.layoutSuppressed = false;
    }
}
