package com.brivano.weather.lib.exception;

/**
 * Declared by the request methods of a client and the URL builders of a provider, for a provider
 * that cannot answer without an API key. Unchecked, as listener code calls those methods without
 * a catch. The providers here send no key when none is set instead of throwing it.
 */
public class ApiKeyRequiredException extends RuntimeException {
}
