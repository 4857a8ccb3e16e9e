package com.brivano.weather.lib.model;

import com.brivano.weather.lib.WeatherCode;

/**
 * The weather at one place: a the place, b the conditions, c the temperatures, d the wind, e the
 * rain (slot 0 the last hour, slot 1 the last three hours), f the snow, g the clouds.
 */
public class e {
    public Location a;
    public a_2 b = new a_2();
    public b_2 c = new b_2();
    public c_2 d = new c_2();
    public d_2[] e = new d_2[]{new d_2(), new d_2()};
    public d_2 f = new d_2();
    public e_2 g = new e_2();

    /** Conditions. */
    public static class a_2 {
        private int id;
        private WeatherCode code;
        private String condition;
        private String description;
        private String icon;
        private float humidity;
        private float pressure;
        private float seaLevel;
        private float groundLevel;

        /** The provider's condition id. */
        public void a(int id) {
            this.id = id;
        }

        public int a() {
            return id;
        }

        public void a(WeatherCode code) {
            this.code = code;
        }

        public WeatherCode e() {
            return code;
        }

        /** The condition in a word, e.g. "Rain". */
        public void a(String condition) {
            this.condition = condition;
        }

        public void b(String description) {
            this.description = description;
        }

        /** The provider's icon name. */
        public void c(String icon) {
            this.icon = icon;
        }

        /** Humidity in percent. */
        public void b(float humidity) {
            this.humidity = humidity;
        }

        public float d() {
            return humidity;
        }

        public void a(float pressure) {
            this.pressure = pressure;
        }

        public float c() {
            return pressure;
        }

        public void g(float seaLevel) {
            this.seaLevel = seaLevel;
        }

        public void h(float groundLevel) {
            this.groundLevel = groundLevel;
        }
    }

    /** Temperatures: a() now, b() min, c() max. */
    public static class b_2 {
        private float temp;
        private float min;
        private float max;

        public void a(float temp) {
            this.temp = temp;
        }

        public float a() {
            return temp;
        }

        public void b(float min) {
            this.min = min;
        }

        public float b() {
            return min;
        }

        public void c(float max) {
            this.max = max;
        }

        public float c() {
            return max;
        }
    }

    /** Wind: a() speed, b() direction in degrees, c(float) gust. */
    public static class c_2 {
        private float speed;
        private float deg;
        private float gust;

        public void a(float speed) {
            this.speed = speed;
        }

        public float a() {
            return speed;
        }

        public void b(float deg) {
            this.deg = deg;
        }

        public float b() {
            return deg;
        }

        public void c(float gust) {
            this.gust = gust;
        }
    }

    /** An amount of rain or snow over a time, e.g. "3h". */
    public static class d_2 {
        private float amount;
        private String time;

        public void a(float amount) {
            this.amount = amount;
        }

        public float a() {
            return amount;
        }

        public void a(String time) {
            this.time = time;
        }
    }

    /** Clouds: the cover in percent. */
    public static class e_2 {
        private int all;

        public void a(int all) {
            this.all = all;
        }
    }
}
