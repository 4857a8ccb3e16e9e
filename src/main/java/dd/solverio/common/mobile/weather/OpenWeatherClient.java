/*
 * Sends weather requests asynchronously with OkHttp and hands the parsed results back to
 * listeners. Each of the three request methods gets a URL from field a and passes it through
 * weatherHost. It then enqueues a GET on a new OkHttpClient and, in the OkHttp callback, reads the
 * body and parses it with another method of a. Results and errors are both posted through a
 * Handler on b.getMainLooper(), so no listener is called directly from the OkHttp callback thread.
 * Transport failures from onFailure and WeatherLibException from parsing both reach the listener
 * through notifyError.
 */
package dd.solverio.common.mobile.weather;

import android.location.Location;
import android.os.Handler;

import com.brivano.weather.lib.exception.ApiKeyRequiredException;
import com.brivano.weather.lib.exception.WeatherLibException;
import com.brivano.weather.lib.model.f;

import dd.solverio.common.util.WmLogger;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OpenWeatherClient extends com.brivano.weather.lib.b_2 {

    /**
     * Returns as soon as the call is enqueued; the listener later receives either the parsed list
     * or an error, posted to the looper from b.getMainLooper().
     */
    @Override
    protected void a(Location location, com.brivano.weather.lib.b_2.a_2 listener) throws ApiKeyRequiredException {
        String url = a.a(location);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(weatherHost(url))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(e, listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Parsing runs here on the OkHttp thread, and only the finished list is handed
                    // over to the Handler.
                    final List<com.brivano.weather.lib.model.b_2> cities = a.c(response.body().string());
                    new Handler(b.getMainLooper()).post(new Runnable() {
                        public void run() {
                            listener.a(cities);
                        }
                    });
                } catch (WeatherLibException e) {
                    // The listener gets the parse error instead of a result; this call resolves to
                    // the WeatherLibException overload because the caught type is more specific
                    // than Throwable.
                    notifyError(e, listener);
                }
            }
        });
    }

    /**
     * Same request flow as the list lookup above, but the URL comes from a.a(params), and the
     * request and body are logged before the body is parsed into a single result object.
     */
    @Override
    public void a(com.brivano.weather.lib.b.a_2 params, final com.brivano.weather.lib.b_2.e listener) throws ApiKeyRequiredException {
        String url = a.a(params);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(weatherHost(url))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(e, listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // Kept in json because the same text feeds both the log line and the parse.
                    String json = response.body().string();

                    // The API key is stripped from the logged request URL
                    WmLogger.i(WmLogger.TAG.WEATHER, "CurWeather Request : " + call.request().url().newBuilder().removeAllQueryParameters("APPID").build());
                    // The response body is logged in full, with nothing removed.
                    WmLogger.i(WmLogger.TAG.WEATHER, "CurWeather Response : " + json);

                    final com.brivano.weather.lib.model.c w = a.a(json);

                    new Handler(b.getMainLooper()).post(new Runnable() {
                        public void run() {
                            listener.a(w);
                        }
                    });
                } catch (WeatherLibException e) {
                    notifyError(e, listener);
                }
            }
        });
    }

    /**
     * Same flow again, but the URL comes from a.b(params) and the body is parsed by a.b into an f
     * before it is posted to the listener.
     */
    @Override
    public void a(com.brivano.weather.lib.b.a_2 params, final com.brivano.weather.lib.b_2.c listener) throws ApiKeyRequiredException {
        String url = a.b(params);

        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(weatherHost(url))
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                notifyError(e, listener);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body can only be read once
                    String json = response.body().string();

                    // call.request() is the request as sent, so when the solverio.weather.url
                    // property is set this logs the redirected host.
                    WmLogger.i(WmLogger.TAG.WEATHER, "ForeWeather Request : " + call.request().url().newBuilder().removeAllQueryParameters("APPID").build());
                    WmLogger.i(WmLogger.TAG.WEATHER, "ForeWeather Response : " + json);

                    final f forecast = a.b(json);

                    new Handler(b.getMainLooper()).post(new Runnable() {
                        public void run() {
                            listener.a(forecast);
                        }
                    });
                } catch (WeatherLibException e) {
                    notifyError(e, listener);
                }
            }
        });
    }

    /**
     * The "solverio.weather.url" setting (a system property such as "http://127.0.0.1:8080") sends the
     * requests to that server instead of the provider's host; unset, the URL goes out as built.
     */
    private static String weatherHost(String url) {
        // Read on every call, so setting or clearing the property affects the next request.
        String host = System.getProperty("solverio.weather.url");
        if (host == null) {
            return url;
        }
        // HttpUrl.get throws IllegalArgumentException if the property is not a well-formed http or
        // https URL.
        HttpUrl target = HttpUrl.get(host);
        return HttpUrl.get(url).newBuilder().scheme(target.scheme()).host(target.host()).port(target.port()).build().toString();
    }

    /**
     * Used for transport failures from onFailure; like the success paths, it calls the listener on
     * the looper from b.getMainLooper().
     */
    private void notifyError(final Throwable t, final com.brivano.weather.lib.b_2.d listener) {
        new Handler(b.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.a(t);
            }
        });
    }

    /**
     * Chosen for parse failures, whose static type is WeatherLibException; it posts in the same
     * way as the Throwable version.
     */
    private void notifyError(final WeatherLibException t, final com.brivano.weather.lib.b_2.d listener) {
        new Handler(b.getMainLooper()).post(new Runnable() {
            public void run() {
                listener.a(t);
            }
        });
    }

}
