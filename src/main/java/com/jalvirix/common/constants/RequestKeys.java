package com.jalvirix.common.constants;

/**
 * Keys of pending requests.
 */
public class RequestKeys {
    public static final String AREA_REQUEST_KEY = "area";
}
