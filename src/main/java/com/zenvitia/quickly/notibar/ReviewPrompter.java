package com.zenvitia.quickly.notibar;

import java.util.Calendar;

public class ReviewPrompter {

    /**
     * Whole days from the given time to now; negative for a time in the future.
     */
    public static long daysSince(long millis) {
        return (Calendar.getInstance().getTimeInMillis() - millis) / (24L * 60 * 60 * 1000);
    }
}
