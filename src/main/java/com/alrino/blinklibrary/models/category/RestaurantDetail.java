/*
 * Declares an empty type with no fields or methods, so it carries no data.
 */
package com.alrino.blinklibrary.models.category;

public class RestaurantDetail {
}
