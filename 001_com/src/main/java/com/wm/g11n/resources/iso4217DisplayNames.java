/*
 * Maps three-letter ISO 4217 currency codes to English currency names for display.
 * getString("EUR") returns "Euro". A code left out of the table makes getString throw
 * MissingResourceException, unless a parent bundle supplies it.
 */
package com.wm.g11n.resources;

import java.util.ListResourceBundle;

/**
 * table of ISO-4217 display names in English
 */
public class iso4217DisplayNames
    extends ListResourceBundle {
    /**
     * Keys are upper case and match exactly, so "usd" misses while "USD" hits; callers holding
     * lower-case codes must convert them first. The alphabetical order is for reading only, as the
     * bundle finds entries by hash, not by position.
     */
    static final Object[][] contents = {
        {"AED", "UAE Dirham"},
        {"ALL", "Albanian Lek"},
        {"ARS", "Argentine Peso"},
        {"AUD", "Australian Dollar"},
        {"BGN", "Bulgaria Leva"},
        {"BHD", "Bahraini Dinar"},
        {"BOB", "Boliviano"},
        {"BRL", "Brazilian Real"},
        {"BYR", "Belarus Rubles"},
        {"CAD", "Candian Dollar"},
        {"CHF", "Swiss Franc"},
        {"CLP", "Chilean Peso"},
        {"CNY", "Yuan Renminbi"},
        {"COP", "Colombian Peso"},
        {"CRC", "Costa Rican Colon"},
        {"CZK", "Czech Koruna"},
        {"DKK", "Danish Krone"},
        {"DOP", "Dominican Peso"},
        {"DZD", "Algerian Dinar"},
        {"EEK", "Estonian Kroon"},
        {"EGP", "Egyptian Pound"},
        {"EUR", "Euro"},
        {"GBP", "UK Pound Sterling"},
        {"GTQ", "Guatemala Quetzal"},
        {"HKD", "Hong Kong Dollar"},
        {"HNL", "Honduras Lempira"},
        {"HRK", "Croatian Kuna"},
        {"HUF", "Hungarian Forint"},
        {"ILS", "Israel Shekel"},
        {"INR", "Indian Rupee"},
        {"IQD", "Iraqi Dinar"},
        {"ISK", "Iceland Krona"},
        {"JOD", "Jordanian Dinar"},
        {"JPY", "Yen"},
        {"KRW", "South Korean Won"},
        {"KWD", "Kuwaiti Dinar"},
        {"LBP", "Lebanese Pound"},
        {"LTL", "Lithuanian Litas"},
        {"LVL", "Latvian Lats"},
        {"LYD", "Libyan Dinar"},
        {"MAD", "Moroccan Dirham"},
        {"MKD", "FYROM Denar"},
        {"MXN", "Mexican Nuevo Peso"},
        {"NIO", "Cordoba Oro"},
        {"NOK", "Norwegian Krone"},
        {"NZD", "New Zealand Dollar"},
        {"OMR", "Rial Omani"},
        {"PAB", "Panamanian Balboa"},
        {"PEN", "Nuevo Sol"},
        {"PLN", "Polish Zloty"},
        {"PYG", "Paraguyan Guarani"},
        {"QAR", "Qatari Rial"},
        {"ROL", "Romanian Leu"},
        {"RUR", "Russian Ruble"},
        {"SAR", "Saudi Riyal"},
        {"SDD", "Sudanese Dinar"},
        {"SEK", "Swedish Krona"},
        {"SIT", "Slovenian Tolar"},
        {"SKK", "Slovak Koruna"},
        {"SVC", "El Salvador Colon"},
        {"SYP", "Syrian Pound"},
        {"THB", "Thai Baht"},
        {"TND", "Tunisian Dollar"},
        {"TRL", "Turkish Lira"},
        {"TWD", "New Taiwan Dollar"},
        {"UAH", "Ukranian Hrivnas"},
        {"USD", "US Dollar"},
        {"UYU", "Peso Uruguayo"},
        {"VEB", "Venezuelan Bolivar"},
        {"YER", "Yemeni Rial"},
        {"YUM", "Serbia and Montenegro New Dinar"},
        {"ZAR", "South African Rand"}
    };

    /**
     * Returns the shared static array itself. The bundle builds its lookup map from it on first
     * use, and every value is a String, so getString suits every key.
     */
    protected Object[][] getContents() {
        return contents;
    }

}
