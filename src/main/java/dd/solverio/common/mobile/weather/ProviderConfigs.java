/*
 * Two provider configurations, each of which returns the fully qualified name of a provider class
 * from a() and of a second class from b().
 */
package dd.solverio.common.mobile.weather;

public class ProviderConfigs {

    public static class OpenWeatherMapConfig implements com.brivano.weather.lib.a.a_2 {

        @Override
        public String a() {
            // The names come from class literals, so renaming or moving these classes keeps the
            // strings in step.
            return OpenWeatherMapProvider.class.getName();
        }

        @Override
        public String b() {
            return com.brivano.weather.lib.a.a.a_2.class.getName();
        }
    }

    public static class SecondaryProviderConfig implements com.brivano.weather.lib.a.a_2 {

        @Override
        public String a() {
            return SecondaryWeatherProvider.class.getName();
        }

        @Override
        public String b() {
            return com.brivano.weather.lib.a.b.a_2.class.getName();
        }
    }
}
