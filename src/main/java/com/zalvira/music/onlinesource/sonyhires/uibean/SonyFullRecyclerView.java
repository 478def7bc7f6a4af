/*
 * Extends IndexableRecyclerView only to change measuring: whatever height limit the parent offers
 * is replaced with a near-unbounded AT_MOST spec before the superclass measures.
 */
package com.zalvira.music.onlinesource.sonyhires.uibean;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;

import com.zalvira.music.ui.widgets.indexable.IndexableRecyclerView;

public class SonyFullRecyclerView extends IndexableRecyclerView{

	public SonyFullRecyclerView(Context context) {
		super(context);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 fits the spec's size bits; the width spec is passed on as given,
		// and the final height depends on the superclass's own measuring.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	public SonyFullRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public SonyFullRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

}
