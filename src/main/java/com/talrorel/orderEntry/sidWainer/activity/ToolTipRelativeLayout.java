/*
 * A RelativeLayout that can host tooltips. showToolTipForView builds a ToolTipView for the given
 * tooltip and anchor view, adds it as a child of this layout, and returns it so the caller keeps a
 * handle to the shown tooltip.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

public class ToolTipRelativeLayout extends RelativeLayout {

	public ToolTipRelativeLayout(Context context) {
		super(context);
	}

	public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ToolTipRelativeLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	public ToolTipView showToolTipForView(ToolTip toolTip, View forView) {
		ToolTipView toolTipView = new ToolTipView(getContext());
		toolTipView.setToolTip(toolTip, forView);

		addView(toolTipView);
		return toolTipView;
	}
}
