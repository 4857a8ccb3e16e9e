package com.brivano.weather.lib.a;

/**
 * Names the classes a client is built with: a() the provider (a {@link c}), b() the code provider
 * (a {@link b_2}) that maps the provider's condition codes.
 */
public interface a_2 {
    String a();

    String b();
}
