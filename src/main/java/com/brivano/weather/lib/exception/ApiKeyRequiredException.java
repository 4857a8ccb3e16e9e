package com.brivano.weather.lib.exception;

/**
 * Declared by the request methods of a client and the URL builders of a provider for a provider
 * that cannot answer without an API key.
 */
public class ApiKeyRequiredException extends RuntimeException {
}
