/*
 * Checks MainActivity's link between the game and Android under Robolectric: billing through
 * IabHelper against stores bound where Google Play's service is looked up, GCM registration and
 * pushes through the app's GCMIntentService, and the WhatsApp, market and Kakao links. Each test
 * gets a fresh activity, set up in the field initialisers, and a fresh RSA key pair. The public
 * half of that pair goes to Init, so signatures made by sign() verify. Messages to the game are
 * read back from UnityPlayer's log tag, and service work runs only when runService idles the
 * loopers.
 */
package com.altalix.unityplugins;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.*;
import android.util.Base64;

import com.android.vending.billing.StandInStore;

import com.altalix.unityplugins.kakao.Kakaotalk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.security.*;
import java.util.*;

import kr.valnora.girlfriendsnine.GCMIntentService;
import kr.valnora.girlfriendsnine.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	final Application app = RuntimeEnvironment.getApplication();
	final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
	final MainActivity activity = controller.get();
	final KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	/**
	 * Tokens PaidStore was asked to consume, in call order.
	 */
	final List<String> consumed = new ArrayList<String>();

	/**
	 * Declared only because the field initialisers call getInstance, which throws checked
	 * exceptions.
	 */
	public MainActivityTest() throws Exception
	{
	}

	/** What the game's scripts received through UnitySendMessage. */
	static List<String> unityMessages()
	{
		// Each entry reads "object method message", joined by single spaces.
		return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).toList();
	}

	/** Android runs the app's GCMIntentService with the push service's intent. */
	static void runService(Intent intent)
	{
		// startCommand passes the intent to the service's worker; idling every looper, not just
		// the main one, lets onHandleIntent and any posts it makes run before this returns.
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		ShadowLooper.getAllLoopers().forEach(looper -> shadowOf(looper).idle());
	}

	static Intent push(String coin)
	{
		// Shaped like a push that GCMBaseIntentService passes to onMessage. Tests pass a null or
		// non-numeric coin to reach those paths.
		return new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("coin", coin).putExtra("market_url", "m").putExtra("popup", "true")
				.putExtra("popup_title", "P").putExtra("popup_msg", "Hi").putExtra("title", "T").putExtra("ticker", "Tick").putExtra("msg", "Text");
	}

	String startedLink(String... names)
	{
		Uri uri = shadowOf(activity).getNextStartedActivity().getData();
		String values = uri.getScheme() + "://" + uri.getHost();
		for (String name : names)
			values += " " + uri.getQueryParameter(name);
		return values;
	}

	void installKakaoTalk()
	{
		// Registers a resolver for the same bare URI that KakaoLink.isAvailableIntent queries, so
		// the Kakao checks see KakaoTalk as installed.
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("kakaolink://sendurl?")), new ResolveInfo());
	}

	/** Binds the store where Android finds Google Play's billing service, then calls Init. */
	static void initBilling(MainActivity activity, Binder store, String key)
	{
		// With a null store nothing is registered, so the binder is not a billing service
		// whichever way the bind ends, and setup reports 3.
		if (store != null)
			shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND")
					.setPackage("com.android.vending"), new ComponentName("com.android.vending", "Billing"), store);
		// The two SKUs are those whose details and prices the inventory query asks for; Shop,
		// OnInit and OnPurchased reappear in the Unity messages.
		activity.Init(key, "Shop", "OnInit", "OnPurchased", new String[] {"gem10", "gem50"});
	}

	void initBilling(Binder store)
	{
		// Sends the X.509 encoding of this test's public key in Base64, the form IabHelper.verify
		// decodes. The main looper is then idled so setup, the inventory query and any consumes
		// finish.
		initBilling(activity, store, Base64.encodeToString(keys.getPublic().getEncoded(), 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String purchase(String sku)
	{
		// purchase("a") gives {"productId":"a","purchaseToken":"token-a"}, which Purchase parses
		// into SKU a and token token-a.
		return "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"token-" + sku + "\"}";
	}

	String sign(String data) throws Exception
	{
		// Mirrors IabHelper.verify: SHA1withRSA over the UTF-8 bytes, with the result in Base64
		// using default flags.
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(keys.getPrivate());
		signature.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signature.sign(), 0);
	}

	/** A store that owns two signed purchases and a forged one, and answers every buy paid. */
	class PaidStore extends StandInStore
	{
		final ArrayList<String> owned = new ArrayList<String>(Arrays.asList(purchase("a"), purchase("b"), purchase("c")));
		/**
		 * The third signature covers other data, so verify rejects purchase c and only a and b
		 * reach the inventory.
		 */
		final ArrayList<String> signatures = new ArrayList<String>(Arrays.asList(sign(owned.get(0)), sign(owned.get(1)), sign("x")));

		PaidStore() throws Exception
		{
			super(Collections.emptyMap());
		}

		public Bundle getPurchases(int apiVersion, String packageName, String type, String token)
		{
			Bundle bundle = new Bundle();
			// RESPONSE_CODE is left out; Bundle.getInt then returns 0, which IabHelper reads as
			// success.
			bundle.putStringArrayList(INAPP_PURCHASE_DATA_LIST, owned);
			bundle.putStringArrayList(INAPP_DATA_SIGNATURE_LIST, signatures);
			return bundle;
		}

		public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String payload)
		{
			Bundle bundle = new Bundle();
			// Again no RESPONSE_CODE, so the buy counts as 0 and IabHelper sends this
			// PendingIntent, which Robolectric records as the last intent sender request.
			bundle.putParcelable(BUY_INTENT, PendingIntent.getActivity(activity, 0, new Intent(), 0));
			return bundle;
		}

		public int consumePurchase(int apiVersion, String packageName, String token)
		{
			// Records the token and reports success, so tests can see which purchases were
			// consumed.
			consumed.add(token);
			return 0;
		}
	}

	@Test
	public void startLogsOnCreate()
	{
		// Setup in the field initialiser has already run onCreate, so its log under AltaLix comes
		// first.
		assertEquals("onCreate", ShadowLog.getLogsForTag("AltaLix").get(0).msg);
	}

	@Test
	public void whatsAppAndMarketAreStarted()
	{
		// Until a resolver exists for this intent, checkWhatsApp is false.
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage("com.whatsapp");
		assertFalse(activity.checkWhatsApp());
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(send, new ResolveInfo());
		assertTrue(activity.checkWhatsApp() && activity.sendWhatsAppMessage("Share", "Play"));
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals("Share", chooser.getStringExtra(Intent.EXTRA_TITLE));
		// The chooser must wrap exactly this send intent plus the text. The intents are compared
		// through toUri because Intent has no value equality.
		assertEquals(send.putExtra(Intent.EXTRA_TEXT, "Play").toUri(0),
				((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).toUri(0));
		activity.GoToMarket("com.example.game");
		assertEquals(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.game")).toUri(0), shadowOf(activity).getNextStartedActivity().toUri(0));
	}

	@Test
	public void initAlertsWithoutServiceElseConsumesVerifiedOwnedPurchases() throws Exception
	{
		// With nothing bound, setup fails and only an alert with this prefix appears; the game
		// hears nothing, as the next check shows a single OnInit.
		initBilling(null);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Error: Problem setting up in-app billing: "));
		initBilling(new PaidStore());
		// Only the second init reaches the game. Its verified purchases a and b are consumed,
		// while the forged c is neither kept nor consumed; a set is compared because the order is
		// not asserted.
		assertEquals(Arrays.asList("Shop OnInit "), unityMessages());
		assertEquals(new HashSet<String>(Arrays.asList("token-a", "token-b")), new HashSet<String>(consumed));
	}

	@Test
	public void getPriceAnswersTheStorePrice()
	{
		initBilling(activity, new StandInStore(Collections.singletonMap("gem10", "$0.99")), "key");
		// Before the main looper runs, no inventory has arrived, so getPrice answers this text.
		// Afterwards a listed SKU gives its price, and gem50, which the store does not list, gives
		// the not-found text.
		assertEquals("inven is null", activity.getPrice("gem10"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("$0.99 SkuDetails is null : gem50", activity.getPrice("gem10") + " " + activity.getPrice("gem50"));
	}

	@Test
	public void purchaseReachesTheGameOnlyWhenPaidWithAValidSignature() throws Exception
	{
		// StandInStore answers every buy with 1, so no intent sender starts and the game gets no
		// purchase message.
		initBilling(new StandInStore(Collections.emptyMap()));
		activity.Purchase("gem10", 1001, "payload");
		assertNull(shadowOf(activity).getLastIntentSenderRequest());

		initBilling(new PaidStore());
		// Drops the consumes of a and b that this init made.
		consumed.clear();
		// The first round's signature covers other data, so the purchase fails with -1003 and
		// nothing is consumed. The second round's signature matches, so gem10 is consumed and sent
		// to the game.
		for (String signature : new String[] {sign("x"), sign(purchase("gem10"))})
		{
			activity.Purchase("gem10", 1001, "payload");
			assertEquals(1001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
			activity.onActivityResult(1001, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
					.putExtra("INAPP_PURCHASE_DATA", purchase("gem10")).putExtra("INAPP_DATA_SIGNATURE", signature));
		}
		assertEquals(Arrays.asList("token-gem10"), consumed);
		// Each init tells the game once, and the rejected purchase adds no message.
		assertEquals(Arrays.asList("Shop OnInit ", "Shop OnInit ", "Shop OnPurchased gem10"), unityMessages());
	}

	@Test
	public void initGCMRegistersThenAnswersTheStoredId()
	{
		assertEquals("", activity.getGCMId());
		activity.InitGCM("sender");
		// InitGCM's registration only starts the app's GCMIntentService with a new random id;
		// running that intent stores the id where getGCMId reads it.
		Intent registration = shadowOf(app).getNextStartedService();
		runService(registration);
		assertEquals(registration.getStringExtra("registration_id"), activity.getGCMId());
	}

	@Test
	public void pushIsStoredAndNotified()
	{
		runService(push("30"));
		// The push is posted as notification 0, with title, ticker and text taken from the push
		// extras.
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
		assertEquals("T Tick Text", n.extras.get(Notification.EXTRA_TITLE) + " " + n.tickerText + " " + n.extras.get(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.app_icon, n.getSmallIcon().getResId());
		// Tapping the notification reopens MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		SharedPreferences pref = app.getSharedPreferences("kr.valnora.girlfriendsnine", 0);
		// A push without coin stores n_coin as 0.
		runService(push(null));
		assertEquals(0, pref.getInt("n_coin", -1));
		// Cleared so the next check sees only what the failing push writes.
		pref.edit().clear().commit();
		// A non-numeric coin makes runService fail with IllegalStateException before n_fromNoti is
		// stored.
		assertThrows(IllegalStateException.class, () -> runService(push("many")));
		assertFalse(pref.contains("n_fromNoti"));
	}

	@Test
	public void resumeAfterAPushHandsItToTheGameOnce()
	{
		runService(push("30"));
		// Pausing and resuming makes the activity copy the stored push fields into its own fields.
		controller.pause().resume();
		assertEquals("30 m true P Hi", activity.coin + " " + activity.market_url + " " + activity.popup + " " + activity.popup_title + " " + activity.popup_msg);
		// getFromNoti is true once after a push and false afterwards, so the game handles each
		// push once.
		assertTrue(activity.getFromNoti());
		assertFalse(activity.getFromNoti());
		// The second resume finds no new push, so CheckNotification reaches the game only once.
		controller.pause().resume();
		assertEquals(Arrays.asList("GlobalManager CheckNotification "), unityMessages());
	}

	@Test
	public void hasKakaotalkAndSendUrlLinkOnlyOnceItIsInstalled() throws Exception
	{
		// With no resolver yet, sendUrlLink starts nothing.
		Kakaotalk.sendUrlLink(activity, "http://x.io/?a=1", "Hi & bye", "Game");
		assertFalse(Kakaotalk.hasKakaotalk(activity));
		assertNull(shadowOf(activity).getNextStartedActivity());
		installKakaoTalk();
		assertTrue(Kakaotalk.hasKakaotalk(activity));
		Kakaotalk.sendUrlLink(activity, "http://x.io/?a=1", "Hi & bye", "Game");
		// The link carries the app's package as appid and 1.0 as appver, and the URL and message
		// decode back unchanged.
		assertEquals("kakaolink://sendurl http://x.io/?a=1 Hi & bye kr.valnora.girlfriendsnine 1.0 Game link 2.0",
				startedLink("url", "msg", "appid", "appver", "appname", "type", "apiver"));
	}

	@Test
	public void sendAppDataCarriesTheAndroidMetaInfo() throws Exception
	{
		installKakaoTalk();
		Kakaotalk.sendAppData(activity, "market://in", "game://run", "http://x.io", "Hi", "Game");
		String[] link = startedLink("type", "metainfo").split(" ", 3);
		JSONObject meta = new JSONObject(link[2]).getJSONArray("metainfo").getJSONObject(0);
		assertEquals("app android phone market://in game://run", link[1] + " " + meta.get("os") + " " + meta.get("devicetype") + " "
				+ meta.get("installurl") + " " + meta.get("executeurl"));
	}
}
