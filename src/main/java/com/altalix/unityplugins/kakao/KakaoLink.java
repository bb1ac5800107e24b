package com.altalix.unityplugins.kakao;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.*;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.*;

public class KakaoLink
{
	private static final String KAKAOLINK_URI = "kakaolink://sendurl?";

	private final Context context;

	private KakaoLink(Context context)
	{
		this.context = context;
	}

	public static KakaoLink getLink(Context context)
	{
		return new KakaoLink(context);
	}

	public boolean isAvailableIntent()
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(KAKAOLINK_URI));
		return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
	}

	public void openKakaoLink(Activity activity, String url, String message, String appId, String appVer, String appName, String encoding)
	{
		open(activity, encoding, "link", url, message, appId, appVer, appName);
	}

	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer, String appName, String encoding,
			ArrayList<Map<String, String>> metaInfoArray)
	{
		// Each map becomes one JSON object, so a single map {os=android} yields
		// {"metainfo":[{"os":"android"}]} as the sixth value; an empty list yields
		// {"metainfo":[]}.
		JSONArray metaInfo = new JSONArray();
		for (Map<String, String> info : metaInfoArray)
			metaInfo.put(new JSONObject(info));
		open(activity, encoding, "app", url, message, appId, appVer, appName, "{\"metainfo\":" + metaInfo + "}");
	}

	// values: url, msg, appid, appver, appname, then metainfo for an app link
	private static void open(Activity activity, String encoding, String type, String... values)
	{
		// Positional: values[i] goes out under names[i], so a link call sends five values and
		// stops before metainfo, while more than six values would throw
		// ArrayIndexOutOfBoundsException.
		String[] names = {"url", "msg", "appid", "appver", "appname", "metainfo"};
		StringBuilder uri = new StringBuilder(KAKAOLINK_URI + "type=" + type + "&apiver=2.0");
		try
		{
			// URLEncoder turns spaces into '+' and '&' into %26, so "Hi & bye" is sent as
			// msg=Hi+%26+bye.
			for (int i = 0; i < values.length; i++)
				uri.append('&').append(names[i]).append('=').append(URLEncoder.encode(values[i], encoding));
		}
		catch (UnsupportedEncodingException e)
		{
			// An unknown encoding name becomes an unchecked exception, so callers need not declare
			// it, and no activity is started.
			throw new IllegalArgumentException(e);
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));
	}
}
