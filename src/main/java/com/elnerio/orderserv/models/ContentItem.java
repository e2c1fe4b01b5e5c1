/*
 * One item of an event payload; Gson maps each field to a dollar-prefixed JSON key, and quantity
 * is held as a double.
 */
package com.elnerio.orderserv.models;

import com.google.gson.annotations.SerializedName;

public class ContentItem {

    @SerializedName("$price")
    public double Price;
    @SerializedName("$product_category")
    public String ProductCategory;
    @SerializedName("$product_name")
    public String ProductName;
    @SerializedName("$quantity")
    public double Quantity;
}
