package com.altarel.common;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.TextView;

public class AutoFitTextView extends TextView {

	public AutoFitTextView(Context context) {
		super(context);
	}

	public AutoFitTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public AutoFitTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Picks the largest whole font size, starting at 50 and dropping by one, at which the wrapped
	 * text fits the current height. The view must already be laid out, or both width and height
	 * are 0.
	 */
	public void ResizeFontSize() {
		int transformableHeight = getHeight();
		int fontSize = 50;

		while (GetHeightOfMultiLineText(getText().toString(), fontSize,
				getWidth()) > transformableHeight) {
			fontSize--;
		}

		// A little detail - I set the scale slightly smaller to be on the safe
		// side
		float scale = getContext().getResources().getDisplayMetrics().scaledDensity;
		// Example: fontSize 30 at scaledDensity 2.0 gives 30 / 2.4 = 12.5 sp. The extra 1.2
		// divisor makes the result smaller than the size that was measured.
		float toScale = fontSize / (1.2f * scale);
		setTextSize(toScale);
	}

	/**
	 * Height is the number of wrapped lines times the "Yy" bounds height, plus a quarter of that
	 * height per line gap. Example: 3 lines at 20 px give 60 + 2*20*0.25 = 70.
	 */
	private int GetHeightOfMultiLineText(String text, int fontSize,
			int textWidth) {
		TextPaint textPaint = new TextPaint();
		textPaint.setTextSize(fontSize);
		// Use your own font if need be

		int cnt = 0, lineCount = 0;
		// Empty text never enters the loop, so the line count and height are both 0.
		while (cnt < text.length()) {
			lineCount++;
			int breakCnt = textPaint.breakText(text, cnt, text.length(), true,
					textWidth, null);
			// a glyph wider than the view takes a line of its own, so the loop always moves on
			cnt += Math.max(1, breakCnt);
		}

		Rect bounds = new Rect();
		textPaint.getTextBounds("Yy", 0, 2, bounds); // letters with a tall x
														// height, and those
														// with descenders
		double height = Math.max(0, (lineCount - 1) * bounds.height()
				* 0.25); // line spacing of a quarter line height
		return (int) Math.floor((bounds.height() * lineCount + height));
	}
}
