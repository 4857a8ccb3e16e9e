/*
 * Checks two WeatherCode mappers held as fields of one type. numeric is given condition codes as
 * digit strings, and words is given condition names in any letter case.
 */
package com.brivano.weather.lib;

import static org.junit.Assert.assertEquals;

import com.brivano.weather.lib.a.b_2;
import org.junit.Test;

/** The providers' code mappers that turn a provider's condition into a WeatherCode. */
public class WeatherCodeMapperTest {

    private final b_2 numeric = new com.brivano.weather.lib.a.a.a_2();
    private final b_2 words = new com.brivano.weather.lib.a.b.a_2();

    @Test
    public void numericCodesMapByGroup() {
        assertEquals(WeatherCode.THUNDERSTORMS, numeric.a("201"));
        assertEquals(WeatherCode.HEAVY_SHOWERS, numeric.a("522"));
        assertEquals(WeatherCode.MOSTLY_CLOUDY_DAY, numeric.a("801"));
        assertEquals(WeatherCode.CLOUDY, numeric.a("802"));
        assertEquals(WeatherCode.WINDY, numeric.a("905"));
    }

    /**
     * 904 lies next to a mapped code (905 gives WINDY), yet it is expected to throw rather than
     * fall back to NOT_AVAILABLE.
     */
    @Test(expected = UnsupportedOperationException.class)
    public void numericCodeWithoutCaseThrows() {
        numeric.a("904");
    }

    /**
     * Text is expected to fail number parsing here, whereas the words mapper answers unknown input
     * with NOT_AVAILABLE.
     */
    @Test(expected = NumberFormatException.class)
    public void nonNumericCodeThrows() {
        numeric.a("clear");
    }

    @Test
    public void wordsMapIgnoringCaseAndFallBackToNotAvailable() {
        assertEquals(WeatherCode.FAIR_DAY, words.a("Clear"));
        assertEquals(WeatherCode.PARTLY_CLOUDY_DAY, words.a("partlysunny"));
        assertEquals(WeatherCode.SUNNY, words.a("SUNNY"));
        assertEquals(WeatherCode.NOT_AVAILABLE, words.a("volcano"));
        // A null name is expected to give NOT_AVAILABLE, not a NullPointerException.
        assertEquals(WeatherCode.NOT_AVAILABLE, words.a(null));
    }
}
