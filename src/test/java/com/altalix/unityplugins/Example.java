/*
 * Runs the game's main calls once under Robolectric and prints what MainActivity answers and what
 * reached Unity, as a manual check with no assertions.
 */
package com.altalix.unityplugins;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.StandInStore;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.util.Collections;

/** The game's part, with the stand-ins of stubs/: mvn -q test -Dtest=Example */
@RunWith(RobolectricTestRunner.class)
public class Example
{
	@Test
	public void run()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		activity.InitGCM("sender");
		// InitGCM only starts a service; running it here stores the registration id that getGCMId
		// reads.
		MainActivityTest.runService(shadowOf(activity.getApplication()).getNextStartedService());
		MainActivityTest.initBilling(activity, new StandInStore(Collections.singletonMap("gem10", "$0.99")), "no key");
		// The billing connection arrives through the main looper, so setup and the inventory query
		// finish only here; before that, getPrice reports no inventory.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("getGCMId: " + activity.getGCMId() + "\ngetPrice: " + activity.getPrice("gem10")
				+ "\nsendWhatsAppMessage: " + activity.sendWhatsAppMessage("Share", "Come and play")
				+ "\nUnitySendMessage: " + MainActivityTest.unityMessages());
	}
}
