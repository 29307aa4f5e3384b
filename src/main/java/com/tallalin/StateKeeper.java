package com.tallalin;

/**
 * Marks a keeper of the reader's current state that survives the activity.
 */
public interface StateKeeper {
}
