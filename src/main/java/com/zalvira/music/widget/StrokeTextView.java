/*
 * A text view that draws a black 1-pixel outline of its text and then paints the normal text over
 * it. A plain TextView built from the same attributes is kept in step with this view's text,
 * typeface, layout params, measure specs and bounds, but nothing shown here draws it.
 * setMarqueeSpeed scales the running marquee's speed field, which it reaches by reflection.
 */
package com.zalvira.music.widget;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import java.lang.reflect.Field;

public class StrokeTextView extends AppCompatTextView {


	/**
	 * Created on the first draw and reused. Size, typeface, flags and alpha are copied from the
	 * text paint on every frame, so changes to the text style carry over.
	 */
	private TextPaint strokePaint;
	private TextView mirrorView;

	public StrokeTextView(Context context) {
		super(context);
		mirrorView = new TextView(context);
	}

	public StrokeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mirrorView = new TextView(context,attrs);
	}

	public StrokeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mirrorView = new TextView(context,attrs,defStyle);
	}




	@Override
	public void onDraw(Canvas canvas) {
		Context context = getContext();
		AssetManager assetManager = context.getAssets();
		if(strokePaint == null){
			strokePaint = new TextPaint();
		}
		TextPaint  tp =  getPaint();
		strokePaint.setTextSize(tp.getTextSize());
		strokePaint.setTypeface(tp.getTypeface());
		strokePaint.setFlags(tp.getFlags());
		strokePaint.setAlpha(tp.getAlpha());
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(Color.parseColor("#000000"));

		strokePaint.setStrokeWidth(1);

		String text = getText().toString();
		// The whole string is outlined as one line, centred across the full width on the first
		// line's baseline. super.onDraw then fills the glyphs on top, leaving the stroke visible
		// at their edges.
		canvas.drawText(text,(getWidth()-strokePaint.measureText(text))/2,getBaseline(),strokePaint);

		super.onDraw(canvas);
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		mirrorView.layout(left,top,right,bottom);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Context context = getContext();
		AssetManager assetManager = context.getAssets();

		CharSequence test = mirrorView.getText();
		// The copy is refreshed only when its text differs from this view's, and postInvalidate
		// then requests a redraw.
		if(test == null || !test.equals(getText())){
			mirrorView.setText(getText());
			mirrorView.setTypeface(getPaint().getTypeface());
			setTypeface(getPaint().getTypeface());
			postInvalidate();
		}

		// The copy is measured with the same specs as this view, so both see the same size limits.
		mirrorView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);
		mirrorView.setLayoutParams(params);
	}

	/**
	 * TextView的滚动速度，该值越大越快
	 */
	public void setMarqueeSpeed(float speed) {
		try {
			Class<?> textView = Class.forName("android.widget.TextView");

			Field fMarquee = textView.getDeclaredField("mMarquee");
			fMarquee.setAccessible(true);

			Object marqueeObject = fMarquee.get(this);
			// The marquee object exists only after scrolling has started, so calling this earlier
			// does nothing.
			if (null == marqueeObject) {
				return;
			}
			Class<?> marqueeClass = marqueeObject.getClass();

			Field fPixelsPerMs = null;
			// Candidate field names are tried in order, and the first one declared by the marquee
			// class is used.
			String[] varNames = {"mPixelsPerMs", "mPixelsPerSecond", "mScrollUnit"};
			for (int i = 0; i < varNames.length; i++) {
				try {
					fPixelsPerMs = marqueeClass.getDeclaredField(varNames[i]);
					break;
				} catch (NoSuchFieldException e) {
					e.printStackTrace();
				}
			}

			fPixelsPerMs.setAccessible(true);
			// The current value is multiplied, so speed 2 doubles the rate and repeated calls
			// compound, for example 2 then 2 gives four times the original.
			float originSpeed = (float) fPixelsPerMs.get(marqueeObject);
			Log.d(StrokeTextView.class.getSimpleName(), "###marquee originSpeed:" + originSpeed);

			fPixelsPerMs.set(marqueeObject, originSpeed * speed);
		} catch (ClassNotFoundException | NoSuchFieldException e) {
			Log.e(StrokeTextView.class.getSimpleName(), "setMarqueeSpeed failed!", e);
		} catch(Exception e){
			e.printStackTrace();
		}
	}

}
