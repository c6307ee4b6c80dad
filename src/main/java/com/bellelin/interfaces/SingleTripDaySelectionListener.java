/*
 * Callback for selecting or deselecting one trip day, given as a date4j DateTime plus its
 * booking-day model.
 */
package com.bellelin.interfaces;

import com.bellelin.models.TripBookingDay;

import hirondelle.date4j.DateTime;

public interface SingleTripDaySelectionListener {
    void onDaySelect(boolean isSelected, DateTime day, TripBookingDay singleTripDate);
}
