/*
 * Tests weather clients built from OpenWeatherClient with two provider configs against a local
 * HttpServer whose handler, answer, computes every JSON body from the requested latitude.
 * startServer points the solverio.weather.url property at that server, and stopServer restores the
 * earlier value so other tests keep their backend. client builds the client, request sends one
 * current or forecast request through a Listener that stores whatever its callbacks receive, and
 * await idles the main looper until a value arrives or ten seconds pass.
 */
package dd.solverio.common.mobile.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brivano.weather.lib.WeatherCode;
import com.brivano.weather.lib.WeatherConfig;
import com.brivano.weather.lib.b_2;
import com.brivano.weather.lib.exception.WeatherLibException;
import com.brivano.weather.lib.model.c;
import com.brivano.weather.lib.model.d;
import com.brivano.weather.lib.model.f;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The weather clients as WeatherManager builds and calls them, against a local server that
 * answers in the providers' JSON forms, computed from the request: 30 - |lat|/2 °C, in °F for
 * imperial units; clear north of the equator, rain south of it (2.5 mm a day in the daily list); latitudes beyond 90 are refused.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenWeatherClientTest {

    private HttpServer server;
    private String backendUrl;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port; the real port is read back when the URL is set.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        backendUrl = System.getProperty("solverio.weather.url");
        System.setProperty("solverio.weather.url", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.setProperty("solverio.weather.url", backendUrl);
    }

    @Test
    public void currentWeatherInBothUnitSystems() throws Exception {
        c metric = (c) await(request(client(WeatherConfig.UNIT_SYSTEM.M, new ProviderConfigs.OpenWeatherMapConfig()), 40, true));
        // At latitude 40 the server sends 30 − 40 / 2 = 10 °C with id 800, expected as SUNNY; 61
        // and 1500000000 are the fixed humidity and sunrise values the server writes into every
        // current answer.
        assertEquals(10f, metric.a.c.a(), 0.01);
        assertEquals(WeatherCode.SUNNY, metric.a.b.e());
        assertEquals(61f, metric.a.b.d(), 0.01);
        assertEquals(1500000000L, metric.a.a.b());

        c imperial = (c) await(request(client(WeatherConfig.UNIT_SYSTEM.I, new ProviderConfigs.OpenWeatherMapConfig()), 40, true));
        // With units=imperial the server converts the temperature: 10 × 9 / 5 + 32 = 50.
        assertEquals(50f, imperial.a.c.a(), 0.01);
    }

    @Test
    public void dailyForecast() throws Exception {
        // Latitude −20 gives 20 °C and rain id 500; the three days start at 1500000000 and step by
        // 86400 seconds.
        f forecast = (f) await(request(client(WeatherConfig.UNIT_SYSTEM.M, new ProviderConfigs.OpenWeatherMapConfig()), -20, false));
        assertEquals(3, forecast.a().size());
        d second = forecast.a().get(1);
        // Day 1 falls at 1500086400 with a day temperature of 21; 19 and 23 are the values the
        // server writes two below and two above it.
        assertEquals(1500086400L, second.c);
        assertEquals(19f, second.a.b, 0.01);
        assertEquals(23f, second.a.c, 0.01);
        assertEquals(WeatherCode.SHOWERS, second.b.b.e());
        // each day gives its rain in mm
        assertEquals(2.5f, second.b.e[0].a(), 0.01);
    }

    @Test
    public void secondaryProviderReadsItsOwnForm() throws Exception {
        // This config reads the /api/ form: 10 °C at latitude 40 arrives as temp_f 50, and the
        // clear icon is expected as FAIR_DAY.
        c current = (c) await(request(client(WeatherConfig.UNIT_SYSTEM.I, new ProviderConfigs.SecondaryProviderConfig()), 40, true));
        assertEquals(50f, current.a.c.a(), 0.01);
        assertEquals(WeatherCode.FAIR_DAY, current.a.b.e());

        f forecast = (f) await(request(client(WeatherConfig.UNIT_SYSTEM.M, new ProviderConfigs.SecondaryProviderConfig()), 40, false));
        // Its forecast has a single day, and 12 is the high the server writes there: 10 + 2.
        assertEquals(12f, forecast.a().get(0).a.c, 0.01);
    }

    @Test
    public void failuresReachTheListenersErrorPath() throws Exception {
        b_2 client = client(WeatherConfig.UNIT_SYSTEM.M, new ProviderConfigs.OpenWeatherMapConfig());
        // HTTP 400 with the provider's error body: no weather in it
        assertTrue(await(request(client, 100, true)) instanceof WeatherLibException);
        // answer checks the latitude before the path, so the daily request gets the same 400
        // answer.
        assertTrue(await(request(client, 100, false)) instanceof WeatherLibException);

        // With the server stopped the connection is refused, and the error reaches the Listener's
        // Throwable callback as an IOException.
        server.stop(0);
        assertTrue(await(request(client, 40, true)) instanceof IOException);
    }

    private static b_2 client(WeatherConfig.UNIT_SYSTEM units, com.brivano.weather.lib.a.a_2 provider) throws Exception {
        // Sets three WeatherConfig fields, then passes the application, OpenWeatherClient.class,
        // the provider and the config through the chained b_2.b_3 calls, and the last a() returns
        // the client.
        WeatherConfig config = new WeatherConfig();
        config.e = units;
        config.c = "en";
        config.d = "key";
        return new b_2.b_3().a(RuntimeEnvironment.getApplication()).a(OpenWeatherClient.class).a(provider).a(config).a();
    }

    /** Asks as WeatherManager does, with (longitude, latitude); the answer or the error lands in the result. */
    private static AtomicReference<Object> request(b_2 client, double latitude, boolean current) {
        final AtomicReference<Object> result = new AtomicReference<Object>();
        Listener listener = new Listener(result);
        // The point is built with longitude 2.35 first and the latitude second; the latitude is
        // the only value the server's answers depend on.
        com.brivano.weather.lib.b.a_2 params = new com.brivano.weather.lib.b.a_2(2.35, latitude);
        if (current) {
            // The cast picks the overload of a that receives the listener: the b_2.e form when
            // current is true, the b_2.c form otherwise.
            client.a(params, (b_2.e) listener);
        } else {
            client.a(params, (b_2.c) listener);
        }
        return result;
    }

    private static Object await(AtomicReference<Object> result) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // Sleeping and idling the main looper in turn lets callbacks posted there run; after ten
        // seconds null is returned, and the caller's next check on it fails.
        while (result.get() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result.get();
    }

    /**
     * Implements both listener interfaces, so one object serves either kind of request; each of
     * its four callbacks stores its argument, success or error, in the shared reference.
     */
    private static class Listener implements b_2.e, b_2.c {
        private final AtomicReference<Object> result;

        Listener(AtomicReference<Object> result) {
            this.result = result;
        }

        @Override
        public void a(c weather) {
            result.set(weather);
        }

        @Override
        public void a(f forecast) {
            result.set(forecast);
        }

        @Override
        public void a(WeatherLibException exception) {
            result.set(exception);
        }

        @Override
        public void a(Throwable throwable) {
            result.set(throwable);
        }
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = new HashMap<String, String>();
        // A request with no query gives no pairs; each pair is split at its first '=' and must
        // contain one, and values are not URL-decoded.
        for (String pair : exchange.getRequestURI().getQuery() == null ? new String[0] : exchange.getRequestURI().getQuery().split("&")) {
            query.put(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        }
        int status = 200;
        String body;
        if (path.startsWith("/api/")) {
            // Weather Underground form: /api/<key>/<feature>/lang:XX/q/<lat>,<lon>.json
            String[] position = path.substring(path.lastIndexOf('/') + 1).replace(".json", "").split(",");
            double lat = Double.parseDouble(position[0]);
            // A latitude of 0 or more counts as clear; only south of the equator gives rain.
            String icon = lat >= 0 ? "clear" : "rain";
            if (path.contains("/conditions/")) {
                body = "{\"current_observation\":{\"display_location\":{\"city\":\"Here\",\"country\":\"FR\",\"latitude\":\"" + lat
                        + "\",\"longitude\":\"" + position[1] + "\"},\"weather\":\"Clear\",\"icon\":\"" + icon + "\",\"temp_c\":" + celsius(lat)
                        + ",\"temp_f\":" + fahrenheit(celsius(lat)) + ",\"relative_humidity\":\"61%\",\"pressure_mb\":\"1012\","
                        + "\"wind_kph\":18,\"wind_mph\":11.2,\"wind_degrees\":270,\"precip_1hr_metric\":\"0\"}}";
            } else {
                // The forecast holds a single day whose high and low are two degrees above and
                // below the current temperature, in both units.
                body = "{\"forecast\":{\"simpleforecast\":{\"forecastday\":[{\"date\":{\"epoch\":\"1500000000\"},\"high\":{\"celsius\":\""
                        + (celsius(lat) + 2) + "\",\"fahrenheit\":\"" + fahrenheit(celsius(lat) + 2) + "\"},\"low\":{\"celsius\":\"" + (celsius(lat) - 2)
                        + "\",\"fahrenheit\":\"" + fahrenheit(celsius(lat) - 2) + "\"},\"conditions\":\"Clear\",\"icon\":\"" + icon
                        + "\",\"avehumidity\":61,\"avewind\":{\"kph\":18,\"mph\":11.2,\"degrees\":270}}]}}}";
            }
        } else {
            // OpenWeatherMap form: /data/2.5/weather or /data/2.5/forecast/daily
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            boolean imperial = "imperial".equals(query.get("units"));
            // Only units=imperial switches to Fahrenheit; any other value, or none, gives Celsius.
            double temp = imperial ? fahrenheit(celsius(lat)) : celsius(lat);
            String weather = "[{\"id\":" + (lat >= 0 ? 800 : 500) + ",\"main\":\"Sky\",\"description\":\"sky\",\"icon\":\"01d\"}]";
            // This check comes before the path check, so both endpoints answer 400 for latitudes
            // outside −90 to 90.
            if (Math.abs(lat) > 90) {
                status = 400;
                body = "{\"cod\":\"400\",\"message\":\"wrong latitude\"}";
            } else if (path.endsWith("/weather")) {
                body = "{\"coord\":{\"lat\":" + lat + ",\"lon\":" + lon + "},\"sys\":{\"country\":\"FR\",\"sunrise\":1500000000,\"sunset\":1500040000},"
                        + "\"name\":\"Here\",\"weather\":" + weather + ",\"main\":{\"temp\":" + temp + ",\"temp_min\":" + (temp - 2)
                        + ",\"temp_max\":" + (temp + 2) + ",\"humidity\":61,\"pressure\":1012},\"wind\":{\"speed\":5,\"deg\":270},\"clouds\":{\"all\":0}}";
            } else {
                StringBuilder days = new StringBuilder();
                for (int i = 0; i < 3; i++) {
                    // Day i is dated 1500000000 + i × 86400, with day temperature temp + i, min
                    // two below it and max two above it; night, eve and morn stay at temp, and
                    // rain 2.5 is added only south of the equator.
                    days.append(i == 0 ? "" : ",").append("{\"dt\":").append(1500000000L + i * 86400L).append(",\"clouds\":0,\"speed\":5,\"deg\":270,\"temp\":{")
                            .append("\"day\":").append(temp + i).append(",\"min\":").append(temp + i - 2).append(",\"max\":").append(temp + i + 2)
                            .append(",\"night\":").append(temp).append(",\"eve\":").append(temp).append(",\"morn\":").append(temp)
                            .append("},\"pressure\":1012,\"humidity\":61,\"weather\":").append(weather)
                            .append(lat >= 0 ? "" : ",\"rain\":2.5").append("}");
                }
                body = "{\"city\":{\"name\":\"Here\",\"coord\":{\"lat\":" + lat + ",\"lon\":" + lon + "},\"country\":\"FR\",\"population\":1000},\"list\":[" + days + "]}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The length sent is the UTF-8 byte count, so the Content-Length matches the bytes
        // written; close then ends the exchange.
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private static double celsius(double lat) {
        // Latitude 40 gives 10, −20 gives 20, and the equator gives 30.
        return 30 - Math.abs(lat) / 2;
    }

    private static double fahrenheit(double celsius) {
        // 10 °C gives 50 °F and 20 °C gives 68 °F.
        return celsius * 9 / 5 + 32;
    }
}
