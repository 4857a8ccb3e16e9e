package com.brivano.weather.lib.model;

/**
 * A city found by a city search, built with {@link a_2}.
 */
public class b_2 {
    private String id;
    private String name;
    private String country;

    /** Builder: a(id), b(name), c(country), then a() builds the city. */
    public static class a_2 {
        private b_2 city = new b_2();

        public a_2 a(String id) {
            city.id = id;
            return this;
        }

        public a_2 b(String name) {
            city.name = name;
            return this;
        }

        public a_2 c(String country) {
            city.country = country;
            return this;
        }

        public b_2 a() {
            return city;
        }
    }
}
