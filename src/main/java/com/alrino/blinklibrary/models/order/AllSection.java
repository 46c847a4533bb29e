/*
 * Serializable menu section: a name, one string per weekday, an available_from/available_till
 * window and the AllSubSection list that holds its dishes.
 */
package com.alrino.blinklibrary.models.order;

import java.util.ArrayList;

public class AllSection implements java.io.Serializable {
    private String name;
    /**
     * One field per day from sun to sat; the values are raw strings, and no day logic or time
     * parsing is done here.
     */
    private String sun;
    private String mon;
    private String tues;
    private String wed;
    private String thurs;
    private String fri;
    private String sat;
    private String available_from;
    private String available_till;
    private ArrayList<AllSubSection> all_sub_section;

    public String getName() { return name; }
    public String getSun() { return sun; }
    public String getMon() { return mon; }
    public String getTues() { return tues; }
    public String getWed() { return wed; }
    public String getThurs() { return thurs; }
    public String getFri() { return fri; }
    public String getSat() { return sat; }
    public String getAvailable_from() { return available_from; }
    public String getAvailable_till() { return available_till; }
    public ArrayList<AllSubSection> getAll_sub_section() { return all_sub_section; }
}
