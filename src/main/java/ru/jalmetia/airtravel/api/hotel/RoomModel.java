package ru.jalmetia.airtravel.api.hotel;

/**
 * One room offer of a hotel in the search result.
 */
public class RoomModel {
    public String desc;
    public int price;
}
