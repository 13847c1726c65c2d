package ru.jalmetia.airtravel.dummy;

import java.io.Serializable;

/**
 * One entry of countries.json: country code, name and its currency.
 */
public class CurrencyModel implements Serializable {
    public String code;
    public String name;
    public String currency;
}
