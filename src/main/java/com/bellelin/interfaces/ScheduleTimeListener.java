/*
 * Callbacks for schedule changes, location field clicks and scrolling to the bottom.
 */
package com.bellelin.interfaces;

public interface ScheduleTimeListener {
    void scheduleChanged();
    void onLocationEditTextClick(boolean isOpenLocationFragment);
    void scrollToBottom();
}
