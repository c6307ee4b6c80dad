/*
 * Text field that catches key events before the soft keyboard handles them, passing them to a
 * registered listener or, when there is none, hiding the keyboard on back.
 */
package com.bellelin.views.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.bellelin.interfaces.OnKeyPreIme;

public class WREditText extends EditText {
	
	private OnKeyPreIme listener;
	Context context;
	
	public WREditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void setOnKeyPreImeListener(OnKeyPreIme listener) {
		this.listener = listener;
	}
	
	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		// A registered listener takes the place of the back-key hide; the keyboard is then left to
		// the listener.
		if(listener != null) {
			listener.onKeyPreIme(keyCode, event);
		} 
		else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// hide the keyboard on back
			InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			mgr.hideSoftInputFromWindow(getWindowToken(), 0);
		} 
		// Returning false leaves the event unconsumed, so the normal key handling still runs
		// afterwards.
		return false;
	}
	
}
