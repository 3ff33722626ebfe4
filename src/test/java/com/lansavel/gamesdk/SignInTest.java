/*
 * Tests the SDK's sign-in as the demo app drives it: tourist sign-in from the login screen, the
 * account screen once a user is signed in, logouts, refused and offline sign-ins, the two sign-in
 * screens a game can start directly, and the customer-service page. The helpers chain together.
 * openLogin clicks the login button and returns the started screen, and tapTourist taps its
 * tourist button. returnTicket passes the finished screen's result back to the demo, and
 * touristSignIn runs all three. Tests seed stored values with Utils.storageTicket and read them
 * with Utils.takeTicket, expecting an empty string once a ticket is gone.
 */
package com.lansavel.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.lansavel.gamesdk.demo.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends SdkTestBase {

	/** Clicks the demo's login button and starts the screen it asks for, for request code 2131. */
	private Activity openLogin(MainActivity demo, Class<? extends Activity> expected) {
		view(demo, "loginbtn").performClick();
		// The tests expect GameMainActivity before any sign-in or after a logout, and
		// LansavelShowMainActivity while a user is signed in.
		return started(demo, expected, 2131);
	}

	/** Waits for the screen to finish with RESULT_OK and hands its result to the demo. */
	private String returnTicket(MainActivity demo, Activity screen) {
		waitFor(screen::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		// Robolectric's receiveResult matches the screen's intent to the demo's
		// startActivityForResult call and runs the demo's onActivityResult with this result, so
		// the demo reacts as it would on a device.
		shadowOf(demo).receiveResult(screen.getIntent(), Activity.RESULT_OK, result);
		return result.getStringExtra("ticket");
	}

	private static void tapTourist(Activity login) {
		SystemClock.sleep(1000); // a person's taps are further apart than a double click
		view(login, "touristBtn").performClick();
	}

	private String touristSignIn(MainActivity demo) {
		Activity login = openLogin(demo, GameMainActivity.class);
		tapTourist(login);
		String ticket = returnTicket(demo, login);
		// The stored account can lag the screen's result, so this polls until it is a tourist
		// account: the lansavel_viewstring_touristaccount string, then "@" and more.
		waitFor(() -> Utils.takeTicket(demo, "account").startsWith(string("lansavel_viewstring_touristaccount") + "@"));
		return ticket;
	}

	@Test
	public void touristSignsInAndAgainAsTheSameUser() {
		MainActivity demo = startDemo();
		String ticket = touristSignIn(demo);
		// The demo's status line is its fixed prefix followed by the very ticket the sign-in
		// screen returned.
		assertEquals("启动游戏：ticket=" + ticket, ((TextView) view(demo, "textView1")).getText().toString());
		assertEquals(ticket, Utils.takeTicket(demo, "ticket"));
		String account = Utils.takeTicket(demo, "account");

		// After markLogout, a second tourist sign-in must give a new ticket but keep the same
		// stored account, that is, the same tourist user.
		LansavelUtil.markLogout(demo);
		assertTrue(!ticket.equals(touristSignIn(demo)));
		assertEquals(account, Utils.takeTicket(demo, "account"));
	}

	@Test
	public void accountScreenEntersTheGameAndLogsOut() {
		MainActivity demo = startDemo();
		String ticket = touristSignIn(demo);

		Activity screen = openLogin(demo, LansavelShowMainActivity.class);
		// With a user signed in, the account screen's touristBtn shows the stored account name.
		assertEquals(Utils.takeTicket(demo, "account"), ((Button) view(screen, "touristBtn")).getText().toString());
		view(screen, "EnterGameBtn").performClick();
		// Entering the game hands back the same ticket the earlier sign-in gave.
		assertEquals(ticket, returnTicket(demo, screen));

		screen = openLogin(demo, LansavelShowMainActivity.class);
		view(screen, "LogoutBtn").performClick();
		// LogoutBtn finishes the screen during the click itself, with no wait, and clears the
		// stored ticket, so the next login click opens GameMainActivity again.
		assertTrue(screen.isFinishing());
		assertEquals("", Utils.takeTicket(demo, "ticket"));
		openLogin(demo, GameMainActivity.class);
	}

	@Test
	public void demoLogoutForgetsTheTicket() {
		MainActivity demo = startDemo();
		touristSignIn(demo);
		view(demo, "logoutbtn").performClick();
		// The demo's own logout replaces the ticket line with its signed-out text and clears the
		// stored ticket.
		assertEquals("未登陆", ((TextView) view(demo, "textView1")).getText().toString());
		assertEquals("", Utils.takeTicket(demo, "ticket"));
	}

	@Test
	public void refusedTouristSignInShowsLoginFailAndStays() {
		MainActivity demo = startDemo();
		// A "Token" value the test server never handed out fails its token check, so the tourist
		// sign-in is refused.
		Utils.storageTicket(demo, "Token", "stale-token");
		Activity login = openLogin(demo, GameMainActivity.class);
		tapTourist(login);
		waitFor(() -> string("login_fail").equals(ShadowToast.getTextOfLatestToast()));
		// A refusal shows the login_fail toast but leaves the login screen open, and no ticket is
		// stored.
		assertTrue(!login.isFinishing());
		assertEquals("", Utils.takeTicket(demo, "ticket"));
	}

	@Test
	public void withoutNetworkTheTouristButtonSaysSo() {
		MainActivity demo = startDemo();
		Activity login = openLogin(demo, GameMainActivity.class);
		// The network is removed only after the screen opens, so the screen still opens normally
		// and only the tap sees no connection.
		shadowOf((ConnectivityManager) demo.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tapTourist(login);
		// The toast is checked without waitFor, so the no-network toast must already be showing
		// when the click returns.
		assertEquals(string("no_networking"), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void gameStartedSignInsHandBackATicket() {
		MainActivity demo = startDemo();
		// A game can start TouristSignIn directly; it finishes by itself, and the ticket in its
		// result must equal the one it stored.
		Activity tourist = Robolectric.buildActivity(TouristSignIn.class).setup().get();
		waitFor(tourist::isFinishing);
		assertEquals(Utils.takeTicket(demo, "ticket"), shadowOf(tourist).getResultIntent().getStringExtra("ticket"));
		assertTrue(Utils.takeTicket(demo, "account").startsWith(string("lansavel_viewstring_touristaccount") + "@"));

		// OauthSingIn stores the account as id@source, so oauthId 42 from facebook becomes
		// "42@facebook".
		Intent intent = new Intent(demo, OauthSingIn.class).putExtra("oauthId", "42").putExtra("oauthSource", "facebook");
		Activity oauth = Robolectric.buildActivity(OauthSingIn.class, intent).setup().get();
		waitFor(oauth::isFinishing);
		assertEquals(Utils.takeTicket(demo, "ticket"), shadowOf(oauth).getResultIntent().getStringExtra("ticket"));
		assertEquals("42@facebook", Utils.takeTicket(demo, "account"));
	}

	/** Starts both sign-ins that a game starts, and waits for each to end with no ticket. */
	private static void gameStartedSignInsFail(MainActivity demo) {
		Intent intent = new Intent(demo, OauthSingIn.class).putExtra("oauthId", "42").putExtra("oauthSource", "facebook");
		// Both screens are set up before the loop waits on the first one.
		for (Activity screen : new Activity[] {Robolectric.buildActivity(TouristSignIn.class).setup().get(),
				Robolectric.buildActivity(OauthSingIn.class, intent).setup().get()}) {
			waitFor(screen::isFinishing);
			assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
		}
	}

	@Test
	public void failedGameStartedSignInsEndCanceled() {
		MainActivity demo = startDemo();
		Utils.storageTicket(demo, "Token", "stale-token");
		gameStartedSignInsFail(demo); // refused
		// Any path appended after this base becomes part of the "to" query value, so the request
		// path the server sees stays /SDK/init.do.
		Utils.baseURL = server.baseUrl() + "/SDK/init.do?to=";
		gameStartedSignInsFail(demo); // a reply with no user field: init's
		// The cases build on each other: the stored token and the changed base URL stay in place
		// for the later ones.
		server.stop();
		gameStartedSignInsFail(demo); // no reply
		shadowOf((ConnectivityManager) demo.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		gameStartedSignInsFail(demo); // no network
		assertEquals("", Utils.takeTicket(demo, "ticket"));
	}

	@Test
	public void customerServicePageNeedsATicket() {
		MainActivity demo = startDemo();
		Intent intent = new Intent(demo, CSPageActivity.class).putExtra("ticket", "T1").putExtra("servercode", "s9");
		Activity page = Robolectric.buildActivity(CSPageActivity.class, intent).setup().get();
		waitFor(() -> shadowOf((WebView) view(page, "webView")).getLastLoadedUrl() != null);
		// The expected URL is compared as an exact string, so the order of clientID, token, ticket
		// and servercode must stay as built here.
		assertEquals(Utils.baseURL + "/SDK/csPage.do?clientID=YOUR_CLIENT_ID&token=" + Utils.takeTicket(demo, "Token")
				+ "&ticket=T1&servercode=s9", shadowOf((WebView) view(page, "webView")).getLastLoadedUrl());

		Activity noTicket = Robolectric.buildActivity(CSPageActivity.class).setup().get();
		// Without a ticket extra, the page finishes by itself after showing the login_at_first
		// toast.
		waitFor(noTicket::isFinishing);
		assertEquals(string("login_at_first"), ShadowToast.getTextOfLatestToast());
	}
}
