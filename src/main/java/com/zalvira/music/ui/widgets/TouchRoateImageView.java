/*
 * Shows an image that the user turns by dragging around the view's centre, with the angle kept
 * between 0 and 180 degrees. Touch events go from onTouchEvent to handle, which stores the touch
 * point and on each move calls rotateByTouch. rotateByTouch measures the signed angle swept since
 * the last point with angleBetween, checks the new total against the range and applies it as a
 * rotation matrix about the centre. The centre, the current angle and the last touch point are
 * fields shared by these methods and by onSizeChanged, onDraw and setCurDegree. Bitmaps given to
 * setImageBitmap are cut to their top half first.
 */
package com.zalvira.music.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

@SuppressLint("AppCompatCustomView")
public class TouchRoateImageView extends ImageView {

	/**
	 * Rotation pivot in view pixels, set to half the width and height on resize and on every draw.
	 */
	private float centerX;
	private float centerY;
	
    private float touchX ;
    private float touchY ;
    /**
     * Point of the previous DOWN or MOVE event, used as the start of the next swept angle.
     */
    private float lastTouchX ;
    private float lastTouchY ;

    private Matrix matrix ;

    private static final float MIN_DEGREE = 0.0f;
    private static final float MAX_DEGREE = 180.0f;

    private float deltaDegree; // 相对上一个触摸点的角度
    /**
     * Accumulated rotation in degrees, kept within MIN_DEGREE..MAX_DEGREE by every setter.
     */
    private float curDegree;

    public Path clipPath;
    public Paint mPain;

	public TouchRoateImageView(Context context) {
		this(context, null);
	}

	public TouchRoateImageView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TouchRoateImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// MATRIX scale type is needed so that setImageMatrix is used for drawing; other scale
		// types ignore it.
		setScaleType(ScaleType.MATRIX);
		matrix = new Matrix();
	}

    /**
     * Returns the signed angle in degrees at the centre between point A (previous) and point B
     * (current), with a positive result for a clockwise sweep on screen, since y points down.
     * Example with the centre at (0,0), A (-1,-1) and B (1,-1): the distances are √2, √2 and 2,
     * the cosine is (2+2-4)/(2·√2·√2) = 0, giving 90, and the first branch returns +90. If a point
     * lies on the centre, or rounding pushes the cosine past ±1, the result is NaN.
     */
    private double angleBetween(float centerX, float centerY, float pointXa, float pointYa, float pointXb, float pointYb) {

        double disAPointB = Math.sqrt((pointXa - pointXb) * (pointXa - pointXb) + (pointYa - pointYb) * (pointYa - pointYb));

        double disCenterPointB = Math.sqrt((pointXb - centerX) * (pointXb - centerX) + (pointYb - centerY) * (pointYb - centerY));

        double disCenterPointA = Math.sqrt((pointXa - centerX) * (pointXa - centerX) + (pointYa - centerY) * (pointYa - centerY));

        // 反余弦定理
        double acosValue = (disCenterPointB * disCenterPointB + disCenterPointA * disCenterPointA - disAPointB * disAPointB) / (disCenterPointB * 2.0 * disCenterPointA);
        double degree = Math.acos(acosValue) * 180 / Math.PI;

        // 根据两点相对中心点的位置判断旋转方向
        if( pointYa < centerY && pointYb < centerY ) {
        	if( pointXa < centerX && pointXb > centerX ) {
        		return degree;
        	}
        	if( pointXa >= centerX && pointXb <= centerX ) {
        		return -degree;
        	}
    	}
        if( pointYa > centerY && pointYb > centerY ) {
    		if( pointXa < centerX && pointXb > centerX ) {
        		return -degree;
        	}
    		if( pointXa > centerX && pointXb < centerX ) {
        		return degree;
        	}
    	}

        // Both points left of the centre on opposite sides: moving downward is counter-clockwise.
        if( pointXa < centerX && pointXb < centerX ) {
        	if( pointYa < centerY && pointYb > centerY ) {
                return -degree;
        	}
        	if( pointYa > centerY && pointYb < centerY ) {
        		return degree;
        	}
    	}
        if( pointXa > centerX && pointXb > centerX ) {
    		if( pointYa > centerY && pointYb < centerY ) {
                return -degree;
        	}
    		if( pointYa < centerY && pointYb > centerY ) {
        		return degree;
        	}
    	}

        // 两点在同一象限时按斜率判断
        float k1 = (pointYb - centerY) / (pointXb - centerX);
        float k2 = (pointYa - centerY) / (pointXa - centerX);

        if (pointXa > centerX && pointYa > centerY && pointXb > centerX && pointYb > centerY && k2 > k1
                || pointXa > centerX && pointYa < centerY && pointXb > centerX && pointYb < centerY && k2 > k1
                || pointXa < centerX && pointYa < centerY && pointXb < centerX && pointYb < centerY && k2 > k1
                || pointXa < centerX && pointYa > centerY && pointXb < centerX && pointYb > centerY && k2 > k1) {
            return -degree;
        }
        return degree;
    }

    private void handle(MotionEvent event) {
    	
	    touchX = event.getX(); // 触摸点位置
	    touchY = event.getY();
	    
	    // getAction is compared without masking, so only single-pointer DOWN and MOVE events
	    // match; UP needs no work because the next DOWN resets the start point.
	    switch( event.getAction() ) {
        case MotionEvent.ACTION_DOWN:
            saveTouchPoint();
            break;
        case MotionEvent.ACTION_UP:
            break;
        case MotionEvent.ACTION_MOVE:
            rotateByTouch();
            break;
    	}
    }

    private void rotateByTouch() {
        deltaDegree = (float) angleBetween(centerX, centerY, lastTouchX, lastTouchY, touchX, touchY);
        System.out.println("tag-n debug 8-29 TouchRoateImageView changeDegree  " + deltaDegree );
        // A move that would leave the 0..180 range is dropped entirely rather than clamped to the
        // limit; a NaN delta also fails both comparisons.
        float tempDegree = curDegree + deltaDegree;
        System.out.println("tag-n debug 8-29 TouchRoateImageView tempDegree  " + tempDegree );
        if( tempDegree >= MIN_DEGREE && tempDegree <= MAX_DEGREE ) { // 角度在旋转limit之内，否则是无效的
            setDegreeClamped(tempDegree);

            matrix.setRotate(curDegree, centerX, centerY);
	        setImageMatrix(matrix);
        }

        // Updated even when the move was rejected, so the next delta starts from the current
        // finger position and rejected movement is not carried over.
        saveTouchPoint();
    }

    /**
     * Snaps to a limit within one degree of it: 179.5 becomes 180 and 0.5 becomes 0, so a drag can
     * reach the ends exactly.
     */
    private void setDegreeClamped( float degree ) {
        if( degree > MAX_DEGREE - 1 ) { // 加一点宽容，接近时直接取最大和最小的值
            curDegree = MAX_DEGREE;
        } else if( degree < MIN_DEGREE + 1 ) {
            curDegree = MIN_DEGREE;
        } else {
            curDegree = degree;
        }
    }

    private void saveTouchPoint() {
        lastTouchX = touchX;
        lastTouchY = touchY;
    }

    public float getCurDegree() {
        return curDegree;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Re-applies the current angle about the new centre so that a resize keeps the image's
        // rotation.
        centerX = w/2;
        centerY = h/2;
        matrix.setRotate(curDegree, centerX, centerY);
        setImageMatrix(matrix);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onDraw(final Canvas canvas) {
        // The centre is set here and when the size changes, and integer division drops the half
        // pixel (width 301 gives 150). Before the first layout the centre is (0, 0).
        centerX = getWidth()/2;
        centerY = getHeight()/2;

        System.out.println("tag-n debug 8-29 onDraw() getWidth()  " + getWidth() );
        System.out.println("tag-n debug 8-29 onDraw() getHeight() " + getHeight() );

        if (clipPath == null) {
            mPain = new Paint();
            mPain.setColor(Color.WHITE);

            clipPath = new Path();
            clipPath.addRect(0, 0, getWidth(), getHeight()/2, Path.Direction.CCW);
        }


        // The saved layer count lets restoreToCount undo any canvas state left by ImageView's
        // drawing.
        int saveCount = canvas.getSaveCount();
        canvas.save();

        super.onDraw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	handle(event);
    	
    	// Consuming every event, including DOWN, is what makes the framework keep sending MOVE
    	// events to this view.
    	return true;
    }
    
    /**
     * Values outside 0..180 are ignored without clamping, and no snapping is applied, unlike drag
     * input.
     */
    public void setCurDegree( float degree ) {
        if( degree >= MIN_DEGREE && degree <= MAX_DEGREE ) {
            curDegree = degree;
            matrix.setRotate(curDegree, centerX, centerY);
	        setImageMatrix(matrix);
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        System.out.println("tag-n debug 8-30 setImageBitmap() ###########################");
        // Passes only the top half: a 200×301 bitmap becomes 200×150 (rows 0–149).
        super.setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0,bitmap.getWidth(), bitmap.getHeight() / 2));
    }

    @Override
    public void setImageResource(@DrawableRes int resId) {
        // Resources are shown whole, because this path does not go through the cropping in
        // setImageBitmap.
        super.setImageResource(resId);
    }
}
