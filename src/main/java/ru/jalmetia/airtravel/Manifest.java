/*
 * Holds the app's custom permission name as a string constant.
 */
package ru.jalmetia.airtravel;

public final class Manifest
{
    public static final class permission
    {
        public static final String MAPS_RECEIVE = "ru.jalmetia.airtravel.permission.MAPS_RECEIVE";
    }
}
