/*
 * Callbacks for ride-request screens to swap fragments and report whether a trip was added, with a
 * message.
 */
package com.bellelin.interfaces;

import com.bellelin.fragments.BaseFragment;

public interface OnRideRequestInteraction {
    void replaceFragment(BaseFragment fragment);
    void rideRequest(boolean isTripAdded, String message);
}
