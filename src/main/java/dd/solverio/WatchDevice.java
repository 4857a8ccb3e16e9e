/*
 * Lists the watch models the app knows as enum constants, each with a maker label, display name,
 * operating system, round or square shape and intro preview drawable. DeviceOs maps each operating
 * system to a Service class, TizenService or WearService, reached through
 * getDeviceOs().getValue(). findByName looks constants up by their Java name, so renaming a
 * constant changes which strings it accepts.
 */
package dd.solverio;

import android.app.Service;

import dd.solverio.service.TizenService;
import dd.solverio.service.WearService;

public class WatchDevice {


    /**
     * The two ETC constants share the display name "ETC" and have a null maker, so getManufacturer
     * returns null for them; they differ only in shape and preview drawable. Every constant passes
     * 0 as frameResId.
     */
    public enum Device {
        GearS2("Samsung", "Gear S2", DeviceOs.Tizen, true, R.drawable.intro_device_gears2, 0),
        GearS3("Samsung", "Gear S3", DeviceOs.Tizen, true, R.drawable.intro_device_gears3, 0),
        GearSport("Samsung", "Gear Sport", DeviceOs.Tizen, true, R.drawable.intro_device_gear_sport, 0),
        GalaxyWatch("Samsung", "Galaxy Watch", DeviceOs.Tizen, true, R.drawable.intro_device_galaxy_watch, 0),
        GalaxyWatchActive("Samsung", "Galaxy Watch Active", DeviceOs.Tizen, true, R.drawable.intro_device_galaxyactive, 0),
        Moto("Motorola", "Moto 360", DeviceOs.AndroidWear, true, R.drawable.intro_device_moto, 0),
        Moto2("Motorola", "Moto 360 2nd", DeviceOs.AndroidWear, true, R.drawable.intro_device_moto2, 0),
        WatchStyle("LG", "Watch Style", DeviceOs.AndroidWear, true, R.drawable.intro_device_lg_style, 0),
        WatchSports("LG", "Watch Sports", DeviceOs.AndroidWear, true, R.drawable.intro_device_lg_sport, 0),
        Urbane("LG", "Urbane", DeviceOs.AndroidWear, true, R.drawable.intro_device_urbane, 0),
        Urbane2("LG", "Urbane 2nd", DeviceOs.AndroidWear, true, R.drawable.intro_device_urbane2, 0),
        Gwatch("LG", "G Watch", DeviceOs.AndroidWear, false, R.drawable.intro_device_g, 0),
        GWatchR("LG", "G Watch R", DeviceOs.AndroidWear, true, R.drawable.intro_devicez_gr, 0),
        Huawei("Huawei", "Huawei Watch", DeviceOs.AndroidWear, true, R.drawable.intro_device_huawei, 0),
        Sony3("Sony", "Sony Smartwatch 3", DeviceOs.AndroidWear, false, R.drawable.intro_device_sony, 0),
        Zen("Asus", "Zen Watch", DeviceOs.AndroidWear, false, R.drawable.intro_device_zen, 0),
        Zen2("Asus", "Zen Watch 2nd", DeviceOs.AndroidWear, false, R.drawable.intro_device_zen2, 0),
        Zen3("Asus", "Zen Watch 3nd", DeviceOs.AndroidWear, true, R.drawable.intro_device_zen3, 0),
        TicWatchS("Mobvoi", "Ticwatch S", DeviceOs.AndroidWear, true, R.drawable.intro_device_ticwatch_s, 0),
        TicWatchE("Mobvoi", "Ticwatch E", DeviceOs.AndroidWear, true, R.drawable.intro_device_ticwatch_e, 0),
        TicWatchPro("Mobvoi", "Ticwatch Pro", DeviceOs.AndroidWear, true, R.drawable.intro_device_ticwatch_pro, 0),
        Casio("Casio", "WSD F-10", DeviceOs.AndroidWear, true, R.drawable.intro_device_casio, 0),
        Fossil("Fossil", "Q Founder", DeviceOs.AndroidWear, true, R.drawable.intro_device_fossil, 0),
        Bradshaw("Michael Kors", "Michael Kors Access", DeviceOs.AndroidWear, true, R.drawable.intro_device_michael_kors_access, 0),
        TheMission("Nixon", "The Mission", DeviceOs.AndroidWear, true, R.drawable.intro_device_nixon_themission, 0),
        Tagheuer("TagHeuer", "TagHeuer Connected", DeviceOs.AndroidWear, true, R.drawable.intro_device_tag, 0),
        Etc_Round(null, "ETC", DeviceOs.AndroidWear, true, R.drawable.watch_intro_round, 0),
        Etc_Square(null, "ETC", DeviceOs.AndroidWear, false, R.drawable.watch_intro_square, 0),;

        String manufacturer;
        int previewResId;
        String deviceName;
        int frameResId;
        DeviceOs deviceOS;
        boolean isRound;

        Device(String manufacturer, String deviceName, DeviceOs deviceOS, boolean isRound, int previewResId, int frameResId) {
            this.manufacturer = manufacturer;
            this.deviceName = deviceName;
            this.deviceOS = deviceOS;
            this.isRound = isRound;
            this.previewResId = previewResId;
            this.frameResId = frameResId;
        }

        /**
         * Compares against the constant name, not the display name, and returns null when nothing
         * matches. For example, "GearS2" finds GearS2, while "Gear S2" or null give null;
         * StringUtils.equals is null-safe, and name() is never null.
         */
        public static Device findByName(String name) {
            for (Device d : Device.values()) {
                if (org.apache.commons.lang3.StringUtils.equals(d.name(), name)) {
                    return d;
                }
            }
            return null;
        }

        public String getManufacturer() {
            return manufacturer;
        }

        public String getDeviceName() {
            return deviceName;
        }

        public boolean isRound() {
            return isRound;
        }

        /**
         * An identity comparison is enough because enum values are singletons. Every constant
         * other than the Tizen ones, including both ETC entries, returns false.
         */
        public boolean isTizen() {
            return DeviceOs.Tizen == deviceOS;
        }

        public int getPreviewResId() {
            return previewResId;
        }

        public DeviceOs getDeviceOs() {
            return deviceOS;
        }
    }

    /**
     * ETC carries no service class, so getValue returns null for it and callers must check before
     * using it. No Device constant uses ETC.
     */
    public enum DeviceOs {
        Tizen(TizenService.class),
        AndroidWear(WearService.class),
        ETC(null),
        ;

        /**
         * Stored as a raw Class. The constructor's Service bound is the only check that it names a
         * Service subclass.
         */
        Class value;

        <T extends Service> DeviceOs(Class<T> serviceClass) {
            this.value = serviceClass;
        }

        public Class getValue() {
            return value;
        }
    }
}
