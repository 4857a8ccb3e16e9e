/*
 * Fetches current weather and forecasts for the device location through up to two library clients,
 * and reports WeatherInfo lists through WeatherCallback. init builds the clients from
 * ConfigManager values, and each fetch runs init lazily. Next, resolveLocation tries the fused
 * provider, then LocationManager last-known fixes. The request goes to openWeatherClient, with
 * wundergroundClient as a fallback on a library exception. toWeatherInfo and toForecastInfo turn
 * the library models into WeatherInfo.
 */
package dd.solverio.common.mobile.weather;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.brivano.weather.lib.WeatherConfig;
import com.brivano.weather.lib.b.a_2;
import com.brivano.weather.lib.exception.WeatherLibException;
import com.brivano.weather.lib.exception.WeatherProviderInstantiationException;
import com.brivano.weather.lib.model.e;
import com.brivano.weather.lib.model.f;

import dd.solverio.common.AppLog;
import dd.solverio.common.mobile.ConfigManager;
import dd.solverio.common.mobile.WeatherSettings;
import dd.solverio.common.util.WmLogger;
import dd.solverio.common.weather.WeatherCons;
import dd.solverio.common.weather.WeatherInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class WeatherManager {
	/**
	 * onSuccess gets a one-element list for current weather, or one item per forecast entry.
	 */
	public static interface WeatherCallback{
		public void onSuccess(List<WeatherInfo> infos);
		public void onError(Throwable exception);
	}
	/**
	 * Non-static inner class carrying one of the ERROR_ codes; resolveLocation raises it for a
	 * missing permission or location.
	 */
	public class WeatherException extends Exception{
		int errorCode;

		public WeatherException(int code){
			this.errorCode = code;
		}

		public int getErrorCode(){
			return this.errorCode;
		}
	}
	public static int ERROR_NO_LOCATION = 1;
	public static int ERROR_NO_PERMISSION = 2;
	public static int ERROR_NETWORK = 3;
	public static int ERROR_TIMEOUT = 4;
	public static int ERROR_UNKNOWN = 5;
	/**
	 * Built eagerly; the client fields stay null until init succeeds.
	 */
	private static WeatherManager instance = new WeatherManager();


	/**
	 * The second client exists only when "useApiWunderground" is true, and it is used only as a
	 * fallback.
	 */
	com.brivano.weather.lib.b_2 wundergroundClient = null;
	com.brivano.weather.lib.b_2 openWeatherClient = null;

	private FusedLocationProviderClient fusedLocationClient;
	LocationManager locationManager;

	public static WeatherManager getInstance(){
		return instance;
	}

	/**
	 * Does nothing until ConfigManager has values; the clients then stay null and the fetch
	 * methods return without calling the callback. Each call rebuilds the clients, and the lock is
	 * shared with the fetch methods.
	 */
	public synchronized void init(final Context context){
		if(!ConfigManager.getInstance().hasValues()) {
			return;
		}

		if(ConfigManager.getInstance().getBoolean("useApiWunderground")) {
			wundergroundClient = createClient(context, true);
		}

		// createClient returns null when the library throws an instantiation exception, and the
		// fetch methods check for that null after calling init.
		openWeatherClient = createClient(context, false);

		// Set only here, so resolveLocation takes the LocationManager path if init returned early.
		fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
	}

	private com.brivano.weather.lib.b_2 createClient(Context context, boolean useAlternative){
		com.brivano.weather.lib.b_2 weatherClient = null;
		WeatherConfig config = new WeatherConfig();
		// true selects M and false selects I; the same flag sets isCelsius in toWeatherInfo, so
		// units and the flag agree.
		config.e = WeatherSettings.isWeatherEnabled() ? WeatherConfig.UNIT_SYSTEM.M : WeatherConfig.UNIT_SYSTEM.I;
		config.c = "en";
		config.a = 3;
		config.b = 3;

		com.brivano.weather.lib.a.a_2 providerConfig;
		if(useAlternative) {
			// getString gives null when the key is missing or not a string, so the client is then
			// built with no key.
			config.d = ConfigManager.getInstance().getString("keyApiWunderground");
			providerConfig = new ProviderConfigs.SecondaryProviderConfig();
		}else{
			config.d = ConfigManager.getInstance().getString("keyApiOpenweather");
			providerConfig = new ProviderConfigs.OpenWeatherMapConfig();
		}

		try {
			// Both clients use the same OpenWeatherClient class and differ only in provider config
			// and key.
			weatherClient = new com.brivano.weather.lib.b_2.b_3()
					.a(context)
					.a(OpenWeatherClient.class)
					.a(providerConfig)
					.a(config)
					.a();
		} catch (WeatherProviderInstantiationException e) {
			WmLogger.e(WmLogger.TAG.WEATHER, e );
		}

		return weatherClient;
	}

	/**
	 * Needs only the primary client. When "useApiWunderground" is off, the second client stays null
	 * and no fallback is made.
	 */
	public synchronized void fetchForecast(final Context context, final WeatherCallback callback){
		if(openWeatherClient == null) {
			init(context);
		}

		// Checked again because init can leave the client null; in that case the callback is never
		// called.
		if(openWeatherClient == null) {
			return;
		}

		resolveLocation(context, new LocationCallback2(){
			@Override
			public void onLocation(final double longitude, final double latitude) {
				requestForecastWeather(context, longitude, latitude, new com.brivano.weather.lib.b_2.c() {
					@Override
					public void a(f forecast) {
						// A null result, or a null entry list, ends the request silently with no
						// callback call.
						if(null == forecast || null == forecast.a()) return;

						if(null != callback){
							ArrayList<WeatherInfo> forecastList = new ArrayList<WeatherInfo>();
							// Each entry goes through toForecastInfo in list order.
							for(com.brivano.weather.lib.model.d forecastRaw: forecast.a()){
								WeatherInfo item = toForecastInfo(forecastRaw);
								forecastList.add(item);
							}
							callback.onSuccess(forecastList);
						}
					}

					@Override
					public void a(WeatherLibException exception) {
						WmLogger.e(WmLogger.TAG.WEATHER, exception );
						if(null != callback){
							callback.onError(exception);
						}
					}

					@Override
					public void a(Throwable exception) {
						WmLogger.e(WmLogger.TAG.WEATHER, exception );
						if(null != callback){
							callback.onError(exception);
						}
					}
				});
			}

			@Override
			public void onError(Throwable exception) {
				WmLogger.e(WmLogger.TAG.WEATHER, exception );
				if(null != callback){
					callback.onError(exception);
				}
			}
		});
	}

	/**
	 * Same flow as fetchForecast for current conditions; any exception thrown synchronously is
	 * swallowed without calling the callback.
	 */
	public synchronized void fetchCurrentWeather(final Context context, final WeatherCallback callback){
		try {
			AppLog.verbose("updateCurrentWeather");
			if(this.openWeatherClient == null) {
				init(context);
			}

			if(this.openWeatherClient == null) {
				return;
			}

			resolveLocation(context, new LocationCallback2(){
				@Override
				public void onLocation(final double longitude, final double latitude) {
					AppLog.verbose("updateCurrentWeather location : " + longitude + "/" + latitude);
					requestCurrentWeather(context, longitude, latitude, new com.brivano.weather.lib.b_2.e() {
						@Override
						public void a(com.brivano.weather.lib.model.c weather) {
							// A null result, or a null weather.a, also ends without any callback
							// call.
							if(null == weather) return;

							if(weather.a != null){
								WeatherInfo info = toWeatherInfo(weather.a);
								WmLogger.i(WmLogger.TAG.WEATHER, "\tCurWeather Update : " + info);
								AppLog.verbose("updateCurrentWeather success : " + info);
								if(null != callback){
									// Wrapped in a one-element list so current weather and
									// forecast share onSuccess.
									callback.onSuccess(Arrays.asList(info));
								}
							}
						}

						@Override
						public void a(WeatherLibException exception) {
							WmLogger.e(WmLogger.TAG.WEATHER, exception );
							if(null != callback){
								callback.onError(exception);
							}
						}

						@Override
						public void a(Throwable exception) {
							WmLogger.e(WmLogger.TAG.WEATHER, exception );
							if(null != callback){
								callback.onError(exception);
							}
						}
					});
				}

				@Override
				public void onError(Throwable exception) {
					WmLogger.e(WmLogger.TAG.WEATHER, exception );
					if(null != callback){
						callback.onError(exception);
					}
				}
			});
		}catch (Exception e) {}
	}

	/**
	 * Tries the primary client first. On a WeatherLibException the same request is reissued to the
	 * second client, when it exists, with the original listener, so the caller only sees the second
	 * result; otherwise the exception is passed to the listener. Other
	 * Throwables pass straight through with no fallback.
	 */
	private void requestCurrentWeather(final Context context, final double longitude, final double latitude, final com.brivano.weather.lib.b_2.e listener){
		try {
			if (openWeatherClient == null) {
				WmLogger.i(WmLogger.TAG.WEATHER, "[WM] requestCurrentWeather openweathermap location : " + longitude + ", " + latitude);
				if (wundergroundClient != null) {
					wundergroundClient.a(new a_2(longitude, latitude), listener);
				} else {
					listener.a(new WeatherLibException("wunderground init error"));
				}
			} else {
				WmLogger.i(WmLogger.TAG.WEATHER, "[WM] requestCurrentWeather wunderground location : " + longitude + ", " + latitude);
				// The wrapper passes success and non-library errors to the caller's listener
				// unchanged; only a WeatherLibException leads to the fallback.
				openWeatherClient.a(new a_2(longitude, latitude), new com.brivano.weather.lib.b_2.e() {
					@Override
					public void a(com.brivano.weather.lib.model.c currentCondition) {
						listener.a(currentCondition);
					}

					@Override
					public void a(WeatherLibException e) {
						// The fallback gets the caller's listener directly, so a second failure
						// goes to the caller and never triggers another retry.
						if (wundergroundClient != null) {
							wundergroundClient.a(new a_2(longitude, latitude), listener);
						} else {
							listener.a(e);
						}
						// Logged after the fallback request has been issued, so the log shows the
						// primary failure even when the fallback succeeds.
						WmLogger.e(WmLogger.TAG.WEATHER, e);
					}

					@Override
					public void a(Throwable throwable) {
						listener.a(throwable);
					}
				});
			}
		}catch (Exception e) {

		}
	}

	/**
	 * Same fallback pattern as requestCurrentWeather, for forecasts; an exception thrown
	 * synchronously is swallowed, and the listener then hears nothing.
	 */
	private void requestForecastWeather(final Context context, final double longitude, final double latitude, final com.brivano.weather.lib.b_2.c listener){
		try {
			if (openWeatherClient == null) {
				WmLogger.i(WmLogger.TAG.WEATHER, "[WM] requestCurrentWeather openweathermap location : " + longitude + ", " + latitude);
				wundergroundClient.a(new a_2(longitude, latitude), listener);
				if (wundergroundClient != null) {
					wundergroundClient.a(new a_2(longitude, latitude), listener);
				} else {
					listener.a(new WeatherLibException("wunderground init error2"));
				}
			} else {
				WmLogger.i(WmLogger.TAG.WEATHER, "[WM] requestForecasetWeather wunderground location : " + longitude + ", " + latitude);
				// Only a WeatherLibException from the primary client is redirected to the second
				// client.
				openWeatherClient.a(new a_2(longitude, latitude), new com.brivano.weather.lib.b_2.c() {
					@Override
					public void a(f forecast) {
						listener.a(forecast);
					}

					@Override
					public void a(WeatherLibException e) {
						WmLogger.i(WmLogger.TAG.WEATHER, "[WM] requestForecasetWeather openweathermap location : " + longitude + ", " + latitude);
						if (wundergroundClient != null) {
							wundergroundClient.a(new a_2(longitude, latitude), listener);
						} else {
							listener.a(e);
						}
					}

					@Override
					public void a(Throwable throwable) {
						listener.a(throwable);
					}
				});
			}
		}catch (Exception e){}
	}

	/**
	 * True when either fine or coarse location is granted; an exception during the check also
	 * yields true.
	 */
	public boolean hasLocationPermission(final Context context){
		try {
			if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
					ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return false;
			}
		}catch(Exception e) {}

		return true;
	}

	private void resolveLocation(final Context context, final LocationCallback2 callback){
		try {
			if (!hasLocationPermission(context)) {
				// Without permission, no location lookup is tried.
				callback.onError(new WeatherException(ERROR_NO_PERMISSION));
				return;
			}

			// Chooses the fused path whenever the fused client exists, because getLastLocation
			// returns a Task object here, not a location.
			if (fusedLocationClient != null && fusedLocationClient.getLastLocation() != null) {
				// Google Play Service 사용하는 방식
				fetchFusedLocation(context, callback);
			} else {
				// LocationManager를 사용하는 방식
				fetchLegacyLocation(context, callback);
			}
		}catch (Exception e){
			// Any synchronous failure reaches the caller's onError.
			callback.onError(e);
		}
	}

	/**
	 * If the last fused location is null, falls back to LocationManager. If the task fails, asks
	 * for low-power updates instead, and the first delivered update reports to the callback.
	 */
	private void fetchFusedLocation(final Context context, final LocationCallback2 callback){
		try {
			fusedLocationClient.getLastLocation().addOnSuccessListener(new OnSuccessListener() {
				@Override
				public void onSuccess(Object o) {
					handleLocation((Location) o);
				}

				// A null last location falls through to LocationManager. Exceptions here are
				// swallowed, so the callback may never be called.
				public void handleLocation(Location location) {
					try {
						if (location != null) {
							callback.onLocation(location.getLongitude(), location.getLatitude());
						} else {
							fetchLegacyLocation(context, callback);
						}
					} catch (Exception e) {
					}
				}
			});
			// This failure listener is attached to a task from a second getLastLocation call,
			// separate from the task that has the success listener.
			fusedLocationClient.getLastLocation().addOnFailureListener(new OnFailureListener() {
				@Override
				public void onFailure(Exception failure) {
					LocationRequest locationRequest = null;

					try {

						// A single low-power request stands in for the failed last-location
						// lookup.
						locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_LOW_POWER);

						fusedLocationClient.requestLocationUpdates(locationRequest, new LocationCallback() {
							@Override
							public void onLocationResult(LocationResult locationResult) {
								super.onLocationResult(locationResult);
								// Removed on the first result, so the callback is called at most
								// once from these updates.
								fusedLocationClient.removeLocationUpdates(this);
								handleLocation(locationResult.getLastLocation());
							}

							public void handleLocation(Location location) {
								if (location != null) {
									callback.onLocation(location.getLongitude(), location.getLatitude());
								} else {
									fetchLegacyLocation(context, callback);
								}
							}
						}, Looper.myLooper());
					} catch (Exception e) {
						// If the update request cannot be made, the last-known fixes from
						// LocationManager are used instead.
						fetchLegacyLocation(context, callback);
					}
				}
			});
		}catch (Exception e){
			callback.onError(e);
		}
    }

	/**
	 * Caches the LocationManager and tries the GPS, network and passive providers in turn. It uses
	 * only last-known fixes and never requests a fresh one.
	 */
	private void fetchLegacyLocation(final Context context, final LocationCallback2 callback){
		try {
			if (locationManager == null) {
				locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			}

			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (null == location) {
				location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			if (null == location) {
				location = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			}
			// A fix whose longitude is exactly 0 counts as no location and leads to
			// ERROR_NO_LOCATION.
			if (location != null && location.getLongitude() != 0 && location.getLongitude() != 0) {
				callback.onLocation(location.getLongitude(), location.getLatitude());
			} else {
				callback.onError(new WeatherException(ERROR_NO_LOCATION));
			}
		}catch (Exception e){
			callback.onError(e);
		}
	}

	public static WeatherInfo toWeatherInfo(e weatherInfo){
		WeatherInfo info = new WeatherInfo();
		info.setWeatherCode(WeatherCons.getCode(weatherInfo.b.e().a()));

		// When either value is 0, no icon code is set; otherwise the icon depends on whether the
		// current time of day lies between sunriseTime and sunsetTime.
		if(weatherInfo.a.b() == 0 || weatherInfo.a.a() == 0){

		}else{
			long curTime = 0;
			long sunriseTime = weatherInfo.a.b();
			long sunsetTime = weatherInfo.a.a();

			Date now = new Date();
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
			// The current time of day is parsed back with "HH:mm", so curTime is milliseconds from
			// the epoch day's midnight in the default zone; if parsing fails, curTime stays 0.
			String nowStr = String.format("%2d:%2d", now.getHours(), now.getMinutes());

			try {
				curTime = dateFormat.parse(nowStr).getTime();
			} catch (ParseException e) {
				WmLogger.e(WmLogger.TAG.WEATHER, e );
			}

			// epoch seconds rather than a time of day: reduce to HH:mm like curTime
			if(sunriseTime > (1000*60*60*15)){
				try {
					sunriseTime = dateFormat.parse(dateFormat.format(new Date(sunriseTime * 1000))).getTime();
					sunsetTime = dateFormat.parse(dateFormat.format(new Date(sunsetTime * 1000))).getTime();
				} catch (ParseException e) {
					WmLogger.e(WmLogger.TAG.WEATHER, e );
				}
			}

			// The comparisons are strict, so exactly at either bound the night icon is chosen, and
			// a sunsetTime not after sunriseTime always gives night.
			if(sunriseTime < curTime && curTime < sunsetTime){
				// day time
				info.setIconCode(info.getWeatherCode().getDayIcon());
			}else{
				// night time
				info.setIconCode(info.getWeatherCode().getNightIcon());
			}
		}

		// The int casts truncate toward zero, so -3.7 becomes -3.
		info.setTemp((int)weatherInfo.c.a());
		info.setMinTemp((int)weatherInfo.c.b());
		info.setMaxTemp((int)weatherInfo.c.c());
		info.setHumidity(weatherInfo.b.d());
		info.setWindSpeed(weatherInfo.d.a());
		info.setWindDir(weatherInfo.d.b());
		info.setPressure(weatherInfo.b.c());
		// Reads only the first element of weatherInfo.e.
		info.setRain(weatherInfo.e[0].a());
		info.setSnow(weatherInfo.f.a());
		info.setIsCelsius(WeatherSettings.isWeatherEnabled());

		return info.refreshForNan();
	}

	/**
	 * Built from the nested entry through toWeatherInfo, so the day or night icon still uses the
	 * current clock and not the target date. Min and max are then replaced from
	 * forecastWeatherInfo.a.
	 */
	public static WeatherInfo toForecastInfo(com.brivano.weather.lib.model.d forecastWeatherInfo){
		WeatherInfo info = toWeatherInfo(forecastWeatherInfo.b);
		info.setTargetDate(forecastWeatherInfo.c);
		info.setMinTemp((int)forecastWeatherInfo.a.b);
		info.setMaxTemp((int)forecastWeatherInfo.a.c);

		return info.refreshForNan();
	}

	/**
	 * Longitude comes before latitude, matching the a_2 constructor calls in the request methods.
	 */
	public interface LocationCallback2{
		public void onLocation(double longitude, double latitude);
		public void onError(Throwable exception);
	}
}
