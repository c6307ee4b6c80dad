/*
 * Callback that receives a key code and event before the input method handles them.
 */
package com.bellelin.interfaces;

import android.view.KeyEvent;

public interface OnKeyPreIme {
    void onKeyPreIme(int keyCode, KeyEvent event);
}
