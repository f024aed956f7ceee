package com.evrovio.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An ImageButton that writes its content description across itself in white, so that a button
 * whose art is a plain placeholder still says what it does. The word shows and hides with the
 * button.
 */
public class WordImageButton extends ImageButton {

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WordImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.WHITE);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getContentDescription() != null) {
			float baseline = (getHeight() - mPaint.ascent() - mPaint.descent()) / 2;
			canvas.drawText(getContentDescription().toString(), getWidth() / 2, baseline, mPaint);
		}
	}
}
