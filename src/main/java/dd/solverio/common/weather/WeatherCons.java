/*
 * Maps a weather library condition number to one of the conditions faces draw. Each condition's
 * day icon is its constructor number and its night icon is that number negated. getCode turns an
 * out-of-range number into NONE before it indexes values(), and any library value not named in the
 * switch also ends in NONE.
 */
package dd.solverio.common.weather;

import com.brivano.weather.lib.WeatherCode;

/**
 * The conditions that faces draw for the weather, each with its icon number by day and by night
 * (night icons are negative).
 */
public class WeatherCons {

    /**
     * NONE has icon 0, so its day and night icons are both 0 and cannot be told apart.
     */
    public enum Code {
        NONE(0),
        CLEAR(1),
        PARTLY_CLOUDY(2),
        CLOUDY(3),
        RAIN(4),
        STORM(5),
        SNOW(6),
        SLEET(7),
        FOG(8),
        WIND(9);

        private final int icon;

        Code(int icon) {
            this.icon = icon;
        }

        public int getDayIcon() {
            return icon;
        }

        public int getNightIcon() {
            // For example, RAIN gives 4 by day and -4 by night.
            return -icon;
        }
    }

    /** The condition for a weather library code (a WeatherCode's number). */
    public static Code getCode(int weatherCode) {
        // The bound check keeps values()[weatherCode] from throwing: -1, or a number equal to
        // values().length, returns NONE.
        if (weatherCode < 0 || weatherCode >= WeatherCode.values().length) {
            return Code.NONE;
        }
        switch (WeatherCode.values()[weatherCode]) {
            case SUNNY:
            case FAIR_DAY:
            // COLD is drawn as clear sky, not as a condition of its own.
            case COLD:
                return Code.CLEAR;
            case PARTLY_CLOUD:
            case PARTLY_CLOUDY_DAY:
            case MOSTLY_CLOUDY_DAY:
                return Code.PARTLY_CLOUDY;
            case CLOUDY:
                return Code.CLOUDY;
            case DRIZZLE:
            // Freezing drizzle and freezing rain count as rain, not sleet.
            case FREEZING_DRIZZLE:
            case FREEZING_RAIN:
            case SHOWERS:
            case HEAVY_SHOWERS:
            case SCATTERED_SHOWERS:
                return Code.RAIN;
            case TORNADO:
            case TROPICAL_STORM:
            case HURRICANE:
            case SEVERE_THUNDERSTORMS:
            case THUNDERSTORMS:
            case SCATTERED_THUNDERSTORMS:
                return Code.STORM;
            case SNOW:
            case HEAVY_SNOW:
            case SNOW_FLURRIES:
            case SNOW_SHOWERS:
                return Code.SNOW;
            case SLEET:
            case MIXED_RAIN_SNOW:
            case HAIL:
                return Code.SLEET;
            case FOGGY:
            case HAZE:
            case SMOKY:
            case DUST:
                return Code.FOG;
            case WINDY:
                return Code.WIND;
            default:
                return Code.NONE;
        }
    }
}
