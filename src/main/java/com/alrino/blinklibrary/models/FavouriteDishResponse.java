/*
 * Read-only response model pairing a status string with a list of Dishes records.
 */
package com.alrino.blinklibrary.models;

import com.alrino.blinklibrary.models.order.Dishes;
import java.util.ArrayList;

public class FavouriteDishResponse {
    private String status;
    private ArrayList<Dishes> data;

    public String getStatus() { return status; }
    public ArrayList<Dishes> getData() { return data; }
}
