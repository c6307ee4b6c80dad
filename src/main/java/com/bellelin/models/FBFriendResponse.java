/*
 * Wraps a summary whose only value is a total count, read as getSummary().getTotal_count().
 */
package com.bellelin.models;

public class FBFriendResponse {
    Summary summary;

    public Summary getSummary() {
        return summary;
    }

    /**
     * An inner, non-static class, so each Summary is tied to an enclosing instance.
     */
    public class Summary {

        int total_count;

        public int getTotal_count() {
            return total_count;
        }

    }

}
