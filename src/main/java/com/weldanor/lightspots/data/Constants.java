/*
 * Byte width of a float, plus the preferences file name AppModule also uses.
 */
package com.weldanor.lightspots.data;

public class Constants {

    public static final int BYTES_PER_FLOAT = 4;

    public static final String PREFS_NAME = "light_spots_app_prefs";
}
