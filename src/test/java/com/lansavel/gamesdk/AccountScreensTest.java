package com.lansavel.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.lansavel.gamesdk.demo.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class AccountScreensTest extends SdkTestBase {

	/** Fills the fields (id name, text pairs) and taps the button. */
	private static void submit(Activity screen, String button, String... fields) {
		// fields holds id-name and text pairs.
		for (int i = 0; i < fields.length; i += 2) {
			((EditText) view(screen, fields[i])).setText(fields[i + 1]);
		}
		view(screen, button).performClick();
	}

	/** Waits for the screen to be refused with that string, or, with null, to finish with RESULT_OK. */
	private static void expect(Activity screen, String status) {
		if (status == null) {
			// A null status waits for the screen to finish and checks for RESULT_OK.
			waitFor(screen::isFinishing);
			assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		} else {
			waitFor(() -> string(status).equals(ShadowToast.getTextOfLatestToast()));
			// A refused screen stays open for another try.
			assertFalse(screen.isFinishing());
		}
		// Cleared so the next expect cannot match an older toast.
		ShadowToast.reset();
	}

	private static void login(String account, String password, String status) {
		Activity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submit(screen, "signinBtn", "accountField", account, "passwdField", password);
		expect(screen, status);
	}

	private static void signUp(String account, String password, String repeat, String status) {
		Activity screen = Robolectric.buildActivity(RegActivity.class).setup().get();
		submit(screen, "signupBtn", "accountField", account, "passwdField", password, "repeatPasswdField", repeat);
		expect(screen, status);
	}

	@Test
	public void signUpThenLogInFromTheLoginScreen() {
		MainActivity demo = startDemo();
		signUp("alice", "pw1", "pw1", null);
		assertEquals("alice", Utils.takeTicket(demo, "account"));
		// With no ticket, the login button opens the sign-in screen instead of the account screen.
		LansavelUtil.markLogout(demo);

		view(demo, "loginbtn").performClick();
		Activity main = started(demo, GameMainActivity.class, 2131);
		view(main, "LoginBtn").performClick();
		Activity screen = started(main, LoginActivity.class, 0);
		submit(screen, "signinBtn", "accountField", "alice", "passwdField", "pw1");
		expect(screen, null);
		// Hands the login screen's result to the main screen, which then finishes with the ticket.
		shadowOf(main).receiveResult(screen.getIntent(), Activity.RESULT_OK, shadowOf(screen).getResultIntent());
		assertTrue(main.isFinishing());
		String ticket = shadowOf(main).getResultIntent().getStringExtra("ticket");
		assertEquals(Utils.takeTicket(demo, "ticket"), ticket);
		// Guards against an empty ticket being passed along.
		assertTrue(ticket.length() > 5);
	}

	@Test
	public void refusedLoginsAndSignUpsStay() {
		startDemo();
		// A mismatched repeat is caught on the device, so "bob" is still free for the next line.
		signUp("bob", "pw1", "pw2", "password_verify_fail");
		signUp("bob", "pw1", "pw1", null);
		// The server refuses a second sign-up of the same name.
		signUp("bob", "pw3", "pw3", "status_account_exist");
		login("bob", "wrong", "account_password_verify_fail");
		// Empty fields are refused before any request is sent.
		login("", "pw1", "status_account_format_invalid");
		login("bob", "", "status_passwd_format_invalid");
	}

	@Test
	public void modifyPasswordFromTheAccountScreen() {
		MainActivity demo = startDemo();
		signUp("carol", "old", "old", null);
		LansavelUtil.showLogin(demo);
		// A stored ticket makes showLogin open the account screen, which hides binding for a named
		// account.
		Activity account = started(demo, LansavelShowMainActivity.class, 2131);
		assertEquals(View.INVISIBLE, view(account, "TouristBindBtn").getVisibility());
		view(account, "ModifyPasswordBtn").performClick();
		Activity screen = started(account, ModifyPasswordActivity.class, 0);
		// The account screen passes the stored ticket on to the password screen.
		assertEquals(Utils.takeTicket(demo, "ticket"), screen.getIntent().getStringExtra("ticket"));

		submit(screen, "ModifyPasswordBtn", "OriginPasswordField", "bad", "passwdField", "new", "repeatPasswdField", "new");
		expect(screen, "status_origin_password_invalid");
		submit(screen, "ModifyPasswordBtn", "OriginPasswordField", "old", "passwdField", "new", "repeatPasswdField", "nwe");
		expect(screen, "password_verify_fail");
		submit(screen, "ModifyPasswordBtn", "OriginPasswordField", "old", "passwdField", "new", "repeatPasswdField", "new");
		expect(screen, null);
		// After the change, only the new password signs in.
		login("carol", "old", "account_password_verify_fail");
		login("carol", "new", null);
	}

	@Test
	public void touristBindsItsIdentityToAnAccount() {
		MainActivity demo = startDemo();
		Activity tourist = Robolectric.buildActivity(TouristSignIn.class).setup().get();
		// Leaves a tourist identity stored, which showBind requires, so the bind screen opens with
		// code 2137.
		waitFor(tourist::isFinishing);
		view(demo, "touristBind").performClick();
		Activity bind = started(demo, TouristBindActivity.class, 2137);
		submit(bind, "TouristBindBtn", "accountField", "dave", "passwdField", "pw");
		expect(bind, null);

		LansavelUtil.showLogin(demo);
		Activity account = started(demo, LansavelShowMainActivity.class, 2131);
		// The account screen shows the bound name.
		assertEquals("dave", ((Button) view(account, "touristBtn")).getText().toString());
		assertEquals(View.INVISIBLE, view(account, "TouristBindBtn").getVisibility());
		login("dave", "pw", null);

		// Signing in as the tourist again yields the bound account, so a second bind is refused on
		// the device.
		tourist = Robolectric.buildActivity(TouristSignIn.class).setup().get();
		waitFor(tourist::isFinishing);
		assertEquals("dave", Utils.takeTicket(demo, "account"));
		view(demo, "touristBind").performClick();
		assertEquals(string("only_tourist_need_bind"), ShadowToast.getTextOfLatestToast());
	}

	private static void facebookSignIn(Activity demo) {
		// Stored as the identity "7@facebook".
		Intent intent = new Intent(demo, OauthSingIn.class).putExtra("oauthId", "7").putExtra("oauthSource", "facebook");
		Activity oauth = Robolectric.buildActivity(OauthSingIn.class, intent).setup().get();
		waitFor(oauth::isFinishing);
	}

	@Test
	public void bindingIsRefusedOnceBoundOrForATakenName() {
		MainActivity demo = startDemo();
		signUp("erin", "pw", "pw", null);
		facebookSignIn(demo);

		Activity bind = Robolectric.buildActivity(TouristBindActivity.class).setup().get();
		submit(bind, "TouristBindBtn", "accountField", "erin", "passwdField", "pw");
		// The name is already taken by erin's sign-up.
		expect(bind, "account_been_used");
		submit(bind, "TouristBindBtn", "accountField", "frank", "passwdField", "pw");
		expect(bind, null);
		facebookSignIn(demo);
		bind = Robolectric.buildActivity(TouristBindActivity.class).setup().get();
		submit(bind, "TouristBindBtn", "accountField", "gina", "passwdField", "pw");
		// The same Facebook identity, once bound, is refused a second bind by the server.
		expect(bind, "tourist_been_bound");
	}
}
