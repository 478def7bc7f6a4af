/*
 * Draws an analogue VU needle over a background drawable, swinging it with the louder channel
 * level that the audio engine reports at the player's current position. Each onDraw turns the
 * level into an angle, lets the needle jump up at once and fall back slowly, then draws a shadow
 * and the needle from a pivot near the bottom centre. A null recorder holds the needle at its
 * resting angle. Redraws keep coming because every draw schedules the next one.
 */
package com.zalvira.music.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.smartinterview.my.R;
import com.zalvira.music.sdk.vieweffect.vu.VUData;
import com.zalvira.music.sdk.vieweffect.vu.VUTools;
import com.zalvira.music.smartplayer.SmartPlayer;

public class VUMeter extends View {
    public static final float PIVOT_RADIUS = 3.5f;
    public static final float BOTTOM_MARGIN = 10.0f;
    public static final float SHADOW_OFFSET = 2.0f;
    public static final float DECAY_STEP = 0.18f;
    public static final float MAX_SWING_RATIO = 0.35f;
    public static final long REFRESH_DELAY_MS = 70;
    public Paint needlePaint;
    public Paint shadowPaint;
    public float needleAngle;
    /**
     * Only tested against null: any non-null value makes onDraw read levels from the engine, and
     * null parks the needle at the resting angle.
     */
    public Object recorder ;

    // The louder channel of the engine's VU frame at the play position (0..240 full scale), as 0..32768
    private int getMaxAmplitude() {
        // The engine gets the player's position before the next frame is requested, so these two
        // calls must stay in this order.
        VUTools.nativeModifypts(SmartPlayer.getInstance().position());
        VUData data = (VUData) VUTools.nativeGetNextData();
        if (data == null) {
            return 0;
        }
        int level = Math.max(data.ldata, data.rdata);
        // Both channel fields are read into level before recycle() is called on the frame.
        data.recycle();
        return level * 32768 / 240;
    }
    public VUMeter(Context context) {
        super(context);
        initPaints(context);
    }


    public VUMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    /**
     * 初始化颜色设置
     * @param context
     */
    public void initPaints(Context context) {
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_vumeter));
        needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        needlePaint.setColor(Color.WHITE);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.argb(60, 0, 0, 0));
        // Starting at 0, below the resting angle, makes the first frame jump straight to its
        // target.
        this.needleAngle = 0.0f;
    }

    @Override
    public void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        float targetAngle = 0.3926991f;
        // Example: level 120 gives 16384, so 0.3927 + 16384 × 2.3562 / 32768 = 1.5708, where cos
        // is 0 and the needle points straight up. Full scale gives 2.7489.
        if (recorder != null) {
            targetAngle = 0.3926991f + getMaxAmplitude() * 2.3561947f / 32768.0f;
        }
        // The needle jumps up at once and falls back by a fixed step per frame
        if (targetAngle > this.needleAngle) {
            this.needleAngle = targetAngle;
        } else {
            this.needleAngle = Math.max(targetAngle, this.needleAngle - 0.18f);
        }
        // The cap equals the full-scale angle, so a level above 240 cannot swing the needle past
        // the right end.
        this.needleAngle = Math.min(2.7488937f, this.needleAngle);
        float width = getWidth();
        float height = getHeight();
        float refX = width / 2.0f;
        // The pivot sits its own radius plus a 10 px margin above the bottom edge, and the needle
        // is four fifths of the view height.
        float refY = height - 3.5f - 10.0f;
        float length = (height * 4.0f) / 5.0f;
        // Angle 0 points left of the pivot and larger angles sweep up and over to the right,
        // because cos is subtracted from x and sin from y.
        float endX = refX - (((float) Math.cos(this.needleAngle)) * length);
        float endY = refY - (length * ((float) Math.sin(this.needleAngle)));
        // The shadow is offset 2 px down and right and drawn first, so the white needle and pivot
        // paint over it.
        canvas.drawLine(endX + SHADOW_OFFSET, endY + SHADOW_OFFSET, refX + SHADOW_OFFSET, refY + SHADOW_OFFSET, this.shadowPaint);
        canvas.drawCircle(refX + SHADOW_OFFSET, refY + SHADOW_OFFSET, PIVOT_RADIUS, this.shadowPaint);
        canvas.drawLine(endX, endY, refX, refY, this.needlePaint);
        canvas.drawCircle(refX, refY, PIVOT_RADIUS, this.needlePaint);
        // Each draw schedules the next one REFRESH_DELAY_MS later. This keeps frames coming so the
        // decay can run down.
        postInvalidateDelayed(REFRESH_DELAY_MS);
    }

    public void setRecorder(Object recorder) 
    {
        this.recorder = recorder;
        // Redraws at once so the new recorder state takes effect without waiting for the next
        // delayed frame.
        invalidate();
    }
}
