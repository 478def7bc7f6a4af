/*
 * Draws the image as usual and then outlines the drawable's bounds with a white, anti-aliased,
 * 1-pixel stroke. The constructor prepares that stroke paint. onDraw reuses the paint on every
 * frame, so setBorderColor and applyShadow take effect on the next redraw. applyShadow gives the
 * outline a small black shadow. drawableToBitmap stands apart and turns any drawable into a
 * bitmap.
 */
package com.zalvira.music.ui.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public  class ShadowImageView extends ImageView {
    private int borderColor; //边的颜色
    private int borderWidth; //边的宽度
    private Paint shadowPaint; //画笔
    private Bitmap shadowBitmap; //要绘制的位图

    public ShadowImageView(Context context) {
        this(context, null);
    }

    public void applyShadow(){
        // The view is moved to a software layer before the paint gets its shadow, and the same
        // paint is handed to that layer. The shadow has radius 3 and is offset 1 pixel right and 1
        // pixel down.
        setLayerType(View.LAYER_TYPE_SOFTWARE, shadowPaint);
        shadowPaint.setShadowLayer(3, 1, 1, Color.BLACK);

    }
    /**
     * Returns null for null. For a BitmapDrawable it returns that drawable's own bitmap. Any other
     * drawable is drawn into a new ARGB_8888 bitmap at its intrinsic size; a drawable with no
     * intrinsic size reports -1, and createBitmap rejects sizes of zero or less.
     */
    public  Bitmap drawableToBitmap(Drawable drawable) {
        if(drawable==null) {
            return null;
        }
        if(drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        //创建一个和draawable一样大小的bitmap
        Bitmap mBitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        //创建canvas
        Canvas mCanvas = new Canvas(mBitmap);
        // This sets the bounds on the caller's drawable itself, so the drawable keeps the
        // 0,0-to-bitmap-size bounds after the call.
        drawable.setBounds(0, 0, mCanvas.getWidth(), mCanvas.getHeight());
        drawable.draw(mCanvas);
        return mBitmap;
    }
    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 复制边界，避免每次绘制都缩小 drawable 本身的边界
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        Rect mRect=new Rect(drawable.getBounds());
        // The right and bottom edges are pulled in by one so the 1-pixel stroke lands on the last
        // row and column inside the bounds; for example, bounds 0,0,100,100 become 0,0,99,99.
        mRect.bottom--;
        mRect.right--;
        canvas.drawRect(mRect,shadowPaint);
    }


    public void setBorderColor(int color) {
        if (shadowPaint != null) {

            // This is the stroke colour onDraw uses for the outline; invalidate then redraws with
            // it.
            shadowPaint.setColor(color);
        }
        invalidate();
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
        requestLayout();
        invalidate();
    }

    public ShadowImageView(Context context, AttributeSet attrs) {
        // 默认样式属性
        this(context, attrs, 2130968780);
    }

    public ShadowImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        shadowPaint = new Paint();
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStrokeWidth(1);
        shadowPaint.setColor(Color.WHITE);
        // STROKE makes drawRect draw only the outline and leave the image inside visible.
        shadowPaint.setStyle(Paint.Style.STROKE);


    }
}
