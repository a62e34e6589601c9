package com.zalnotor.utils;

public class Constants {
    /**
     * Languages whose dictionary font is also used in the search field.
     */
    public static final String[] TO_FONT_IN_SEARCH_FIELD = {"mr"};
    /**
     * Preference key under which a recorded in-app purchase (ads removed) is written.
     */
    public static final String INAPP_PRODUCT_ID_ENCODED = "KEY_INAPP_REMOVE_ADS";
}
