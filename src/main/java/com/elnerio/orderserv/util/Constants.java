/*
 * Shared constants: integer codes for app events, relative page paths, URL schemes and deep-link
 * hosts, and site URLs built from BASE_URL. A few mutable static fields also act as global state,
 * such as the last network status recorded by NetworkChangeReceiver.
 */
package com.elnerio.orderserv.util;

public class Constants {
    /**
     * Event codes cover 1 to 10 with no gaps, although they are declared out of order; each value
     * is distinct.
     */
    public static final int INITIATE_PURCHASE = 3;
    public static final int PURCHASE = 4;
    public static final int VIEW_ITEM = 5;
    public static final int VIEW_ITEMS = 6;
    public static final int LOGIN = 7;
    public static final int ADD_TO_CART = 1;
    public static final int VIEW_CART = 2;
    public static final int COMPLETE_REGISTRATION = 8;
    public static final int SELECT_DELIVERY = 9;
    public static final int ONE_TRUST_CONSENT = 10;

    /**
     * Relative paths with no leading slash; BASE_URL ends with a slash, so concatenating the two
     * yields a single separator.
     */
    public static final String MENU = "menu";
    public static final String DEALS = "menu/deals";
    public static final String ACCOUNT = "my-account/edit";

    public final static String APP_SCHEME = "kfc-fr://";
    public final static String APP_SCHEME_OPEN = "kfc-nz://open";

    public final static String FindAKFCUrl = "find-a-kfc";
    public final static String FacebookPageDeepLink = "fb://page/292015340391";

    /**
     * Overwritten by NetworkChangeReceiver with each new status; starting empty means any
     * non-empty first status counts as a change.
     */
    public static String NETWORK_STATUS = "";
    public static boolean NETWORK_AVAILABLE = true;

    public static String BASKET_ID = "";

    public static final String BASE_URL = "https://www.kfc.fr/";

    public static final String LOGIN_URL = BASE_URL + "api/appsociallogin/facebooklogin";
    public final static String WALLETURL = "https://www.kfc.fr/mobileapp/processwallet/";

    public static final String LANDING_URL = BASE_URL + "mobileapp";

    public static final String CONFIG_VERSION = "1.4";

    public final static String BRANCH_ALTERNATE_LINK = "kfcfrance-alternate.app.link";

    public final static String BRANCH_LINK = "kfcfrance.app.link";

}
