package com.bellelin.views.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A RadioGroup shown as a row of segments once setTintColor is called: the checked button is
 * filled with the tint colour, the others show their text in it.
 */
public class SegmentedGroup extends RadioGroup {

	public SegmentedGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Styles the RadioButton children present now: checked = tint background with
	 * checkedTextColor text, unchecked = no background with tint text. The radio circle is
	 * removed.
	 */
	public void setTintColor(int tintColor, int checkedTextColor) {
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_checked},
				new int[]{}
		};
		ColorStateList textColors = new ColorStateList(states, new int[]{checkedTextColor, tintColor});

		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof RadioButton) {
				RadioButton button = (RadioButton) child;

				StateListDrawable background = new StateListDrawable();
				background.addState(states[0], new ColorDrawable(tintColor));
				background.addState(states[1], new ColorDrawable(Color.TRANSPARENT));

				button.setBackground(background);
				button.setButtonDrawable((Drawable) null);
				button.setTextColor(textColors);
			}
		}
	}
}
