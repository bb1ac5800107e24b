// Stand-in for Google's GCM client library (not served); register() also plays Google's push service.
package com.google.android.gcm;

import android.content.*;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar
{
	/**
	 * Empty here, unlike the GCM library, which throws UnsupportedOperationException when the
	 * device lacks Google Services Framework.
	 */
	public static void checkDevice(Context context)
	{
	}

	public static void checkManifest(Context context)
	{
		String permission = context.getPackageName() + ".permission.C2D_MESSAGE";
		try
		{
			context.getPackageManager().getPermissionInfo(permission, 0);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			throw new IllegalStateException("Application does not define permission " + permission);
		}
	}

	static SharedPreferences preferences(Context context)
	{
		return context.getSharedPreferences("com.google.android.gcm", Context.MODE_PRIVATE);
	}

	public static String getRegistrationId(Context context)
	{
		return preferences(context).getString("regId", "");
	}

	// The push service's answer: a new registration id, sent to the app's GCMIntentService.
	public static void register(Context context, String... senderIds)
	{
		String packageName = context.getPackageName();
		context.startService(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.setClassName(packageName, packageName + ".GCMIntentService")
				.putExtra("registration_id", UUID.randomUUID().toString()));
	}
}
