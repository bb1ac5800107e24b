/*
 * Unity host activity that Unity code calls into by method name. Init and InitGCM build the
 * billing and push helpers. Purchase and getPrice use billing without a null check, so Init must
 * run first. onActivityResult gives billing first claim on results so the purchase flow can
 * finish. onResume picks up data a push notification left in shared preferences, copies it into
 * the public fields, and tells the GlobalManager object to check it. getFromNoti then hands out
 * the flag once.
 */
package com.altalix.unityplugins;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.altalix.unityplugins.gcm.GCM;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class MainActivity extends UnityPlayerActivity
{
    private final static String TAG = "AltaLix";
    private InAppBilling billing = null;
    private GCM gcm = null;

    /**
     * Request code that GCMIntentService gives to the notification's PendingIntent.
     */
    public final static int REQUEST_NOTIFICATION = 10001;

    public boolean fromNoti = false;
    public int coin = 0;
    public String market_url = "";
    public boolean popup = false;
    public String popup_title = "";
    public String popup_msg = "";

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
    }

    public void InitGCM(String senderId)
    {
        gcm = new GCM(this, senderId);
    }

    public String getGCMId()
    {
        // Returns an empty string before InitGCM; afterwards the helper re-reads the current
        // registration id, which can still be empty while registration is in progress.
        return gcm != null ? gcm.getRegId() : "";
    }

    public void Init(String key, String objectName, String onInit, String onPurchased, String[] items)
    {
        billing = new InAppBilling(this, key, objectName, onInit, onPurchased, items);
    }

    public void Purchase(String item, int request, String payload)
    {
        billing.Purchase(item, request, payload);
    }

    public String getPrice(String itemCode)
    {
        return billing.getPrice(itemCode);
    }

    public boolean checkWhatsApp()
    {
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType("text/plain");
        waIntent.setPackage("com.whatsapp");

        // True only if some activity in that package accepts a plain-text send intent.
        return !getPackageManager().queryIntentActivities(waIntent, 0).isEmpty();
    }

    public boolean sendWhatsAppMessage(String title, String text)
    {
        Intent waIntent = new Intent(Intent.ACTION_SEND);
        waIntent.setType("text/plain");
        waIntent.setPackage("com.whatsapp");
        // The intent is dropped when no matching app exists, so nothing starts and the method
        // returns false; otherwise a chooser titled with title opens with text as the message.
        if(!checkWhatsApp()) waIntent = null;
        if(waIntent != null)
        {
            waIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(waIntent, title));
        }
        return waIntent != null;
    }

    /**
     * Called when activity is resumed.
     * Reads the data stored by a notification and tells Unity about it.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        Log.d(TAG, "onResume");

        SharedPreferences pref = getSharedPreferences("kr.valnora.girlfriendsnine", MODE_PRIVATE);
        // The assignment sets fromNoti as well as testing it; the stored flag is cleared at once
        // so the same notification data is handled on only one resume.
        if(fromNoti = pref.getBoolean("n_fromNoti", false))
        {
            pref.edit().putBoolean("n_fromNoti", false).commit();

            coin = pref.getInt("n_coin", 0);
            market_url = pref.getString("n_market_url", "");
            popup = pref.getBoolean("n_popup", false);
            popup_title = pref.getString("n_popup_title", "");
            popup_msg = pref.getString("n_popup_msg", "");

            Log.d(TAG, String.format("coin = %d", coin));
            Log.d(TAG, String.format("market_url = %s", market_url));
            Log.d(TAG, String.format("popup = %s", popup ? "true" : "false"));
            Log.d(TAG, String.format("popup_title = %s", popup_title));
            Log.d(TAG, String.format("popup_msg = %s", popup_msg));

            UnityPlayer.UnitySendMessage("GlobalManager", "CheckNotification", "");
        }
        else
        {
            Log.d(TAG, "fromNoti is false");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Results that billing does not handle, and all results before Init has run, fall through
        // to the base class.
        if (billing == null || !billing.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    public void GoToMarket(String packageName)
    {
        startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id=" + packageName)));
    }

    public boolean getFromNoti()
    {
        // Read-and-clear: the first call after a notification resume returns true, and later calls
        // return false until the next one.
        boolean save = fromNoti;
        fromNoti = false;
        return save;
    }
}
