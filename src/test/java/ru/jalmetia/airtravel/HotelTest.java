/*
 * Exercises the hotel screen through MainActivity under Robolectric. Helpers open the hotel form,
 * pick a city or hotel through the town dialog, and run a search that returns the result rows. The
 * tests cover keeping the form across a restart, prices that scale with nights and guests, and
 * searching one picked hotel, also after recreation. They also cover refusing and not saving an
 * empty guest count, ending the polling when the server refuses a search id, and the no-network
 * toasts.
 */
package ru.jalmetia.airtravel;

import static org.junit.Assert.*;
import static ru.jalmetia.airtravel.TestSupport.*;

import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.jalmetia.airtravel.api.hotel.HotelParam;
import ru.jalmetia.airtravel.api.hotel.SearchHotelHttp;

/** Jobs 7 and 8: the hotel form with its city lookup, and the hotel search. */
@RunWith(RobolectricTestRunner.class)
public class HotelTest {

    static Fragment openForm(MainActivity activity) {
        // Position 1 of the drawer is the hotel form.
        select(activity, 1);
        return fragment(activity, FindHotel.TAG_FIND_HOTEL);
    }

    /** Opens the town dialog, types into it and waits for the rows; picks the row at that position, if any. */
    static void pickTown(Fragment form, String typed, int position) throws Exception {
        click(form.getView(), R.id.linear_city);
        final ListView list = (ListView) dialog(form, "dlg_choice_town").findViewById(R.id.listView);
        ((EditText) dialog(form, "dlg_choice_town").findViewById(R.id.filter)).setText(typed);
        waitUntil(() -> list.getAdapter().getCount() > 0);
        if (position >= 0) {
            list.performItemClick(null, position, position);
        }
    }

    /** Searches from the form and returns the rows found. */
    static ListAdapter search(final MainActivity activity, Fragment form) throws Exception {
        click(form.getView(), R.id.btnTickets);
        // Hotel results appear under the tag TAG_AIR_TICKETS_LOAD, in the list with id listView;
        // the wait ends once that list has an adapter.
        waitUntil(() -> ((ListView) fragment(activity, "TAG_AIR_TICKETS_LOAD").getView().findViewById(R.id.listView)).getAdapter() != null);
        return ((ListView) fragment(activity, "TAG_AIR_TICKETS_LOAD").getView().findViewById(R.id.listView)).getAdapter();
    }

    @Test
    public void aTypedCityIsPickedAndTheFormComesBackAfterARestart() throws Exception {
        ActivityController<MainActivity> controller = start();
        Fragment form = openForm(controller.get());
        pickTown(form, "mosc", 0);
        ((EditText) form.getView().findViewById(R.id.ed_adults)).setText("3");
        pickDate(form, R.id.linear_checkIn, "dlg_select_checkIn", 5);
        pickDate(form, R.id.linear_checkOut, "dlg_select_checkOut", 2);
        String checkIn = text(form.getView(), R.id.tv_checkIn);
        // A check-out before the check-in becomes the check-in.
        assertEquals(checkIn, text(form.getView(), R.id.tv_checkOut));
        // Ends the activity without saving instance state, so the form must come back from values
        // stored outside it.
        controller.pause().stop().destroy();

        form = openForm(start().get());
        // The city name and full name, the adult count and both dates must all come back.
        assertEquals("Moscow", text(form.getView(), R.id.tv_name));
        assertEquals("Moscow, Russia", text(form.getView(), R.id.tv_name_full));
        assertEquals("3", text(form.getView(), R.id.ed_adults));
        assertEquals(checkIn, text(form.getView(), R.id.tv_checkIn));
        assertEquals(checkIn, text(form.getView(), R.id.tv_checkOut));
    }

    @Test
    public void theHotelsOfACityArePricedForTheNightsAndGuests() throws Exception {
        MainActivity activity = start().get();
        Fragment form = openForm(activity);
        pickTown(form, "Saint", 0);
        pickDate(form, R.id.linear_checkIn, "dlg_select_checkIn", 5);
        pickDate(form, R.id.linear_checkOut, "dlg_select_checkOut", 6);
        ListAdapter oneNight = search(activity, form);
        // The first search covers one night and must find exactly three hotels.
        assertEquals(3, oneNight.getCount());
        String hotel = text(oneNight.getView(0, null, null), R.id.tv_name);
        // The row price is an integer followed by " RUB"; removing that suffix leaves the number.
        int price = Integer.parseInt(text(oneNight.getView(0, null, null), R.id.tv_price).replace(" RUB", ""));

        // Going back to the form lets the same city be searched again with other values.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        form = fragment(activity, FindHotel.TAG_FIND_HOTEL);
        pickDate(form, R.id.linear_checkOut, "dlg_select_checkOut", 8);
        ((EditText) form.getView().findViewById(R.id.ed_adults)).setText("2");
        ListAdapter threeNightsTwoAdults = search(activity, form);
        assertEquals(hotel, text(threeNightsTwoAdults.getView(0, null, null), R.id.tv_name));
        // The same first hotel must cost six times as much: three nights times two adults, against
        // one night for the single adult the form starts with.
        assertEquals(6 * price + " RUB", text(threeNightsTwoAdults.getView(0, null, null), R.id.tv_price));
    }

    @Test
    public void aPickedHotelIsSearchedAloneAlsoAfterARecreation() throws Exception {
        ActivityController<MainActivity> controller = start();
        MainActivity activity = controller.get();
        Fragment form = openForm(activity);
        // Types mosc without picking, so the dialog stays open with its rows shown.
        pickTown(form, "mosc", -1);
        final ListView list = (ListView) dialog(form, "dlg_choice_town").findViewById(R.id.listView);
        ((EditText) dialog(form, "dlg_choice_town").findViewById(R.id.filter)).setText("arbat");
        // The rows for mosc are already there, so waiting for a non-empty list would pass at once.
        // Waiting for the first row to start with Arbat makes sure the new filter has been
        // applied.
        waitUntil(() -> text(list.getAdapter().getView(0, null, null), R.id.tv_name).startsWith("Arbat"));
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertEquals("Arbat Garden Hotel", text(form.getView(), R.id.tv_name));
        ListAdapter found = search(activity, form);
        assertEquals(1, found.getCount());
        assertEquals("Arbat Garden Hotel", text(found.getView(0, null, null), R.id.tv_name));
        // After recreation, the result fragment under the same tag must rebuild its list with the
        // single hotel.
        final ListView recreated = (ListView) fragment(controller.recreate().get(), "TAG_AIR_TICKETS_LOAD").getView().findViewById(R.id.listView);
        waitUntil(() -> recreated.getAdapter() != null);
        assertEquals(1, recreated.getAdapter().getCount());
    }

    @Test
    public void anEmptiedGuestCountIsNotSearchedNorSaved() {
        ActivityController<MainActivity> controller = start();
        Fragment form = openForm(controller.get());
        ((EditText) form.getView().findViewById(R.id.ed_adults)).setText("");
        click(form.getView(), R.id.btnTickets);
        assertEquals("Enter the number of adults and children", ShadowToast.getTextOfLatestToast());
        // The toast replaces the search, so no loading fragment is added.
        assertNull(fragment(controller.get(), "TAG_AIR_TICKETS_LOAD"));
        controller.pause().stop().destroy();
        // After a restart the count is 1 again, so the empty value was not saved.
        assertEquals("1", text(openForm(start().get()).getView(), R.id.ed_adults));
    }

    @Test
    public void aSearchIdTheServerRefusesEndsThePolling() throws Exception {
        final SearchHotelHttp http = new SearchHotelHttp(start().get(), new HotelParam());
        // Reflection sets the private searchId field to the value the test name calls refused, and
        // reaches the private getResultFind method.
        Field searchId = SearchHotelHttp.class.getDeclaredField("searchId");
        searchId.setAccessible(true);
        searchId.set(http, "1");
        final Method poll = SearchHotelHttp.class.getDeclaredMethod("getResultFind");
        poll.setAccessible(true);
        Thread thread = new Thread(() -> {
            try {
                poll.invoke(http);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        // A daemon thread cannot keep the test JVM alive if the polling never ends.
        thread.setDaemon(true);
        thread.start();
        thread.join(10000);
        // The polling must have returned within the ten-second join.
        assertFalse(thread.isAlive());
    }

    @Test
    public void withoutNetworkTheFormShowsAToast() {
        MainActivity activity = start().get();
        Fragment form = openForm(activity);
        offline(activity);
        click(form.getView(), R.id.linear_city);
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
        // No town dialog may open without a network.
        assertNull(fragment(activity, "dlg_choice_town"));
        click(form.getView(), R.id.btnTickets);
        // The search click must not add a loading fragment either.
        assertNull(fragment(activity, "TAG_AIR_TICKETS_LOAD"));
    }
}
