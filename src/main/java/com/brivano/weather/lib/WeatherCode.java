package com.brivano.weather.lib;

/**
 * The weather conditions that the providers' codes map to.
 */
public enum WeatherCode {
    TORNADO,
    TROPICAL_STORM,
    HURRICANE,
    SEVERE_THUNDERSTORMS,
    THUNDERSTORMS,
    SCATTERED_THUNDERSTORMS,
    MIXED_RAIN_SNOW,
    SLEET,
    FREEZING_DRIZZLE,
    DRIZZLE,
    FREEZING_RAIN,
    SHOWERS,
    HEAVY_SHOWERS,
    SCATTERED_SHOWERS,
    SNOW_FLURRIES,
    SNOW_SHOWERS,
    SNOW,
    HEAVY_SNOW,
    HAIL,
    DUST,
    FOGGY,
    HAZE,
    SMOKY,
    WINDY,
    COLD,
    CLOUDY,
    MOSTLY_CLOUDY_DAY,
    PARTLY_CLOUD,
    PARTLY_CLOUDY_DAY,
    SUNNY,
    FAIR_DAY,
    NOT_AVAILABLE;

    /**
     * The code's number, its place in this list (TORNADO is 0).
     */
    public int a() {
        return ordinal();
    }
}
