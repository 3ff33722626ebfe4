/*
 * Checks the demo's start-up. A ticket stored before launch is shown, the client id is recorded,
 * and FloatWindowService is started. A server that knows no client leaves no token and shows the
 * init error toast.
 */
package com.lansavel.gamesdk.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import com.lansavel.gamesdk.SdkTestBase;
import com.lansavel.gamesdk.Utils;
import com.lansavel.gamesdk.floatmenu.cj.FloatWindowService;
import com.lansavel.server.AccountServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainActivityTest extends SdkTestBase {

	@Test
	public void startShowsStoredTicketAndInitialisesTheSdk() {
		// Stored before the activity starts, so the shown ticket comes from storage and not from a
		// sign-in.
		Utils.storageTicket(RuntimeEnvironment.getApplication(), "ticket", "T-123456");
		MainActivity activity = startDemo();
		assertEquals("启动游戏：ticket=T-123456", ((TextView) view(activity, "textView1")).getText().toString());
		assertEquals("YOUR_CLIENT_ID", Utils.takeTicket(activity, "clientId"));
		assertEquals(FloatWindowService.class.getName(),
				shadowOf(activity).getNextStartedService().getComponent().getClassName());
		assertTrue(((Button) view(activity, "loginbtn")).getText().length() > 0);
	}

	@Test
	public void unknownClientGetsNoTokenAndSeesTheInitError() throws Exception {
		server.stop();
		// Port 0 takes any free port, and no client is added, so init.do answers with an empty
		// token for YOUR_CLIENT_ID.
		server = new AccountServer(0);
		Utils.baseURL = server.baseUrl();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Polls until any toast appears, then requires it to be the init error.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(string("sdk_initial_error"), ShadowToast.getTextOfLatestToast());
		assertEquals("", Utils.takeTicket(activity, "Token"));
	}
}
