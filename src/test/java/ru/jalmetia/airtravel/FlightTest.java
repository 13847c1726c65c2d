/*
 * Exercises the flight search end to end through MainActivity under Robolectric. Helpers open the
 * form, fill and start a search, wait for the offers fragment, and restore an activity from state
 * that has passed through a Parcel. The tests check that the form is filled, swapped and kept
 * across restarts, and that a search draws its route and lists offers cheapest first. They also
 * check that results, the chosen offer and the booking page survive pauses and restores, that no
 * network gives a toast, and that buying loads a link built from the offer.
 */
package ru.jalmetia.airtravel;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.jalmetia.airtravel.TestSupport.*;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import ru.jalmetia.airtravel.api.search_air.SearchAirModel;
import ru.jalmetia.airtravel.api.search_air.SearchAirParam;
import ru.jalmetia.airtravel.api.search_air.TicketModel;

/** Jobs 3, 4 and 5: the flight form, the ticket search, an offer's details and buying it. */
@RunWith(RobolectricTestRunner.class)
public class FlightTest {

    /**
     * Position 0 of the drawer is the flight form.
     */
    private static Fragment openForm(MainActivity activity) {
        select(activity, 0);
        return fragment(activity, ChoiceOfFlight.TAG_CHOICEOFFLIGHT);
    }

    /** Fills a return trip Sheremetyevo - Pulkovo in business class and starts the search. */
    private static AirTicketsLoad search(MainActivity activity) throws Exception {
        Fragment form = openForm(activity);
        pickAirport(form, R.id.linear_from, "sheremetyevo");
        pickAirport(form, R.id.linear_to, "pulkovo");
        pickDate(form, R.id.linear_departure_on, "dlg_select_date", 10);
        ((CheckBox) form.getView().findViewById(R.id.chkBack)).setChecked(true);
        pickDate(form, R.id.linear_return_on, "dlg_select_date", 17);
        // Opens the class dialog; item 1 is business class, shown as Business and searched as trip
        // class C.
        click(form.getView(), R.id.linear_class);
        ((AlertDialog) dialog(form, "dlg_select_class")).getListView().performItemClick(null, 1, 1);
        click(form.getView(), R.id.btnTickets);
        // The loading fragment is returned right after the click, before any result arrives.
        return fragment(activity, AirTicketsLoad.TAG_AIR_TICKETS_LOAD);
    }

    private static SearchAirModel offers(final MainActivity activity) throws Exception {
        // The offers fragment appears only once the search has finished, so its presence marks the
        // end of the search.
        waitUntil(() -> fragment(activity, "TAG_AIR_TICKETS") != null);
        return ((AirTickets) fragment(activity, "TAG_AIR_TICKETS")).airSearch;
    }

    @Test
    public void thePickersFillTheFormTheSwapSwapsAndTheFormComesBack() throws Exception {
        ActivityController<MainActivity> controller = start();
        Fragment form = openForm(controller.get());
        pickAirport(form, R.id.linear_from, "sheremetyevo");
        pickAirport(form, R.id.linear_to, "pulkovo");
        final ImageView town = (ImageView) form.getView().findViewById(R.id.imageTown);
        // The town picture loads asynchronously after the destination is picked, so the test waits
        // for it.
        waitUntil(() -> town.getDrawable() != null);
        Calendar departure = pickDate(form, R.id.linear_departure_on, "dlg_select_date", 10);
        click(form.getView(), R.id.linear_class);
        ((AlertDialog) dialog(form, "dlg_select_class")).getListView().performItemClick(null, 1, 1);
        click(form.getView(), R.id.linear_passenger);
        // The passenger dialog is shown under the tag dlg_select_class as well.
        Fragment passengers = fragment(controller.get(), "dlg_select_class");
        ((NumberPicker) passengers.getView().findViewById(R.id.adults)).setValue(2);
        ((NumberPicker) passengers.getView().findViewById(R.id.infants)).setValue(1);
        click(passengers.getView(), R.id.butReady);
        ((CheckBox) form.getView().findViewById(R.id.chkBack)).setChecked(true);
        // Picked earlier than the departure; the assertion after the restart relies on this.
        pickDate(form, R.id.linear_return_on, "dlg_select_date", 3);
        // butChange swaps the airports, so the expected form starts with the picked destination
        // LED and continues with the origin SVO.
        click(form.getView(), R.id.butChange);

        // Formatted with the default locale, which must match how the form shows the date.
        String date = new SimpleDateFormat("dd MMMM yyyy EEEE").format(departure.getTime());
        String[] expected = {"LED Saint Petersburg", "Pulkovo", "SVO Moscow", "Sheremetyevo", date, "Business", "2", "0", "1"};
        assertForm(form, expected);
        // Ends this activity without saving instance state, so the values that come back in the
        // new activity must have been stored outside it.
        controller.pause().stop().destroy();
        form = openForm(start().get());
        assertForm(form, expected);
        // A return before the departure comes back as the departure.
        assertEquals(date, text(form.getView(), R.id.date_back));
        // The class shown is the class searched.
        MainActivity activity = (MainActivity) form.getActivity();
        click(form.getView(), R.id.btnTickets);
        AirTicketsLoad load = fragment(activity, AirTicketsLoad.TAG_AIR_TICKETS_LOAD);
        assertEquals("C", ((SearchAirParam) load.getArguments().getParcelable(AirTicketsLoad.ARG_PARAM)).getTripClass());
        // Lets the search finish before the test ends.
        offers(activity);
    }

    /**
     * Compares the nine form fields, in order, with the expected strings.
     */
    private static void assertForm(Fragment form, String[] expected) {
        int[] ids = {R.id.from_name, R.id.from_name_full, R.id.to_name, R.id.to_name_full, R.id.date_from,
                R.id.txt_class, R.id.txtAdults, R.id.txtChildren, R.id.txtInfants};
        for (int i = 0; i < ids.length; i++) {
            assertEquals(expected[i], text(form.getView(), ids[i]));
        }
    }

    @Test
    public void aSearchDrawsTheRouteListsTheOffersCheapestFirstAndBackReturnsToTheForm() throws Exception {
        MainActivity activity = start().get();
        AirTicketsLoad load = search(activity);
        assertEquals("C", ((SearchAirParam) load.getArguments().getParcelable(AirTicketsLoad.ARG_PARAM)).getTripClass());
        GoogleMap map = ((SupportMapFragment) load.getChildFragmentManager().findFragmentById(R.id.map)).getMap();
        // The return trip gives four markers, the first two being the origin SVO and the
        // destination LED.
        assertEquals(4, map.getMarkers().size());
        assertEquals("SVO", map.getMarkers().get(0).getTitle());
        assertEquals("LED", map.getMarkers().get(1).getTitle());
        assertEquals(4, map.getPolylines().get(0).getPoints().size());
        LatLng centre = map.getCameraTarget();
        // The camera centre, between the two airports, is checked within 0.3 and 0.6 degrees.
        assertEquals(57.8, centre.latitude, 0.3);
        assertEquals(34.0, centre.longitude, 0.6);

        SearchAirModel offers = offers(activity);
        assertTrue(offers.tickets.size() > 3);
        // No priceInt may exceed the next one, so the offers are sorted cheapest first.
        for (int i = 1; i < offers.tickets.size(); i++) {
            assertTrue(offers.tickets.get(i - 1).priceInt <= offers.tickets.get(i).priceInt);
        }
        ListView list = ((AirTickets) fragment(activity, "TAG_AIR_TICKETS")).getListView();
        assertEquals(String.valueOf(offers.tickets.get(0).priceInt), text(list.getAdapter().getView(0, null, list), R.id.price));
        assertNotNull(offers.tickets.get(0).returnFlights);

        activity.onBackPressed();
        // Going back is a fragment transaction; executing pending ones puts the form in the
        // container before the check.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChoiceOfFlight);
    }

    /** Saves the activity's state, ends the activity and starts a new one from that state sent through a parcel. */
    private static ActivityController<MainActivity> restore(ActivityController<MainActivity> controller) {
        // Passing the bundle through a Parcel makes every saved value go through real parcelling,
        // rather than keeping the same objects in memory.
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop().destroy();
        Parcel parcel = Parcel.obtain();
        parcel.writeBundle(state);
        // Rewinds to the start; without this, readBundle would read past the written data.
        parcel.setDataPosition(0);
        // The app class loader lets the bundle rebuild the app's own Parcelable types, such as the
        // search parameters.
        return Robolectric.buildActivity(MainActivity.class).setup(parcel.readBundle(MainActivity.class.getClassLoader()));
    }

    @Test
    public void aSearchEndingWhileTheAppIsAwayShowsItsOffersOnReturn() throws Exception {
        ActivityController<MainActivity> controller = start();
        search(controller.get());
        // The activity is paused, its state saved and then stopped; the test then waits in the
        // background for the search to finish.
        controller.pause().saveInstanceState(new Bundle()).stop();
        offers(controller.get());
        controller.restart().resume();
        // On return the offers must be on screen, although the search ended while the activity was
        // stopped.
        assertTrue(fragment(controller.get(), "TAG_AIR_TICKETS").isVisible());
    }

    @Test
    public void theSearchTheOfferTheBookingPageAndTheListComeBackInARestoredActivity() throws Exception {
        ActivityController<MainActivity> controller = start();
        search(controller.get());
        // The search started in the first activity must still deliver offers in the restored one.
        controller = restore(controller);
        SearchAirModel offers = offers(controller.get());
        ((AirTickets) fragment(controller.get(), "TAG_AIR_TICKETS")).getListView().performItemClick(null, 1, 1);
        controller.get().getSupportFragmentManager().executePendingTransactions();
        controller = restore(controller);
        Fragment info = fragment(controller.get(), AirTicketsInfo.TAG_AIR_TICKETS_INFO);
        assertEquals(String.valueOf(offers.tickets.get(1).priceInt), text(info.getView(), R.id.tv_price));
        click(info.getView(), R.id.but_buy);
        String url = shadowOf((WebView) fragment(controller.get(), "TAG_AIR_TICKETS_BUY").getView()).getLastLoadedUrl();
        MainActivity activity = restore(controller).get();
        assertEquals(url, shadowOf((WebView) fragment(activity, "TAG_AIR_TICKETS_BUY").getView()).getLastLoadedUrl());
        activity.onBackPressed();
        // Two back presses leave the booking page and the offer details, and the list must still
        // hold every offer.
        activity.onBackPressed();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertEquals(offers.tickets.size(), ((AirTickets) fragment(activity, "TAG_AIR_TICKETS")).getListView().getCount());
    }

    @Test
    public void withoutNetworkTheSearchShowsAToast() {
        MainActivity activity = start().get();
        Fragment form = openForm(activity);
        // The network goes off only after the form is open, so only the search click meets it.
        offline(activity);
        click(form.getView(), R.id.btnTickets);
        assertEquals("No Internet connection", ShadowToast.getTextOfLatestToast());
        assertNull(fragment(activity, AirTicketsLoad.TAG_AIR_TICKETS_LOAD));
    }

    @Test
    public void anOfferShowsItsAgencyAndTheBuyButtonLoadsTheResolvedLink() throws Exception {
        final MainActivity activity = start().get();
        search(activity);
        SearchAirModel offers = offers(activity);
        ListView list = ((AirTickets) fragment(activity, "TAG_AIR_TICKETS")).getListView();
        list.performItemClick(null, 0, 0);
        activity.getSupportFragmentManager().executePendingTransactions();

        TicketModel ticket = offers.tickets.get(0);
        Fragment info = fragment(activity, AirTicketsInfo.TAG_AIR_TICKETS_INFO);
        // Agencies are keyed by the gate id as a string, so the int gateId is turned into a string
        // for the lookup.
        assertEquals(offers.gatesInfo.get("" + ticket.gateId).label, text(info.getView(), R.id.tv_agency));
        assertTrue(text(info.getView(), R.id.tv_agency_info).contains("Phone: "));
        assertEquals("SVO", text(info.getView(), R.id.departure));
        final ImageView town = (ImageView) info.getView().findViewById(R.id.iv_town);
        waitUntil(() -> town.getDrawable() != null);
        click(info.getView(), R.id.but_buy);
        activity.getSupportFragmentManager().executePendingTransactions();

        WebView page = (WebView) fragment(activity, "TAG_AIR_TICKETS_BUY").getView();
        String url = shadowOf(page).getLastLoadedUrl();
        // The loaded link must be an http URL that carries the search id and the first direct
        // flight's carrier code joined to its number. The URL itself is the failure message.
        assertTrue(url, url.startsWith("http://") && url.contains(offers.searchId)
                && url.contains(ticket.directFlights.get(0).operatingCarrier + ticket.directFlights.get(0).number));
    }
}
