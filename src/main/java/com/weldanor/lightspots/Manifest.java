package com.weldanor.lightspots;

/**
 * Contains the application permissions.
 */
public final class Manifest {


    /**
     * Permission names held as string constants for code that checks or requests them.
     */
    public static final class permission {

        /**
         * Permission name protecting cloud-to-device messages for this application.
         */
        public static final String C2D_MESSAGE = "com.weldanor.lightspots.permission.C2D_MESSAGE";
    }
}
