/*
 * Turns each incoming GCM push into a system notification and saves the push's extras in the app's
 * private shared preferences so the activity can read them later. onMessage writes the preferences
 * first, then builds a one-shot PendingIntent to MainActivity and posts the notification. The
 * other callbacks do nothing.
 */
package kr.valnora.girlfriendsnine;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMBaseIntentService;
import com.altalix.unityplugins.MainActivity;

public class GCMIntentService extends GCMBaseIntentService {

    /**
     * Read once by the constructor, so it must be assigned before the system creates this service.
     */
    public static String senderId = "";

    public GCMIntentService() {
        super(senderId);
    }

    @Override
    protected void onError(Context context, String errorId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // A missing "coin" extra is stored as 0, but a non-numeric value makes Integer.parseInt
        // throw, so no preferences are saved and no notification is shown.
        String str_coin = intent.getStringExtra("coin");

        SharedPreferences pref = context.getSharedPreferences("kr.valnora.girlfriendsnine", Context.MODE_PRIVATE);
        // n_fromNoti marks that a push arrived, and n_popup is true only for the exact string
        // "true".
        pref.edit()
                .putBoolean("n_fromNoti", true)
                .putInt("n_coin", str_coin == null ? 0 : Integer.parseInt(str_coin))
                .putString("n_market_url", intent.getStringExtra("market_url"))
                .putBoolean("n_popup", "true".equals(intent.getStringExtra("popup")))
                .putString("n_popup_title", intent.getStringExtra("popup_title"))
                .putString("n_popup_msg", intent.getStringExtra("popup_msg"))
                .commit();

        // FLAG_ONE_SHOT lets this PendingIntent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, MainActivity.REQUEST_NOTIFICATION, notificationIntent, PendingIntent.FLAG_ONE_SHOT);

        // getIdentifier returns 0 if no drawable of that name exists.
        int push_icon = getResources().getIdentifier("kr.valnora.girlfriendsnine:drawable/app_icon", null, null);

        Notification notification = new Notification.Builder(context)
                .setContentTitle(intent.getStringExtra("title"))
                .setTicker(intent.getStringExtra("ticker"))
                .setContentText(intent.getStringExtra("msg"))
                .setSmallIcon(push_icon)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build();

        // The fixed id 0 makes each new push replace the previous notification.
        notificationManager.notify(0, notification);

    }

    @Override
    protected void onRegistered(Context context, String regId) {
    }

    @Override
    protected void onUnregistered(Context context, String regId) {
    }
}
