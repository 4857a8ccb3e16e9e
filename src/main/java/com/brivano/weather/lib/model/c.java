package com.brivano.weather.lib.model;

/**
 * A current-weather answer: the weather in a.
 */
public class c extends a_2 {
    public e a;
}
