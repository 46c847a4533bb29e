/*
 * Holds an event name and an ordered string map of data; the one-argument constructors fill the
 * part not given with an empty map or an empty name.
 */
package com.alrino.blinklibrary.api;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * Carried as the "EVENT" extra of EVENT_UPDATE broadcasts: a name and/or key-value data.
 */
public class AppEvent implements Serializable {

    public String name;
    public LinkedHashMap<String, String> data;

    public AppEvent(String name) {
        this(name, new LinkedHashMap<String, String>());
    }

    public AppEvent(LinkedHashMap<String, String> data) {
        // Data-only events get an empty name instead of null, so a receiver can read the name
        // without a null check.
        this("", data);
    }

    public AppEvent(String name, LinkedHashMap<String, String> data) {
        this.name = name;
        this.data = data;
    }
}
