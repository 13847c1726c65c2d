/*
 * Tests for the app's start. They check the drawer sections and the start screen with its flight
 * dialog. They cover picking a destination, which loads a city photo, filling the departure from
 * the device location, and opening best prices. They also check that the start survives a
 * recreation and that About shows the version. Each test begins from TestSupport.start, which sets
 * up MainActivity and runs the main looper.
 */
package ru.jalmetia.airtravel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalmetia.airtravel.TestSupport.*;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1, 2 and 10: the start, the drawer, the start screen with its dialog, and About. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startsWithTheFiveSectionsAndTheStartScreen() {
        MainActivity activity = start().get();
        // The drawer fragment's root view is itself the ListView of sections.
        ListAdapter sections = ((ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).getAdapter();
        String[] titles = {"Flights", "Hotels", "Start screen", "Settings", "About"};
        assertEquals(titles.length, sections.getCount());
        for (int i = 0; i < titles.length; i++) {
            // Each drawer row is expected to be a bare TextView, so the title is read straight
            // from the row.
            assertEquals(titles[i], ((android.widget.TextView) sections.getView(i, null, null)).getText().toString());
        }
        // The container must hold the start screen, and its flight dialog must already be showing
        // without any click.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MainPlaceholder);
        assertTrue(dialog(fragment(activity, MainPlaceholder.TAG_MAINPLACEHOLDER), "dlg_choice_of_flight").isShowing());
    }

    @Test
    public void aDestinationPickedInTheDialogShowsItsCityPhoto() throws Exception {
        final MainActivity activity = start().get();
        Fragment choice = fragment(activity, "dlg_choice_of_flight");
        pickAirport(choice, R.id.linear_to, "london");
        // The destination field shows the airport code directly followed by the city name, with no
        // space between them.
        assertEquals("LHRLondon", text(choice.getView(), R.id.to_name));

        final ImageView town = ((MainPlaceholder) fragment(activity, MainPlaceholder.TAG_MAINPLACEHOLDER)).imageTown;
        // The photo loads asynchronously, so the test waits for a drawable. The bitmap must then
        // be exactly as wide as the screen in pixels.
        waitUntil(() -> town.getDrawable() != null);
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels,
                ((BitmapDrawable) town.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void afterARecreationTheDialogStillShowsTheCityPhotoAndBackCloses() throws Exception {
        // The recreation happens before any input, so the dialog used below is the one restored
        // with the new activity.
        ActivityController<MainActivity> controller = start().recreate();
        pickAirport(fragment(controller.get(), "dlg_choice_of_flight"), R.id.linear_to, "london");
        final ImageView town = ((MainPlaceholder) fragment(controller.get(), MainPlaceholder.TAG_MAINPLACEHOLDER)).imageTown;
        waitUntil(() -> town.getDrawable() != null);
        // With the dialog open and the photo shown, a single back press must finish the activity.
        controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void theDialogFillsTheDepartureWithTheNearestAirportAndOpensBestPricesForItsRoute() throws Exception {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // The provider is whatever the location manager reports as best for an empty Criteria. The
        // fix at 59.9 N, 30.2 E becomes the last known location before the app starts, so the
        // dialog can use it.
        Location pulkovo = new Location(lm.getBestProvider(new Criteria(), false));
        pulkovo.setLatitude(59.9);
        pulkovo.setLongitude(30.2);
        shadowOf(lm).setLastKnownLocation(pulkovo.getProvider(), pulkovo);
        final MainActivity activity = start().get();
        Fragment choice = fragment(activity, "dlg_choice_of_flight");
        assertEquals("Saint Petersburg", text(choice.getView(), R.id.from_name));
        assertEquals("Pulkovo", text(choice.getView(), R.id.from_name_full));

        pickAirport(choice, R.id.linear_to, "istanbul");
        // After the destination is set to Istanbul, butChange swaps the two ends. That is why best
        // prices expects origin IST and destination LED.
        click(choice.getView(), R.id.butChange);
        click(choice.getView(), R.id.btnBestPrices);
        final AirBestPrices prices = fragment(activity, "TAG_AIR_BEST_PRICES");
        // The list adapter appears only once the prices have loaded, which is why the test waits
        // for it.
        waitUntil(() -> prices.getListAdapter() != null);
        assertEquals("IST", prices.param.getOrigin());
        assertEquals("LED", prices.param.getDestination());
        assertTrue(prices.getListAdapter().getCount() > 0);
    }

    @Test
    public void aboutShowsTheVersionNameAndCloses() {
        MainActivity activity = start().get();
        // Position 4 is About, the last of the five sections.
        select(activity, 4);
        Fragment about = fragment(activity, "dlg_about");
        assertTrue(text(about.getView(), R.id.version_number).contains("Version: 1.0"));
        click(about.getView(), R.id.butClose);
        // Closing must remove the dialog fragment, so its tag no longer finds anything.
        assertNull(fragment(activity, "dlg_about"));
    }
}
