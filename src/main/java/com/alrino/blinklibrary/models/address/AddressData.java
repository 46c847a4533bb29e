/*
 * Read-only address record with id, house_num, street, addressText and area, city, state and
 * country names, all as strings.
 */
package com.alrino.blinklibrary.models.address;

public class AddressData {
    private String id;
    private String house_num;
    private String street;
    private String addressText;
    /**
     * Coordinates are text; parsing them to numbers, and handling null or malformed values, is
     * left to callers.
     */
    private String lat;
    private String lng;
    private String area;
    private String city;
    private String state;
    private String country;

    public String getId() { return id; }
    public String getHouse_num() { return house_num; }
    public String getStreet() { return street; }
    public String getAddressText() { return addressText; }
    public String getLat() { return lat; }
    public String getLng() { return lng; }
    public String getArea() { return area; }
    public String getCity() { return city; }
    public String getState() { return state; }
    public String getCountry() { return country; }
}
