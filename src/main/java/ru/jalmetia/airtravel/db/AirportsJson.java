/*
 * Gson fills these fields from same-named JSON keys; coordinates arrive as strings.
 */
package ru.jalmetia.airtravel.db;

import java.util.List;

public class AirportsJson {

    public String iata;
    public String name;
    public List<String> index_strings;
    public List<String> coordinates;
    public int searches_count;
    public String airport_name;
}
