/*
 * Defines the app's custom map-receive permission name as a string constant.
 */
package de.solrodor.solrodor;

public final class Manifest {
    public static final class permission {
        public static final String MAPS_RECEIVE="de.solrodor.solrodor.permission.MAPS_RECEIVE";
    }
}
