/*
 * Carries an airport's IATA code and names from a cursor row to callers.
 */
package ru.jalmetia.airtravel.db;

public class AirportsModel {

    public String iata;
    public String name;
    public String nameFull;
    public double lon;
    public double lat;
}
