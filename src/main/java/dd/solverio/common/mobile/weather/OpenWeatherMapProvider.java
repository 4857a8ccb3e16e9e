/*
 * Builds OpenWeatherMap request URLs and turns the JSON responses into the weather library's model
 * objects. a(WeatherConfig) must run before any URL builder, because they all read units, lang,
 * cnt and the key from the stored config. It also replaces metadata, which each successfully
 * parsed current-weather and forecast result carries. The current-weather parser reads most fields
 * leniently through the opt-based helpers, while the forecast and city-list parsers mostly use
 * strict getters, so a missing field fails them. An optional icon resolver, set through a(b_2), is
 * applied to each weather entry after its id is stored.
 */
package dd.solverio.common.mobile.weather;

import com.brivano.weather.lib.WeatherCode;
import com.brivano.weather.lib.WeatherConfig;
import com.brivano.weather.lib.exception.ApiKeyRequiredException;
import com.brivano.weather.lib.exception.WeatherLibException;
import com.brivano.weather.lib.model.Location;
import com.brivano.weather.lib.model.e;
import com.brivano.weather.lib.model.f;

import dd.solverio.common.util.WmLogger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenWeatherMapProvider implements com.brivano.weather.lib.a.c {

    private static String weatherByCityUrl = "https://api.openweathermap.org/data/2.5/weather?mode=json&q=";
    private static String weatherByIdUrl = "https://api.openweathermap.org/data/2.5/weather?mode=json&id=";
    private static String weatherUrl = "https://api.openweathermap.org/data/2.5/weather?mode=json";
    private static String iconBaseUrl = "https://openweathermap.org/img/w/";
    private static String findLikeUrl = "https://api.openweathermap.org/data/2.5/find?mode=json&type=like&q=";
    private static String findAccurateUrl = "https://api.openweathermap.org/data/2.5/find?mode=json&type=accurate";

    private static String dailyForecastByIdUrl = "https://api.openweathermap.org/data/2.5/forecast/daily?mode=json&id=";
    private static String dailyForecastUrl = "https://api.openweathermap.org/data/2.5/forecast/daily?mode=json";
    private static String forecastByIdUrl = "https://api.openweathermap.org/data/2.5/forecast?mode=json&id=";
    private static String forecastUrl = "https://api.openweathermap.org/data/2.5/forecast?mode=json";

    private static String historyByIdUrl = "https://api.openweathermap.org/data/2.5/history/city?mode=json&id=";
    private static String historyUrl = "https://api.openweathermap.org/data/2.5/history/city?mode=json";

    /**
     * When null, the resolver step in both weather parsers is skipped.
     */
    private com.brivano.weather.lib.a.b_2 iconResolver;

    /**
     * Null until a(WeatherConfig) runs; each URL builder and appendApiKey dereferences it.
     */
    private WeatherConfig config;

    /**
     * Starts as a default-constructed instance, so results parsed before a(WeatherConfig) still
     * get metadata attached.
     */
    private com.brivano.weather.lib.model.a_2.a_3 metadata = new com.brivano.weather.lib.model.a_2.a_3();

    /**
     * A missing nested object such as coord or sys makes getJsonObject return null, and the next
     * helper read on it throws NullPointerException, which is caught below. Missing scalar keys
     * instead become NaN, 0 or an empty string.
     */
    @Override
    public com.brivano.weather.lib.model.c a(String data) throws WeatherLibException {

        com.brivano.weather.lib.model.c currentWeather = new com.brivano.weather.lib.model.c();

        e weather = new e();
        try {

            JSONObject jObj = new JSONObject(data);

            Location location = new Location();


            JSONObject coordObj = getJsonObject("coord", jObj);

            location.b(getFloat("lat", coordObj));
            location.a(getFloat("lon", coordObj));


            JSONObject sysObj = getJsonObject("sys", jObj);

            location.a(getString("country", sysObj));
            location.b(getInt("sunrise", sysObj));
            location.a(getInt("sunset", sysObj));

            location.b(getString("name", jObj));
            weather.a = location;


            // Strict: a missing or empty weather array throws JSONException, and only the first
            // entry is used.
            JSONObject wObj = jObj.getJSONArray("weather").getJSONObject(0);

            weather.b.a(getInt("id", wObj));

            // Any Throwable from the resolver, including a runtime one, sets
            // WeatherCode.NOT_AVAILABLE rather than aborting the parse.
            if (iconResolver != null)
                try {
                    weather.b.a(iconResolver.a(String.valueOf(weather.b.a())));
                } catch (Throwable t) {
                    weather.b.a(WeatherCode.NOT_AVAILABLE);
                }

            weather.b.b(getString("description", wObj));
            weather.b.a(getString("main", wObj));
            weather.b.c(getString("icon", wObj));


            JSONObject mObj = getJsonObject("main", jObj);
            // Read as an int, so a fractional humidity is truncated: 81.7 becomes 81.0.
            weather.b.b((float) getInt("humidity", mObj));
            weather.b.a(getFloat("pressure", mObj));
            // Optional fields: an absent grnd_level or sea_level is stored as NaN.
            weather.b.h((float) mObj.optDouble("grnd_level"));
            weather.b.g((float) mObj.optDouble("sea_level"));
            weather.c.c(getFloat("temp_max", mObj));
            weather.c.b(getFloat("temp_min", mObj));
            weather.c.a(getFloat("temp", mObj));

            // Wind
            JSONObject wObj2 = getJsonObject("wind", jObj);
            weather.d.a(getFloat("speed", wObj2));
            weather.d.b(getFloat("deg", wObj2));
            // An absent gust is stored as NaN.
            weather.d.c((float) wObj2.optDouble("gust"));


            // Clouds
            JSONObject cObj = getJsonObject("clouds", jObj);
            weather.g.a(getInt("all", cObj));

            // Rain
            JSONObject rObj = jObj.optJSONObject("rain");
            if (rObj != null) {
                // optDouble gives NaN for a missing key, and NaN > 0 is false, so only positive
                // amounts fill a slot. For {"rain":{"3h":0.5}}, slot 0 stays unset and slot 1 gets
                // 0.5 labelled 3h.
                float rain1h = (float) rObj.optDouble("1h");
                if (rain1h > 0) {
                    weather.e[0].a(rain1h);
                    weather.e[0].a("1h");
                }

                float rain3h = (float) rObj.optDouble("3h");
                if (rain3h > 0) {
                    weather.e[1].a(rain3h);
                    weather.e[1].a("3h");
                }
            }

            // Snow
            JSONObject sObj = jObj.optJSONObject("snow");
            if (sObj != null) {
                // Unlike rain there is no > 0 check, so a snow object without 3h stores NaN, still
                // labelled 3h.
                weather.f.a((float) sObj.optDouble("3h"));
                weather.f.a("3h");
            }

        } catch (JSONException ex) {
            WmLogger.e(WmLogger.TAG.WEATHER, ex);
            // The raw response text is included in the exception message.
            throw new WeatherLibException("JsonException : " + data, ex);
        } catch (NullPointerException e) {
            WmLogger.e(WmLogger.TAG.WEATHER, e);
            throw new WeatherLibException(e);
        }

        // Metadata is attached only on success; on failure the exception leaves before this line.
        currentWeather.a(metadata);
        currentWeather.a = weather;

        return currentWeather;
    }

    /**
     * Parses the daily forecast list. Strict getters mean that a missing city name, coord,
     * country, population, dt, clouds, temp field, pressure, humidity or weather array throws
     * JSONException, which is rethrown as WeatherLibException. Wind, rain and the weather entry's
     * fields are read leniently.
     */
    @Override
    public f b(String data) throws WeatherLibException {

        f forecast = new f();
        try {

            JSONObject jObj = new JSONObject(data);

            Location location = new Location();

            JSONObject cityObj = jObj.getJSONObject("city");

            location.b(cityObj.getString("name"));

            JSONObject cooObj = cityObj.getJSONObject("coord");
            location.b((float) cooObj.getDouble("lat"));
            location.a((float) cooObj.getDouble("lon"));
            location.a(cityObj.getString("country"));
            location.c(cityObj.getLong("population"));


            JSONArray list = jObj.getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {
                JSONObject dayObj = list.getJSONObject(i);

                com.brivano.weather.lib.model.d oneData = new com.brivano.weather.lib.model.d();

                oneData.c = dayObj.getLong("dt");
                // Every day shares the same Location instance.
                oneData.b.a = location;

                // In this list clouds is a plain number on the day object, not an object with an
                // all field as in the current-weather response.
                oneData.b.g.a(dayObj.getInt("clouds"));

                // Wind fields sit directly on the day object, so the day itself is read as the
                // wind object; missing values give NaN.
                JSONObject wObj2 = dayObj;
                oneData.b.d.a(getFloat("speed", wObj2));
                oneData.b.d.b(getFloat("deg", wObj2));

                // Rain
                JSONObject rObj = dayObj.optJSONObject("rain");
                if (rObj != null) {
                    float rain1h = (float) rObj.optDouble("1h");
                    if (rain1h > 0) {
                        oneData.b.e[0].a(rain1h);
                        oneData.b.e[0].a("1h");
                    }

                    float rain3h = (float) rObj.optDouble("3h");
                    if (rain3h > 0) {
                        oneData.b.e[1].a(rain3h);
                        oneData.b.e[1].a("3h");
                    }
                } else {
                    // The daily list gives the day's rain as a plain number in mm.
                    float rainDay = (float) dayObj.optDouble("rain");
                    // No label is set in this branch. A day with "rain": 2.4 stores 2.4 in slot 0,
                    // while a day with no rain gives NaN, which fails this check.
                    if (rainDay > 0) {
                        oneData.b.e[0].a(rainDay);
                    }
                }

                // Temp
                JSONObject tempObj = dayObj.getJSONObject("temp");
                oneData.a.a = (float) tempObj.getDouble("day");
                oneData.a.b = (float) tempObj.getDouble("min");
                oneData.a.c = (float) tempObj.getDouble("max");
                oneData.a.d = (float) tempObj.getDouble("night");
                oneData.a.e = (float) tempObj.getDouble("eve");
                oneData.a.f = (float) tempObj.getDouble("morn");


                oneData.b.b.a((float) dayObj.getDouble("pressure"));
                // Humidity is read as a double here, unlike the int read in the current-weather
                // parser.
                oneData.b.b.b((float) dayObj.getDouble("humidity"));

                JSONObject wObj = dayObj.getJSONArray("weather").getJSONObject(0);
                oneData.b.b.a(getInt("id", wObj));

                if (iconResolver != null)
                    try {
                        oneData.b.b.a(iconResolver.a(String.valueOf(oneData.b.b.a())));
                    } catch (Throwable t) {
                        oneData.b.b.a(WeatherCode.NOT_AVAILABLE);
                    }

                oneData.b.b.b(getString("description", wObj));
                oneData.b.b.a(getString("main", wObj));
                oneData.b.b.c(getString("icon", wObj));

                // Entries are added in list order; an empty list yields a forecast with metadata
                // and no entries.
                forecast.a(oneData);
            }
        } catch (JSONException ex) {
            // Unlike the current-weather parser, the raw text is not put into the message.
            throw new WeatherLibException(ex);
        }

        forecast.a(metadata);
        return forecast;
    }

    /**
     * org.json's getString turns a numeric id into text, so "id": 2643743 becomes "2643743". A
     * missing list, name, id or sys.country throws, so one bad entry fails the whole call; an
     * empty list gives an empty result.
     */
    @Override
    public List<com.brivano.weather.lib.model.b_2> c(String data) throws WeatherLibException {

        List<com.brivano.weather.lib.model.b_2> cities = new ArrayList<com.brivano.weather.lib.model.b_2>();
        try {
            JSONArray list = new JSONObject(data).getJSONArray("list");
            for (int i = 0; i < list.length(); i++) {

                JSONObject obj = list.getJSONObject(i);

                String cityName = obj.getString("name");
                String cityId = obj.getString("id");

                String country = obj.getJSONObject("sys").getString("country");

                com.brivano.weather.lib.model.b_2 oneCity = new com.brivano.weather.lib.model.b_2.a_2()
                        .a(cityId)
                        .c(country)
                        .b(cityName)
                        .a();

                cities.add(oneCity);
            }
        } catch (JSONException ex) {
            throw new WeatherLibException(ex);
        }


        return cities;
    }


    /**
     * Must be called before any URL builder, since they all read config. Replaces metadata with
     * one built from config.e.
     */
    @Override
    public void a(WeatherConfig config) {
        this.config = config;
        metadata = com.brivano.weather.lib.c.a_2.a(config.e);
    }

    @Override
    public void a(com.brivano.weather.lib.a.b_2 iconResolver) {
        this.iconResolver = iconResolver;
    }


    /**
     * Adds no units or lang and caps the result count at cnt=3. Latitude 51.5 and longitude -0.12
     * give findAccurateUrl followed by "&lat=51.5&lon=-0.12&cnt=3", then the APPID part.
     */
    @Override
    public String a(android.location.Location loc) throws ApiKeyRequiredException {
        return findAccurateUrl + "&lat=" + loc.getLatitude() + "&lon=" + loc.getLongitude() + "&cnt=3" + appendApiKey();
    }

    /**
     * A null or empty config.d adds no APPID parameter; otherwise it is appended last in every URL
     * built here.
     */
    private String appendApiKey() {
        if (config.d != null && !config.d.equals(""))
            return "&APPID=" + config.d;
        return "";
    }

    /**
     * These helpers never throw despite their signatures: a missing key or a value that cannot be
     * coerced gives null, an empty string, NaN or 0.
     */
    private static JSONObject getJsonObject(String key, JSONObject obj) throws JSONException {
        return obj.optJSONObject(key);
    }

    private static String getString(String key, JSONObject obj) throws JSONException {
        return obj.optString(key);
    }

    private static float getFloat(String key, JSONObject obj) throws JSONException {
        return (float) obj.optDouble(key);
    }

    private static int getInt(String key, JSONObject obj) throws JSONException {
        return obj.optInt(key);
    }

    /**
     * Uses the by-id URL when params.a() is non-null, otherwise the coordinate URL with params.c()
     * as lat and params.b() as lon. Units are metric when a_2.b(config.e) is true and imperial
     * otherwise, and config.c is sent as lang.
     */
    @Override
    public String a(com.brivano.weather.lib.b.a_2 params) throws ApiKeyRequiredException {

        if (params.a() != null) {
            return weatherByIdUrl +
                    params.a() +
                    "&units=" +
                    (com.brivano.weather.lib.c.a_2.b(config.e) ? "metric" : "imperial") +
                    "&lang=" +
                    config.c + appendApiKey();
        } else {
            return weatherUrl +
                    "&lat=" +
                    params.c() +
                    "&lon=" +
                    params.b() +
                    "&units=" +
                    (com.brivano.weather.lib.c.a_2.b(config.e) ? "metric" : "imperial") +
                    "&lang=" +
                    config.c + appendApiKey();
        }
    }

    /**
     * Makes the same choice between id and coordinates for the daily forecast. Only the by-id URL
     * carries cnt, taken from config.b.
     */
    @Override
    public String b(com.brivano.weather.lib.b.a_2 params) throws ApiKeyRequiredException {

        if (params.a() != null) {
            return dailyForecastByIdUrl +
                    params.a() +
                    "&lang=" +
                    config.c +
                    "&cnt=" +
                    config.b +
                    "&units="
                    + (com.brivano.weather.lib.c.a_2.b(config.e) ? "metric" : "imperial")
                    + appendApiKey();
        } else {
            return dailyForecastUrl +
                    "&lat=" +
                    params.c() +
                    "&lon=" +
                    params.b() +
                    "&units="
                    + (com.brivano.weather.lib.c.a_2.b(config.e) ? "metric" : "imperial")
                    + "&lang="
                    + config.c
                    + appendApiKey();

        }

    }
}
