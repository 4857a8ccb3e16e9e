/*
 * Holds the place an answer is for, filled field by field through setters named by letters.
 * Sunrise and sunset setters take an int but store it as a long. Latitude, longitude, country,
 * city and population can only be set here.
 */
package com.brivano.weather.lib.model;

/**
 * The place an answer is for. Sunrise and sunset are epoch seconds.
 */
public class Location {
    private float latitude;
    private float longitude;
    private String country;
    private String city;
    private long sunrise;
    private long sunset;
    private long population;

    public void b(float latitude) {
        this.latitude = latitude;
    }

    public void a(float longitude) {
        this.longitude = longitude;
    }

    public void a(String country) {
        this.country = country;
    }

    public void b(String city) {
        this.city = city;
    }

    /**
     * Read back by b(); the paired sunset is a(int) and a().
     */
    public void b(int sunrise) {
        this.sunrise = sunrise;
    }

    public long b() {
        return sunrise;
    }

    public void a(int sunset) {
        this.sunset = sunset;
    }

    public long a() {
        return sunset;
    }

    public void c(long population) {
        this.population = population;
    }
}
