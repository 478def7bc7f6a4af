/*
 * Draws a two-state slider from two bitmaps, a track and a thumb placed at offset, which runs from
 * 0 to maxOffset, plus a label near each end whose colours swap with the downloaded flag. A tap
 * with no movement toggles the state, while a drag moves the thumb with the finger and on release
 * snaps it to the nearer end. Toggling and snapping set offset, call the optional MoveToListener
 * and redraw. reset and setDownloaded change the state without calling it.
 */
package com.zalvira.music.onlinesource.sonyhires.uibean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.smartinterview.my.R;

public class DownloadButton extends View implements View.OnTouchListener {
    public static String ALIGN_LEFT = "left";
    public static String ALIGN_RIGHT = "right";

    private Bitmap progressBarBitmap;
    public float deltaX;
    public float currentX;
    public float lastX;
    /**
     * Thumb position in pixels; every writer keeps it within 0 to maxOffset.
     */
    private int offset = 0;

    private Bitmap progressHorizontalBitmap;
    private Paint paint;
    private int maxOffset;
    private boolean touchPressed;
    private boolean moved;
    private boolean downloaded;
    private MoveToListener moveToListener;

    private final String doneText = "已下载";
    private final String downingText = "下载中";

    public float doneTextX = 43 + 3;
    public float textBaselineY;
    public float doneTextWidth;
    public float downingTextX;
    public float downingTextWidth;

    public DownloadButton(Context context) {
        this(context, null);
    }

    public DownloadButton(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);

    }

    public DownloadButton(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        init();
    }

    private void init() {
        progressBarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.download_button_bar);
        progressHorizontalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.download_button_thumb);
        paint = new Paint();
        maxOffset = progressBarBitmap.getWidth() - progressHorizontalBitmap.getWidth();
        // Runs after both bitmaps are decoded and the Paint exists, since it reads bitmap widths
        // and sets the paint's text size.
        unClassicMethod();
        paint.setAntiAlias(true);
        setOnTouchListener(this);
    }

    private void unClassicMethod() {
        paint.setTextSize(35);
        doneTextWidth = paint.measureText(doneText);

        Paint.FontMetricsInt fontMetrics = paint.getFontMetricsInt();
        int descent = fontMetrics.descent;
        int ascent = fontMetrics.ascent;
        int actualHeight = descent - ascent;
        // Baseline is half the ascent-to-descent height plus half the thumb height, minus 4, with
        // both halves rounded down by integer division.
        textBaselineY = actualHeight / 2 + progressHorizontalBitmap.getHeight() / 2 - 4;
        downingTextWidth = paint.measureText(downingText);

        // Each label is centred near the thumb's middle at one stop. doneText is centred exactly
        // on it at the left stop, where the thumb is drawn at x 5. downingText is centred 5 px
        // left of the thumb's middle at the right stop.
        downingTextX = progressBarBitmap.getWidth() - progressHorizontalBitmap.getWidth() / 2 - downingTextWidth / 2 ;
        doneTextX = progressHorizontalBitmap.getWidth() / 2 - doneTextWidth / 2 + 5;
    }

    private void updateOffset() {
        // The sum is truncated to int and then clamped; e.g. with maxOffset 140, offset 130 plus
        // deltaX 15.7 gives 145, clamped to 140.
        this.offset = (int) (this.offset + this.deltaX);
        if (offset > maxOffset) {
            offset = maxOffset;
        } else if (offset < 0) {
            offset = 0;
        }
        invalidate();
    }

    private void toggleState() {
        downloaded ^= true;
        if (downloaded) {
            this.offset = maxOffset;
            if (moveToListener != null) {
                moveToListener.onStopped();
            }
        } else {
            this.offset = 0;
            if (moveToListener != null) {
                moveToListener.onStarted();
            }
        }
        invalidate();
    }

    /**
     * reset and setDownloaded set the state directly and, unlike toggleState, never call the
     * listener.
     */
    public void reset() {
        this.offset = 0;
        downloaded = false;
        invalidate();
    }

    public void setDownloaded() {
        this.downloaded = true;
        this.offset = maxOffset;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(this.progressBarBitmap, 0.0f, 0.0f, this.paint);
        canvas.drawBitmap(this.progressHorizontalBitmap, (float) (this.offset + 5), 5.0f, this.paint);
        // The downloaded state paints doneText yellow and downingText dark grey; the other state
        // swaps the two colours.
        if (downloaded) {
            paint.setColor(Color.rgb(34, 34, 34));
            canvas.drawText(downingText, downingTextX, textBaselineY, paint);
            paint.setColor(Color.rgb(255, 211, 3));
            canvas.drawText(doneText, doneTextX, textBaselineY, paint);
        } else {
            paint.setColor(Color.rgb(34, 34, 34));
            canvas.drawText(doneText, doneTextX, textBaselineY, paint);
            paint.setColor(Color.rgb(255, 211, 3));
            canvas.drawText(downingText, downingTextX, textBaselineY, paint);
        }
    }

    @Override
    public void onMeasure(int i, int i2) {
        // Always the track bitmap's size, whatever specs the parent passes.
        setMeasuredDimension(this.progressBarBitmap.getWidth(), this.progressBarBitmap.getHeight());
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchPressed = true;
                lastX = motionEvent.getX();
                moved = false;
                break;

            case MotionEvent.ACTION_MOVE:
                currentX = motionEvent.getX();
                deltaX = currentX - lastX;
                moved = true;
                // Any move makes the gesture a drag, so UP snaps instead of toggling.
                touchPressed = false;
                lastX = motionEvent.getX();
                updateOffset();
                break;

            case MotionEvent.ACTION_UP:
                if (touchPressed) toggleState();
                if (moved) { // Snap to the left or right
                    // Setting downloaded to the opposite of the target and then toggling lands on
                    // the target and fires its callback. With maxOffset 140, offset 80 ends
                    // downloaded at 140 via onStopped, and offset 70 ends at 0 via onStarted. This
                    // happens even when the state was already that.
                    if (offset > maxOffset / 2) {
                        downloaded = false;
                    } else {
                        downloaded = true;
                    }
                    toggleState();
                }
                break;
            default:
                break;
        }
        // Consuming every event keeps the gesture's MOVE and UP events coming to this view.
        return true;
    }

    public interface MoveToListener {
        void onStarted();

        void onStopped();
    }

    public void setMoveToListener(MoveToListener listener) {
        moveToListener = listener;
    }
}
