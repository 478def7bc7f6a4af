/*
 * The owning view forwards its size changes, drawing and touches here and calls notifyFling on a
 * fling. The bar's letters come from the adapter's SectionIndexer, read when the adapter is set.
 * showing says whether the bar is drawn, indexing whether a finger holds it, and currentSection
 * which letter is previewed (-1 for none). A posted hide clears showing 2 seconds after the last
 * fling or touch-up, but never while indexing.
 */
package com.zalvira.music.ui.widgets.indexable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.SectionIndexer;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The A-Z side index drawn over an Indexable list, grid or recycler view. It appears on a fling,
 * and while it shows, a touch on it jumps the view to the touched section of the adapter's
 * SectionIndexer and previews that section's letter.
 */
public class IndexScroller {
    public interface OnCallBackRefreshListener {
        void onRefresh();
    }

    public interface OnIndexScrollerTouchUpListener {
        void onTouchUp();
    }

    /**
     * Milliseconds before the bar hides again.
     */
    private static final long HIDE_DELAY = 2000;

    private final View view;
    private final float density;
    private final float indexbarWidth;
    private final float indexbarMargin;
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF indexbarRect;
    private SectionIndexer sectionIndexer;
    private Object[] sections;
    private int currentSection = -1;
    private boolean showing;
    private boolean indexing;
    private OnCallBackRefreshListener refreshListener;
    private OnIndexScrollerTouchUpListener touchUpListener;
    private final Runnable hideRunnable = this::hide;

    public IndexScroller(Context context, View view) {
        this.view = view;
        density = context.getResources().getDisplayMetrics().density;
        // Converts to pixels, e.g. density 2 gives a bar 40 px wide with 20 px margins.
        indexbarWidth = 20 * density;
        indexbarMargin = 10 * density;
        textPaint.setColor(Color.WHITE);
        // scaledDensity makes the letters follow the user's font size setting.
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setOnCallBackRefreshListener(OnCallBackRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnIndexScrollerTouchUpListener(OnIndexScrollerTouchUpListener listener) {
        touchUpListener = listener;
    }

    public void setListAdapter(ListAdapter adapter) {
        setIndexer(adapter);
    }

    public void setRecyclerAdapter(RecyclerView.Adapter adapter) {
        setIndexer(adapter);
    }

    private void setIndexer(Object adapter) {
        // An adapter without a SectionIndexer leaves sections null, so draw and jumpTo do nothing.
        sectionIndexer = adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
        sections = sectionIndexer == null ? null : sectionIndexer.getSections();
    }

    public boolean isShowing() {
        return showing;
    }

    public void notifyFling() {
        showing = true;
        // Removing the pending hide first makes each fling restart the 2-second countdown instead
        // of adding another.
        view.removeCallbacks(hideRunnable);
        view.postDelayed(hideRunnable, HIDE_DELAY);
        view.invalidate();
    }

    public void hide() {
        // While a finger is on the bar it stays up; touch-up posts the hide again.
        if (indexing) {
            return;
        }
        showing = false;
        view.invalidate();
    }

    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example: w=1080, h=1920, density 2 gives a bar from x 1020 to 1060 and y 20 to 1900,
        // along the right edge.
        indexbarRect = new RectF(w - indexbarMargin - indexbarWidth, indexbarMargin, w - indexbarMargin, h - indexbarMargin);
    }

    public boolean contains(float x, float y) {
        // There is no right-edge test, so touches in the margin right of the bar count as on it.
        return indexbarRect != null && x >= indexbarRect.left && y >= indexbarRect.top && y <= indexbarRect.bottom;
    }

    public void draw(Canvas canvas) {
        if (!showing || indexbarRect == null || sections == null || sections.length == 0) {
            return;
        }
        barPaint.setColor(0x66000000);
        canvas.drawRoundRect(indexbarRect, 5 * density, 5 * density, barPaint);
        // The bar is cut into equal slices, one per section, e.g. 1880 px over 26 letters is about
        // 72 px each.
        float sectionHeight = indexbarRect.height() / sections.length;
        for (int i = 0; i < sections.length; i++) {
            String letter = String.valueOf(sections[i]);
            float x = indexbarRect.left + (indexbarWidth - textPaint.measureText(letter)) / 2;
            // ascent is negative, so this centres the text's height within its slice.
            float y = indexbarRect.top + sectionHeight * i + (sectionHeight - textPaint.descent() - textPaint.ascent()) / 2;
            canvas.drawText(letter, x, y, textPaint);
        }
        // The large preview letter is drawn only while a section is being touched.
        if (currentSection >= 0) {
            float size = 60 * density;
            RectF preview = new RectF((view.getWidth() - size) / 2, (view.getHeight() - size) / 2,
                    (view.getWidth() + size) / 2, (view.getHeight() + size) / 2);
            canvas.drawRoundRect(preview, 5 * density, 5 * density, barPaint);
            String letter = String.valueOf(sections[currentSection]);
            // The small size is restored after the preview so the next draw's bar letters are not
            // 32 dp tall.
            float previewTextSize = textPaint.getTextSize();
            textPaint.setTextSize(32 * density);
            canvas.drawText(letter, preview.centerX() - textPaint.measureText(letter) / 2,
                    preview.centerY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            textPaint.setTextSize(previewTextSize);
        }
    }

    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true tells the owning view the index took this touch.
                if (showing && contains(ev.getX(), ev.getY())) {
                    indexing = true;
                    view.removeCallbacks(hideRunnable);
                    jumpTo(ev.getY());
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (indexing) {
                    // Moves that leave the bar are still taken while indexing, but they do not
                    // jump.
                    if (contains(ev.getX(), ev.getY())) {
                        jumpTo(ev.getY());
                    }
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (indexing) {
                    indexing = false;
                    // Clearing the section removes the preview on the next draw.
                    currentSection = -1;
                    view.invalidate();
                    if (refreshListener != null) {
                        refreshListener.onRefresh();
                    }
                    if (touchUpListener != null) {
                        touchUpListener.onTouchUp();
                    }
                    view.postDelayed(hideRunnable, HIDE_DELAY);
                    return true;
                }
                break;
            default:
                break;
        }
        // Anything else is left to the owning view.
        return false;
    }

    private void jumpTo(float y) {
        if (sections == null || sections.length == 0) {
            return;
        }
        // Example: y=500, top 20, 72 px slices gives 480/72 = 6.6, so section 6; the clamp below
        // keeps touches near the ends inside 0 to length-1.
        int section = (int) ((y - indexbarRect.top) / (indexbarRect.height() / sections.length));
        currentSection = Math.max(0, Math.min(sections.length - 1, section));
        // The adapter maps the section to the first position of that letter.
        int position = sectionIndexer.getPositionForSection(currentSection);
        // The recycler view is tested first, as it is not an AdapterView.
        if (view instanceof IndexableRecyclerView) {
            ((IndexableRecyclerView) view).setSelection(position);
        } else if (view instanceof AdapterView) {
            ((AdapterView<?>) view).setSelection(position);
        }
        view.invalidate();
    }
}
