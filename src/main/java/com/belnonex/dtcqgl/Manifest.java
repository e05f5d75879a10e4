/*
 * Holds custom permission name strings as constants, grouped in a nested permission class so code
 * can refer to them by name instead of repeating the literals.
 */
package com.belnonex.dtcqgl;

public final class Manifest {
    public static final class permission {
        public static final String ACCESS_DOWNLOAD_MANAGER="com.mozillaonline.permission.ACCESS_DOWNLOAD_MANAGER";
        public static final String ACCESS_DOWNLOAD_MANAGER_ADVANCED="com.mozillaonline.permission.ACCESS_DOWNLOAD_MANAGER_ADVANCED";
        public static final String SEND_DOWNLOAD_COMPLETED_INTENTS="com.mozillaonline.permission.SEND_DOWNLOAD_COMPLETED_INTENTS";
    }
}
