/*
 * Tests for the settings screen's currency choice. Each test starts the app, opens Settings from
 * the drawer and opens the currency dialog through its select button. The first test compares a
 * hotel price in roubles with the same search after the United States is picked. The others check
 * that the dialog still works after the activity is recreated, and that a Russian device gets
 * Russian country names.
 */
package ru.jalmetia.airtravel;

import static org.junit.Assert.*;
import static ru.jalmetia.airtravel.TestSupport.*;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job 9: the currency, picked from the countries asset, stored and used by the hotel search. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Position 3 is Settings in the drawer order that StartTest checks. The select button is
     * clicked only once it is enabled. Clicking earlier would not open the dialog that the last
     * line looks up by tag.
     */
    private static ListView currencies(final MainActivity activity) throws Exception {
        select(activity, 3);
        final Fragment settings = fragment(activity, "TAG_SETTING");
        waitUntil(() -> settings.getView().findViewById(R.id.but_select).isEnabled());
        click(settings.getView(), R.id.but_select);
        return (ListView) fragment(activity, "dlg_choice_currency").getView().findViewById(R.id.listView);
    }

    /**
     * Builds the row afresh, with no recycled view and no parent, and reads the country name shown
     * in it.
     */
    private static String name(ListAdapter adapter, int position) {
        return text(adapter.getView(position, null, null), R.id.tv_currency_name);
    }

    @Test
    public void aPickedCurrencyIsShownStoredAndUsedByTheHotelSearch() throws Exception {
        MainActivity activity = start().get();
        Fragment form = HotelTest.openForm(activity);
        HotelTest.pickTown(form, "London", 0);
        // The price text has the form "<number> RUB", so removing the suffix leaves an integer.
        // For example, "9000 RUB" gives 9000.
        int roubles = Integer.parseInt(text(HotelTest.search(activity, form).getView(0, null, null), R.id.tv_price).replace(" RUB", ""));

        ListView list = currencies(activity);
        ListAdapter adapter = list.getAdapter();
        // Besides the count, the loop requires names in strictly ascending order, so a repeated
        // name would fail the test as well.
        assertEquals(13, adapter.getCount());
        for (int i = 1; i < adapter.getCount(); i++) {
            assertTrue(name(adapter, i - 1).compareTo(name(adapter, i)) < 0);
        }
        int us = 0;
        while (!name(adapter, us).equals("United States")) {
            us++;
        }
        list.performItemClick(adapter.getView(us, null, list), us, us);
        Fragment settings = fragment(activity, "TAG_SETTING");
        assertEquals("USD", text(settings.getView(), R.id.tv_currency_code));
        assertEquals("United States", text(settings.getView(), R.id.tv_currency_name));
        // The choice must reach the activity's private preferences under the key "currency", not
        // only the labels on screen.
        assertEquals("USD", activity.getPreferences(Activity.MODE_PRIVATE).getString("currency", null));

        String dollars = text(HotelTest.search(activity, HotelTest.openForm(activity)).getView(0, null, null), R.id.tv_price);
        assertTrue(dollars.endsWith(" USD"));
        // The dollar price is checked against a rate of 90 roubles, within 1. For example, 9000
        // RUB expects 100 USD and accepts anything from 99 to 101.
        assertEquals(roubles / 90.0, Integer.parseInt(dollars.replace(" USD", "")), 1);
    }

    @Test
    public void theCurrencyDialogStillPicksAfterTheScreenIsRecreated() throws Exception {
        ActivityController<MainActivity> controller = start();
        currencies(controller.get());
        controller.recreate();
        // After recreate, the dialog is looked up again by tag, because the old list belongs to
        // the destroyed activity.
        ListView list = (ListView) fragment(controller.get(), "dlg_choice_currency").getView().findViewById(R.id.listView);
        String first = name(list.getAdapter(), 0);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(first, text(fragment(controller.get(), "TAG_SETTING").getView(), R.id.tv_currency_name));
    }

    @Test
    @Config(qualifiers = "ru")
    public void aRussianDeviceListsTheRussianNames() throws Exception {
        ListAdapter adapter = currencies(start().get()).getAdapter();
        assertEquals("Беларусь", name(adapter, 0));
    }
}
