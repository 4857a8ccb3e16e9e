/*
 * Reads the "weather_system" preference, which is true when it is unset.
 */
package dd.solverio.common.mobile;

public class WeatherSettings {

	public static boolean isWeatherEnabled() {
        return MobileApp.getDefaultPreferences()
                .getBoolean("weather_system", true);
	}
}
