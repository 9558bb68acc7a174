/*
 * Acts as a string-keyed store holding plain values and nested Extra objects, with typed getters
 * that return the caller's default when a key is absent or holds another type.
 */
package com.briratec.app.model;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.io.Serializable;
import java.util.HashMap;

public class Extra implements Serializable {
	
	private static final String TAG = "Extra";
	
    /**
     * Values and nested extras live in separate maps, so one key can hold both a value and a
     * nested Extra without clashing.
     */
    private final HashMap<String, Object> values = new HashMap<String, Object>();
    private final HashMap<String, Extra> extras = new HashMap<String, Extra>();

    /**
     * Returns the value previously stored under the key, or null.
     */
    public Object putValue(String key, Object value) {
        return values.put(key, value);
    }

    public Extra putExtra(String key, Extra value) {
        return extras.put(key, value);
    }

    /**
     * Uses containsKey rather than a null check, so a key explicitly mapped to null returns null,
     * not the default.
     */
    public Extra getExtra(String key, Extra defaultValue) {
    	return extras.containsKey(key) ? extras.get(key) : defaultValue;
    }

    public int getInt(String key, int defaultValue) {
    	return getValue(Integer.class, key, defaultValue);
    }
    
    public long getLong(String key, long defaultValue) {
    	return getValue(Long.class, key, defaultValue);
    }
    
    public double getDouble(String key, double defaultValue) {
    	return getValue(Double.class, key, defaultValue);
    }
    
    public String getString(String key, String defaultValue) {
    	return getValue(String.class, key, defaultValue);
    }

    /**
     * Returns defaultValue when the key is missing or the stored object is another type. A stored
     * number is read as the number type asked for, as Gson reads every number back as a Double.
     */
    private <T> T getValue(Class<T> type, String key, T defaultValue) {
        if(values.containsKey(key)) {
            Object value = values.get(key);
            // The conversion goes through Number, so a stored Double 3.9 read with getInt gives 3
            // (intValue truncates), and a stored Integer 5 read with getDouble gives 5.0.
            if (value instanceof Number && type == Integer.class) {
                value = ((Number) value).intValue();
            } else if (value instanceof Number && type == Long.class) {
                value = ((Number) value).longValue();
            } else if (value instanceof Number && type == Double.class) {
                value = ((Number) value).doubleValue();
            }
            try {
                // A non-number, such as a String read with getInt, fails the cast; the exception
                // is logged and the default is returned.
                defaultValue = type.cast(value);
            }
            catch(ClassCastException e) {
                Log.e(TAG, "exception in getValue()", e);
                Crashlytics.getInstance().core.logException(e);
            }
        }
        return defaultValue;
    }

}
