/*
 * Base class for a store platform. A subclass keeps the Activity and listener in setup, then gets
 * Activity results and teardown. It hands the game codes wrapped by formatCppData.
 * getCurrentActivity gives null until a subclass sets parent. The default onExit ends the
 * Activity, and the other hooks do nothing and return an empty string.
 */
package com.cyverex.gameapi;

import android.app.Activity;
import android.content.Intent;

import com.cyverex.gameapi.util.ActionListener;

import org.json.JSONException;
import org.json.JSONObject;

// A store platform, which the Activity and the game reach through GameAPI
public abstract class PlatformService {
	protected Activity parent;
	protected ActionListener purchaseListener;

	public abstract void setup(Activity _parent, ActionListener listener);
	public abstract void onActivityResult(int requestCode, int responseCode, Intent data);
	public abstract void destroy();

	// What the game is handed: the code under "result", any data under "data"
	public JSONObject formatCppData(int code, JSONObject data){
		JSONObject obj = new JSONObject();
		try{
			obj.put("result", code);
			if(data != null){
				obj.put("data", data);
			}
		}catch(JSONException e){
		}
		return obj;
	}

	public Activity getCurrentActivity(){
		return parent;
	}

	public String onExit(JSONObject jsonObject, ActionListener listener){
		// Ignores both arguments; parent must be set, or the finish call throws a
		// NullPointerException.
		parent.finish();
		return "";
	}

	public String onGameResume(){
		return "";
	}

	public String gameLoginCallback(JSONObject json){
		return "";
	}
}
