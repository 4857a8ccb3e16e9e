/*
 * Maps a condition keyword to a WeatherCode by testing it against a fixed list of words in order
 * and returning on the first match. Null input and any word not in the list both give
 * NOT_AVAILABLE, so unlike the numeric mapper this one does not throw.
 */
package com.brivano.weather.lib.a.b;

import com.brivano.weather.lib.WeatherCode;
import com.brivano.weather.lib.a.b_2;

public class a_2 implements b_2 {
    @Override
    public WeatherCode a(String str) {
        if (str == null) {
            return WeatherCode.NOT_AVAILABLE;
        }
        // Most tests ignore case, so "ChanceRain" and "chancerain" both match. Each "chance"
        // variant maps to the same code as its plain word; for example, chancerain and rain both
        // give SHOWERS.
        if (str.equalsIgnoreCase("chanceflurries")) {
            return WeatherCode.SNOW_FLURRIES;
        }
        if (str.equalsIgnoreCase("chancerain")) {
            return WeatherCode.SHOWERS;
        }
        if (str.equalsIgnoreCase("chancesleet")) {
            return WeatherCode.SLEET;
        }
        if (str.equalsIgnoreCase("chancesnow")) {
            return WeatherCode.SNOW;
        }
        if (str.equalsIgnoreCase("chancetstorms")) {
            return WeatherCode.THUNDERSTORMS;
        }
        if (str.equalsIgnoreCase("clear")) {
            return WeatherCode.FAIR_DAY;
        }
        if (str.equalsIgnoreCase("cloudy")) {
            return WeatherCode.CLOUDY;
        }
        if (str.equalsIgnoreCase("flurries")) {
            return WeatherCode.SNOW_FLURRIES;
        }
        if (str.equalsIgnoreCase("fog")) {
            return WeatherCode.FOGGY;
        }
        if (str.equalsIgnoreCase("hazy")) {
            return WeatherCode.HAZE;
        }
        if (str.equalsIgnoreCase("mostlycloudy")) {
            return WeatherCode.MOSTLY_CLOUDY_DAY;
        }
        // mostlysunny and clear share FAIR_DAY, while only sunny gives SUNNY.
        if (str.equalsIgnoreCase("mostlysunny")) {
            return WeatherCode.FAIR_DAY;
        }
        if (str.equalsIgnoreCase("partlycloudy")) {
            return WeatherCode.PARTLY_CLOUD;
        }
        if (str.equalsIgnoreCase("partlysunny")) {
            return WeatherCode.PARTLY_CLOUDY_DAY;
        }
        if (str.equals("sleet")) {
            return WeatherCode.SLEET;
        }
        if (str.equalsIgnoreCase("rain")) {
            return WeatherCode.SHOWERS;
        }
        if (str.equalsIgnoreCase("snow")) {
            return WeatherCode.SNOW;
        }
        if (str.equalsIgnoreCase("sunny")) {
            return WeatherCode.SUNNY;
        }
        if (str.equalsIgnoreCase("tstorms")) {
            return WeatherCode.THUNDERSTORMS;
        }
        if (str.equalsIgnoreCase("cloudy")) {
            return WeatherCode.CLOUDY;
        }
        // Reached by any keyword not tested above, for example "windy".
        return WeatherCode.NOT_AVAILABLE;
    }
}
