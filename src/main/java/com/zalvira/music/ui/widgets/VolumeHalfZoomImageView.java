/*
 * Draws a half-circle dial whose upper arc sits on the bottom edge of the view and whose diameter
 * grows with a volume from 0 to maxVolume, and turns vertical drags into volume changes. Volume
 * and the degree field are tied by volumeScale (volume = degree * 3), while listeners receive the
 * arc sweep, degree times degreePerStep. Sizes depend on the view height, so the first draw with a
 * nonzero height computes the ring widths, the widest visible sweep and degreePerStep once, then
 * applies any degree set before that. Each draw moves the canvas to the dial's bounding square and
 * paints a base arc, a fading outer glow and inner rings whose count grows with the volume.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvira.music.R;
import com.zalvira.music.tools.ColorTool;

import org.apache.log4j.Logger;

/**
 * 半圆旋转图片
 */
public class VolumeHalfZoomImageView extends View {
    private static final Logger LOG = Logger.getLogger(VolumeHalfZoomImageView.class);
    private float downY;
    private float downX;
    private float lastY;
    private float lastX;
    private Bitmap bitmap;
    private Matrix matrix;
    private Paint linePaint;
    private Paint arcPaint;
    private Paint fillPaint;
    private RectF arcRect;
    /**
     * Arc degrees per unit of degree, maxArcDegree * volumeScale / maxVolume; it stays 0 until the
     * first sized draw, which is why setCurDegree has to defer.
     */
    private double degreePerStep;
    /**
     * Holds a setCurDegree value that arrived before degreePerStep was known; ensureMaxDegree
     * applies it once and clears the flag.
     */
    private boolean hasPendingDegree;
    private float pendingDegree;
    private float centerX;
    private float centerY;
    private static final float MIN_DEGREE = 0f;
    private static final float MAX_DEGREE = 180f;
    /**
     * Internal position in volume units divided by volumeScale, 0 to about 33.3 once capped by
     * volume, not the sweep in degrees; getOptimizeDegree converts it.
     */
    private float degree;
    private int volume;
    private DegreeChangeListener degreeListener;
    private VolumeChangedListener volumeListener;
    /**
     * Last degree reported to degreeListener, so drags that leave degree unchanged send no
     * callback.
     */
    private float lastDegree;
    private View.OnClickListener clickListener;
    private TouchEventListener touchListener;
    private static final int DEFAULT_BASE_WIDTH = 554;
    private Context context;
    private Bitmap spareBitmap;
    private int spareInt;
    private RectF tempRect;

    private final int levelCount = 100;
    /**
     * Half the level count, 50; initDimensions uses it to spread the inner rings' fade.
     */
    private final int defaultStep = levelCount / 2;
    private Rect drawRect;
    private Rect measuredRect;
    private int defaultColor = 0xc70448f4;
    private float angleDelta;
    /**
     * -1 marks the visible sweep as not yet measured; ensureMaxDegree tests for it so setup runs
     * once.
     */
    private double maxArcDegree = -1;
    private Path path;
    private int maxVolume = 100;
    /**
     * Diameter at full volume, reset by initDimensions to baseWidth plus a whole multiple of
     * widthStep.
     */
    private int maxCircleWidth;
    private int baseWidth;
    private int loopStep;
    private int alphaStep;
    /**
     * Volume per unit of degree: degree 10 maps to volume 30, and volume 100 to degree 33.3.
     */
    private int volumeScale = 3;
    /*设定环的直径宽度的简单计算*/
    private int widthStep;
    /*记录缩放 旋转的开始时候的圆环的直径宽度*/
    private int startCircleWidth;
    /**
     * ARGB hex strings for Color.parseColor; colorStart sets the arc colour on every draw and the
     * others only feed the volume-dependent blend.
     */
    public String colorStart = "#C700b6cb";
    public String colorSecond = "#C7b3f404";
    public String colorThird = "#C7f4c404";
    public String colorFourth = "#C7f45904";
    public String colorEnd = "#C7f40404";

    public VolumeHalfZoomImageView(Context context) {
        this(context, null);
    }

    public VolumeHalfZoomImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeHalfZoomImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        matrix = new Matrix();
        initPaints();
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HalfRotateImageView);
        typedArray.getResourceId(1, 0);
        // Attribute index 0 of the HalfRotateImageView styleable sets the innermost diameter in
        // pixels, 554 when absent.
        baseWidth = (int) typedArray.getDimension(0, DEFAULT_BASE_WIDTH);
        typedArray.recycle();
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    }

    /**
     * True when the touch lies in a band 100 px either side of the current rim: inside the circle
     * of radius r + 100 but outside radius r - 100, both centred at the bottom middle like the
     * dial.
     */
    private boolean isTouchOnRing(MotionEvent event) {
        int outWidth = getCurrentCircleWidth();
        int width = getWidth();
        int outerRadius = outWidth / 2;
        int outTop = getHeight() - outerRadius;
        /*100是交互响应范围*/
        boolean onOtherOuter = isTouchInCircle(outerRadius + 100, event);
        boolean isInOuter = false;
        if (onOtherOuter) {
            int innerR = outerRadius - 100;
            boolean onOtherInner = isTouchInCircle(innerR, event);
            isInOuter = !onOtherInner;
        }
        return isInOuter;
    }

    /**
     * Builds a circle path centred at the middle of the bottom edge, turns it into a Region
     * clipped to its own bounds and tests the touch point truncated to whole pixels; the circle is
     * also left in the shared path field.
     */
    private boolean isTouchInCircle(int outerRadius, MotionEvent event) {
        RectF rect = new RectF();
        Region region = new Region();

        path = new Path();
        path.addCircle(getWidth() / 2, getHeight(), outerRadius, Path.Direction.CCW);
        path.computeBounds(rect, true);
        region.setPath(path, new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));

        return region.contains((int) event.getX(), (int) event.getY());
    }

    /**
     * Snaps the candidate as applyDegree does, then reports true only when volume is already at
     * maxVolume and the candidate would still map to at least maxVolume, e.g. 34 * 3 = 102, so a
     * drag past the top is refused while 33 * 3 = 99 is let through.
     */
    private boolean isMaxReached(float degreeCurrent) {
        if (degreeCurrent > 179f) {
            degreeCurrent = MAX_DEGREE;
        } else if (degreeCurrent < 1f) {
            degreeCurrent = MIN_DEGREE;
        }
        int volumeDegreeCurrent = (int) (degreeCurrent * volumeScale);
        return volume >= maxVolume && volumeDegreeCurrent >= maxVolume;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Must come first: it creates arcRect and the ring sizes that the drawing below relies on.
        ensureMaxDegree(canvas);
        linePaint.setColor(getLineColor());
        arcPaint.setColor(getLineColor());
        int outWidth = getCurrentCircleWidth();
        int width = getWidth();
        int outerRadius = outWidth / 2;
        int outTop = getHeight() - outerRadius;
        canvas.save();
        // Moves the origin so the dial's square of side outWidth is centred horizontally with its
        // centre on the bottom edge; arcs starting at -180 and sweeping 180 then draw only the
        // upper half, which is what shows.
        canvas.translate(width / 2 - outerRadius, outTop);
        drawDial(canvas, outWidth);
        canvas.restore();
    }

    private void drawDial(Canvas canvas, int outWidth) {
        int outHeight = outWidth;
        arcRect.set(0, 0, outWidth, outHeight);
        /*底层轨道*/
        arcPaint.setAlpha(255);
        arcPaint.setStrokeWidth(3f);
        canvas.drawArc(arcRect, -180, 180, false, arcPaint);
        drawRings(canvas, outWidth);
        drawInnerArcs(canvas, outWidth);
    }

    /**
     * Draws eleven 1 px arcs, each one pixel further out than the last, with alpha falling from
     * 255 to 5 in steps of 25, giving the rim a fading glow.
     */
    private void drawRings(Canvas canvas, int outWidth) {
        arcRect.set(0, 0, outWidth, outWidth);
        int widthPadding = 1;
        int arcAlpha = 255;
        int arcAlphaStep = 25;
        arcPaint.setStrokeWidth(1);
        for (int i = 0; i <= 10; i++) {
            arcAlpha = 255 - i * arcAlphaStep;
            arcPaint.setAlpha(arcAlpha);
            widthPadding = i + 1;
            arcRect.set(-widthPadding, -widthPadding, outWidth + widthPadding, outWidth + widthPadding);
            canvas.drawArc(arcRect, -180, 180, false, arcPaint);
        }
    }

    private void drawIndicatorLine(Canvas canvas, int outWidth, int innerWidth, int innerHeight) {
        Path path1 = new Path();
        arcRect.set(0, 0, outWidth, outWidth);
        path1.addArc(arcRect, -180, getOptimizeDegree());
        PathMeasure pathMeasure = new PathMeasure(path1, false);
        float[] pos = new float[2];
        pathMeasure.getPosTan(pathMeasure.getLength(), pos, null);
        path = new Path();
        path.moveTo(getWidth() / 2 - innerWidth, getHeight() - innerHeight);
        path.close();
        if (volume == 0) {
            path.lineTo(0, getHeight() - innerHeight);
        } else {
            path.lineTo(pos[0], pos[1]);

        }
        canvas.drawPath(path, linePaint);
    }

    /**
     * Starting one loopStep above baseWidth, draws a concentric arc every loopStep while still
     * smaller than the current dial, each centred by padding and alphaStep fainter; e.g. outWidth
     * 954, baseWidth 554, loopStep 80 and alphaStep 5 give arcs 634, 714, 794 and 874 wide at
     * alpha 95, 90, 85 and 80.
     */
    private void drawInnerArcs(Canvas canvas, int outWidth) {
        int loopWidth = baseWidth + loopStep;
        int arcAlpha = 100;
        arcPaint.setStrokeWidth(2f);
        for (int i = loopWidth; i < outWidth; i += loopStep) {
            int padding = (outWidth - i) / 2;
            arcRect.set(padding, padding, padding + i, padding + i);
            arcAlpha -= alphaStep;
            arcPaint.setAlpha(arcAlpha);
            canvas.drawArc(arcRect, -180, 180, false, arcPaint);
        }
    }

    /**
     * Diameter grows linearly with volume: with baseWidth 554 and widthStep 8, volume 50 gives
     * 954, and maxVolume gives maxCircleWidth.
     */
    private int getCurrentCircleWidth() {
        return baseWidth + widthStep * volume;
    }

    private int getLineColor() {
        return Color.parseColor(colorStart);
    }

    /**
     * Splits volume into four quarters of maxVolume and blends the two colours bounding that
     * quarter through ColorTool.caculateColor; the fraction divides by a literal 100, so it runs 0
     * to 1 per quarter only while maxVolume is 100, e.g. volume 30 gives (30 - 25) / 100 * 4 = 0.2
     * between colorSecond and colorThird.
     */
    private int getLineColor2() {
        /*随音量改变的颜色*/
        int color;
        if (volume <= maxVolume / 4 * 1) {
            float alphaOffset = (float) volume / (100) * 4;
            color = Color.parseColor(ColorTool.caculateColor(colorStart, colorSecond, alphaOffset));
        } else if (volume <= maxVolume / 4 * 2) {
            float alphaOffset = (float) (volume - maxVolume / 4 * 1) / (100) * 4;
            color = Color.parseColor(ColorTool.caculateColor(colorSecond, colorThird, alphaOffset));
        } else if (volume <= maxVolume / 4 * 3) {
            float alphaOffset = (float) (volume - maxVolume / 4 * 2) / (100) * 4;
            color = Color.parseColor(ColorTool.caculateColor(colorThird, colorFourth, alphaOffset));
        } else {
            float alphaOffset = (float) (volume - maxVolume / 4 * 3) / (100) * 4;
            color = Color.parseColor(ColorTool.caculateColor(colorFourth, colorEnd, alphaOffset));
        }
        return color;
    }

    /**
     * One tenth of the growth from baseWidth to full width, used as the spacing of the inner
     * rings.
     */
    private int getLoopWidthPadding() {
        int maxOutWidth = maxCircleWidth;
        return (maxOutWidth - baseWidth) / 10;
    }

    /**
     * E.g. a desired 3000 under AT_MOST 1080 gives 1080, and under EXACTLY 720 gives 720.
     */
    private int resolveMeasure(int desireWidth, int measureSpec) {
        int result = desireWidth;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        switch (specMode) {
            case MeasureSpec.UNSPECIFIED:
                /* Parent says we can be as big as we want. Just don't be larger
                   than max size imposed on ourselves.*/
                result = desireWidth;
                break;
            case MeasureSpec.AT_MOST:
                // Parent says we can be as big as we want, up to specSize.
                // Don't be larger than specSize, and don't be larger than
                // the max size imposed on ourselves.
                result = Math.min(desireWidth, specSize);
                break;
            case MeasureSpec.EXACTLY:
                // No choice. Do what we are told.
                result = specSize;
                break;
            default:

                break;
        }
        return result;
    }

    /**
     * Converts degree to the arc sweep and caps it at the measured visible sweep; at full volume
     * it returns that sweep exactly so the top value is reached despite truncation.
     */
    private float getOptimizeDegree() {
        float tempDegree = (float) (degree * degreePerStep);
        if (volume == maxVolume) {
            tempDegree = (float) maxArcDegree;
        } else if (tempDegree > maxArcDegree) {
            tempDegree = (float) maxArcDegree;
        }
        return tempDegree;
    }

    /**
     * Finds how much of the full-size upper arc fits in the view: it walks the arc from its top in
     * 1 px steps until its x, shifted to view coordinates, equals the view width, or until the arc
     * ends, then applies the law of cosines to the centre, the arc's left end and that point. E.g.
     * a 1354 px arc in a 1080 px view meets the right edge 540 px right of a 677 px radius centre,
     * about 37 degrees from horizontal, so the result is about 143; an arc narrower than the view
     * gives about 180.
     */
    private double measureMaxDegree(Canvas canvas) {
        canvas.save();
        int offsetX = getWidth() / 2 - maxCircleWidth / 2;
        int offsetY = (getHeight() - maxCircleWidth / 2);
        canvas.translate(offsetX, offsetY);

        arcRect.set(0, 0, maxCircleWidth, maxCircleWidth);
        path = new Path();
        path.addArc(arcRect, -180, 180);
        float pos[] = new float[2];
        float pos2[] = new float[2];
        PathMeasure pathMeasure = new PathMeasure(path, false);
        pathMeasure.getPosTan(0, pos, null);
        float half = pathMeasure.getLength() / 2;
        int totalLength = (int) (half);
        while (totalLength <= pathMeasure.getLength()) {
            pathMeasure.getPosTan(totalLength, pos2, null);
            int cordinatePoint = (int) (pos2[0] - (maxCircleWidth - getWidth()) / 2);
            if (cordinatePoint == getWidth()) {
                break;
            }
            totalLength += 1;
        }

        Path line1 = new Path();
        // Both lines start at the arc's centre, (maxCircleWidth / 2, maxCircleWidth / 2) in the
        // arc's own coordinates, because the offsets cancel.
        line1.moveTo(getWidth() / 2 - offsetX, getHeight() - offsetY);
        line1.lineTo(pos2[0], pos2[1]);

        Path line2 = new Path();
        line2.moveTo(getWidth() / 2 - offsetX, getHeight() - offsetY);
        line2.lineTo(pos[0], pos[1]);

        Path line3 = new Path();
        line3.moveTo(pos[0], pos[1]);
        line3.lineTo(pos2[0], pos2[1]);

        PathMeasure pathMeasure1 = new PathMeasure(line1, false);
        float length1 = pathMeasure1.getLength();
        PathMeasure pathMeasure2 = new PathMeasure(line2, false);
        float length2 = pathMeasure2.getLength();
        PathMeasure pathMeasure3 = new PathMeasure(line3, false);
        float length3 = pathMeasure3.getLength();

        /*c^2 = a^2 + b^2 − 2*a*b*cosC*/
        double degree = Math.toDegrees(Math.acos((length1 * length1 + length2 * length2 - length3 * length3) / (length1 * 2.0 * length2)));

        canvas.restore();

        return degree;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Without a bitmap the desired size is 3000 wide and 1500 tall, half the width because
        // only the upper half circle shows; the parent's spec then trims it.
        int widthInt = 3000;
        if (bitmap != null) {
            widthInt = bitmap.getWidth();
        }
        int width = widthInt;
        int height = widthInt;
        if (bitmap != null) {
            height = bitmap.getHeight();
        }
        // Taken from the desired size before resolveMeasure, and used as the pivot for matrix and
        // for calculateAngle.
        centerX = width / 2;
        centerY = height / 2;
        width = resolveMeasure(width, widthMeasureSpec);
        height = resolveMeasure(height / 2, heightMeasureSpec);

        setMeasuredDimension(width, height);
        measuredRect = new Rect();
        measuredRect.set(0, 0, width, height);
        drawRect = new Rect();
        drawRect.set(0, 0, width, height);
    }

    public void setOnDegressChangeListener(DegreeChangeListener degreeListener) {
        this.degreeListener = degreeListener;
    }

    public void setOnTouchEventListener(TouchEventListener touchListener) {
        this.touchListener = touchListener;
    }

    public void setOnVolumeChangedListener(VolumeChangedListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public float getCurDegree() {
        return degree;
    }

    /**
     * Takes a sweep in arc degrees from 0 to 180 and ignores anything outside. Dividing by
     * degreePerStep gives the internal degree, from which applyVolumeFromDegree derives volume;
     * e.g. with a 180 degree sweep degreePerStep is 5.4, so 54 gives degree 10 and volume 30.
     * Before the first sized draw the value is parked instead, and only volumeListener hears of
     * the change.
     */
    public void setCurDegree(float degree) {
        if (degree < MIN_DEGREE || degree > MAX_DEGREE) {
            return;
        }
        if (degreePerStep == 0) {
            pendingDegree = degree;
            hasPendingDegree = true;
            return;
        }
        this.degree = (float) (degree / degreePerStep);
        applyVolumeFromDegree(false, this.degree);
        matrix.setRotate(this.degree, centerX, centerY);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        handleTouch(event);
        // Always consumes the event so the view keeps getting MOVE and UP; super is not called, so
        // clicks are detected in handleTouch instead.
        return true;
    }

    private void handleTouch(MotionEvent event) {
        // Stored before the switch so saveTouchStart and the drag math see this event's
        // coordinates.
        lastX = event.getX();
        lastY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN://按下
                saveTouchStart();
                if (touchListener != null) {
                    touchListener.onDown(event);
                }
                break;
            case MotionEvent.ACTION_MOVE://移动
                updateVolumeByDrag();
                if (touchListener != null) {
                    touchListener.onMove(event);
                }
                break;
            case MotionEvent.ACTION_UP: //抬起
                if (touchListener != null) {
                    touchListener.onUp(event);
                }
                //此处记录点击事件,如果手指松开的时候距离手指点击的位置的距离小于一个范围
                if (clickListener != null && Math.abs(lastY - downY) <= 10 && Math.abs(lastX - downX) <= 10) {
                    clickListener.onClick(this);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                if (touchListener != null) {
                    touchListener.onCancel(event);
                }
                break;
            default:

                break;
        }

    }


    /**
     * Captures the drag anchor, the down point and the diameter at that moment, which
     * updateVolumeByDrag measures against.
     */
    private void saveTouchStart() {
        this.downX = lastX;
        this.downY = lastY;
        startCircleWidth = getCurrentCircleWidth();
    }

    private void updateVolumeByDrag() {
        float deltaOffsetY = lastY - downY;
        /*正负要反的*/
        float initialEliminateAccuracy = 2.0f;
        // Moving up (negative delta) widens the dial by twice the finger distance; e.g. from 954
        // px, 40 px up gives 1034, clamped to baseWidth..maxCircleWidth, then (1034 - 554) / 8 =
        // volume 60.
        int curWidth = (int) (startCircleWidth - initialEliminateAccuracy * (deltaOffsetY));
        if (curWidth > maxCircleWidth) {
            curWidth = maxCircleWidth;
        } else if (curWidth < baseWidth) {
            curWidth = baseWidth;
        }
        // widthStep is 0 when the height leaves under 100 px of radius growth above baseWidth; the
        // guard keeps the division from failing.
        if (widthStep != 0) {
            setVolume(true, (curWidth - baseWidth) / (widthStep));
        }
    }

    /**
     * Measures the signed angle from the anchor to the current point around (centerX, centerY),
     * applies it only if the result stays within 0 to 180 and isMaxReached allows it, then
     * re-anchors at the current point so each call adds only the increment since the previous one.
     */
    private void updateRotation() {
        angleDelta = (float) calculateAngle(centerX, centerY, downX, downY, lastX, lastY);
        float curDegree = degree + angleDelta;
        //旋转角度必须在活动范围内，才生效
        if (curDegree >= MIN_DEGREE && curDegree <= MAX_DEGREE && !isMaxReached(curDegree)) {
            applyDegree(true, curDegree);

            // The scale factor is the fraction of 180 reached, floored at 0.1.
            float percent = degree / MAX_DEGREE;
            if (percent <= 0.1f) {
                percent = 0.1f;
            }
            //注意scale随着拉伸而变换
            matrix.preScale(percent, percent);
            //旋转后需要重绘，调用该方法重绘
            invalidate();
        }
        saveTouchStart();
    }

    private void applyDegree(boolean isDrag, float curDegree) {
        // Values within 1 degree of either end snap to that end so the limits can be reached
        // exactly.
        if (curDegree > 179f) {
            degree = MAX_DEGREE;
        } else if (curDegree < 1f) {
            degree = MIN_DEGREE;
        } else {
            degree = curDegree;
        }
        notifyDegreeChanged(isDrag);
    }

    private void notifyDegreeChanged(boolean isDrag) {
        // Volume is derived first because it may cap degree; the listener then gets the arc sweep,
        // and only when degree actually moved.
        applyVolumeFromDegree(isDrag, degree);
        float degreeCurrent = degree;
        if (lastDegree != degreeCurrent) {
            lastDegree = degreeCurrent;
            if (degreeListener != null) {
                degreeListener.onDegreeChanged(isDrag, getOptimizeDegree());
            }
        }
    }

    private void applyVolumeFromDegree(boolean isDrag, float curDegree) {
        // Truncates, so degree 10.5 gives volume 31. Above maxVolume both volume and degree are
        // pulled back to the cap, degree 100 / 3, about 33.3.
        int volumeNew = (int) (curDegree * volumeScale);
        if (volumeNew > maxVolume) {
            degree = (float) maxVolume / volumeScale;
            volumeNew = maxVolume;
        }
        // The listener fires only on a real change, but the view is redrawn either way.
        if (volume != volumeNew) {
            volume = volumeNew;
            if (volumeListener != null) {
                volumeListener.onVolumeChanged(isDrag, volumeNew);
            }
        }
        invalidate();
    }

    /**
     * Sets volume directly, capping at maxVolume; on a change it recomputes degree as volume / 3
     * and notifies both listeners, volume first, while a repeat of the current volume only
     * redraws.
     */
    public void setVolume(boolean isDrag, int volumeNew) {
        if (volumeNew > maxVolume) {
            degree = (float) maxVolume / volumeScale;
            volumeNew = maxVolume;
        }
        if (volume != volumeNew) {
            volume = volumeNew;
            degree = (float) volumeNew / volumeScale;
            if (volumeListener != null) {
                volumeListener.onVolumeChanged(isDrag, volumeNew);
            }
            if (degreeListener != null) {
                degreeListener.onDegreeChanged(isDrag, getOptimizeDegree());
            }
        }
        invalidate();
    }

    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    /*
        *角度计算
        *@c  旋转中心c
        *@a   按下的点a
        *@b   移动到点b
        */
    private double calculateAngle(float cX, float cY, float aX, float aY, float bX, float bY) {
        /*勾股函数计算三条边的长度*/
        /*点到点的距离*/
        /*a,b*/
        double ab = Math.sqrt((aX - bX) * (aX - bX) + (aY - bY) * (aY - bY));
        /*c,b*/
        double ac = Math.sqrt((cX - bX) * (cX - bX) + (cY - bY) * (cY - bY));
        /*a,c*/
        double bc = Math.sqrt((aX - cX) * (aX - cX) + (aY - cY) * (aY - cY));
        /*余弦公式反求角*/
        double cos = (ac * ac + bc * bc - ab * ab) / (2 * ac * bc);
        // The law of cosines gives the unsigned angle at c between the two points, 0 to 180
        // degrees; ac is measured from c to b and bc from a to c.
        double angleAcos = Math.acos(cos);
        /*计算属于哪个象限*/
        double degree = angleAcos * 180 / Math.PI;
        /*两个上半圆中*/
        if (aY < cY && bY < cY) {
            // Screen y grows downward, so aY < cY means above the centre; the sign is fixed first
            // by which axis line through c the move crosses between a and b.
            if (aX < cX && bX > cX) {  /*逆时针越过180度*/
                return degree;
            }
            if (aX >= cX && bX <= cX) {  /*顺时针越过180度*/
                return -degree;
            }
        }
        if (aY > cY && bY > cY) { //两个下半圆中
            if (aX < cX && bX > cX) {
                return -degree;
            }
            if (aX > cX && bX < cX) {
                return degree;
            }
        }
        if (aX < cX && bX < cX) { //两个左半圆中运动
            if (aY < cY && bY > cY) { //逆时针越过180
                return -degree;
            }
            if (aY > cY && bY < cY) {
                return degree;
            }
        }

        if (aX > cX && bX > cX) { //两个右半圆中运动
            if (aY > cY && bY < cY) { //逆时针越过180
                return -degree;
            }
            if (aY < cY && bY > cY) {
                return degree;
            }
        }

        //第一象限
        float k1 = (aY - cY) / (aX - cX);
        // When both points share one quadrant, the slopes of ca and cb decide the direction, and
        // k1 > k2 returns a negative angle.
        float k2 = (bY - cY) / (bX - cX);
        if ((aX > cX && aY > cY && bX > cX && bY > cY && k1 > k2)
                //第四象限
                || (aX > cX && aY < cY && bX > cX && bY < cY && k1 > k2)
                // 第三象限
                || (aX < cX && aY < cY && bX < cX && bY < cY && k1 > k2)
                //第二象限
                || (aX < cX && aY > cY && bX < cX && bY > cY && k1 > k2)) {
            return -degree; //顺时针方向滑动
        }

        // Every remaining case, including moves between opposite quadrants, returns the positive
        // angle.
        return degree;
    }

    /**
     * Runs setup once, on the first draw with a nonzero height; initDimensions must set
     * maxCircleWidth and arcRect before the sweep is measured, the sweep sets degreePerStep, and
     * only then can a parked setCurDegree be applied.
     */
    private void ensureMaxDegree(Canvas canvas) {
        if (getHeight() != 0 && maxArcDegree == -1) {
            initDimensions();
            maxArcDegree = measureMaxDegree(canvas);
            updateDegreePerStep();
            if (hasPendingDegree) {
                hasPendingDegree = false;
                setCurDegree(pendingDegree);
            }
        }
    }

    private void updateDegreePerStep() {
        // E.g. a 180 degree sweep gives 180 * 3 / 100 = 5.4 arc degrees per unit of degree, so
        // degree 33.3 spans the whole sweep.
        degreePerStep = maxArcDegree * volumeScale / maxVolume;
    }

    private void initDimensions() {
        arcRect = new RectF();
        if (baseWidth == 0) {
            baseWidth = DEFAULT_BASE_WIDTH;
        }
        // Targets a full-volume radius of 90% of the view height; e.g. height 800 gives 1440.
        maxCircleWidth = (int) (getHeight() * 2 * 0.90);
        // Per-volume growth in diameter, kept even by halving then doubling; integer division
        // truncates, so with baseWidth 554, (720 - 277) / 100 = 4, times 2 = 8, and the next line
        // resets maxCircleWidth to 554 + 800 = 1354 so full volume lands exactly on it.
        widthStep = (maxCircleWidth / 2 - baseWidth / 2) / maxVolume * 2;
        maxCircleWidth = baseWidth + widthStep * maxVolume;
        // In that example loopStep is 80 and alphaStep (100 - 50) / 10 = 5; a zero loopStep leaves
        // alphaStep 0, skipping the division in toVolumeLevel.
        loopStep = getLoopWidthPadding();
        /*雷达扫描的时候颜色消散的总数*/
        alphaStep = loopStep == 0 ? 0 : toVolumeLevel(100, defaultStep);
    }

    private int toVolumeLevel(int i, int scale) {
        return (i - scale) / ((maxCircleWidth - baseWidth) / loopStep);
    }

    /**
     * arcPaint ends as an antialiased stroke with a green shadow of radius 30, and its colour,
     * alpha and width are reset during each draw; linePaint strokes 4 px and fillPaint fills
     * white.
     */
    private void initPaints() {
        linePaint = new Paint();
        linePaint.setStrokeWidth(4);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setAntiAlias(true);
        arcPaint = new Paint();
        arcPaint.setStyle(Paint.Style.FILL);
        arcPaint.setShadowLayer(30, 0, 0, Color.GREEN);
        arcPaint.setStrokeWidth(4);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
        arcPaint.setDither(true);
        arcPaint.setAntiAlias(true);
        arcPaint.setFilterBitmap(true);
        fillPaint = new Paint();
        fillPaint.setStrokeWidth(2);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);    // set the join to round you want
        fillPaint.setDither(true);
        fillPaint.setAntiAlias(true);
        fillPaint.setFilterBitmap(true);
        fillPaint.setColor(Color.WHITE);
    }

    private int parseHex(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /**
     * Maps a volume to arc degrees: volume 30 gives 30 / 3 * 5.4 = 54 with a 180 degree sweep; it
     * returns 0 before the first sized draw.
     */
    public double volumeToDegree(int volume) {
        return (double) volume / volumeScale * degreePerStep;
    }

    /**
     * 旋转变化回调接口
     */
    public interface DegreeChangeListener {
        /**
         * Receives the arc sweep from getOptimizeDegree, not the internal degree; isDrag is true
         * when the change came from touch.
         */
        void onDegreeChanged(boolean isDrag, float degree);
    }

    public interface VolumeChangedListener {
        /**
         * volume is at most maxVolume after the cap; isDrag is true when a drag caused it.
         */
        void onVolumeChanged(boolean isDrag, int volume);
    }


    /**
     * 触屏事件回调
     */
    public interface TouchEventListener {
        /**
         * Raw events are forwarded after the view's own DOWN and MOVE handling, and onUp runs
         * before any click.
         */
        void onUp(MotionEvent event);

        void onMove(MotionEvent event);

        void onDown(MotionEvent event);

        void onCancel(MotionEvent event);
    }

}
