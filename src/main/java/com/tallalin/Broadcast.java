package com.tallalin;

/**
 * Extra keys of the service's refresh, download and notification broadcasts.
 */
public class Broadcast {
    public static final String REFRESH_KEY = "refresh";
    public static final String JSON_KEY = "json";
}
