package com.sellebex;

/**
 * Screens of the SDK reported to analytics.
 */
public enum Screen {
    READER, NEWSSTAND, LIBRARY, SETTING
}
