/*
 * Draws a vertical slider: a gray track, a center line, tick rows, a blue segment from the center
 * to the thumb, a bitmap thumb and, during a drag, a bubble showing the value. The shared state is
 * offsetY, the thumb's distance below the view center. Drags change it, getprogress maps it to a
 * progress with max at the top and 0 at the bottom, and setprogress maps back. trackLength is
 * derived from the view size in onDraw and setprogress, so a progress set before layout is
 * replayed from onSizeChanged. The listener hears each drag MOVE, and the snapped value on UP or
 * CANCEL.
 */
package com.zalvira.music.ui.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalvira.music.smartplayer.utils.GetSize;
import com.zalvira.music.tools.ToastTool;
import com.smartinterview.my.R;

public class MyEgualizerBar extends View {
	private Context context;
	/**
	 * Number of tick rows drawn on each side of the center line.
	 */
	private int count = 6;

	private float offsetX = 0;
	private float offsetY = 0;
	private float baseX, baseY;
	private float downX;
	private float touchY;
	/**
	 * dragging is set only by a DOWN on the thumb and gates MOVE handling; touching decides
	 * whether the value bubble is drawn.
	 */
	public boolean dragging = false;

	private Paint bitmapPaint = new Paint();
	private Paint thumbPaint = new Paint();
	private Paint trackPaint = new Paint();
	private Paint tickPaint = new Paint();
	private int imgSource = R.drawable.eq_thumb;
	private int bitmapRes = 0;  // Thumb bitmap set from outside, 0 for the default one
	/**
	 * Progress runs from 0 to max. With the default 48, the bubble shows (progress - 24) / 2, from
	 * -12.0 to +12.0.
	 */
	private float max = 48;

	private int thumbHeight = 0;
	private int labelGap = 30;  // The margin value between tooltip and Thumb
	/**
	 * The thumb's usable travel: height minus three fifths of the width, minus 12, recomputed in
	 * onDraw and setprogress. The thumb center moves at most half of it either way from the
	 * middle.
	 */
	private float trackLength;

	private Bitmap sawtoothBitmap;
	private Bitmap disabledBitmap;
	private Bitmap arrowBitmap;
	private Bitmap customBitmap;
	private int customBitmapRes = 0;
	/**
	 * A cached vertical flip, used to mirror the bubble when it is drawn below the thumb.
	 */
	private Matrix flipMatrix;

	/**
	 * Holds a progress requested while the height was 0, so it can be applied again in
	 * onSizeChanged.
	 */
	private boolean hasPendingProgress = false;
	private int pendingProgress;

	private Paint textPaint = new Paint();
	private Rect textBounds = new Rect();

	public boolean touching = false; // Flag variable indicating whether EqView is being manipulated

	private boolean showTicks = true;  // Whether to draw the scale lines
	private boolean showLabel = true;  // Whether to display the text label

	public void setShowTicks(boolean show) {
		showTicks = show;
	}

	public void setShowLabel(boolean show) {
		showLabel = show;
	}

	public int getMax()
	{
		return (int) max;
	}

	/**
	 * Maps offsetY to a step. With max 48 and trackLength 428, offsetY -214 gives 48, 0 gives 24
	 * and 214 gives 0. The quotient is truncated, so a thumb between two steps reports the higher
	 * progress.
	 */
	public int getprogress()
	{
		return ( (int) (max-(int)( (offsetY+trackLength/2)/(trackLength/max) ) ) );
	}

	public interface OnProgressChangeListener {
		/**
		 * progress - 当前进度值
		 */
		void onProgressChanged(MyEgualizerBar sb, int progress) ;

	}

	private OnProgressChangeListener listener;  // Progress change listener

	/**
	 * Has no effect.
	 *
	 * @param color
	 */
	public void setProgressColor(int color) {
	}


	/**
	 * Bitmaps are made on first use at the view width of that moment and cached, so later size
	 * changes do not rescale them. Any other id is loaded as a thumb and cached until another id
	 * is asked for.
	 */
	private Bitmap getBitmap(int resId)
	{
		if (resId == R.drawable.eq_thumb) {
			if (sawtoothBitmap == null)
				sawtoothBitmap = loadScaledBitmap(R.drawable.eq_thumb,false);

			return sawtoothBitmap;
		}
		if (resId == R.drawable.eq_thumb_disabled) {
			if (disabledBitmap == null)
				disabledBitmap = loadScaledBitmap(R.drawable.eq_thumb_disabled,false);

			return disabledBitmap;
		}
		if (resId == R.drawable.eq_value_top) {
			if (arrowBitmap == null) {
				arrowBitmap = loadScaledBitmap(R.drawable.eq_value_top,true);
			}
			return arrowBitmap;
		}
		if (customBitmap == null || customBitmapRes != resId) {
			customBitmap = loadScaledBitmap(resId,false);
			customBitmapRes = resId;
		}
		return customBitmap;
	}
	private void init()
	{
		initTrackPaint(); // Initialize Paint
		initTickPaint();  // Initialize scale Paint
		clearState();
	}

	/**
	 * Decodes bounds first to read the size, then scales the full image to the target width while
	 * keeping the aspect; images already narrower keep their size. Example for a 100 px wide view:
	 * the thumb target is 60, so a 120×60 image becomes 60×30 and a 40×20 image stays 40×20.
	 */
	private Bitmap loadScaledBitmap(int resId,boolean is_top){
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), resId, options);
		int originalWidth = options.outWidth;
		int originalHeight = options.outHeight;
		// The top bubble may span the full width; thumbs get three fifths of it.
		int targetWidth=is_top?getWidth():getWidth() / 5 * 3;
		float ratio = (float) originalWidth / (float) targetWidth;
		if (ratio <= 1) {
			ratio=1;
		}else {
			originalWidth=targetWidth;
		}
		int targetHeight = (int) (originalHeight / ratio);
		Bitmap scaledBitmap = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(getResources(), resId),
				originalWidth, targetHeight, true);
		return scaledBitmap;
	}

	public MyEgualizerBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public MyEgualizerBar(Context context, AttributeSet attrs, int defStyleAttr) {

		super(context, attrs, defStyleAttr);
		this.context = context;
		init();
	}

	public MyEgualizerBar(Context context) {
		super(context);
		this.context = context;
		init();
	}

	private void clearState() {
	}

	/**
	 * Initialize Paint
	 */
	private void initTrackPaint() {
		trackPaint.setColor(0xFFD9D9D9);
		trackPaint.setStyle(Paint.Style.FILL);
		trackPaint.setAntiAlias(true);
		trackPaint.setStrokeWidth(5.0f);

	}
	private void initTickPaint() {
		tickPaint.setColor(0xFFD9D9D9);
		tickPaint.setStyle(Paint.Style.FILL);
		tickPaint.setStrokeWidth(3.0f);
	}

	/**
	 * A nonzero id replaces both default thumbs in onDraw, whether or not the view is enabled.
	 */
	public void setBitmapResour(int imgRes) {
		this.bitmapRes = imgRes;
	}

	/**
	 * Neither setCount nor setMax redraws; a new value shows at the next draw or progress call.
	 */
	public void setCount(int count) {
		this.count = count;
	}

	public void setMax(int max) {
		this.max = max;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Replaying here means setprogress works with a real height instead of 0.
		if (hasPendingProgress) {
			hasPendingProgress = false;
			setprogress(pendingProgress);
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Progress drawing below switches trackPaint to blue, so both paints are reset on every
		// draw before the gray lines are painted.
		initTrackPaint();
		initTickPaint();

		// Draw background line
		int padding = getWidth() / 10 * 3;
		// Example with width 100 and height 500: padding 30, trackLength 440, tick spacing 440 / 2
		// / 6 = 36, and thumb travel 428 after the 12 px cut.
		trackLength = getHeight() - getWidth() / 5 * 3;
		canvas.drawLine(getWidth() / 2, padding, getWidth() / 2, getHeight() - padding, trackPaint);

		canvas.drawLine(getWidth() / 5, getHeight() / 2, getWidth() - getWidth()/5, getHeight() / 2, tickPaint);
		int tempHeight = (int) (trackLength / 2 / count);

		trackLength -= 12;

		// Draw background scale
		if (showTicks) {
			// Scale lines are a quarter of the view wide and centered
			int tickLength = getWidth() / 4;  // Length of scale line
			float startX = (getWidth() - tickLength) / 2;
			float endX = getWidth() - startX;

			int i = 1;
			while (i < count + 1) {
				// In that example the rows sit 35, 71, … px above and below the center; the
				// spacing uses the length before the 12 px cut.
				int y = tempHeight * i - 1;
				// Lower row
				canvas.drawLine(startX, getHeight() / 2 + y, endX, getHeight() / 2 + y, tickPaint);
				// Upper row
				canvas.drawLine(startX, getHeight() / 2 - y, endX, getHeight() / 2 - y, tickPaint);
				i += 1;
			}
		}

		// Main view, draw progress bar
		trackPaint.setColor(0xFF17A9CB); // Progress bar
		// The blue segment runs from the view center to the thumb center, so it grows up or down
		// from the zero line.
		canvas.drawLine(getWidth() / 2, getHeight() / 2, getWidth() / 2 + offsetX, getHeight() / 2 + offsetY, trackPaint);

		/**********Draw the little ball**************/

		if (imgSource == 0)
		{
			clearState();

			int color = Color.GRAY;
			thumbPaint.setColor(color);
			canvas.drawCircle(getWidth() / 2 + offsetX, getHeight() / 2 + offsetY, getWidth() / 10 * 3, thumbPaint);  // Outer ring
			thumbPaint.setColor(Color.WHITE);
			canvas.drawCircle(getWidth() / 2 + offsetX, getHeight() / 2 + offsetY, getWidth() / 10 * 3 - 1, thumbPaint); // Inner white circle
			thumbPaint.setColor(Color.BLUE);
			canvas.drawCircle(getWidth() / 2 + offsetX, getHeight() / 2 + offsetY, 5, thumbPaint);  // Center dot
		}
		else
		{
			Bitmap bitmap = null;
			// bitmapRes 0 selects the default thumb, with a separate image when the view is
			// disabled.
			if (bitmapRes == 0) {
				if (!isEnabled()) {
					bitmap = getBitmap(R.drawable.eq_thumb_disabled);
				} else {
					bitmap = getBitmap(R.drawable.eq_thumb);
				}
			} else {
				bitmap = getBitmap(bitmapRes);
			}
			// The thumb is centered horizontally, with its vertical center at getHeight() / 2 +
			// offsetY.
			float tempX = getWidth() / 2 - bitmap.getWidth() / 2;
			thumbHeight = bitmap.getHeight();
			canvas.drawBitmap(bitmap, tempX, getHeight() / 2 + offsetY - thumbHeight/2, bitmapPaint);  // Horizontal slider
		}

		if (touching && showLabel)
		{
			// The label bitmap is drawn above the thumb
			Bitmap bitmap = getBitmap(R.drawable.eq_value_top);
			float labelTx = getWidth() / 2 - bitmap.getWidth() / 2;
			int labelHeight = bitmap.getHeight();

			// The bubble's top would sit at center + offsetY - bubble height - half the thumb -
			// labelGap. If that is at or above the view's top, the bubble is mirrored and drawn
			// the same gap below the thumb instead.
			if (getHeight() / 2 + offsetY - labelHeight - thumbHeight / 2 - labelGap  <= 0) {
				// Label would leave the top of the view, so draw it flipped below the thumb
				if (flipMatrix == null) {

					flipMatrix = new Matrix();

					flipMatrix.postScale(1, -1);

				}
				Matrix flipMatrix
						= this.flipMatrix;
				// A flipped copy is created on each such draw; only flipMatrix itself is reused.
				Bitmap flippedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flipMatrix, true);

				canvas.drawBitmap(flippedBitmap, labelTx, getHeight() / 2 + offsetY + thumbHeight/2 + labelGap, bitmapPaint);

			} else {
				canvas.drawBitmap(bitmap, labelTx, getHeight() / 2 + offsetY - labelHeight - thumbHeight/2 - labelGap, bitmapPaint);
			}
			Paint mLTextPaint = textPaint;
			mLTextPaint.setColor(0xff000000);  // Render text black
			mLTextPaint.setTextSize(GetSize.dip2px(context,13));
			// Example: progress 30 gives (30 - 24) / 2 = 3.0, shown as "+3.0"; 24 shows "0.0" and
			// 20 shows "-2.0".
			float value = (float) (getprogress() - 24) / (float)2;
			String label;
			if (value > 0)
				label = "+" + value;
			else
				label = "" + value;
			Rect rect = textBounds;
			mLTextPaint.getTextBounds(label, 0, label.length(), rect); //Get the rectangular area of the text

			int w = rect.width();
			int h = rect.height();
			// The same test as for the bubble, so text and bubble switch sides together. Above the
			// thumb the baseline sits at the bubble's middle; below the thumb it is lowered by the
			// text height.
			if (getHeight() / 2 + offsetY - labelHeight - thumbHeight/2 - labelGap <= 0) {
				// Text exceeds the top of the view, it needs to be drawn below the ball
				canvas.drawText(label, getWidth() / 2 - w / 2, getHeight() / 2 + offsetY  + thumbHeight / 2 + labelGap + labelHeight / 2 + h, mLTextPaint);
			} else {

				canvas.drawText(label, getWidth() / 2 - w / 2, getHeight() / 2  + offsetY - labelHeight / 2 - thumbHeight / 2 - labelGap , mLTextPaint);
			}
		}
	}

	/**
	 * Handling touch events
	 *
	 * @param event
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:  // Only a press on the thumb starts a drag

				downX = event.getX();
				touchY = event.getY();
				// Hit test around the thumb center: within half the width horizontally and within
				// the full width vertically. A press elsewhere on the track is rejected and the
				// gesture is ignored.
				float distanceX = Math.abs(downX - offsetX - getWidth() / 2);
				float distanceY = Math.abs(touchY - offsetY - getHeight() / 2);
				float radiusX = getWidth() / 2;
				if (distanceX < radiusX && distanceY < radiusX * 2) {
					// When the view is disabled, DOWN shows a toast and returns false, so the rest
					// of the gesture is not delivered here.
					if (!isEnabled())// 禁用
					{
						ToastTool.showToast(context, R.string.text_eq_open);
						return false;
					}
					dragging = true;
					touching = true;
				} else {
					dragging = false;
					touching = false;
					invalidate();
					return false;
				}

				break;
			case MotionEvent.ACTION_MOVE:

				float currentY = event.getY();

				if (dragging) {

					if (!touching)
						touching = true;

					// The step is cast to int and added. touchY is updated after the clamp, so
					// each step is measured from the previous event.
					int offsetYTemp = (int) (currentY - touchY);
					offsetY += offsetYTemp;

					if (Math.abs(offsetY) > trackLength/2) {
						if (offsetY > 0)
							offsetY = trackLength/2;
						else
							offsetY = -(trackLength/2);
					}
					invalidate();
				}
				else {
					if(touching){
						invalidate();
					}
					// Without a drag, MOVE is not consumed; a redraw happens only while a bubble
					// may still be shown.
					return false;
				}


				touchY = event.getY();

				if (listener != null ) {
					listener.onProgressChanged(this, getprogress());

				}
				break;
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					touching = false;
					dragging = false;
					// Snaps the thumb to the exact place of the reported step before the listener
					// gets that value.
					setprogress(getprogress());
					if (listener != null) {
						listener.onProgressChanged(this, getprogress());
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!dragging) {
					if(touching){
						invalidate();
					}
					return false;
				}
				touching = false;
				dragging = false;  // Cancel drag identification
				setprogress(getprogress());
				touchY = event.getY();
				if (listener != null) {
					listener.onProgressChanged(this, getprogress());
				}


		}
		return true;
	}

	public void setOnChangetListener(OnProgressChangeListener listener) {
		this.listener = listener;
	}


	/**
	 * Moves the thumb to the given progress.
	 *
	 * @param value
	 */
	public void setprogress(int value) {
		// progress counts down from the top. Value 24 with max 48 gives progress 24 and offsetY 24
		// * 428 / 48 - 214 = 0, the center. Values above max pin the thumb to the top, and
		// negative values pin it to the bottom.
		float progress = max - value;
		// Before layout the height is 0, so the value is also kept for onSizeChanged to apply
		// again.
		if (getHeight() == 0) {
			pendingProgress = value;
			hasPendingProgress = true;
		}
		// Uses the same formula as onDraw, so the thumb position agrees with the drawn track.
		trackLength = getHeight()-getWidth() / 5 * 3;
		trackLength -= 12;
		if (max < progress) {
			offsetY = trackLength / 2;
		} else if (progress < 0) {
			offsetY = -(trackLength / 2);
		} else {
			offsetY = progress * trackLength / max -(trackLength / 2);
		}
		invalidate();
	}
}
