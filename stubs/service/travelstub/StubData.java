package travelstub;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stub's own small data table: airports, countries, currency rates, agencies (gates),
 * airlines, hotel cities and hotels, plus the helpers that every service shares.
 */
final class StubData {

    static final String API_TOKEN = "YOUR_API_TOKEN";

    static final class Country {
        final String code;
        final String en;
        final String ru;
        final String currency;

        Country(String code, String en, String ru, String currency) {
            this.code = code;
            this.en = en;
            this.ru = ru;
            this.currency = currency;
        }

        String name(boolean russian) {
            return russian ? ru : en;
        }
    }

    static final class Airport {
        final String iata;
        final String cityEn;
        final String cityRu;
        final String nameEn;
        final String nameRu;
        final Country country;
        final double lat;
        final double lon;
        final String timeZone;
        final int searches;

        Airport(String iata, String cityEn, String cityRu, String nameEn, String nameRu, String countryCode,
                double lat, double lon, String timeZone, int searches) {
            this.iata = iata;
            this.cityEn = cityEn;
            this.cityRu = cityRu;
            this.nameEn = nameEn;
            this.nameRu = nameRu;
            this.country = COUNTRIES.get(countryCode);
            this.lat = lat;
            this.lon = lon;
            this.timeZone = timeZone;
            this.searches = searches;
        }

        String city(boolean russian) {
            return russian ? cityRu : cityEn;
        }

        String name(boolean russian) {
            return russian ? nameRu : nameEn;
        }
    }

    static final class Airline {
        final String iata;
        final int id;
        final String name;
        final String alliance;
        final double factor;

        Airline(String iata, int id, String name, String alliance, double factor) {
            this.iata = iata;
            this.id = id;
            this.name = name;
            this.alliance = alliance;
            this.factor = factor;
        }
    }

    static final class Gate {
        final int id;
        final String label;
        final String host;
        final String[] phones;
        final String hours;
        final String[] payments;
        final String currency;
        final boolean mobile;
        final String[] airlines;
        final double factor;
        final int rates;
        final String averageRate;

        Gate(int id, String label, String host, String[] phones, String hours, String[] payments,
             String currency, boolean mobile, String[] airlines, double factor, int rates, String averageRate) {
            this.id = id;
            this.label = label;
            this.host = host;
            this.phones = phones;
            this.hours = hours;
            this.payments = payments;
            this.currency = currency;
            this.mobile = mobile;
            this.airlines = airlines;
            this.factor = factor;
            this.rates = rates;
            this.averageRate = averageRate;
        }
    }

    static final class City {
        final int id;
        final String en;
        final String ru;
        final Country country;
        final String iata;
        final double lat;
        final double lon;

        City(int id, String en, String ru, String countryCode, String iata, double lat, double lon) {
            this.id = id;
            this.en = en;
            this.ru = ru;
            this.country = COUNTRIES.get(countryCode);
            this.iata = iata;
            this.lat = lat;
            this.lon = lon;
        }

        String name(boolean russian) {
            return russian ? ru : en;
        }
    }

    static final class Hotel {
        final int id;
        final int cityId;
        final String name;
        final int stars;
        final String address;
        final int basePrice;
        final double lat;
        final double lon;

        Hotel(int id, int cityId, String name, int stars, String address, int basePrice, double lat, double lon) {
            this.id = id;
            this.cityId = cityId;
            this.name = name;
            this.stars = stars;
            this.address = address;
            this.basePrice = basePrice;
            this.lat = lat;
            this.lon = lon;
        }
    }

    /** Rubles for one unit of each currency. */
    static final Map<String, Double> RATES = new LinkedHashMap<>();
    static final Map<String, Country> COUNTRIES = new LinkedHashMap<>();
    static final Map<String, Airport> AIRPORTS = new LinkedHashMap<>();
    static final Map<String, Airline> AIRLINES = new LinkedHashMap<>();
    static final Map<Integer, Gate> GATES = new LinkedHashMap<>();
    static final Map<Integer, City> CITIES = new LinkedHashMap<>();
    static final Map<Integer, Hotel> HOTELS = new LinkedHashMap<>();

    static {
        // These rates are fixed for the life of the process, while real exchange rates change over
        // time.
        RATES.put("RUB", 1.0);
        RATES.put("USD", 90.0);
        RATES.put("EUR", 98.0);
        RATES.put("GBP", 114.0);
        RATES.put("TRY", 2.8);
        RATES.put("KZT", 0.18);
        RATES.put("BYN", 27.5);
        RATES.put("CNY", 12.4);
        RATES.put("JPY", 0.6);
        RATES.put("CHF", 102.0);

        country("RU", "Russia", "Россия", "RUB");
        country("US", "United States", "США", "USD");
        country("GB", "United Kingdom", "Великобритания", "GBP");
        country("DE", "Germany", "Германия", "EUR");
        country("FR", "France", "Франция", "EUR");
        country("ES", "Spain", "Испания", "EUR");
        country("IT", "Italy", "Италия", "EUR");
        country("TR", "Turkey", "Турция", "TRY");
        country("KZ", "Kazakhstan", "Казахстан", "KZT");
        country("BY", "Belarus", "Беларусь", "BYN");
        country("CN", "China", "Китай", "CNY");
        country("JP", "Japan", "Япония", "JPY");
        country("CH", "Switzerland", "Швейцария", "CHF");

        airport("SVO", "Moscow", "Москва", "Sheremetyevo", "Шереметьево", "RU",
                55.972642, 37.414589, "Europe/Moscow", 9800);
        airport("DME", "Moscow", "Москва", "Domodedovo", "Домодедово", "RU",
                55.408611, 37.906111, "Europe/Moscow", 8700);
        airport("VKO", "Moscow", "Москва", "Vnukovo", "Внуково", "RU",
                55.591531, 37.261486, "Europe/Moscow", 7600);
        airport("LED", "Saint Petersburg", "Санкт-Петербург", "Pulkovo", "Пулково", "RU",
                59.800292, 30.262503, "Europe/Moscow", 9100);
        airport("AER", "Sochi", "Сочи", "Sochi International", "Международный аэропорт Сочи", "RU",
                43.449928, 39.956589, "Europe/Moscow", 6900);
        airport("KZN", "Kazan", "Казань", "Kazan International", "Международный аэропорт Казань", "RU",
                55.606186, 49.278728, "Europe/Moscow", 4200);
        airport("SVX", "Yekaterinburg", "Екатеринбург", "Koltsovo", "Кольцово", "RU",
                56.743108, 60.802728, "Asia/Yekaterinburg", 4800);
        airport("OVB", "Novosibirsk", "Новосибирск", "Tolmachevo", "Толмачёво", "RU",
                55.012622, 82.650656, "Asia/Novosibirsk", 4500);
        airport("KRR", "Krasnodar", "Краснодар", "Pashkovsky", "Пашковский", "RU",
                45.034689, 39.170539, "Europe/Moscow", 3900);
        airport("LHR", "London", "Лондон", "Heathrow", "Хитроу", "GB",
                51.4775, -0.461389, "Europe/London", 5200);
        airport("CDG", "Paris", "Париж", "Charles de Gaulle", "Шарль-де-Голль", "FR",
                49.009722, 2.547778, "Europe/Paris", 5000);
        airport("FRA", "Frankfurt", "Франкфурт-на-Майне", "Frankfurt am Main", "Франкфурт-на-Майне", "DE",
                50.033333, 8.570556, "Europe/Berlin", 3100);
        airport("JFK", "New York", "Нью-Йорк", "John F. Kennedy", "Джон Ф. Кеннеди", "US",
                40.639751, -73.778925, "America/New_York", 4100);
        airport("IST", "Istanbul", "Стамбул", "Istanbul Airport", "Аэропорт Стамбул", "TR",
                41.275278, 28.751944, "Europe/Istanbul", 6100);
        airport("BCN", "Barcelona", "Барселона", "El Prat", "Эль-Прат", "ES",
                41.297078, 2.078464, "Europe/Madrid", 4400);

        airline("SU", 1, "Aeroflot", "SkyTeam", 1.15);
        airline("S7", 2, "S7 Airlines", "", 1.0);
        airline("U6", 3, "Ural Airlines", "", 0.9);
        airline("TK", 4, "Turkish Airlines", "Star Alliance", 1.1);
        airline("LH", 5, "Lufthansa", "Star Alliance", 1.25);

        gate(101, "SkyTickets", "book.skytickets.example", new String[] {"+7 495 100-20-30"}, "24/7",
                new String[] {"card", "cash"}, "RUB", true, new String[] {"SU", "S7", "U6"}, 1.0, 1840, "4.6");
        gate(102, "AeroKassa", "www.aerokassa.example", new String[] {"+7 812 200-30-40", "8 800 200-30-40"},
                "09:00-21:00 MSK", new String[] {"card", "bank"}, "RUB", false, new String[] {"SU", "TK"},
                0.97, 920, "4.2");
        gate(103, "EuroFly Agency", "booking.euroflyagency.example", new String[] {"+49 69 300-4000"},
                "08:00-20:00 CET", new String[] {"card", "paypal"}, "EUR", true,
                new String[] {"LH", "TK", "SU"}, 1.04, 610, "4.4");
        gate(104, "Atlantic Travel Desk", "secure.atlantictravel.example", new String[] {"+1 212 400-5000"},
                "24/7", new String[] {"card"}, "USD", true, new String[] {"S7", "U6", "LH"}, 1.02, 455, "3.9");

        city(2001, "Moscow", "Москва", "RU", "MOW", 55.755826, 37.6173);
        city(2002, "Saint Petersburg", "Санкт-Петербург", "RU", "LED", 59.9343, 30.3351);
        city(2003, "Sochi", "Сочи", "RU", "AER", 43.585472, 39.723098);
        city(2004, "London", "Лондон", "GB", "LON", 51.507351, -0.127758);
        city(2005, "Paris", "Париж", "FR", "PAR", 48.856614, 2.352222);
        city(2006, "Istanbul", "Стамбул", "TR", "IST", 41.008238, 28.978359);

        // The stub has only this short fixed list of hotels, so lookups and searches can find
        // nothing beyond these entries.
        hotel(310001, 2001, "Kremlin Embankment Hotel", 5, "Sofiyskaya Embankment 26, Moscow", 16500, 55.7466, 37.6205);
        hotel(310002, 2001, "Arbat Garden Hotel", 4, "Arbat Street 32, Moscow", 8900, 55.7497, 37.5913);
        hotel(310003, 2001, "Tverskaya Comfort Inn", 3, "Tverskaya Street 18, Moscow", 5400, 55.7656, 37.6035);
        hotel(320001, 2002, "Nevsky Prospect Hotel", 4, "Nevsky Prospekt 57, Saint Petersburg", 7800, 59.9320, 30.3550);
        hotel(320002, 2002, "Fontanka River Rooms", 3, "Fontanka Embankment 40, Saint Petersburg", 4600, 59.9340, 30.3420);
        hotel(320003, 2002, "Palace Square Residence", 5, "Millionnaya Street 10, Saint Petersburg", 14200, 59.9410, 30.3190);
        hotel(330001, 2003, "Black Sea Shore Hotel", 4, "Kurortny Prospekt 50, Sochi", 9300, 43.5740, 39.7280);
        hotel(330002, 2003, "Riviera Park Guest House", 3, "Primorskaya Street 5, Sochi", 4200, 43.5920, 39.7160);
        hotel(340001, 2004, "Thames Bridge Hotel", 4, "Southwark Street 20, London", 21500, 51.5055, -0.0950);
        hotel(340002, 2004, "Kensington Garden Rooms", 3, "Cromwell Road 100, London", 13800, 51.4950, -0.1900);
        hotel(340003, 2004, "Westminster Grand", 5, "Whitehall 2, London", 39000, 51.5040, -0.1260);
        hotel(350001, 2005, "Hotel Rive Gauche", 3, "Rue du Bac 45, Paris", 12600, 48.8550, 2.3250);
        hotel(350002, 2005, "Champs Elysees Palace", 5, "Avenue des Champs-Elysees 80, Paris", 42000, 48.8710, 2.3030);
        hotel(360001, 2006, "Bosphorus View Hotel", 4, "Kennedy Caddesi 12, Istanbul", 7600, 41.0060, 28.9850);
        hotel(360002, 2006, "Sultanahmet Old Town Inn", 3, "Divan Yolu 20, Istanbul", 4300, 41.0085, 28.9740);
        hotel(360003, 2006, "Galata Tower Suites", 4, "Galip Dede Caddesi 8, Istanbul", 8800, 41.0260, 28.9740);
    }

    private StubData() {
    }

    private static void country(String code, String en, String ru, String currency) {
        COUNTRIES.put(code, new Country(code, en, ru, currency));
    }

    private static void airport(String iata, String cityEn, String cityRu, String nameEn, String nameRu,
                                String countryCode, double lat, double lon, String timeZone, int searches) {
        AIRPORTS.put(iata, new Airport(iata, cityEn, cityRu, nameEn, nameRu, countryCode, lat, lon, timeZone, searches));
    }

    private static void airline(String iata, int id, String name, String alliance, double factor) {
        AIRLINES.put(iata, new Airline(iata, id, name, alliance, factor));
    }

    private static void gate(int id, String label, String host, String[] phones, String hours, String[] payments,
                             String currency, boolean mobile, String[] airlines, double factor, int rates,
                             String averageRate) {
        GATES.put(id, new Gate(id, label, host, phones, hours, payments, currency, mobile, airlines, factor,
                rates, averageRate));
    }

    private static void city(int id, String en, String ru, String countryCode, String iata, double lat, double lon) {
        CITIES.put(id, new City(id, en, ru, countryCode, iata, lat, lon));
    }

    private static void hotel(int id, int cityId, String name, int stars, String address, int basePrice,
                              double lat, double lon) {
        HOTELS.put(id, new Hotel(id, cityId, name, stars, address, basePrice, lat, lon));
    }

    static Airport airport(String iata) {
        return iata == null ? null : AIRPORTS.get(iata.toUpperCase(Locale.ROOT));
    }

    /** Rubles per unit, or null for a currency the stub doesn't know. */
    static Double rate(String currency) {
        return currency == null ? null : RATES.get(currency.toUpperCase(Locale.ROOT));
    }

    static List<Hotel> hotelsOf(int cityId) {
        List<Hotel> list = new ArrayList<>();
        for (Hotel h : HOTELS.values()) {
            if (h.cityId == cityId) {
                list.add(h);
            }
        }
        return Collections.unmodifiableList(list);
    }

    /** Great-circle distance in km (haversine, earth radius 6371 km). */
    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2))
                * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    static double distanceKm(Airport a, Airport b) {
        return distanceKm(a.lat, a.lon, b.lat, b.lon);
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A stable non-negative number derived from a text. */
    static int hash(String s) {
        String h = md5(s);
        return Integer.parseInt(h.substring(0, 7), 16);
    }

    static double round2(double v) {
        return Math.round(v * 100.0) / 100.0;
    }
}
