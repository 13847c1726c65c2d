package ru.jalmetia.airtravel.dummy;

/**
 * One entry of countries.json: country code, name and its currency.
 */
public class CurrencyModel {
    public String code;
    public String name;
    public String currency;
}
