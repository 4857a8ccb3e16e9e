/*
 * Tells the weather library which provider class and which code-provider class to use: the
 * secondary provider set when the constructor flag is true, and the OpenWeatherMap set otherwise.
 */
package dd.solverio.common.mobile.weather;

import com.brivano.weather.lib.provider.IProviderType;

public class WeatherMapProviderType implements IProviderType {
    private boolean useWunderGround = false;

    public WeatherMapProviderType(boolean useWunderGround) {
        this.useWunderGround = useWunderGround;
    }

    @Override
    public String getProviderClass() {
        return useWunderGround ? SecondaryWeatherProvider.class.getName() : OpenWeatherMapProvider.class.getName();
    }

    @Override
    public String getCodeProviderClass() {
        return useWunderGround ? com.brivano.weather.lib.a.b.a_2.class.getName() : com.brivano.weather.lib.a.a.a_2.class.getName();
    }
}
