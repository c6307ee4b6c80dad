/*
 * Two serializable flags, one for driving to work and one for driving home; both default to false.
 */
package com.bellelin.models;

import java.io.Serializable;

public class DrivePreferences implements Serializable {
    boolean toWork;
    boolean toHome;

    public boolean isToWork() {
        return toWork;
    }

    public void setToWork(boolean toWork) {
        this.toWork = toWork;
    }

    public boolean isToHome() {
        return toHome;
    }

    public void setToHome(boolean toHome) {
        this.toHome = toHome;
    }

}
