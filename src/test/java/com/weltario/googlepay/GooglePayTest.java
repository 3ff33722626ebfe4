/*
 * Tests the Google Play purchase path through NutsGameSDK with the test billing helper IabHelper.
 * startNutsPay asks for GooglePayActivity, and that screen reports back through the
 * NutsPayCallback. The callback records each outcome as one string in results, which the tests
 * compare. IabHelper's pay switch is static, so unpaid() resets it after every test.
 */
package com.weltario.googlepay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import billing.IabHelper;

import com.lansavel.gamesdk.SdkTestBase;
import com.lansavel.gamesdk.demo.MainActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GooglePayTest extends SdkTestBase {
	private final List<String> results = new ArrayList<>();

	/**
	 * Each outcome adds one line: "success " plus the Purchase value, "fail " plus the message, or
	 * "cancel".
	 */
	private final NutsPayCallback callback = new NutsPayCallback() {
		public void onSuccess(Bundle data) {
			results.add("success " + data.getString("Purchase"));
		}

		public void onFail(String data) {
			results.add("fail " + data);
		}

		public void onCancel() {
			results.add("cancel");
		}
	};

	@After
	public void unpaid() {
		// The switch is static in IabHelper, so without this reset a paid test would let the next
		// test's purchases go through.
		IabHelper.setPurchasesGoThrough(false);
	}

	/** Starts a purchase as a game does and runs the pay screen it opens. */
	private Activity pay(MainActivity game, String product, String order) {
		NutsGameSDK.startNutsPay(game, "server1", product, order, "ext", callback);
		// Robolectric only records the started activity, so the pay screen is built from that
		// intent and set up here.
		return Robolectric.buildActivity(GooglePayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	@Test
	public void purchaseFailsUnpaidAndSucceedsWhenPaid() {
		MainActivity game = startDemo();
		Activity screen = pay(game, "gem100", "order-1");
		assertTrue(screen.isFinishing());
		// Unpaid, the screen finishes at once and the callback gets the billing helper's failure
		// message.
		assertEquals("[fail Purchase not paid.]", results.toString());

		IabHelper.setPurchasesGoThrough(true);
		results.clear();
		screen = pay(game, "gem100", "order-2");
		assertTrue(screen.isFinishing());
		assertEquals(1, results.size());
		assertTrue(results.get(0), results.get(0).startsWith("success {"));
		// The Purchase value is JSON holding the sku and, as developerPayload, the order passed to
		// startNutsPay.
		assertTrue(results.get(0), results.get(0).contains("\"sku\":\"gem100\"") && results.get(0).contains("\"developerPayload\":\"order-2\""));
		assertEquals("gem100", NutsSharePrefence.getInfo(game, "NutsOrderid").get(1).get("orderid"));
	}

	@Test
	public void checkPayAllsConsumesALostPurchase() throws Exception {
		MainActivity game = startDemo();
		// This unpaid attempt only reports a failure, which is then cleared.
		pay(game, "gem200", "order-3");
		results.clear();
		// Play charged the order, but the game never heard of it.
		IabHelper.setPurchasesGoThrough(true);
		// The listener ignores the outcome, so gem200 is left owned in IabHelper with no callback
		// line added.
		new IabHelper(game).launchPurchaseFlow(game, "gem200", 101, (result, purchase) -> { }, "order-3");

		NutsGameSDK.CheckPayAlls(game);
		// Idling the main looper for a second lets anything CheckPayAlls queued on the main thread
		// run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, results.size());
		assertTrue(results.get(0), results.get(0).contains("\"sku\":\"gem200\""));

		results.clear();
		NutsGameSDK.CheckPayAlls(game);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// A second check reports nothing, so the first check consumed the purchase.
		assertEquals(0, results.size());
	}
}
