package core.util.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Typed values in the app's default preferences file; the default value's type picks the getter.
 */
public class PrefsUtils {
    /**
     * Every value goes to this one private file.
     */
    private static final String FILE = "share_data";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Integer, Boolean, Long and Float are stored typed. Anything else, Double and null included,
     * is stored as String.valueOf text, so null becomes "null".
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply writes to disk later, but a get right after already sees the value.
        editor.apply();
    }

    /**
     * The default must be of the type stored under key, or the typed getter throws
     * ClassCastException. A null or String default reads a string.
     */
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = prefs(context);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sp.getFloat(key, (Float) defaultValue);
        }
        return sp.getString(key, (String) defaultValue);
    }
    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
