package com.bellelin.models;

import java.util.HashMap;

/**
 * Answer of the booking AVAILABLE call. availableSpots is keyed by week (milliseconds of its
 * Monday, as text), then by weekday index (as text).
 */
public class ValidTripsModel {
    public HashMap<String, HashMap<String, ValidTripsItem>> availableSpots;
    public boolean needNonce;
    public double voucherCredit;
}
