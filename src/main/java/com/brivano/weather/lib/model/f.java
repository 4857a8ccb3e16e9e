package com.brivano.weather.lib.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A daily-forecast answer: one {@link d} a day, in the order added.
 */
public class f extends a_2 {
    private List<d> days = new ArrayList<d>();

    public void a(d day) {
        days.add(day);
    }

    public List<d> a() {
        return days;
    }
}
