/*
 * Gson target for one fare. The annotated fields map snake_case JSON names, and price and airline
 * match by field name.
 */
package ru.jalmetia.airtravel.api.best_price;

import com.google.gson.annotations.SerializedName;

/**
 * One fare of the cheap-prices answer.
 */
public class BestPricesModel {
    public int price;
    public String airline;
    @SerializedName("flight_number")
    public int flightNumber;
    @SerializedName("departure_at")
    public String departureAt;
    @SerializedName("return_at")
    public String returnAt;
}
