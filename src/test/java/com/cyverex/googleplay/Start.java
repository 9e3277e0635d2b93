package com.cyverex.googleplay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.*;
import android.os.IBinder;

import com.android.vending.billing.PlayBillingStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowLog;

// The start: opens the launcher Activity as a user opens the app, the Play billing stand-in bound
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void open() {
		// Shows the stub SDKs' log lines on the console while the app starts.
		ShadowLog.stream = System.out;
		Application app = RuntimeEnvironment.getApplication();
		bindBilling(app, new PlayBillingStandIn(app));
		Robolectric.buildActivity(MainActivity.class).setup();
	}

	static void bindBilling(Application app, IBinder billing) {
		// Robolectric matches bind requests by Intent.filterEquals, so the platform's bind intent
		// must have this action and package to receive billing.
		Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		// The component name is what the connection is told it reached, and billing is the binder
		// it gets.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("com.android.vending", "Billing"), billing);
	}
}
