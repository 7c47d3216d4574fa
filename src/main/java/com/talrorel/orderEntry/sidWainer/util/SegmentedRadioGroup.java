package com.talrorel.orderEntry.sidWainer.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The row of segment buttons on the message screen. It is a plain RadioGroup, declared in the
 * layout by its class name, so only the constructor used for inflation is needed.
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
