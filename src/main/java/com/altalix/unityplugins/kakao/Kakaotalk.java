/*
 * Static helpers that send a link or app data through KakaoLink, tagging each send with this app's
 * package name, its installed version name and UTF-8 encoding. Each send returns silently when the
 * link intent is not available. NameNotFoundException can only come from looking up the app's own
 * package version.
 */
package com.altalix.unityplugins.kakao;

import android.app.Activity;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class Kakaotalk
{
	private static String encoding = "UTF-8";

	public static void sendUrlLink(Activity activity, String url, String message, String appName)
			throws PackageManager.NameNotFoundException
	{
		KakaoLink kakaoLink = KakaoLink.getLink(activity
				.getApplicationContext());

		if (!kakaoLink.isAvailableIntent())
		{
			return;
		}

		// 보내기
		kakaoLink.openKakaoLink(activity,
				url,
				message,

				activity.getPackageName(),
				activity
						.getPackageManager()
						.getPackageInfo(activity.getPackageName(), 0).versionName,

				appName, encoding);
	}

	public static void sendAppData(Activity activity, String installUrl, String executeUrl, String url, String message , String appName)
			throws PackageManager.NameNotFoundException
	{
		// The metadata list holds one map for Android phones carrying the install and execute
		// URLs; Hashtable rejects null values, so both URLs must be non-null.
		ArrayList<Map<String, String>> metaInfoArray = new ArrayList<Map<String, String>>();

		Map<String, String> metaInfoAndroid = new Hashtable<String, String>(1);
		metaInfoAndroid.put("os", "android");
		metaInfoAndroid.put("devicetype", "phone");
		metaInfoAndroid.put("installurl", installUrl);
		metaInfoAndroid.put("executeurl", executeUrl);
		metaInfoArray.add(metaInfoAndroid);

		KakaoLink kakaoLink = KakaoLink.getLink(activity
				.getApplicationContext());

		if (!kakaoLink.isAvailableIntent())
			return;

		// 보내기
		kakaoLink.openKakaoAppLink(activity, url,
				message,
				activity.getPackageName(),
				activity
						.getPackageManager()
						.getPackageInfo(activity.getPackageName(), 0).versionName,
				appName, encoding, metaInfoArray);
	}

	public static boolean hasKakaotalk(Activity activity)
	{
		return KakaoLink.getLink(activity.getApplicationContext()).isAvailableIntent();
	}
}
