/*
 * Serializable timing row: days plus opening, closing, dinner opening and dinner closing hours,
 * all as unparsed strings.
 */
package com.alrino.blinklibrary.models.category;

import java.io.Serializable;

public class RestaurantBranchTimings implements Serializable {
    private String days;
    private String opening_hour;
    private String closing_hour;
    /**
     * Dinner hours are separate fields; nothing here checks that they follow the first pair or are
     * set at all.
     */
    private String dinner_opening_hour;
    private String dinner_closing_hour;

    public String getDays() { return days; }
    public String getOpening_hour() { return opening_hour; }
    public String getClosing_hour() { return closing_hour; }
    public String getDinner_opening_hour() { return dinner_opening_hour; }
    public String getDinner_closing_hour() { return dinner_closing_hour; }
}
