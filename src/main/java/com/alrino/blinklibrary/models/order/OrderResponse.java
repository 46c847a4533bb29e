/*
 * Wraps a status and an ArrayList of OrderData, returned as the stored list.
 */
package com.alrino.blinklibrary.models.order;

import java.util.ArrayList;

public class OrderResponse {
    private String status;
    private ArrayList<OrderData> data;

    public String getStatus() { return status; }
    public ArrayList<OrderData> getData() { return data; }
}
