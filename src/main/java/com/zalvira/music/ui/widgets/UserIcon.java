/*
 * Draws a bitmap cropped to a circle or a rounded square, sized to the smaller side of the space
 * it is offered. The bitmap lives in its own field, filled from the CustomImageView attributes or
 * from the image setters, which all call invalidate. onMeasure records the offered width and
 * height and reports a square, and onDraw scales the bitmap to that side and masks it again on
 * every frame. The mask is made by painting the shape and then drawing the image with SRC_IN, so
 * pixels outside the shape stay transparent.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.zalvira.music.R;
import com.zalvira.music.tools.BitmapTool;

public class UserIcon extends ImageView {

    /**
     * Width and height as offered by the parent's measure specs, not the measured size.
     */
    private int width;
    private int height;
    private Bitmap bitmap;

    private static final int MODE_CIRCLE = 0;
    private static final int MODE_ROUND_RECT = 1;
    /**
     * MODE_CIRCLE (0, the default) or MODE_ROUND_RECT (1); any other value draws nothing.
     */
    private int shapeMode;
    private int borderWidth;

    public UserIcon(Context context) {
        this(context, null);
    }

    public UserIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public UserIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        /**
         * 获得我们所定义的自定义样式属性
         */
        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CustomImageView, defStyleAttr, 0);

        // Attributes are told apart by their index in the CustomImageView styleable: 0 is the
        // border width, 1 the shape mode, 2 the image resource.
        int n = a.getIndexCount();
        for (int i = 0; i < n; i++) {
            int attr = a.getIndex(i);
            switch (attr) {
                case 0:
                    // 默认设置为10dp
                    borderWidth = a.getDimensionPixelSize(attr, (int) TypedValue
                            .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f,
                                    getResources().getDisplayMetrics()));
                    break;
                case 1:
                    shapeMode = a.getInt(attr, 0);// 默认为Circle
                    break;
                case 2:
                    bitmap = BitmapFactory.decodeResource(getResources(), a
                            .getResourceId(attr, 0));
                    break;
            }
        }
        a.recycle();
    }

    /**
     * 得到绘制的形状蒙层
     */
    private Bitmap cropCircle(Bitmap source, int size) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // ARGB_8888 gives the target an alpha channel, which SRC_IN needs to leave the corners
        // transparent.
        Bitmap target = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        int radius = size / 2;
        canvas.drawCircle(radius, radius, radius, paint);
        // 设置Xfermode 为SRC_IN
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // The source is drawn unscaled at the origin, so it must already be size×size for the
        // circle to cover the whole image.
        canvas.drawBitmap(source, 0, 0, paint);

        return target;
    }


    /**
     * The target and the mask have the bitmap's own size, with 50 px corners.
     */
    private Bitmap cropRoundRect(Bitmap bitmap) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        Bitmap target = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(target);// 产生一个同样大小的画布

        canvas.drawRoundRect(new RectF(          // 用作canvas调用drawBitmap()的矩形区域
                0, 0,
                bitmap.getWidth(),
                bitmap.getHeight()), 50, 50, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, 0, 0, paint);

        return target;
    }

    @Override
    public void onDraw(Canvas canvas) {

        switch (shapeMode) {
            case MODE_CIRCLE:
                // A 120×80 offer gives an 80-pixel side, matching the square set in onMeasure.
                int finalWidth = Math.min(width, height);
                // Any exception from scaling or masking, for example when there is no bitmap yet,
                // is swallowed and the circle is left undrawn for that frame.
                try {
                    Bitmap target = BitmapTool.scaleByMatrix(bitmap, finalWidth, finalWidth);
                    canvas.drawBitmap(cropCircle(target, finalWidth), 0, 0,
                            null);
                } catch (Exception e) {

                }
                break;
            case MODE_ROUND_RECT:
                // Without a bitmap this mode draws nothing, instead of relying on the catch used
                // in the circle branch.
                if (bitmap != null) {
                    int side = Math.min(width, height);
                    canvas.drawBitmap(cropRoundRect(BitmapTool.scaleByMatrix(bitmap, side, side)),
                            0, 0, null);
                }
                break;
            default:
                break;
        }

    }

    /**
     * Spec modes are read but not used: the spec sizes are taken as they are, even when unbounded,
     * and the smaller one is used for both sides.
     */
    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        /**
         * 设置宽度
         */
        int specModeWidth = MeasureSpec.getMode(widthMeasureSpec);
        width = MeasureSpec.getSize(widthMeasureSpec);

        /**
         * 设置高度
         */
        int specModeHeight = MeasureSpec.getMode(heightMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        int finalWidth = Math.min(height, width);
        setMeasuredDimension(finalWidth, finalWidth);
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setImage(int resID) {
        this.bitmap = BitmapFactory.decodeResource(this.getResources(), resID);
        invalidate();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        this.bitmap = bm;
        invalidate();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        // A BitmapDrawable is used directly; other Drawable types are drawn into a bitmap.
        if (drawable == null) {
            this.bitmap = null;
        } else if (drawable instanceof BitmapDrawable) {
            this.bitmap = ((BitmapDrawable) drawable).getBitmap();
        } else {
            // Drawables without an intrinsic size report -1, so they are given at least 1×1 to
            // keep createBitmap from failing.
            int w = Math.max(1, drawable.getIntrinsicWidth());
            int h = Math.max(1, drawable.getIntrinsicHeight());
            Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            drawable.setBounds(0, 0, w, h);
            drawable.draw(c);
            this.bitmap = b;
        }
        invalidate();
    }

    @Override
    public void setImageResource(int resid) {
        this.bitmap = BitmapFactory.decodeResource(this.getResources(), resid);
        invalidate();
    }
}
