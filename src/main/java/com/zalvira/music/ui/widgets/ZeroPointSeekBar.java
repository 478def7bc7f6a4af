/*
 * Draws a vertical seek bar whose coloured fill runs from a zero point to the thumb, with the
 * maximum at the top and the minimum at the bottom. setRange turns a float minimum, maximum and
 * step into an integer progress range (0 to max) and a zero point. That zero point is either a
 * fraction of the track counted up from the bottom, or one of the MODE codes when the range lies
 * wholly above zero, wholly below it, or is a single value. onMeasure sizes the track and places
 * the thumb, from the range or, after setProgress, from progress; dragging then moves the pixel
 * position thumbY and recomputes progress from it. onDraw paints track, fill, ticks, thumb and the
 * pressed value text, and reports progress to the listener on every draw, so setRange should come
 * before setProgress or setValue.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.smartinterview.my.R;

import java.math.BigDecimal;

public class ZeroPointSeekBar extends View {
    /**
     * Mode codes are stored in the float zeroPoint; being above 1 keeps them apart from fractional
     * zero points, which lie between 0 and 1.
     */
    public static final int MODE_POSITIVE = 2;
    public static final int MODE_NEGATIVE = 3;
    public static final int MODE_ZERO     = 4;
    private static final int MODE_UNSET    = 0;
    private static final int MODE_BETWEEN  = 1;
    private static final int[] EMPTY_STATE = new int[]{};
    /**
     * State sets given to the thumb drawable on touch down and on up, cancel or outside, so a
     * state-list thumb can show a pressed look.
     */
    private static final int[] PRESSED_STATE = new int[] { android.R.attr.state_pressed, android.R.attr.state_window_focused };

    private Paint linePaint;
    private Paint progressPaint;
    private int thumbResId = R.drawable.zero_seekbar_thumb;
    private Drawable thumb;
    private int thumbWidth;
    private int thumbHeight;
    private int viewHeight;
    private int margin;
    /**
     * 1 from a touch down until up, cancel or outside, else 0; moves only shift the thumb, and the
     * value text only shows, while it is 1.
     */
    private int pressed;
    /**
     * Steps above the minimum, from 0 at the bottom of the track to max at the top.
     */
    private int progress;
    /**
     * Vertical pixel centre of the thumb, kept between thumbHeight / 2 and usableLength +
     * thumbHeight / 2 by the touch and measure code.
     */
    private double thumbY;
    private int max;
    private Paint textPaint;
    /**
     * Set by setProgress when max is nonzero; onMeasure then places the thumb from progress
     * instead of from the range.
     */
    private boolean progressSet;
    private boolean showText = true;
    private boolean showLine;
    private float minValue;
    private float maxValue;
    private float step;
    private int decimalPlace;
    /**
     * Distance the thumb centre can travel: measured height minus one thumb height, so the thumb
     * stays inside the view.
     */
    private int usableLength;
    /**
     * Fraction of usableLength, counted up from the bottom, at which zero sits, or a MODE code;
     * setRange and setZeroPoint overwrite it.
     */
    private float zeroPoint;
    /**
     * Tick counts for the parts above and below zero, from calcTickCount.
     */
    private int positiveTicks;
    private int negativeTicks;
    private OnSeekBarChangeListener listener;

    private void drawTicks(Canvas canvas, int tickCount, int x, int pos, int length) {
        // Draws tickCount - 1 tick lines, starting at pos and spaced by length
        for (int i = 0; i < tickCount - 1; i++) {
            // Each tick is 40 px wide, centred on x.
            canvas.drawLine((float) (x - 20), pos, (float) (x + 20), pos, this.linePaint);
            pos += length;
        }
    }

    private void refreshView() {
        invalidate();
    }

    /**
     * Rounds half up through BigDecimal, which holds the exact binary value of the double; e.g.
     * roundDecimal(2.25, 1) gives 2.3.
     */
    public static double roundDecimal(double value, int digi){
        BigDecimal big = new BigDecimal(value);
        big = big.setScale(digi, BigDecimal.ROUND_HALF_UP);
        return big.doubleValue();
    }

    public ZeroPointSeekBar(Context context) {
        this(context, null);
    }

    public ZeroPointSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ZeroPointSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.thumbResId = R.drawable.zero_seekbar_thumb;
        this.textPaint = new Paint();
        this.showText = true;

        this.thumbY = 0;
        this.usableLength = 0;
        this.pressed = 0;
        this.progress = 0;
        this.max = 0;
        this.progressSet = false;
        this.minValue = 0;
        this.maxValue = 0;
        this.step = 0;
        this.decimalPlace = 1;

        this.linePaint = new Paint();
        this.progressPaint = new Paint();
        this.zeroPoint = 0.5F;
        this.positiveTicks = 0;
        this.negativeTicks = 0;
        this.showLine = true;

        // Must run after the paints above are created, since it configures them and reads the
        // thumb's intrinsic size, which sets the view width and the track ends.
        this.initPaints();
    }

    private void initPaints() {
        this.thumb = getResources().getDrawable(this.thumbResId);
        this.thumbWidth = thumb.getIntrinsicWidth();
        this.thumbHeight = thumb.getIntrinsicHeight();
        this.margin = 4;
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setColor(Color.parseColor("#4e8795"));
        this.textPaint.setAntiAlias(true);
        this.textPaint.setAlpha(255);
        this.textPaint.setTextSize(40);
        this.linePaint.setColor(0xFFD9D9D9);
        this.linePaint.setStyle(Paint.Style.FILL);
        this.linePaint.setAntiAlias(true);
        this.linePaint.setStrokeWidth(2);
        this.progressPaint.setColor(0xFFD9D9D9);
        this.progressPaint.setStyle(Paint.Style.FILL);
        this.progressPaint.setAntiAlias(true);
        this.progressPaint.setStrokeWidth(4);
    }

    /**
     * Returns the size in the spec whatever its mode, so the view takes all the height the parent
     * offers.
     */
    private int measureSize(int measureSpec) {
        int result = 0;
        MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        result = specSize;
        return result;
    }

    /**
     * 判断触摸点是否落在滑块区域内，是则返回1，否则返回0.
     */
    public int checkThumbTouch(MotionEvent event) {
        // The thumb is centred at x = 2 * thumbWidth; the box is one thumb wide and high around
        // it, using integer halves.
        float left = thumbWidth * 2 - thumbWidth / 2;
        float right = thumbWidth * 2 + thumbWidth / 2;
        if (event.getX() >= left && event.getX() <= right && event.getY() >= thumbY - thumbHeight / 2 && event.getY() <= thumbY + thumbHeight / 2) {
            return 1;
        }
        return 0;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Maps progress back into the range; e.g. progress 7, step 0.5 and minValue -2 give 1.5, then
     * rounded to decimalPlace digits.
     */
    public double getValue() {
        double v = progress * step + minValue;
        return roundDecimal(v, decimalPlace);
    }
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Centre of a view that onMeasure makes 4 * thumbWidth wide.
        int centerX = thumbWidth * 2;
        this.progressPaint.setColor(0xFFD9D9D9);
        // Grey track first, between the two thumb-centre limits; the blue fill is drawn over it.
        canvas.drawLine((float) centerX, (float) (thumbHeight / 2), (float) centerX, (float) (viewHeight - thumbHeight / 2), this.progressPaint);
        this.progressPaint.setColor(0xFF17A9CB);
        // Values above 1 are mode codes: a positive range fills from the thumb down to the bottom,
        // a negative one from the top down to the thumb, and a single value fills the whole track.
        if (1.0F < zeroPoint) {
            switch ((int)zeroPoint) {
                case MODE_POSITIVE:
                    canvas.drawLine((float) centerX, (float) ((int) thumbY), (float) centerX, (float) (viewHeight - thumbHeight / 2), this.progressPaint);
                    break;

                case MODE_NEGATIVE:
                    canvas.drawLine((float) centerX, (float) (thumbHeight / 2), (float) centerX, (float) ((int) thumbY), this.progressPaint);
                    break;

                case MODE_ZERO:
                    canvas.drawLine((float) centerX, (float) (thumbHeight / 2), (float) centerX, (float) (viewHeight - thumbHeight / 2), this.progressPaint);
                    break;

            }
        } else {
            // Pixel y of zero; e.g. usableLength 400, zeroPoint 0.25 and thumbHeight 40 give 400 *
            // 0.75 + 20 = 320, and the fill runs between this and thumbY in whichever order they
            // lie.
            double zeroPos = usableLength * (1.0F - zeroPoint) + thumbHeight / 2;
            if (thumbY > zeroPos) {
                canvas.drawLine((float) centerX, (float) ((int) zeroPos), (float) centerX, (float) ((int) thumbY), this.progressPaint);
            } else {
                canvas.drawLine((float) centerX, (float) ((int) thumbY), (float) centerX, (float) ((int) zeroPos), this.progressPaint);
            }
        }

        if (this.showLine) {
            //Line,for zero point cursor
            this.linePaint.setStrokeWidth(4);
            // The zero marker, 60 px wide at stroke 4, is drawn only for a fractional zero point,
            // so mode codes skip it; stroke goes back to 2 for the other lines.
            if (0 <= zeroPoint && zeroPoint <= 1) {
                canvas.drawLine((float) (centerX - 30), (float) (usableLength * (float) (1 - zeroPoint) + thumbHeight / 2), (float) (centerX + 30), (float) (usableLength * (float) (1 - zeroPoint) + thumbHeight / 2), this.linePaint);
            }
            this.linePaint.setStrokeWidth(2);
            //Line,for max value and min value cursor
            canvas.drawLine((float) (centerX - 20), (float) (thumbHeight / 2), (float) (centerX + 20), (float) (thumbHeight / 2), this.linePaint);
            canvas.drawLine((float) (centerX - 20), (float) (usableLength + thumbHeight / 2), (float) (centerX + 20), (float) (usableLength + thumbHeight / 2), this.linePaint);

            //Lines,for part of positive value cursor and part of negative value cursor
            if (positiveTicks > 0 && negativeTicks == 0) {
                int length = usableLength / positiveTicks;
                this.drawTicks(canvas, positiveTicks, centerX, length + thumbHeight / 2, length);
            } else if (negativeTicks > 0 && positiveTicks == 0) {
                int length = usableLength / negativeTicks;
                this.drawTicks(canvas, negativeTicks, centerX, length + thumbHeight / 2, length);
            } else if (positiveTicks > 0 && negativeTicks > 0) {
                // With both signs, positive ticks split the part from the top down to zero and
                // negative ticks the part from zero to the bottom, each starting one spacing past
                // its upper end.
                int tick = (int) (usableLength * (1.0F - zeroPoint) / positiveTicks);
                this.drawTicks(canvas, positiveTicks, centerX, tick + thumbHeight / 2, tick);

                tick = (int) (usableLength * zeroPoint / negativeTicks);
                this.drawTicks(canvas, negativeTicks, centerX, (int) (usableLength * (1.0F - zeroPoint) + thumbHeight / 2 + (float) tick), tick);
            }
        }

        int left = centerX - thumbWidth / 2;
        int right = centerX + thumbWidth / 2;
        // Thumb bounds are centred on (centerX, thumbY).
        thumb.setBounds(left, (int) thumbY - thumbHeight / 2, right, (int) thumbY + thumbHeight / 2);
        thumb.draw(canvas);

        if (pressed == 1 && this.showText) {
            double value = progress * step + minValue;
            value = roundDecimal(value, decimalPlace);

            // Text sits above the thumb unless the thumb is within one thumb height of the top,
            // where it goes below instead.
            if (thumbY > thumbHeight) {
                canvas.drawText(value+"", (float) centerX, (float) (thumbY - thumbHeight / 2 - 3.0), this.textPaint);
            } else {
                canvas.drawText(value+"", (float) centerX, (float) (thumbY + thumbHeight + 3.0), this.textPaint);
            }
        }

        // Runs on every draw, so the listener hears about touch moves, setProgress calls and any
        // other invalidation, and gets raw progress rather than getValue.
        if (this.listener != null) {
            this.listener.onProgressChanged(this, (double) progress);
        }
    }

    /**
     * Examples: 7 gives 7, 25 gives 2 + 5 = 7, 100 gives 10 + 0 = 10, 150 gives 10, and 0 or less
     * gives 0.
     */
    public static int calcTickCount(int interval) {
        if (interval <= 0) {
            return 0;
        } else if (0 < interval && interval <= 10) {
            return interval;
        } else if (10 < interval && interval <= 100) {
            return (interval / 10) + (interval % 10);
        } else {
            //当刻度值太大时，默认显示10个刻度位数.
            return 10;
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewHeight = measureSize(heightMeasureSpec);
        usableLength = viewHeight - thumbHeight;
        // Without an explicit progress the thumb starts at the bottom for a positive range, the
        // top for a negative one, the middle for a single value, else at zero; progress is read
        // back, e.g. thumbY 320 with usableLength 400, thumbHeight 40 and max 20 gives (420 - 320)
        // / 400 * 20 = 5.
        if (!progressSet) {
            double v;

            if (minValue > 0) {
                v = usableLength + thumbHeight / 2;
                thumbY = roundDecimal(v, decimalPlace);
            } else if (maxValue < 0) {
                v = thumbHeight / 2;
                thumbY = roundDecimal(v, decimalPlace);
            } else if (minValue == maxValue) {
                v = viewHeight / 2;
                thumbY = roundDecimal(v, decimalPlace);
            } else {
                v = (1.0F - zeroPoint) * usableLength + thumbHeight / 2;
                thumbY = roundDecimal(v, decimalPlace);
            }

            progress = (int) ((usableLength + thumbHeight / 2 - thumbY) / usableLength * max);
        } else {
            // Inverse of that: progress 5 of 20 with the same sizes gives 15 / 20 * 400 + 20 =
            // 320.
            double v = (double) (max - progress) / max * usableLength + thumbHeight / 2;
            thumbY = roundDecimal(v, decimalPlace);
        }

        // Width is always four thumb widths, whatever the width spec.
        setMeasuredDimension(4 * thumbWidth, viewHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 0 is ACTION_DOWN, 1 ACTION_UP, 2 ACTION_MOVE, 3 ACTION_CANCEL and 4 ACTION_OUTSIDE. A down anywhere in
        // the view starts tracking.
        switch(event.getAction()) {
            case 0:
                this.pressed = 1;
                this.thumb.setState(PRESSED_STATE);
                if (this.listener != null) {
                    this.listener.onStartTracking();
                }
                break;
            case 1:
            case 3:
            case 4:
                pressed = 0;
                thumb.setState(EMPTY_STATE);
                if (listener != null) {
                    listener.onStopTracking();
                }
                break;
            case 2:
                double v;
                if (pressed == 1) {
                    // Touches at or above the top limit clamp to progress max, at or below the
                    // bottom limit to 0; between them the thumb follows the finger and progress is
                    // the truncated fraction from the bottom, e.g. y 220 with usableLength 400,
                    // thumbHeight 40 and max 20 gives (420 - 220) / 400 * 20 = 10.
                    if (!(event.getY() < 0.0F) && !(event.getY() <= thumbHeight / 2)) {
                        if (event.getY() >= viewHeight - thumbHeight / 2) {
                            thumbY = usableLength + thumbHeight / 2;
                            progress = 0;
                        } else {
                            v = event.getY();
                            thumbY = roundDecimal(v, decimalPlace);
                            progress = (int) ((usableLength + thumbHeight / 2 - thumbY) / usableLength * max);
                        }
                    } else {
                        thumbY = thumbHeight / 2;
                        progress = max;
                    }
                }

                // Redraws on every move, pressed or not, and each redraw calls the listener.
                refreshView();
                break;
        }

        // Claims every event so the rest of the gesture keeps arriving here.
        return true;
    }

    public void setDecimalPlace(int decimalPlace) {
        this.decimalPlace = decimalPlace;
    }

    public void setIsShowLine(boolean value) {
        this.showLine = value;
    }

    public void setIsShowText(boolean value) {
        this.showText = value;
    }

    /**
     * Does not move the thumb; setRange also overwrites max.
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Clamps to [0, max]. When max is above 0 it also sets progressSet, so onMeasure keeps this progress instead of
     * deriving it from the range.
     */
    public void setProgress(int progress) {
        if (progress > this.max) {
            progress = this.max;
        } else if (progress < 0) {
            progress = 0;
        }

        double v;
        this.progress = progress;
        // With max 0 the thumb is centred and progressSet stays false, so onMeasure goes back to
        // placing it from the range.
        if (this.max == 0) {
            v = this.viewHeight / 2;
        } else {
            v = (double) (this.max - progress) / this.max * this.usableLength + this.thumbHeight / 2;
        }
        // The pixel position is rounded to decimalPlace digits, like the value.
        this.thumbY = roundDecimal(v, decimalPlace);
        this.progressSet = this.max != 0;
        this.refreshView();
    }

    /**
     * Only swaps the drawable and its sizes; new sizes reach the layout on the next measure.
     */
    public void setThumb(int resId) {
        this.thumbResId = resId;
        this.thumb = this.getResources().getDrawable(resId);
        this.thumbWidth = this.thumb.getIntrinsicWidth();
        this.thumbHeight = this.thumb.getIntrinsicHeight();
    }

    public void setValue(float value) {
        // Truncates toward zero, then setProgress clamps; e.g. minValue -2, step 0.5 and value 1.6
        // give 7.2, so progress 7.
        this.setProgress((int) ((value - this.minValue) / this.step));
    }

    /**
     * 根据最小值、最大值与步长设定控件显示模式与0点位置.
     */
    public void setRange(float min, float max, float step) {
        if (max < min) {
            // 确保max大于min
            float v = max;
            max = min;
            min = v;
        }

        // 设定不同的显示模式
        if (min > 0) {
            // The float zeroPoint holds the mode code here; tick counts use the whole span
            // truncated to int.
            zeroPoint = MODE_POSITIVE;
            positiveTicks = calcTickCount((int) (max - min));
            negativeTicks = 0;
        } else if (max < 0) {
            zeroPoint = MODE_NEGATIVE;
            positiveTicks = 0;
            negativeTicks = calcTickCount((int) (max - min));
        } else if (min == max) {
            zeroPoint = MODE_ZERO;
            positiveTicks = 0;
            negativeTicks = 0;
        } else {
            // Fraction of the span below zero; e.g. min -5 and max 15 give 1 - 15 / 20 = 0.25,
            // with 6 positive and 5 negative ticks from calcTickCount.
            zeroPoint = 1 - (max / (max - min));
            positiveTicks = calcTickCount((int) max);
            negativeTicks = calcTickCount((int) (0 - min));
        }

        // 初始化参数
        minValue = min;
        maxValue = max;
        this.step = step;
        // Resets progress but neither thumbY nor progressSet, so the thumb moves only on the next
        // setProgress or measure.
        this.progress = 0;
        // Number of whole steps in the span, e.g. 20 / 0.5 = 40.
        this.max = (int) (Math.abs(maxValue - minValue) / step);
    }

    /**
     * Values above 1 are read as mode codes by onDraw.
     */
    public void setZeroPoint(float zeroPoint) {
        this.zeroPoint = zeroPoint;
    }

    public interface OnSeekBarChangeListener {
        /**
         * Receives raw progress as a double, not the ranged value.
         */
        void onProgressChanged(ZeroPointSeekBar seekBar, double progress);

        void onStopTracking();

        void onStartTracking();
    }
}
