/*
 * Callbacks for the home screen host to open settings and update side-menu data.
 */
package com.bellelin.interfaces;

public interface OnHomeActivityInteraction {
    void openSettingView();
    void updateSideMenuData();
}
