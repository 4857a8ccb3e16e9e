package com.brivano.weather.lib.exception;

/**
 * The client builder could not create the client, its provider or its code provider from the
 * classes it was given.
 */
public class WeatherProviderInstantiationException extends Exception {

    public WeatherProviderInstantiationException(Throwable cause) {
        super(cause);
    }
}
