/*
 * Single callback telling its listener to load its views.
 */
package com.bellelin.interfaces;

public interface RefreshSessionListener {
    void loadViews();
}
