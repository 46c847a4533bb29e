/*
 * Serializable group holding a list of Dishes; setDish swaps the list reference without copying
 * it.
 */
package com.alrino.blinklibrary.models.order;

import java.util.ArrayList;

public class AllSubSection implements java.io.Serializable {
    private ArrayList<Dishes> dish;

    public ArrayList<Dishes> getDish() { return dish; }
    public void setDish(ArrayList<Dishes> dish) { this.dish = dish; }
}
