/*
 * Drives Google Play's billing service through a bound IInAppBillingService: startSetup binds it
 * and stores the binder in mService, which every later call needs. Inventory queries and consumes
 * call the service on the caller's thread and hand an IabResult to the listener before they
 * return. A purchase happens in two steps: launchPurchaseFlow opens the store's buy screen and
 * remembers one listener and request code, and handleActivityResult, fed from the activity's
 * onActivityResult, finishes it. Purchase data from either path is kept only if its SHA1withRSA
 * signature matches the Base64 public key given at construction.
 */
package com.altalix.unityplugins.util;

import static com.android.vending.billing.IInAppBillingService.*;

import android.app.*;
import android.content.*;
import android.os.*;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.*;
import java.security.spec.X509EncodedKeySpec;
import java.util.*;

// Google Play's in-app billing v3. Own codes: -1001 remote error, -1002 bad data, -1003 bad signature,
// -1004 send failed, -1005 cancelled.
public class IabHelper
{
	private static final String INAPP = "inapp";

	public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }

	public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inv); }

	public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase info); }

	public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

	private final Context mContext;
	private final String mSignatureBase64;
	private boolean mDebugLog;
	private IInAppBillingService mService;
	/**
	 * Request code and listener of the single pending purchase; a second launch overwrites the
	 * first.
	 */
	private int mRequestCode;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey)
	{
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable)
	{
		mDebugLog = enable;
	}

	private IabResult result(int response, String message)
	{
		// Every result passes through here, so turning on debug logging logs each outcome with its
		// code.
		if (mDebugLog)
			Log.d("IabHelper", message + ": " + response);
		return new IabResult(response, message);
	}

	public void startSetup(final OnIabSetupFinishedListener listener)
	{
		ServiceConnection connection = new ServiceConnection()
		{
			public void onServiceConnected(ComponentName name, IBinder service)
			{
				mService = IInAppBillingService.Stub.asInterface(service);
				int response = 3; // billing unavailable
				try
				{
					// asInterface gives null when the binder is not a billing service, and the
					// manual call below passes null, so both cases keep response 3.
					if (mService != null)
						response = mService.isBillingSupported(3, mContext.getPackageName(), INAPP);
				}
				catch (RemoteException e)
				{
					response = -1001;
				}
				listener.onIabSetupFinished(result(response, "Billing setup"));
			}

			public void onServiceDisconnected(ComponentName name)
			{
				mService = null;
			}
		};
		// When the bind cannot start, the callback is run by hand with no binder, so the listener
		// still hears once that billing is unavailable.
		if (!mContext.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), connection, Context.BIND_AUTO_CREATE))
			connection.onServiceConnected(null, null);
	}

	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener)
	{
		Inventory inv = new Inventory();
		int response;
		try
		{
			// Needs a connected service: mService is null before setup connects or after a
			// disconnect, and this call then throws NullPointerException, which is not caught.
			Bundle owned = mService.getPurchases(3, mContext.getPackageName(), INAPP, null);
			response = owned.getInt(RESPONSE_CODE);
			ArrayList<String> data = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> signatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
			// Testing response in the loop condition skips the lists when the store reports an
			// error. data and signatures are read by the same index, so the two lists must be the
			// same length.
			for (int i = 0; response == 0 && i < data.size(); i++)
			{
				// A purchase with a bad signature is dropped without changing response, so the
				// inventory lists only purchases signed with this key.
				if (verify(data.get(i), signatures.get(i)))
					inv.mPurchases.add(new Purchase(data.get(i)));
			}
			if (response == 0 && querySkuDetails)
			{
				Bundle skus = new Bundle();
				// moreSkus is copied into the request; a null list throws NullPointerException
				// here.
				skus.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(moreSkus));
				Bundle details = mService.getSkuDetails(3, mContext.getPackageName(), INAPP, skus);
				response = details.getInt(RESPONSE_CODE);
				if (response == 0)
					for (String json : details.getStringArrayList(DETAILS_LIST))
					{
						SkuDetails d = new SkuDetails(json);
						// Keyed by productId, so a duplicate SKU keeps the details that come last.
						inv.mSkuMap.put(d.mSku, d);
					}
			}
		}
		catch (RemoteException | JSONException e)
		{
			// A JSON error in any one entry ends the whole query, but the listener still receives
			// the inventory gathered up to that point.
			response = e instanceof JSONException ? -1002 : -1001;
		}
		listener.onQueryInventoryFinished(result(response, "Inventory refresh"), inv);
	}

	public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener)
	{
		int response = -1002; // nothing to consume
		try
		{
			if (purchase != null)
				response = mService.consumePurchase(3, mContext.getPackageName(), purchase.mToken);
		}
		catch (RemoteException e)
		{
			response = -1001;
		}
		// A null listener is allowed; the consume still runs and its result is dropped.
		if (listener != null)
			listener.onConsumeFinished(purchase, result(response, "Consume"));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
	{
		int response;
		try
		{
			Bundle buyIntentBundle = mService.getBuyIntent(3, mContext.getPackageName(), sku, INAPP, extraData);
			response = buyIntentBundle.getInt(RESPONSE_CODE);
			// Only a 0 response saves the listener and returns without calling it; the result then
			// arrives later through handleActivityResult. Any other response, or a failure to send
			// the intent, calls the listener at once with a null purchase.
			if (response == 0)
			{
				mRequestCode = requestCode;
				mPurchaseListener = listener;
				act.startIntentSenderForResult(((PendingIntent) buyIntentBundle.getParcelable(BUY_INTENT)).getIntentSender(), requestCode, new Intent(), 0, 0, 0);
				return;
			}
		}
		catch (RemoteException | IntentSender.SendIntentException e)
		{
			response = -1004;
		}
		listener.onIabPurchaseFinished(result(response, "Buy " + sku), null);
	}

	/**
	 * Returns false when no purchase is pending or the code does not match, so the caller can
	 * handle its other results. True means the listener was called exactly once.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (mPurchaseListener == null || requestCode != mRequestCode)
			return false;
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before the listener runs, so a repeated result for the same code returns false
		// instead of notifying twice.
		mPurchaseListener = null;
		// A null intent is treated as empty: RESULT_OK then reads response 0, the missing data
		// fails verification, and the listener gets -1003.
		if (data == null)
			data = new Intent();
		// Any result code other than RESULT_OK becomes -1005. With RESULT_OK, a missing
		// RESPONSE_CODE extra counts as 0.
		int response = resultCode == Activity.RESULT_OK ? data.getIntExtra(RESPONSE_CODE, 0) : -1005;
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		if (response == 0 && !verify(purchaseData, data.getStringExtra("INAPP_DATA_SIGNATURE")))
			response = -1003;
		try
		{
			listener.onIabPurchaseFinished(result(response, "Purchase"), response == 0 ? new Purchase(purchaseData) : null);
		}
		catch (JSONException e)
		{
			// A verified but unparsable purchase reports -1002 here, still with a single listener
			// call.
			listener.onIabPurchaseFinished(result(-1002, "Purchase"), null);
		}
		return true;
	}

	/**
	 * Decodes the key on every call. Any failure, such as null data or signature, bad Base64 or a
	 * bad key, returns false instead of throwing.
	 */
	private boolean verify(String signedData, String signature)
	{
		try
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64, Base64.DEFAULT))));
			sig.update(signedData.getBytes("UTF-8"));
			return sig.verify(Base64.decode(signature, Base64.DEFAULT));
		}
		catch (Exception e)
		{
			return false;
		}
	}
}
