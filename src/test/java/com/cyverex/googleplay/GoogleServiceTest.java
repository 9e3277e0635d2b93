/*
 * Tests GoogleService through the real MainActivity. Each test binds a PaidBilling that owns one
 * purchase, then opens the Activity so that setup and resume have already run. It then calls the
 * platform and checks the listener's recorded calls, Robolectric's shadows and the messages logged
 * under each stub's tag. The assertions expect action 19 after setup, 11 for purchases and 14 for
 * exit.
 */
package com.cyverex.googleplay;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.Bundle;

import com.android.vending.billing.PlayBillingStandIn;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.util.*;

import java.util.*;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GoogleServiceTest {
	// Billing that owns a purchase: paid, which only a test may make it
	static class PaidBilling extends PlayBillingStandIn {
		/**
		 * Tokens passed to consumePurchase, in call order; setup adds "owned" first.
		 */
		List<String> consumed = new ArrayList<>();
		/**
		 * Response code written into every buy bundle; it stays 0 unless a test sets it, as
		 * purchaseErrorsReachErrorHandler does with 4.
		 */
		int buyCode;

		PaidBilling(Context context) {
			super(context);
		}

		public Bundle getBuyIntent(int version, String pkg, String sku, String type, String payload) {
			Bundle bundle = super.getBuyIntent(version, pkg, sku, type, payload);
			bundle.putInt("RESPONSE_CODE", buyCode);
			return bundle;
		}

		public Bundle getPurchases(int version, String pkg, String type, String token) {
			Bundle bundle = super.getPurchases(version, pkg, type, token);
			bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST").add("{\"purchaseToken\":\"owned\"}");
			return bundle;
		}

		public int consumePurchase(int version, String pkg, String token) {
			consumed.add(token);
			return 0;
		}
	}

	Application app = RuntimeEnvironment.getApplication();
	PaidBilling billing = new PaidBilling(app);
	List<String> calls = new ArrayList<>();
	/**
	 * Records each callback as the action, a space and the JSON text, which is the form the
	 * assertions compare.
	 */
	ActionListener listener = (action, data) -> calls.add(action + " " + data);
	StoreItem item = new StoreItem("gems", 0.99);
	ActivityController<MainActivity> controller;
	MainActivity activity;
	GoogleService platform;

	@Before
	public void open() {
		// The binding must be registered before the Activity is built, so the bind made during
		// setup finds PaidBilling; setup() runs create, start and resume.
		Start.bindBilling(app, billing);
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		// The cast holds because MainActivity always passes a GoogleService to init.
		platform = (GoogleService) GameAPI.getPlatform();
	}

	static String log(String tag) {
		// Joins every message logged under tag, each followed by a newline; assertions match this
		// text exactly or by its ending.
		return ShadowLog.getLogsForTag(tag).stream().map(line -> line.msg + "\n").reduce("", String::concat);
	}

	static Intent result(int code) {
		// A purchase result with the given code, data "d" and signature "s", which the expected
		// JSON echoes back under data.
		return new Intent().putExtra("RESPONSE_CODE", code).putExtra("INAPP_PURCHASE_DATA", "d").putExtra("INAPP_DATA_SIGNATURE", "s");
	}

	@Test
	public void setupTracksReportsAndConsumesOwned() {
		// Setup must log key, currency and tracking in that order, answer 19 with result 0, and
		// consume the one owned token.
		assertEquals("key appsflyer-dev-key\ncurrency USD\ntracking com.cyverex.googleplay\n", log("AppsFlyer"));
		assertEquals("19 {\"result\":0}\n", log("Game"));
		assertEquals(List.of("owned"), billing.consumed);
	}

	@Test
	public void purchaseStartsOneScreen() {
		platform.purchase(item, listener);
		platform.purchase(item, listener);
		// Two purchase calls must start only one screen: after the first started activity is
		// taken, no second one is left.
		assertEquals(10001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		assertEquals("gems", shadowOf(app).getNextStartedActivity().getStringExtra("sku"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void purchaseResultReachesListener() {
		platform.purchase(item, listener);
		// Codes 0 and 1 both return the data and signature; a cancel with a null intent gives
		// result 1 with no data.
		activity.onActivityResult(10001, Activity.RESULT_OK, result(0));
		activity.onActivityResult(10001, Activity.RESULT_OK, result(1));
		activity.onActivityResult(10001, Activity.RESULT_CANCELED, null);
		String data = ",\"data\":{\"data\":\"d\",\"signature\":\"s\"}}";
		assertEquals(List.of("11 {\"result\":0" + data, "11 {\"result\":1" + data, "11 {\"result\":1}"), calls);
		// The log must end with a purchase event valued at the item's 0.99 and then a gems event
		// with an empty value.
		assertTrue(log("AppsFlyer").endsWith("event purchase value 0.99\nevent gems value \n"));
	}

	@Test
	public void purchaseErrorsReachErrorHandler() {
		// replaceAll keeps only the code before each colon, so the four logged errors must read
		// 99, 3, 6 and 6 in that order.
		billing.buyCode = 4;
		platform.purchase(item, listener);
		activity.onActivityResult(10001, Activity.RESULT_OK, null);
		activity.onActivityResult(10001, Activity.RESULT_OK, result(6));
		activity.onActivityResult(10001, Activity.RESULT_FIRST_USER, null);
		assertEquals("99\n3\n6\n6\n", log("GameAPI").replaceAll(":.*", ""));
	}

	@Test
	public void consumeHandsTokenToBilling() {
		// consumed already holds "owned" from setup, so "t2" must follow it.
		platform.consumePurchase(new JSONObject(Map.of("purchaseToken", "t2")));
		assertEquals(List.of("owned", "t2"), billing.consumed);
	}

	@Test
	public void exitAnswersListenerOrFinishes() {
		// With a listener, exit answers 14 with result 0 and leaves the Activity open; with no
		// listener it finishes the Activity.
		platform.onExit(null, listener);
		assertEquals(List.of("14 {\"result\":0}"), calls);
		assertFalse(activity.isFinishing());
		platform.onExit(null, null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void forceUpdateOpensUrlOrMarket() {
		// An updateUrl is opened as given; without one, the market page for the app's own package
		// opens.
		platform.forceUpdateApp(new JSONObject(Map.of("updateUrl", "http://u")), listener);
		assertEquals("http://u", shadowOf(activity).getNextStartedActivity().getDataString());
		platform.forceUpdateApp(new JSONObject(), listener);
		assertEquals("market://details?id=com.cyverex.googleplay", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void purchaseCallbackReachesListener() {
		platform.purchase(item, listener);
		// purchaseCallback takes no listener, so both calls must reach the one given to purchase.
		platform.purchaseCallback(0, null);
		platform.purchaseCallback(1, null);
		assertEquals(List.of("11 {\"result\":0}", "11 {\"result\":1}"), calls);
	}

	@Test
	public void resumeActivatesFacebook() {
		// setup() already ran onResume, so exactly one activation is logged.
		assertEquals("activateApp com.cyverex.googleplay\n", log("AppEventsLogger"));
	}

	@Test
	public void loginTracksBackDay() {
		// A backday of 3 must log a login event and then user_back_day3, both with empty values.
		platform.gameLoginCallback(new JSONObject(Map.of("backday", 3)));
		assertTrue(log("AppsFlyer").endsWith("event login value \nevent user_back_day3 value \n"));
	}

	@Test
	public void destroyUnbindsBilling() {
		// Destroying the Activity runs the platform's destroy, which must leave exactly one
		// unbound service connection.
		controller.destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
