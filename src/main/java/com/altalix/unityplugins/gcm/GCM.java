/*
 * Registers the device for push messages. The constructor hands the sender id to the intent
 * service, checks the device and manifest, and registers only when no id is stored yet. getRegId
 * re-reads and caches the current id.
 */
package com.altalix.unityplugins.gcm;

import android.content.Context;

import com.google.android.gcm.GCMRegistrar;

import kr.valnora.girlfriendsnine.GCMIntentService;

public class GCM
{
	private String strRegId = null;
	private Context context;

	public GCM( Context context,String senderId )
	{
		this.context = context;
		GCMIntentService.senderId = senderId;
		GCMRegistrar.checkDevice( context );
		GCMRegistrar.checkManifest( context );
		strRegId = GCMRegistrar.getRegistrationId( context );

		if ( strRegId == null || strRegId.equals( "" ) )
			GCMRegistrar.register( context , senderId );
	}
	
	public String getRegId() { return strRegId = GCMRegistrar.getRegistrationId( context ); }
}
