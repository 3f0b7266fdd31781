/*
 * Holds one shared string key constant for use across the app.
 */
package com.obrevan.housekeeping.app;

public class OldieConstants {

    public static final String STAFFINFO  = "staffinfo";
}
