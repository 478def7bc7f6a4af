/*
 * Draws a circular progress ring: a full 360° track circle and, on top of it, a progress arc that
 * starts at 12 o'clock and sweeps clockwise. setProgress turns a percentage into the sweep angle
 * and redraws. Colours come from XML attributes when given; otherwise the track is grey and the
 * progress colour follows the product check and the current theme. applyTheme picks the progress
 * colour again at runtime.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.zalvira.music.smartplayer.utils.Util;
import com.smartinterview.my.R;

import com.zalvira.music.theme.ThemeManager;

public class ArcView extends View {
    /**
     * The sweep in degrees; setProgress stores percent × 3.6 here.
     */
    private double sweepAngle = 0.5;

    private final int insetLeft = 3;
    private final int insetTop = 3;
    private RectF arcBounds;

    private Paint progressPaint;
    private Paint trackPaint;

    public int defaultColor = getResources().getColor(R.color.arc_default);
    public int fallbackColor = getResources().getColor(R.color.arc_cayin);
    public int trackColor = defaultColor;
    /**
     * The field initialisers run before the constructor body, so the values that readAttributes
     * assigns replace these.
     */
    public int progressColor = getColor();

    private String colorName = "";
    private Context context;
    /**
     * -90° in drawArc is 12 o'clock, so both arcs start at the top.
     */
    private int startAngle = -90;
    private final int FULL_CIRCLE_DEGREES = 360;

    public ArcView(Context context) {
        this(context, null);
    }

    public ArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        readAttributes(attrs, defStyle);
        initPaints();

    }


    private void drawTrack(Canvas canvas) {
        canvas.drawArc(
                this.arcBounds,
                startAngle,
                FULL_CIRCLE_DEGREES,
                false,
                trackPaint);
    }

    private void drawProgress(Canvas canvas) {
        canvas.drawArc(
                this.arcBounds,
                startAngle,
                (float) sweepAngle,
                false,
                progressPaint);
    }

    /**
     * The checks run in a fixed order: the product check wins over the theme, then "green", then
     * any theme name beginning with "custom" (which uses the theme's own colour), and views_accent
     * for every other case.
     */
    private int resolveColorRes(Context ctx) {
        if (Util.checkAppIsProductCAYIN()) {
            return R.color.arc_cayin;
        }
        String name = ThemeManager.getThemeName(ctx);
        if ("green".equals(name))
            return R.color.arc_green;
        if (name.startsWith("custom"))
            return ThemeManager.getInstance().getThemeColorRes();

        return R.color.views_accent;
    }

    private void readAttributes(AttributeSet attributeSet, int defStyle) {
        TypedArray attributes = getContext().obtainStyledAttributes(
                attributeSet,
                com.zalvira.music.R.styleable.ArcView,
                defStyle, 0
        );
        // Index 0 is the track colour and index 1 the progress colour, both as colour strings that
        // Color.parseColor parses. A string it cannot parse throws IllegalArgumentException.
        String myTrackColor = attributes.getString(0);
        String myProgressColor = attributes.getString(1);
        if (myTrackColor != null)
            trackColor = Color.parseColor(myTrackColor);

        if (myProgressColor != null)
            progressColor = Color.parseColor(myProgressColor);

        String name = ThemeManager.getThemeName(context);
        if (myTrackColor == null)
            trackColor = context.getResources().getColor(R.color.views_track_grey);
        if (myProgressColor == null)
            progressColor = context.getResources().getColor(resolveColorRes(context));
        colorName = name;

        attributes.recycle();
    }

    private int getColor() {
        if (ThemeManager.getInstance().isCustomTheme())
            return getResources().getColor(ThemeManager.getInstance().getThemeColorRes());
        return fallbackColor;
    }

    /**
     * The paints and the bounds rectangle are created here, so onDraw depends on this having run.
     * Both arcs use a 3 px anti-aliased stroke.
     */
    public void initPaints() {
        progressPaint = new Paint();
        progressPaint.setStrokeWidth(3);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);

        trackPaint = new Paint();
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(3);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setAntiAlias(true);

        arcBounds = new RectF();
    }

    /**
     * Only the progress colour is chosen again; the track keeps its colour.
     */
    public void applyTheme(Context ctx) {
        progressColor = ctx.getResources().getColor(resolveColorRes(ctx));
        if (progressPaint != null)
            progressPaint.setColor(progressColor);
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The bounds are recomputed on every draw with a 3 px inset on each side, which keeps the
        // 3 px stroke, centred on the path, inside the view.
        this.arcBounds.bottom = getHeight() - insetTop;
        this.arcBounds.right = getWidth() - insetLeft;
        this.arcBounds.left = insetLeft;
        this.arcBounds.top = insetTop;
        // The track is drawn first so the progress arc paints over it.
        drawTrack(canvas);
        drawProgress(canvas);
    }

    public void setProgress(Double percent) {
        // Example: 25 gives 25 × 3.6 = 90°, an arc from 12 o'clock to 3 o'clock. A null percent
        // throws NullPointerException when it is unboxed.
        sweepAngle = percent * ((double) FULL_CIRCLE_DEGREES / 100);
        invalidate();
    }

}
