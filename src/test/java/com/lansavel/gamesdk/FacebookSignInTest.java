package com.lansavel.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.lansavel.gamesdk.demo.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FacebookSignInTest extends SdkTestBase {

	@Test
	public void facebookResultSignsInAndTheAccountScreenOffersBind() {
		MainActivity demo = startDemo();
		Activity main = Robolectric.buildActivity(GameMainActivity.class).setup().get();
		shadowOf(main).callOnActivityResult(64206, Activity.RESULT_CANCELED, null);
		assertFalse(main.isFinishing());

		shadowOf(main).callOnActivityResult(64206, Activity.RESULT_OK, new Intent().putExtra("user_id", "fb-1"));
		assertTrue(main.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(main).getResultCode());
		assertEquals(Utils.takeTicket(demo, "ticket"), shadowOf(main).getResultIntent().getStringExtra("ticket"));
		assertEquals("fb-1@facebook", Utils.takeTicket(demo, "account"));

		Activity account = Robolectric.buildActivity(LansavelShowMainActivity.class).setup().get();
		assertEquals(View.VISIBLE, view(account, "TouristBindBtn").getVisibility());
		assertEquals(View.INVISIBLE, view(account, "ModifyPasswordBtn").getVisibility());
	}
}
