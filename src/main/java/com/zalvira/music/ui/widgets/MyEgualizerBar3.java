/*
 * A vertical equalizer slider that moves a thumb up and down from the middle of the view and maps
 * its pixel offset to an integer progress from 0 to max. In this scale 24 reads as zero and every
 * 2 steps count as one unit. Touch events move offsetY and clamp it to half of trackHeight, and
 * getprogress reads the progress back from that offset. setprogress works the other way; if it
 * runs before layout, the offset is set later in onSizeChanged. onDraw draws the track, the
 * progress line, the thumb bitmap and an optional value bubble. Colours and thumb images follow
 * ThemeManager's theme mode and the customMode layout attribute.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvira.music.smartplayer.utils.GetSize;
import com.zalvira.music.smartplayer.utils.Util;
import com.zalvira.music.tools.ToastTool;
import com.smartinterview.my.R;

import androidx.core.content.ContextCompat;

import com.zalvira.music.theme.ThemeManager;
import com.zalvira.music.ui.widgets.HideValueTask;

public class MyEgualizerBar3 extends View{
    private Context context;//上下文

    private ProgressChangedListener progressListener;

    private int count=6;
    /**
     * offsetY is the thumb centre's distance from the view's vertical middle, in pixels. Negative
     * values are above the middle and mean progress above max/2.
     */
    private float offsetX=0, offsetY=0;//滑块也就是缩略图的坐标点
    public  boolean dragging =false;//滑块的运动状态


    /**
     * While this is nonzero, onDraw draws the thumb as a bitmap instead of circles.
     */
    private int iconId = R.drawable.eq3_thumb;
    /**
     * Kept as a float so prog/max and offsetY/(trackHeight/2) divide without integer truncation.
     */
    private  float max =48;
    /**
     * The bubble is drawn only when this and showValueText are both true.
     */
    public boolean valueVisible = false;

 


    private TouchChangedListener touchChangedListener;
    /**
     * downX and downY hold the gesture's start point for the long-click test; lastY is the
     * previous move's y, from which each drag step is measured.
     */
    private float downX;
    private float downY;
    private float lastY;
    // 按下时间，用于判断长按
    private long lastTouchTime;
    private LongClickListener longClickListener;
    /**
     * 带缩略图
     */
    private Bitmap secondaryBitmap;
    private Bitmap indicatorBitmap;
    /**
     * Height of the last drawn thumb bitmap, used to keep the bubble clear of the thumb.
     */
    private int bitmapHeight = 0;
    /**
     * Pixel gap between the thumb's edge and the value bubble.
     */
    private int gap = 30;



    /**
     * 进度条画笔 线画笔
     * 进度条颜色
     */
    private Paint progressPaint=new Paint();
    private Paint linePaint=new Paint();
    private Paint bitmapPaint = new Paint();
    private Paint thumbPaint=new Paint();//圆圈画笔
    private Rect textBounds = new Rect();
    private Paint textPaint=new Paint();


    /**
     * 0 selects the theme thumb; any other id goes through loadBitmap's default branch and is
     * decoded again on every draw.
     */
    private  int bitmapResource=0;


    /**
     * 来自布局属性的外观模式
     */
    public boolean customMode=false;

    /**
     * Attributes are not read here, so customMode stays false.
     */
    public MyEgualizerBar3(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    /**
     * readAttributes uses getContext(), so it can run before this.context is set. initPaints must
     * come after, because the paint colours are looked up through context.
     */
    public MyEgualizerBar3(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
        this.context = context;
        initPaints();

    }

    public MyEgualizerBar3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        readAttributes(attrs, defStyleAttr);
        initPaints();
    }
    /**
     * 画虚线
     *
     * @param canvas
     * @param startX
     * @param startY
     * @param stopX
     * @param stopY
     */
    private void drawDashedLine(Canvas canvas, int startX, int startY, int stopX, int stopY) {
        // Each dash is 2 px drawn and 10 px skipped, in the getIconNor colour.
        float[] intervals = { 2, 10 };
        DashPathEffect dashPathEffect = new DashPathEffect(intervals, 0);

        Paint paint = new Paint();
        paint.reset();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2);
        paint.setColor(ContextCompat.getColor(context, getIconNor()));
        paint.setAntiAlias(true);
        paint.setPathEffect(dashPathEffect);
        Path path = new Path();
        path.moveTo(startX, startY);
        path.lineTo(stopX, stopY);
        canvas.drawPath(path, paint);
    }
    /**
     * Each bitmap is decoded once and then cached for the life of the view, so later theme or size
     * changes do not reach it. Any other id is decoded on each call without caching.
     */
    private Bitmap loadBitmap(int resourceId) {
        switch (resourceId) {
            case R.drawable.eq3_thumb:
                if (modeBitmap == null) {
                    // In custom mode, theme 2 gets its own custom thumb, theme 4 falls back to the
                    // plain thumb, and every other mode uses the custom thumb.
                    if (customMode) {
                        if (ThemeManager.getInstance().getThemeMode() == 2) {
                            modeBitmap = decodeScaledBitmap(R.drawable.eq3_thumb_custom_mode2, false);
                        } else if (ThemeManager.getInstance().getThemeMode() == 4) {
                            modeBitmap = decodeScaledBitmap(R.drawable.eq3_thumb, false);
                        } else {
                            modeBitmap = decodeScaledBitmap(R.drawable.eq3_thumb_custom, false);
                        }

                    } else if (ThemeManager.getInstance().getThemeMode() == 2) {
                        modeBitmap = decodeScaledBitmap(R.drawable.eq3_thumb_mode2, false);
                    } else if (ThemeManager.getInstance().getThemeMode() == 3) {
                        modeBitmap = decodeScaledBitmap(R.drawable.eq3_thumb_mode3, false);
                    } else {
                        modeBitmap = decodeScaledBitmap(R.drawable.eq3_thumb, false);
                    }
                }
                return modeBitmap;
            case R.drawable.eq_value_bubble:
                if (indicatorBitmap == null) {
                    indicatorBitmap = decodeScaledBitmap(R.drawable.eq_value_bubble, true);
                }
                return indicatorBitmap;

            default:
                return decodeScaledBitmap(resourceId, false);

        }
    }

    /**
     * Decodes twice: once for bounds only, then fully, and scales the result down to the target
     * width while keeping the aspect ratio. Example: a 120x80 image in a 100 px view gets a target
     * of 60, a ratio of 2, and becomes 60x40. loadBitmap is only reached from onDraw, so the view
     * already has its laid-out width.
     */
    private Bitmap decodeScaledBitmap(int resId, boolean fullWidth) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), resId, options);

        int originalWidth = options.outWidth;
        int originalHeight = options.outHeight;

        // 目标宽度为view的宽度或其3/5
        int targetViewWidth = fullWidth ? getWidth() : getWidth() / 5 * 3;
        float ratio = (float) originalWidth / targetViewWidth;
        // Images already narrower than the target are not enlarged; a 40 px wide image in that 100
        // px view stays 40 px wide.
        if (ratio <= 1.0f) {
            ratio = 1.0f; // 如果比例小于等于1，则不进行缩放
            targetViewWidth = originalWidth; // 如果不缩放，则最终宽度就是原始宽度
        }

        int scaledWidth = targetViewWidth;

        int scaledHeight = (int) (originalHeight / ratio);

        return Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), resId), scaledWidth, scaledHeight, true);
    }


    private void initPaints() {

        initProgressPaint();
        initLinePaint();
        initIndicator();
    }
    /**
     * Reads the boolean at index 0 of the MyEgualizerBar styleable into customMode, defaulting to
     * false. recycle returns the TypedArray once the value is copied.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        final TypedArray a = getContext().obtainStyledAttributes(attrs, com.zalvira.music.R.styleable.MyEgualizerBar, defStyle, 0);
        customMode = a.getBoolean(0, false);
        a.recycle();
    }
    /**
     * These return resource ids that are turned into colours through ContextCompat.getColor, chosen by product and
     * theme mode.
     */
    private int getIconNor() {
        if (Util.checkAppIsProductCAYIN()) {
            return R.color.eq_cayin;
        }
        if (ThemeManager.getInstance().getThemeMode() == 2) {
            return R.color.views_track_grey;
        } else if (ThemeManager.getInstance().getThemeMode() == 3) {
            return R.color.views_track_grey;
        } else {
            return R.color.eq_line_default;
        }
    }
    private int getIconSelect() {
        if (Util.checkAppIsProductCAYIN()) {
            return R.color.eq_cayin;
        }
        if (ThemeManager.getInstance().getThemeMode() == 2) {
            return R.color.eq_progress_mode2;
        } else if (ThemeManager.getInstance().getThemeMode() == 3) {
            return R.color.views_track_grey;
        } else if (ThemeManager.getInstance().getThemeMode() == 4) {
            return ThemeManager.getInstance().getThemeColorRes();
        } else {
            return R.color.views_accent;
        }
    }
    private int getPrimaryText() {
        if (Util.checkAppIsProductCAYIN()) {
            return R.color.eq_cayin;
        }
        if (ThemeManager.getInstance().getThemeMode() == 2) {
            return R.color.views_track_grey;
        } else if (ThemeManager.getInstance().getThemeMode() == 3) {
            return R.color.eq_text_mode3;
        } else {
            return R.color.eq_line_default;
        }
    }
    private void initIndicator() {
    }
    /**
     * 隐藏filter数值
     */
    private void hideValue() {
        valueVisible  = false;
        invalidate();
    }
    /**
     * 绘制分隔直线
     */
    private void initLinePaint() {
        // The colour is looked up again on each call, and onDraw calls this every frame, so a
        // theme change shows on the next draw.
        linePaint.setColor(ContextCompat.getColor(context,getPrimaryText()));
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(2);
    }
    private void initProgressPaint() {
        // onDraw overwrites this grey with the getIconSelect colour before drawing the progress
        // line.
        progressPaint.setColor(0xffd9d9d9);
        progressPaint.setStyle(Paint.Style.FILL);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeWidth(8);
    }

    /**
     * Sets the flag without invalidating; both callers have already invalidated through
     * setprogress. Removing the earlier callback restarts the 2 s window on repeated presses. With
     * no Handler (view not attached), no timer is posted and the bubble stays visible.
     */
    private void showValueTemporarily() {
        valueVisible = true;

        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
            handler.postDelayed(hideRunnable, 2000); // 2秒后执行hideRunnable
        }
    }

    private Bitmap modeBitmap;
    /**
     * Travel range of the thumb centre: view height minus 3/5 of the width. Example: 100x400 gives
     * 400 - 60 = 340, so offsetY spans ±170.
     */
    private float trackHeight;
    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;

    }

    public void setShowValueText(boolean showValueText) {
        this.showValueText = showValueText;

    }
    /**
     * Paints are rebuilt on each draw so theme colours stay current. The thumb is drawn at the
     * middle plus offsetY, and the bubble is drawn above it, or flipped below when there is no
     * room above.
     */
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        initProgressPaint();
        initLinePaint();
        // Inset of 3/10 of the width; with width 100 and height 400 the dashed track runs from y
        // 30 to 370.
        int start=getWidth()/10*3;
        // Recomputed each frame so the clamp in onTouchEvent uses the current size.
        trackHeight = getHeight() - getWidth() / 5 * 3;

        int y = getHeight()-start;
        //        画虚线轨道
        drawDashedLine(canvas,  getWidth()/2,start, getWidth()/2,y);
        //  画直线
        canvas.drawLine(0,getHeight()/2,getWidth(),getHeight()/2,linePaint);
        //画进度条

        progressPaint.setColor(ContextCompat.getColor(context,getIconSelect()));
        // Vertical line from the middle to the thumb centre, so its length is the size of offsetY.
        canvas.drawLine(getWidth()/2,getHeight()/2,getWidth()/2+ offsetX,getHeight()/2+ offsetY,progressPaint);

        if(iconId==0) {
            initIndicator();
            //          画基本颜色的范围
            thumbPaint.setColor(0xff888888);
            canvas.drawCircle(getWidth() / 2 + offsetX, getHeight() / 2 + offsetY, getWidth() / 10 * 3, thumbPaint);
            thumbPaint.setColor(0xffffffff);
            canvas.drawCircle(getWidth() / 2 + offsetX, getHeight() / 2 + offsetY, getWidth() / 10 * 3 - 1, thumbPaint);
            //          画中心小圆点
            thumbPaint.setColor(0xff0000ff);
            canvas.drawCircle(getWidth() / 2 + offsetX, getHeight() / 2 + offsetY, 5, thumbPaint);

        }else {//图片
            Bitmap indicatorBitmap = null;
            if(bitmapResource==0) {
                if (!isEnabled()) {
                    indicatorBitmap = loadBitmap(R.drawable.eq3_thumb);
                } else {
                    indicatorBitmap =  loadBitmap(R.drawable.eq3_thumb);
                }
            }else {

                indicatorBitmap=loadBitmap(bitmapResource);
            }
            // The thumb is centred horizontally, and y1 centres it vertically on middle + offsetY.
            float x = (getWidth()/2)-(indicatorBitmap.getWidth()/2);
            bitmapHeight = indicatorBitmap.getHeight();

            float y1 = (getHeight()/2) + offsetY-(bitmapHeight/2);
            canvas.drawBitmap(indicatorBitmap, x, y1, bitmapPaint);
        }
        // Draw the value bubble when it's visible and value text is enabled
        if (valueVisible &&  showValueText) {
            Bitmap  resizedBitmap = loadBitmap(R.drawable.eq_value_bubble);
            int bitmapWidth = resizedBitmap.getWidth();
            float x = (getWidth()/2)-(bitmapWidth/2);

            int imageHeight = resizedBitmap.getHeight();
            // Flips when the bubble's top would be at or above 0. Example: height 400, offsetY
            // -150, bubble 60, thumb 40, gap 30 gives 200 - 150 - 60 - 20 - 30 = -60, so the
            // bubble goes below the thumb.
            if (getHeight() / 2 + offsetY - imageHeight - bitmapHeight / 2 - gap <= 0) {
                if (flipMatrix == null) {
                    flipMatrix = new Matrix();
                    flipMatrix.postScale(1, -1);
                }
                // The mirrored copy is created on every draw that takes this branch; only the
                // matrix is kept.
                Bitmap flippedBitmap = Bitmap.createBitmap(resizedBitmap, 0, 0, resizedBitmap.getWidth(), resizedBitmap.getHeight(), flipMatrix, true);
                canvas.drawBitmap(flippedBitmap, (int) x, getHeight() / 2 + offsetY + bitmapHeight / 2 + gap, bitmapPaint);
            } else {
                canvas.drawBitmap(resizedBitmap, (int) x, getHeight() / 2 + offsetY - imageHeight - bitmapHeight / 2 - gap, bitmapPaint);
            }
//            定位位置
            int textSize = 13;
            Paint textPaint = this.textPaint;
            textPaint.setColor(0xff000000);
            textPaint.setTextSize(GetSize.dip2px(context, textSize));
            String valueText = getValueStr();
            Rect textBounds = this.textBounds;
            textPaint.getTextBounds(valueText, 0, valueText.length(), textBounds);
            int textWidth = textBounds.width();
            int textHeight = textBounds.height(); // 获取文本的高度
            // Same test as the bubble, so the text follows it. Above the thumb, the baseline sits
            // at the bubble's vertical middle; below it, one text height lower.
            if (getHeight() / 2 + offsetY - imageHeight - bitmapHeight / 2 - gap <= 0) {
                canvas.drawText(valueText, (getWidth() / 2) - (textWidth / 2), getHeight() / 2 + offsetY + bitmapHeight / 2 + gap + imageHeight / 2 + textHeight, textPaint);
            } else {
                canvas.drawText(valueText, (getWidth() / 2) - (textWidth / 2), getHeight() / 2 + offsetY - imageHeight / 2 - bitmapHeight / 2 - gap, textPaint);
            }
        }
    }
    private Matrix flipMatrix;
    /**
     * When false, onTouchEvent returns false at once, so touches go elsewhere.
     */
    private boolean touchEnabled = true;
    private boolean showValueText=true;
    private float minOffset;
    private float maxOffset;
    /**
     * Posted by showValueTemporarily and removed at the start of every touch event.
     */
    private final Runnable hideRunnable = new HideValueTask(this);

    /**
     * Drags the thumb vertically, reports progress while moving, and snaps to a whole step on
     * release or cancel. On release it also reports a long click if the finger stayed still long
     * enough.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }
        // Cancels a pending hide so the 2 s timer cannot hide the bubble during a touch.
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(hideRunnable);
        }
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                lastTouchTime = System.currentTimeMillis();
                downX = event.getX();
                lastY = event.getY();
                downY = lastY;
                // Hit test around the thumb centre: with width 100, high is 50, so the touch must
                // be within 50 px horizontally and 100 px vertically.
                float a = Math.abs(downX - this.offsetX-(getWidth()/2));
                float b = Math.abs(lastY-this.offsetY-(getHeight()/2));
                float high=(getWidth()/2);
                if (a<high&&b<high*2) {
                    if (!isEnabled()) {
                        ToastTool.showToast(context, R.string.text_eq_open);
                        return false;
                    }
                    dragging = true;
                    valueVisible = true;

                } else {
                    // Returning false on ACTION_DOWN means this view receives no further events of
                    // that gesture.
                    dragging = false;
                    valueVisible = false;
                    invalidate();
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float x = event.getX();
                float y = event.getY();
                if (dragging) {
                    if (!valueVisible) {
                        valueVisible = true;
                    }
                    // dy is truncated to whole pixels, while lastY takes the full y below, so any
                    // fractional movement is dropped on each move.
                    int dy = (int) (event.getY() - lastY);
                    offsetY += dy;

                    // With trackHeight 340, offsetY is held to ±170, which maps to progress 0 and
                    // max.
                    if (Math.abs(offsetY) > trackHeight/2) {
                        offsetY = offsetY > 0 ? trackHeight/2 : -(trackHeight/2);
                    }

                    invalidate();
                    lastY = event.getY();
                    if(progressListener!=null){
                        progressListener.onProgressChanged(this,getprogress(),true);
                    }
                    if (touchChangedListener != null) {
                        touchChangedListener.onChanged();
                    }
                } else {
                    if (valueVisible) {
                        invalidate();
                    }
                    return false; // 当拖动不在视图上时，不处理事件
                }
                break;
            case MotionEvent.ACTION_UP:
                float moveDistance = Math.abs(event.getX() - downX);
                // Both distances are measured from the down point.
                float downequyDistance = Math.abs(event.getY() - downY);
                // Still counts as a long click only if the finger moved under 10 px on both axes
                // from the down point and was held over 300 ms. It fires on release, whether or
                // not a drag was in progress.
                boolean isLongClick = moveDistance < 10 && downequyDistance < 10;
                if (isLongClick && System.currentTimeMillis() - lastTouchTime > 300) {
                    if (longClickListener != null) {
                        longClickListener.onLongClick(this);
                    }
                }
                if (dragging) {
                    valueVisible = false;
                } else {
                    if (valueVisible) {
                        invalidate();
                    }
                    return false; // 当拖动不在视图上时，不处理事件
                }
                dragging = false;
                // Snaps the thumb to the rounded step and reports it with manually=false, then the
                // listener is called again below with true. Example: offsetY -50, trackHeight 340
                // gives round(7.06)+24 = 31, and the offset moves to -49.58.
                setprogress(getprogress());
                lastY = event.getY();
                if(progressListener!=null){
                    progressListener.onProgressChanged(this,getprogress(),true);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                valueVisible = false;
                // Snaps like ACTION_UP but without the manually=true callback.
                if (dragging) {
                    dragging = false;
                    setprogress(getprogress());
                } else {
                    invalidate();
                }
                break;
        }
        return true;
    }
    public interface TouchChangedListener {
        void onChanged();
    }
    public interface LongClickListener
    {
        void onLongClick(View v);
    }
    /**
     * manually is true for touch-driven changes and false for changes made through setprogress.
     */
    public interface ProgressChangedListener{
        void onProgressChanged(MyEgualizerBar3 seekBar, int per, boolean manually);
    }


    /**
     * No invalidate here; the new image appears on the next draw.
     */
    public void setBitmapResour(int resId) {
        this.bitmapResource=resId;
    }
    public void setCount(int max){
        this.count=max;
    }


    /**
     * The thumb keeps its pixel offset, so getprogress rescales to the new max from the next read.
     */
    public void setMax(int max) {
        this.max=max;
    }

    public void setOnChangetListener(ProgressChangedListener onProgressChangedListener){
        this.progressListener=onProgressChangedListener;
    }

    public void setOnEqLongClickListener(LongClickListener longClickListener){
        this.longClickListener=longClickListener;
    }

    public void setOnTouchToChangedListener(TouchChangedListener touchChangedListener) {
        this.touchChangedListener=touchChangedListener;
    }
    public void setProgressColor(int i) {


    }

    public int getMax(){
        return (int) max;
    }



    /**
     * This initializer runs while trackHeight is still 0, so getprogress computes 0/0 = NaN.
     * Math.round(NaN) is 0, which makes the starting progress (int)(max/2) = 24.
     */
    private int progress = getprogress();
    /**
     * Set when setprogress runs before the view has a usable height.
     */
    private boolean pendingProgress;
    public void setprogress(int prog){
        progress =prog;
        // Recomputed here because this may run before any draw. Before layout trackHeight is 0, so
        // the offset is set again in onSizeChanged.
        trackHeight = getHeight() - getWidth() / 5 * 3;
        pendingProgress = trackHeight <= 0;
        // Example: prog 36, max 48 gives -(0.75 - 0.5) * trackHeight, a quarter of the track above
        // the middle; prog 0 gives +trackHeight/2, the bottom.
        offsetY = -(((prog/max)-0.5f)*trackHeight);
        if(progressListener!=null){
            // Always reports manually=false. The value text is then announced for accessibility.
            progressListener.onProgressChanged(this,prog,false);
        }
        invalidate();
        announceForAccessibility(getValueStr());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Applies the stored progress once, at the first size change after an early setprogress.
        if (pendingProgress) {
            pendingProgress = false;
            trackHeight = h - w / 5 * 3;
            offsetY = -(((progress/max)-0.5f)*trackHeight);
        }
    }


    /**
     * 以进度24为中间，每2个进度为1
     */
    public  String getValueStr(){

            // The centre is the constant 24. Example: 30 gives "+3.0", 24 gives "0.0", and 17
            // gives "-3.5".
            float num =(getprogress()-24)/2.0f;
            String x = "";
            if (num > 0) {
                x = "+" + num;
            }else {
                x = num+"";
            }
            return x;

    }
    //    注意四舍五入
    public int getprogress(){

        // Inverse of setprogress. Example: offsetY -85, trackHeight 340 gives -(-0.5) * 24 = 12,
        // plus 24 = 36.
        return Math.round(-(offsetY/(trackHeight/2))*(max/2))+(int)(max/2);
    }

    public void increaseProgress() {
        // Kept within 0..max. It starts from the stored progress, which a drag updates only when
        // it snaps on release or cancel.
        progress = Math.min((int) max, progress + 1);
        setprogress(progress);
        showValueTemporarily();
    }
    public void decreaseProgress() {
        progress = Math.max(0, progress - 1);
        setprogress(progress);
        showValueTemporarily();
    }

    /**
     * Public entry for hiding the bubble immediately.
     */
    public void dismissValue() {

        hideValue();
    }
}
