// Stand-in for the Play Store's billing service: nothing is owned, and its purchase screen is not rebuilt.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.*;
import android.os.Bundle;

import java.util.ArrayList;

public class PlayBillingStandIn extends IInAppBillingService.Stub {
	private final Context context;

	public PlayBillingStandIn(Context context) {
		this.context = context;
	}

	/**
	 * Always answers 0 whatever the arguments, where Play can refuse, such as 7 for an owned item.
	 */
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent purchase = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchase, PendingIntent.FLAG_IMMUTABLE));
		return bundle;
	}

	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		for (String list : new String[] {"INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST", "INAPP_DATA_SIGNATURE_LIST"}) {
			bundle.putStringArrayList(list, new ArrayList<String>());
		}
		return bundle;
	}

	// 8: the item is not owned
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return 8;
	}
}
