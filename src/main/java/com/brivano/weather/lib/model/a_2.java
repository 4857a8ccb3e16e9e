package com.brivano.weather.lib.model;

/**
 * Base of the answers ({@link c} current weather, {@link f} forecast): holds the units the
 * values are in.
 */
public class a_2 {
    private a_3 units = new a_3();

    public void a(a_3 units) {
        this.units = units;
    }

    /** Units: a speed, b temperature, c pressure; null where not set. */
    public static class a_3 {
        public String a;
        public String b;
        public String c;
    }
}
