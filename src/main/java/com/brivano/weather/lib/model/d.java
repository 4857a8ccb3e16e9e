package com.brivano.weather.lib.model;

/**
 * One day of a forecast: a the day's temperatures, b the day's weather, c its time (epoch
 * seconds).
 */
public class d {
    public a_2 a = new a_2();
    public e b = new e();
    public long c;

    /** Temperatures: a day, b min, c max, d night, e evening, f morning. */
    public static class a_2 {
        public float a;
        public float b;
        public float c;
        public float d;
        public float e;
        public float f;
    }
}
