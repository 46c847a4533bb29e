/*
 * Read-only summary of one order: id, status, review_status, totalprice and timestamp, all as
 * strings with no parsing.
 */
package com.alrino.blinklibrary.models.order;

public class OrderData {
    private String id;
    private String status;
    private String review_status;
    private String totalprice;
    private String timestamp;

    public String getId() { return id; }
    public String getStatus() { return status; }
    public String getReview_status() { return review_status; }
    public String getTotalprice() { return totalprice; }
    public String getTimestamp() { return timestamp; }
}
