/*
 * Callbacks from a home fragment to open settings or switch to a given role.
 */
package com.bellelin.interfaces;

public interface OnHomeFragmentInteraction {
    void openSettingView();
    void toggleRole(int role);
}
