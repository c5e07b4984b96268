/*
 * Static helpers. Two manifest lookups ask PackageManager which activities can handle an intent
 * and keep those that belong to the calling package. A SHA-1 hex digest backs a time-salted user
 * hash. A recursive conversion turns org.json trees into plain Map and List values.
 */
package com.galratix.android.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
	
	private Util() {
	}
	
	/**
	 * check if the Activity is defined in the AndroidManifest.xml
	 * 
	 * @return if clazz represents the activiy that this package has, return true.
	 */
	public static boolean isDefinedSpecifiedActivityInManifest(Context context, Intent intent, Class<? extends Activity> clazz) {
		boolean ret = false;
		// do/while(false) serves as a breakable block: each break jumps to the return with ret
		// still false.
		do {
			if (context == null || intent == null || clazz == null) {
				break;
			}
			
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.GET_SIGNATURES);
			if (infos == null) {
				break;
			}
			
			for (ResolveInfo info : infos) {
				if (info == null) {
					continue;
				}
				
				ActivityInfo activityInfo = info.activityInfo;
				// When activityInfo is null the package name is null, equals returns false, and
				// the && stops before activityInfo.name is read; a match needs both the package
				// and the fully qualified class name.
				String filterPackageName = (activityInfo != null) ? activityInfo.applicationInfo.packageName : null;
				if (packageName.equals(filterPackageName) && clazz.getName().equals(activityInfo.name)) {
					ret = true;
					break;
				}
			}
		} while (false);
		
		return ret;
	}
	
	/**
	 * Get the activity list that is defined in this package.
	 */
	public static List<String> getSpecifiedActivityInManifest(Context context, Intent intent) {
		// Returns an empty list, never null, when an argument is null or nothing matches; names
		// are added in the order PackageManager returns them.
		List<String> ret = new ArrayList<String>();
		do {
			if (context == null || intent == null) {
				break;
			}
			
			PackageManager packageManager = context.getPackageManager();
			String packageName = context.getPackageName();
			List<ResolveInfo> infos = packageManager.queryIntentActivities(intent, PackageManager.GET_SIGNATURES);
			if (infos == null) {
				break;
			}
			
			for (ResolveInfo info : infos) {
				if (info == null) {
					continue;
				}
				ActivityInfo activityInfo = info.activityInfo;
				String filterPackageName = (activityInfo != null) ? activityInfo.applicationInfo.packageName : null;
				if (packageName.equals(filterPackageName)) {
					ret.add(activityInfo.name);
				}
			}
		} while (false);
		
		return ret;
	}
	
	
	@SuppressLint("SimpleDateFormat")
	public static String createUserHash(String sesId) {
		Date date = new Date();
		// Pattern kk is hour-of-day 1-24, so the source is sesId followed by 14 digits in the
		// default time zone and changes every second; a null sesId contributes the text "null".
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
		String source = sesId + sdf.format(date);

		// Stays empty if hashing throws.
		String userHash = "";

		try {
			userHash = Util.getHash(source);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return userHash;
	}

	/**
	 * Hashes the bytes of source in the platform default charset; the 20 digest bytes become 40
	 * lowercase hex characters, or an empty string if SHA-1 is unavailable. A null source throws
	 * NullPointerException here, outside the catch.
	 */
	public static String getHash(String source) {
		String result = "";
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			sha.update(source.getBytes());

			byte[] digest = sha.digest();
			// Each byte is sign-extended to int, so 0xFF arrives as -1 and adding 256 restores
			// 255, giving "ff"; values below 16 get a leading zero, e.g. 10 becomes "0a".
			for (int d : digest) {
				if (d < 0) {
					d += 256;
				}
				if (d < 16) {
					result += "0" + Integer.toString(d, 16);
				} else {
					result += Integer.toString(d, 16);
				}
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return result;
	}
	
	@SuppressWarnings("unchecked")
	public static Map<String, Object> convertJsonToMap(JSONObject json) throws JSONException {
		 Map<String, Object> map = new HashMap<String, Object>();
		 Iterator<String> iterator = json.keys();
		 
		 while (iterator.hasNext()) {
			 String key = iterator.next();
			 Object o = json.get(key);
			 
			 if(o instanceof JSONObject) {
				 o = convertJsonToMap((JSONObject)o);
			 } else if(o instanceof JSONArray) {
				 o = convertJsonArrayToList((JSONArray)o);
			 }
			 
			 map.put(key, o);
		 }
	
		 return map;
	}
	
	/**
	 * Same recursion for arrays, keeping element order by index.
	 */
	public static List<Object> convertJsonArrayToList(JSONArray jsonArray) throws JSONException {
		 List<Object> list = new ArrayList<Object>();
		 
		 for (int i = 0; i < jsonArray.length(); i++) {
			 Object o = jsonArray.get(i);
			 
			 if(o instanceof JSONObject) {
				 o = convertJsonToMap((JSONObject)o);
			 } else if(o instanceof JSONArray) {
				 o = convertJsonArrayToList((JSONArray)o);
			 }
			 
			 list.add(o);
		 }
	
		 return list;
	}
	
}
