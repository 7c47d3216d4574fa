package com.talrorel.orderEntry.sidWainer.activity;

/**
 * What a ToolTipView shows: its text, its background colour, whether it casts a shadow and how it
 * appears. Built fluently, e.g. new ToolTip().withText("Drop Ship").withShadow(true).
 */
public class ToolTip {

	private CharSequence text = "";
	private int color;
	private boolean shadow;
	/**
	 * 0 shows the tooltip at once; any other value fades it in.
	 */
	private int animationType;

	public ToolTip() {
	}

	public ToolTip withText(CharSequence text) {
		this.text = text;
		return this;
	}

	public ToolTip withColor(int color) {
		this.color = color;
		return this;
	}

	public ToolTip withShadow(boolean shadow) {
		this.shadow = shadow;
		return this;
	}

	public ToolTip withAnimationType(int animationType) {
		this.animationType = animationType;
		return this;
	}

	public CharSequence getText() {
		return text;
	}

	public int getColor() {
		return color;
	}

	public boolean isShadow() {
		return shadow;
	}

	public int getAnimationType() {
		return animationType;
	}
}
