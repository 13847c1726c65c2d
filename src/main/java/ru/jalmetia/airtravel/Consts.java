/*
 * Holds constants shared across the app: intent-extra keys that picker dialogs and their callers
 * must agree on, HTTP status codes, API search settings, and image URL templates whose {WIDTH},
 * {HEIGHT} and {IATA} placeholders callers replace.
 */
package ru.jalmetia.airtravel;

public class Consts {
	public static final String CURRENCY_PATH = "currency";
    public static final String SEARCH_HOST = "ru.jalmetia.airtravel";
    /**
     * Not final, unlike its neighbours, so other code can reassign it at runtime.
     */
    public static String SEARCH_USER_IP = "127.0.0.1";
    public static final int HTTP_STATUS_OK = 200;
    public static final int HTTP_STATUS_NOT_FOUND = 404;

    public static final String SELECT_CITY_ID = "SELECT_CITY_ID";
    public static final String SELECT_NAME = "SELECT_NAME";
    public static final String SELECT_NAME_FULL = "SELECT_NAME_FULL";
    public static final String SELECT_HOTEL_ID = "SELECT_HOTEL_ID";
    public static final String SELECT_LOCATION_ID = "SELECT_LOCATION_ID";
    public static final String SELECT_CURRENCY = "SELECT_CURRENCY";
    public static final String SELECT_CURRENCY_NAME = "SELECT_CURRENCY_NAME";
    public static final String SELECT_CURRENCY_CODE = "SELECT_CURRENCY_CODE";

    /**
     * Callers replace {WIDTH}, {HEIGHT} and {IATA} with real values before requesting the image.
     */
    public static final String CITY_IMAGE_URL = "http://cdn.mphoto.hotellook.com/static/cities/{WIDTH}x{HEIGHT}/{IATA}.jpg";
    public static final String HOTEL_PHOTO_URL = "http://cdn.photo.hotellook.com/image_v2/crop/h";

    /**
     * Read by ChoiceOfFlightDialog from the class picker's result.
     */
    public static final String SELECT_CLASS_ID = "SELECT_CLASS_ID";
    public static final String SELECT_CLASS_NAME = "SELECT_CLASS_NAME";

    public static final String SELECT_INFANTS = "SELECT_INFANTS";
    public static final String SELECT_CHILDREN = "SELECT_CHILDREN";
    public static final String SELECT_ADULTS = "SELECT_ADULTS";


    /**
     * The value under this key is a long of epoch milliseconds.
     */
    public static final String DATE_SELECT = "DATE_SELECT";

    // Search
    public static final int API_AIR_MARKER = 0;
    public static final String API_AIR_TOKEN = "YOUR_API_TOKEN";
    public static final String AIRLINE_LOGO_URL = "http://pics.avs.io/{WIDTH}/{HEIGHT}/{IATA}.png";
}
