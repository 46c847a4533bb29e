/*
 * Declares a type with no fields or methods, so instances carry no data.
 */
package com.alrino.blinklibrary.models.address;

public class AddAddressRequest {
}
