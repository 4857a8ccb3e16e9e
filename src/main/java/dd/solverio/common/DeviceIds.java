/*
 * Produces a device identifier as a UUID string, computed once and kept under one key in the
 * "solverio" preferences. getDeviceId3 returns the cached value while the weak reference still
 * holds it; otherwise it uses the stored UUID, or derives one from ANDROID_ID, the telephony
 * device id or a random UUID, and saves the result. getDeviceId2 and getDefaultPreferences take
 * their Context from AppContextHolder, which needs init to have stored one first.
 */
package dd.solverio.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.UUID;

@SuppressWarnings("ALL")
public class DeviceIds {
	/**
	 * A weak reference may be cleared by garbage collection, and then the next call simply
	 * re-reads the id from preferences.
	 */
	private static WeakReference<String> cachedDeviceId = null;
	private static String devicePropertyKey = "property_device_id";
	public static boolean enabled = false;

	public static SharedPreferences getDefaultPreferences() {
		return getPreferences(AppContextHolder.getContext());
	}

	public static SharedPreferences getPreferences(Context context) {
		// Mode 0 is Context.MODE_PRIVATE.
		return context.getSharedPreferences("solverio", 0);
	}

	public static String getDeviceId2() {
		return getDeviceId3(AppContextHolder.getContext());
	}

	public static String getDeviceId3(Context context) {
		if(cachedDeviceId != null && cachedDeviceId.get() != null) {
			return cachedDeviceId.get();
		}

		SharedPreferences preferences = getPreferences(context);
		String deviceId = preferences.getString(devicePropertyKey, null);
		UUID uuid;
		if (deviceId != null) {
			// The stored string must be a valid UUID; UUID.fromString throws
			// IllegalArgumentException on malformed text.
			uuid = UUID.fromString(deviceId);
		} else {
			final String androidId =
					Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			try {
				// Known duplicate ANDROID_ID shared by many devices; fall back to the telephony id
				if (!"9774d56d682e549c".equals(androidId)) {
					// nameUUIDFromBytes builds a name-based version 3 UUID, so the same ANDROID_ID
					// always maps to the same id.
					uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
				} else {
					final String deviceId2 = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
					if (deviceId2 != null) {
						uuid = UUID.nameUUIDFromBytes(deviceId2.getBytes("utf8"));
					} else {
						uuid = UUID.randomUUID();
					}
				}
			} catch (UnsupportedEncodingException e) {
				throw new RuntimeException(e);
			}
			// commit writes synchronously, so the id is on disk before the method returns.
			preferences.edit().putString(devicePropertyKey, uuid.toString()).commit();
		}
		cachedDeviceId = new WeakReference<>(uuid.toString());
		return cachedDeviceId.get();
	}
}
