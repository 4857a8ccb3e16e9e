/*
 * Holds a latitude and longitude pair given to the constructor, read back through b() and c(),
 * plus a string returned by a().
 */
package com.brivano.weather.lib.b;

public class a_2 {
    private String a;
    private double b;
    private double c;

    public a_2(double latitude, double longitude) {
        this.b = latitude;
        this.c = longitude;
    }

    public String a() {
        return this.a;
    }

    public double b() {
        return this.b;
    }

    public double c() {
        return this.c;
    }
}
