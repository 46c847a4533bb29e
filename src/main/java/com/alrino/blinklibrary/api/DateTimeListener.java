/*
 * Subclasses override onDateTimeSet; the default ignores the picked date.
 */
package com.alrino.blinklibrary.api;

import java.util.Date;

// Receives the time SlideDateTimeDialog's user picked.
public abstract class DateTimeListener {

    public void onDateTimeSet(Date date) {
    }
}
