/*
 * Runs the demo once against a local account server and prints each child view of its main layout,
 * checking start-up by output rather than by assertions.
 */
package com.lansavel.gamesdk.demo;

import static com.lansavel.gamesdk.SdkTestBase.signApp;
import static com.lansavel.gamesdk.SdkTestBase.string;
import static com.lansavel.gamesdk.SdkTestBase.waitFor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lansavel.gamesdk.Utils;
import com.lansavel.server.AccountServer;

import java.net.URI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the demo app under Robolectric (its host here) against the account server stand-in
 * on the port of the lansavel_base_url setting. It prints what MainActivity shows.
 */
@RunWith(RobolectricTestRunner.class)
public class DemoStart {

	@Test
	public void start() throws Exception {
		signApp();
		// The port is read from lansavel_base_url, so the demo reaches this server without any
		// change to Utils.baseURL.
		AccountServer server = new AccountServer(URI.create(string("lansavel_base_url")).getPort());
		// The demo must send this id and key at init; otherwise init.do returns an empty token and
		// the wait below never ends.
		server.addClient("YOUR_CLIENT_ID", "YOUR_CLIENT_KEY");
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> !"".equals(Utils.takeTicket(activity, "Token")));
			System.out.println("Demo started against " + Utils.baseURL + "; MainActivity shows:");
			// The first child of the content frame is the activity's root layout; every child is
			// cast to TextView, so a view of another kind would throw ClassCastException.
			ViewGroup screen = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
			for (int i = 0; i < screen.getChildCount(); i++) {
				View view = screen.getChildAt(i);
				System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
			}
		} finally {
			// Stopping in finally frees the port even when a wait or cast fails.
			server.stop();
		}
	}
}
