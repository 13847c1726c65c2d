/*
 * Checks the airport data source inside a Robolectric application. It covers the type-ahead cursor
 * for a city code and for a Russian airport name, the nearest airport to a coordinate, and an
 * airport's coordinates by code. It also checks that a Russian locale yields Russian names.
 */
package ru.jalmetia.airtravel;

import static org.junit.Assert.*;

import android.database.Cursor;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import ru.jalmetia.airtravel.db.AirportDataSource;

/** The airport database, filled from the asset of the device language at its first use. */
@RunWith(RobolectricTestRunner.class)
public class AirportDatabaseTest {

    private final AirportDataSource airports = new AirportDataSource(RuntimeEnvironment.getApplication());

    private static String column(Cursor cursor, String name) {
        return cursor.getString(cursor.getColumnIndex(name));
    }

    @Test
    public void answersTheTypeAheadTheNearestAirportAndCoordinates() {
        Cursor moscow = airports.getAirportCursor("MOS");
        // The city code MOS must yield exactly three airports, in this order, each named Moscow.
        assertEquals(3, moscow.getCount());
        for (String iata : new String[]{"SVO", "DME", "VKO"}) {
            assertTrue(moscow.moveToNext());
            assertEquals(iata, column(moscow, "iata"));
            assertEquals("Moscow", column(moscow, "name"));
        }
        moscow.close();
        Cursor byRussianName = airports.getAirportCursor("Пулково");
        assertTrue(byRussianName.moveToFirst());
        assertEquals("LED", column(byRussianName, "iata"));
        byRussianName.close();

        // The point 51.3, -0.7 lies west of London, and the nearest airport must be LHR.
        assertEquals("LHR", airports.getNearestLocations(51.3, -0.7).iata);

        LatLng cdg = airports.getLatLngIata("CDG");
        assertEquals(49.0, cdg.latitude, 0.1);
        assertEquals(2.55, cdg.longitude, 0.1);
        // An unknown code gives null, not a default coordinate.
        assertNull(airports.getLatLngIata("XXX"));
    }

    @Test
    @Config(qualifiers = "ru")
    public void aRussianDeviceGetsTheRussianNames() {
        // A lowercase code still finds SVO, and the ru qualifier switches both name columns to
        // Russian.
        Cursor cursor = airports.getAirportCursor("svo");
        assertTrue(cursor.moveToFirst());
        assertEquals("Москва", column(cursor, "name"));
        assertEquals("Шереметьево", column(cursor, "namefull"));
        cursor.close();
    }
}
