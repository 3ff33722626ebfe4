package com.lansavel.gamesdk.floatmenu.cj;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lansavel.gamesdk.GameResource;

/** The float logo; a tap opens the menu in its place. */
public class FloatWindowLogoView extends LinearLayout
{
	private WindowManager.LayoutParams params;
	private int viewWidth;

	public FloatWindowLogoView(final Context context, WindowManager.LayoutParams params)
	{
		super(context);
		this.params = params;
		LayoutInflater.from(context).inflate(GameResource.getIdByName(context, "layout", "lansavel_float_window_logo"), this);
		View view = findViewById(GameResource.getIdByName(context, "id", "lansavel_logo_window_layout"));
		// The layout's declared width. It is a pixel count only when fixed, since WRAP_CONTENT and
		// MATCH_PARENT are negative.
		viewWidth = view.getLayoutParams().width;
		view.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The manager removes this view and shows the menu where it stood.
				FloatWindowManager.getInstance(context).openMenuWindow(context);
			}
		});
	}

	public WindowManager.LayoutParams getParams()
	{
		return params;
	}

	/** Moves the logo to the nearer side edge of the screen. */
	public void stopScreenEdge()
	{
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// On a 1080-wide screen with a 100-wide logo, x 400 (centre 450) goes to 0 and x 500
		// (centre 550) goes to 980.
		params.x = (params.x + viewWidth / 2 < screenWidth / 2) ? 0 : screenWidth - viewWidth;
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).updateViewLayout(this, params);
	}
}
