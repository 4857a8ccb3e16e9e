package com.brivano.weather.lib.a;

import com.brivano.weather.lib.WeatherCode;

/**
 * Maps a weather provider's condition code to a {@link WeatherCode}.
 */
public interface b_2 {
    WeatherCode a(String code);
}
