/*
 * Reads one application meta-data entry from the manifest as text, or null when the package, the
 * meta-data bundle or the key is missing.
 */
package com.cyverex.gameapi.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class RayMetaUtil {
	// The <application> meta-data under name, read as type, or null
	public static String getMetaValue(Context context, String name, String type){
		try{
			Bundle meta = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// With type "string", a value of another type gives null from Bundle.getString; any
			// other type uses toString, so an int 5 becomes "5".
			Object value = meta == null ? null : type.equals("string") ? meta.getString(name) : meta.get(name);
			return value == null ? null : value.toString();
		}catch(PackageManager.NameNotFoundException e){
			return null;
		}
	}
}
