package com.altalix.unityplugins.kakao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Map;

/**
 * Hands a link to the KakaoTalk app by starting an intent on a kakaolink://sendurl? URI.
 */
public class KakaoLink
{
	private static final String KAKAOLINK_URI = "kakaolink://sendurl?";
	private static final String API_VERSION = "2.0";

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
		open(activity, encoding, url, message, appId, appVer, appName, "link", null);
	}

	public void openKakaoAppLink(Activity activity, String url, String message, String appId, String appVer, String appName, String encoding,
			ArrayList<Map<String, String>> metaInfoArray)
	{
		JSONArray metaInfo = new JSONArray();
		for (Map<String, String> info : metaInfoArray)
			metaInfo.put(new JSONObject(info));
		open(activity, encoding, url, message, appId, appVer, appName, "app", "{\"metainfo\":" + metaInfo + "}");
	}

	private void open(Activity activity, String encoding, String url, String message, String appId, String appVer, String appName,
			String type, String metaInfo)
	{
		String[][] params = {{"url", url}, {"msg", message}, {"appid", appId}, {"appver", appVer}, {"appname", appName},
				{"type", type}, {"apiver", API_VERSION}, {"metainfo", metaInfo}};
		StringBuilder uri = new StringBuilder(KAKAOLINK_URI);
		String separator = "";
		try
		{
			for (String[] param : params)
			{
				if (param[1] == null)
					continue;
				uri.append(separator).append(param[0]).append('=').append(URLEncoder.encode(param[1], encoding));
				separator = "&";
			}
		}
		catch (UnsupportedEncodingException e)
		{
			throw new IllegalArgumentException(e);
		}
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));
	}
}
