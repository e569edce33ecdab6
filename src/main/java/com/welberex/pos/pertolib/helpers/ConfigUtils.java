/*
 * Reads and writes app-wide key/value settings in the default SharedPreferences of the PertoApp
 * instance. The getters do not throw when the stored type differs. Instead they retry other stored
 * types or parse the stored value's text, falling back to the given default. Setters write with
 * commit and return its success flag.
 */
package com.welberex.pos.pertolib.helpers;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.welberex.pos.pertolib.core.PertoApp;

public class ConfigUtils {

    /**
     * Created on first use, then reused by every later call.
     */
    private static SharedPreferences preferences;

    private static SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(PertoApp.getInstance());
        }
        return preferences;
    }

    public static boolean setStringForKey(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(key, value);
        return editor.commit();
    }

    public static String getStringForKey(String key, String defaultValue) {
        return optString(key, defaultValue);
    }

    /**
     * Missing keys return null.
     */
    public static String getStringForKey(String key) {
        return getStringForKey(key,null);
    }

    /**
     * Missing keys return defaultValue directly. If the key holds another type, getString throws,
     * and the long, int, float and boolean getters are tried in turn; the first that matches is
     * returned as text. For example, a stored int 7 fails the long read and returns "7". If none
     * match, defaultValue is returned.
     */
    public static String optString(String key, String defaultValue) {
        try {
            return
                    getPreferences().getString(key, defaultValue);
        } catch (Exception e) {
            try {
                //try return as long
                return String.valueOf(getPreferences().getLong(key, 0));
            } catch (Exception e2) {
                try {
                    return String.valueOf(getPreferences().getInt(key, 0));
                } catch (Exception e3) {
                    try {
                        return String.valueOf(getPreferences().getFloat(key, 0f));
                    } catch (Exception e4) {
                        try {
                            return String.valueOf(getPreferences().getBoolean(key, false));
                        } catch (Exception e5) {
                            return defaultValue;
                        }
                    }
                }

            }
        }
    }

    public static int getIntForKey(String key, int defaultValue) {
        return optInt(key, defaultValue);
    }

    /**
     * Returns the stored int, or defaultValue if the key is missing.
     */
    public static int optInt(String key, int defaultValue) {
        try {
            return getPreferences().getInt(key, defaultValue);
        } catch (Exception e) {
            try {
                // If the key holds another type, its text form is parsed. A stored string "42"
                // gives 42; non-numeric text gives defaultValue.
                return Integer.parseInt(optString(key, String.valueOf(defaultValue)));
            } catch (Exception ex) {
                // Reached for non-numeric text, or for a stored long outside int range such as
                // 3000000000.
                return defaultValue;
            }
        }
    }

    /**
     * Missing or unreadable keys give 0.
     */
    public static int getIntForKey(String key) {
        return getIntForKey(key,0);
    }

    public static boolean setIntForKey(String key, int value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putInt(key, value);
        return editor.commit();
    }

    public static boolean getBooleanForKey(String key,boolean defaultValue) {
        return optBoolean(key, defaultValue);
    }

    public static boolean getBooleanForKey(String key) {
        return getBooleanForKey(key,false);
    }

    public static boolean setBooleanForKey(String key, boolean value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putBoolean(key, value);
        return editor.commit();
    }

    /**
     * Missing keys return defaultValue. Otherwise the text of a non-boolean value is parsed, and
     * only "true" in any letter case gives true. So a stored string "yes" or an int 1 gives false
     * rather than defaultValue.
     */
    public static boolean optBoolean(String key, boolean defaultValue) {
        try {
            return getPreferences().getBoolean(key, defaultValue);
        } catch (Exception e) {
            try {
                return Boolean.parseBoolean(optString(key, Boolean.toString(defaultValue)));
            } catch (Exception ex) {
                return defaultValue;
            }
        }
    }

    public static final String CONFIG_BARCODE_FLASH_ON = "BARCODE_FLASH_ON";
    public static final String CONFIG_BARCODE_TIMER_MODE = "BARCODE_TIMER_MODE";
    public static final String CONFIG_CAMERA_FLASH_ON = "CAMERA_FLASH_ON";
    public static final String CONFIG_CAMERA_TIMER_MODE = "CAMERA_TIMER_MODE";

}
