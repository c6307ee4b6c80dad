package com.bellelin.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads each font asset once; every view then shares the same Typeface.
 */
public class FontCache {

	private static final HashMap<String, Typeface> fontCache = new HashMap<>();

	/**
	 * Returns null when the asset cannot be loaded (a view then keeps its default typeface).
	 */
	public static synchronized Typeface getTypeface(String assetPath, Context context) {
		Typeface typeface = fontCache.get(assetPath);
		if (typeface == null) {
			try {
				typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
			} catch (RuntimeException e) {
				return null;
			}
			fontCache.put(assetPath, typeface);
		}
		return typeface;
	}
}
