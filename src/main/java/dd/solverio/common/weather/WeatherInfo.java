package dd.solverio.common.weather;

import java.util.ArrayList;
import java.util.List;

/**
 * One weather reading, current or for a forecast day, as the phone sends it to the watch (Gson)
 * and as faces read it. Temperatures are whole degrees in the unit the reading was taken in;
 * iconCode is the condition icon, negative at night.
 */
public class WeatherInfo {
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private double iconCode;
    private WeatherCons.Code weatherCode;
    private int temp;
    private int minTemp;
    private int maxTemp;
    private boolean isCelsius = true;
    private float humidity;
    private float windSpeed;
    private float windDir;
    private float pressure;
    private float rain;
    private float snow;
    private long targetDate;

    /**
     * A sunny 20 degrees, shown in previews that have no real weather.
     */
    public static WeatherInfo getDummyCurrent() {
        WeatherInfo info = new WeatherInfo();
        info.setIconCode(1);
        info.setTemp(20);
        info.setMinTemp(15);
        info.setMaxTemp(25);
        return info;
    }

    /**
     * The dummy reading for the next five days.
     */
    public static List<WeatherInfo> getDummyForecast() {
        List<WeatherInfo> forecast = new ArrayList<>();
        for (int day = 1; day <= 5; day++) {
            WeatherInfo info = getDummyCurrent();
            info.setTargetDate(System.currentTimeMillis() + day * DAY);
            forecast.add(info);
        }
        return forecast;
    }

    /**
     * Readings a provider left out come as NaN; they count as 0.
     */
    public WeatherInfo refreshForNan() {
        humidity = Float.isNaN(humidity) ? 0 : humidity;
        windSpeed = Float.isNaN(windSpeed) ? 0 : windSpeed;
        windDir = Float.isNaN(windDir) ? 0 : windDir;
        pressure = Float.isNaN(pressure) ? 0 : pressure;
        rain = Float.isNaN(rain) ? 0 : rain;
        snow = Float.isNaN(snow) ? 0 : snow;
        return this;
    }

    public double getIconCode() {
        return iconCode;
    }

    public WeatherCons.Code getWeatherCode() {
        return weatherCode;
    }

    public void setWeatherCode(WeatherCons.Code weatherCode) {
        this.weatherCode = weatherCode;
    }

    public void setIconCode(double iconCode) {
        this.iconCode = iconCode;
    }

    public int getTemp() {
        return temp;
    }

    public void setTemp(int temp) {
        this.temp = temp;
    }

    public int getMinTemp() {
        return minTemp;
    }

    public void setMinTemp(int minTemp) {
        this.minTemp = minTemp;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public void setMaxTemp(int maxTemp) {
        this.maxTemp = maxTemp;
    }

    public boolean isCelsius() {
        return isCelsius;
    }

    public void setIsCelsius(boolean isCelsius) {
        this.isCelsius = isCelsius;
    }

    public void setHumidity(float humidity) {
        this.humidity = humidity;
    }

    public void setWindSpeed(float windSpeed) {
        this.windSpeed = windSpeed;
    }

    public void setWindDir(float windDir) {
        this.windDir = windDir;
    }

    public void setPressure(float pressure) {
        this.pressure = pressure;
    }

    public void setRain(float rain) {
        this.rain = rain;
    }

    public void setSnow(float snow) {
        this.snow = snow;
    }

    public void setTargetDate(long targetDate) {
        this.targetDate = targetDate;
    }
}
