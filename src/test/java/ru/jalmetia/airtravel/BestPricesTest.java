/*
 * Drives the flight form through a real MainActivity to the best-prices screen and checks its
 * list: order by price, the currency and the departure date. It also checks that the list survives
 * an activity recreation, and that an unfilled form gives an empty list.
 */
package ru.jalmetia.airtravel;

import static org.junit.Assert.*;
import static ru.jalmetia.airtravel.TestSupport.*;

import android.support.v4.app.Fragment;
import android.widget.ListAdapter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Job 6: the best prices of the flight form's route and dates. */
@RunWith(RobolectricTestRunner.class)
public class BestPricesTest {

    /**
     * Clicks the best-prices button and waits until the fragment under that tag has an adapter,
     * because the prices load asynchronously; then returns that adapter.
     */
    private static ListAdapter bestPrices(final MainActivity activity, Fragment form) throws Exception {
        click(form.getView(), R.id.btnBestPrices);
        waitUntil(() -> ((AirBestPrices) fragment(activity, "TAG_AIR_BEST_PRICES")).getListAdapter() != null);
        return ((AirBestPrices) fragment(activity, "TAG_AIR_BEST_PRICES")).getListAdapter();
    }

    @Test
    public void listsTheCheapestFaresOfTheRouteFirstAgainAfterARecreation() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        select(activity, 0);
        Fragment form = fragment(activity, ChoiceOfFlight.TAG_CHOICEOFFLIGHT);
        pickAirport(form, R.id.linear_from, "vnukovo");
        pickAirport(form, R.id.linear_to, "istanbul");
        Calendar departure = pickDate(form, R.id.linear_departure_on, "dlg_select_date", 12);

        ListAdapter fares = bestPrices(activity, form);
        assertTrue(fares.getCount() > 1);
        int previous = 0;
        for (int i = 0; i < fares.getCount(); i++) {
            // A price row reads as amount and currency separated by a space, for example "4500
            // RUB", so index 0 is the number and index 1 the currency.
            String[] price = text(fares.getView(i, null, null), R.id.price).split(" ");
            assertEquals("RUB", price[1]);
            // Each amount must be at least the one before it, starting from 0, so the list is
            // cheapest first.
            assertTrue(previous <= Integer.parseInt(price[0]));
            previous = Integer.parseInt(price[0]);
            assertTrue(text(fares.getView(i, null, null), R.id.departureAt)
                    .startsWith(new SimpleDateFormat("yyyy-MM-dd").format(departure.getTime())));
        }
        // The recreated activity holds a new fragment under the same tag, and its list must be
        // rebuilt with the same number of fares.
        final AirBestPrices recreated = fragment(controller.recreate().get(), "TAG_AIR_BEST_PRICES");
        waitUntil(() -> recreated.getListAdapter() != null);
        assertEquals(fares.getCount(), recreated.getListAdapter().getCount());
    }

    @Test
    public void aRouteTheServiceDoesNotKnowGivesAnEmptyList() throws Exception {
        MainActivity activity = start().get();
        select(activity, 0);
        // The form is used as it opens, without picking airports or dates.
        assertEquals(0, bestPrices(activity, fragment(activity, ChoiceOfFlight.TAG_CHOICEOFFLIGHT)).getCount());
    }
}
