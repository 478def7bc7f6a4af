/*
 * Shows the upper half of a bitmap and lets the user turn it about the bitmap's center by
 * dragging, with the angle held between 0 and 180 degrees. The constructor reads the bitmap and a
 * touch flag from styled attributes. onMeasure asks for the bitmap's width and half its height and
 * puts the pivot at the bitmap's center. Each MOVE turns the step from the previous touch point to
 * the current one into a signed angle, adds it to degree and rebuilds the matrix that onDraw
 * applies. setCurDegree sets the same angle from code.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvira.music.R;

import androidx.annotation.Nullable;

public class HalfRotateImageView extends View  {
    private static final float MIN_DEGREE = 0;
    private static final float MAX_DEGREE = 180;

    private Bitmap bitmap;
    private Matrix matrix = new Matrix();
    private Paint paint = new Paint();
    /**
     * pivotX and pivotY come from onMeasure. lastTouchX and lastTouchY hold the previous event's
     * point, from which the next angle step is measured.
     */
    private float touchX, touchY, lastTouchX,lastTouchY, pivotX, pivotY;
    /**
     * degree is the absolute rotation that is applied; deltaDegree is the most recent step.
     */
    private float degree, deltaDegree;
    private boolean touchEnabled = true;

    /**
     * Nothing in this class changes this value from -1, so fitBitmapToWidth stays active.
     */
    private int layoutMode = -1;

    public HalfRotateImageView(Context context) {
        this(context, null);
    }

    public HalfRotateImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HalfRotateImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.HalfRotateImageView);
        // Styleable index 1 is read as the bitmap resource and index 2 as the touch flag (default
        // true). A missing resource leaves bitmap null, in which case onMeasure measures 0 and
        // onDraw draws nothing.
        int resId = a.getResourceId(1, 0);
        touchEnabled = a.getBoolean(2, true);
        a.recycle();
        if (resId != 0) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        }
    }

    private void fitBitmapToWidth() {
        // Runs on every draw once the view has a width, replacing bitmap with a square width×width
        // copy. The pivot from onMeasure is not updated here, so it follows the new size only at
        // the next measure.
        if (getWidth() != 0 && layoutMode == -1) {
            bitmap = scaleBitmap(bitmap,getWidth(),getWidth());
        }
    }

    /**
     * The law of cosines on the triangle formed by the pivot, the previous point and the current
     * point gives the unsigned angle in degrees (0..180) at the pivot. The checks below add the
     * sign: positive for a clockwise drag on screen, which is the direction Matrix.setRotate turns
     * for positive degrees on Android's y-down canvas.
     */
    private double computeAngle(float centerX, float centerY, float recentTouchX, float recentTouchY, float touchX, float touchY) {
        double recentTouchDis = Math.sqrt((recentTouchX-touchX)*(recentTouchX-touchX) + (recentTouchY-touchY)*(recentTouchY-touchY));
        double pivot2Recent = Math.sqrt((touchX-centerX)*(touchX-centerX) + (touchY-centerY)*(touchY-centerY));
        double pivot2Cur = Math.sqrt((recentTouchX-centerX)*(recentTouchX-centerX) + (recentTouchY-centerY)*(recentTouchY-centerY));
        // Example: pivot (0,0), previous (10,0), current (0,10). Both sides are 10 and the chord
        // is √200, so the result is acos((100 + 100 - 200) / 200) = acos(0) = 90.
        double angle = Math.acos((pivot2Recent*pivot2Recent + pivot2Cur*pivot2Cur - recentTouchDis*recentTouchDis)/(pivot2Recent*2.0*pivot2Cur)) * 180.0 / Math.PI;

        // These eight cases cover moves that cross the vertical or horizontal line through the
        // pivot, where the side crossed fixes the direction. For example, above the pivot, going
        // from left to right is clockwise.
        if (recentTouchY < centerY && touchY < centerY && recentTouchX < centerX && touchX > centerX) {
            return angle;
        } else if (recentTouchY < centerY && touchY < centerY && recentTouchX >= centerX && touchX <= centerX) {
            return -angle;
        } else if (recentTouchY > centerY && touchY > centerY && recentTouchX < centerX && touchX > centerX) {
            return -angle;
        } else if (recentTouchY > centerY && touchY > centerY && recentTouchX > centerX && touchX < centerX) {
            return angle;
        } else if (recentTouchX < centerX && touchX < centerX && recentTouchY < centerY && touchY > centerY) {
            return -angle;
        } else if (recentTouchX < centerX && touchX < centerX && recentTouchY > centerY && touchY < centerY) {
            return angle;
        } else if (recentTouchX > centerX && touchX > centerX && recentTouchY > centerY && touchY < centerY) {
            return -angle;
        } else if (recentTouchX > centerX && touchX > centerX && recentTouchY < centerY && touchY > centerY) {
            return angle;
        }
        // Both points lie in one quadrant here, so the direction comes from the slopes of the
        // lines from the pivot. A smaller slope for the current point means a counter-clockwise
        // move in every quadrant on a y-down screen.
        float kRecentTouch = (recentTouchY-centerY)/(recentTouchX-centerX);
        float kTouch = (touchY-centerY)/(touchX-centerX);
        if (recentTouchX > centerX && recentTouchY > centerY && touchX > centerX && touchY > centerY && kRecentTouch > kTouch) {
            return -angle;
        } else if (recentTouchX > centerX && recentTouchY < centerY && touchX > centerX && touchY < centerY && kRecentTouch > kTouch) {
            return -angle;
        } else if (recentTouchX < centerX && recentTouchY < centerY && touchX < centerX && touchY < centerY && kRecentTouch > kTouch) {
            return -angle;
        } else if (recentTouchX < centerX && recentTouchY > centerY && touchX < centerX && touchY > centerY && kRecentTouch > kTouch) {
            return -angle;
        }
        // Moves that no case above matches count as clockwise.
        return angle;
    }

    private void handleTouch(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // DOWN only records the start point; nothing rotates until the first MOVE.
                saveTouchPoint();
                break;
            case MotionEvent.ACTION_MOVE:
                applyRotation();
                break;
            case MotionEvent.ACTION_UP:
                break;
        }
    }

    private void applyRotation() {
        deltaDegree = (float) computeAngle(pivotX, pivotY, lastTouchX, lastTouchY, touchX, touchY);

        float newDegree = degree + deltaDegree;
        // A step that would leave 0..180 is dropped entirely rather than cut to the limit. The
        // touch point still advances, so later steps are measured from the new point.
        if (newDegree >= MIN_DEGREE && newDegree <= MAX_DEGREE) {
            clampDegree(newDegree);
            // setRotate replaces the matrix, so the rotation is always rebuilt from the absolute
            // degree rather than accumulated.
            matrix.setRotate(degree, pivotX, pivotY);
            invalidate();
        }
        saveTouchPoint();
    }

    private int measureSize(int size, int measureSpec) {
        // EXACTLY uses the spec size, AT_MOST caps the wanted size (300 wanted under AT_MOST 200
        // gives 200), and UNSPECIFIED keeps the wanted size.
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = Math.min(size, specSize);
        }
        return result;
    }

    private void clampDegree(float newDegree) {
        // Values within one degree of a limit snap to it: 179.4 becomes 180 and 0.6 becomes 0.
        if (newDegree > MAX_DEGREE-1) {
            degree = MAX_DEGREE;
        } else if (newDegree < MIN_DEGREE+1) {
            degree = MIN_DEGREE;
        } else {
            degree = newDegree;
        }
    }

    private void saveTouchPoint() {
        lastTouchX = touchX;
        lastTouchY = touchY;
    }

    /**
     * X and Y are scaled separately, so the aspect ratio changes whenever the target's differs. A
     * null or zero-sized source gives null.
     */
    private Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        if (bitmap == null) {
            return null;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        if (0 == w || 0 == h) {
            return null;
        }
        Matrix mt = new Matrix();
        float ratioX = dstWidth / (float)w;
        float ratioY = dstHeight / (float)h;
        mt.postScale(ratioX, ratioY);
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, mt, true);
    }

    public float getCurDegree() {
        return degree;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        fitBitmapToWidth();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth =bitmap ==null? 0:bitmap.getWidth();
        int measuredHeight = bitmap == null? 0: bitmap.getHeight();
        // The pivot is the bitmap's center. When the view gets the requested half height, this
        // point sits at the middle of the bottom edge, so the shown half swings about it.
        pivotX = measuredWidth/2;
        pivotY = measuredHeight/2;
        // Only the upper half of the bitmap is shown
        setMeasuredDimension(measureSize(measuredWidth, widthMeasureSpec),
                measureSize(measuredHeight / 2, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When touch is enabled every event is consumed, so MOVE and UP keep arriving; otherwise
        // View's default handling applies.
        if (touchEnabled) {
            handleTouch(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    public void setCurDegree(float curDegree) {
        // Out-of-range values are ignored outright; unlike during a drag, no snapping through
        // clampDegree is applied.
        if (curDegree < MIN_DEGREE || curDegree > MAX_DEGREE) {
            return;
        }
        degree = curDegree;
        matrix.setRotate(degree, pivotX, pivotY);
        invalidate();
    }
}
