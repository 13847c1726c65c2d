/*
 * Holds one hotel from a search result as Gson reads it. Field names match the JSON keys, except
 * hotelId, which comes from "id". location holds the coordinates, and rooms starts out as an empty
 * list.
 */
package ru.jalmetia.airtravel.api.hotel;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SearchHotelModel {

    @SerializedName("id")
    public int hotelId;

    public String fullUrl;
    public String name;
    public double distance;
    public int minPriceTotal;

    public int stars;
    public int guestScore;
    public int price;
    public int maxPricePerNight;
    public int maxPrice;


    public String address;
    public LocationModel location;

    public List<RoomModel> rooms = new ArrayList<>();

    public int photoCount;

class LocationModel{
    public double lon;
    public double lat;
}

}
