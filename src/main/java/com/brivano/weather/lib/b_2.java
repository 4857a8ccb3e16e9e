package com.brivano.weather.lib;

import android.content.Context;

import com.brivano.weather.lib.exception.ApiKeyRequiredException;
import com.brivano.weather.lib.exception.WeatherLibException;
import com.brivano.weather.lib.exception.WeatherProviderInstantiationException;
import com.brivano.weather.lib.model.f;

import java.util.List;

/**
 * A weather client: sends a provider's requests and hands the answers to listeners. Subclasses
 * send the requests; the builder {@link b_3} creates one with its provider.
 */
public abstract class b_2 {
    /** The provider that builds the URLs and reads the answers. */
    protected com.brivano.weather.lib.a.c a;
    protected Context b;

    /** Searches the cities near a position. */
    protected abstract void a(android.location.Location location, a_2 listener) throws ApiKeyRequiredException;

    /** Gets the current weather. */
    public abstract void a(com.brivano.weather.lib.b.a_2 params, e listener) throws ApiKeyRequiredException;

    /** Gets the daily forecast. */
    public abstract void a(com.brivano.weather.lib.b.a_2 params, c listener) throws ApiKeyRequiredException;

    /** Error path of every listener: an answer that could not be read, or a failed request. */
    public interface d {
        void a(WeatherLibException exception);

        void a(Throwable throwable);
    }

    /** Listener of a city search. */
    public interface a_2 extends d {
        void a(List<com.brivano.weather.lib.model.b_2> cities);
    }

    /** Listener of the daily forecast. */
    public interface c extends d {
        void a(f forecast);
    }

    /** Listener of the current weather. */
    public interface e extends d {
        void a(com.brivano.weather.lib.model.c weather);
    }

    /**
     * Builds a client of the given class with its context and config. The provider and its code
     * provider are created from the class names the provider config gives.
     */
    public static class b_3 {
        private Context context;
        private Class<? extends b_2> clientClass;
        private com.brivano.weather.lib.a.a_2 providerConfig;
        private WeatherConfig config;

        public b_3 a(Context context) {
            this.context = context;
            return this;
        }

        public b_3 a(Class<? extends b_2> clientClass) {
            this.clientClass = clientClass;
            return this;
        }

        public b_3 a(com.brivano.weather.lib.a.a_2 providerConfig) {
            this.providerConfig = providerConfig;
            return this;
        }

        public b_3 a(WeatherConfig config) {
            this.config = config;
            return this;
        }

        public b_2 a() throws WeatherProviderInstantiationException {
            try {
                b_2 client = clientClass.newInstance();
                com.brivano.weather.lib.a.c provider = (com.brivano.weather.lib.a.c) Class.forName(providerConfig.a()).newInstance();
                provider.a(config);
                provider.a((com.brivano.weather.lib.a.b_2) Class.forName(providerConfig.b()).newInstance());
                client.a = provider;
                client.b = context;
                return client;
            } catch (ReflectiveOperationException | ClassCastException e) {
                throw new WeatherProviderInstantiationException(e);
            }
        }
    }
}
