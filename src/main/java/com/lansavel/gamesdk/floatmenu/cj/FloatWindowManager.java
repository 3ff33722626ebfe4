package com.lansavel.gamesdk.floatmenu.cj;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.lansavel.gamesdk.GameResource;
import com.lansavel.gamesdk.LansavelUtil;

/** Adds and removes the float logo and menu windows, one manager until clearManager(). */
public class FloatWindowManager
{
	/**
	 * clearManager() only drops this reference. removeAll() takes the windows off the screen.
	 */
	private static FloatWindowManager instance;
	private WindowManager windowManager;
	private FloatWindowLogoView logoView;
	private View menuView;
	private WindowManager.LayoutParams menuParams;

	private FloatWindowManager(Context context)
	{
		// The first caller's context supplies the WindowManager for every later call.
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	public static synchronized FloatWindowManager getInstance(Context context)
	{
		if(instance == null)
		{
			instance = new FloatWindowManager(context);
		}
		return instance;
	}

	public static synchronized void clearManager()
	{
		instance = null;
	}

	static WindowManager.LayoutParams windowParams(Point pt)
	{
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// LEFT|TOP makes x and y offsets from the top-left corner, which stopScreenEdge relies on.
		params.gravity = Gravity.LEFT | Gravity.TOP;
		params.x = pt.x;
		params.y = pt.y;
		return params;
	}

	public FloatWindowLogoView createLogoWindow(Context context)
	{
		return createLogoWindow(context, new Point(0, 0));
	}

	public FloatWindowLogoView createLogoWindow(Context context, Point pt)
	{
		// Only one logo exists. A later call returns it and ignores pt.
		if(logoView == null)
		{
			logoView = new FloatWindowLogoView(context, windowParams(pt));
			windowManager.addView(logoView, logoView.getParams());
		}
		return logoView;
	}

	/** Replaces the logo with the menu at the same place and starts the count that folds it back. */
	void openMenuWindow(final Context context)
	{
		// logoView must be showing. The position is read before the logo is removed and cleared.
		Point pt = new Point(logoView.getParams().x, logoView.getParams().y);
		windowManager.removeView(logoView);
		logoView = null;
		menuView = LayoutInflater.from(context).inflate(GameResource.getIdByName(context, "layout", "lansavel_float_window_menu"), null);
		menuView.findViewById(GameResource.getIdByName(context, "id", "ibUserCenter")).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// NEW_TASK is required because the context may not be an Activity.
				context.startActivity(LansavelUtil.loginIntent(context).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		});
		menuParams = windowParams(pt);
		windowManager.addView(menuView, menuParams);
		FloatWindowService.beginTimeCount();
	}

	public boolean isWindowShowing()
	{
		return logoView != null || menuView != null;
	}

	public boolean isMenuWindowShowing()
	{
		return menuView != null;
	}

	public Point getMenuWindowLocation()
	{
		// Valid only after a menu has opened. menuParams keeps the last menu's place after
		// removal.
		return new Point(menuParams.x, menuParams.y);
	}

	public void removeMenuWindow()
	{
		if(menuView != null)
		{
			windowManager.removeView(menuView);
			menuView = null;
			// The count is ended only when a menu was actually removed.
			FloatWindowService.endTimeCount();
		}
	}

	public void removeAll()
	{
		// Removes the menu first, which also ends its count.
		removeMenuWindow();
		if(logoView != null)
		{
			windowManager.removeView(logoView);
			logoView = null;
		}
	}
}
