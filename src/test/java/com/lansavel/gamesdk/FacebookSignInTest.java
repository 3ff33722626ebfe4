package com.lansavel.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.lansavel.gamesdk.demo.MainActivity;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class FacebookSignInTest extends SdkTestBase {

	@Test
	public void facebookResultSignsInAndTheAccountScreenOffersBind() throws InterruptedException {
		MainActivity demo = startDemo();
		Activity main = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		// A cancelled result on 64206 leaves the login screen open.
		shadowOf(main).callOnActivityResult(64206, Activity.RESULT_CANCELED, null);
		assertFalse(main.isFinishing());

		// While the server is held from answering, the screen waits for the ticket off the main thread.
		CountDownLatch held = new CountDownLatch(1);
		Thread holder = new Thread(() -> {
			synchronized (server) {
				held.countDown();
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		});
		holder.start();
		held.await();
		shadowOf(main).callOnActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-1"));
		// The holder still running shows onActivityResult returned before the server answered.
		assertTrue(holder.isAlive());
		assertFalse(main.isFinishing());
		waitFor(main::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertEquals(Utils.takeTicket(demo, "ticket"), shadowOf(main).getResultIntent().getStringExtra("ticket"));
		// A Facebook identity is stored as oauthId@facebook.
		assertEquals("fb-1@facebook", Utils.takeTicket(demo, "account"));

		Activity account = Robolectric.buildActivity(LansavelShowMainActivity.class).setup().get();
		// A Facebook sign-in can be bound and has no password to change.
		assertEquals(View.VISIBLE, view(account, "TouristBindBtn").getVisibility());
		assertEquals(View.INVISIBLE, view(account, "ModifyPasswordBtn").getVisibility());
	}

	@Test
	public void refusedFacebookSignInLeavesTheLoginScreenOpen() throws InterruptedException {
		MainActivity demo = startDemo();
		// A token the server does not know makes it refuse the sign-in.
		Utils.storageTicket(demo, "Token", "stale-token");
		Activity main = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		shadowOf(main).callOnActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-2"));
		// A fixed wait, since a refused screen never finishes to signal it.
		Thread.sleep(1000); // the refusal comes back at once
		assertFalse(main.isFinishing());
	}

	@Test
	public void loginScreenOpensWithoutAnyMetaData() {
		Application app = RuntimeEnvironment.getApplication();
		// A package with no meta-data must still show the sign-in buttons.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
		Activity main = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		assertTrue(view(main, "touristBtn").isShown());
	}
}
