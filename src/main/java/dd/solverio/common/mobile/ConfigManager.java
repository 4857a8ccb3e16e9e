/*
 * Holds a flat key-to-value config map that is saved as a JSON string under "pref_config_manager"
 * in MobileApp's default preferences. The constructor restores the map with Gson. updateConfig
 * merges a JSONObject into it and writes it back. The typed getters return fixed sentinels when a
 * key is missing or its value has the wrong type. The singleton is built when the class loads, so
 * the default preferences must be reachable by then.
 */
package dd.solverio.common.mobile;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dd.solverio.common.util.WmLogger;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigManager {
    private static ConfigManager instance = new ConfigManager();

    private HashMap<String, Object> values = new HashMap<String, Object>();

    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    public ConfigManager(){
        String str = MobileApp.getDefaultPreferences().getString("pref_config_manager", null);
        if(str != null){
            Gson gson = new Gson();
            Type type = new TypeToken<HashMap<String, Object>>(){}.getType();

            try{
                // Unreadable JSON falls back to an empty map instead of failing construction.
                values = gson.fromJson(str, type);
            }catch (Exception e){
                values = new HashMap<String, Object>();
            }
        }else{
            values = new HashMap<String, Object>();
        }
    }

    public static ConfigManager getInstance(){
        return instance;
    }

    public void updateConfig(JSONObject obj){
        // Merges only: keys in obj overwrite stored ones, and stored keys that obj lacks are kept.
        Iterator keys = obj.keys();
        while(keys.hasNext()){
            String key = (String) keys.next();
            Object value = null;
            try {
                value = obj.get(key);
            } catch (JSONException e) {
                WmLogger.e(WmLogger.TAG.ETC, e );
            }

            // A key whose read failed is logged and skipped, so the old value stays.
            if(value != null)
                values.put(key, value);
        }

        //save as string
        Gson gson = new Gson();
        String str = gson.toJson(values);

        MobileApp.getDefaultPreferences().edit().putString("pref_config_manager", str).commit();
    }

    public String getString(String key){
        // Returns the value only if it is a String; a number stored under the key gives null.
        if(!values.containsKey(key))
            return null;

        Object temp = values.get(key);

        if(temp instanceof String)
            return (String)temp;
        else
            return null;
    }

    public int getInt(String key){
        // Returns -100 when the key is missing; otherwise the double result is truncated, so 3.7
        // gives 3 and an unparseable value gives -200.
        if(!values.containsKey(key))
            return -100;

        return (int)getDouble(key);
    }

    public double getDouble(String key){
        if(!values.containsKey(key))
            return -100;

        // Going through the value's text accepts both numbers and numeric strings; "12.5" gives
        // 12.5 and "abc" gives -200.
        String str = String.valueOf(values.get(key));
        try{
            double res = Double.parseDouble(str);
            return res;
        }catch(Exception e){
            WmLogger.e(WmLogger.TAG.ETC, e );

            return -200;
        }
    }

    public boolean getBoolean(String key){
        // Only a stored Boolean counts; the string "true" gives false.
        if(!values.containsKey(key))
            return false;

        Object temp = values.get(key);

        if(temp instanceof Boolean)
            return ((Boolean)temp).booleanValue();
        else
            return false;
    }

    public boolean hasValues(){
        return values.size() > 0;
    }
}
