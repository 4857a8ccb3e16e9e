/*
 * Expands a watch-face text template in two passes. First, bracketed tokens such as [H1] or
 * [$name] become date digits, custom values, function results or SimpleDateFormat output taken
 * from the watch data's calendar. Then braced formulas such as {battery_watch*2} are evaluated.
 * Numeric literals are parsed in Java; other formulas go to a native evaluator whose variable
 * names are registered once in the static block and whose values getExpressions refills into one
 * shared array, at the same indices, before every call. The public expression methods are
 * synchronized, which also serialises use of that array, the format cache and the temporary
 * calendar shifts.
 */
package dd.solverio.common.watchface;

import android.os.BatteryManager;
import android.text.TextUtils;
import android.util.LruCache;

import dd.solverio.common.watchface.watchdata.Custom;
import dd.solverio.common.watchface.watchdata.Function;
import dd.solverio.common.watchface.watchdata.InstantData;
import dd.solverio.common.watchface.watchdata.WatchData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExpressionUtil {

	static {
		System.loadLibrary("Expression");
		// The order of these 30 names fixes each variable's index: native variable i reads
		// expressionValues[i] as filled in getExpressions, so a new name needs a matching slot
		// there and a larger array.
		nativeExpressionInit(new Object[]{"millis", "pi", "active", "battery_phone", "battery_watch", "sensor_step_counter", "sensor_step_counter_distance", "sensor_heart_rate", "sensor_compass", "time_screen_on_count",
				"time_screen_on", "event_time", "event_x", "event_y", "event_count", "tap_count", "battery_status_phone", "battery_status_watch", "battery_charging", "battery_full",
				"battery_discharging", "current_weather_condition", "current_weather_temperature", "current_weather_min_temperature", "current_weather_max_temperature", "weather_celfah",
				"is_support_floor", "sensor_floor", "is_support_calorie", "sensor_calorie"});
		expressionValues = new double[30];
	}

	public native void nativeExpressionDestroy();

	private static final String FORE_WEATHER_CONDITION = "forecast_weather_condition_";
	private static final String FORE_WEATHER_MAX_TEMP = "forecast_weather_max_temperature_";
	private static final String FORE_WEATHER_MIN_TEMP = "forecast_weather_min_temperature_";
	/**
	 * Holds up to 128 formatters, keyed by pattern plus the raw locale and timezone strings, so
	 * repeated tokens don't rebuild a SimpleDateFormat on each call.
	 */
	private static transient LruCache<String, SimpleDateFormat> dateFormatCache = new LruCache<>(128);
	/**
	 * The lazy +? stops each match at the first closing bracket, so "[H1][H2]" yields two tokens,
	 * not one.
	 */
	private static transient Pattern textPattern = Pattern.compile("\\[(.+?)\\]");
	private static transient Pattern patternFormula = Pattern.compile("\\{(.+?)\\}");
	private static double[] expressionValues;


	public synchronized static String expression(WatchData watchData, String str) {
		return expression(watchData, str, null, null);
	}

	/**
	 * timezone and bundledLocale may be null; they are used, themselves expanded as templates,
	 * only when a token falls through to the SimpleDateFormat branch.
	 */
	public synchronized static String expression(WatchData watchData, String str, String timezone, String bundledLocale) {
		if (str.contains("[")) {
			// The matcher scans the text as it was before any replacement, while each
			// String.replace below edits str and swaps every occurrence of that token at once.
			Matcher matcher = textPattern.matcher(str);
			while (matcher.find()) {
				String textFormat = matcher.group(1);
				if (textFormat.equals("th")) {
					int dayOfMonth = watchData.getCalendar().get(Calendar.DAY_OF_MONTH);
					// the 11th to the 13th take "th"
					switch (dayOfMonth / 10 == 1 ? 0 : dayOfMonth % 10) {
						case 1:
							str = str.replace("[th]", "st");
							break;
						case 2:
							str = str.replace("[th]", "nd");
						case 3:
							str = str.replace("[th]", "rd");
							break;
						default:
							str = str.replace("[th]", "th");
					}
				} else if (textFormat.equals("dual_time_city") || textFormat.equals("dual_time_city_3letter")) {
					// left unchanged
				} else if (textFormat.equals("week")) {
					str = str.replace("[week]", String.valueOf(watchData.getCalendar().get(Calendar.DAY_OF_WEEK)));
				} else if (textFormat.equals("max_month")) {
					str = str.replace("[max_month]", String.valueOf(watchData.getCalendar().getActualMaximum(Calendar.DATE)));
				} else if (textFormat.equals("yesterday")) {
					// The shared calendar is stepped back a day and then forward again, so month
					// and year rollover come from Calendar: on 1 March of a non-leap year this
					// yields 28.
					watchData.getCalendar().add(Calendar.DATE, -1);
					int day = watchData.getCalendar().get(Calendar.DATE);
					watchData.getCalendar().add(Calendar.DATE, 1);
					str = str.replace("[yesterday]", String.valueOf(day));
				} else if (textFormat.equals("tomorrow")) {
					watchData.getCalendar().add(Calendar.DATE, 1);
					int day = watchData.getCalendar().get(Calendar.DATE);
					watchData.getCalendar().add(Calendar.DATE, -1);
					str = str.replace("[tomorrow]", String.valueOf(day));
				} else if (textFormat.equals("d1")) {
					// %02d pads single digits so both positions exist: day 7 gives "07", so d1 is
					// "0" and d2 is "7".
					str = str.replace("[d1]", String.format("%02d", watchData.getCalendar().get(Calendar.DAY_OF_MONTH)).substring(0, 1));
				} else if (textFormat.equals("d2")) {
					str = str.replace("[d2]", String.format("%02d", watchData.getCalendar().get(Calendar.DAY_OF_MONTH)).substring(1, 2));
				} else if (textFormat.equals("h1")) {
					// Calendar.HOUR runs 0 to 11; padding turns 0 into "00", which is rewritten to
					// "12", so at midnight or noon h1 is "1" and h2 is "2".
					str = str.replace("[h1]", String.format("%02d", watchData.getCalendar().get(Calendar.HOUR)).replace("00", "12").substring(0, 1));
				} else if (textFormat.equals("h2")) {
					str = str.replace("[h2]", String.format("%02d", watchData.getCalendar().get(Calendar.HOUR)).replace("00", "12").substring(1, 2));
				} else if (textFormat.equals("k1")) {
					// (hour + 23) % 24 + 1 maps 0 to 24 and leaves 1 to 23 unchanged: at 00:30 the
					// value is 24, so k1 is "2" and k2 is "4".
					str = str.replace("[k1]", String.format("%02d", (watchData.getCalendar().get(Calendar.HOUR_OF_DAY) + 23) % 24 + 1).substring(0, 1));
				} else if (textFormat.equals("k2")) {
					str = str.replace("[k2]", String.format("%02d", (watchData.getCalendar().get(Calendar.HOUR_OF_DAY) + 23) % 24 + 1).substring(1, 2));
				} else if (textFormat.equals("H1")) {
					str = str.replace("[H1]", String.format("%02d", watchData.getCalendar().get(Calendar.HOUR_OF_DAY)).substring(0, 1));
				} else if (textFormat.equals("H2")) {
					str = str.replace("[H2]", String.format("%02d", watchData.getCalendar().get(Calendar.HOUR_OF_DAY)).substring(1, 2));
				} else if (textFormat.equals("M1")) {
					// Calendar.MONTH is zero-based, hence the + 1: January becomes "01".
					str = str.replace("[M1]", String.format("%02d", watchData.getCalendar().get(Calendar.MONTH) + 1).substring(0, 1));
				} else if (textFormat.equals("M2")) {
					str = str.replace("[M2]", String.format("%02d", watchData.getCalendar().get(Calendar.MONTH) + 1).substring(1, 2));
				} else if (textFormat.equals("m1")) {
					str = str.replace("[m1]", String.format("%02d", watchData.getCalendar().get(Calendar.MINUTE)).substring(0, 1));
				} else if (textFormat.equals("m2")) {
					str = str.replace("[m2]", String.format("%02d", watchData.getCalendar().get(Calendar.MINUTE)).substring(1, 2));
				} else if (textFormat.startsWith("$/")) {
					// Only the "$" is stripped, so the custom is looked up by a name that still
					// begins with "/".
					textFormat = textFormat.substring(1, textFormat.length());
					Custom custom = Custom.findCustom(watchData.customs, textFormat);
					if (custom != null) {
						str = str.replace("[" + matcher.group(1) + "]", custom.getValue());
					}
				} else if (textFormat.startsWith("$")) {
					textFormat = textFormat.substring(1, textFormat.length());
					Function function = Function.find(watchData.functions, textFormat);
					// A function whose isNeedExpression is true has its formula expanded
					// recursively through these same template rules before its value is
					// substituted.
					if (function.isNeedExpression()) {
						function.setFormualValue(expression(watchData, function.getFormula()));
					}
					str = str.replace("[" + matcher.group(1) + "]", function.getFormulaValue());
				} else {
					SimpleDateFormat dateFormat;
					// String concatenation turns a null locale or timezone into "null", so calls
					// with and without them get distinct cache entries.
					String cacheKey = textFormat + bundledLocale + timezone;
					if (dateFormatCache.get(cacheKey) != null) {
						dateFormat = dateFormatCache.get(cacheKey);
					} else {
						// US stays the locale unless the expanded bundledLocale gives something
						// other than "default", which is then used as the language code.
						Locale locale = Locale.US;
						if (org.apache.commons.lang3.StringUtils.isNotEmpty(bundledLocale)) {
							String browserLocale = ExpressionUtil.expression(watchData, bundledLocale);
							if (!org.apache.commons.lang3.StringUtils.equals("default", browserLocale)) {
								locale = new Locale(browserLocale);
							}
						}
						dateFormat = new SimpleDateFormat(textFormat, locale);
						if (org.apache.commons.lang3.StringUtils.isNotEmpty(timezone)) {
							// The expanded timezone is handed to getCalendar, and only that
							// calendar's time zone is kept on the formatter; the instant formatted
							// still comes from the default calendar.
							dateFormat.setTimeZone(watchData.getCalendar(ExpressionUtil.expression(watchData, timezone)).getTimeZone());
						}
						dateFormatCache.put(cacheKey, dateFormat);
					}
					String text = dateFormat.format(watchData.getCalendar().getTime());
					str = str.replace("[" + matcher.group(1) + "]", text);
				}
			}
		}

		if (str.contains("{")) {
			// Runs after the bracket pass, so a bracket token inside braces, as in "{[H1]+1}", is
			// already replaced by its text when the formula is evaluated.
			Matcher matcher = patternFormula.matcher(str);
			while (matcher.find()) {
				String textFormat = matcher.group(1);
				double result = parseFormula(watchData, textFormat);
				String value = String.valueOf(result);

				// A whole result prints as, say, "3.0" and is trimmed to "3"; fractional results
				// keep their digits, rounded to two places by parseFormula.
				if (value.endsWith(".0")) {
					value = value.replace(".0", "");
				}
				str = str.replace("{" + textFormat + "}", value);
			}
		}
		return str;
	}

	public synchronized static void clearCache() {
		if (dateFormatCache != null) {
			dateFormatCache.evictAll();
		}
	}

	private static double parseFormula(WatchData watchData, String formula) {
		// A null or empty formula evaluates to 0.
		if (TextUtils.isEmpty(formula)) {
			return 0;
		}

		double parsed;
		// A plain number such as "-2.5" skips the native call; anything else, like
		// "battery_watch/10", is evaluated natively against the freshly filled variable array.
		if (isDouble(formula)) {
			parsed = Double.valueOf(formula);
		} else {
			parsed = nativeExpressionExcute(formula, getExpressions(watchData));
		}
		return resultRound(parsed, -2);
	}

	private static double[] getExpressions(WatchData watchData) {
		// Slot 0 comes from the watch data's calendar, while slots 10 and 11 are milliseconds
		// elapsed since the screen turned on and since the last event.
		expressionValues[0] = watchData.getCalendar().getTimeInMillis(); // millis
		expressionValues[1] = Math.PI; // pi
		expressionValues[2] = InstantData.getInstance().globalActive; // active
		expressionValues[3] = InstantData.getInstance().globalBatteryPhone; // battery_phone
		expressionValues[4] = InstantData.getInstance().globalBatteryWatch; // battery_watch
		expressionValues[5] = InstantData.getInstance().sensorStepCounter; // sensor_step_counter
		expressionValues[6] = InstantData.getInstance().sensorStepDistance; // sensor_step_counter_distance
		expressionValues[7] = InstantData.getInstance().sensorHeartRate; // sensor_heart_rate
		expressionValues[8] = InstantData.getInstance().sensorCompass; // sensor_compass
		expressionValues[9] = watchData.timeScreenOnCount; // time_screen_on_count
		expressionValues[10] = System.currentTimeMillis() - watchData.timeScreenOn; // time_screen_on
		expressionValues[11] = System.currentTimeMillis() - watchData.eventTime; // event_time
		expressionValues[12] = watchData.eventX; // event_x
		expressionValues[13] = watchData.eventY; // event_y
		expressionValues[14] = watchData.eventCount;  // event_count
		expressionValues[15] = watchData.tapCount; // tap_count
		expressionValues[16] = InstantData.getInstance().globalBatteryStatusPhone; // battery_status_phone
		expressionValues[17] = InstantData.getInstance().globalBatteryStatusWatch; // battery_status_watch
		// Slots 18 to 20 hold the BatteryManager status constants, so a formula can compare
		// battery_status_watch with battery_charging by name.
		expressionValues[18] = BatteryManager.BATTERY_STATUS_CHARGING; // battery_charging
		expressionValues[19] = BatteryManager.BATTERY_STATUS_FULL; // battery_full
		expressionValues[20] = BatteryManager.BATTERY_STATUS_DISCHARGING; // battery_discharging
		// Weather slots are rounded to one decimal and fall back to fixed defaults when no current
		// weather is loaded.
		expressionValues[21] = InstantData.getInstance().weatherCurrent != null ? resultRound(InstantData.getInstance().weatherCurrent.getIconCode()) : 0; // current_weather_condition
		expressionValues[22] = InstantData.getInstance().weatherCurrent != null ? resultRound(InstantData.getInstance().weatherCurrent.getTemp()) : 20; // current_weather_temperature
		expressionValues[23] = InstantData.getInstance().weatherCurrent != null ? resultRound(InstantData.getInstance().weatherCurrent.getMinTemp()) : 25; // current_weather_min_temperature
		expressionValues[24] = InstantData.getInstance().weatherCurrent != null ? resultRound(InstantData.getInstance().weatherCurrent.getMaxTemp()) : 15; // current_weather_max_temperature
		// XOR flips the flag: 0 for Celsius and 1 otherwise; with no weather loaded it is 0.
		expressionValues[25] = InstantData.getInstance().weatherCurrent != null ? (InstantData.getInstance().weatherCurrent.isCelsius() ? 1 : 0) ^ 1 : 0; // weather_celfah
		expressionValues[26] = InstantData.getInstance().isSupportSensorFloor; // is_support_floor
		expressionValues[27] = InstantData.getInstance().sensorFloor; // sensor_floor
		expressionValues[28] = InstantData.getInstance().isSupportCalorie; // is_support_calorie
		expressionValues[29] = InstantData.getInstance().sensorKcal; // sensor_calorie
		return expressionValues;
	}

	public static double resultRound(double val, int pos) {
		// pos is the negative count of decimals: -2 gives a factor of 100, so 3.14159 becomes
		// 314.159, rounds to 314 and returns 3.14.
		double temp = Math.pow(10, -pos);
		return Math.round(val * temp) / temp;
	}

	private static double resultRound(double val) {
		// Keeps one decimal place: 21.46 becomes 214.6, rounds to 215 and returns 21.5.
		return resultRound(val, -1);
	}

	private static boolean isDouble(String input) {
		return isDouble(input, 10);
	}

	/**
	 * Accepts an optional leading minus and digits of the radix, with '.' allowed anywhere except
	 * first or last: "-3.5" passes, while "-", ".5", "5." and "1e3" fail.
	 */
	private static boolean isDouble(String input, int radix) {
		if (input.isEmpty()) {
			return false;
		}
		for (int i = 0; i < input.length(); i++) {
			if (i == 0 && input.charAt(i) == '-') {
				if (input.length() == 1) {
					return false;
				}
			} else if (i > 0 && input.charAt(i) == '.') {
				if (i == input.length() - 1) {
					return false;
				}
			} else if (Character.digit(input.charAt(i), radix) < 0) {
				return false;
			}
		}
		return true;
	}

	public native static double nativeExpressionExcute(String expression, double values[]);

	public native static void nativeExpressionInit(Object variables[]);
}
