/*
 * Read-only model holding a points value kept as a string.
 */
package com.alrino.blinklibrary.models;

public class LoyalityPoints {
    private String points;

    public String getPoints() { return points; }
}
