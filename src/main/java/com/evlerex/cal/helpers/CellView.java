package com.evlerex.cal.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class CellView extends RelativeLayout {

	public CellView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec); // This is the key that will make the height equivalent to its width
    }

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Reports the width as the height, so size-change handling sees the same square that
		// onMeasure produces.
		super.onSizeChanged(w, w, oldw, oldh);
	}
}
