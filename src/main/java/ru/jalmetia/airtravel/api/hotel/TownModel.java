/*
 * Holds one lookup result, a city or a hotel as given by type. The lookup fills country fields and
 * hotelsCount for cities, and locationId for hotels.
 */
package ru.jalmetia.airtravel.api.hotel;

public class TownModel {
    public int type; // type = 1 - cities, type = 2 - hotels
    public int id;
    public String name;
    public String fullName;
    public String typeName;
    public String countryCode;
    public String countryName;
    public int hotelsCount;
    public double lon;
    public double lat;
    public String iata;
    public String locationName;
    public int locationId;
}
