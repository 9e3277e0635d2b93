/*
 * Builds the GoogleService platform through GameAPI.init when created, then forwards Activity
 * results, resumes and destruction to whatever platform GameAPI holds. It must be created before
 * any of those calls, because they read the platform that init set.
 */
package com.cyverex.googleplay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.cyverex.gameapi.GameAPI;

// The launcher: starts the game's bridge on Google Play, and hands it its results and lifecycle
public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The listener stands for the game
		GameAPI.init(this, new GoogleService(), (action, data) -> Log.i("Game", action + " " + data));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to the platform, whatever its request code; the tests use 10001 for
		// purchases.
		GameAPI.getPlatform().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onResume() {
		super.onResume();
		GameAPI.getPlatform().onGameResume();
	}

	@Override
	protected void onDestroy() {
		// The platform's destroy runs before super.onDestroy; destroyUnbindsBilling expects
		// exactly one service unbound through it.
		GameAPI.getPlatform().destroy();
		super.onDestroy();
	}
}
