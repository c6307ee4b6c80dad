/*
 * Splash navigation callbacks: home, or startup chosen by a signup flag or a funnel stage.
 */
package com.bellelin.interfaces;

public interface OnSplashInteraction {
    void openHomeActivity();
    void openStartupActivity(boolean isSignup);
    void openStartupActivity(int stage);
}
