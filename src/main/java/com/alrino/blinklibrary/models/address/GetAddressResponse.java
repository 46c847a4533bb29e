/*
 * Wraps a status and an ArrayList of AddressData; getData hands back the stored list itself, not a
 * copy.
 */
package com.alrino.blinklibrary.models.address;

import java.util.ArrayList;

public class GetAddressResponse {
    private String status;
    private ArrayList<AddressData> data;

    public String getStatus() { return status; }
    public ArrayList<AddressData> getData() { return data; }
}
