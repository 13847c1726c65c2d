package travelstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import travelstub.StubData.City;
import travelstub.StubData.Hotel;

/** The hotel part: engine.hotellook.com lookup, search start and search results. */
final class HotelService {

    private static final int[] AGENCY_IDS = {11, 12};
    private static final String[] AGENCY_NAMES = {"HotelDesk", "RoomFinder"};
    private static final String[] AGENCY_HOSTS = {"book.hoteldesk.example", "www.roomfinder.example"};

    private static final class Search {
        List<Hotel> hotels;
        int adults;
        int children;
        LocalDate checkIn;
        LocalDate checkOut;
        String currency;
        boolean russian;
    }

    private final Map<String, Search> searches = new ConcurrentHashMap<>();
    private final AtomicLong nextId = new AtomicLong(4000001);

    Reply lookup(Map<String, String> q) {
        String query = q.get("query") == null ? "" : q.get("query").toLowerCase(Locale.ROOT).trim();
        boolean russian = "ru".equalsIgnoreCase(q.get("lang"));
        int limit = 20;
        try {
            if (q.get("limit") != null) {
                limit = Math.max(0, Integer.parseInt(q.get("limit")));
            }
        } catch (NumberFormatException e) {
            return status(400, "bad limit");
        }
        JsonArray locations = new JsonArray();
        for (City c : StubData.CITIES.values()) {
            if (locations.size() < limit && (c.en.toLowerCase(Locale.ROOT).contains(query)
                    || c.ru.toLowerCase(Locale.ROOT).contains(query))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.id);
                o.addProperty("cityName", c.name(russian));
                o.addProperty("fullName", c.name(russian) + ", " + c.country.name(russian));
                o.addProperty("countryCode", c.country.code);
                o.addProperty("countryName", c.country.name(russian));
                JsonArray iata = new JsonArray();
                iata.add(c.iata);
                o.add("iata", iata);
                o.addProperty("hotelsCount", StubData.hotelsOf(c.id).size());
                o.add("location", location(c.lat, c.lon));
                locations.add(o);
            }
        }
        JsonArray hotels = new JsonArray();
        for (Hotel h : StubData.HOTELS.values()) {
            if (hotels.size() < limit && h.name.toLowerCase(Locale.ROOT).contains(query)) {
                City c = StubData.CITIES.get(h.cityId);
                JsonObject o = new JsonObject();
                o.addProperty("id", h.id);
                o.addProperty("label", h.name);
                o.addProperty("fullName", h.name + ", " + c.name(russian) + ", " + c.country.name(russian));
                o.addProperty("locationName", c.name(russian) + ", " + c.country.name(russian));
                o.addProperty("locationId", c.id);
                o.add("location", location(h.lat, h.lon));
                hotels.add(o);
            }
        }
        JsonObject results = new JsonObject();
        results.add("locations", locations);
        results.add("hotels", hotels);
        JsonObject out = new JsonObject();
        out.addProperty("status", "ok");
        out.add("results", results);
        return Reply.json(200, out);
    }

    Reply start(Map<String, String> q) {
        if (!signatureOk(q)) {
            return status(400, "invalid signature");
        }
        Search s = new Search();
        try {
            s.adults = Integer.parseInt(q.get("adultsCount"));
            s.children = q.get("childrenCount") == null ? 0 : Integer.parseInt(q.get("childrenCount"));
        } catch (NumberFormatException e) {
            return status(400, "bad adultsCount or childrenCount");
        }
        if (s.adults < 1 || s.children < 0) {
            return status(400, "at least one adult is needed");
        }
        try {
            s.checkIn = LocalDate.parse(q.get("checkIn"));
            s.checkOut = LocalDate.parse(q.get("checkOut"));
        } catch (RuntimeException e) {
            return status(400, "bad checkIn or checkOut");
        }
        if (s.checkOut.isBefore(s.checkIn)) {
            return status(400, "checkOut is before checkIn");
        }
        s.currency = q.get("currency");
        if (StubData.rate(s.currency) == null) {
            return status(400, "unknown currency");
        }
        s.currency = s.currency.toLowerCase(Locale.ROOT);
        s.russian = "ru".equalsIgnoreCase(q.get("lang"));
        try {
            if (q.get("hotelId") != null) {
                Hotel h = StubData.HOTELS.get(Integer.valueOf(q.get("hotelId")));
                s.hotels = h == null ? null : Collections.singletonList(h);
            } else if (q.get("cityId") != null && StubData.CITIES.containsKey(Integer.valueOf(q.get("cityId")))) {
                s.hotels = StubData.hotelsOf(Integer.parseInt(q.get("cityId")));
            }
        } catch (NumberFormatException e) {
            s.hotels = null;
        }
        if (s.hotels == null) {
            return status(400, "unknown cityId or hotelId");
        }
        String id = String.valueOf(nextId.getAndIncrement());
        searches.put(id, s);
        JsonObject out = new JsonObject();
        out.addProperty("searchId", id);
        out.addProperty("status", "ok");
        return Reply.json(200, out);
    }

    Reply result(Map<String, String> q) {
        if (!signatureOk(q)) {
            return status(400, "invalid signature");
        }
        final Search s = q.get("searchId") == null ? null : searches.get(q.get("searchId"));
        if (s == null) {
            return status(404, "unknown searchId");
        }
        final boolean ascending = !"0".equals(q.get("sortAsc"));
        double rate = StubData.rate(s.currency);
        double persons = s.adults + 0.5 * s.children;
        long nights = Math.max(1, ChronoUnit.DAYS.between(s.checkIn, s.checkOut));
        List<JsonObject> list = new ArrayList<>();
        for (Hotel h : s.hotels) {
            City c = StubData.CITIES.get(h.cityId);
            // Prices here depend only on the hotel's fixed base price, the number of guests and
            // the currency. Any dates give the same nightly price, unlike live hotel offers, which
            // change with dates and availability.
            int price = (int) Math.round(h.basePrice * persons / rate);
            int maxPerNight = (int) Math.round(price * 1.45);
            JsonObject o = new JsonObject();
            o.addProperty("id", h.id);
            o.addProperty("name", h.name);
            o.addProperty("stars", h.stars);
            o.addProperty("address", h.address);
            o.addProperty("fullUrl", "http://search.hotellook.com/?hotelId=" + h.id + "&checkIn=" + s.checkIn
                    + "&checkOut=" + s.checkOut + "&adults=" + s.adults + "&children=" + s.children
                    + "&currency=" + s.currency);
            o.addProperty("distance", StubData.round2(StubData.distanceKm(h.lat, h.lon, c.lat, c.lon)));
            o.addProperty("guestScore", 70 + StubData.hash(h.name) % 28);
            o.addProperty("photoCount", 3 + h.id % 5);
            o.add("location", location(h.lat, h.lon));
            o.addProperty("price", price);
            o.addProperty("minPriceTotal", price * nights);
            o.addProperty("maxPricePerNight", maxPerNight);
            o.addProperty("maxPrice", maxPerNight * nights);
            JsonArray rooms = new JsonArray();
            rooms.add(room(s, h, 0, s.russian ? "Стандартный номер" : "Standard room", price * nights));
            rooms.add(room(s, h, 1, s.russian ? "Улучшенный номер" : "Superior room", maxPerNight * nights));
            o.add("rooms", rooms);
            list.add(o);
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                int r = Integer.compare(a.get("price").getAsInt(), b.get("price").getAsInt());
                return ascending ? r : -r;
            }
        });
        JsonArray result = new JsonArray();
        for (JsonObject o : list) {
            result.add(o);
        }
        JsonObject out = new JsonObject();
        out.addProperty("status", "ok");
        out.add("result", result);
        return Reply.json(200, out);
    }

    private static JsonObject room(Search s, Hotel h, int agency, String desc, long price) {
        JsonObject r = new JsonObject();
        r.addProperty("desc", desc);
        r.addProperty("price", price);
        r.addProperty("agencyId", AGENCY_IDS[agency]);
        r.addProperty("agencyName", AGENCY_NAMES[agency]);
        r.addProperty("fullBookingURL", "http://" + AGENCY_HOSTS[agency] + "/book?hotel=" + h.id
                + "&checkIn=" + s.checkIn + "&checkOut=" + s.checkOut + "&adults=" + s.adults
                + "&children=" + s.children + "&price=" + price + "&currency=" + s.currency);
        return r;
    }

    /**
     * md5 of token, marker and the values of every other parameter (not marker, not signature) in
     * the alphabetical order of their names, joined by ':'.
     */
    static String signature(Map<String, String> q) {
        StringBuilder sb = new StringBuilder(StubData.API_TOKEN).append(':');
        sb.append(q.get("marker") == null ? "" : q.get("marker"));
        for (Map.Entry<String, String> e : new TreeMap<>(q).entrySet()) {
            if (!e.getKey().equals("marker") && !e.getKey().equals("signature")) {
                sb.append(':').append(e.getValue());
            }
        }
        return StubData.md5(sb.toString());
    }

    private static boolean signatureOk(Map<String, String> q) {
        return q.get("signature") != null && q.get("signature").equals(signature(q));
    }

    private static JsonObject location(double lat, double lon) {
        JsonObject o = new JsonObject();
        o.addProperty("lat", lat);
        o.addProperty("lon", lon);
        return o;
    }

    private static Reply status(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("message", message);
        return Reply.json(code, o);
    }
}
