/*
 * Immutable user record, Gson-mapped to capitalised keys, that can also be flattened into a
 * query-string style text by getDetails.
 */
package com.elnerio.orderserv.models;

import com.google.gson.annotations.SerializedName;

public class UserData {

    @SerializedName("AuthToken")
    public final String authToken;

    @SerializedName("Id")
    public final String id;

    @SerializedName("Email")
    public final String email;

    @SerializedName("FirstName")
    public final String firstName;

    @SerializedName("LastName")
    public final String lastName;

    @SerializedName("ReturnUrl")
    public final String returnUrl;

    public UserData(String authToken, String id, String email, String firstName, String lastName, String returnUrl) {
        this.authToken = authToken;
        this.id = id;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.returnUrl = returnUrl;
    }


    /**
     * Joins the six fields as key=value pairs separated by '&', with values concatenated
     * unchanged; a null field appears as the text "null", e.g. a null lastName gives
     * "&LastName=null".
     */
    public String getDetails() {
        return "AuthToken=" + authToken +
                "&Id=" + id +
                "&Email=" + email +
                "&FirstName=" + firstName +
                "&LastName=" + lastName +
                "&ReturnUrl=" + returnUrl;
    }

}
