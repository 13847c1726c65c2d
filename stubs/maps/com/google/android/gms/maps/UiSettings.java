/*
 * Stand-in for the Google Maps UiSettings: there are no controls to show.
 */
package com.google.android.gms.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }
}
