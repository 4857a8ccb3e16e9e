package dd.solverio.common.mobile.weather;

import com.brivano.weather.lib.provider.IProviderType;
import com.brivano.weather.lib.provider.openweathermap.OpenweathermapCodeProvider;
import com.brivano.weather.lib.provider.wunderground.WeatherUndergroundCodeProvider;

/**
 * Chooses between the Weather Underground and OpenWeatherMap providers. The provider and its code
 * provider always come from the same service, so both getters must branch on the same flag.
 */
public class WeatherMapProviderType implements IProviderType {
    private boolean useWunderGround = false;

    public WeatherMapProviderType(boolean useWunderGround) {
        this.useWunderGround = useWunderGround;
    }

    @Override
    public String getProviderClass() {
        return useWunderGround ? WeatherUndergroundProvider.class.getName() : WeatherMapProvider.class.getName();
    }

    @Override
    public String getCodeProviderClass() {
        return useWunderGround ? WeatherUndergroundCodeProvider.class.getName() : OpenweathermapCodeProvider.class.getName();
    }
}
