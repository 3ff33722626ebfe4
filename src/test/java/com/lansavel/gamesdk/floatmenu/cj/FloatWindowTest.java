/*
 * Drives the floating overlay that FloatWindowService shows: the logo window, the menu it opens,
 * the menu folding back by itself, and the logo settling on the nearer side edge. windows() keeps
 * only views of type TYPE_APPLICATION_OVERLAY from Robolectric's window manager, so activity
 * windows never count. The tests check the overlay count and contents against what
 * FloatWindowManager.getInstance(app) reports. They also use that manager directly to create and
 * remove logo windows.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.WindowManager;

import com.lansavel.gamesdk.GameMainActivity;
import com.lansavel.gamesdk.SdkTestBase;
import com.lansavel.gamesdk.demo.MainActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

public class FloatWindowTest extends SdkTestBase {

	/** The overlay windows shown, beside the activities' own. */
	private static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		List<View> windows = new ArrayList<>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
			// Only overlay-type windows are kept, so the demo activity's own window is never taken
			// for the logo.
			if (((WindowManager.LayoutParams) view.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
				windows.add(view);
			}
		}
		return windows;
	}

	@Test
	public void logoOpensTheMenuWhichFoldsBackAfterThreeSeconds() {
		MainActivity demo = startDemo();
		Intent started = shadowOf(demo).getNextStartedService();
		// Robolectric only records a started service, so the test builds it from the demo's
		// intent, then creates it and gives it one start command with flags 0 and start id 1.
		ServiceController<FloatWindowService> service = Robolectric.buildService(FloatWindowService.class, started).create().startCommand(0, 1);
		Application app = RuntimeEnvironment.getApplication();
		FloatWindowManager manager = FloatWindowManager.getInstance(app);
		waitFor(manager::isWindowShowing);
		// Exactly one overlay, the logo, and it starts at x 0, the left edge.
		assertEquals(1, windows().size());
		FloatWindowLogoView logo = (FloatWindowLogoView) windows().get(0);
		assertEquals(0, logo.getParams().x);

		logo.getChildAt(0).performClick();
		assertTrue(manager.isMenuWindowShowing());
		// The count stays 1 while the menu shows, so the menu takes the logo's place rather than
		// appearing beside it.
		assertEquals(1, windows().size());
		assertEquals(new Point(0, 0), manager.getMenuWindowLocation());
		// ibUserCenter is looked up by resource name inside the menu window; its click starts
		// GameMainActivity from the application.
		windows().get(0).findViewById(app.getResources().getIdentifier("ibUserCenter", "id", app.getPackageName())).performClick();
		assertEquals(GameMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// The menu closes by itself after its delay, and the logo comes back as the only overlay.
		waitFor(() -> !manager.isMenuWindowShowing());
		assertTrue(manager.isWindowShowing());
		assertTrue(windows().get(0) instanceof FloatWindowLogoView);

		service.destroy();
		// Destroying the service must remove every overlay.
		assertTrue(windows().isEmpty());
	}

	@Test
	public void logoMovesToTheNearerSideEdge() {
		Application app = RuntimeEnvironment.getApplication();
		int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
		FloatWindowManager manager = FloatWindowManager.getInstance(app);
		// A logo 10 pixels right of the middle ends at the right edge. On a 480-pixel screen with
		// a 50-pixel logo it starts at x 250 and must end at 480 - 50 = 430.
		FloatWindowLogoView logo = manager.createLogoWindow(app, new Point(screenWidth / 2 + 10, 40));
		logo.stopScreenEdge();
		int logoWidth = logo.getChildAt(0).getLayoutParams().width;
		assertEquals(screenWidth - logoWidth, logo.getParams().x);
		// Removed before the next logo is made, so each check sees only its own logo.
		manager.removeAll();
		// Here the logo's right side ends at the middle, so it is nearer the left and must end at
		// x 0.
		logo = manager.createLogoWindow(app, new Point(screenWidth / 2 - logoWidth, 40));
		logo.stopScreenEdge();
		assertEquals(0, logo.getParams().x);
		manager.removeAll();
		assertFalse(manager.isWindowShowing());
	}
}
