package com.wm.g11n.util.data;

import java.util.ListResourceBundle;

/**
 * ISO 4217 currency codes and country to currency mappings.
 */

public class iso4217 extends ListResourceBundle {

    /**
     * Each code appears once, in alphabetical order.
     */
    private static final String[] validCodes =
    { "AED", "ALL", "ARS", "AUD", "BGN", "BHD", "BOB", "BRL", "BYR", "CAD", "CHF", "CLP",
      "CNY", "COP", "CRC", "CZK", "DKK", "DOP", "DZD", "EEK", "EGP", "EUR", "GBP", "GTQ",
      "HKD", "HNL", "HRK", "HUF", "ILS", "INR", "IQD", "ISK", "JOD", "JPY", "KRW", "KWD",
      "LBP", "LTL", "LVL", "LYD", "MAD", "MKD", "MXN", "NIO", "NOK", "NZD", "OMR", "PAB",
      "PEN", "PLN", "PYG", "QAR", "ROL", "RUR", "SAR", "SDD", "SEK", "SIT", "SKK", "SVC",
      "SYP", "THB", "TND", "TRL", "TWD", "UAH", "USD", "UYU", "VEB", "YER", "YUM", "ZAR" };

    /**
     * Pairs of an ISO 3166 country code and a currency code. Several countries map to the same
     * currency, for example EUR or USD, so currency values are not unique.
     */
    private static final String[][] countryCurrencies =
    {
      {"AE","AED"}, // United Arab Emirates
      {"AL","ALL"}, // Albania
      {"AR","ARS"}, // Argentina
      {"AT","EUR"}, // Austria
      {"AU","AUD"}, // Australia
      {"BE","EUR"}, // Belgium
      {"BG","BGN"}, // Bulgaria
      {"BH","BHD"}, // Bahrain
      {"BO","BOB"}, // Bolivia
      {"BR","BRL"}, // Brazil
      {"BY","BYR"}, // Belarus
      {"CA","CAD"}, // Canada
      {"CH","CHF"}, // Switzerland
      {"CL","CLP"}, // Chile
      {"CN","CNY"}, // China
      {"CO","COP"}, // Colombia
      {"CR","CRC"}, // Costa Rica
      {"CZ","CZK"}, // Czech Republic
      {"DE","EUR"}, // Germany
      {"DK","DKK"}, // Denmark
      {"DO","DOP"}, // Dominican Republic
      {"DZ","DZD"}, // Algeria
      {"EC","USD"}, // Ecuador
      {"EE","EEK"}, // Estonia
      {"EG","EGP"}, // Egypt
      {"ES","EUR"}, // Spain
      {"FI","EUR"}, // Finland
      {"FR","EUR"}, // France
      {"GB","GBP"}, // United Kingdom
      {"GR","EUR"}, // Greece
      {"GT","GTQ"}, // Guatemala
      {"HK","HKD"}, // Hong Kong
      {"HN","HNL"}, // Honduras
      {"HR","HRK"}, // Croatia
      {"HU","HUF"}, // Hungary
      {"IE","EUR"}, // Ireland
      {"IL","ILS"}, // Israel
      {"IN","INR"}, // India
      {"IN","INR"}, // India
      {"IQ","IQD"}, // Iraq
      {"IS","ISK"}, // Iceland
      {"IT","EUR"}, // Italy
      {"JO","JOD"}, // Jordan
      {"JP","JPY"}, // Japan
      {"KR","KRW"}, // South Korea
      {"KW","KWD"}, // Kuwait
      {"LB","LBP"}, // Lebanon
      {"LT","LTL"}, // Lithuania
      {"LU","EUR"}, // Luxembourg
      {"LV","LVL"}, // Latvia
      {"LY","LYD"}, // Libya
      {"MA","MAD"}, // Morocco
      {"MK","MKD"}, // Macedonia
      {"MX","MXN"}, // Mexico
      {"NI","NIO"}, // Nicaragua
      {"NL","EUR"}, // Netherlands
      {"NO","NOK"}, // Norway
      {"NZ","NZD"}, // New Zealand
      {"OM","OMR"}, // Oman
      {"PA","PAB"}, // Panama
      {"PE","PEN"}, // Peru
      {"PL","PLN"}, // Poland
      {"PR","USD"}, // Puerto Rico
      {"PT","EUR"}, // Portugal
      {"PY","PYG"}, // Paraguay
      {"QA","QAR"}, // Qatar
      {"RO","ROL"}, // Romania
      {"RU","RUR"}, // Russia
      {"SA","SAR"}, // Saudi Arabia
      {"SD","SDD"}, // Sudan
      {"SE","SEK"}, // Sweden
      {"SI","SIT"}, // Slovenia
      {"SK","SKK"}, // Slovakia
      {"SV","SVC"}, // El Salvador
      {"SY","SYP"}, // Syria
      {"TH","THB"}, // Thailand
      {"TH","THB"}, // Thailand
      {"TN","TND"}, // Tunisia
      {"TR","TRL"}, // Turkey
      {"TW","TWD"}, // Taiwan
      {"UA","UAH"}, // Ukraine
      {"US","USD"}, // United States
      {"UY","UYU"}, // Uruguay
      {"VE","VEB"}, // Venezuela
      {"YE","YER"}, // Yemen
      {"YU","YUM"}, // Yugoslavia
      {"ZA","ZAR"}  // South Africa
    };

    /**
     * Bundle keys "validCodes" and "countryCurrencies" return the String[] and String[][] above.
     * getObject hands back these same array instances, so changing a returned array affects every
     * later caller.
     */
    static final Object[][] contents = {
    {"validCodes", validCodes},
    {"countryCurrencies", countryCurrencies},
    };

    /**
     * ListResourceBundle calls this to build its lookup table. Every instance returns the same
     * static contents array.
     */
    protected Object[][] getContents()
    {
        return contents;
    }

}
