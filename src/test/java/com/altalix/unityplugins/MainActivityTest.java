package com.altalix.unityplugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	/** What the game's scripts received through UnityPlayer.UnitySendMessage. */
	public static List<String> unityMessages()
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		return messages;
	}

	@Test
	public void startLogsOnCreate()
	{
		Robolectric.buildActivity(MainActivity.class).setup();
		assertEquals("onCreate", ShadowLog.getLogsForTag("AltaLix").get(0).msg);
	}

	@Test
	public void sendWhatsAppMessageStartsAChooserForWhatsApp()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(activity.checkWhatsApp());
		assertTrue(activity.sendWhatsAppMessage("Share", "Come and play"));

		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("com.whatsapp", send.getPackage());
		assertEquals("Come and play", send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void goToMarketViewsTheStorePage()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.GoToMarket("com.example.game");

		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("market://details?id=com.example.game", view.getDataString());
	}
}
