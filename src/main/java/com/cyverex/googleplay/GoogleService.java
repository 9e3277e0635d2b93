/*
 * Connects the game to Google Play in-app billing and sends AppsFlyer and Facebook tracking
 * events. setup binds the billing service asynchronously, and once it connects, checkPay consumes
 * every owned item and clears the purchase lock. purchase starts the Play buy flow;
 * onActivityResult receives the outcome, packs the purchase data and signature into JSON, and
 * reports it through onPurchaseComplete to the stored purchaseListener. lockPurchase is shared
 * state that blocks a second purchase until a result, purchaseCallback or reconnection clears it,
 * and destroy unbinds and drops the references.
 */
package com.cyverex.googleplay;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AppEventsLogger;
import com.cyverex.gameapi.GameAPI;
import com.cyverex.gameapi.PlatformService;
import com.cyverex.gameapi.util.ActionListener;
import com.cyverex.gameapi.util.RayMetaUtil;
import com.cyverex.gameapi.util.StoreItem;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleService extends PlatformService {
	private static final int API_VERSION = 3;
	// Billing response codes
	private static final int BILLING_RESPONSE_RESULT_OK = 0;
	private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	private static final String RESPONSE_CODE = "RESPONSE_CODE";
	private static final String RESPONSE_INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	private static final String RESPONSE_INAPP_ITEM_LIST = "INAPP_PURCHASE_ITEM_LIST";
	private static final String RESPONSE_INAPP_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	private static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	private static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	public static final String ITEM_TYPE_INAPP = "inapp";
	private IInAppBillingService billingService;
	private ServiceConnection mServiceConn;
	/**
	 * uid and paymentURL are filled by updateUserInfo; paymentID and paymentAmount are captured in
	 * purchase and read again on success for tracking events.
	 */
	private String uid, paymentURL, paymentID;
	private Double paymentAmount;
	/**
	 * True from a successful buy-flow launch until onActivityResult, purchaseCallback or a service
	 * reconnection resets it; while true, purchase does nothing.
	 */
	private Boolean lockPurchase = false;
	
	public void setup(Activity _parent,final ActionListener listener){
    	try{
    		parent = _parent;
    		String Dev_Key = RayMetaUtil.getMetaValue(parent, "AppsFlyerKey", "string");
    		String CurrencyCode = RayMetaUtil.getMetaValue(parent, "CurrencyCode", "string");
    		
    		AppsFlyerLib.setAppsFlyerKey(Dev_Key);
    		AppsFlyerLib.setCurrencyCode(CurrencyCode);
    		AppsFlyerLib.sendTracking(parent);
    		
    		// The callbacks arrive later, so billingService stays null until onServiceConnected
    		// runs, and purchase, consumePurchase and checkPay all depend on that having happened.
    		mServiceConn = new ServiceConnection() {
    	        @Override
    	        public void onServiceDisconnected(ComponentName name) {
    	        	billingService = null;
    	        }

    	        @Override
    	        public void onServiceConnected(ComponentName name,
    	                IBinder service) {
    	        	billingService = IInAppBillingService.Stub.asInterface(service);
    	        	// checkPay runs before the unlock, so leftover owned items are consumed before
    	        	// the next purchase is allowed.
    	        	checkPay();
    	        	lockPurchase = false;
    	        }
    	    };
    	    
    	    Intent serviceIntent =
    	            new Intent("com.android.vending.billing.InAppBillingService.BIND");
    	    // Limits the bind intent to the Play Store package so no other app can answer it.
    	    serviceIntent.setPackage("com.android.vending");
    	    parent.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    	    
    		// Success is reported at once, before the binding completes; if any earlier step
    		// throws, the exception is swallowed and the listener is never called.
    		JSONObject result = formatCppData(BILLING_RESPONSE_RESULT_OK, null);
    		if(listener != null) {
    			listener.callback(19, result);
    		}
		}catch(Exception e){
		}
    }
    
    public String purchase(final StoreItem item,ActionListener listener){
    	// While locked, the call returns an empty string without touching the listener.
    	if(!lockPurchase){
    		purchaseListener = listener;
			try {
				System.out.println(item.getPID());
				paymentAmount = item.getTotalPrice();
				paymentID = item.getPID();
				// The developer payload is always an empty string.
				Bundle buyIntentBundle = billingService.getBuyIntent(API_VERSION, parent.getPackageName(), item.getPID(), ITEM_TYPE_INAPP,"");
				Object result = buyIntentBundle.get(RESPONSE_CODE);
				// The code is read as an Object and type-checked, so a missing or non-integer
				// value falls into the error branch.
				if (result instanceof Integer && (Integer) result == BILLING_RESPONSE_RESULT_OK) {
					PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
					// The request code 10001 must match the check in onActivityResult, or the
					// result is ignored.
					parent.startIntentSenderForResult(pendingIntent.getIntentSender(),
							10001, new Intent(), 0, 0, 0);
					// The lock is set only after the buy flow has actually launched.
					lockPurchase = true;
				}else{
					GameAPI.errorHandler(99,"GooglePurchasePlatformError,google result code is :"+result);
				}
			} catch (RemoteException e) {
				GameAPI.errorHandler(3,"GooglePurchaseNetworkError");
			} catch (Exception e){
				GameAPI.errorHandler(99,"GooglePurchaseSystemError"+e.getMessage());
			}
    	}
		return "";
	}
    
    public void onActivityResult(int requestCode, int responseCode, Intent data) {
    	// The lock is cleared first, for every request code, including ones this class ignores.
    	lockPurchase = false;
		if (requestCode == 10001) {
			if (responseCode == Activity.RESULT_OK) {
				if(data == null){
					GameAPI.errorHandler(3, "Google Purchase responses null!");	
				}else{
					Object result = data.getExtras().get(RESPONSE_CODE);
					Object purchaseJSONData = data.getExtras().get(INAPP_PURCHASE_DATA);
					Object dataSignature = data.getExtras().get(INAPP_DATA_SIGNATURE);
					// The raw purchase JSON string and its signature are forwarded exactly as Play
					// returned them.
					JSONObject jsonObj =  new JSONObject();
					try {
						jsonObj.put("data",purchaseJSONData);
						jsonObj.put("signature",dataSignature);
					} catch (JSONException e) {
						GameAPI.errorHandler(6,"Json response data failed!");
						return ;
					}

					// For example, RESPONSE_CODE 0 reports result 0 and sends two AppsFlyer
					// events, 1 reports result 1, and any other value reports error 6.
					if (result instanceof Integer) {
						if ((Integer) result == BILLING_RESPONSE_RESULT_OK) {
							onPurchaseComplete(0, jsonObj);
							AppsFlyerLib.sendTrackingWithEvent(parent, "purchase",""+paymentAmount);
							AppsFlyerLib.sendTrackingWithEvent(parent, paymentID, "");	
						} else if ((Integer) result == BILLING_RESPONSE_RESULT_USER_CANCELED) {
							onPurchaseComplete(1, jsonObj);
						} else {
							GameAPI.errorHandler(6,"");
						}
					}else{
						GameAPI.errorHandler(6, "result is not instanceof Integer");	
					}
				}
			}else if(responseCode == Activity.RESULT_CANCELED){	
				// Backing out of the Play dialog is reported like a canceled purchase, with result
				// 1 and no data.
				onPurchaseComplete(1,null);
			}else {
				GameAPI.errorHandler(6, "Google Purchase error!,google play response Code: "+responseCode);	
			}
		}
	}
    
    public String consumePurchase(JSONObject data) {
    	// optString yields an empty string when the token is missing, and the call still goes
    	// ahead with it.
    	String token = data.optString("purchaseToken");
		try {
			billingService.consumePurchase(API_VERSION, parent.getPackageName(), token);
		} catch (RemoteException e) {	
			GameAPI.errorHandler(3, "Consume purchase failed!");
		}
		return "";
	}
    
    public String onExit(final JSONObject jsonObject,final ActionListener listener){
		// Without a listener the base class handles exit; with one, it answers at once with result
		// 0.
		if (listener == null) {
			super.onExit(jsonObject, listener);
		} else {
			JSONObject obj = formatCppData(0, null);
			GameAPI.outputResponse(14, obj, listener);
		}
		return "";
	}
    
    public String forceUpdateApp(final JSONObject jsonObject,final ActionListener listener) {
		String updateUrl = jsonObject.optString("updateUrl");
		if (updateUrl.equals("")){
			String packageName = parent.getPackageName();
			updateUrl = "market://details?id="+packageName;
		}
		Uri uri = Uri.parse(updateUrl);
		Intent intent = new Intent(Intent.ACTION_VIEW,uri);
		getCurrentActivity().startActivity(intent);
		return "";
	}
    
    public String purchaseCallback(int result,JSONObject json){
		lockPurchase = false;
		// Only results 0 and 1 reach the listener; any other value just clears the lock.
		switch(result){
			case 0:
				onPurchaseComplete(result, json);
				break;
			case 1:
				onPurchaseComplete(result, json);
				break;
		}
		return "";
	}
    
    public void updateUserInfo(JSONObject info) {
		if(info!=null){
			// A null info keeps the previous values, while missing keys become empty strings.
			uid = info.optString("uin");
			paymentURL = info.optString("payserver");
			System.out.println("=======payUrl="+paymentURL);
		}
	}
	
	public String getUID(){
		return uid;
	}
	
	public String getPaymentURL(){
		return paymentURL;
	}
	
	public void destroy(){
		// Unbinding happens only while connected; after a disconnect billingService is null and
		// the unbind is skipped.
		if(billingService != null){
			parent.unbindService(mServiceConn);
		}
		mServiceConn = null;
		billingService = null;
		parent = null;
	}
	
	private void onPurchaseComplete(int resultCode, JSONObject data) {
		JSONObject obj = formatCppData(resultCode, data);
		GameAPI.outputResponse(11, obj, purchaseListener);
	}
	
	// Consumes every owned in-app item reported by Google Play
	private void checkPay(){
		try{
			// A null continuation token requests the first batch of owned items.
			Bundle ownedItems = billingService.getPurchases(API_VERSION, parent.getPackageName(), ITEM_TYPE_INAPP, null);
			int response = ((Number) ownedItems.get(RESPONSE_CODE)).intValue();
			// All three lists must be present, or nothing is consumed.
			if(response == BILLING_RESPONSE_RESULT_OK && ownedItems.containsKey(RESPONSE_INAPP_ITEM_LIST)
						      && ownedItems.containsKey(RESPONSE_INAPP_PURCHASE_DATA_LIST)
						      && ownedItems.containsKey(RESPONSE_INAPP_SIGNATURE_LIST)) {
				ArrayList<String> purchaseDataList = ownedItems.getStringArrayList(RESPONSE_INAPP_PURCHASE_DATA_LIST);
				for (int i = 0; i < purchaseDataList.size(); ++i) {
					try {
						JSONObject jsonObject = new JSONObject(purchaseDataList.get(i));
						String token = jsonObject.optString("purchaseToken");	
						billingService.consumePurchase(API_VERSION, parent.getPackageName(), token);
					} catch (JSONException e) {
						// A malformed entry is skipped, but a RemoteException from any consume
						// call ends the whole loop.
						continue;
					}
				}
			}
		}catch(RemoteException e){
			GameAPI.errorHandler(3, "GooglePurchaseNetworkError,checkPay");
		}
	}
	
	public String onGameResume(){
		// The Facebook activation event is sent only when the game has the Facebook function
		// enabled.
		if(GameAPI.checkIfHasFacebookFunction()){
			AppEventsLogger.activateApp(parent);
		}
		return super.onGameResume();
	}

	public String gameLoginCallback(JSONObject json) {
		System.out.println(json.toString());
		// The value is appended to the event name, so "3" gives user_back_day3 and a missing value
		// gives user_back_day.
		String backdaystr = json.optString("backday");
		AppsFlyerLib.sendTrackingWithEvent(parent, "login","");
		AppsFlyerLib.sendTrackingWithEvent(parent, "user_back_day"+backdaystr, "");
		return super.gameLoginCallback(json);
	}

}
