/*
 * Gson-mapped branch event payload: a list of content items and one block of event and custom
 * fields.
 */
package com.elnerio.orderserv.models;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BranchEventData {
    @SerializedName("content_items")
    public List<ContentItem> content_items;

    @SerializedName("event_and_custom_data")
    public EventAndCustomData event_and_custom_data;
}
