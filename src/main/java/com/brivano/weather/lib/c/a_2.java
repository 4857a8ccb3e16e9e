/*
 * Builds the set of unit labels for a unit system. Metric M gives m/s and °C, anything else gives
 * mph and °F, and pressure is hPa either way.
 */
package com.brivano.weather.lib.c;

import com.brivano.weather.lib.WeatherConfig;

public class a_2 {
    public static com.brivano.weather.lib.model.a_2.a_3 a(WeatherConfig.UNIT_SYSTEM system) {
        com.brivano.weather.lib.model.a_2.a_3 units = new com.brivano.weather.lib.model.a_2.a_3();
        // A null system returns the labels untouched, as a_3's constructor leaves them.
        if (system == null) {
            return units;
        }
        if (b(system)) {
            units.a = "m/s";
            units.b = "°C";
        } else {
            units.a = "mph";
            units.b = "°F";
        }
        units.c = "hPa";
        return units;
    }

    public static boolean b(WeatherConfig.UNIT_SYSTEM system) {
        return system.equals(WeatherConfig.UNIT_SYSTEM.M);
    }
}
