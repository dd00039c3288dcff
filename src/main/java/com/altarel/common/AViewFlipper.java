package com.altarel.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

/**
 * The photo flipper of the pest details screen.
 */
public class AViewFlipper extends ViewFlipper {

	public AViewFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
