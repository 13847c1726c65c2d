package ru.jalmetia.airtravel.api.search_air;

/**
 * One entry of the "airlines" map of a search result.
 */
public class AirlineModel {
    public String name;
}
