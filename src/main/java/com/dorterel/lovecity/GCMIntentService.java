/*
 * Push message service: each message is saved into shared preferences for MainActivity to read on
 * resume, then shown as a notification that reopens MainActivity. The error, register and
 * unregister callbacks do nothing.
 */
package com.dorterel.lovecity;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gcm.GCMBaseIntentService;
import com.altalix.unityplugins.MainActivity;

public class GCMIntentService extends GCMBaseIntentService
{
	public static String senderId = "";
	public GCMIntentService()
	{
		// senderId must already hold the sender id when the service is constructed; otherwise the
		// empty default is passed.
		super(senderId);
	}

	@Override
	protected void onError( Context context,String errorId )
	{

	}

	@Override
	protected void onMessage(Context context,Intent intent )
	{
		NotificationManager notificationManager = ( NotificationManager )getSystemService( NOTIFICATION_SERVICE );
		Intent notificationIntent = new Intent( context , MainActivity.class );
		notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP );

		// coin arrives as a string. A missing value stores 0, and a non-numeric one makes parseInt
		// throw before any preference is written.
		String sCoin = intent.getStringExtra( "coin" );

		SharedPreferences pref = context.getSharedPreferences("com.dorterel.lovecity", Context.MODE_PRIVATE);
		pref
				.edit()
				.putBoolean("n_fromNoti", true)
				.putInt("n_coin", sCoin == null ? 0 : Integer.parseInt(sCoin))
				.putString("n_market_url", intent.getStringExtra("market_url"))
				.putBoolean("n_popup", "true".equals(intent.getStringExtra("popup")))
				.putString("n_popup_title", intent.getStringExtra("popup_title"))
				.putString("n_popup_msg", intent.getStringExtra("popup_msg"))
				.commit();

		// FLAG_ONE_SHOT lets the pending intent fire once; CLEAR_TOP with SINGLE_TOP brings back
		// an existing MainActivity instead of stacking a new one.
		PendingIntent contentIntent = PendingIntent.getActivity( context , MainActivity.REQUEST_NOTIFICATION , notificationIntent , PendingIntent.FLAG_ONE_SHOT );
		int icon = getResources().getIdentifier( "com.dorterel.lovecity:drawable/app_icon" , null, null );
		Notification notification = new Notification.Builder( context )
											.setContentTitle( intent.getStringExtra( "title" ) )
											.setTicker( intent.getStringExtra( "ticker" ) )
											.setContentText( intent.getStringExtra( "msg" ) )
											.setSmallIcon( icon )
											.setDefaults( Notification.DEFAULT_ALL )
											.setContentIntent( contentIntent )
											.setAutoCancel( true )
											.build();
		// The fixed id 0 makes each new message replace the previous notification rather than add
		// another.
		notificationManager.notify( 0 , notification );
	}

	@Override
	protected void onRegistered(Context context,String sRegId)
	{

	}

	@Override
	protected void onUnregistered(Context context,String regId)
	{

	}
}
