package com.bellelin.models;

import java.io.Serializable;

/**
 * The user's own commute route. duration is in seconds, held as a double so a fractional value
 * parses; getDuration truncates it.
 */
public class RouteSummary implements Serializable {
    double duration;

    public int getDuration() {
        return (int) duration;
    }
}
