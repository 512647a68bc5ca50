/*
 * Stores string, int and boolean settings in the app's private preferences file, named after the
 * package, and mirrors them in a static in-memory map. Writes commit to the file and then update
 * the map; reads answer from the map when the key is there and otherwise load from the file. Every
 * method is synchronized on the class, since the map and the file handle are shared by all
 * callers.
 */
package com.galbevel.android.rtchatsdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public final class ZTSharedPrefs {

	private static SharedPreferences settings;
	
	private static Map<String, Object> preferenceMap = new HashMap<String, Object>();

	private static synchronized SharedPreferences getSharedPrefs(Context ctx) {
		if (settings == null) {
			// The handle is built from the first context passed and reused after that; later
			// contexts are ignored.
			settings = ctx.getSharedPreferences(ctx.getPackageName(), Context.MODE_PRIVATE);
		}
		
		return settings;
	}
	
	public static synchronized void deleteValue(Context ctx, String key) {
		// commit writes synchronously before the map entry is removed.
		getSharedPrefs(ctx).edit().remove(key).commit();
		preferenceMap.remove(key);
	}

	public static synchronized void putPair(Context ctx, String key, String value) {
		getSharedPrefs(ctx).edit().putString(key, value).commit();
		preferenceMap.put(key, value);
		
	}
	public static synchronized void putPair(Context ctx, String key, int value) {
		getSharedPrefs(ctx).edit().putInt(key, value).commit();
		preferenceMap.put(key, value);
		
	}
	
	public static synchronized void putPair(Context ctx, String key, Boolean value) {
		getSharedPrefs(ctx).edit().putBoolean(key, value).commit();
		preferenceMap.put(key, value);
	}

	public static synchronized String getString(Context ctx, String key) {
		if(preferenceMap.containsKey(key))
			return (String)preferenceMap.get(key);
		
		String ret = getSharedPrefs(ctx).getString(key, "");
		
		if(ret != "")
			preferenceMap.put(key, ret);
		
		return ret;
	}

	public static synchronized boolean getBoolean(Context ctx, String key) {
		if(preferenceMap.containsKey(key))
			return (Boolean)preferenceMap.get(key);
		
		// A missing key reads as false, and that default is cached too, so later reads answer from
		// the map.
		boolean ret = getSharedPrefs(ctx).getBoolean(key, false);
		preferenceMap.put(key, ret);
		
		return ret;
	}
	
    public static synchronized int getInt(Context ctx, String key) {
        if(preferenceMap.containsKey(key))
            return (Integer)preferenceMap.get(key);
        
        // A missing key reads as -1, and that default is cached as well.
        int ret = getSharedPrefs(ctx).getInt(key, -1);
        preferenceMap.put(key, ret);
        
        return ret;
    }

}
