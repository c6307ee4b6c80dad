package com.bellelin.models;

/**
 * One booked day of a booking PUT: the drive and its date (epoch seconds, UTC).
 */
public class Upsert {
    String tripDescriptionId;
    long date;
}
