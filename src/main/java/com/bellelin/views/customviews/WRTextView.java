/*
 * Text view that sets its typeface from custom font attributes when it is created, loading the
 * font file through FontCache. Every constructor runs applyCustomFont, and the text style value
 * chooses among three font files.
 */
package com.bellelin.views.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.bellelin.R;
import com.bellelin.utils.FontCache;

public class WRTextView extends TextView {
	
	/**
	 * Value used when an attribute is absent; 2 falls into the default case and so gives the 500
	 * font file.
	 */
	private int defaultDimension = 2;
	//TYPES
	private final int TYPE_THIN = 1;
	private final int TYPE_DEFAULT = 2;
	private final int TYPE_BOLD = 3;

	//FACES
	private int FONT_MUSEO_300 = 1;
	private int FONT_MUSEO_500 = 2;
	private int FONT_MUSEO_700 = 3;

	public WRTextView(Context context) {
		super(context);
		// Without attributes both reads return defaultDimension, so this view gets the 500 font
		// file.
		applyCustomFont(context, null);
	}

	public WRTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		applyCustomFont(context, attrs);
	}

	public WRTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyCustomFont(context, attrs);
	}

	private void applyCustomFont(Context context, AttributeSet attrs) {
		TypedArray attributeArray = context.obtainStyledAttributes(attrs,
				R.styleable.font);

		int fontName = attributeArray.getInt(R.styleable.font_fontName, defaultDimension);

		int textStyle = attributeArray.getInt(R.styleable.font_textStyle, defaultDimension);

		Typeface customFont = selectTypeface(context, fontName, textStyle);
		setTypeface(customFont);

		// The typed array is recycled only after both values are read and the typeface is set.
		attributeArray.recycle();
	}

	private Typeface selectTypeface(Context context, int fontName, int textStyle) {
		// the typeface depends only on the text style
		switch (textStyle) {
			// Example: textStyle 1 loads the 300 file, 3 loads the 700 file, and 2 or any other
			// value loads the 500 file.
			case TYPE_THIN:
				return FontCache.getTypeface("fonts/museo-sans-300.otf", context);
			case TYPE_BOLD:
				return FontCache.getTypeface("fonts/museo-sans-700.otf", context);
			default:
				return FontCache
						.getTypeface("fonts/museo-sans-500.otf", context);
		}

	}

}
