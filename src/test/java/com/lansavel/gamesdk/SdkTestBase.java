package com.lansavel.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;

import com.lansavel.gamesdk.demo.MainActivity;
import com.lansavel.server.AccountServer;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/** Starts the account server stand-in for each test and points the SDK at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected AccountServer server;

	@Before
	public void startServer() throws Exception {
		signApp();
		server = new AccountServer(0);
		// init must send this client for a token to come back, or startDemo times out.
		server.addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_KEY");
		// Set before startDemo, so init keeps this address.
		Utils.baseURL = server.baseUrl();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Robolectric installs the app unsigned; on a device it always has its signature, which MainActivity logs. */
	public static void signApp() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] {new Signature(new byte[] {1, 2, 3, 4})};
	}

	/** The view of that id name: the committed R's numbers are not the ones aapt gives. */
	@SuppressWarnings("unchecked")
	public static <T extends View> T view(Activity activity, String name) {
		return (T) activity.findViewById(GameResource.getIdByName(activity, "id", name));
	}

	public static String string(String name) {
		return GameResource.getStringResourceByName(RuntimeEnvironment.getApplication(), name);
	}

	/** Checks the screen that one asked for and the request code, and starts it. */
	public static Activity started(Activity from, Class<? extends Activity> expected, int requestCode) {
		// Fails unless the screen asked for exactly that activity with that request code.
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(expected.getName(), next.intent.getComponent().getClassName());
		assertEquals(requestCode, next.requestCode);
		// Built from the recorded intent so its extras reach the new screen.
		return Robolectric.buildActivity(expected, next.intent).setup().get();
	}

	/** Runs the main looper until the condition holds, as the app's own threads finish their work. */
	public static void waitFor(BooleanSupplier condition) {
		// 1000 rounds of a 10 ms sleep give about ten seconds before the test fails.
		for (int i = 0; i < 1000; i++) {
			// Runs posted main-thread work, such as runOnUiThread callbacks and toasts.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out");
	}

	/** Starts the demo app and waits for init to store the server's token. */
	protected MainActivity startDemo() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A stored token means init's request has finished.
		waitFor(() -> !"".equals(Utils.takeTicket(RuntimeEnvironment.getApplication(), "Token")));
		return activity;
	}
}
