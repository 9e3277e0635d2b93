/*
 * Keeps one static PlatformService, stored and set up by init, so the Activity and the game reach
 * the same instance through getPlatform. It also passes results to a listener, logs errors under
 * the GameAPI tag and checks the manifest for a Facebook app id.
 */
package com.cyverex.gameapi;

import android.app.Activity;
import android.util.Log;

import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.RayMetaUtil;

import org.json.JSONObject;

// The static bridge between the game and its store platform
public class GameAPI {
	private static PlatformService platform;

	public static void init(Activity _activity, PlatformService _platform, ActionListener listener){
		platform = _platform;
		platform.setup(_activity, listener);
	}

	public static PlatformService getPlatform(){
		return platform;
	}

	public static void outputResponse(int action, JSONObject data, ActionListener listener){
		// A null listener drops the result silently.
		if(listener != null){
			listener.callback(action, data);
		}
	}

	public static void errorHandler(int code, String message){
		Log.e("GameAPI", code + ": " + message);
	}

	public static boolean checkIfHasFacebookFunction(){
		// Reads platform, so init must have run first; true only when that meta-data exists and is
		// a string.
		return RayMetaUtil.getMetaValue(platform.getCurrentActivity(), "com.facebook.sdk.ApplicationId", "string") != null;
	}
}
