package ru.jalmetia.airtravel.utils;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class MapUtils {

    /**
     * The centre of the points on the sphere: the mean of their unit vectors, turned back into
     * degrees.
     */
    public static LatLng GetCentralLocation(ArrayList<Location> locations) {
        double x = 0, y = 0, z = 0;
        for (Location location : locations) {
            double lat = Math.toRadians(location.getLatitude());
            double lon = Math.toRadians(location.getLongitude());
            x += Math.cos(lat) * Math.cos(lon);
            y += Math.cos(lat) * Math.sin(lon);
            z += Math.sin(lat);
        }
        double lon = Math.atan2(y, x);
        double lat = Math.atan2(z, Math.sqrt(x * x + y * y));
        return new LatLng(Math.toDegrees(lat), Math.toDegrees(lon));
    }
}
