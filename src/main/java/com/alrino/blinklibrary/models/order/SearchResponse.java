/*
 * Wraps a status and an ArrayList of Dishes, returned as the stored list.
 */
package com.alrino.blinklibrary.models.order;

import java.util.ArrayList;

public class SearchResponse {
    private String status;
    private ArrayList<Dishes> data;

    public String getStatus() { return status; }
    public ArrayList<Dishes> getData() { return data; }
}
