/*
 * Translates a numeric condition code, given as a decimal string, into a WeatherCode with a single
 * switch. The codes come in groups by hundreds: 2xx are thunderstorm kinds, 3xx drizzle, 5xx rain,
 * 6xx snow and sleet, and 7xx fog, haze, smoke and dust. 800 to 804 run from sunny to cloudy, and
 * 900 to 906 cover tornado, storms, cold, wind and hail. A code that isn't listed has no fallback
 * and ends in an exception, so callers must be ready for it.
 */
package com.brivano.weather.lib.a.a;

import com.brivano.weather.lib.WeatherCode;
import com.brivano.weather.lib.a.b_2;

public class a_2 implements b_2 {
    @Override
    public WeatherCode a(String str) {
        // Integer.parseInt throws NumberFormatException for null, empty or non-numeric input such
        // as "80a", before any case is checked.
        switch (Integer.parseInt(str)) {
            case 200:
            case 210:
            case 211:
            case 232:
                return WeatherCode.THUNDERSTORMS;
            // These codes give the same THUNDERSTORMS value as the group above; in the 2xx range
            // only 212 and 221 get their own variants.
            case 201:
            case 202:
            case 230:
            case 231:
                return WeatherCode.THUNDERSTORMS;
            case 212:
                return WeatherCode.SEVERE_THUNDERSTORMS;
            case 221:
                return WeatherCode.SCATTERED_THUNDERSTORMS;
            case 300:
            case 301:
            case 302:
            case 310:
            case 311:
            case 312:
            case 313:
            case 315:
                return WeatherCode.DRIZZLE;
            case 314:
                return WeatherCode.FREEZING_DRIZZLE;
            case 500:
            case 501:
            case 520:
                return WeatherCode.SHOWERS;
            case 502:
            case 503:
            case 504:
            case 521:
            case 522:
                return WeatherCode.HEAVY_SHOWERS;
            case 511:
                return WeatherCode.FREEZING_RAIN;
            case 531:
                return WeatherCode.SCATTERED_SHOWERS;
            case 600:
            case 601:
            case 620:
                return WeatherCode.SNOW;
            case 602:
            case 622:
                return WeatherCode.HEAVY_SNOW;
            case 611:
                return WeatherCode.SLEET;
            case 615:
            case 616:
                return WeatherCode.MIXED_RAIN_SNOW;
            case 621:
                return WeatherCode.SNOW_SHOWERS;
            case 701:
            case 741:
                return WeatherCode.FOGGY;
            case 711:
                return WeatherCode.HAZE;
            case 721:
                return WeatherCode.SMOKY;
            case 761:
                return WeatherCode.DUST;
            case 800:
                return WeatherCode.SUNNY;
            case 801:
                return WeatherCode.MOSTLY_CLOUDY_DAY;
            case 802:
            case 803:
            case 804:
                return WeatherCode.CLOUDY;
            case 900:
                return WeatherCode.TORNADO;
            case 901:
                return WeatherCode.TROPICAL_STORM;
            case 902:
                return WeatherCode.HURRICANE;
            case 903:
                return WeatherCode.COLD;
            case 905:
                return WeatherCode.WINDY;
            case 906:
                return WeatherCode.HAIL;
            // Any number without a case, for example 904 or 771, throws
            // UnsupportedOperationException instead of returning a placeholder code.
            default:
                throw new UnsupportedOperationException();
        }
    }
}
