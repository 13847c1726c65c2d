/*
 * Answers flight requests in the shape of api.travelpayouts.com. Its schedules and prices are
 * computed from hashes of airline and airport codes, not taken from real flights, so the same
 * request always gives the same legs and prices. A search builds all its results at once and keeps
 * them in memory under a random id. The results request and the click request then read from
 * there.
 */
package travelstub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.YearMonth;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import travelstub.StubData.Airline;
import travelstub.StubData.Airport;
import travelstub.StubData.Gate;

/** The flight part of api.travelpayouts.com: search, results, click links and cheap prices. */
final class FlightService {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss'Z'");

    /** One flight of one airline between two airports on one day. */
    static final class Leg {
        Airline airline;
        Airport from;
        Airport to;
        int number;
        int duration;
        String aircraft;
        LocalDateTime departure;
        LocalDateTime arrival;
        double km;
    }

    private static final class Search {
        final JsonArray results = new JsonArray();
        final AtomicBoolean delivered = new AtomicBoolean();
        final Map<Integer, String> clicks = new ConcurrentHashMap<>();
    }

    private final Map<String, Search> searches = new ConcurrentHashMap<>();

    /** Fixed departure time, number and duration of an airline's flight on a route. */
    static Leg leg(Airline airline, Airport from, Airport to, LocalDate date) {
        Leg leg = new Leg();
        leg.airline = airline;
        leg.from = from;
        leg.to = to;
        leg.km = StubData.distanceKm(from, to);
        boolean forward = from.iata.compareTo(to.iata) < 0;
        String pair = forward ? from.iata + to.iata : to.iata + from.iata;
        int h = StubData.hash(airline.iata + pair);
        leg.number = 100 + (h % 400) * 2 + (forward ? 1 : 2);
        leg.duration = (int) Math.round(30 + leg.km / 800.0 * 60);
        leg.aircraft = leg.km < 1200 ? "Airbus A320" : leg.km < 4500 ? "Boeing 737-800" : "Boeing 777-300ER";
        int minutes = 6 * 60 + (StubData.hash(airline.iata + from.iata + to.iata) % 192) * 5;
        ZonedDateTime dep = ZonedDateTime.of(date, LocalTime.of(minutes / 60, minutes % 60), ZoneId.of(from.timeZone));
        leg.departure = dep.toLocalDateTime();
        leg.arrival = dep.plusMinutes(leg.duration).withZoneSameInstant(ZoneId.of(to.timeZone)).toLocalDateTime();
        return leg;
    }

    /** Price in rubles of one leg for one adult in economy when sold by the gate. */
    static double legPrice(Leg leg, Gate gate) {
        return (1200 + leg.km * 4.2) * leg.airline.factor * gate.factor;
    }

    Reply search(String body) {
        JsonObject req;
        try {
            req = JsonParser.parseString(body).getAsJsonObject();
        } catch (RuntimeException e) {
            return Reply.error(400, "request body is not a JSON object");
        }
        JsonElement sig = req.get("signature");
        if (sig == null || !sig.isJsonPrimitive() || !sig.getAsString().equals(signature(req))) {
            return Reply.error(400, "invalid signature");
        }
        int adults;
        int children;
        int infants;
        boolean business;
        boolean russian;
        List<Airport[]> routes = new ArrayList<>();
        List<LocalDate> dates = new ArrayList<>();
        try {
            JsonObject p = req.getAsJsonObject("passengers");
            adults = p.has("adults") ? p.get("adults").getAsInt() : 0;
            children = p.has("children") ? p.get("children").getAsInt() : 0;
            infants = p.has("infants") ? p.get("infants").getAsInt() : 0;
            business = req.has("trip_class") && "C".equalsIgnoreCase(req.get("trip_class").getAsString());
            russian = req.has("locale") && "ru".equalsIgnoreCase(req.get("locale").getAsString());
            for (JsonElement s : req.getAsJsonArray("segments")) {
                JsonObject seg = s.getAsJsonObject();
                Airport from = StubData.airport(seg.get("origin").getAsString());
                Airport to = StubData.airport(seg.get("destination").getAsString());
                if (from == null || to == null || from == to) {
                    return Reply.error(400, "unknown airport or route: " + seg);
                }
                routes.add(new Airport[] {from, to});
                dates.add(LocalDate.parse(seg.get("date").getAsString()));
            }
        } catch (RuntimeException e) {
            return Reply.error(400, "bad request: " + e.getMessage());
        }
        if (adults < 0 || children < 0 || infants < 0 || adults + children + infants == 0) {
            return Reply.error(400, "no passengers");
        }
        if (routes.isEmpty()) {
            return Reply.error(400, "no segments");
        }
        String id = UUID.randomUUID().toString();
        Search search = new Search();
        double persons = adults + 0.75 * children + 0.1 * infants;
        int click = 1001;
        Airport[] first = routes.get(0);
        int cityDistance = (int) Math.round(StubData.distanceKm(first[0], first[1]));
        for (Gate gate : StubData.GATES.values()) {
            JsonArray proposals = new JsonArray();
            JsonObject airlines = new JsonObject();
            for (String code : gate.airlines) {
                Airline airline = StubData.AIRLINES.get(code);
                JsonArray segments = new JsonArray();
                StringBuilder numbers = new StringBuilder();
                double rub = 0;
                int total = 0;
                for (int i = 0; i < routes.size(); i++) {
                    Leg leg = leg(airline, routes.get(i)[0], routes.get(i)[1], dates.get(i));
                    rub += legPrice(leg, gate);
                    total += leg.duration;
                    JsonArray flights = new JsonArray();
                    flights.add(flightJson(leg));
                    JsonObject segment = new JsonObject();
                    segment.add("flight", flights);
                    segments.add(segment);
                    numbers.append(numbers.length() == 0 ? "" : ",").append(airline.iata).append(leg.number);
                }
                rub = rub * persons * (business ? 3 : 1);
                int unified = (int) Math.round(rub);
                double price = StubData.round2(unified / StubData.rate(gate.currency));
                String currency = gate.currency.toLowerCase(Locale.ROOT);
                int url = click++;
                search.clicks.put(url, "http://" + gate.host + "/booking?search=" + id + "&flights=" + numbers
                        + "&price=" + String.format(Locale.ROOT, "%.2f", price) + "&currency=" + currency);

                JsonObject term = new JsonObject();
                term.addProperty("price", price);
                term.addProperty("unified_price", unified);
                term.addProperty("currency", currency);
                term.addProperty("url", url);
                JsonObject terms = new JsonObject();
                terms.add(String.valueOf(gate.id), term);
                JsonObject proposal = new JsonObject();
                proposal.addProperty("sign", StubData.md5(gate.id + ":" + numbers + ":" + dates));
                proposal.addProperty("total_duration", total);
                proposal.addProperty("max_stop_duration", 0);
                proposal.addProperty("max_stops", 0);
                proposal.add("terms", terms);
                proposal.add("segment", segments);
                proposals.add(proposal);

                JsonObject al = new JsonObject();
                al.addProperty("name", airline.name);
                al.addProperty("id", airline.id);
                al.addProperty("alliance_name", airline.alliance);
                airlines.add(airline.iata, al);
            }
            JsonObject chunk = new JsonObject();
            chunk.addProperty("search_id", id);
            chunk.addProperty("city_distance", cityDistance);
            JsonObject meta = new JsonObject();
            JsonArray metaGates = new JsonArray();
            JsonObject metaGate = new JsonObject();
            metaGate.addProperty("id", gate.id);
            metaGate.addProperty("count", proposals.size());
            metaGates.add(metaGate);
            meta.add("gates", metaGates);
            chunk.add("meta", meta);
            chunk.add("airports", airportsJson(routes, russian));
            chunk.add("airlines", airlines);
            JsonObject gatesInfo = new JsonObject();
            gatesInfo.add(String.valueOf(gate.id), gateJson(gate));
            chunk.add("gates_info", gatesInfo);
            chunk.add("proposals", proposals);
            search.results.add(chunk);
        }
        searches.put(id, search);

        JsonObject out = new JsonObject();
        out.addProperty("search_id", id);
        JsonObject rates = new JsonObject();
        for (Map.Entry<String, Double> e : StubData.RATES.entrySet()) {
            rates.addProperty(e.getKey().toLowerCase(Locale.ROOT), e.getValue());
        }
        out.add("currency_rates", rates);
        return Reply.json(200, out);
    }

    /**
     * The stored results come back in full on the first request for an id. Every later request,
     * and any unknown id, gets an empty array.
     */
    Reply results(Map<String, String> query) {
        Search search = query.get("uuid") == null ? null : searches.get(query.get("uuid"));
        if (search == null || search.delivered.getAndSet(true)) {
            return Reply.json(200, new JsonArray());
        }
        return Reply.json(200, search.results);
    }

    Reply click(String searchId, String clickId) {
        Search search = searches.get(searchId);
        String url = null;
        if (search != null && clickId.matches("\\d{1,9}")) {
            url = search.clicks.get(Integer.valueOf(clickId));
        }
        if (url == null) {
            return Reply.notFound();
        }
        JsonObject out = new JsonObject();
        out.addProperty("url", url);
        out.addProperty("method", "GET");
        return Reply.json(200, out);
    }

    /**
     * Prices are computed for each airline and the cheapest gate selling it. This is unlike the
     * public endpoint, which reports fares cached from earlier searches.
     */
    Reply cheap(Map<String, String> query) {
        if (!StubData.API_TOKEN.equals(query.get("token"))) {
            JsonObject err = new JsonObject();
            err.addProperty("success", false);
            err.addProperty("error", "Unauthorized");
            return Reply.json(401, err);
        }
        String currency = query.get("currency") == null || query.get("currency").isEmpty()
                ? "rub" : query.get("currency").toLowerCase(Locale.ROOT);
        Double rate = StubData.rate(currency);
        if (rate == null) {
            JsonObject err = new JsonObject();
            err.addProperty("success", false);
            err.addProperty("error", "unknown currency " + currency);
            return Reply.json(400, err);
        }
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        JsonObject data = new JsonObject();
        out.add("data", data);
        out.addProperty("currency", currency);
        Airport from = StubData.airport(query.get("origin"));
        Airport to = StubData.airport(query.get("destination"));
        if (from == null || to == null || from == to) {
            return Reply.json(200, out);
        }
        String departParam = query.get("depart_date");
        String returnParam = query.get("return_date");
        boolean withReturn = returnParam != null && !returnParam.isEmpty();
        List<Object[]> fares = new ArrayList<>();
        try {
            for (Airline airline : StubData.AIRLINES.values()) {
                String key = airline.iata + from.iata + to.iata;
                LocalDate depart = day(departParam, key, LocalDate.now(ZoneOffset.UTC).plusDays(7));
                Leg there = leg(airline, from, to, depart);
                Leg back = null;
                if (withReturn) {
                    LocalDate ret = day(returnParam, key + "back", depart.plusDays(3));
                    if (ret.isBefore(depart)) {
                        boolean sameMonth = YearMonth.from(depart).toString().equals(returnParam);
                        ret = sameMonth ? YearMonth.from(depart).atEndOfMonth() : null;
                    }
                    if (ret == null) {
                        JsonObject err = new JsonObject();
                        err.addProperty("success", false);
                        err.addProperty("error", "return_date is before depart_date");
                        return Reply.json(400, err);
                    }
                    back = leg(airline, to, from, ret);
                }
                Double best = null;
                for (Gate gate : StubData.GATES.values()) {
                    if (!sells(gate, airline)) {
                        continue;
                    }
                    double rub = legPrice(there, gate) + (back == null ? 0 : legPrice(back, gate));
                    if (best == null || rub < best) {
                        best = rub;
                    }
                }
                if (best != null) {
                    fares.add(new Object[] {(int) Math.round(best / rate), there, back});
                }
            }
        } catch (DateTimeParseException e) {
            JsonObject err = new JsonObject();
            err.addProperty("success", false);
            err.addProperty("error", "bad date: " + e.getParsedString());
            return Reply.json(400, err);
        }
        Collections.sort(fares, new Comparator<Object[]>() {
            @Override
            public int compare(Object[] a, Object[] b) {
                return Integer.compare((Integer) a[0], (Integer) b[0]);
            }
        });
        JsonObject route = new JsonObject();
        String expires = LocalDateTime.now(ZoneOffset.UTC).withNano(0).withSecond(0).plusDays(2).format(ISO);
        for (int i = 0; i < fares.size(); i++) {
            Leg there = (Leg) fares.get(i)[1];
            Leg back = (Leg) fares.get(i)[2];
            JsonObject fare = new JsonObject();
            fare.addProperty("price", (Integer) fares.get(i)[0]);
            fare.addProperty("airline", there.airline.iata);
            fare.addProperty("flight_number", there.number);
            fare.addProperty("departure_at", there.departure.format(ISO));
            if (back != null) {
                fare.addProperty("return_at", back.departure.format(ISO));
            }
            fare.addProperty("expires_at", expires);
            route.add(String.valueOf(i), fare);
        }
        data.add(to.iata, route);
        return Reply.json(200, out);
    }

    /** yyyy-MM-dd as it is, yyyy-MM gives a computed day of that month, absent a computed day after fallback. */
    private static LocalDate day(String param, String key, LocalDate fallback) {
        int h = StubData.hash(key);
        if (param == null || param.isEmpty()) {
            return fallback.plusDays(h % 21);
        }
        if (param.length() == 7) {
            YearMonth month = YearMonth.parse(param);
            return month.atDay(1 + h % month.lengthOfMonth());
        }
        return LocalDate.parse(param);
    }

    private static boolean sells(Gate gate, Airline airline) {
        for (String code : gate.airlines) {
            if (code.equals(airline.iata)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject flightJson(Leg leg) {
        JsonObject f = new JsonObject();
        f.addProperty("departure", leg.from.iata);
        f.addProperty("arrival", leg.to.iata);
        f.addProperty("departure_date", leg.departure.toLocalDate().toString());
        f.addProperty("departure_time", leg.departure.format(TIME));
        f.addProperty("arrival_date", leg.arrival.toLocalDate().toString());
        f.addProperty("arrival_time", leg.arrival.format(TIME));
        f.addProperty("local_departure_timestamp", leg.departure.toEpochSecond(ZoneOffset.UTC));
        f.addProperty("local_arrival_timestamp", leg.arrival.toEpochSecond(ZoneOffset.UTC));
        f.addProperty("duration", leg.duration);
        f.addProperty("delay", 0);
        f.addProperty("number", leg.number);
        f.addProperty("operating_carrier", leg.airline.iata);
        f.addProperty("aircraft", leg.aircraft);
        return f;
    }

    private static JsonObject airportsJson(List<Airport[]> routes, boolean russian) {
        Set<Airport> all = new LinkedHashSet<>();
        for (Airport[] r : routes) {
            all.add(r[0]);
            all.add(r[1]);
        }
        JsonObject out = new JsonObject();
        for (Airport a : all) {
            JsonObject o = new JsonObject();
            o.addProperty("name", a.name(russian));
            o.addProperty("city", a.city(russian));
            o.addProperty("country", a.country.name(russian));
            o.addProperty("time_zone", a.timeZone);
            o.addProperty("rates", String.valueOf(a.searches / 10));
            o.addProperty("average_rate", String.valueOf(3.5 + (a.searches % 15) / 10.0));
            out.add(a.iata, o);
        }
        return out;
    }

    private static JsonObject gateJson(Gate gate) {
        JsonObject o = new JsonObject();
        o.addProperty("label", gate.label);
        o.add("phone", Reply.GSON.toJsonTree(gate.phones));
        o.addProperty("working_hours", gate.hours);
        o.add("payment_methods", Reply.GSON.toJsonTree(gate.payments));
        o.addProperty("currency_code", gate.currency);
        o.addProperty("mobile_version", gate.mobile);
        o.addProperty("is_airline", false);
        o.add("airline_iatas", Reply.GSON.toJsonTree(gate.airlines));
        o.addProperty("rates", gate.rates);
        o.addProperty("average_rate", gate.averageRate);
        return o;
    }

    /**
     * md5 of the token and the request's values (no signature) in the alphabetical order of their
     * keys, nested objects and arrays expanded in place, joined by ':'.
     */
    static String signature(JsonObject req) {
        List<String> values = new ArrayList<>();
        values.add(StubData.API_TOKEN);
        JsonObject copy = req.deepCopy();
        copy.remove("signature");
        collect(copy, values);
        return StubData.md5(String.join(":", values));
    }

    private static void collect(JsonElement e, List<String> out) {
        if (e == null || e.isJsonNull()) {
            out.add("");
        } else if (e.isJsonObject()) {
            TreeMap<String, JsonElement> sorted = new TreeMap<>();
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                sorted.put(entry.getKey(), entry.getValue());
            }
            for (JsonElement v : sorted.values()) {
                collect(v, out);
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                collect(v, out);
            }
        } else {
            out.add(e.getAsString());
        }
    }
}
