/*
 * Shows a tooltip bubble for a ToolTip next to a target view inside its parent, and removes it
 * when tapped. setToolTip applies the text, colour, shadow and starting alpha at once, then posts
 * placeNextToView so that the position is worked out from measured sizes. The bubble must already
 * have a parent when that posted step runs, because placement reads the parent's location and
 * height. A tap first detaches the bubble and then tells the listener.
 */
package com.talrorel.orderEntry.sidWainer.activity;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A small bubble placed just below (or, without room, above) the view it describes, inside the
 * ToolTipRelativeLayout that hosts it. Tapping the bubble removes it and tells the listener.
 */
public class ToolTipView extends LinearLayout implements View.OnClickListener {

	private TextView textView;
	private ToolTip toolTip;
	private View forView;
	private OnToolTipViewClickedListener listener;

	public ToolTipView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		// Converts 8 dp to pixels, so a screen density of 2.0 gives 16 px of padding on every side
		// of the text.
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		textView = new TextView(context);
		textView.setTextColor(Color.BLACK);
		textView.setGravity(Gravity.CENTER);
		textView.setPadding(pad, pad, pad, pad);
		addView(textView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		setOnClickListener(this);
	}

	/**
	 * The position is taken once both this bubble and the view are laid out.
	 */
	public void setToolTip(ToolTip toolTip, View view) {
		this.toolTip = toolTip;
		this.forView = view;
		textView.setText(toolTip.getText());
		textView.setBackgroundColor(toolTip.getColor());
		if (toolTip.isShadow()) {
			// The shadow comes only from elevation, 6 dp converted to pixels; with shadow off,
			// elevation is left untouched.
			setElevation(6 * getResources().getDisplayMetrics().density);
		}
		if (toolTip.getAnimationType() != 0) {
			// Starts fully transparent so the fade in placeNextToView runs from 0 to 1; with
			// animation type 0 the bubble stays fully visible from the start.
			setAlpha(0f);
		}
		// Posted rather than run directly so that getWidth and getHeight of both views return
		// laid-out sizes instead of 0.
		post(new Runnable() {
			@Override
			public void run() {
				placeNextToView();
			}
		});
	}

	private void placeNextToView() {
		int[] viewLocation = new int[2];
		int[] parentLocation = new int[2];
		forView.getLocationOnScreen(viewLocation);
		((View) getParent()).getLocationOnScreen(parentLocation);

		// Centres the bubble horizontally on the view, in parent coordinates. For example, a view
		// at screen x 300 with width 200, a parent at x 100 and a bubble 120 wide give 200 + 40 =
		// 240.
		float x = viewLocation[0] - parentLocation[0] + (forView.getWidth() - getWidth()) / 2f;
		float y = viewLocation[1] - parentLocation[1] + forView.getHeight();
		// If the bubble would end below the parent's bottom edge, it is moved above the view
		// instead: its y becomes the view's top minus the bubble's height.
		if (y + getHeight() > ((View) getParent()).getHeight()) {
			y = viewLocation[1] - parentLocation[1] - getHeight();
		}
		// Clamped at 0 so the bubble never starts left of or above the parent's origin.
		setX(Math.max(0, x));
		setY(Math.max(0, y));

		if (toolTip.getAnimationType() != 0) {
			animate().alpha(1f).setDuration(300).start();
		}
	}

	public void remove() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}

	public void setOnToolTipViewClickedListener(OnToolTipViewClickedListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Detaches the bubble before calling the listener, so the listener receives a view that is
		// no longer in the layout.
		remove();
		if (listener != null) {
			listener.onToolTipViewClicked(this);
		}
	}

	public interface OnToolTipViewClickedListener {
		void onToolTipViewClicked(ToolTipView toolTipView);
	}
}
