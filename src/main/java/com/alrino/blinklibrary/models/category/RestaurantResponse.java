/*
 * Wraps a status and a single Restaurant, returned as the stored object itself.
 */
package com.alrino.blinklibrary.models.category;

public class RestaurantResponse {
    private String status;
    private Restaurant data;

    public String getStatus() { return status; }
    public Restaurant getData() { return data; }
}
