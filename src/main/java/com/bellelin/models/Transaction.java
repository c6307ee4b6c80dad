package com.bellelin.models;

/**
 * One entry of the transaction history. type is e.g. "VOUCHER_CLAIM", "USER_DEBT",
 * "USER_CREDIT", "MADE_BOOKING", "CANCELLED_BOOKING" or "CANCELLED_TRIP"; dateCreated is epoch
 * milliseconds.
 */
public class Transaction {
    String type;
    double amount;
    Long dateCreated;
    Voucher voucher;
    TripDescription tripDescription;
    Booking booking;
    String cancelledByUserId;

    public String getType() {
        return type;
    }

    public double getAmount() {
        return amount;
    }

    public Long getDateCreated() {
        return dateCreated;
    }

    public Voucher getVoucher() {
        return voucher;
    }

    public TripDescription getTripDescription() {
        return tripDescription;
    }

    public Booking getBooking() {
        return booking;
    }

    public String getCancelledByUserId() {
        return cancelledByUserId;
    }

    public static class Voucher {
        double amount;

        public double getAmount() {
            return amount;
        }
    }
}
