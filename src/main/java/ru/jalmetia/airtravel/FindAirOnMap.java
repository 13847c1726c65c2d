package ru.jalmetia.airtravel;

import android.net.Uri;

/**
 * Holds the listener interface that MainActivity implements.
 */
public class FindAirOnMap {

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
