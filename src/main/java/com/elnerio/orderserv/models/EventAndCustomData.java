/*
 * Gson-mapped event and custom fields attached to a branch event; the Java names differ from the
 * JSON keys, e.g. Alias is written as customer_event_alias. Unset revenue and consent default to 0
 * and false.
 */
package com.elnerio.orderserv.models;

import com.google.gson.annotations.SerializedName;

public class EventAndCustomData {

    @SerializedName("aggregator")
    public String Aggregator;

    @SerializedName("currency")
    public String Currency;

    @SerializedName("customer_event_alias")
    public String Alias;

    @SerializedName("email")
    public String Email;

    @SerializedName("userid")
    public String UserID;

    @SerializedName("transaction_id")
    public String TransactionID;

    @SerializedName("revenue")
    public double Revenue;

    @SerializedName("store_name")
    public String StoreName;

    @SerializedName("consent")
    public boolean Consent;


}
