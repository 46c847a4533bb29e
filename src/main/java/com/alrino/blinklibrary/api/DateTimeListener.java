package com.alrino.blinklibrary.api;

import java.util.Date;

// Receives SlideDateTimeDialog's answer; a listener overrides what it needs.
public abstract class DateTimeListener {

    public void onDateTimeSet(Date date) {
    }

    public void onDateTimeCancel() {
    }
}
