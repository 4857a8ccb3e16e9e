package com.brivano.weather.lib.a;

import com.brivano.weather.lib.WeatherConfig;
import com.brivano.weather.lib.exception.ApiKeyRequiredException;
import com.brivano.weather.lib.exception.WeatherLibException;
import com.brivano.weather.lib.model.f;

import java.util.List;

/**
 * A weather provider: builds the request URLs of one weather service and reads its answers into
 * the model. The client sets the config and the code provider before the first request.
 */
public interface c {
    /** Reads a current-weather answer. */
    com.brivano.weather.lib.model.c a(String data) throws WeatherLibException;

    /** Reads a daily-forecast answer. */
    f b(String data) throws WeatherLibException;

    /** Reads a city-search answer. */
    List<com.brivano.weather.lib.model.b_2> c(String data) throws WeatherLibException;

    void a(WeatherConfig config);

    void a(b_2 codeProvider);

    /** URL of a search for the cities near a position. */
    String a(android.location.Location location) throws ApiKeyRequiredException;

    /** URL of the current weather. */
    String a(com.brivano.weather.lib.b.a_2 params) throws ApiKeyRequiredException;

    /** URL of the daily forecast. */
    String b(com.brivano.weather.lib.b.a_2 params) throws ApiKeyRequiredException;
}
