/*
 * Turns the second weather service's JSON answers into the weather library's models and builds the
 * request URLs that fetch them. The config setter must run before any parsing or URL building,
 * since both read the unit system, key and language from config. Current conditions, the ten-day
 * forecast and the position lookup each parse one response string, and a JSON failure is rethrown
 * as WeatherLibException. setCondition is shared by the first two: it stores the condition text
 * and icon word and, when a resolver was set, the resolved code.
 */
package dd.solverio.common.mobile.weather;

import com.brivano.weather.lib.WeatherCode;
import com.brivano.weather.lib.WeatherConfig;
import com.brivano.weather.lib.exception.ApiKeyRequiredException;
import com.brivano.weather.lib.exception.WeatherLibException;
import com.brivano.weather.lib.model.Location;
import com.brivano.weather.lib.model.e;
import com.brivano.weather.lib.model.f;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The second weather provider (Weather Underground, key "keyApiWunderground"), which the app asks
 * when the first one fails. Its condition code is the icon word, mapped by the code provider
 * com.brivano.weather.lib.a.b.a_2. Metric config reads the Celsius, km/h (as m/s) and mm values,
 * imperial the Fahrenheit and mph ones; pressure is in hPa either way.
 */
public class SecondaryWeatherProvider implements com.brivano.weather.lib.a.c {

    /**
     * Every URL is this base, then config.d, then the request type, its query and ".json".
     */
    private static String baseUrl = "https://api.wunderground.com/api/";

    /**
     * Null until the resolver setter runs; while null, setCondition skips the code mapping.
     */
    private com.brivano.weather.lib.a.b_2 iconResolver;

    private WeatherConfig config;

    /**
     * Replaced on each config set; until then, results carry this default instance.
     */
    private com.brivano.weather.lib.model.a_2.a_3 metadata = new com.brivano.weather.lib.model.a_2.a_3();

    /**
     * Reads a "conditions" answer. A missing "current_observation" throws JSONException.
     */
    @Override
    public com.brivano.weather.lib.model.c a(String data) throws WeatherLibException {
        com.brivano.weather.lib.model.c currentWeather = new com.brivano.weather.lib.model.c();
        e weather = new e();
        try {
            JSONObject obs = new JSONObject(data).getJSONObject("current_observation");
            // config must already be set, because config.e is read here before anything is filled
            // in.
            boolean metric = com.brivano.weather.lib.c.a_2.b(config.e);

            JSONObject place = obs.getJSONObject("display_location");
            Location location = new Location();
            // optDouble yields NaN for a missing coordinate, so a place without latitude or
            // longitude gets NaN instead of an error.
            location.b((float) place.optDouble("latitude"));
            location.a((float) place.optDouble("longitude"));
            location.a(place.optString("country"));
            location.b(place.optString("city"));
            weather.a = location;

            setCondition(weather, obs.optString("weather"), obs.optString("icon"));
            // The percent sign is stripped, so "65%" gives 65.0 and a missing value gives 0. Other
            // non-numeric text throws NumberFormatException, which is caught below.
            weather.b.b(Float.parseFloat(obs.optString("relative_humidity", "0").replace("%", "")));
            weather.b.a((float) obs.optDouble("pressure_mb"));
            weather.c.a((float) obs.optDouble(metric ? "temp_c" : "temp_f"));
            // Metric speed is km/h divided by 3.6, so 18 km/h gives 5.0; imperial keeps mph as
            // read.
            weather.d.a(metric ? (float) (obs.optDouble("wind_kph") / 3.6) : (float) obs.optDouble("wind_mph"));
            weather.d.b((float) obs.optDouble("wind_degrees"));

            // The metric field is read in both unit systems. A missing value gives NaN, and NaN >
            // 0 is false, so only a positive reading is stored, with the label "1h".
            float rain1h = (float) obs.optDouble("precip_1hr_metric");
            if (rain1h > 0) {
                weather.e[0].a(rain1h);
                weather.e[0].a("1h");
            }
        } catch (JSONException | NumberFormatException ex) {
            // The whole raw answer goes into the message, so a bad answer is visible wherever the
            // exception is logged.
            throw new WeatherLibException("JsonException : " + data, ex);
        }

        currentWeather.a(metadata);
        currentWeather.a = weather;
        return currentWeather;
    }

    /**
     * Reads a "forecast10day" answer, one entry a day from "simpleforecast". A day has only its
     * high and low, so the high also stands for the day's temperature; its place is empty (no
     * sunrise or sunset).
     */
    @Override
    public f b(String data) throws WeatherLibException {
        f forecast = new f();
        try {
            // A missing level anywhere on this path throws JSONException, and no entry is
            // returned.
            JSONArray days = new JSONObject(data).getJSONObject("forecast").getJSONObject("simpleforecast").getJSONArray("forecastday");
            boolean metric = com.brivano.weather.lib.c.a_2.b(config.e);
            for (int i = 0; i < days.length(); i++) {
                JSONObject dayObj = days.getJSONObject(i);
                com.brivano.weather.lib.model.d oneData = new com.brivano.weather.lib.model.d();

                // Unlike the current-conditions reader, this one uses get* for required fields.
                // One day lacking its epoch, high, low, avewind or avehumidity therefore fails the
                // whole forecast.
                oneData.c = dayObj.getJSONObject("date").getLong("epoch");
                oneData.b.a = new Location();

                float high = (float) dayObj.getJSONObject("high").getDouble(metric ? "celsius" : "fahrenheit");
                float low = (float) dayObj.getJSONObject("low").getDouble(metric ? "celsius" : "fahrenheit");
                oneData.a.c = high;
                oneData.a.b = low;
                oneData.b.c.a(high);
                oneData.b.c.b(low);
                oneData.b.c.c(high);

                JSONObject wind = dayObj.getJSONObject("avewind");
                // The same conversion as for current wind, so 36 km/h gives 10.0.
                oneData.b.d.a(metric ? (float) (wind.getDouble("kph") / 3.6) : (float) wind.getDouble("mph"));
                oneData.b.d.b((float) wind.getDouble("degrees"));
                oneData.b.b.b((float) dayObj.getDouble("avehumidity"));

                // Missing conditions or icon text become "", which setCondition passes on
                // unchanged.
                setCondition(oneData.b, dayObj.optString("conditions"), dayObj.optString("icon"));
                forecast.a(oneData);
            }
        } catch (JSONException ex) {
            throw new WeatherLibException(ex);
        }

        forecast.a(metadata);
        return forecast;
    }

    /**
     * Reads a "geolookup" answer: the one city of its "location".
     */
    @Override
    public List<com.brivano.weather.lib.model.b_2> c(String data) throws WeatherLibException {
        List<com.brivano.weather.lib.model.b_2> cities = new ArrayList<com.brivano.weather.lib.model.b_2>();
        try {
            // Only the single "location" object is read, so the list holds one city or the method
            // throws.
            JSONObject obj = new JSONObject(data).getJSONObject("location");
            cities.add(new com.brivano.weather.lib.model.b_2.a_2()
                    .a(obj.getString("l"))
                    .c(obj.getString("country"))
                    .b(obj.getString("city"))
                    .a());
        } catch (JSONException ex) {
            throw new WeatherLibException(ex);
        }
        return cities;
    }

    /**
     * The icon word is the condition code; an unmapped word gives NOT_AVAILABLE.
     */
    private void setCondition(e weather, String condition, String icon) {
        weather.b.a(condition);
        weather.b.b(condition);
        weather.b.c(icon);
        // Any Throwable from the resolver is caught, so a resolver failure never aborts the parse.
        if (iconResolver != null)
            try {
                weather.b.a(iconResolver.a(icon));
            } catch (Throwable t) {
                weather.b.a(WeatherCode.NOT_AVAILABLE);
            }
    }

    @Override
    public void a(WeatherConfig config) {
        this.config = config;
        // Each call also replaces metadata with one derived from config.e, the same value that
        // picks the units.
        metadata = com.brivano.weather.lib.c.a_2.a(config.e);
    }

    @Override
    public void a(com.brivano.weather.lib.a.b_2 iconResolver) {
        this.iconResolver = iconResolver;
    }

    @Override
    public String a(android.location.Location loc) throws ApiKeyRequiredException {
        // Latitude and longitude are joined with Java's default double text, for example
        // 37.5,127.25.
        return baseUrl + config.d + "/geolookup/q/" + loc.getLatitude() + "," + loc.getLongitude() + ".json";
    }

    /**
     * Asks by position: latitude from params.c(), longitude from params.b(), like
     * OpenWeatherMapProvider.
     */
    @Override
    public String a(com.brivano.weather.lib.b.a_2 params) throws ApiKeyRequiredException {
        // config.c is upper-cased for the lang segment, so "en" gives lang:EN; a null language
        // throws NullPointerException here.
        return baseUrl + config.d + "/conditions/lang:" + config.c.toUpperCase() + "/q/" + params.c() + "," + params.b() + ".json";
    }

    @Override
    public String b(com.brivano.weather.lib.b.a_2 params) throws ApiKeyRequiredException {
        // Same pattern as the conditions URL, with forecast10day as the request type, so its
        // answer is for the forecast parser.
        return baseUrl + config.d + "/forecast10day/lang:" + config.c.toUpperCase() + "/q/" + params.c() + "," + params.b() + ".json";
    }
}
