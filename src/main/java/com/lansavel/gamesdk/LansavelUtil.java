package com.lansavel.gamesdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;
import android.widget.EditText;

import com.lansavel.gamesdk.floatmenu.cj.FloatWindowService;

import java.net.URLDecoder;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Account calls of the SDK. Client id, token, account and ticket live in the "lansavel"
 * preferences through Utils.
 */
public class LansavelUtil {

	public static void init(final Activity activity, String clientId, final String clientKey) {
		// An address set before init is kept; the tests set their server's address this way before
		// the demo calls init.
		if (Utils.baseURL == null) {
			Utils.baseURL = GameResource.getStringResourceByName(activity, "lansavel_base_url");
		}
		// Stored before the worker starts, because request() reads the client id from storage.
		Utils.storageTicket(activity, "clientId", clientId);
		final Handler handler = new Handler(activity.getMainLooper());
		new Thread(new Runnable() {
			public void run() {
				String token = "";
				try {
					token = request(activity, "/SDK/init.do", "clientKey", clientKey).getString("token");
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A failed init stores an empty token, replacing any earlier one.
				Utils.storageTicket(activity, "Token", token);
				if ("".equals(token)) {
					Utils.showMessage(handler, activity, GameResource.getStringResourceByName(activity, "sdk_initial_error"));
				}
			}
		}).start();
		// The float window service starts whether or not init gets a token.
		activity.startService(new Intent(activity, FloatWindowService.class));
	}

	public static void showLogin(Activity activity) {
		// 2131 is the request code the caller's onActivityResult receives; the tests check it.
		activity.startActivityForResult(loginIntent(activity), 2131);
	}

	/** The sign-in screen while no ticket is stored, else the account screen. */
	public static Intent loginIntent(Context context) {
		if ("".equals(Utils.takeTicket(context, "ticket"))) {
			return new Intent(context, GameMainActivity.class);
		}
		return new Intent(context, LansavelShowMainActivity.class);
	}

	public static void showBind(Activity activity) {
		// Only a tourist or Facebook identity can be bound to a named account.
		if (!isTouristSignin(activity) && !isFacebookSignin(activity)) {
			Utils.showToastWithoutHandler(activity, "only_tourist_need_bind");
			return;
		}
		activity.startActivityForResult(new Intent(activity, TouristBindActivity.class), 2137);
	}

	public static void markLogout(Activity activity) {
		// Only the ticket is cleared. The stored account stays, so isTouristSignin still reports
		// the last identity.
		Utils.storageTicket(activity, "ticket", "");
	}

	public static String touristSignin(Activity activity) {
		// The + "" turns a null ANDROID_ID into the text "null", so a request is still sent.
		String oauthId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID) + "";
		// Blocks on the network, so this must run off the main thread. Only the ticket is stored
		// here, not the account.
		String ticket = oauthSignin(activity, oauthId, "android");
		if (ticket != null) {
			Utils.storageTicket(activity, "ticket", ticket);
		}
		return ticket;
	}

	public static String innerOauthAccount(Activity activity, String oauthId, String source) {
		try {
			JSONObject json = request(activity, "/SDK/oauthAccount.do", "oauthSource", source, "oauthId", oauthId);
			String userId = json.getString("userid");
			String account = json.getString("account");
			// With account "" and userid "42", the name becomes the tourist string + "@42", the
			// prefix isTouristSignin looks for.
			if ("".equals(account) && !"".equals(userId)) {
				account = GameResource.getStringResourceByName(activity, "lansavel_viewstring_touristaccount") + "@" + userId;
			}
			return account;
		} catch (Exception e) {
			e.printStackTrace();
			// Null on any failure, including a reply that lacks "userid" or "account".
			return null;
		}
	}

	/** Signs the identity in on the worker thread that it returns, which stores the new ticket. */
	public static Thread backendOauthSignup(final Activity activity, final String oauthId, final String source) {
		// Cleared first, so a refusal leaves no ticket and loginIntent shows the sign-in screen
		// while the worker runs.
		Utils.storageTicket(activity, "ticket", "");
		Thread signup = new Thread(new Runnable() {
			public void run() {
				String ticket = oauthSignin(activity, oauthId, source);
				if (ticket != null) {
					// Stored as oauthId@source, for example "fb-1@facebook", which
					// isFacebookSignin and isTouristSignin test.
					Utils.storageTicket(activity, "account", oauthId + "@" + source);
					Utils.storageTicket(activity, "ticket", ticket);
				}
			}
		});
		signup.start();
		// A caller can join() this thread to wait for the ticket.
		return signup;
	}

	public static boolean isTouristSignin(Activity activity) {
		String account = getLocalAccount(activity);
		return account.startsWith(GameResource.getStringResourceByName(activity, "lansavel_viewstring_touristaccount") + "@")
				|| account.endsWith("@android");
	}

	public static boolean isFacebookSignin(Activity activity) {
		return getLocalAccount(activity).endsWith("@facebook");
	}

	public static String getLocalAccount(Activity activity) {
		return Utils.takeTicket(activity, "account");
	}

	public static String getLocalTicket(Activity activity) {
		return Utils.takeTicket(activity, "ticket");
	}

	/** The ticket of an oauth identity's sign-in, or null when the server refuses it. */
	private static String oauthSignin(Context context, String oauthId, String source) {
		try {
			JSONObject json = request(context, "/SDK/oauth.do", "oauthSource", source, "oauthId", oauthId);
			// An empty userid means refused. A reply without "userid" or "ticket" throws and also
			// gives null.
			if (!"".equals(json.getString("userid"))) {
				return json.getString("ticket");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/** Calls the account server with the client's id and token and the given name/value pairs, and decodes its reply. */
	static JSONObject request(Context context, String path, String... params) throws Exception {
		// Only the values are URL-encoded, so names must be URL-safe. Example: base +
		// "/SDK/oauth.do?clientID=ID&token=T&oauthSource=facebook&oauthId=7".
		StringBuilder url = new StringBuilder(Utils.baseURL + path + "?clientID=" + Utils.takeTicket(context, "clientId")
				+ "&token=" + Utils.takeTicket(context, "Token"));
		// params must hold name/value pairs. An odd count reads past the end of the array.
		for (int i = 0; i < params.length; i += 2) {
			url.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "utf-8"));
		}
		// The reply is Base64 of URL-encoded UTF-8 JSON, undone in that order.
		return new JSONObject(URLDecoder.decode(Utils.decryptBASE64(Utils.readUrlByURLConnection(url.toString())), "utf-8"));
	}

	static String fieldText(Activity activity, String id) {
		// The id must name an EditText in the current layout.
		return ((EditText) activity.findViewById(GameResource.getIdByName(activity, "id", id))).getText().toString();
	}

	/** Shows the status of an empty account or password field; true when both are filled. */
	static boolean verifyFields(Context context, String account, String password) {
		// Only one status is shown. With both fields empty, only the account status appears.
		String status = "".equals(account) ? "status_account_format_invalid"
				: "".equals(password) ? "status_passwd_format_invalid" : null;
		if (status != null) {
			Utils.showToastWithoutHandler(context, status);
		}
		return status == null;
	}

	/**
	 * Sends a form of an account screen to the server on a worker thread. On success the account and the
	 * ticket are stored and the screen returns RESULT_OK with the ticket; a refusal shows its status.
	 */
	static void submit(final Activity activity, final String account, final String successMessage, final String path,
			final String... params) {
		new Thread(new Runnable() {
			public void run() {
				JSONObject reply = null;
				try {
					reply = request(activity, path, params);
				} catch (Exception e) {
					e.printStackTrace();
				}
				final JSONObject json = reply;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						// A null reply means the request or the JSON decoding threw.
						if (json == null) {
							Utils.showToastWithoutHandler(activity, "login_fail");
						} else if ("".equals(json.optString("userid"))) {
							// The server's status is the name of a string resource, such as
							// status_account_exist.
							Utils.showToastWithoutHandler(activity, json.optString("status"));
						} else {
							// Stored before finish(), so a caller that reads storage in
							// onActivityResult sees the new ticket.
							Utils.storageTicket(activity, "account", account);
							Utils.storageTicket(activity, "ticket", json.optString("ticket"));
							if (successMessage != null) {
								Utils.showToastWithoutHandler(activity, successMessage);
							}
							Intent intent = new Intent();
							intent.putExtra("ticket", json.optString("ticket"));
							activity.setResult(Activity.RESULT_OK, intent);
							activity.finish();
						}
					}
				});
			}
		}).start();
	}
}
