package com.brivano.weather.lib.exception;

/**
 * A weather answer that could not be read. Listeners get it on their error path.
 */
public class WeatherLibException extends Exception {

    public WeatherLibException(String message) {
        super(message);
    }

    public WeatherLibException(Throwable cause) {
        super(cause);
    }

    public WeatherLibException(String message, Throwable cause) {
        super(message, cause);
    }
}
