/*
 * Serializable option group with id, name and a replaceable list of DishSubOptions; Dishes holds a
 * list of these.
 */
package com.alrino.blinklibrary.models.order;

import java.io.Serializable;
import java.util.ArrayList;

public class DishOptions implements Serializable {
    private String id;
    private String name;
    private ArrayList<DishSubOptions> dish_sub_options;

    public String getId() { return id; }
    public String getName() { return name; }
    public ArrayList<DishSubOptions> getDish_sub_options() { return dish_sub_options; }
    /**
     * Stores the given list reference, so later edits to that list show through this object.
     */
    public void setDish_sub_options(ArrayList<DishSubOptions> dish_sub_options) { this.dish_sub_options = dish_sub_options; }
}
