package com.brivano.weather.lib;

/**
 * The settings a weather client is built with. The caller sets the fields before handing the
 * config to the client builder.
 */
public class WeatherConfig {
    /** A count the caller sets beside b; no provider here reads it. */
    public int a;
    /** Number of days a forecast by city id asks for. */
    public int b;
    /** Language of the condition texts, e.g. "en". */
    public String c;
    /** The provider's API key; null or empty sends none. */
    public String d;
    /** Units of the answers and of the requests' units parameter. */
    public UNIT_SYSTEM e;

    /** M is metric (°C, m/s), I is imperial (°F, mph). */
    public enum UNIT_SYSTEM {
        M,
        I
    }
}
