/*
 * Gson-serialisable device description; the constructor fixes the platform to "android" and the
 * version to "1.4", so only the return URL differs between instances.
 */
package com.elnerio.orderserv.models;

import com.google.gson.annotations.SerializedName;

public class DeviceData {
    @SerializedName("device")
    public final String device;

    @SerializedName("currentVersion")
    public final String currentVersion;

    @SerializedName("returnUrl")
    public final String returnUrl;

    public DeviceData(String returnUrl) {
        this.device = "android";
        this.currentVersion = "1.4";
        this.returnUrl = returnUrl;
    }

}
