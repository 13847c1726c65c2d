/*
 * Pins the activity to its current orientation and later releases the pin; each lock call should
 * be paired with unlockScreenOrientation.
 */
package ru.jalmetia.airtravel.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

public class ScreenUtils {

    /**
     * Holds the current orientation, so a running search is not restarted by a rotation.
     */
    public static void lockScreenOrientation(Activity activity) {
        // Any orientation other than landscape, including an undefined one, is locked as portrait.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public static void unlockScreenOrientation(Activity activity) {
        // UNSPECIFIED hands the orientation choice back to the system.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }
}
