/*
 * Navigation callbacks for the signup funnel: login, signup, a funnel stage, Google login and
 * home.
 */
package com.bellelin.interfaces;

public interface OnSignupFunnelInteraction {
    void openLoginFragment();
    void openSignupFragment();
    void openFunnelActivity(int stage);
    void loginUsingGoogle();
    void openHomeActivity();
}
