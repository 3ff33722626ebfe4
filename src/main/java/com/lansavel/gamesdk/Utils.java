package com.lansavel.gamesdk;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Base64;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
	/** The account server's address; LansavelUtil.init takes it from the lansavel_base_url setting. */
	public static String baseURL;
	public static String facebookUserID;
	public static boolean LoginMainShown = false;
	private static long lastClickTime;

	/**
	 * A missing key reads as "", which callers treat as unset.
	 */
	public static String takeTicket(Context context, String key) {
		return context.getSharedPreferences("lansavel", Context.MODE_PRIVATE).getString(key, "");
	}

	public static void storageTicket(Context context, String key, String value) {
		// commit() writes before returning, so the next read on any thread sees the value.
		context.getSharedPreferences("lansavel", Context.MODE_PRIVATE).edit().putString(key, value).commit();
	}

	public static String readUrlByURLConnection(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// An error status makes getInputStream throw, so callers get an exception rather than
			// a body.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("utf-8");
		} finally {
			connection.disconnect();
		}
	}

	public static String decryptBASE64(String s) throws Exception {
		return new String(Base64.decode(s, Base64.DEFAULT), "utf-8");
	}

	/**
	 * The handler must run on the main looper for the toast to show.
	 */
	public static void showMessage(Handler handler, final Context context, final String message) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
		});
	}

	public static void showToastWithoutHandler(Context context, String name) {
		// name is a string resource name, not the text to show.
		Toast.makeText(context, GameResource.getStringResourceByName(context, name), Toast.LENGTH_LONG).show();
	}

	public static boolean isFastDoubleClick() {
		long time = SystemClock.elapsedRealtime();
		long interval = time - lastClickTime;
		// With clicks at 1000 and 1300 ms, the second counts as a double click and lastClickTime
		// stays 1000. A third click at 1600 counts.
		if (0 < interval && interval < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
