/*
 * Callback through which the chrome client hands geolocation prompts to its owner.
 */
package com.elnerio.orderserv.util;

import android.webkit.GeolocationPermissions;

public interface LocationListener {
    void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback);
}
