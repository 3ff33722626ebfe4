/*
 * Runs the login choice screen and returns a sign-in ticket to its caller through setResult.
 * onCreate reads a Facebook application id from manifest metadata and sets up the Facebook SDK and
 * login callback only when that id is present. A successful Facebook login reaches dealFacebook,
 * which waits for the backend signup thread and then finishes with the stored ticket. The tourist
 * button starts one AsyncTask that signs in and another that stores an account name derived from
 * ANDROID_ID. Login and registration open other activities, and onActivityResult passes their
 * RESULT_OK data straight on.
 */
package com.lansavel.gamesdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.ProfileTracker;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.litesuits.common.assist.Network;
import com.lansavel.gamesdk.demo.R;

import java.util.Locale;

public class GameMainActivity extends Activity {
	private CallbackManager callbackManager;
	private String TAG = "GameMainActivity";

	/**
	 * Holds this activity so anonymous listeners and tasks can use it as a Context, since this
	 * inside them refers to the inner object.
	 */
	private GameMainActivity thisActivity;

	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		thisActivity = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String facebook_id = "";
		try {
			ApplicationInfo ai = getApplicationContext().getPackageManager()
					.getApplicationInfo(getApplicationContext().getPackageName(),
							PackageManager.GET_META_DATA);
			Object value = ai.metaData == null ? null : ai.metaData
					.get("com.facebook.sdk.ApplicationId");
			// Only a String value is used; an optional fb prefix, matched case-insensitively, is
			// removed. For example, "fb12345" becomes "12345" and "12345" stays as is.
			if (value instanceof String) {
				String facebookIdStr = (String) value;
				if (facebookIdStr.toLowerCase(Locale.ROOT).startsWith("fb")) {
					facebook_id = facebookIdStr.substring(2);
				} else {
					facebook_id = facebookIdStr;
				}

			}

		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// With no id, the SDK setup and callback registration below are skipped, and
		// callbackManager stays unset.
		if ((facebook_id != null) && (! "".equalsIgnoreCase(facebook_id))) {
			// Facebook initialization
			try {
				FacebookSdk.sdkInitialize(getApplicationContext());

				callbackManager = CallbackManager.Factory.create();
				LoginManager.getInstance().registerCallback(callbackManager,
						new FacebookCallback<LoginResult>() {
							private ProfileTracker mProfileTracker;

							@Override
							public void onSuccess(LoginResult loginResult) {
								Profile profile = Profile
										.getCurrentProfile();
								// If the profile has not loaded yet, a ProfileTracker waits for it
								// and stops itself after the first change, so each tracker calls
								// dealFacebook once.
								if (profile == null) {
									mProfileTracker = new ProfileTracker() {
										@Override
										protected void onCurrentProfileChanged(
												Profile profile,
												Profile currentProfile) {
											Utils.facebookUserID = ""
													+ currentProfile.getId();
											
											dealFacebook();
											
											mProfileTracker.stopTracking();
										}
									};
									mProfileTracker.startTracking();
								} else {
									Utils.facebookUserID = profile.getId();
									dealFacebook();
								}

							}

							@Override
							public void onCancel() {
							}

							@Override
							public void onError(FacebookException error) {
							}
						});
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		setContentView(GameResource.getIdByName(getApplicationContext(),
				"layout", "lansavel_login_main"));
		setTheme(R.style.Transparent);

		Button touristBtn = findViewById(getResources().getIdentifier(
				"touristBtn", "id", getPackageName()));
		touristBtn.setOnClickListener(touristBtnClickListener);

		Button LoginBtn = findViewById(getResources().getIdentifier(
				"LoginBtn", "id", getPackageName()));
		LoginBtn.setOnClickListener(loginBtnClickListener);

		Button RegBtn = findViewById(getResources().getIdentifier(
				"RegBtn", "id", getPackageName()));
		RegBtn.setOnClickListener(regBtnClickListener);

	}

	private void dealFacebook() {

		// Returns early when no Facebook user id was recorded.
		if ((Utils.facebookUserID == null)
				|| "".equalsIgnoreCase(Utils.facebookUserID)) {
			return;
		}
		// backendOauthSignup hands back a Thread, which is joined below before the stored ticket
		// is read.
		final Thread signup = LansavelUtil.backendOauthSignup(thisActivity, Utils.facebookUserID,
				"facebook");
		
		// wait off the main thread until the signup is over; a refused one leaves no ticket
		new Thread(new Runnable() {
			public void run() {
				try {
					signup.join();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				// The ticket is read from storage only after the join; if it is empty or absent,
				// no result is set and the screen stays open.
				String ticket = Utils.takeTicket(getApplicationContext(), "ticket");
				if ((ticket != null) && (!"".equalsIgnoreCase(ticket))) {

					Intent intent = new Intent();
					intent.putExtra("ticket", ticket);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		}).start();
	}

	/**
	 * touristSigninActionProcessing stops a second tourist tap while a sign-in is running, and
	 * onPostExecute resets it on both success and failure.
	 */
	private boolean touristSignActionProcessing = false;
	private boolean touristSigninActionProcessing = false;

	private View.OnClickListener touristBtnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			if (Utils.isFastDoubleClick()) {
				return;
			}
			if (!Network.isConnected(getApplicationContext())) {
				Utils.showToastWithoutHandler(getApplicationContext(), "no_networking");
				return;
			}
			if (touristSigninActionProcessing) {
				Utils.showToastWithoutHandler(getApplicationContext(), "action_in_porcessing");
			} else {
				// The flag is set on the UI thread before either task starts, so a quick second
				// tap sees it.
				touristSigninActionProcessing = true;
				
				new TouristSigninTask().execute();
				// With the default serial executor, the bind task's background work runs after the
				// sign-in task's background work. Its result only updates the stored account name
				// and does not change the result returned here.
				new TouristBindAccountTask().execute();
				
			}
			
		}
	};

	//绑定账户
	class TouristBindAccountTask extends AsyncTask<Void, Integer, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Appending "" turns a null ANDROID_ID into the text "null", so the call always gets a
			// string.
			String oauthId = Settings.Secure.getString(
					thisActivity.getContentResolver(), Settings.Secure.ANDROID_ID)
					+ "";
			
			String regAccount = LansavelUtil.innerOauthAccount(thisActivity, oauthId, "android");
			// Only a non-empty account name overwrites the stored one.
			if ( (regAccount != null) && (! "".equalsIgnoreCase(regAccount))){
				Utils.storageTicket(thisActivity.getApplicationContext(), "account", regAccount);			
			}
			return null;
		}
	}
	
	/**
	 * Shared between the show in onPreExecute and the dismiss in onPostExecute.
	 */
	private ProgressDialog dialog = null;

	class TouristSigninTask extends AsyncTask<Void, Integer, Void> {
		String ticket;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(thisActivity, null, GameResource
					.getStringResourceByName(getApplicationContext(),
							"lansavel_viewstring_signining"), false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			ticket = LansavelUtil.touristSignin(thisActivity);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// A ticket of five characters or fewer counts as failure. For example, "error" (5)
			// leads to login_fail, while a six-character ticket passes.
			if ((ticket != null) && (ticket.length() > 5)) {
				
				if (LansavelUtil.isTouristSignin(thisActivity)) {
					Utils.showToastWithoutHandler(getApplicationContext(), 
							"tourist_signin_alert");
				}
				Intent intent = new Intent();
				intent.putExtra("ticket", ticket);
				setResult(RESULT_OK, intent);
				
				touristSigninActionProcessing = false;
				// This flag is cleared only on this success path; the other finish paths in this
				// activity leave it unchanged.
				Utils.LoginMainShown = false;
				finish();
			} else {
				Utils.showToastWithoutHandler(thisActivity.getApplicationContext(), 
						"login_fail");				
				touristSigninActionProcessing = false;
			}
		}
	}


	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		touristSignActionProcessing = false;
		// Facebook login request code
		if (requestCode == 64206){
			super.onActivityResult(requestCode, resultCode, data);
			callbackManager.onActivityResult(requestCode, resultCode, data);						
		}else{
			// Login and registration both use request code 0. RESULT_OK forwards their data
			// unchanged and closes this screen, and any other code keeps it open.
			switch (resultCode) {
			case RESULT_OK:
				setResult(RESULT_OK, data);
				finish();
				break;
			case RESULT_CANCELED:
				break;
	
			default:
				break;
			}			
		}

	}

	private View.OnClickListener loginBtnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			Intent intent = new Intent(getApplication(), LoginActivity.class);
			startActivityForResult(intent, 0);
		}
	};

	private View.OnClickListener regBtnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			Intent intent = new Intent(getApplication(), RegActivity.class);
			startActivityForResult(intent, 0);
		}
	};

	private View.OnClickListener closeBtnClickListener = new View.OnClickListener() {
		public void onClick(View paramView) {
			System.out.println("GameMainActivity 按下了关闭键   onBackPressed()");
			Intent intent = new Intent();
			setResult(RESULT_CANCELED, intent);
			finish();
		}
	};

	/**
	 * Back does nothing, so this screen stays until one of the sign-in paths finishes it.
	 */
	@Override
	public void onBackPressed() {

	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
		}
	};
}
