/*
 * A horizontal color slider that paints a gradient track across nine fixed colors with a bitmap
 * thumb on top, and reports the color under the thumb. The constructors load the two thumb bitmaps
 * and derive the margins from the thumb width. onSizeChanged then fits the track to the view, and
 * onDraw paints the track and then the thumb. Touch events move the shared position field through
 * clampPosition and pass it, with colorAt(position), to the listener on press, move and release.
 * colorAt rebuilds the gradient color in integer arithmetic from the same COLORS array the shader
 * uses.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.smartinterview.my.R;

public class ColorPickSeekbar extends View {

    /**
     * Nine stops give eight equal segments. LinearGradient with null positions spaces them evenly,
     * and colorAt divides the track the same way, so the reported color matches the painted one.
     */
    private static final int COLORS[] = {
            0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
            0xFF00FF00, 0xFFFF6100, 0xFFFFFF00, 0xFFFFFFFF, 0xFF000000
    };

    /**
     * originX is the left end of the track, two thumb offsets in from the view edge. originY is
     * the track's top, centered vertically once the size is known.
     */
    private int originX;
    private int originY;
    private int trackWidth;
    private int trackHeight = 10;
    private int thumbOffset = 9;
    /**
     * X of the thumb in view pixels; the thumb bitmap is drawn starting thumbOffset to the left of
     * it.
     */
    private int position = 9;
    private int thumbPadding = 3;

    private Bitmap thumbBitmap;
    private Bitmap thumbPressedBitmap;

    private int pressState;
    private int extra = 0;
    private static final int STATE_PRESSED = 1;
    private static final int STATE_IDLE = 0;

    /**
     * Integer linear step from start toward end. Java division truncates toward zero, so for start
     * 255, end 0, steps 100 and position 50 the result is 255 + (-12750 / 100) = 128.
     */
    private int interpolate(int start, int end, int steps, int position) {
        return start + position * (end - start) / steps;
    }

    private void drawTrack(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The gradient runs horizontally along the track's middle line; CLAMP only matters outside
        // the track span.
        LinearGradient linearGradient = new LinearGradient(
                originX, originY + trackHeight / 2,
                originX + trackWidth, originY + trackHeight / 2,
                COLORS,
                null,
                Shader.TileMode.CLAMP);
        paint.setShader(linearGradient);
        canvas.drawRect(new Rect(
                originX, originY,
                originX + trackWidth, originY + trackHeight),
                paint);
    }

    private void drawThumb(Canvas canvas, int position) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // The paint's color is set to the color under the thumb before the bitmap is drawn with
        // that paint.
        paint.setColor(colorAt(position));
        // The thumb is centered vertically in the whole view, not on the track.
        if (pressState == STATE_PRESSED) {
            canvas.drawBitmap(thumbPressedBitmap,
                    position - thumbOffset,
                    getHeight() / 2 - thumbPressedBitmap.getHeight() / 2,
                    paint);
        } else {
            canvas.drawBitmap(thumbBitmap,
                    position - thumbOffset,
                    getHeight() / 2 - thumbBitmap
                            .getHeight() / 2,
                    paint);
        }
    }

    /**
     * Keeps a touch x between originX - thumbOffset and the track's right end + thumbOffset - 5.
     * With thumbOffset 20 and trackWidth 800, originX is 40, so x is held to 20..855.
     */
    private int clampPosition(float position) {
        if (position < originX - thumbOffset) {
            return originX - thumbOffset;
        } else
            return position > originX + trackWidth + thumbOffset - 5 ? originX
                    + trackWidth + thumbOffset - 5
                    : (int) position;
    }

    public ColorPickSeekbar(Context c) {
        this(c, null);
    }

    public ColorPickSeekbar(Context c, AttributeSet attrs) {
        this(c, attrs, 0);
    }

    /**
     * All constructors end here, so the bitmaps and derived margins exist before the first measure
     * or draw.
     */
    public ColorPickSeekbar(Context c, AttributeSet attrs, int defStyle) {
        super(c, attrs, defStyle);
        initBitmaps(c);
    }

    private void initBitmaps(Context c) {
        this.context = c;
        Context ctx = c;
        thumbBitmap = BitmapFactory.decodeResource(ctx.getResources(), R.drawable.color_pick_thumb);
        thumbPressedBitmap = BitmapFactory.decodeResource(ctx.getResources(),
                R.drawable.color_pick_thumb_pressed);
        // Example: a 50 px wide thumb with padding 3 gives thumbOffset 22, originX 44 and a
        // starting position of 22, which colorAt maps to the first color.
        thumbOffset = thumbBitmap.getWidth() / 2 - thumbPadding;
        originX = thumbOffset * 2;
        originY = thumbOffset / 2;
        position = originX - thumbOffset;
        pressState = STATE_IDLE;
    }
    private Context context;
    /**
     * Maps a thumb x to a color by linear interpolation inside one of the eight segments. Example:
     * trackWidth 800 gives segmentLength 100; position originX + 250 lands in segment 2 at 50
     * of 100, so between 0xFF0000FF and 0xFF00FFFF green rises from 0 to 127.
     */
    public int colorAt(int position) {
        int trackWidth = this.trackWidth;
        int numColors = COLORS.length;
        int segmentLength = trackWidth / (numColors - 1);
        // Positions left of originX count as offset 0, so they return the first color.
        int offset = Math.max(0, position - originX);
        int colorPosition = offset / segmentLength;
        // alpha holds the distance into the current segment and serves as the interpolation step;
        // it is not a color alpha.
        int alpha = offset % segmentLength;
        // Offsets of eight segment lengths or more return the last color without interpolating.
        // Because segmentLength is rounded down, this covers the track's right end and the clamp
        // margin past it.
        if (colorPosition >= numColors - 1) {
            return COLORS[numColors - 1];
        } else {
            int start = COLORS[colorPosition];
            int end = COLORS[colorPosition + 1];
            int aStart = Color.alpha(start);
            int aEnd = Color.alpha(end);
            int rStart = Color.red(start);
            int rEnd = Color.red(end);
            int gStart = Color.green(start);
            int gEnd = Color.green(end);
            int bStart = Color.blue(start);
            int bEnd = Color.blue(end);
            int aInterp = interpolate(aStart, aEnd, segmentLength, alpha);
            int rInterp = interpolate(rStart, rEnd, segmentLength, alpha);
            int gInterp = interpolate(gStart, gEnd, segmentLength, alpha);
            int bInterp = interpolate(bStart, bEnd, segmentLength, alpha);
            return Color.argb(aInterp, rInterp, gInterp, bInterp);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The track is drawn before the thumb so that the thumb overlaps it.
        drawTrack(canvas);
        drawThumb(canvas, position);
        super.onDraw(canvas);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Leaves two thumb offsets of margin on each side: with w 880 and thumbOffset 20,
        // trackWidth is 800 and spans x 40..840. The originY set in initBitmaps is replaced here.
        trackWidth = (w - thumbOffset * 4);
        originY = (h - trackHeight) / 2;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The pressed state switches the thumb bitmap at the draw that invalidate
                // triggers.
                pressState = STATE_PRESSED;
                position = clampPosition(event.getX());
                if (listener != null) {
                    listener.onPress(position, colorAt(position));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                position = clampPosition(event.getX());
                if (listener != null) {
                    listener.onMove(position, colorAt(position));
                }
                invalidate();
                break;
            // UP keeps the last DOWN or MOVE position instead of reading the event's x, so
            // onRelease reports where the thumb was last drawn.
            case MotionEvent.ACTION_UP:
                pressState = STATE_IDLE;
                if (listener != null) {
                    listener.onRelease(position, colorAt(position));
                }
                invalidate();
                break;
            default:
                break;
        }
        // MOVE and UP of a gesture reach this view only if true is reported for DOWN, so true is
        // returned whether or not the view is clickable.
        super.onTouchEvent(event);
        return true;
    }

    private OnColorPickSeekBarListener listener;

    public void setOnColorPickSeekBarListener(OnColorPickSeekBarListener l) {
        listener = l;
    }

    public interface OnColorPickSeekBarListener {
        void onPress(int position, int color);

        void onMove(int position, int color);

        void onRelease(int position, int color);
    }

    /**
     * The value is stored as given, without clampPosition, and is drawn as is on the next frame.
     */
    public void setPosition(int position) {
        this.position = position;
        invalidate();
    }
}
