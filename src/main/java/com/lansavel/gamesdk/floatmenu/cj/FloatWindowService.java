/*
 * Keeps a floating logo window on screen and collapses an open menu window back into a logo after
 * a delay. A Timer ticks every 100 ms, starting 2 s after the first start command. While counting
 * is on, each tick bumps a shared counter; once it reaches 30 ticks (about 3 s), the menu is
 * swapped for a logo at the menu's position. Each tick also posts creation of a logo when no
 * window is showing. Callers toggle counting through the static begin, end and reset methods.
 */
package com.lansavel.gamesdk.floatmenu.cj;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class FloatWindowService extends Service 
{
	// set from the main thread, counted on the timer's thread
	private static final AtomicInteger count = new AtomicInteger();
	private static volatile boolean allowCount = false;
	public static void beginTimeCount()
	{
		allowCount = true;
	}
	public static void endTimeCount()
	{
		allowCount = false;
		// Zeroing here makes the next begin wait the full 3 s again.
		resetTimeCount();
	}
	public static void resetTimeCount()
	{
		count.set(0);
	}
	/**
	 * Built when the service is constructed, so it is tied to the main thread, and window changes
	 * posted from the Timer thread run there.
	 */
	private Handler handler = new Handler();
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
	private String TAG = "FloatWindowService";
	private Timer timer;
	private Context context;
	private final int ScheduleTime = 100;
	/**
	 * 3000 / 100 = 30 ticks, about 3 s of counting.
	 */
	private final int ScheduleCount = 3000/ScheduleTime;
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		Log.d(TAG, "float window service start");
		this.context = this.getApplicationContext();
		// Repeated start commands reuse the existing timer instead of stacking a second one.
		if(this.timer == null)
		{
			timer = new Timer();
			timer.scheduleAtFixedRate(new RefreshTask(), 2000, this.ScheduleTime);
		}
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
	public void onDestroy() 
	{
		Log.d(TAG, "float window service onDestroy");
		super.onDestroy();
		FloatWindowManager manager = FloatWindowManager.getInstance(context);
		manager.removeAll();
		FloatWindowManager.clearManager();

		this.context = null;
		timer.cancel();
		timer = null;
	}
	private class RefreshTask extends TimerTask 
	{
		@Override
		public void run()
		{
			//---延遲時間到，縮小為logo ---//
			if(allowCount)
			{
				// The counter is not reset here, so every later tick posts again; the
				// isMenuWindowShowing check turns those into no-ops once the menu is gone.
				if(count.incrementAndGet() >= ScheduleCount)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run() 
						{
							FloatWindowManager fwm = FloatWindowManager.getInstance(context);
							if(fwm != null)
							{
								if(fwm.isMenuWindowShowing())
								{
									Point pt = fwm.getMenuWindowLocation();
									fwm.removeMenuWindow();
									FloatWindowLogoView view = fwm.createLogoWindow(context, pt);
									if(view != null)
									{
										view.stopScreenEdge();
									}
								}
							}
						}
					});
				}
			}
		    boolean isRunning = FloatWindowManager.getInstance(context).isWindowShowing();												    
		    if(!isRunning)
		    {
		    	handler.post(new Runnable()
				{
					@Override
					public void run() 
					{
						if(context != null)
						{
							FloatWindowLogoView view = FloatWindowManager.getInstance(context).createLogoWindow(context);
							if(view != null)
							{
								view.stopScreenEdge();
							}
						}
					}           
				});
		    }
		}
	}
}
